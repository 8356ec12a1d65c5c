package com.calvodex.itsf.common.settings.customparser.matcher;

/**
 * Wraps the text being matched so TimedPatternValidator can stop a running regex: once the
 * matching thread is interrupted, the next charAt() throws and unwinds the matcher.
 */
public class InterruptibleCharSequence implements CharSequence {

	private CharSequence inner;

	public InterruptibleCharSequence(CharSequence inner) {
		this.inner = inner;
	}

	/**
	 * The interrupt flag is only read, not cleared, so every later read in the same thread throws
	 * too until the matcher gives up.
	 */
	@Override
	public char charAt(int index) {
		if (Thread.currentThread().isInterrupted()) {
			throw new RuntimeException("Pattern matching interrupted");
		}
		return inner.charAt(index);
	}

	@Override
	public int length() {
		// Only charAt() checks the interrupt flag; length() always answers.
		return inner.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		// Slices are wrapped as well, so a matcher working on a slice still stops.
		return new InterruptibleCharSequence(inner.subSequence(start, end));
	}

	@Override
	public String toString() {
		return inner.toString();
	}
}
