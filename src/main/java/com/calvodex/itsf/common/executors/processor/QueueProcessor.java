/*
 * Sets out the contract for a Runnable that consumes queued elements of type E, with hooks around
 * its loop, stop controls and a wait for completion.
 */
package com.calvodex.itsf.common.executors.processor;

public interface QueueProcessor<E> extends Runnable {

	public void preInvoke();

	public void postInvoke();

	public void stop() throws InterruptedException;

	public Thread start();

	public boolean isCompleted();

	public void waitForCompletion() throws InterruptedException;

	public int getCurrentRunningThreads();

	public void process(E data) throws Exception;

	public void stopIfQueueIsEmpty();

	public boolean processStatus();
}
