package com.calvodex.itsf.common.executors.queue.priority;

/**
 *
 * @see PriorityQueueFieldRunnable use Priority argument in constructor(super(priority)) and call it super of this class
 * and implements run method and must be provide proper business logic in run method.
 *
 */
public class PriorityQueueFieldRunnable extends PriorityQueueComparator implements Runnable {

    /**
     * Runs at DEFAULT priority unless a subclass passes one in.
     */
    public PriorityQueueFieldRunnable() {
    }

    public PriorityQueueFieldRunnable(Priority priority) {
        super(priority);
    }

    @Override
    public void run() {}
}
