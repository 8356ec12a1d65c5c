/*
 * Runs tasks one at a time on one worker thread. getInstance creates the shared instance on its
 * first call, and that instance's constructor builds the static service that execute forwards to.
 */
package com.calvodex.itsf.common.executors.processor.extended;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-threaded executor whose pending tasks are ordered by a priority queue.
 */
public class CommonFixedThreadExecutor implements Executor {

    private static final int MAX_THREADS = 1;

    private static CommonFixedThreadExecutor executor = null;
    private static ExecutorService service = null;

    private CommonFixedThreadExecutor() {
        // Waiting tasks leave the queue smallest compareTo first, so they must be Comparable. With
        // PriorityQueueFieldRunnable, a HIGH task (10) runs before a LOW task (100).
        service = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>());
    }

    public static Executor getInstance() {
        if(executor == null) {
            executor = new CommonFixedThreadExecutor();
        }
        return executor;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
