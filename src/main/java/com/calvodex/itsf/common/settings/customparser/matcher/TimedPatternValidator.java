package com.calvodex.itsf.common.settings.customparser.matcher;

import com.google.code.regexp.NamedMatcher;
import com.google.code.regexp.NamedPattern;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bounds regex execution time either by racing a worker thread against a sleeping caller or by a
 * scheduled flag on a StateFulCharSequence.
 */
public class TimedPatternValidator {
	/**
	 * Shared pool sized to the processor count; it only runs the short timeout tasks, never the
	 * matching itself.
	 */
	private static ScheduledExecutorService executorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());

	public TimedPatternValidator() {
	  	 LOGGER.log(Level.FINER, "TimedPatternValidator object created");
	}
    private static final Logger LOGGER = Logger.getLogger(TimedPatternValidator.class.getName());
  
    public synchronized  boolean  matchPatternWithTimeOut(InterruptibleCharSequence log_string, String pattern, long timeOut) {      	
    	   return matchPatternWithTimeOut(log_string,  NamedPattern.compile(pattern),  null,timeOut);
     }
    
    public synchronized  boolean  matchPatternWithTimeOut(String log_string, NamedPattern pattern, long timeOut) {
    	   return matchPatternWithTimeOut(new InterruptibleCharSequence (log_string),  pattern,  null,timeOut);        	
    }   
    
   public synchronized  boolean  matchPatternWithTimeOut(InterruptibleCharSequence log_string, NamedPattern pattern, long timeOut) {
       return matchPatternWithTimeOut(log_string,  pattern,  null,timeOut);        	     	
    }
   
   public synchronized  boolean  matchPatternWithTimeOut(NamedPattern pattern, NamedMatcher nm, long timeOut) {
      return matchPatternWithTimeOut(null,  pattern, nm,timeOut);
   }
        
    /**
     * The caller sleeps for timeOut and the worker interrupts it early when matching ends. With no
     * early wake-up the full timeout always elapses. If matcher is null, log_charSeq must be
     * non-null to build one.
     */
    public synchronized  boolean  matchPatternWithTimeOut(InterruptibleCharSequence log_charSeq, NamedPattern pattern, NamedMatcher matcher, long timeOut) {
        PatternMatchThread m = null;
        try {
            if( matcher == null ) {
                matcher = pattern.matcher(log_charSeq);
            }

            // Start matching in a worker thread
            m = new PatternMatchThread( Thread.currentThread(), matcher, null );
            Thread t = new Thread( m );
            // The worker keeps the current thread so it can interrupt it out of the sleep once
            // find() returns.
            t.start();
               
            // Sleep for the specified timeout
            Thread.sleep( timeOut );
            if( m.stopWaking() ) {
            	Thread.interrupted();
            }

            // If we're still matching, stop matching
            // else - we have a match! (or no match!)
            if( !m.isFindingThreadCompleted() && t.isAlive() ){
            	// Interrupting only helps if the matcher reads an interruptible sequence;
            	// otherwise the worker keeps running in the background.
            	t.interrupt();
            }

        }catch (Exception e ) {//NOSONAR
        	if( m != null ) {
        		m.stopWaking();
        	}
        	// Reached when the worker interrupts the sleep, which is the normal outcome of a match
        	// that finishes early.
        	LOGGER.log(Level.FINER, "Regex execution over within stipulated time and main thread waken up");
        }
        // If the worker has not finished, this is the initial false, so a timeout reads as no
        // match.
        boolean result = m.getPatternMatchResult();
        LOGGER.log(Level.FINER, "The result for pattern {0} & CharSeq {1} is {2}", new Object[] { pattern.namedPattern(), log_charSeq, result});
        m = null;
        return result;
    }
   
    /**
     * Current thread will be paused for timeOut in milliseconds. If the finding thread gets completed within that time it would stop the 
     * current thread, else current thread will get only timeOutInMillSeconds time to execute
     * @param matcher
     * @return if finding thread completes within the limit: return true or false based on the matcher result else return false
     */
    public static boolean isNamedPatternMatched(NamedMatcher matcher, long timeOutInMillSeconds) {
    	
    	// Same race as the instance overloads, but static and unsynchronized, so concurrent
    	// callers each get their own worker thread.
    	PatternMatchThread patternMatcher = new PatternMatchThread(Thread.currentThread(), matcher, null);
    	try {    	
            Thread matcherThread = new Thread( patternMatcher );
            matcherThread.start();
              
            // Sleep for the specified timeout
            Thread.sleep(timeOutInMillSeconds );
            if( patternMatcher.stopWaking() ) {
            	Thread.interrupted();
            }

            // If we're still matching, stop matching
            if( !patternMatcher.isFindingThreadCompleted() ) {
				if (matcherThread.isAlive()) {
					matcherThread.interrupt(); //Interrupting as it is no match.
				}
            }
            
        } catch( InterruptedException e) {//NOSONAR
        	patternMatcher.stopWaking();
       	 	//Nothing to be done.
        }
    	// False both for no match and for a timeout; callers cannot tell the two apart.
    	return patternMatcher.getPatternMatchResult();
    }
    
    public static boolean matchPatternWithTimeOut(String log,String pattern, long timeOut) throws TimeoutException {
        
    	StateFulCharSequence sfc    =  new StateFulCharSequence(log);
    	NamedMatcher namedMatcher =   NamedPattern.compile(pattern).matcher(sfc);
    		
    	return isPatternMatchedUsingStateFullCharSequence (namedMatcher,sfc,timeOut);    		
    } 
    
    /**
     * @param namedMatcher
     * @param stateFulCharSequence
     * @param timeOutInMillSeconds if finding is not completed within this time frame then timeout exception will be thrown
     * @return true if the pattern is found
     * @throws TimeoutException 
     */
    public static boolean isPatternMatchedUsingStateFullCharSequence(NamedMatcher namedMatcher,StateFulCharSequence stateFulCharSequence,long  timeOutInMillSeconds) throws TimeoutException {
     	 
    	// The scheduled task sets the timed-out flag; it stays queued even when find() returns
    	// first, and then it only flips a flag no one reads.
    	executorService.schedule(stateFulCharSequence, timeOutInMillSeconds, TimeUnit.MILLISECONDS);
    	
    	try {
    		return namedMatcher.find();
    	}catch (Exception ignored) {//NOSONAR
    		// Any exception from find(), not only the one thrown by charAt() after the timeout, is
    		// reported as a timeout.
    		throw new TimeoutException("Timeout has occurred while matching pattern");
    	}
    }
    
    /**
     * @param matcher
     * @param stateFulCharSequence
     * @param timeOutInMillSeconds if finding is not completed within this time frame then timeout exception will be thrown
     * @return true if the pattern is found
     * @throws TimeoutException 
     */
    public static boolean isPatternMatchedUsingStateFullCharSequence(Matcher matcher,StateFulCharSequence stateFulCharSequence,long  timeOutInMillSeconds) throws TimeoutException {
     	 
    	executorService.schedule(stateFulCharSequence, timeOutInMillSeconds, TimeUnit.MILLISECONDS);
    	
    	try {
    		return matcher.find();
    	}catch (Exception ignored) {
    		throw new TimeoutException("Timeout has occurred while matching pattern");
    	}    	    		    		        
    }
    
    /**
     * Unlike the named overload, the worker calls matches() here, so the whole sequence must match
     * rather than any part of it.
     */
    public synchronized  boolean  matchPatternWithTimeOut(InterruptibleCharSequence log_charSeq, Pattern pattern, Matcher matcher, long timeOut) {
        PatternMatchThread m = null;
        try {
        	
            if( matcher == null ) {
                matcher = pattern.matcher(log_charSeq);
            }

            // Start matching in a worker thread
            m = new PatternMatchThread( Thread.currentThread(), null, matcher );
            Thread t = new Thread( m );
            t.start();
              
            // Sleep for the specified timeout
            Thread.sleep( timeOut );
            if( m.stopWaking() ) {
            	Thread.interrupted();
            }

            // If we're still matching, stop matching
            // else - we have a match! (or no match!)
            if( !m.isFindingThreadCompleted() && t.isAlive() ) {
            	t.interrupt();
            }
        }
        catch( Exception e ) {//NOSONAR
        	if( m != null ) {
        		m.stopWaking();
        	}
        	LOGGER.log(Level.FINER, "Regex execution over within stipulated time and main thread waken up");
        }

        boolean result = m.getPatternMatchResult();
        LOGGER.log(Level.FINER, "The result for pattern {0} is {1}", new Object[] { log_charSeq, result});
        m = null;
        return result;
    }
    
    /**
     * Result and completion fields are plain, not volatile, and are read by another thread after
     * sleep or interrupt.
     */
    private static class PatternMatchThread implements Runnable {
        private Thread callingThread = null;
        private Boolean result = false;
        private NamedMatcher matcher = null;
        private boolean threadCompleted = false;
        private Matcher plainMatcher = null;
        private boolean callerDone = false;
        private boolean interruptSent = false;
        
        public PatternMatchThread( Thread callingThread, NamedMatcher matcher,java.util.regex.Matcher plainMatcher2) {
            this.callingThread = callingThread;
            if (matcher != null) {
                this.matcher = matcher;
                LOGGER.log(Level.FINER, "Named Pattern matcher mode");
            } else {
                plainMatcher = plainMatcher2;
                LOGGER.log(Level.FINER, "Pattern matcher mode");
            }
        }

        public void run() {
            try {
                if (matcher != null) {
                    result = this.matcher.find();
                }
                else {
                    // Plain matchers use matches() (full match) while named matchers use find()
                    // (partial match).
                    result = this.plainMatcher.matches();            
                }
            
                threadCompleted = true;
                // Wake up the calling thread once matching is finished
                wakeCaller();
        
            } catch (Exception e) {//NOSONAR
                // An exception, including one raised by an interruptible sequence after the
                // timeout, is recorded as no match.
                result = false;
                LOGGER.log(Level.FINER, "Matcher thread interrupted due to timeout");
            }
        }
        
        private synchronized void wakeCaller() {
            if( !callerDone && callingThread.isAlive() && !callingThread.isInterrupted() ) {
                interruptSent = true;
                callingThread.interrupt();
            }
        }

        private synchronized boolean stopWaking() {
            callerDone = true;
            return interruptSent;
        }

        public boolean isFindingThreadCompleted() {
            return threadCompleted;
        }

        public Boolean getPatternMatchResult() {
            return result;
        }
    }
}
