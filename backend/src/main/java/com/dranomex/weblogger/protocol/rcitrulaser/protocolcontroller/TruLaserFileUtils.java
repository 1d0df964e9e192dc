/*
 * Manages indexed marker and data files in an SMB directory named T<idx>.rd, T<idx>.wr and
 * T<idx>.dat, so idx 3 gives T3.rd. The set methods upload a local file of the same name from the
 * working directory only when isFileAlreadyPresent finds no match. The delete methods remove the
 * first exact match. Both return normally on a null directory or any exception. The controller
 * also calls isFileAlreadyPresent before uploading its request file.
 */
package com.dranomex.weblogger.protocol.rcitrulaser.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class TruLaserFileUtils {

	private static String getReadSemaphoreFileName(int idx) {
		return "T"+idx+".rd";
	}
	
	private static String getWriteSemaphoreFileName(int idx) {
		return "T"+idx+".wr";
	}
	
	private static String getDataFileName(int idx) {
		return "T"+idx+".dat";
	}
	
	/**
	 * Reads all of T<idx>.dat into a string using the platform default charset, then deletes it
	 * from the share. Returns null when the file is absent or reading fails, and the file then
	 * stays in place.
	 */
	private static String readDataFileAndDelete(SmbDirectory workingDir, int idx) {
		for (SmbFile sf:workingDir.getFiles()) {
			if (sf.getName().equals( getDataFileName(idx))) {
				InputStream is = sf.getInputStream();
				try {
					String toReturn = IOUtils.toString(is);
					is.close();
					sf.deleteFile();
					return toReturn;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies the local file T<idx>.dat to the share only when no file of that name exists there.
	 */
	private static void writeDataFile(SmbDirectory workingDir, int idx, String toWrite) {
		try {
				if (!isFileAlreadyPresent(workingDir, getDataFileName(idx))) {
					SmbFile sharedFile = workingDir.createFileInCurrentDirectory(getDataFileName(idx));
					InputStream inputStream = new FileInputStream(new File(getDataFileName(idx)));
					OutputStream outputStream = sharedFile.getOutputStream();
					IOUtils.copy(inputStream, outputStream);
					inputStream.close();
					outputStream.close();
			}
		} catch (Exception e) {
		}
	}
	

	
	/**
	 * Needs a local file named T<idx>.rd in the working directory, whose content becomes the share
	 * copy.
	 */
	protected static void setReadSemaphoreFile(SmbDirectory workingDir, int idx ) {
		try {
			if (workingDir != null)
			{
				if (!isFileAlreadyPresent(workingDir, getReadSemaphoreFileName(idx))) {
					SmbFile sharedFile = workingDir.createFileInCurrentDirectory(getReadSemaphoreFileName(idx));
					InputStream inputStream = new FileInputStream(new File(getReadSemaphoreFileName(idx)));
					OutputStream outputStream = sharedFile.getOutputStream();
					IOUtils.copy(inputStream, outputStream);
					inputStream.close();
					outputStream.close();
				}
			}
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Stops after the first exact-name match; a null directory does nothing.
	 */
	protected static void deleteReadSemaphoreFile(SmbDirectory workingDir , int idx) {
		if (workingDir != null) {
			try {
				for(SmbFile sf:workingDir.getFiles()) {
					if (sf.getName().equals(getReadSemaphoreFileName(idx))) {
						sf.deleteFile();
						break;
					}
				}
			
			} catch (Exception e) {
			}
		}
	}
	
	protected static void setWriteSemaphoreFile(SmbDirectory workingDir, int idx) {
		try {
			if (workingDir != null)
			{
				if (!isFileAlreadyPresent(workingDir, getWriteSemaphoreFileName(idx))) {
					SmbFile sharedFile = workingDir.createFileInCurrentDirectory(getWriteSemaphoreFileName(idx));
					InputStream inputStream = new FileInputStream(new File(getWriteSemaphoreFileName(idx)));
					OutputStream outputStream = sharedFile.getOutputStream();
					IOUtils.copy(inputStream, outputStream);
					inputStream.close();
					outputStream.close();
				}
			}
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Same as the read variant, but for T<idx>.wr.
	 */
	protected static void deleteWriteSemaphoreFile(SmbDirectory workingDir, int idx) {
		if (workingDir != null) {
			try {
				for(SmbFile sf:workingDir.getFiles()) {
					if (sf.getName().equals(getWriteSemaphoreFileName(idx))) {
						sf.deleteFile();
						break;
					}
				}
			
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Compares names exactly and case-sensitively over the directory listing; a null directory or
	 * null name counts as absent.
	 */
	protected static boolean isFileAlreadyPresent(SmbDirectory workingDir, String fileName) {
		if (workingDir != null && fileName != null) {
			for (SmbFile sharedFile : workingDir.getFiles()) {
				if (sharedFile.getName().equals(fileName)) { return true; }
			}
		}
		return false;
	}
}
