/*
 * Wraps a BlockingQueue (1000 slots by default) with null checks, a flag that refuses new data,
 * and a lock and condition that get(boolean) waits on. add and put insert the data and then signal
 * one waiter. get() blocks on the queue itself, get(long) waits a bounded time, and releaseAll
 * wakes every get(boolean) waiter.
 */
package com.calvodex.itsf.common.executors.queue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * @param <E>
 * ConcurrentQueue implementation class
 */
public class CommonQueueImpl<E> implements ConcurrentQueue<E>{

    protected BlockingQueue<E> queue = null;
    /**
     * Set by lock() and cleared by unlock(). While it is set, add and put throw
     * IllegalStateException, but the get methods and remove still work.
     */
    private boolean stopQueue = false;

    private final int default_maxsize = 1000;

    // use a single lock for entire put and get methods
    protected final ReentrantLock lock = new ReentrantLock();

    // part of condition instances, create a instance for whichever queue need
    protected final Condition notEmpty = lock.newCondition();

    public CommonQueueImpl() {
        queue = new ArrayBlockingQueue<>(default_maxsize);
    }

    public CommonQueueImpl(int maxSize) {
        this(new ArrayBlockingQueue<E>(maxSize));
    }

    public CommonQueueImpl(BlockingQueue<E> queue) {
        this.queue = queue;
    }

    @Override
    public boolean remove(E data) throws IllegalArgumentException {
        // Starts true, so removing data that is not queued returns true. A null argument throws
        // before any lookup.
        boolean status = true;
        if(data==null) {
            throw new IllegalArgumentException("Invalid value requested");
        }

        if (contains(data)) {
            status = queue.remove(data);
        }
        return status;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public E get(long nanosec) throws InterruptedException {
        E data = null;
        // Returns null if nothing arrives within nanosec. It does not take the lock, so signal and
        // releaseAll have no effect on it.
        data = queue.poll(nanosec, TimeUnit.NANOSECONDS);
        return data;
    }

    @Override
    public E get(boolean waitFlag) throws InterruptedException {
        lock.lock();
        E data = null;
        try {
            // Waits once rather than in a loop, so poll can still return null after releaseAll or
            // after another consumer took the item. await releases the lock while it waits.
            if(queue.size()==0 && waitFlag){
                notEmpty.await();
            }
            data = queue.poll();
        } finally {
            lock.unlock();
        }
        return data;
    }

    @Override
    public E get() throws InterruptedException {
        E data= null;
        data = queue.take();
        return data;
    }

    @Override
    public void add(E data) throws Exception {

        if(data == null){
            throw new IllegalArgumentException("Null value not allowed");
        }

        if(stopQueue){
            throw new IllegalStateException("The Queue has been locked, please unlock before add data");
        }

        // BlockingQueue.add throws IllegalStateException when the queue is full, while put blocks
        // until there is space.
        queue.add(data);
        signal();
    }

    private void signal() {
        // The lock must be held to signal notEmpty, otherwise signal throws
        // IllegalMonitorStateException.
        lock.lock();
        try {
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    private void signalAll() {
        lock.lock();
        try {
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(E data) throws Exception {

        if(data == null){
            throw new IllegalArgumentException("Null value not allowed");
        }

        if(stopQueue){
            throw new IllegalStateException("The Queue has been locked, please unlock before add data");
        }

        queue.put(data);
        signal();
    }

    @Override
    public void lock() {
        stopQueue = true;
    }

    @Override
    public void unlock() {
        stopQueue = false;
    }

    @Override
    public int getDefaultMaxSize(){
        return default_maxsize;
    }

    @Override
    public void releaseAll() {
        signalAll();
    }

    @Override
    public boolean contains(E data) {
        return queue.contains(data);
    }
}
