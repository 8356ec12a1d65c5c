package com.calvodex.itsf.common.io.file.writer;

/**
 * Its the basic interface for processing the fields.
 */
public interface FileFieldsProcessor {

	/**
	 * Called before the writer's lock is taken, so the returned text should not depend on the
	 * writer's state.
	 */
	public CharSequence process() throws Exception ;
	
	/**
	 * Written before every entry except the first in each file.
	 */
	public CharSequence getLineDelimiter();
}
