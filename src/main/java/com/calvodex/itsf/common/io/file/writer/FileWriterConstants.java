package com.calvodex.itsf.common.io.file.writer;

/**
 * singleton constants
 *This class holds the constants and singlton objects for callback process.
 */
public final class FileWriterConstants {
	/**
	 * Keys for the rotation callback arguments: current file path, list of all processed files,
	 * and the final call flag.
	 */
	public static final Object CURRENT_FILEPATH  = "CURRENTPROCESSEDFILE";
	public static final Object ALL_PROCESSED_FILES="ALLPROCESSEDFILE";
	public static final Object ISFINALCALL="ISFINALCALLFROMWRITER";

	private FileWriterConstants(){}
}
