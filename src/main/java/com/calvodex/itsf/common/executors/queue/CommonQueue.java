package com.calvodex.itsf.common.executors.queue;

/**
 * Minimal producer side of a queue; ConcurrentQueue adds removal, size and consumer methods.
 */
public interface CommonQueue<E> {

    /**
     *
     * @param data
     * @throws Exception
     * this method useful to append the data to the queue
     */
    public void add(E data) throws Exception;

    /**
     *
     * @param data
     * @throws Exception
     * this method useful to insert the data to the queue, waiting for space if needed
     */
    public void put(E data) throws Exception;
}
