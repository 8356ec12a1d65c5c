/*
 * Wraps a character sequence so that a regex match reading through it can be cut off. A scheduled
 * task runs this object, or setTimedOut is called, which sets a volatile flag. The next charAt
 * then throws, which aborts the matcher.
 */
package com.calvodex.itsf.common.settings.customparser.matcher;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StateFulCharSequence implements CharSequence, Runnable {

    private CharSequence inner;
    private static final Logger LOGGER = Logger.getLogger(StateFulCharSequence.class.getName());
 	private volatile boolean isTimedOut = false;
    
    public StateFulCharSequence(CharSequence inner) {
        this.inner = inner;
    }
    
    @Override
    public char charAt(int index) {
        if( isTimedOut ) {
        	LOGGER.log(Level.FINE, "Pattern matching stopped due to timeout for log {0}", inner);        		  
            throw new RuntimeException();
        }
        return inner.charAt(index);
    }

    public int length() {
        return inner.length();        
    }

    public CharSequence subSequence(int start, int end) {
    	// A sub-sequence gets a fresh wrapper whose flag starts false, so a timeout on this
    	// instance does not reach it.
    	return new StateFulCharSequence(inner.subSequence(start, end));
    }

    public String toString() {
        return inner.toString();
    }

	public void setTimedOut() {
		this.isTimedOut = true;
	}

	@Override
	public void run() {
		this.isTimedOut = true;		
	}
}
