/*
 * Fetches one file per polling cycle into a local file, reads it, and serves variable values from
 * its contents. The file comes from an FTP server, an SMB share, a local folder or an SFTP server.
 * init() merges the configuration, picks a file by read mode and, if enabled, removes the source
 * and copies it to a backup location. It then keeps either the whole text (CSV, INI, TXT,
 * PROPERTIES) or the parsed XML elements. readData() extracts each variable's value from that
 * cached content with Groovy commands or key/separator lookups. init() only fetches again once
 * readData() has cleared allfile, and cleanup() records the file name so line-by-line reading can
 * restart on a new file.
 */
package com.dranomex.weblogger.protocol.file.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.file.protocolcontroller.enums.FileType;
import com.dranomex.weblogger.protocol.file.protocolcontroller.enums.ProtocolType;
import com.dranomex.weblogger.protocol.file.protocolcontroller.enums.ReadType;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.google.gson.Gson;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;


import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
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

public class FileProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(FileProtocolController.class);
	/**
	 * Message for both the log entry and the ProtocolInitException raised when the protocol, file
	 * type or read mode cannot be resolved.
	 */
	private final String ERROR_PARAMS = "I parametri inseriti non sono validi";
	public final char NULL = (char) 0;
	/**
	 * Kept across cycles so an already connected and logged-in FTP session is reused; set back to
	 * null after any failure so the next call starts a new one.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Reassigned on every SFTP read and every SFTP backup; shutdown() closes whatever instance was
	 * stored last.
	 */
	private SSHClient client = null;
	private SFTPClient sftpClient = null;
	/**
	 * Local copy of the fetched file; deleteFile() removes it once its content has been cached in
	 * allfile or elements.
	 */
	private File fileloaded = null;
	private String allfile = null; // Testo del file
	private String filenameReadingPrevious = null; //Nome del file che ho appena finito di leggere
	private String filenameReading = null; //Nome del file che sto leggendo
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH_mm_dd_MM_YY");
    private PropertiesEncryptor crypter=PropertiesEncryptor.getInstance();
    /**
     * SMB connection to the source share, reused across cycles until a failure or shutdown() drops
     * it.
     */
    private SmbConnection smbconnection = null;
    /**
     * Separate SMB connection to the backup share, opened lazily the first time a backup is
     * written.
     */
    private SmbConnection smbconnectionbackup = null;
	
	public FileProtocolController(Port portSettings, Device device, int requestDelay)
	{
		super(portSettings, device, requestDelay);
	}
	
	@Override
	public void init() throws ProtocolInitException {
		try{
		    //Carica da local
            readEnabled = deviceConfig.getConfig().isReadEnabled()!=null?deviceConfig.getConfig().isReadEnabled():true;
            if(!readEnabled){
                logger.error("Read not Enabled");
                return;
            }
            // A new file is fetched only after readData() has cleared the cached text; in
            // line-by-line mode several cycles reuse the same text.
            if(allfile == null){
                filenameReading=null;

    			String sharedFolder = deviceConfig.getConfig().getPath() != null ? deviceConfig.getConfig().getPath() : "";
    			String host = UrlUtils.getHost(sharedFolder);
    			String shareFolder = UrlUtils.getShareFolder(sharedFolder);
    			String subshareFolder = UrlUtils.getUri(sharedFolder);
    			String user = deviceConfig.getConfig().getUsername() != null ? deviceConfig.getConfig().getUsername() : "";
    			
    			// Stored passwords are encrypted and decrypted here; a missing password becomes an
    			// empty string, which skips login for FTP and SFTP.
    			String pass = deviceConfig.getConfig().getPassword() != null ? crypter.decrypt(deviceConfig.getConfig().getPassword()) : "";
    			String domain = deviceConfig.getConfig().getDomain() != null ? deviceConfig.getConfig().getDomain() : "";
    			String filename = deviceConfig.getConfig().getFilename() != null ? deviceConfig.getConfig().getFilename() : "";
    			String protocolVersion = deviceConfig.getConfig().getProtocolVersion() != null ? deviceConfig.getConfig().getProtocolVersion().toLowerCase() : "";
    			String extension = deviceConfig.getConfig().getExtension() != null ? deviceConfig.getConfig().getExtension().toLowerCase() : "";
    			// The default port is 22 whatever the protocol, so FTP sources normally need an
    			// explicit read port.
    			int port = deviceConfig.getConfig().getReadPort() != null ? deviceConfig.getConfig().getReadPort() : 22;
    			boolean isBackupEnabled = deviceConfig.getConfig().isBackupenabled() != null ? deviceConfig.getConfig().isBackupenabled() : false;
                boolean isRemoveFileEnabled = deviceConfig.getConfig().isRemoveEnabled() != null ? deviceConfig.getConfig().isRemoveEnabled() : false;
                Integer mode = deviceConfig.getConfig().getMode() != null ? deviceConfig.getConfig().getMode() : null;
                
                // Backup settings go into fields rather than parameters because each read method
                // uses them after fetching the source file.
                backuppath = deviceConfig.getConfig().getBackuppath();
    			backuppass = crypter.decrypt(deviceConfig.getConfig().getBackuppass());
    			backupuser = deviceConfig.getConfig().getBackupuser();
    			backupdomain = deviceConfig.getConfig().getBackupDomain();
    			backupPort = deviceConfig.getConfig().getBackupPort() != null ? deviceConfig.getConfig().getBackupPort() : 22;
    			
                //Carica file config se valorizzato
                if(!StringUtils.isBlank(deviceConfig.getConfig().getFilePollerConfigSerialized())){
                    pollerFileConfig =  gson.fromJson(deviceConfig.getConfig().getFilePollerConfigSerialized(), PollerFileConfig.class);
                    sharedFolder = pollerFileConfig.getPath() != null ? pollerFileConfig.getPath() : "";
                    host = UrlUtils.getHost(sharedFolder);
                    shareFolder = UrlUtils.getShareFolder(sharedFolder);
                    subshareFolder = UrlUtils.getUri(sharedFolder);
                    user = pollerFileConfig.getUsername() != null ? pollerFileConfig.getUsername() : "";
                    pass = pollerFileConfig.getPassword() != null ? crypter.decrypt(pollerFileConfig.getPassword()) : "";
                    domain = pollerFileConfig.getDomain() != null ? pollerFileConfig.getDomain() : "";
                    filename = pollerFileConfig.getFilename() != null ? pollerFileConfig.getFilename() : "";
                    protocolVersion = pollerFileConfig.getProtocolVersion() != null ? pollerFileConfig.getProtocolVersion().toLowerCase() : "";
                    extension = pollerFileConfig.getExtension() != null ? pollerFileConfig.getExtension().toLowerCase() : "";
                    port = pollerFileConfig.getReadPort() != null ? pollerFileConfig.getReadPort() : 22;
                    isBackupEnabled = pollerFileConfig.isBackupenabled() != null ? pollerFileConfig.isBackupenabled() : false;
                    isRemoveFileEnabled = pollerFileConfig.isRemoveEnabled() != null ? pollerFileConfig.isRemoveEnabled() : false;
                    mode = pollerFileConfig.getMode() != null ? pollerFileConfig.getMode() : null;
                    readEnabled = pollerFileConfig.isReadEnabled() != null ? pollerFileConfig.isReadEnabled() : true;
                    
                    backuppath = pollerFileConfig.getBackuppath();
                    backuppass = crypter.decrypt(pollerFileConfig.getBackuppass());
                    backupuser = pollerFileConfig.getBackupuser();
                    backupdomain = pollerFileConfig.getBackupDomain();
                    backupPort = pollerFileConfig.getBackupPort() != null ? pollerFileConfig.getBackupPort() : 22;
                } 
                
    			// Each lookup may return null; any null sends control to the else branch below
    			// instead of fetching.
    			protocolType = com.dranomex.weblogger.protocol.file.protocolcontroller.enums.ProtocolType.getFileTypeEnum(protocolVersion);
    			fileType = com.dranomex.weblogger.protocol.file.protocolcontroller.enums.FileType.getFileTypeEnum(extension);
    			readType = com.dranomex.weblogger.protocol.file.protocolcontroller.enums.ReadType.getReadTypeEnum(mode);
    			
    			logger.debug("protocolType="+protocolType);
    			logger.debug("readType="+readType);
    			logger.debug("fileType="+fileType);
    			logger.debug("filename="+filename);
    			logger.debug("shareFolder="+shareFolder);
    			logger.debug("subshareFolder="+subshareFolder);

    			// If a temp file from an earlier attempt is still held, no new fetch happens and
    			// control reaches the else branch.
    			if (protocolType != null && readType != null && fileType != null && fileloaded == null) {
    				switch (protocolType) {
    					case FTP : readFTP(host, user, port, filename, pass, subshareFolder, isRemoveFileEnabled, isBackupEnabled);
    					break;
    					case SAMBA : readSamba(host, user, filename, pass , domain, shareFolder, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
  					    break;
    					case FOLDER : readFolder(filename, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
                        break;
    					case SFTP : readSFTP(host, user, port, filename, pass, subshareFolder, isRemoveFileEnabled, isBackupEnabled);
    					break;
                        default:
                        break;
    				}
    				logger.debug("fileloaded="+fileloaded);
    				// Text formats are cached as one string for readData(); XML is parsed into
    				// elements, and allfile stays null for it.
    				switch (fileType) {
    					case CSV :
    					case INI :
    					case TXT :
    					case PROPERTIES : {
    					    logger.debug("readAllFile from="+fileloaded);
    						readAllFile(fileloaded);
    						logger.debug("readAllFile OK");
    						break;
    					}
    					case XML : {
    						try {
    							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    							// Turns off external entities, external DTD loading, XInclude and
    							// entity expansion, so parsing reads only the fetched file itself.
    							dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    							dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    							dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    							dbFactory.setXIncludeAware(false);
    							dbFactory.setExpandEntityReferences(false);
    							DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    							Document doc = dBuilder.parse(fileloaded);
    							// Called on the Document node, whose only element child is the
    							// root, so the list holds just the root element for the Groovy
    							// commands.
    							elements = getElements(doc);
    						} catch (ParserConfigurationException | SAXException | IOException e) {
    						    logger.error(e.getMessage());
                                deleteFile();
                                throw new ProtocolInitException(e.getMessage());
    						}
    						break;
    					}
                        default:
                        break;
    				}
    				// The content now lives in memory, so the local copy is removed and the next
    				// fetch starts without a leftover temp file.
    				deleteFile();
    			}
    			else {
    			    // With source removal enabled, an unresolved configuration or a leftover temp
    			    // file is passed over silently; otherwise it is reported as invalid
    			    // parameters.
    			    if(!isRemoveFileEnabled){
        				logger.error(ERROR_PARAMS);
        				throw new ProtocolInitException(ERROR_PARAMS);
    			    }
    			}
            }
		}
		catch(Exception e) {
			// Any failure drops the temp file before rethrowing, so the fileloaded == null guard
			// lets the next init() fetch again.
			deleteFile();
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	private void deleteFile(){
		if(fileloaded != null) {
			fileloaded.delete();
			fileloaded = null;
		}
	}
	
	/**
	 * Chooses a file from a local directory, copies it to a temp file, and optionally deletes the
	 * original and copies the temp file into backuppath. Example: files a(t=1), b(t=3), c(t=2)
	 * sort as b, c, a, so NEWEST picks b and OLDEST picks a.
	 */
	private void readFolder(String filename, String sharedFolder,  Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
        try {
            File dir = new File (sharedFolder);
            logger.debug("creata la variabile dir su "+sharedFolder);
            File[] folderfiles = null;
            File filedownloaded = null;
            if(!StringUtils.isBlank(filename)){
                FilenameFilter filter = null;
                // With a filename, OLDEST and NEWEST keep names containing it (case-sensitive),
                // while NAME keeps only an exact match ignoring case.
                switch (readType) {
                    case OLDEST:
                    case NEWEST:{
                        filter = new ContainsFilterFilter(filename);
                        logger.debug("OLDEST NEWEST -> name.contains(filename)="+filename);
                        break;
                    }
                    case NAME:{
                        logger.debug("NAME -> name.equalsIgnoreCase(filename)="+filename);
                        filter = new IgnoreCaseFilterFilter(filename);
                        break;
                    }
                    default:{
                        break;
                    }    
                }
                // For any other read mode the filter stays null, and listFiles then accepts every
                // entry.
                folderfiles = dir.listFiles(filter);
                logger.debug("dir.listFiles(filter)");
            }else{
                // Without a filename, every entry is a candidate, subdirectories included,
                // whatever the configured extension.
                folderfiles = dir.listFiles();
                logger.debug("dir.listFiles");
            }
            logger.debug("folderfiles size="+(folderfiles !=null?folderfiles.length:null));
            switch (readType) {
                case OLDEST :
                case NEWEST : {
                    // A null listing (missing directory) or an empty one makes the sort or the
                    // indexing throw, which surfaces as ProtocolInitException.
                    Arrays.sort(folderfiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    if(readType.equals(ReadType.OLDEST)){
                        filedownloaded = folderfiles[folderfiles.length-1];
                    }else{
                        filedownloaded = folderfiles[0];
                    }
                    break;
                }
                case NAME : {
                    filedownloaded = folderfiles[0];
                    break;
                }
                default:
                    break;
            }
            logger.debug("filedownloaded="+(filedownloaded !=null?(filedownloaded.getName()+" - "+filedownloaded.getPath()):null));
            
            if(filedownloaded != null){
                filenameReading=filedownloaded.getName();
                logger.debug("filenameReading="+filenameReading);
                // The content is copied to a temp file before the source is deleted, so the data
                // survives the deletion.
                createFileLoaded(new FileInputStream(filedownloaded), filenameReading);
                logger.debug("createFileLoaded OK="+(fileloaded !=null?(fileloaded.getName()+" - "+fileloaded.getPath()):null));
                if(isDeleteFileEnabled){
                    filedownloaded.delete();
                }
            }
             
            if(isBackupEnabled){
                File dirbackup = new File (backuppath);
                // Copies the temp file into the backup directory and keeps its last-modified time.
                FileUtils.copyFileToDirectory(fileloaded, dirbackup, true);
            }
        } catch (Exception e) {
            throw new ProtocolInitException(e.getMessage());
        }
    }

    //BACKUP
    private String backuppath;
    private String backuppass;
    private String backupuser;
    private String backupdomain;
    private int backupPort;

    /**
     * Each of these comes from the enum lookups in init() and selects the parsing and selection
     * branches of later calls.
     */
    private FileType fileType;
	private ReadType readType;
	/**
	 * Element children cached for XML files and bound as "elements" in the Groovy commands.
	 */
	private List<Element> elements = null;
	private ProtocolType protocolType;
    /**
     * Zero-based index of the line served next in line-by-line mode; readData() advances it after
     * each cycle.
     */
    private int indexraw = 0;
    private Boolean readEnabled = false;
    private Gson gson = new Gson();
    /**
     * Static, so every instance of this class shares the last parsed poller config.
     */
    private static PollerFileConfig pollerFileConfig;
	
	/**
	 * Picks a file on an SMB share through SambaUtils according to the read mode, copies it
	 * locally and optionally deletes it. If backup is enabled, it then uploads the local copy to
	 * the backup share under a time-prefixed name. An empty domain is passed as null. The NAME
	 * mode selects nothing without a filename.
	 */
	private void readSamba(String host, String user, String filename, String password, String domain, String shareFolder, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
			throws ProtocolInitException {
		try {
		    if(smbconnection == null){
			    logger.debug("prima della connect parametri " + user + " " + domain + " " + host + " " + shareFolder);
			    smbconnection = SambaUtils.connectToSambaFolder(user, password, StringUtils.isEmpty(domain) ? null : domain, host, shareFolder);
			    logger.debug("connessione effettuata con successo");
		    }
			SmbFile smbfileloaded = null;
			logger.debug("smbconnection = " + smbconnection + "sharedFolder = " +sharedFolder + " fileType.getFileType = "+fileType.getFileType() + " filename = " + filename +"  readType = "+readType);
			switch (readType) {
				case OLDEST : {
					if(StringUtils.isNotEmpty(filename))smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType(), filename);
					else smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType());
					break;
				}
				case NEWEST : {
					if(StringUtils.isNotEmpty(filename))smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType(), filename);
					else smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType());
					break;
				}
				case NAME : {
					if (!StringUtils.isEmpty(filename))smbfileloaded = SambaUtils.getFileByFilename(smbconnection, sharedFolder, filename);
					break;
				}
                default:
                break;
			}
			logger.debug("fileletto = " + smbfileloaded);
			if (smbfileloaded != null) {
				filenameReading = smbfileloaded.getName();
				createFileLoaded(smbfileloaded.getInputStream(), filenameReading);
				if(isDeleteFileEnabled)smbfileloaded.deleteFile();
			}
		} catch (Exception e) {
		    // A failed read drops the source connection, so the next cycle reconnects instead of
		    // reusing a broken session.
		    try {
    		    SambaUtils.disconnectToSambaFolder(smbconnection);
            } catch (Exception e1) {
                logger.error(e1.getMessage());
            }
		    smbconnection=null;
			throw new ProtocolInitException(e.getMessage());
		}

        try {
            if(isBackupEnabled){
                if(smbconnectionbackup == null){
                    smbconnectionbackup = SambaUtils.connectToSambaFolder(backupuser, backuppass, StringUtils.isEmpty(backupdomain) ? null : backupdomain, UrlUtils.getHost(backuppath), UrlUtils.getShareFolder(backuppath));
                }
                // The backup name is the current time formatted with dateFormat, then "_" and the
                // original file name, so repeated reads of the same file do not collide.
                SambaUtils.insertfileinSmbDirectory(dateFormat.format(new Date())+ "_"+ filenameReading, fileloaded, smbconnectionbackup, backuppath);
            }
        } catch (Exception e) {
            try {
                SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
            } catch (Exception e1) {
                logger.error("errore nella disconnessione della smbconnectionbackup");
            }
            smbconnectionbackup=null;
            throw new ProtocolInitException(e.getMessage());
        }
	}
	
	/**
	 * Connects only when a host is given and the kept client is not yet connected; login happens
	 * only when both user and password are set. The first entry matching the extension (and the
	 * name, if given) becomes the candidate, and later entries replace it by timestamp. Example,
	 * NEWEST, no filename: x.csv at 10:00 then y.csv at 12:00 selects y.csv, and z.txt is ignored.
	 */
	private void readFTP(String server, String user, int port, String filename, String password, String subshared, Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
		try {
			if(ftpClient == null) {
				ftpClient = new FTPClient();
			}
			if(!StringUtils.isEmpty(server) && !ftpClient.isConnected()) {
				ftpClient.connect(server, port);
				ftpClient.setSoTimeout(60000);
				if(StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
					boolean success = ftpClient.login(user, password);
					if(!success)
						throw new ProtocolInitException("ftp error");

					logger.info(Boolean.toString(success));
				}
				
			}
			if(ftpClient.isConnected()) {

				logger.info("arriva alla listfiles");
				FTPFile[] ftpfiles = ftpClient.listFiles(subshared);
				logger.info("lista file: " + ftpfiles);
				FTPFile ftpfileloaded = null;
				for (FTPFile ftpfile : ftpfiles) {
					// The entry name is lowercased before the comparison, so the extension check
					// is case-insensitive as long as getFileType() returns lowercase text.
					if (ftpfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
						if(ftpfileloaded == null) {
							if(StringUtils.isEmpty(filename) || ftpfile.getName().equals(filename))
								ftpfileloaded = ftpfile;
							// Until a candidate exists, entries are only tested for the first
							// match; the read-mode comparisons below start from the second
							// matching entry.
							continue;
						}

						switch (readType) {
							case OLDEST : {
								if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp()) && (StringUtils.isEmpty(filename)|| ftpfile.getName().contentEquals(filename)))
											ftpfileloaded = ftpfile;
								break;
							}
							case NEWEST : {
								 if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp()) && (StringUtils.isEmpty(filename) || ftpfile.getName().contentEquals(filename)))
										ftpfileloaded = ftpfile;
								break;
							}
							case NAME : {
								if (!StringUtils.isEmpty(filename) && ftpfile.getName().equals(filename))
										ftpfileloaded = ftpfile;
								break;
							}
                            default:
                            break;
						}
					}
				}
				if (ftpfileloaded != null && StringUtils.isNotEmpty(ftpfileloaded.getName())) {
				    filenameReading = ftpfileloaded.getName();
					// createFileLoaded() closes the transfer stream, and completePendingCommand()
					// must then run before the next FTP command so the server finishes the
					// transfer.
					createFileLoaded(ftpClient.retrieveFileStream(subshared + "/" + ftpfileloaded.getName()), filenameReading);
					ftpClient.completePendingCommand();
                    if (isDeleteFileEnabled) {
                        ftpClient.deleteFile(subshared + "/" + ftpfileloaded.getName());
                    }
				}
			}
		} catch(Exception ex) {
		    logger.error(ex.getMessage());
		    ShareFolderConnection.disconnectFtpClient(ftpClient);
            ftpClient = null;
			throw new ProtocolInitException(ex.getMessage());
		}
		
		// Backup uses a fresh FTP client with a one-second socket timeout; a failed login only
		// logs and returns, without throwing.
		FTPClient backupftpClient = null;
        try {
            if (isBackupEnabled) {
                backupftpClient = new FTPClient();
                backupftpClient.connect(UrlUtils.getHost(backuppath), backupPort);
                backupftpClient.setSoTimeout(1000);
                
                if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
                    boolean success = backupftpClient.login(backupuser, backuppass);
                    if(!success){
                        logger.error("Could not login to the server");
                        ShareFolderConnection.disconnectFtpClient(backupftpClient);
                        return;
                    }
                }
                // The upload goes to the path part of backuppath plus the original name, with no
                // time prefix, unlike the SMB backup.
                OutputStream ost = backupftpClient.storeFileStream(UrlUtils.getUri(backuppath) + "/" + filenameReading);
                FileUtils.copyFile(fileloaded, ost);
                ost.close();
                backupftpClient.completePendingCommand();
                ShareFolderConnection.disconnectFtpClient(backupftpClient);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ShareFolderConnection.disconnectFtpClient(backupftpClient);
            
            throw new ProtocolInitException(ex.getMessage());
        }
	}
	
	/**
	 * Opens a new SSH session per call; because known hosts are loaded, the server's host key must
	 * already be trusted. Selection follows the FTP pattern but compares access times (atime). The
	 * file is downloaded into the working directory under its own name rather than into a temp
	 * file. Both sessions are closed before the method returns.
	 */
	private void readSFTP(String server, String user, int port, String filename, String password, String subshared, Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
		logger.error("isDeleteFileEnabled="+isDeleteFileEnabled);
		logger.error("isBackupEnabled="+isBackupEnabled);
		logger.error("filename="+filename);
		logger.error("user="+user);
		logger.error("server="+server);
		try {
		    client = new SSHClient();
            client.loadKnownHosts();
            client.connect(server, port);
            if(StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password))client.authPassword(user, password);
            sftpClient = client.newSFTPClient( );
            logger.debug("Creo sftpClient");
		    List<RemoteResourceInfo> infos =null;
			if(StringUtils.isNotEmpty(subshared)){
			    // A leading "/" is added to relative paths; an empty path lists the login
			    // directory ".".
			    subshared=!subshared.startsWith("/")?("/"+subshared):subshared;
			    infos = sftpClient.ls(subshared);
	        }else{
	             infos = sftpClient.ls(".");
	        }
		    RemoteResourceInfo name = null;
			for (RemoteResourceInfo info : infos) {
			    logger.error("info.getName()="+info.getName());
			    logger.error("fileType.getFileType()="+fileType.getFileType());
				if (info.getName().toLowerCase().endsWith(fileType.getFileType())) {
                    if(name == null){
                        if(StringUtils.isEmpty(filename) || info.getName().equals(filename))name = info;
                        continue;
                    }
				    switch (readType) {
					    case OLDEST : if(info.getAttributes().getAtime() < name.getAttributes().getAtime() && (StringUtils.isEmpty(filename) || info.getName().contentEquals(filename)))name = info;
					    break;
					    case NEWEST : if(info.getAttributes().getAtime() > name.getAttributes().getAtime() && (StringUtils.isEmpty(filename) || info.getName().contentEquals(filename)))name = info;
					    break;
					    case NAME :if(!StringUtils.isEmpty(filename) &&info.getName().equals(filename))				    
					    	name = info;
					    break;
                        default: break;
				    }
				}
			}
			if(name != null && StringUtils.isNotEmpty(name.getName())){
				filenameReading=name.getName();
			    logger.debug("filenameReading="+filenameReading);
			    logger.debug("name.getPath()="+name.getPath());
				// The local target is relative to the process working directory; fileloaded points
				// at it, so deleteFile() later removes that local copy.
				sftpClient.get(name.getPath(), filenameReading);
				fileloaded = new File(filenameReading);
				if(isDeleteFileEnabled){
					sftpClient.rm(name.getPath());
				}
			}
			closeSecurellySFTPConnection(client,sftpClient);
		}catch(Exception e){
			logger.error("ERROR="+e);
            closeSecurellySFTPConnection(client,sftpClient);
			throw new ProtocolInitException(e.getMessage());
		}
		try{
			if(isBackupEnabled) {
				String backuphost= UrlUtils.getHost(backuppath);
				String backupshared= UrlUtils.getUri(backuppath);
				client = new SSHClient();
	            client.loadKnownHosts();
	            client.connect(backuphost, backupPort);
	            if(StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass))client.authPassword(backupuser, backuppass);
	            sftpClient = client.newSFTPClient( );  
				sftpClient.put(fileloaded.getAbsolutePath(), backupshared + "/" + filenameReading);
				closeSecurellySFTPConnection(client,sftpClient);
			}
		}catch(Exception e){
		    logger.error(e.getMessage());
		    closeSecurellySFTPConnection(client,sftpClient);
            throw new ProtocolInitException(e.getMessage());
		}
	}

    /**
     * Closes the SFTP channel and then the SSH client, logging each failure so that one failure
     * does not stop the other close.
     */
    private void closeSecurellySFTPConnection(SSHClient client, SFTPClient sftpClient)
    {
        if (sftpClient != null)
        {
            try
            {
                sftpClient.close();
            }
            catch (IOException e)
            {
                logger.error(e.getMessage());
            }
        }
        if (client != null)
        {
            try
            {
                client.close();
            }
            catch (IOException e)
            {
                logger.error(e.getMessage());
            }
        }
    }
	
	/**
	 * Replaces any previous temp file with a new one holding the stream's content, then closes the
	 * stream. File.createTempFile uses the name as prefix and throws IllegalArgumentException if
	 * it is shorter than three characters.
	 */
	private void createFileLoaded(InputStream inputStream, String filename) throws IOException {
		
		//create local temporary file
	    deleteFile();
		fileloaded = File.createTempFile(filename, null);
		FileUtils.copyInputStreamToFile(inputStream, fileloaded);
		inputStream.close();
	}
	
	/**
	 * Reads the whole file with the platform default charset; on an IOException it only logs,
	 * leaving allfile as it was.
	 */
	private void readAllFile(File file) {
		BufferedReader br = null;
        try {
            br = new BufferedReader( new FileReader(file) );
            allfile = IOUtils.toString(br);
        }
        catch ( IOException e ) {
        	logger.error(e.getMessage());
        }
        finally{
            if(br != null){
                try {
                    br.close();
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        
	}
	
	/**
	 * Returns the direct element children of the node, skipping text and comment nodes, or null
	 * when it has no children. Example: <a><b/>text<c/></a> yields [b, c].
	 */
	public List<Element> getElements(Node currentNode) {
		if (currentNode.hasChildNodes()) {
			NodeList nodelist = currentNode.getChildNodes();
			List<Element> elements = new ArrayList<>();
			for (int i=0; i< nodelist.getLength(); i++) {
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
	 * Builds one DeviceData per variable whose value could be extracted, all stamped with the same
	 * time. Each variable is handled independently, and any exception only skips that variable.
	 * Afterwards it decides whether the cached text is dropped, so the next init() fetches a new
	 * file, or kept for the next line.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
	    List<DeviceData> returnData = new ArrayList<DeviceData>(); 
	    boolean isAllInOneCicle = true;
	    
	    if(readEnabled){
    		Date date = new Date();
    		
    		for (Variable variable : variablesToRead) {
    			try {
                    GroovyShell shell = null;
                    Object value = null;
         
                    FileVariable var = (FileVariable)variable;
                    // The current file name is used as the value, but the file-type branch below
                    // overwrites it when it yields a value.
                    if(StringUtils.isNotEmpty(var.getXmlType()) && var.getXmlType().equals("NAMEFILEREADING")){
                        value = filenameReading;
                    }
                    // A single readlinebyline variable switches the whole cycle to line-by-line
                    // mode, which changes the bookkeeping at the end.
                    if(isAllInOneCicle && StringUtils.isNotEmpty(var.getCustomMachineName()) && var.getCustomMachineName().equals("readlinebyline")){
                        isAllInOneCicle = false;
                    }
   
                    logger.debug("var.getCommand()="+var.getCommand());
                    logger.debug("var.getCustomMachineName()="+var.getCustomMachineName());
                    logger.debug("isAllInOneCicle="+isAllInOneCicle);
                    logger.debug("fileType="+fileType);
                    
                    switch (fileType) {
                        case CSV:
                        case TXT:{
                            if(allfile!= null && !StringUtils.isBlank(var.getCommand())){
                                if(StringUtils.isNotEmpty(var.getCustomMachineName()) && var.getCustomMachineName().equals("readlinebyline")){
          
                                    logger.debug("indexraw="+indexraw);
                                    
                                    char CR = '\r';
                                    char LF = '\n';
                                    // Lines split on CRLF when the text contains one, otherwise on
                                    // LF. Example: "a\r\nb\r\n" gives ["a","b"], and indexraw 1
                                    // serves "b"; an index past the end throws and skips the
                                    // variable.
                                    String allfileraw = allfile.split(allfile.contains(""+CR+LF) ? ""+CR+LF : ""+LF)[indexraw];
                                    logger.debug("allfileraw CR+LF="+allfileraw);
                                    // An empty line is looked up again with an LF-only split.
                                    // Example: "a\r\n\r\nc" yields "" at index 1 and then "\r".
                                    if(allfileraw != null && allfileraw.isEmpty()){
                                        allfileraw = allfile.split("\n")[indexraw];
                                        logger.debug("allfileraw \n="+allfileraw);
                                    }    

                                    Binding binding = new Binding();
                                    binding.setVariable("allfileraw", allfileraw);
                                    shell = new GroovyShell(binding);
                                    if(shell != null){ 
                                        // Exceptions from this script are not caught here, so a
                                        // failing command skips the variable in the outer catch.
                                        value = shell.evaluate(var.getCommand());
                                        logger.debug("allfileraw value="+value);
                                    }
                                }else{
                                    Binding binding = new Binding();
                                    binding.setVariable("allfile", allfile);
                                    shell = new GroovyShell(binding);
                                    if(shell != null){
                                        try{
                                            value = shell.evaluate(var.getCommand());
                                            logger.debug("allfile value="+value);
                                        }catch(Exception ex){
                                            value = null;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case INI:
                        case PROPERTIES:{
                            logger.debug("var.getProperty()="+var.getProperty());
                            logger.debug("var.getSeparator()="+var.getSeparator());
                            logger.debug("var.getCommentFormat()="+var.getCommentFormat());
                            
                            // Property, separator and comment marker must all be set; the first
                            // uncommented row whose space-free form starts with property+separator
                            // wins, so "speed" does not match "speedlimit=5".
                            if(allfile!= null && !StringUtils.isBlank(var.getProperty()) && !StringUtils.isBlank(var.getSeparator()) && !StringUtils.isBlank(var.getCommentFormat())){
                                List<String> listRows = Arrays.asList(allfile.split("\n"));
                                for(int i=0; i<listRows.size(); i++){
                                    String row = listRows.get(i);
                                    if(!StringUtils.isBlank(row)&& !row.trim().startsWith(var.getCommentFormat())){
                                        row = row.trim();
                                        String rowNotBlank = row.replaceAll(" ","");
                                        if(rowNotBlank.startsWith(var.getProperty()+var.getSeparator())){
                                            // split() treats the separator and comment marker as
                                            // regular expressions. Example: "speed = 12 # rpm"
                                            // with "=" and "#" gives "12 " (trimmed later for
                                            // numbers).
                                            String[] splitted = row.split(var.getSeparator());
                                            if(splitted.length > 1){
                                                if(!StringUtils.isBlank(splitted[1])){
                                                    String split = splitted[1].trim();
                                                    // Rimuove l'eventuale commento che segue il valore
                                                    value = split.contains(var.getCommentFormat())? split.split(var.getCommentFormat())[0]: split;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case XML:{
                            if(elements!= null && !StringUtils.isBlank(var.getCommand())){
                                Binding binding = new Binding();
                                binding.setVariable("elements", elements);
                                shell = new GroovyShell(binding);
                                try{
                                    if(shell != null){
                                        value = shell.evaluate(var.getCommand());
                                    }
                                }catch(Exception ex){
                                    value = null;
                                }
                            }
                            break;
                        }
                        default:
                        break;
                    }
                    
                    if (value != null) {
                        // NUL characters are stripped first. NUMERIC trims and parses with
                        // BigDecimal, so non-numeric text throws and skips the variable. BOOLEAN
                        // is true only for "true" in any letter case.
                        String valueReported = String.valueOf(value).replaceAll("\0", "");
                        logger.debug("valueReported="+valueReported);
                        
                        switch(var.getReturnDataType()){
                        case NUMERIC:{
                            returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(valueReported.trim())));
                            break;
                        }
                        case BOOLEAN:{
                            returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(valueReported)));
                            break;
                        }
                        case STRING:{
                            returnData.add(new DeviceData(var.getVariableId(), date, valueReported));
                            break;
                        }
                          default:
                        break;
                        }
                    }
               
    			} catch (Exception e) {
    				logger.error(e.getMessage());
    			}
    		}
    		

	    }

        // In all-in-one mode the text is dropped and the index reset every cycle. In line-by-line
        // mode the index advances while it is below the LF line count. Once it reaches that count,
        // the text is dropped, and the index restarts at 0 only if the file name changed since the
        // previous cleanup(). Example: three lines give indexes 0, 1, 2, 3.
        if (isAllInOneCicle) {
             allfile = null;
             indexraw = 0;
        }else{
            if(indexraw < allfile.split("\n").length){
                indexraw++;
            }else{
                allfile = null;
                
                //Controllo se ho cambiato file, in tal caso ricomincio a leggere le righe dall'inizio
                if(filenameReadingPrevious!= null && !filenameReadingPrevious.equals(filenameReading)){
                    indexraw = 0;
                }
            }
        }
		return returnData;
	}

	@Override
	public void cleanup() {
	    // Remembers which file this cycle read, so readData() can tell when a new file has
	    // arrived.
	    filenameReadingPrevious = filenameReading;
	}

	@Override
	public void shutdown() {
	    // Dropping the cached content makes the next init() fetch anew; only the connection of the
	    // configured protocol is closed, and FOLDER needs none.
	    fileloaded=null;
        allfile = null;
	    if(protocolType != null){
    		switch (protocolType) {
    	        case FTP : {
    	            logger.error("ftpClient="+(ftpClient != null));
    	            logger.error("ShareFolderConnection.disconnectFtpClient");
    	            ShareFolderConnection.disconnectFtpClient(ftpClient);
    	            ftpClient = null;
    	            break;
    	        }
    	        case SAMBA : {
    	            logger.error("smbconnection="+(smbconnection != null));
    	            logger.error("smbconnectionbackup="+(smbconnectionbackup != null));
    	            logger.error("SambaUtils.disconnectToSambaFolder");
                    try {
                        SambaUtils.disconnectToSambaFolder(smbconnection);
                        SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    smbconnection=null;
                    smbconnectionbackup=null;
                    break;
                }
    	        case SFTP : {
    	            logger.error("sftpClient!=null="+(sftpClient != null));
                    logger.error("sftp.disconnect");
                    if (sftpClient != null)
                    {
                        try
                        {
                            sftpClient.close();
                        }
                        catch (IOException e)
                        {
                            logger.error(e.getMessage());
                        }
                    }
                    if (client != null)
                    {
                        try
                        {
                            client.close();
                        }
                        catch (IOException e)
                        {
                            logger.error(e.getMessage());
                        }
                    }
                    break;
                }
    	        default:	
    	    }
	    }
		
	}
	
	@Override
	public void onWebloggerRestart() {
		// A restart releases the same state and connections as a shutdown.
		shutdown();
		
	}
	
	/**
	 * Accepts names containing the given text, case-sensitive; used for OLDEST and NEWEST folder
	 * reads.
	 */
	public class ContainsFilterFilter implements FilenameFilter {
	    private String name;

	    public ContainsFilterFilter(String name) {
	        this.name = name;
	    }

	    @Override
	    public boolean accept(File dir, String fileName) {
	        return fileName.contains(name);
	    }
	}
	
	/**
	 * Accepts only the exact name, ignoring letter case; used for NAME folder reads.
	 */
	public class IgnoreCaseFilterFilter implements FilenameFilter {
	    private String name;

	    public IgnoreCaseFilterFilter(String name) {
	        this.name = name;
	    }

	    @Override
	    public boolean accept(File dir, String fileName) {
	        return fileName.equalsIgnoreCase(name);
	    }
	}

}
