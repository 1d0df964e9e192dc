/*
 * Polls a CR640 data file: init picks one file from an FTP server, a Samba share or a local
 * folder, by oldest, newest or configured name. It copies that file to a temporary file and can
 * delete the source and back the copy up. It then parses the copy into the shared fields
 * information and elements. A second lookup in the part of the path before "csv" reports under the
 * key "Status" whether a candidate file exists there. readData must follow init: it resolves each
 * variable's command against information and then deletes the temporary file. FTP and Samba
 * connections live in fields across polls until shutdown closes them.
 */
package com.dranomex.weblogger.protocol.cr640.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums.FileType;
import com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums.ProtocolType;
import com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums.ReadType;
import com.dranomex.weblogger.protocol.cr640.schema.xmod.Cr640Variable;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Protocol controller class for the CR640 file poller. Loads the data file
 * from an FTP server, a Samba share or a local folder and reads the
 * variables from its content.
 *
 */
public class Cr640ProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(Cr640ProtocolController.class);
	/**
	 * Message used when the protocol, file type or read mode cannot be resolved, or when no file
	 * was loaded and removal is off.
	 */
	private final String ERROR_PARAMS = "I parametri inseriti non sono validi";
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	/**
	 * Shared by readFTP and readFTPStatus; both error paths set it to null and both recreate it
	 * when they find it null.
	 */
	private FTPClient ftpClient = new FTPClient();
	/**
	 * Temporary copy of the picked file, written by createFileLoaded and deleted and cleared by
	 * readData once values are extracted.
	 */
	private File fileloaded = null;
	private String allfile = null;
	private Device xmodDevice = null;
	/**
	 * Prefix for Samba backup names: hour, minute, day, month and two-digit year pattern letters
	 * joined by underscores, followed by "_" and the temporary file name.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH_mm_dd_MM_YY");
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Samba connections for the data share and the backup share, opened lazily and reset to null
	 * on failure so the next call reconnects.
	 */
	private SmbConnection smbconnection = null;
	private SmbConnection smbconnectionbackup = null;
	/**
	 * Element children of the parsed XML document, set only for XML files.
	 */
	private List<Element> elements = null;
	private ProtocolType protocolType;
	private FileType fileType;
	private ReadType readType;
	/**
	 * When false, init stops after reading the settings and readData returns an empty list.
	 */
	private Boolean readEnabled = false;
	/**
	 * Created once in the constructor and only ever put into, so a key keeps its last value until
	 * a later file overwrites it.
	 */
	private HashMap<String, String> information;
	private Gson gson = new Gson();
	/**
	 * Per instance, so each device's backup step reads the config parsed by its own init.
	 */
	private PollerFileConfig pollerFileConfig;

	/**
	 * Constructor of the class.
	 * 
	 * @param portSettings The port and connection settings.
	 * @param device       The device configuration.
	 * @param requestDelay The delay between requests.
	 */
	public Cr640ProtocolController(Port portSettings, com.dranomex.weblogger.schema.xcfg.Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		// The xmod device definition is found through the key the config service holds for this
		// device id.
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		this.xmodDevice = xmod.getDevice(key);
		this.information = new HashMap<String, String>();
	}

	/**
	 * Initializes the protocol controller.
	 * 
	 * @throws ProtocolInitException In case the initialization failed.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			// Defaults for missing settings: blank strings, port 22, backup and removal off,
			// reading on.
			String sharedFolder = null;
			String host = null;
			String shareFolder = null;
			String user = null;
			String pass = null;
			String domain = null;
			String filename = null;
			String protocolVersion = null;
			String extension = null;
			int port = 22;
			boolean isBackupEnabled = false;
			boolean isRemoveFileEnabled = false;
			Integer mode = null;
			// Settings are first read from the device config fields; a serialized poller config,
			// when present, replaces every one of them below.
			sharedFolder = deviceConfig.getConfig().getPath() != null ? deviceConfig.getConfig().getPath() : "";
			// The host and the share folder are both derived from the one configured path.
			host = UrlUtils.getHost(sharedFolder);
			shareFolder = UrlUtils.getShareFolder(sharedFolder);
			user = deviceConfig.getConfig().getUsername() != null ? deviceConfig.getConfig().getUsername() : "";
			// The password is stored encrypted and is decrypted before use; a missing one becomes
			// an empty string, which the FTP login check treats as no login.
			pass = deviceConfig.getConfig().getPassword() != null
					? this.crypter.decrypt(deviceConfig.getConfig().getPassword())
					: "";
			domain = deviceConfig.getConfig().getDomain() != null ? deviceConfig.getConfig().getDomain() : "";
			filename = deviceConfig.getConfig().getFilename() != null ? deviceConfig.getConfig().getFilename() : "";
			// Protocol version and extension are lowercased before being mapped to enums.
			protocolVersion = deviceConfig.getConfig().getProtocolVersion() != null
					? deviceConfig.getConfig().getProtocolVersion().toLowerCase()
					: "";
			extension = deviceConfig.getConfig().getExtension() != null
					? deviceConfig.getConfig().getExtension().toLowerCase()
					: "";
			port = deviceConfig.getConfig().getReadPort() != null ? deviceConfig.getConfig().getReadPort().intValue()
					: 22;
			isBackupEnabled = deviceConfig.getConfig().isBackupenabled() != null
					? deviceConfig.getConfig().isBackupenabled().booleanValue()
					: false;
			isRemoveFileEnabled = deviceConfig.getConfig().isRemoveEnabled() != null
					? deviceConfig.getConfig().isRemoveEnabled().booleanValue()
					: false;
			mode = deviceConfig.getConfig().getMode() != null ? deviceConfig.getConfig().getMode() : null;
			this.readEnabled = deviceConfig.getConfig().isReadEnabled() != null
					? deviceConfig.getConfig().isReadEnabled().booleanValue()
					: true;
			// The backup steps read their settings only from pollerFileConfig, so backups work
			// only when this JSON config is present; without it the field stays null.
			if (!StringUtils.isBlank(deviceConfig.getConfig().getFilePollerConfigSerialized())) {
				pollerFileConfig = this.gson.fromJson(
						deviceConfig.getConfig().getFilePollerConfigSerialized(), PollerFileConfig.class);
				sharedFolder = pollerFileConfig.getPath() != null ? pollerFileConfig.getPath() : "";
				host = UrlUtils.getHost(sharedFolder);
				shareFolder = UrlUtils.getShareFolder(sharedFolder);
				user = pollerFileConfig.getUsername() != null ? pollerFileConfig.getUsername() : "";
				pass = pollerFileConfig.getPassword() != null
						? this.crypter.decrypt(pollerFileConfig.getPassword())
						: "";
				domain = pollerFileConfig.getDomain() != null ? pollerFileConfig.getDomain() : "";
				filename = pollerFileConfig.getFilename() != null ? pollerFileConfig.getFilename() : "";
				protocolVersion = pollerFileConfig.getProtocolVersion() != null
						? pollerFileConfig.getProtocolVersion().toLowerCase()
						: "";
				extension = pollerFileConfig.getExtension() != null
						? pollerFileConfig.getExtension().toLowerCase()
						: "";
				port = pollerFileConfig.getReadPort() != null ? pollerFileConfig.getReadPort().intValue()
						: 22;
				isBackupEnabled = pollerFileConfig.isBackupenabled() != null
						? pollerFileConfig.isBackupenabled().booleanValue()
						: false;
				isRemoveFileEnabled = pollerFileConfig.isRemoveEnabled() != null
						? pollerFileConfig.isRemoveEnabled().booleanValue()
						: false;
				mode = pollerFileConfig.getMode() != null ? pollerFileConfig.getMode() : null;
				this.readEnabled = pollerFileConfig.isReadEnabled() != null
						? pollerFileConfig.isReadEnabled().booleanValue()
						: true;		
			}
			// A null result from any of these mappings is rejected below with ERROR_PARAMS.
			this.protocolType = ProtocolType.getFileTypeEnum(protocolVersion);
			this.fileType = FileType.getFileTypeEnum(extension);
			this.readType = ReadType.getReadTypeEnum(mode);
			// Returning here leaves fileloaded unset for this poll.
			if (!this.readEnabled) {
				return;
			}
			// The status file is looked up in the part of the path before "csv"
			String sharedStatusFolder = sharedFolder.split("csv")[0];
			// The name only matters in NAME mode; in OLDEST and NEWEST the status lookups just
			// report whether the folder holds a candidate file.
			String statusfilename = "start.txt";
			boolean status = false;
			if (this.protocolType == null || this.readType == null || this.fileType == null) {
				logger.error(ERROR_PARAMS);
				throw new ProtocolInitException(ERROR_PARAMS);
			} else {
				// Each branch loads the data file first and then runs the status lookup; the FTP
				// lookup reconnects if the load left the client disconnected.
				switch (this.protocolType) {
				case FTP:
					// The data read gets the share folder, while the status lookup gets the status
					// path in the same parameter position.
					readFTP(host, user, port, filename, pass, shareFolder,
							isRemoveFileEnabled, isBackupEnabled);
					status = this.readFTPStatus(host, user, port, statusfilename, pass, sharedStatusFolder,
							isRemoveFileEnabled, isBackupEnabled);

					break;

				case SAMBA:
					// Both Samba calls connect with shareFolder and so share smbconnection; they
					// differ only in the folder they search.
					readSamba(host, user, filename, pass, domain, shareFolder,
							sharedFolder, isRemoveFileEnabled, isBackupEnabled);
					status = this.readSambaStatus(host, user, statusfilename, pass, domain, shareFolder,
							sharedStatusFolder, isRemoveFileEnabled, isBackupEnabled);
					break;
				case FOLDER:
					readFolder(filename, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
					status = this.readFolderStatus(statusfilename, sharedStatusFolder, isRemoveFileEnabled, isBackupEnabled);
					break;
				default:
					break;
				}
				// Stored as "true" or "false", so a BOOLEAN variable whose command is "Status" can
				// read it.
				this.information.put("Status", "" + status);
				if (this.fileloaded != null) {
					// CSV, INI and PROPERTIES files all go through the same comma-separated
					// parsing in readAllFile.
					switch (this.fileType) {
					case CSV:
					case INI:
					case PROPERTIES:
						this.readAllFile(this.fileloaded);
						break;
					case XML:
						try {
							// External general and parameter entities, external DTD loading,
							// XInclude and entity expansion are switched off before the file is
							// parsed.
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
							dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
									false);
							dbFactory.setXIncludeAware(false);
							dbFactory.setExpandEntityReferences(false);
							DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
							Document doc = dBuilder.parse(this.fileloaded);
							this.elements = this.getElements(doc);
							// This break leaves the switch from inside the try; parse errors skip
							// it and are rethrown.
							break;
						} catch (ParserConfigurationException | SAXException | IOException e) {
							logger.error(e.getMessage());
							throw new ProtocolInitException(e.getMessage());
						}

					default:
						break;
					}
				} else {
					// With removal enabled, finding no file is not an error: init returns normally
					// and readData then yields nothing.
					if (!isRemoveFileEnabled) {
						logger.error(ERROR_PARAMS);
						throw new ProtocolInitException(ERROR_PARAMS);
					}
				}
			}

		} catch (Exception e) {
			// Every failure, including the ProtocolInitExceptions thrown above, is logged with its
			// stack trace and wrapped again.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	
	/**
	 * Returns true when the status folder holds a pick. In NAME mode the pick is the entry named
	 * exactly filename. In OLDEST and NEWEST any entry counts, with no extension filter, so any
	 * non-empty listing gives true. Any exception gives false.
	 */
	private boolean readFolderStatus(String filename, String sharedFolder,
			Boolean isDeleteFileEnabled, Boolean isBackupEnabled) {
		File folderfileloaded = null;
		try {
			File dir = new File(sharedFolder);
			// listFiles returns null for a missing or unreadable directory; the loop then throws
			// and the method returns false.
			File[] folderfiles = dir.listFiles();
			
			for (File folderfile : folderfiles) {
				switch (this.readType) {
				case OLDEST:
				case NEWEST:
					try {
						Path pathfile = Paths.get(folderfile.getAbsolutePath());
						BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);
						// Timestamps are compared with the current pick, which the first file
						// seeds.
						if (folderfileloaded == null) {
							folderfileloaded = folderfile;
						}
						Path patholdfile = Paths.get(folderfileloaded.getAbsolutePath());
						BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);
						// Comparisons are strict, so on equal modification times the earlier
						// listed file stays picked.
						switch (this.readType) {
						case OLDEST:
							if (attrfile.lastModifiedTime().toMillis() < attrold.lastModifiedTime().toMillis()) {
								folderfileloaded = folderfile;
							}
							break;
						case NEWEST:
							if (attrfile.lastModifiedTime().toMillis() > attrold.lastModifiedTime().toMillis()) {
								folderfileloaded = folderfile;
							}
							break;
						default:
							break;
						}
					} catch (IOException e) {
						logger.error(e.getMessage());
					}
					break;
				case NAME:
					if (!StringUtils.isEmpty(filename)) {
						if (folderfile.getName().equals(filename)) {
							folderfileloaded = folderfile;
						}
					}
					break;
				default:
					break;
				}

			}
		} catch (Exception e) {
			return false;
		}
		
        return ( folderfileloaded != null ) ? true : false;

	}

	/**
	 * Picks a file ending in the configured extension, copies it into fileloaded, then optionally
	 * deletes the source and copies the temporary file to the backup folder. Any failure,
	 * including a missing directory, becomes a ProtocolInitException carrying only the message.
	 */
	private void readFolder(String filename, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
			throws ProtocolInitException {
		try {
			File dir = new File(sharedFolder);
			File[] folderfiles = dir.listFiles();
			File folderfileloaded = null;
			// The copy and the optional delete run once after the loop, on the final pick.
			for (File folderfile : folderfiles) {
				// The name is lowercased before the suffix test, so "DATA.CSV" matches a lowercase
				// "csv" suffix.
				if (folderfile.getName().toLowerCase().endsWith(this.fileType.getFileType())) {
					
					// The first file with the extension seeds the pick. In NAME mode with a
					// configured name only that file can, so no other file is loaded.
					if (folderfileloaded == null && (this.readType != ReadType.NAME || StringUtils.isEmpty(filename)
							|| folderfile.getName().equals(filename))) {
						folderfileloaded = folderfile;
					}
					switch (this.readType) {
					case OLDEST:
					case NEWEST:
						try {
							Path pathfile = Paths.get(folderfile.getAbsolutePath());
							BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);
							// folderfileloaded is non-null here because the seed above always
							// fires in OLDEST and NEWEST mode.
							Path patholdfile = Paths.get(folderfileloaded.getAbsolutePath());
							BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);
							switch (this.readType) {
							case OLDEST:
								// Example: a.csv modified at 100 ms seeds the pick; b.csv at 50 ms
								// then replaces it, since 50 < 100.
								if (attrfile.lastModifiedTime().toMillis() < attrold.lastModifiedTime().toMillis()) {
									folderfileloaded = folderfile;
								}
								break;
							case NEWEST:
								if (attrfile.lastModifiedTime().toMillis() > attrold.lastModifiedTime().toMillis()) {
									folderfileloaded = folderfile;
								}
								break;
							default:
								break;
							}
						} catch (IOException e) {
							logger.error(e.getMessage());
						}
						break;
					case NAME:
						if (!StringUtils.isEmpty(filename)) {
							if (folderfile.getName().equals(filename)) {
								folderfileloaded = folderfile;
							}
						}
						break;
					default:
						break;
					}
				}

			}
			if (folderfileloaded != null) {
				// The source is deleted only after createFileLoaded has fully copied and closed
				// it.
				this.createFileLoaded(new FileInputStream(folderfileloaded));
				if (isDeleteFileEnabled) {
					folderfileloaded.delete();
				}
				if (isBackupEnabled) {
					// Folder backup copies the temporary file, keeping its modification date,
					// to the backup path from the poller config.
					File dirbackup = new File(pollerFileConfig.getBackuppath());
					FileUtils.copyFileToDirectory(this.fileloaded, dirbackup, true);
				}
			}
		} catch (Exception e) {
			throw new ProtocolInitException(e.getMessage());
		}
	}

	/**
	 * Looks up the status file over the shared smbconnection, connecting first if needed. In
	 * OLDEST and NEWEST mode the lookup filters by the configured extension. On any failure it
	 * disconnects, nulls the connection so the next Samba call reconnects, and returns false
	 * instead of throwing.
	 */
	private boolean readSambaStatus(String host, String user, String filename, String password,
			String domain, String shareFolder, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
			throws ProtocolInitException {
		SmbFile smbfileloaded = null;
		try {
			if (this.smbconnection == null) {
				this.smbconnection = SambaUtils.connectToSambaFolder(user, password,
						StringUtils.isEmpty(domain) ? null : domain, host, shareFolder);
			}
			switch (this.readType) {
			case OLDEST:
				smbfileloaded = SambaUtils.getOlderfile(this.smbconnection, sharedFolder, this.fileType.getFileType());
				break;
			case NEWEST:
				smbfileloaded = SambaUtils.getNewerfile(this.smbconnection, sharedFolder, this.fileType.getFileType());
				break;
			case NAME:
				if (!StringUtils.isEmpty(filename)) {
					smbfileloaded = SambaUtils.getFileByFilename(this.smbconnection, sharedFolder, filename);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			try {
				SambaUtils.disconnectToSambaFolder(this.smbconnection);
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
			this.smbconnection = null;
			return false;
		}
		return ( smbfileloaded != null ) ? true : false;
}

	/**
	 * Loads the selected Samba file into fileloaded and optionally deletes it, then runs the
	 * backup in a separate try. A backup failure therefore resets only smbconnectionbackup, while
	 * a read failure resets only smbconnection. Both cases throw ProtocolInitException.
	 */
	private void readSamba(String host, String user, String filename, String password, String domain,
			String shareFolder, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
			throws ProtocolInitException {
		try {
			if (this.smbconnection == null) {
				this.smbconnection = SambaUtils.connectToSambaFolder(user, password,
						StringUtils.isEmpty(domain) ? null : domain, host, shareFolder);
			}
			SmbFile smbfileloaded = null;
			switch (this.readType) {
			case OLDEST:
				smbfileloaded = SambaUtils.getOlderfile(this.smbconnection, sharedFolder, this.fileType.getFileType());
				break;
			case NEWEST:
				smbfileloaded = SambaUtils.getNewerfile(this.smbconnection, sharedFolder, this.fileType.getFileType());
				break;
			case NAME:
				if (!StringUtils.isEmpty(filename)) {
					smbfileloaded = SambaUtils.getFileByFilename(this.smbconnection, sharedFolder, filename);
				}
				break;
			default:
				break;
			}
			if (smbfileloaded != null) {
				this.createFileLoaded(smbfileloaded.getInputStream());
				if (isDeleteFileEnabled) {
					// Deletion follows the complete copy into the temporary file.
					smbfileloaded.deleteFile();
				}
			}
		} catch (Exception e) {
			try {
				SambaUtils.disconnectToSambaFolder(this.smbconnection);
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
			this.smbconnection = null;
			throw new ProtocolInitException(e.getMessage());
		}
		try {
			// Backup runs only when a file was actually loaded in this call.
			if (isBackupEnabled && this.fileloaded != null) {
				String backuppass = this.crypter.decrypt(pollerFileConfig.getBackuppass());
				String backupuser = pollerFileConfig.getBackupuser();
				String backuppath = pollerFileConfig.getBackuppath();
				String backupdomain = pollerFileConfig.getBackupDomain();
				if (this.smbconnectionbackup == null) {
					this.smbconnectionbackup = SambaUtils.connectToSambaFolder(backupuser, backuppass,
							StringUtils.isEmpty(backupdomain) ? null : backupdomain, 
									UrlUtils.getHost(backuppath),UrlUtils.getShareFolder(backuppath));
				}
				// The stored name is the timestamp prefix, "_" and the temporary file name, so
				// repeated backups of the same content get distinct names.
				SambaUtils.insertfileinSmbDirectory(
						dateFormat.format(new Date()) + "_" + this.fileloaded.getName(),
						this.fileloaded, this.smbconnectionbackup, backuppath);
			}
		} catch (Exception e) {
			try {
				SambaUtils.disconnectToSambaFolder(this.smbconnectionbackup);
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
			this.smbconnectionbackup = null;
			throw new ProtocolInitException(e.getMessage());
		}
		return ;
		
	}

	/**
	 * Connects and logs in only if not yet connected; login is attempted only when both user and
	 * password are non-empty. Unlike readFTP, the first file with the extension seeds the pick in
	 * every mode. In NAME mode it therefore reports true whenever any file with that extension
	 * exists. On success it ends by disconnecting; on error it also nulls the client and returns
	 * false.
	 */
	private boolean readFTPStatus(String server, String user, int port, String filename, String password,
			String shareFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {

		try {
			if (ftpClient == null) {
				ftpClient = new FTPClient();
			}
			if (!this.ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
				this.ftpClient.connect(UrlUtils.getHost(server), port);
				if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
					boolean success = this.ftpClient.login(user, password);
					if (!success) {
						throw new ProtocolInitException("ftp error");
					}
				}
			}
			String subshared = UrlUtils.getSubShareFolder(shareFolder);
			// When UrlUtils yields a sub folder for the share it is appended after "/"; otherwise
			// the share folder alone is listed.
			String dirpath = StringUtils.isNotEmpty(subshared) ? (shareFolder + "/" + subshared) : shareFolder;

			FTPFile[] ftpfiles = this.ftpClient.listFiles(dirpath);
			FTPFile ftpfileloaded = null;
			for (FTPFile ftpfile : ftpfiles) {

				if (ftpfile.getName().toLowerCase().endsWith(this.fileType.getFileType())) {
					if (ftpfileloaded == null) {
						ftpfileloaded = ftpfile;
					}
					switch (this.readType) {
					case OLDEST:
						// Timestamps compare strictly, so ties keep the first listed file.
						if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp())) {
							ftpfileloaded = ftpfile;
						}
						break;
					case NEWEST:
						if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp())) {
							ftpfileloaded = ftpfile;
						}

						break;
					case NAME:
						if (!StringUtils.isEmpty(filename)) {
							if (ftpfile.getName().equals(filename)) {
								ftpfileloaded = ftpfile;
							}
						}
						break;
					default:
						break;
					}
				}
			}
			ShareFolderConnection.disconnectFtpClient(ftpClient);
			return ( ftpfileloaded != null ) ? true : false;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ShareFolderConnection.disconnectFtpClient(ftpClient);
			ftpClient = null;
			return false;
		}
	}

	/**
	 * Loads the selected FTP file into fileloaded, optionally deletes it on the server, and
	 * optionally uploads the temporary file to the backup path. The upload uses a fresh client on
	 * the backup port. Any exception disconnects, nulls the client and throws
	 * ProtocolInitException.
	 */
	private void readFTP(String server, String user, int port, String filename, String password, String shareFolder,
			Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
		try {
			if (ftpClient == null) {
				ftpClient = new FTPClient();
			}
			if (!this.ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
				this.ftpClient.connect(UrlUtils.getHost(server), port);
				if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
					boolean success = this.ftpClient.login(user, password);
					if (!success) {
						throw new ProtocolInitException("ftp error");
					}
				}
			}
			String subshared = UrlUtils.getSubShareFolder(shareFolder);
			String dirpath = StringUtils.isNotEmpty(subshared) ? (shareFolder + "/" + subshared) : shareFolder;

			FTPFile[] ftpfiles = this.ftpClient.listFiles(dirpath);
			FTPFile ftpfileloaded = null;
			for (FTPFile ftpfile : ftpfiles) {

				if (ftpfile.getName().toLowerCase().endsWith(this.fileType.getFileType())) {
					
					// In NAME mode with a configured name, only that exact file may seed the pick;
					// otherwise the first file with the extension does.
					if (ftpfileloaded == null && (this.readType != ReadType.NAME || StringUtils.isEmpty(filename)
							|| ftpfile.getName().equals(filename))) {
						ftpfileloaded = ftpfile;
					}
					switch (this.readType) {
					case OLDEST:
						if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp())) {
							ftpfileloaded = ftpfile;
						}
						break;
					case NEWEST:
						if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp())) {
							ftpfileloaded = ftpfile;
						}

						break;
					case NAME:
						if (!StringUtils.isEmpty(filename)) {
							if (ftpfile.getName().equals(filename)) {
								ftpfileloaded = ftpfile;
							}
						}
						break;
					default:
						break;
					}
				}
			}
			if ((ftpfileloaded != null) && (StringUtils.isNotEmpty(ftpfileloaded.getName()))) {
				// createFileLoaded reads and closes the transfer stream; Commons Net requires
				// completePendingCommand after that to finish the transfer before the next
				// command.
				this.createFileLoaded(ftpClient.retrieveFileStream(dirpath + "/" + ftpfileloaded.getName()));
				this.ftpClient.completePendingCommand();
				if (isDeleteFileEnabled) {
					// Deleting after the completed transfer keeps the server file until its copy
					// exists locally.
					this.ftpClient.deleteFile(dirpath + "/" + ftpfileloaded.getName());
				}
			}
			if (isBackupEnabled && this.fileloaded != null) {
				String backuppass = this.crypter.decrypt(pollerFileConfig.getBackuppass());
				String backupuser = pollerFileConfig.getBackupuser();
				String backuppath = pollerFileConfig.getBackuppath();
				// The backup port defaults to 22 when unset, like the read port.
				int backupPort=pollerFileConfig.getBackupPort()!=null?pollerFileConfig.getBackupPort().intValue():22;
					// The data connection is closed and replaced, so readFTPStatus later
					// reconnects to the data server.
					ShareFolderConnection.disconnectFtpClient(ftpClient);
					ftpClient = new FTPClient();
					ftpClient.connect(server, backupPort);
					if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
						boolean success = ftpClient.login(backupuser, backuppass);
						if (!success) {
							logger.error("Could not login to the server");
							ShareFolderConnection.disconnectFtpClient(ftpClient);
							// A failed backup login only logs and returns; init carries on with
							// the file already loaded.
							return;
						}
					}
					OutputStream ost = ftpClient
							.storeFileStream((backuppath + "/" + this.fileloaded.getName()));
					FileUtils.copyFile(this.fileloaded, ost);
					// The upload stream must be closed before completePendingCommand can confirm
					// the store.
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
	 * Each call replaces fileloaded with a new temporary file (prefix "tmp", default ".tmp"
	 * suffix) and closes the given stream once copied.
	 */
	private void createFileLoaded(InputStream inputStream) throws IOException {
		this.fileloaded = File.createTempFile("tmp", null);
		FileUtils.copyInputStreamToFile(inputStream, this.fileloaded);
		inputStream.close();
	}

	/**
	 * Treats each comma-separated line whose first field is all digits as a record and maps fields
	 * 1 to 9 to named keys. Later records overwrite earlier ones, so the last record's values win.
	 * Hole counts are summed over all records: column-7 values 12 and 8 give NumeroDiForiAttuale
	 * "8" and NumeroDiForiTotale "20". Any error, such as a record with fewer than ten fields, is
	 * logged and ends the read early.
	 */
	private void readAllFile(File file) {

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			int numeroDiFori = 0;
			while (line != null) {
				String[] chunk = line.split(",");
				// isNumeric is false for an empty string, signs and decimal points, so header
				// lines and blank lines are skipped.
				if (chunk != null && chunk.length > 0 && chunk[0] != null && StringUtils.isNumeric(chunk[0])) {
					// A first field too large for int throws here and ends the read.
					Integer.parseInt(chunk[0]);
					this.information.put("Programma", chunk[1]);
					this.information.put("Operatore", chunk[2]);
					this.information.put("DataInizio", chunk[3]);
					this.information.put("OraInizio", chunk[4]);
					// The end field holds date and time separated by a space; without a space the
					// end time is stored as an empty string.
					String[] datafine = chunk[5].split(" ");
					this.information.put("DataFine", datafine[0]);
					this.information.put("OraFine", datafine.length > 1 ? datafine[1] : "");
					this.information.put("TempoDiEsecuzione", chunk[6]);
					// A non-numeric hole count is neither summed nor stored, so the previous
					// NumeroDiForiAttuale stays.
					if (StringUtils.isNumeric(chunk[7])) {
						numeroDiFori += Integer.parseInt(chunk[7]);
						this.information.put("NumeroDiForiAttuale", chunk[7]);
					}
					this.information.put("NumeroDiCambiElettrodi", chunk[8]);
					this.information.put("Spessore", chunk[9]);

				}
				line = br.readLine();
			}
			// Put only when the loop completes, and "0" when no record was found.
			this.information.put("NumeroDiForiTotale", "" + numeroDiFori);

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns null, not an empty list, for a node without children.
	 */
	public List<Element> getElements(Node currentNode) {
		// Only direct element children are collected, which for a Document is the root element.
		// Other children such as comments are skipped.
		if (currentNode.hasChildNodes()) {
			NodeList nodelist = currentNode.getChildNodes();
			List<Element> elements = new ArrayList<Element>();
			for (int i = 0; i < nodelist.getLength(); i++) {
				if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE) {
					elements.add((Element) nodelist.item(i));
				}
			}
			return elements;
		} else {
			return null;
		}
	}

	/**
	 * Gets the data of the specified variables reading them from the
	 * information loaded from the file. The information needed to read
	 * data is provided by configuration parameters of the specified variable.
	 * 
	 * @param variablesToRead The variables to read from devices.
	 * @return The data obtained during the reading process.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// Nothing is read unless init loaded a file during this poll and reading is enabled.
		if (this.fileloaded != null && this.readEnabled) {
			// One timestamp is shared by every value produced in this call.
			Date date = new Date();
			for (Variable variable : variablesToRead) {
				try {
					// A variable that is not a Cr640Variable throws here and is skipped after
					// logging, like any other per-variable failure.
					Cr640Variable cr640Variable = (Cr640Variable) variable;
					Object value = null;
					if (this.information != null && !StringUtils.isBlank(cr640Variable.getCommand())) {
						// The variable's command is the key into information, such as "Programma"
						// or "Status".
						value = this.information.get(cr640Variable.getCommand());
					}
					if (value != null) {
						switch (cr640Variable.getReturnDataType()) {
						case NUMERIC:
							// The text is trimmed first; text that is not a decimal number throws
							// and that variable is skipped.
							returnData.add(new DeviceData(cr640Variable.getVariableId(), date,
									new BigDecimal(value.toString().trim())));
							break;
						case BOOLEAN:
							// Boolean(String) gives true only for "true" in any letter case, and
							// false for anything else.
							returnData.add(new DeviceData(cr640Variable.getVariableId(), date,
									new Boolean(value.toString())));
							break;
						case STRING:
							returnData.add(new DeviceData(cr640Variable.getVariableId(), date, value.toString()));
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			// Deleting the temporary file afterwards means a second readData without a new init
			// returns an empty list; information itself is kept.
			if (this.fileloaded != null) {
				this.fileloaded.delete();
				this.fileloaded = null;
			}
		}
		return returnData;
	}

	/**
	 * Performs the necessary cleanup actions after each polling.
	 */
	@Override
	public void cleanup() {
	}

	/**
	 * Actions to be performed when the Weblogger is stopped. In this case it just
	 * closes the FTP or Samba connections.
	 */
	@Override
	public void shutdown() {
		switch (this.protocolType) {
		case FTP:
			ShareFolderConnection.disconnectFtpClient(ftpClient);
			break;
		case SAMBA:
			try {
				// If the first disconnect throws, the second is skipped, but both fields are still
				// nulled so the next init reconnects.
				SambaUtils.disconnectToSambaFolder(this.smbconnection);
				SambaUtils.disconnectToSambaFolder(this.smbconnectionbackup);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.smbconnection = null;
			this.smbconnectionbackup = null;
			break;
		default:
			break;
		}

	}

	/**
	 * Actions to be performed when the Weblogger is restarted.
	 */
	@Override
	public void onWebloggerRestart() {
		// Connections closed here are reopened lazily by the next init.
		this.shutdown();
	}
}
