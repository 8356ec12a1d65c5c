/*
 * Runs one shared QueueProcessor on a fixed-size ThreadPoolExecutor; each addProcessor call
 * submits the same processor object again, so several pool threads run its loop at once. Waiting
 * and shutdown go through processor.waitForCompletion before the pool is shut down. max_proceesors
 * limits submissions and also resizes the pool.
 */
package com.calvodex.itsf.common.executors.processor;

import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessorPoolExecutorImpl<E> implements ProcessorPoolExecutor {
    private final AtomicLong max_proceesors = new AtomicLong(0);
    private final ThreadPoolExecutor threadPoolExecutor;
    private final QueueProcessor<E> processor; 
    private static final Logger LOGGER = Logger.getLogger(
    		ProcessorPoolExecutorImpl.class.getName());
    /**
     * @param  maxProcessors , Represents the no of threads , the pool can run
     * @exception   IllegalArgumentException will be thrown if the maxProcessors <= 0
     */
    public ProcessorPoolExecutorImpl(QueueProcessor<E> processor, int maxProcessors) throws IllegalArgumentException {
        // A null processor fails here with NullPointerException, before the check in the other
        // constructor.
        this(processor, processor.getClass().getName(),maxProcessors);
    }
    public ProcessorPoolExecutorImpl(QueueProcessor<E> processor,String threadName, int maxProcessors) throws IllegalArgumentException {
        max_proceesors.set(maxProcessors);
        this.processor = Objects.requireNonNull(processor);
        // Core and maximum sizes are equal and the work queue is unbounded, so threads are created
        // on demand up to the limit. A maxProcessors of 0 or less makes ThreadPoolExecutor throw
        // IllegalArgumentException.
        threadPoolExecutor = new ThreadPoolExecutor(  maxProcessors, maxProcessors,  0l , TimeUnit.MILLISECONDS ,  new LinkedBlockingQueue<Runnable>() ) {
             @Override
            protected void beforeExecute(Thread thread , Runnable runnable) {
                 // Every worker thread gets the same name.
                 thread.setName(threadName);
                 super.beforeExecute(thread, runnable);
             }
        };
    }
    
    @Override
    public void addProcessor() throws IllegalAccessException {
        LOGGER.info("addProcessor called from TempFileWriter" + " currentProcessor : " + threadPoolExecutor.getActiveCount());
        // With a limit of 2, one active thread allows another submission; two active threads make
        // the call throw IllegalAccessException instead.
        if(threadPoolExecutor.getActiveCount() < max_proceesors.get()) {
            threadPoolExecutor.execute(processor);
        }
        else {
            throw new IllegalAccessException(
                    "Unable to allocate resource, " + toString());
        }
    }

    @Override
    public long getCurrentProcessors() {
        return threadPoolExecutor.getActiveCount();
    }

    @Override
    public void shutdown() throws InterruptedException {
        // Waits for the processor to finish by itself first, for example after stopIfQueueIsEmpty,
        // and only then stops the pool from accepting tasks.
        waitForCompletion();
        threadPoolExecutor.shutdown();
    }
    @Override
    public void forceShutdown() throws InterruptedException {
        // Stopping first makes the running loops exit, so the wait that follows can return.
        processor.stop();
        waitForCompletion();
        threadPoolExecutor.shutdown();
    }

    @Override
    public void waitForCompletion() throws InterruptedException {
    	long time = System.currentTimeMillis(); 
        LOGGER.info("In WaitBlock of ProcessorPoolExecutor at time :  "  + System.currentTimeMillis());
        processor.waitForCompletion();
        LOGGER.info("Releasing from WaitBlock of ProcessorPoolExecutor at time :  "  + System.currentTimeMillis());
        LOGGER.info("Wait Time in ProcessorPoolExecutor : " + (System.currentTimeMillis() - time));
    }
    

    @Override
    public long getMaxProcessors() {
        return max_proceesors.get();
    }
    @Override
    public void setMaxProcessors(long maxProcessor) {
        if(maxProcessor > 0) {
            max_proceesors.set(maxProcessor );
            // Growing sets the maximum before the core and shrinking sets the core first, because
            // the core size may not exceed the maximum. For example, going from 4 to 8 sets the
            // maximum to 8, then the core to 8. Non-positive values are ignored.
            int size = (int) Math.min(maxProcessor, Integer.MAX_VALUE);
            if (size > threadPoolExecutor.getMaximumPoolSize()) {
                threadPoolExecutor.setMaximumPoolSize(size);
                threadPoolExecutor.setCorePoolSize(size);
            } else {
                threadPoolExecutor.setCorePoolSize(size);
                threadPoolExecutor.setMaximumPoolSize(size);
            }
        }
    }

    @Override
    public String toString() {
        // Gives the active thread count and the limit as JSON, which addProcessor puts in its
        // exception message.
        JSONObject jon = new JSONObject();
        try {
            jon.put("CURRENT_PROCESSOR", threadPoolExecutor.getActiveCount());
            jon.put("MAX_PROCESSOR", max_proceesors.get());
        }
        catch (JSONException e) {
            LOGGER.info("Error while inserting into JSONObject");
        }
        return jon.toString();
    }
    
}
