/*
 * Uploads local files over FTP through one FTPClient held for the uploader's life. Callers connect
 * first, which sets timeouts, checks the greeting reply, optionally logs in and enters passive
 * mode. They then upload and finally disconnect, which reads the logged flag that connect set.
 */
package com.dranomex.weblogger.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPUploader {
	 
	private static final Logger logger = LoggerFactory.getLogger(FTPUploader.class);

	private final FTPClient ftp;
	private boolean logged = false;

	public FTPUploader() {
		super();
		ftp = new FTPClient();
	}

	/**
	 * Overloads without a port use 21, and those without credentials pass nulls, so no login is
	 * attempted.
	 */
	public void connect(final String host) throws IOException, FTPCommandFailedException {
		connect(host, 21, null, null);
	}

	public void connect(final String host, final int port) throws IOException, FTPCommandFailedException {
		connect(host, port, null, null);
	}

	public void connect(final String host, final String username, final String password) throws IOException, FTPCommandFailedException {
		connect(host, 21, username, password);
	}

	public void connect(final String host, final int port, final String username, final String password) throws IOException, FTPCommandFailedException {
		logger.debug("Connessione all'host {} sulla porta {}", host, port);
		// Data and default timeouts are 30000 ms, and the control keep-alive interval is 120
		// seconds.
		ftp.setDataTimeout(30000);
		ftp.setDefaultTimeout(30000);
		ftp.setControlKeepAliveTimeout(120L);
		ftp.connect(host, port);
		checkCommandCompletion("Connessione fallita");

		// A refused login throws with code 1, which is not a server reply code.
		if (username != null && password != null) {
			logger.debug("Login");
			logged = ftp.login(username, password);
			if (!logged) {
				throw new FTPCommandFailedException(1, "Login non riuscito");
			}
		}

		logger.debug("Impostazione modalità passiva");
		ftp.enterLocalPassiveMode();
	}

	public void disconnect() {
		logger.debug("Disconnessione");
		try {
			// Logout is sent only after a successful login. Errors from logout and disconnect are
			// swallowed, so this method never throws.
			if (logged) {
				ftp.logout();
			}
		} catch (IOException e) {
			// No cry. Ormai bisogna disconnettere
		} 
		try {
			ftp.disconnect();
		} catch (IOException e) {
			// errore ignorato
		}
	}

	public void upload(final File fileToUpload, final boolean binaryTransfer) throws IOException, FTPCommandFailedException {
		InputStream input = null;
		// d stamps the time before and after each step so the error log shows where the upload
		// stopped. Slots never reached print as null, and a length of -1 means the size was not
		// read.
		Date[] d = new Date[6];
		long fileToUploadLength = -1L;
		try {
			logger.debug("Raccolta info sul file");
			fileToUploadLength = fileToUpload.length();

			logger.debug("Impostazione tipo trasferimento");
			d[0] = new Date();
			ftp.setFileType(binaryTransfer ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			d[1] = new Date();
			checkCommandCompletion("Impostazione tipo trasferimento fallita");

			d[2] = new Date();
			input = new FileInputStream(fileToUpload);

			logger.debug("Upload file {}", fileToUpload.getAbsolutePath());
			d[3] = new Date();
			// The remote file takes the local file's name in the server's current directory.
			boolean uploaded = ftp.storeFile(fileToUpload.getName(), input);
			d[4] = new Date();
			// Both the reply code and storeFile's boolean result must show success.
			checkCommandCompletion("Upload fallito");
			d[5] = new Date();

			if(!uploaded) {
				throw new IOException("Upload fallito");
			}
		} catch (IOException e) {
			logger.error("Errore durante l'upload ftp. Dump istanti temporali: {}, {}, {}, {}, {}, {}. Lunghezza file: {}. Nome file: {}",
					toString(d[0]), toString(d[1]), toString(d[2]), toString(d[3]), toString(d[4]), toString(d[5]), fileToUploadLength, fileToUpload.getAbsolutePath());
			throw e;
		} finally {
			IOUtils.closeQuietly(input);
		}
	}
	
	private static String toString(final Date d) {
		return d == null ? "null" : d.toString();
	}

	/**
	 * Throws unless the last reply is 2xx; for example, 226 passes and 550 throws carrying 550.
	 */
	private void checkCommandCompletion(final String errorMsg) throws FTPCommandFailedException {
		int reply = ftp.getReplyCode();

		if (!FTPReply.isPositiveCompletion(reply)) {
			throw new  FTPCommandFailedException(reply, errorMsg);
		}
	}

	private void checkCommandCompletion() throws FTPCommandFailedException {
		checkCommandCompletion(null);
	}

}
