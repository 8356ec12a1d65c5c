package com.calvodex.itsf.common.executors.processor;

import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public abstract class ConcurrentQueueProcessor<E> extends CommonQueueProcessor<E> {

	private static final Logger LOGGER = Logger.getLogger(ConcurrentQueueProcessor.class.getName());
	/**
	 * Fair lock; it serialises count updates, the stop hooks and the completion wait for this
	 * instance.
	 */
	protected final ReentrantLock  lock = new ReentrantLock(true);
    protected final Condition isExited = lock.newCondition();

	public ConcurrentQueueProcessor(ConcurrentQueue<E> queue) throws IllegalArgumentException {
		this(queue, null);
	}

	public ConcurrentQueueProcessor(ConcurrentQueue<E> queue, String processorIdentity) throws IllegalArgumentException {
		super(queue, processorIdentity);
	}

	@Override
	protected E getData() throws InterruptedException {
		// Blocks while no empty-stop is requested; once stopIfQueueIsEmpty is set, the call no
		// longer blocks, so the loop can see an empty queue and exit.
		return this.queue.get(!stopQueueIfempty.get()); 
	}

	/**
	 * Will Change the stop flag to true, it cannot will be reset
	*/
	@Override
	public void stop() {
		lock.lock();
		try {
			LOGGER.info("Stop processor hook called in ConcurrentQueueProcessor : " + processorIdentity);
			super.stop();
			// Releases threads blocked in get() so they return and recheck the stop flag; without
			// it they could wait indefinitely.
			queue.releaseAll();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Will Change the stopQueueIfempty flag to true
	*/
	@Override
	public void stopIfQueueIsEmpty() {
		lock.lock();
		try {
			LOGGER.info("stopIfQueueIsEmpty hook called in ConcurrentQueueProcessor , current queue size :" +   queue.size() + " : " + processorIdentity);
			super.stopIfQueueIsEmpty();
			queue.releaseAll();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Will acquire the lock  , then update the running counts
	*/
	@Override
	public void preInvoke() {
		lock.lock();
		try {
			super.handleEntryCount();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Will acquire the lock  , then update the running counts, and once no thread of this object runs, set isCompleted and do signalAll
	*/
	@Override
	public void postInvoke() {
		lock.lock();
		try {
			super.handleExitCount();
			//Wake up the waiters once the last thread of this object exits
			if(threadsPerObject.get() == 0) {
				isCompleted = true;
				LOGGER.info("going to process SignalAll : " + processorIdentity);
				isExited.signalAll();
				LOGGER.info("SignalAll sent : " + processorIdentity);
			}	
		}
		finally{
			lock.unlock();
		}
	}

	/**
	 * Will wait until the signalAll is received, unless already completed
	*/
	@Override
	public void waitForCompletion() throws InterruptedException {
		lock.lock();
		try {
			// The check and the await are under the same lock that postInvoke signals under, so a
			// completion cannot slip in between and be missed. The wait uses no loop, so a
			// spurious wakeup returns early.
			if(!isCompleted) {
				LOGGER.info("Processor is queued in wait block : " + processorIdentity);
				isExited.await();
				LOGGER.info("Processor is dequeued from wait block : " + processorIdentity);
			}
			else {
				LOGGER.info("Processor already completed its itearations : " + processorIdentity);
			}
		}
		finally{
			lock.unlock();
		}
	}
}
