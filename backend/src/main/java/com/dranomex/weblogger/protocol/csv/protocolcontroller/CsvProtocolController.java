/*
 * Fetches one data file per polling cycle from an FTP server, a Samba share or a local directory,
 * and keeps its whole text so that each variable's Groovy command can extract a value from it.
 * init picks the file, downloads or reads it, can delete the remote original and can copy it to a
 * backup location. It then calls csvParser to store the text in allfile. readData needs init to
 * have set csvfile first; otherwise it returns an empty list. cleanup waits for an optional
 * per-device delay, and shutdown and onWebloggerRestart close the Samba connections kept in
 * fields.
 */
package com.dranomex.weblogger.protocol.csv.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.csv.schema.xmod.CsvVariable;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CsvProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(CsvProtocolController.class);
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

	/**
	 * File chosen by the latest init; null means nothing was found, and readData then reports no
	 * values.
	 */
	File csvfile = null;
	private FTPClient ftpClient;
	/**
	 * Entire text of the chosen file; it is the only input the Groovy commands see, bound under
	 * the name "allfile".
	 */
	String allfile = null;
	/**
	 * Model device resolved once in the constructor; the value of its first additional parameter
	 * decides whether the remote source file is deleted after it is read.
	 */
	Device dv = null;

	SimpleDateFormat timeformat = new SimpleDateFormat("HH_mm_dd_MM_YY");
	private static PropertiesConfiguration propConfig;
	/**
	 * Name of the remote file last read; the Samba backup uses it as the suffix of the backup file
	 * name.
	 */
	String namebackupfile = null;
	// crypter
	private PropertiesEncryptor crypter;

	/**
	 * Samba connections are held in fields so that shutdown and onWebloggerRestart can close them.
	 */
	private SmbConnection smbconnection = null;
	private SmbConnection smbconnectionbackup = null;

	/**
	 * Resolves the model device through the configured device id's xmod key, so dv is ready before
	 * any init call.
	 */
	public CsvProtocolController(Port portSettings, com.dranomex.weblogger.schema.xcfg.Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		crypter = PropertiesEncryptor.getInstance();

		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		dv = xmod.getDevice(key);

	}
 
	/**
	 * Resets allfile to an empty string before reading, so a failed read leaves empty text rather
	 * than the previous file; errors are only logged.
	 */
	public void csvParser(File csv) {
		try {
			allfile = new String("");
			try (BufferedReader br = new BufferedReader(new FileReader(csv))) {
				allfile = IOUtils.toString(br);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
 
	@Override
	public void init() throws ProtocolInitException {
		try {

			int mode;
			// A numeric progId selects the mode and anything else falls back to 0. For example "1"
			// selects the newest file, while "abc" or "-1" gives 0, because isNumeric rejects the
			// minus sign.
			mode = (deviceConfig.getConfig().getProgId() != null
					&& StringUtils.isNumeric(deviceConfig.getConfig().getProgId()))
							? Integer.parseInt(deviceConfig.getConfig().getProgId())
							: 0;

			/**
			 * mode 0: get oldest file, mode 1: get newest file, mode 2: get file by file name
			 */
			String sharedFld = deviceConfig.getConfig().getPath();
			String server = UrlUtils.getHost(sharedFld);
			// Port 21 is the default and the value is only used by the FTP branch.
			int port = 21;
			if (deviceConfig.getConfig().getPort() != null) {
				port = deviceConfig.getConfig().getPort();
			}

			String user = deviceConfig.getConfig().getUsername();
			// The stored password is encrypted and is decrypted here for both the FTP and the
			// Samba login.
			String pass = crypter.decrypt(deviceConfig.getConfig().getPassword());
			String extension = (!StringUtils.isEmpty(deviceConfig.getConfig().getExtension()))
					? deviceConfig.getConfig().getExtension()
					: "csv";
			// Cleared on every init so that a file from an earlier cycle is never parsed again.
			csvfile = null;

			if (deviceConfig.getConfig().getProtocolVersion().contentEquals("FTP")) {
				try {

					if (ftpClient == null) {
						ftpClient = new FTPClient();
					} 
 
					// An FTP client that is still connected from an earlier cycle is reused
					// without reconnecting.
					if (ftpClient.isConnected() || StringUtils.isEmpty(server)) {

					} else {
						ftpClient.connect(UrlUtils.getHost(server), port);

						// login to the server
						if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass)) {
							boolean success = ftpClient.login(user, pass);

							if (!success) {
								throw new ProtocolInitException("ftp error");
							}

						}
					}
					// getting files details
					String shared = UrlUtils.getShareFolder(sharedFld);
					String subshared = UrlUtils.getSubShareFolder(sharedFld);

					// For example, share "data" with subfolder "in" lists "data/in", and an empty
					// subfolder lists just "data".
					String dirpath = (StringUtils.isNotEmpty(subshared)) ? shared + "/" + subshared : shared;

					FTPFile[] files = ftpClient.listFiles(dirpath);
					FTPFile oldfile = null;
					// Outside mode 2 the first listed file seeds the candidate. With timestamps
					// 10:00, 09:00 and 11:00, mode 0 keeps 09:00 and mode 1 keeps 11:00. On equal
					// times the earlier listed file stays, since the comparisons are strict.
					for (FTPFile file : files) {
						if (oldfile == null && mode != 2)
							oldfile = file;

						switch (mode) {
						case 0:
							if (file.getTimestamp().before(oldfile.getTimestamp())) {
								oldfile = file;
							}
							break;
						case 1:
							if (file.getTimestamp().after(oldfile.getTimestamp())) {
								oldfile = file;
							}
							break;

						// Mode 2 takes only an exact name match with the configured url. With no
						// match, oldfile stays null and nothing is downloaded.
						case 2:
							if (!StringUtils.isEmpty(deviceConfig.getConfig().getUrl()))
								if (file.getName().equals(deviceConfig.getConfig().getUrl()))
									oldfile = file;

							break;

						default:
							if (file.getTimestamp().before(oldfile.getTimestamp())) {
								oldfile = file;
							}
							break;
						}

					} // fine del for
					if (oldfile != null && StringUtils.isNotEmpty(oldfile.getName())) {
						logger.error("file letto:" + oldfile.getName());
						String filepath = dirpath + "/" + oldfile.getName();
						// The data stream must be closed before completePendingCommand finishes
						// the transfer; only then can the same client send further commands such
						// as deleteFile.
						InputStream iStream = ftpClient.retrieveFileStream(filepath);
						// Temporary local copy; it is deleted after parsing at the end of init.
						csvfile = File.createTempFile("tmp", null);
						FileUtils.copyInputStreamToFile(iStream, csvfile);
						iStream.close();
						ftpClient.completePendingCommand();

						if (dv.getAdditionalParameters().getParameter().get(0).getValue().equals("1")) {
							namebackupfile = oldfile.getName();
							ftpClient.deleteFile(filepath);
						}

						logger.error("salvataggio in locale con successo");
					}

					// Drops the source session and logs in again to the same server and port with
					// the backup credentials, then uploads the temp file under its temp name into
					// backuppath. A failed backup login returns before csvParser runs, so allfile
					// keeps its earlier text.
					if (deviceConfig.getConfig().isBackupenabled() && csvfile != null) {
						String backuppass = crypter.decrypt(deviceConfig.getConfig().getBackuppass());
						String backupuser = deviceConfig.getConfig().getBackupuser();
						String backuppath = deviceConfig.getConfig().getBackuppath();

						ShareFolderConnection.disconnectFtpClient(ftpClient);
						ftpClient = new FTPClient();
						ftpClient.connect(server, port);

						// login to the server
						if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
							boolean success = ftpClient.login(backupuser, backuppass);
							if (!success) {
								System.out.println("Could not login to the server");
								return;
							}
						}

						OutputStream ost = ftpClient.storeFileStream(backuppath + "/" + csvfile.getName());
						FileUtils.copyFile(csvfile, ost);
						ost.close();
						ftpClient.completePendingCommand();
						ShareFolderConnection.disconnectFtpClient(ftpClient);
					}
				} catch (Exception ex) {
					logger.error(ex.getMessage());
					ShareFolderConnection.disconnectFtpClient(ftpClient);
					ftpClient = null; 
					throw new ProtocolInitException(ex.getMessage());
				}

			}
			/**
			 * 
			 * SAMBA
			 */
			else if (deviceConfig.getConfig().getProtocolVersion().contentEquals("Samba")) {

				try {
					String path = deviceConfig.getConfig().getPath();
					extension = deviceConfig.getConfig().getExtension();

					// connect to remote folder
					smbconnection = SambaUtils.connectToSambaFolder(user, pass, null, UrlUtils.getHost(path),
							UrlUtils.getShareFolder(path));

					SmbFile fileloaded = null;
					// download the file
					switch (mode) {
					case 0:
						fileloaded = SambaUtils.getOlderfile(smbconnection, path, extension);
						break;

					case 1:
						fileloaded = SambaUtils.getNewerfile(smbconnection, path, extension);

						break;
					case 2:
						if (!StringUtils.isEmpty(deviceConfig.getConfig().getUrl()))
							fileloaded = SambaUtils.getFileByFilename(smbconnection, path,
									deviceConfig.getConfig().getUrl().toString());

						break;

					default:
						fileloaded = SambaUtils.getOlderfile(smbconnection, path, extension);
						break;
					}
 
					if (fileloaded != null) {
						namebackupfile = fileloaded.getName();
						// open input stream of the remote file
						InputStream inputStream = fileloaded.getInputStream();
						// Fixed local file in the working directory, overwritten each cycle and
						// never deleted, because only the FTP copy is removed after parsing.
						csvfile = new File("backup.csv");
						FileUtils.copyInputStreamToFile(inputStream, csvfile);

						if (dv.getAdditionalParameters().getParameter().get(0).getValue().equals("1")) {
							fileloaded.deleteFile();
						}

					}

					// disconnect to remote folder
					SambaUtils.disconnectToSambaFolder(smbconnection);
					if (deviceConfig.getConfig().isBackupenabled()) {
						String backuppass = crypter.decrypt(deviceConfig.getConfig().getBackuppass());
						String backupuser = deviceConfig.getConfig().getBackupuser();
						String backuppath = deviceConfig.getConfig().getBackuppath();
						
						smbconnectionbackup=SambaUtils.connectToSambaFolder(backupuser, backuppass, null, UrlUtils.getHost(backuppath),
								UrlUtils.getShareFolder(backuppath));
					 

						// The backup name is the current time in the timeformat pattern, an
						// underscore, then the original remote name, so repeated backups of the
						// same file do not collide.
						SambaUtils.insertfileinSmbDirectory(
								timeformat.format(new Date()) + "_" + namebackupfile,
								csvfile, smbconnectionbackup, backuppath);
						
						SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
					}

				} catch (Exception e) {
					logger.error(e.getMessage());

				}

			} else {
				// Local mode: the first entry seeds the choice, and an entry named exactly like
				// the configured url wins and stops the scan. Otherwise the entry with the oldest
				// last-modified time is kept.
				File dir = new File(deviceConfig.getConfig().getPath());
				File[] files = dir.listFiles();

				for (File file : files) {

					if (csvfile == null)
						csvfile = file;

					if (!StringUtils.isEmpty(deviceConfig.getConfig().getUrl()))
						if (file.getName().equals(deviceConfig.getConfig().getUrl())) {
							csvfile = file;
							break;
						}

					// keep the file with the oldest last-modified time

					Path pathfile = Paths.get(file.getAbsolutePath());
					try {
						BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);

						Path patholdfile = Paths.get(csvfile.getAbsolutePath());
						BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);

						if ((attrfile.lastModifiedTime().toMillis() < attrold.lastModifiedTime().toMillis()))
							csvfile = file;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			logger.error("qua ci arrivo");
			if (csvfile != null) {
				csvParser(csvfile);
				// Only the FTP temp file is removed; local and Samba files stay on disk.
				if (deviceConfig.getConfig().getProtocolVersion().contentEquals("FTP")) {
					csvfile.delete();
				}

			}

		} catch (Exception e) {
			// Any remaining failure is logged with its full stack trace and wrapped, so the poller
			// treats init as failed.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();

		if (csvfile != null) {

			Date date = new Date();
			for (Variable variable : variablesToRead) {
				CsvVariable var = (CsvVariable) variable;
				Binding binding = new Binding();
				binding.setVariable("allfile", allfile);
				GroovyShell shell = new GroovyShell(binding);

				try {
					Object value = shell.evaluate(var.getCommand());
					switch (var.getReturnDataType()) {
					case NUMERIC:
						returnData
								.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
						break;

					case BOOLEAN:
						// The Boolean(String) constructor gives true only for "true" in any letter
						// case; every other result becomes false.
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
						break;

					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
						break;

					// Other return types produce no entry for the variable.
					default:
						break;
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}

			}
		}
		return returnData;
	}

	@Override
	public void cleanup() {

		// Reads the keys under the prefix "CSV_" plus the device id and uses only the first one's
		// value as a delay in milliseconds. A missing, non-numeric or non-positive value means no
		// wait.
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		@SuppressWarnings("unchecked")
		Iterator<String> keys = propConfig.getKeys("CSV_" + deviceConfig.getDeviceId());
		long delayn = 0l;
		if (keys != null && keys.hasNext()) {
			String delay = propConfig.getString(keys.next());
			try {
				delayn = Long.valueOf(delay);
			} catch (Exception e) {
				delayn = 0l;
			} finally {
				if (delayn > 0) {
					try {
						Thread.sleep(delayn);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void shutdown() {
		 
		try {
			SambaUtils.disconnectToSambaFolder(smbconnection);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {

				SambaUtils.disconnectToSambaFolder(smbconnectionbackup);

			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

	@Override
	public void onWebloggerRestart() {
		 
		try {
			SambaUtils.disconnectToSambaFolder(smbconnection);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {

				SambaUtils.disconnectToSambaFolder(smbconnectionbackup);

			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

}
