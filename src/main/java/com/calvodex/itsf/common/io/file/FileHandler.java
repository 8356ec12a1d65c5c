/*
 * Static file helpers that split names from extensions, copy, delete and rename files and
 * directory trees, serialize objects to files, load and store Properties, and build zip archives.
 * The archives are built either as a file on disk through zip4j, with optional AES, or as an
 * in-memory byte array. Most methods report failure through a boolean, null or default value
 * rather than by throwing. Stream closing is delegated to IOUtil.
 */
package com.calvodex.itsf.common.io.file;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.io.IOUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class FileHandler {
	/**
	 * enum type of compress
	 */
	public enum CompressType {
		/**
		 * The only type compressFiles handles; a new constant without a matching case there makes
		 * compressFiles return false.
		 */
		ZIP;
	}

	private static final Logger LOGGER = Logger.getLogger(FileHandler.class.getName());

	public static void createNewFile(String filepath) throws IOException {
		createNewFile(new File(filepath));
	}

	public static void createNewFile(File file) throws IOException {
		file.createNewFile();
	}

	/**
	 * Inserts nanoTime before the extension, e.g. /tmp/a.csv becomes /tmp/a_<nanos>.csv; a path
	 * without an extension ends in a trailing dot because the extension is empty.
	 */
	public static String getTempFilePath(String absolutePath) {
		String extension = getFileExtension(absolutePath);
		String fileName = getFileNamewithoutExtension(absolutePath);
		return fileName + "_" + System.nanoTime() + "." + extension;
	}

	/**
	 * Returns the extension of the given path, or an empty string if it has none.
	 */
	public static String getFileExtension(String absolutePath) {
		int index = indexOfExtension(absolutePath);
		String extension = (index == -1) ? "" : absolutePath.substring(index + 1);
		return extension;
	}

	public static String getFileNamewithoutExtension(String fileNameInput) {
		int index = indexOfExtension(fileNameInput);
		String fileName = (index == -1) ? fileNameInput : fileNameInput.substring(0, index);
		return fileName;
	}

	/**
	 * A dot counts only when it follows the last path separator: with / as separator, /dir.v2/file
	 * gives -1 and /dir/file.txt gives the dot's index. Null also gives -1.
	 */
	public static int indexOfExtension(String filename) {
		if (filename == null) {
			return -1;
		}
		int extensionPos = filename.lastIndexOf('.');
		int lastSeparator = filename.lastIndexOf(File.separator);
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	/**
	 * Copies in 1 KB chunks. Any IOException, including a missing source, is logged and becomes
	 * false, and both streams are closed through IOUtil either way.
	 */
	public static boolean copyFile(File source, File dest) {
		boolean result = true;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (IOException exp) {
			result = false;
			LOGGER.info("Exception in copy file, Details : " + exp.getMessage());
		} finally {
			IOUtil.closeIOStream(is, os);
		}
		return result;
	}

	/**
	 * Creates each missing destination directory before recursing into its entries. Anything that
	 * is not an existing directory goes to copyFile, whose boolean result is dropped here.
	 */
	public static void copyDirectory(File source, File dest) throws IOException {
		if (source.isDirectory() && source.exists()) {
			if (!dest.exists()) {
				dest.mkdir();
			}
			String[] files = source.list();
			for (String file : files) {
				copyDirectory(new File(source, file), new File(dest, file));
			}
		} else {
			FileHandler.copyFile(source, dest);
		}
	}

	public static boolean deleteFile(String file) {
		return deleteFile(new File(file));
		
	}
	/**
	 * Returns true only when the file existed and deleteIndividualFile reports success.
	 */
	public static boolean deleteFile(File file) {
		boolean result = true;
		if (file.exists()) {
			LOGGER.log(Level.FINE, "Removing Unwanted File : {0}", file.getAbsolutePath());
			return deleteIndividualFile(file);
		} else {
			LOGGER.log(Level.FINE, "File Not Exists : {0} ", file.getAbsolutePath());
			result = false;
		}

		return result;
	}

	/**
	 * The result is false when File.delete() reports failure or throws.
	 */
	private static boolean deleteIndividualFile(File file) {
		boolean result = true;
		try {
			result = file.delete();
		} catch (Exception exp) {
			LOGGER.info("Delete File throws follwing exception Exception : " + exp.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Deletes children first, because a directory can only be removed once empty. The directory's
	 * own delete result also affects the return value.
	 */
	public static boolean deleteFiles(File file) {
		boolean result = true;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// One failing child does not stop the loop. The result only moves from true to false,
			// so any failure makes the whole call return false.
			for (File slcFile : files) {
				result = !deleteFiles(slcFile) ? false : result;
			}
			result = !deleteIndividualFile(file) ? false : result;
		} else {
			result = !deleteIndividualFile(file) ? false : result;
		}
		return result;
	}

	/**
	 * Never overwrites: returns false without trying when the source is missing or the destination
	 * exists, and otherwise returns renameTo's result.
	 */
	public static boolean renameFile(File source, File dest) {
		boolean result = false;
		if (source.exists() && !dest.exists()) {
			result = source.renameTo(dest);
		}
		return result;
	}

	/**
	 * Java-serializes one object, overwriting the file. Any exception while opening or writing
	 * returns false; errors while closing are printed but leave the result true.
	 */
	public static boolean storeObjectInFIle(Object dataContainer, File file) {
		FileOutputStream fout = null;
		ObjectOutputStream out = null;
		try {
			fout = new FileOutputStream(file);
			out = new ObjectOutputStream(fout);
			out.writeObject(dataContainer);
			out.flush();
		} catch (Exception e) {
			return false;

		} finally {
			try {

				if (fout != null) {
					fout.close();
				}

				if (out != null) {
					out.close();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		out = null;
		fout = null;
		return true;
	}

	public static Properties filetoProperties(String filepath) throws BaseStatusCode {
		return fileToProperties(new File(filepath));
	}

	/**
	 * A missing file or a load error yields an empty or partly loaded Properties instead of an
	 * exception.
	 */
	public static Properties fileToProperties(File file) {
		Properties eProps = new Properties();
		FileInputStream fIStream = null;
		try {
			if (file.exists()) {
				fIStream = new FileInputStream(file);
				eProps.load(fIStream);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			IOUtil.closeIOStream(fIStream, null);
		}
		return eProps;
	}

	/**
	 * Writes only when the file already exists, replacing its content. The same Properties object
	 * is returned in every case, so the result does not signal success.
	 */
	public static Properties propertiesToFile(Properties properties, File file) {

		if (file.exists()) {
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file);
				properties.store(fout, null);
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				IOUtil.closeIOStream(null, fout);
			}
			return properties;
		} else {
			LOGGER.info("File not exists : " + file.getAbsolutePath());
		}

		return properties;
	}

	/**
	 * Returns the deserialized object, or null when opening or reading fails, because exceptions
	 * here are swallowed.
	 */
	public static Object readObjectFromFile(File file) {
		FileInputStream fin = null;
		ObjectInputStream oin = null;
		Object fromFIle = null;
		try {
			fin = new FileInputStream(file);
			oin = new ObjectInputStream(fin);
			fromFIle = oin.readObject();
		} catch (Exception e) {

		} finally {
			try {
				if (oin != null) {
					oin.close();
				}

				if (fin != null) {
					fin.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return fromFIle;
	}

	public static boolean compressFiles(String[] sourceFiles, CompressType type, String targetFile, String password) {
		boolean returnValue = false;
		switch (type) {
		case ZIP:
			returnValue = compressToZip(sourceFiles, targetFile, password);
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * Adds all source paths to the target zip in one zip4j call, using normal deflate. A non-null,
	 * non-blank password turns on AES-256 encryption; otherwise entries are unencrypted. Any
	 * exception is logged and yields false.
	 */
	private static boolean compressToZip(String[] sourceFiles, String targetFile, String password) {
		boolean returnValue = false;
		try {
			ArrayList<File> zipFileIncludeList = new ArrayList<File>();
			for (String fileName : sourceFiles) {
				zipFileIncludeList.add(new File(fileName));
			}
			ZipFile zipFileObject = new ZipFile(targetFile);
			ZipParameters zipParameters = new ZipParameters();
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			if (password != null && !password.trim().isEmpty()) {
				zipParameters.setEncryptFiles(true);
				zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
				zipParameters.setPassword(password);
			}
			zipFileObject.addFiles(zipFileIncludeList, zipParameters);
			returnValue = true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while creating zip file with password : {0}", e.getMessage());
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Builds a zip in memory from the named files inside directory, naming each entry by the name
	 * as given, and copies data in 2 KB chunks. Failures are rethrown as IOException, wrapping any
	 * other exception type.
	 */
	public static byte[] zipFiles(File directory, String[] files) throws IOException {
		ByteArrayOutputStream byteArrayOS = null;
		ZipOutputStream zipOS = null;
		try {
			byteArrayOS = new ByteArrayOutputStream();
			zipOS = new ZipOutputStream(byteArrayOS);
			FileInputStream fileIS = null;
			BufferedInputStream bufferedIS = null;
			int bytesRead;
			byte[] bytes = new byte[2048];
			try {
				for (String fileName : files) {
					fileIS = new FileInputStream(directory.getPath() + File.separator + fileName);
					bufferedIS = new BufferedInputStream(fileIS);
					zipOS.putNextEntry(new ZipEntry(fileName));
					while ((bytesRead = bufferedIS.read(bytes)) != -1) {
						zipOS.write(bytes, 0, bytesRead);
					}

					zipOS.closeEntry();
					// Closing after each entry keeps only the current file open; the finally below
					// closes the last pair again if the loop was interrupted.
					IOUtil.closeIOStream(bufferedIS, null);
					IOUtil.closeIOStream(fileIS, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			} finally {
				IOUtil.closeIOStream(bufferedIS, null);
				IOUtil.closeIOStream(fileIS, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			// Closing the ZipOutputStream writes the archive's central directory, so toByteArray
			// must run only after this block.
			zipOS.flush();
			byteArrayOS.flush();
			zipOS.close();
			byteArrayOS.close();
		}
		return byteArrayOS.toByteArray();
	}

	/**
	 * Each name is deleted independently, and individual failures are ignored.
	 */
	public static void deleteFiles(String[] files) {
		for (String fileName : files) {
			deleteFile(fileName);
		}
	}

}
