/*
 * Static helpers that close stream pairs, reader/writer pairs and sockets while absorbing any
 * IOException, so callers can use them in finally blocks. Stream and reader/writer failures are
 * logged at INFO as the IO_OPERATION_FAILED status, and socket failures print a stack trace.
 */
package com.calvodex.itsf.common.io;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.logging.Logger;

public class IOUtil {
	private static final Logger LOGGER = Logger.getLogger(IOUtil.class.getName());

	public static void closeIOStream(InputStream instream, OutputStream outStream) {
		try {
			if (instream != null) {
				instream.close();
			}
		} catch (IOException e) {
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}

		// A separate try block keeps a failure to close the input from skipping the close of the
		// output.
		try {
			if (outStream != null) {
				outStream.close();
			}
		} catch (IOException e) {
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}
	}

	public static void closeReaderWriter(Reader reader, Writer writer) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}
	}

	/**
	 * A null socket is ignored, as in the other close helpers.
	 */
	public static void closeSocket(Socket sock) {
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
