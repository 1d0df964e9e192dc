/*
 * Static helpers around the smbj wrapper that open a connection to a share root, either with
 * credentials or anonymously, and then work inside it. Callers pick a file in a share sub-folder
 * by oldest or newest change time, filtered on extension and an optional name fragment, or find a
 * file by exact name. Callers can also upload a local file, and close the connection. Each lookup
 * resolves its sub-folder with UrlUtils.getSubShareFolder, lists that folder once and scans the
 * listing in order. Callers first get a connection from connectToSambaFolder, pass it to the other
 * methods, and release it with disconnectToSambaFolder.
 */
package com.dranomex.weblogger.util;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import com.hierynomus.smbj.auth.AuthenticationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SambaUtils {
	private static final Logger logger = LoggerFactory.getLogger(SambaUtils.class);
	private static SimpleDateFormat timeformat = new SimpleDateFormat ("HH_mm_dd_MM_YY");
	
	/**
	 *  connessione alla cartella server/rootDir (user e password possono essere Null se la condivisione è di tipo Anonima)
	 *   
	 * @param user
	 * @param passwd
	 * @param domain
	 * @param server
	 * @param rootDir
	 * @return SmbConnection reference
	 * @throws Exception
	 */
	public static SmbConnection connectToSambaFolder(String user, String passwd, String domain, String server, String rootDir) throws Exception {
		// Only server and rootDir are required; a null or empty value for either raises
		// IllegalArgumentException before any connection object is built.
		if (StringUtils.isEmpty(server) || StringUtils.isEmpty(rootDir)) {
			throw new IllegalArgumentException("server and rootDir must be not null or empty");
		}

		AuthenticationContext authentication = null;
		
		// Credentials are used only when user and password are both non-empty and neither is the
		// literal text "null". Otherwise the connection is anonymous, so user "admin" with
		// password "null" connects anonymously.
		if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(passwd) && !user.equals("null") && !passwd.equals("null")) {
			// An empty or null domain is passed to the authentication context as null, not as an
			// empty string.
			if (!StringUtils.isEmpty(domain)) {
				authentication = new AuthenticationContext(user, passwd.toCharArray(), domain);
			} else {
				authentication = new AuthenticationContext(user, passwd.toCharArray(), null);
			}
		} else {
			authentication = AuthenticationContext.anonymous();
		} 
		
		SmbConnection smbconnection = null;
		// Ownership of the returned connection passes to the caller, who closes it with
		// disconnectToSambaFolder.
		smbconnection = new SmbConnection(server, rootDir, authentication);
		
		return smbconnection;
	}

	
	/**
	 *  get older file
	 * 
	 * @param smbconnection
	 * @param path
	 * @param extension
	 * @return
	 * @throws Exception
	 */
	public static SmbFile getOlderfile(SmbConnection smbconnection, String path, String extension) throws Exception {
		// Null arguments raise NullPointerException. An empty extension is accepted and, since
		// every name contains the empty string, matches every file.
		if (smbconnection == null || path == null || extension == null) {
			throw new NullPointerException("some elements are null");
		}
		SmbFile oldfile = null;
		// An empty sub-folder from getSubShareFolder makes the lookup list the share root itself.
		String subDir = UrlUtils.getSubShareFolder(path);
		SmbDirectory shares = null;
		if (StringUtils.isEmpty(subDir)) {
			shares = new SmbDirectory(smbconnection);
		} else {
			shares = new SmbDirectory(smbconnection, subDir);
		}
		List<SmbFile> files = shares.getFiles();
		for (SmbFile smbfile : files) {
			// Extension matching is a case-insensitive substring test, not a suffix test, so "csv"
			// also matches "data.csv.bak". The earliest change time wins: with a.csv at 10:00 and
			// b.csv at 09:00, b.csv is returned. On equal times the file listed first is kept, and
			// null is returned when nothing matches.
			if (oldfile != null && smbfile.getName().toLowerCase().contains(extension.toLowerCase())) {			
				if ( smbfile.getChangeTime().toDate().before(oldfile.getChangeTime().toDate())) {
					oldfile = smbfile;
				}
			} else if (oldfile == null && smbfile.getName().toLowerCase().contains(extension.toLowerCase())) {
				oldfile = smbfile;
			}
		}
		return oldfile;
	}

	/**
	 *  get older file
	 * 
	 * @param smbconnection
	 * @param path
	 * @param extension
	 * @param partFilename
	 * @return
	 * @throws Exception
	 */
	public static SmbFile getOlderfile(SmbConnection smbconnection, String path, String extension, String partFilename) throws Exception {
		if (smbconnection == null || path == null || extension == null) {
			throw new NullPointerException("some elements are null");
		}
		SmbFile oldfile = null;
		String subDir = UrlUtils.getSubShareFolder(path);
		SmbDirectory shares = null;
		if (StringUtils.isEmpty(subDir)) {
			shares = new SmbDirectory(smbconnection);
		} else {
			shares = new SmbDirectory(smbconnection, subDir);
		}
		List<SmbFile> files = shares.getFiles();
		for (SmbFile smbfile : files) {			
			if (oldfile != null && smbfile.getName().toLowerCase().contains(extension.toLowerCase())) {
				// A later file replaces the current pick only if it is older and, when
				// partFilename is non-empty, its name contains partFilename case-sensitively.
				if (smbfile.getChangeTime().toDate().before(oldfile.getChangeTime().toDate()) && (!StringUtils.isNotEmpty(partFilename) || smbfile.getName().contains(partFilename))) {
					oldfile = smbfile;
				}
			} else if (oldfile == null && (smbfile.getName().toLowerCase().contains(extension.toLowerCase()) || smbfile.getName().contains(extension.toUpperCase()))) {
				if (StringUtils.isNotEmpty(partFilename)) {
					if (smbfile.getName().contains(partFilename)) {
						oldfile = smbfile;						
					}
				} else {
					oldfile = smbfile;
				}
			}
		}
		return oldfile;
	}

	/**
	 *  get newer file
	 * 
	 * @param smbconnection
	 * @param path
	 * @param extension
	 * @return
	 * @throws Exception
	 */
	public static SmbFile getNewerfile(SmbConnection smbconnection, String path, String extension) throws Exception {
		if (smbconnection == null || path == null || extension == null) {
			throw new NullPointerException("some elements are null");
		}
		SmbFile oldfile = null;
		String subDir = UrlUtils.getSubShareFolder(path);
		SmbDirectory shares = null;
		if (StringUtils.isEmpty(subDir)) {
			shares = new SmbDirectory(smbconnection);
		} else {
			shares = new SmbDirectory(smbconnection, subDir);
		}
		List<SmbFile> files = shares.getFiles();
		for (SmbFile smbfile : files) {
			// Here the extension must appear all lower-case or all upper-case: "csv" matches a.csv
			// and a.CSV but not a.Csv. The latest change time wins, and ties keep the file listed
			// first.
			if (oldfile != null && (smbfile.getName().contains(extension.toLowerCase()) || smbfile.getName().contains(extension.toUpperCase()))) {
				if (smbfile.getChangeTime().toDate().after(oldfile.getChangeTime().toDate())) {
					oldfile = smbfile;
				}
			} else if (oldfile == null && (smbfile.getName().contains(extension.toLowerCase()) || smbfile.getName().contains(extension.toUpperCase()))) {
				oldfile = smbfile;
			}
		}
		return oldfile;
	}

	/**
	 * get newer file
	 * 
	 * @param smbconnection
	 * @param path
	 * @param extension
	 * @param partFilename
	 * @return
	 * @throws Exception
	 */
	public static SmbFile getNewerfile(SmbConnection smbconnection, String path, String extension, String partFilename) throws Exception {
		if (smbconnection == null || path == null || extension == null) {
			throw new NullPointerException("some elements are null");
		}
		SmbFile oldfile = null;
		String subDir = UrlUtils.getSubShareFolder(path);
		SmbDirectory shares = null;
		if (StringUtils.isEmpty(subDir)) {
			shares = new SmbDirectory(smbconnection);
		} else {
			shares = new SmbDirectory(smbconnection, subDir);
		}
		List<SmbFile> files = shares.getFiles();
		for (SmbFile smbfile : files) {
			if (oldfile != null && (smbfile.getName().contains(extension.toLowerCase()) || smbfile.getName().contains(extension.toUpperCase()))) {
				// When partFilename is non-empty, both the first pick and every replacement must
				// contain it case-sensitively; a null or empty partFilename turns that filter off.
				if (smbfile.getChangeTime().toDate().after(oldfile.getChangeTime().toDate()) && (!StringUtils.isNotEmpty(partFilename) || smbfile.getName().contains(partFilename))) {
					oldfile = smbfile;
				}
			} else if (oldfile == null && (smbfile.getName().contains(extension.toLowerCase()) || smbfile.getName().contains(extension.toUpperCase())) && (!StringUtils.isNotEmpty(partFilename) || smbfile.getName().contains(partFilename))) {
				oldfile = smbfile;
			}
		}
		return oldfile;
	}

	
	/**
	 * get file by exact name
	 * 
	 * @param smbconnection
	 * @param path
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public static SmbFile getFileByFilename(SmbConnection smbconnection, String path, String filename) throws Exception {
		// Unlike the lookups above, an empty path or filename also raises NullPointerException,
		// not only a null one.
		if (smbconnection == null || StringUtils.isEmpty(path) || StringUtils.isEmpty(filename)) {
			throw new NullPointerException("some elements are missing");
		}
		SmbFile oldfile = null;
		String subDir = UrlUtils.getSubShareFolder(path);
		SmbDirectory shares = null;
		if (StringUtils.isEmpty(subDir)) {
			shares = new SmbDirectory(smbconnection);
		} else {
			shares = new SmbDirectory(smbconnection, subDir);
		}
		List<SmbFile> files = shares.getFiles();
		for (SmbFile smbfile : files) {
			// Names are compared exactly and case-sensitively; the first match in listing order is
			// returned, or null when none matches.
			if (smbfile.getName().contentEquals(filename)) {
				return smbfile;
			}
		}
		return null;
	}
	

	/**
	 * copy a local file into the shared directory
	 * 
	 * @param namefile
	 * @param file
	 * @param smbconnection
	 * @param path
	 * @throws Exception
	 */
	public static void insertfileinSmbDirectory(String namefile, File file, SmbConnection smbconnection, String path) throws Exception {
		if (StringUtils.isEmpty(namefile) || StringUtils.isEmpty(path) || file == null || smbconnection == null) {
			throw new NullPointerException("some elements are missing");
		}
		
		String subDir = UrlUtils.getSubShareFolder(path);
		
		logger.debug("path="+path);
		logger.debug("subDir="+subDir);
		logger.debug("file.getAbsolutePath=" +file.getAbsolutePath());
		if (namefile != null) {
			SmbFile sharedfile = null;
			if (!StringUtils.isEmpty(subDir)) {
				logger.debug("subDir + File.separator + namefile=" + subDir + File.separator + namefile);
				// The remote name joins subDir and namefile with the local platform's
				// File.separator; without a sub-folder the file is written at the share root.
				sharedfile = new SmbFile(smbconnection, subDir + File.separator + namefile);
			} else  {
				logger.debug("namefile=" + namefile);
				sharedfile = new SmbFile(smbconnection, namefile);
			}
			// Try-with-resources closes both streams even when the copy fails. A failure
			// propagates, so the local file is marked for deletion only after a complete copy.
			try (InputStream inputStream = new FileInputStream(file);
					OutputStream outputStream = sharedfile.getOutputStream()) {
				IOUtils.copy(inputStream, outputStream);
			}
			// The local source is not removed now; it is scheduled for deletion when the JVM
			// exits.
			file.deleteOnExit();
		} 
	}

	
	/**
	 * close the connection
	 * 
	 * @param smbconnection
	 * @throws Exception
	 */
	public static void disconnectToSambaFolder(SmbConnection smbconnection) throws Exception {
		// A null connection is ignored, so this can run in cleanup paths whether or not connecting
		// succeeded.
		if (smbconnection != null) {
			smbconnection.close();
		}
	}
}
