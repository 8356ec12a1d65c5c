package com.calvodex.itsf.common.executors.processor;

/**
 * Runs one shared QueueProcessor on up to a maximum number of pool threads.
 */
public interface ProcessorPoolExecutor {
    /**
     * This method will add an new instance of QueueProcessor class passed
     * @Exception : Will throw IllegalAccessException , when no further processors can run
     */
    public void addProcessor() throws IllegalAccessException;

    /**
     * This method will block and will return when all the temp completes its task
     * 
     * @Exception :  InterruptedException
     */
    public void waitForCompletion() throws InterruptedException;

    public void shutdown() throws InterruptedException;

    /**
     * Unlike shutdown, stops the processor first instead of waiting for the queue to drain.
     */
    public void forceShutdown() throws InterruptedException;

    public long getCurrentProcessors();

    public long getMaxProcessors();

    /**
     * Raises or lowers the limit for later addProcessor calls only.
     */
    public void setMaxProcessors(long maxProcessor);
}
