/*
 * Runs a worker loop that takes elements from a ConcurrentQueue and hands each non-null one to the
 * subclass's process method until it is told to stop. run calls preInvoke once, loops while
 * processStatus is true, and then calls postInvoke. The entry and exit hooks keep three counts:
 * one total for the JVM, a map keyed by processor identity that all instances share, and one for
 * each object. The same instance can be run by several threads, since every start call wraps this
 * in a new Thread. The stop flags are atomic, and this class never resets them.
 */
package com.calvodex.itsf.common.executors.processor;

import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public abstract class CommonQueueProcessor<E> implements QueueProcessor<E> {

	/**
	 * Passed to queue.get on every poll, so each wait for data is bounded and the loop checks
	 * processStatus again afterwards.
	 */
	private final long defaultDelay = 1000l; //1 seccond

	protected static final AtomicInteger TOTAL_RUNNING_THREADS = new AtomicInteger(0);
	/**
	 * Static and keyed by processorIdentity, so every instance with the same identity shares one
	 * counter, including all unnamed instances under "Unknwon".
	 */
	private static final Map<String, Long> THREAD_DETAILS = new ConcurrentHashMap();
	protected ConcurrentQueue<E> queue = null;
	protected volatile boolean isCompleted = false;
	protected AtomicBoolean stop = new AtomicBoolean(false); // No I18N
	protected AtomicBoolean stopQueueIfempty = new AtomicBoolean(false); // No I18N
	protected AtomicInteger threadsPerObject = new AtomicInteger(0); // No I18N
	/**
	 * This class never sets it to true, so by default an interrupt is only logged and the loop
	 * keeps polling.
	 */
	protected boolean stopIfIntruppted = false;
	private static final Logger LOGGER = Logger.getLogger(CommonQueueProcessor.class.getName());
	protected String processorIdentity = null;

	public CommonQueueProcessor(ConcurrentQueue<E> queue) throws IllegalArgumentException {
		this(queue, null);
	}

	public CommonQueueProcessor(ConcurrentQueue<E> queue, String processorIdentity) throws IllegalArgumentException {
		if (queue == null) {
			throw new IllegalArgumentException("Queue Instance cannot be null");
		}
		this.queue = queue;
		initCounter(processorIdentity);
	}

	protected E getData() throws InterruptedException {
		return this.queue.get(defaultDelay); //Get instance Will return null , if it's default delay is exceeded
	}

	@Override
	public  void run() {
		preInvoke();
		while(processStatus()) {
			try {
				E data = getData();
				if(data!= null) {
					// A null result means nothing arrived within the delay; the loop simply checks
					// its status again.
					process(data);
				}
			}
			catch(InterruptedException exp) {
				LOGGER.fine("Processor interrupted : " + processorIdentity);
				if(stopIfIntruppted) {
					LOGGER.info("Dispatcher is trying to stop processor : " + processorIdentity);
					break;
				}
			}
			catch (Exception exp) {
				// Any other exception from getData or process is logged, and the loop goes on to
				// the next element instead of ending the thread.
				LOGGER.info("Exception recived from process data, details " + exp.getMessage() + " : " + processorIdentity);
			}
		}
		postInvoke();
	}

	/**
	 * Will return false , the temp process Will exit 
	*/
	@Override
	public boolean processStatus() {
		if(stop.get()){ // No I18N
			return false; // No I18N
		}
		// Stop-if-empty ends the loop only when the queue is empty at this check, so queued items
		// are drained first; with 3 items left, the loop runs until size is 0.
		if(stopQueueIfempty.get() && queue.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Called once before the process iteration starts
	*/
	@Override
	public void preInvoke() {
		handleEntryCount();
	}

	@Override
	public int getCurrentRunningThreads() {
		return TOTAL_RUNNING_THREADS.get();
	}

	/**
	 * child class can implement it , which will be automatically called after the completion of "perform task"
	*/
	@Override
	public void postInvoke() {
		handleExitCount();
	}

	@Override
	public abstract void process(E data) throws Exception;

	@Override
	public Thread start() {
		// Each call starts another thread on this same object, so threadsPerObject and the shared
		// counts go up once per thread.
		Thread thred = new Thread(this);
		thred.start();
		return thred;
	}

	/**
	 * Returns immediately here, because this class never sets isCompleted;
	 * ConcurrentQueueProcessor overrides it to block until the last thread exits.
	 */
	@Override
	public void waitForCompletion() throws InterruptedException {
	}

	@Override
	public boolean isCompleted() {
		return isCompleted;
	}
	
	@Override
	public void stop() {
		stop.set(true);
	}

	@Override
	public void stopIfQueueIsEmpty() {
		stopQueueIfempty.set(true);
	}

	/**
	 * Create an identity for temporary process
	*/
	protected void initCounter(String processorIdentity) {
		if(processorIdentity != null){
			this.processorIdentity = processorIdentity;
		}
		else {
			this.processorIdentity = "Unknwon";
		}
	}

	protected void handleEntryCount() {
		Long count = THREAD_DETAILS.get(processorIdentity);
		// Two threads starting with identity "A" leave the map at A=2; the first entry is stored
		// as 1.
		THREAD_DETAILS.put(processorIdentity, count != null ? ++count : 1l);
		LOGGER.info("Total Processors running ,at new start: " + THREAD_DETAILS + "  Count : " + TOTAL_RUNNING_THREADS.incrementAndGet() + " : " + processorIdentity);
		LOGGER.info("Total Processors running for current Object,at start : " + threadsPerObject.incrementAndGet() + " : " + processorIdentity);
	}

	protected void handleExitCount() {
		Long count = THREAD_DETAILS.get(processorIdentity);
		// The identity counter is clamped at 0, unlike TOTAL_RUNNING_THREADS and threadsPerObject,
		// which are decremented without a floor.
		THREAD_DETAILS.put(processorIdentity, count != null && count > 0 ? --count : 0l);
		LOGGER.info("Total Processors running ,at end: " + THREAD_DETAILS + "  Count : " + TOTAL_RUNNING_THREADS.decrementAndGet() + " : " + processorIdentity);
		LOGGER.info("Total Processors running for current Object ,at end : " + threadsPerObject.decrementAndGet() + " : " + processorIdentity);
	}

}
