package com.calvodex.itsf.common.executors.queue;

/**
 * Queue contract with locking against new data, several blocking styles of get, and waking of
 * waiting consumers.
 */
public interface ConcurrentQueue<E> extends CommonQueue<E>{

    /**
     * this method will useful to remove particular data(which you want to remove) from ConcurrentQueue executor
     * @param data
     * @return
     * @throws IllegalArgumentException it throws Illegal argument when data is null
     */
    public boolean remove(E data) throws IllegalArgumentException;

    public int size();

    public  int getDefaultMaxSize();

    /**
     * Stops add and put from accepting data until unlock is called.
     */
    void lock();

    void unlock();

    /**
     * Wakes all consumers waiting in get(true).
     */
    void releaseAll();
    /**
     *
     * @param nanosec
     * @return
     * @throws InterruptedException this is useful to fetch the data which you are stored in the executor, if the executor
     * doens't have data then it will wait until the time(Nano force) specified by the user, afterwards time if the data is not avialable
     * then simply returns null
     */
    public E get(long nanosec) throws InterruptedException;

    /**
     *
     * @param waitFlag
     * @return
     * @throws InterruptedException this is useful to fetch the data which you are stored in the executor, if the executor
     * doens't have data and waitFlag is set then it will wait until it is signalled, afterwards simply return the data
     */
    public E get(boolean waitFlag) throws InterruptedException;


    /**
     * Blocks until an element is available.
     */
    public E get() throws InterruptedException;

    public boolean contains(E data);

}
