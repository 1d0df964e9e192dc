/*
 * Polls a device's data file over FTP, from an SMB share or from a local folder, copies it into a
 * temporary file, and turns its comma-separated rows into named values that readData returns. init
 * reads the device configuration and resolves the protocol, file type and read mode. It fetches
 * the data file into fileloaded, then checks for a start.txt file in the status folder and stores
 * that result under "Status" in the shared information map. readData looks up each variable's
 * command as a key of that map, converts the value to the variable's return type and then deletes
 * the temporary file, so each init feeds at most one readData with data. SMB connections stay in
 * fields and are reused until a failure or shutdown drops them, while the FTP client is
 * disconnected at the end of each status check.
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

public class Cr640ProtocolController extends ProtocolController {

    /**
     * Initialize the logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(Cr640ProtocolController.class);

    /**
     * Parametri errati.
     */
    private final String ERROR_PARAMS = "I parametri inseriti non sono validi";

    // ------XML-configuration------

    /**
     * Relative xcfg link.
     */
    private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);

    /**
     * Relative xmod link.
     */
    private XmodService xmod = WebLoggerRegistry.get(XmodService.class);

    // --------Application----------

    private FTPClient ftpClient = new FTPClient();

    /**
     * Temporary local copy of the last fetched data file, set by createFileLoaded. init parses it
     * and the backups copy it; readData deletes it and sets it back to null.
     */
    private File fileloaded = null;

    private String allfile = null;

    /**
     * Looked up once in the constructor, from the xmod key that the xcfg configuration holds for
     * this device.
     */
    private Device xmodDevice = null;

    /**
     * Gives the timestamp prefix added to the names of files backed up to the SMB backup share.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH_mm_dd_MM_YY");

    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

    /**
     * Kept across init calls: null means the next SMB read opens a new connection, and any SMB
     * read failure resets it to null.
     */
    private SmbConnection smbconnection = null;

    /**
     * Connection to the backup share, which has its own credentials and domain; it follows the
     * same null-means-reconnect rule as smbconnection.
     */
    private SmbConnection smbconnectionbackup = null;

    /**
     * Child nodes of the parsed document, filled only when the file type is XML; nothing is put
     * into information from them.
     */
    private List<Element> elements = null;

    /**
     * Resolved anew on every init; shutdown switches on it to decide which connections to close.
     */
    private ProtocolType protocolType;

    /**
     * Resolved from the lowercased extension; its getFileType() value is the suffix that FTP and
     * local-folder listings are filtered by.
     */
    private FileType fileType;

    /**
     * Chooses how a file is picked: oldest or newest modification time, or an exact configured
     * name.
     */
    private ReadType readType;

    /**
     * Defaults to true when the configuration leaves it unset; when false, init fetches nothing
     * and readData returns an empty list.
     */
    Boolean readEnabled = false;

    /**
     * Keys are the commands that variables refer to. The map is never cleared, so a key keeps its
     * last value until a later init or row overwrites it.
     */
    private HashMap<String, String> information;

    // ---------Constructor--------- //

    public Cr640ProtocolController(final Port portSettings, final com.dranomex.weblogger.schema.xcfg.Device device,
            final int requestDelay) {
        super(portSettings, device, requestDelay);

        // Retrieve the xmod device from xmod
        final XmodKey key = this.xcfg.getDeviceXmodKey(device.getDeviceId());
        // The xcfg service maps the device id to an xmod key, which selects the xmod device
        // description.
        this.xmodDevice = this.xmod.getDevice(key);

        this.information = new HashMap<String, String>();
    }

    @Override
    public void init() throws ProtocolInitException {
        try {
            // Every optional setting falls back to a default: an empty string for text values,
            // port 22, and backup and removal both off.
            String sharedFolder = device.getConfig().getPath() != null ? device.getConfig().getPath() : "";
            String host = UrlUtils.getHost(sharedFolder);
            String shareFolder = UrlUtils.getShareFolder(sharedFolder);

            String user = device.getConfig().getUsername() != null ? device.getConfig().getUsername() : "";

            // The password is stored encrypted in the configuration and is decrypted only when one
            // is present.
            String pass = device.getConfig().getPassword() != null ? crypter.decrypt(device.getConfig().getPassword()) : "";

            String domain = device.getConfig().getDomain() != null ? device.getConfig().getDomain() : "";

            String filename = device.getConfig().getFilename() != null ? device.getConfig().getFilename() : "";
            String protocolVersion = device.getConfig().getProtocolVersion() != null ? device.getConfig().getProtocolVersion().toLowerCase() : "";
            String extension = device.getConfig().getExtension() != null ? device.getConfig().getExtension().toLowerCase() : "";

            int port = device.getConfig().getPort() != null ? device.getConfig().getPort() : 22;
            boolean isBackupEnabled = device.getConfig().isBackupenabled() != null ? device.getConfig().isBackupenabled() : false;

            boolean isRemoveFileEnabled = device.getConfig().isRemoveEnabled() != null ? device.getConfig().isRemoveEnabled() : false;

            // A missing mode is passed on as null; if ReadType cannot resolve it, the null check
            // below stops init.
            Integer mode = device.getConfig().getMode() != null ? device.getConfig().getMode() : null;

            protocolType = ProtocolType.getFileTypeEnum(protocolVersion);
            fileType = FileType.getFileTypeEnum(extension);
            readType = ReadType.getReadTypeEnum(mode);

            // This is checked before the enum validation, so a device with reading disabled
            // returns here without any check and without fetching a file.
            this.readEnabled = device.getConfig().isReadEnabled() != null ? device.getConfig().isReadEnabled() : true;

            if (!readEnabled)
                return;

            // The status folder is the part of the path before the first "csv", e.g.
            // "//host/share/csv/in" gives "//host/share/"; a path without "csv" is used whole.
            String sharedStatusFolder = sharedFolder.split("csv")[0];
            String statusfilename = "start.txt";

            boolean status = false;

            // Any unrecognised protocol, extension or mode fails init here, before any connection
            // is opened.
            if (protocolType == null || readType == null || fileType == null) {
                logger.error(ERROR_PARAMS);
                throw new ProtocolInitException(ERROR_PARAMS);
            }

            // Each branch fetches the data file first and then looks for the status file; the FTP
            // status check disconnects the client when it finishes.
            switch (protocolType) {
                case FTP:
                    readFTP(host, user, port, filename, pass, shareFolder, isRemoveFileEnabled, isBackupEnabled);
                    status = readFTPStatus(host, user, port, statusfilename, pass, sharedStatusFolder, isRemoveFileEnabled, isBackupEnabled);
                    break;
                case SAMBA:
                    readSamba(host, user, filename, pass, domain, shareFolder, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
                    status = readSambaStatus(host, user, statusfilename, pass, domain, sharedStatusFolder, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
                    break;
                case FOLDER:
                    readFolder(filename, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
                    status = readFolderStatus(statusfilename, sharedStatusFolder, isRemoveFileEnabled, isBackupEnabled);
                    break;
                default:
                    break;
            }

            // Stored as the text "true" or "false" so that a BOOLEAN or STRING variable whose
            // command is "Status" can read it.
            information.put("Status", "" + status);

            // fileloaded stays null when nothing matched, unless a copy from an earlier init has
            // not yet been consumed by readData.
            if (fileloaded != null) {
                switch (fileType) {
                    case CSV:
                    case INI:
                    case PROPERTIES:
                        // All three text formats go through the same comma-split parser.
                        readAllFile(fileloaded);
                        break;
                    case XML:
                        try {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            // Do not resolve external entities or DTDs
                            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            dbFactory.setXIncludeAware(false);
                            dbFactory.setExpandEntityReferences(false);
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            Document doc = dBuilder.parse(fileloaded);
                            elements = this.getElements(doc);
                            // Mancano le informazioni sul ldl XML da far interpretare
                            break;
                        } catch (ParserConfigurationException | SAXException | IOException e) {
                            logger.error(e.getMessage());
                            // Parse failures are rethrown with only their message, and the outer
                            // catch then wraps them again.
                            throw new ProtocolInitException(e.getMessage());
                        }
                    default:
                        break;
                }

            } else {
                // A fetch that finds nothing is accepted only when removal is enabled; otherwise
                // init fails with the parameter error.
                if (!isRemoveFileEnabled) {
                    logger.error(ERROR_PARAMS);
                    throw new ProtocolInitException(ERROR_PARAMS);
                }
            }
        } catch (Exception e) {
            // Every failure, including the exceptions thrown above, is logged with its full stack
            // trace and then wrapped in a new ProtocolInitException.
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }

    }

    /**
     * Reports whether the status folder holds a file that matches the read type. Unlike
     * readFolder, it applies no suffix filter, so in OLDEST or NEWEST mode any entry counts, while
     * NAME mode needs an exact name. If the folder does not exist, listFiles returns null, the
     * loop throws, and the method returns false.
     */
    private boolean readFolderStatus(String filename, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled) {
        File folderfileloaded;
        try {
            File dir = new File(sharedFolder);

            File[] folderfiles = dir.listFiles();

            folderfileloaded = null;

            for (File folderfile : folderfiles)

            {
                // An I/O error on one entry is logged and that entry is skipped, so the search
                // goes on with the rest.
                switch (readType) {

                    case OLDEST:
                    case NEWEST:
                        try {
                            Path pathfile = Paths.get(folderfile.getAbsolutePath());
                            BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);

                            // Timestamps are compared with the current pick, which the first file
                            // seeds.
                            if (folderfileloaded == null)
                                folderfileloaded = folderfile;
                            Path patholdfile = Paths.get(folderfileloaded.getAbsolutePath());
                            BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);

                            switch (readType) {
                                case OLDEST:
                                    if (attrfile.lastModifiedTime().toMillis() < attrold.lastModifiedTime().toMillis())
                                        folderfileloaded = folderfile;
                                    break;
                                case NEWEST:
                                    if (attrfile.lastModifiedTime().toMillis() > attrold.lastModifiedTime().toMillis())
                                        folderfileloaded = folderfile;
                                    break;
                                default:
                                    break;
                            }
                        } catch (IOException e) {
                            logger.error(e.getMessage());
                        }

                        break;
                    case NAME:
                        if (!StringUtils.isEmpty(filename) && folderfile.getName().equals(filename))
                            folderfileloaded = folderfile;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return folderfileloaded != null;
    }

    /**
     * Picks one data file from a local folder by suffix and read type, copies it into fileloaded,
     * and then optionally deletes the original and copies the temporary file into the backup
     * directory.
     */
    private void readFolder(String filename, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
        try {
            File dir = new File(sharedFolder);

            File[] folderfiles = dir.listFiles();

            File folderfileloaded = null;

            for (File folderfile : folderfiles)
            {
                // The name is lowercased before the suffix check, so upper-case extensions also
                // match.
                if (folderfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
                    // The first file with the right suffix seeds the candidate, so OLDEST and
                    // NEWEST always have a baseline to compare against. Strict comparisons keep
                    // the earlier-listed file on equal timestamps. In NAME mode with a configured
                    // name only that file can seed it, so no other file is loaded.
                    if (folderfileloaded == null && (readType != ReadType.NAME || StringUtils.isEmpty(filename)
                            || folderfile.getName().equals(filename)))
                        folderfileloaded = folderfile;
                    switch (readType) {

                        case OLDEST:
                        case NEWEST:
                            try {
                                Path pathfile = Paths.get(folderfile.getAbsolutePath());
                                BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);

                                Path patholdfile = Paths.get(folderfileloaded.getAbsolutePath());
                                BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);

                                // Example: a.csv at 100, b.csv at 300 and c.csv at 200 in NEWEST
                                // mode; a seeds the pick, b replaces it because 300 > 100, and c
                                // does not because 200 < 300, so b is loaded.
                                switch (readType) {
                                    case OLDEST:
                                        if (attrfile.lastModifiedTime().toMillis() < attrold.lastModifiedTime().toMillis())
                                            folderfileloaded = folderfile;
                                        break;
                                    case NEWEST:
                                        if (attrfile.lastModifiedTime().toMillis() > attrold.lastModifiedTime().toMillis())
                                            folderfileloaded = folderfile;
                                        break;
                                    default:
                                        break;
                                }
                            } catch (IOException e) {
                                logger.error(e.getMessage());
                            }

                            break;
                        case NAME:
                            if (!StringUtils.isEmpty(filename) && folderfile.getName().equals(filename))
                                folderfileloaded = folderfile;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The copy, the optional delete and the backup run once, on the final pick.
            if (folderfileloaded != null) {
                // The contents are copied to a temporary file before any delete, so the parsed
                // data survives the removal of the original.
                this.createFileLoaded(new FileInputStream(folderfileloaded));
                if (isDeleteFileEnabled) {
                    folderfileloaded.delete();
                }

                if (isBackupEnabled) {

                    // The backup is the temporary file, under its temporary name, copied into the
                    // configured backup path with its modification time kept.
                    File dirbackup = new File(device.getConfig().getBackuppath());

                    FileUtils.copyFileToDirectory(fileloaded, dirbackup, true);
                }
            }
        } catch (Exception e) {
            // Only the message is kept; init wraps it again.
            throw new ProtocolInitException(e.getMessage());
        }
    }

    /**
     * Does the same lookup as readSamba but only reports whether a match exists. shareFolder is
     * used only to open a connection when none exists, and sharedFolder is the path searched; the
     * file selection itself is left to SambaUtils.
     */
    private boolean readSambaStatus(String host, String user, String filename, String password, String domain, String shareFolder, String sharedFolder,
            Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
        SmbFile smbfileloaded;
        try {
            if (smbconnection == null)
                smbconnection = SambaUtils.connectToSambaFolder(user, password, StringUtils.isEmpty(domain) ? null : domain, host, shareFolder);

            smbfileloaded = null;

            switch (readType) {
                case OLDEST:
                    smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType());
                    break;
                case NEWEST:
                    smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType());
                    break;
                case NAME:
                    if (!StringUtils.isEmpty(filename))
                        smbfileloaded = SambaUtils.getFileByFilename(smbconnection, sharedFolder, filename);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

            // On any failure the connection is closed and set to null so that the next call
            // reconnects; the method then returns false instead of throwing.
            try {
                SambaUtils.disconnectToSambaFolder(smbconnection);
            } catch (Exception e1) {
                logger.error(e1.getMessage());
            }
            smbconnection = null;

            return false;
        }

        return smbfileloaded != null;
    }

    private void readSamba(String host, String user, String filename, String password, String domain, String shareFolder, String sharedFolder,
            Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {

        try {
            if (smbconnection == null)
                smbconnection = SambaUtils.connectToSambaFolder(user, password, StringUtils.isEmpty(domain) ? null : domain, host, shareFolder);

            SmbFile smbfileloaded = null;

            switch (readType) {
                case OLDEST:
                    smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType());
                    break;
                case NEWEST:
                    smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType());
                    break;
                case NAME:
                    if (!StringUtils.isEmpty(filename))
                        smbfileloaded = SambaUtils.getFileByFilename(smbconnection, sharedFolder, filename);
                    break;
                default:
                    break;
            }

            if (smbfileloaded != null) {
                // The share's file stream is copied into a new temporary file, which becomes
                // fileloaded.
                this.createFileLoaded(smbfileloaded.getInputStream());
                if (isDeleteFileEnabled) {
                    // The remote file is deleted only after its contents have been copied locally.
                    smbfileloaded.deleteFile();
                }
            }

        } catch (Exception e) {

            try {
                SambaUtils.disconnectToSambaFolder(smbconnection);
            } catch (Exception e1) {
                logger.error(e1.getMessage());
            }
            smbconnection = null;

            throw new ProtocolInitException(e.getMessage());
        }

        // The backup runs in its own try block, so a backup failure resets only the backup
        // connection and leaves the main one open.
        try {
            if (isBackupEnabled) {
                String backuppass = crypter.decrypt(device.getConfig().getBackuppass());
                String backupuser = device.getConfig().getBackupuser();
                String backuppath = device.getConfig().getBackuppath();
                String backupdomain = device.getConfig().getBackupDomain();
                if (smbconnectionbackup == null)
                    smbconnectionbackup = SambaUtils.connectToSambaFolder(backupuser, backuppass, StringUtils.isEmpty(backupdomain) ? null : backupdomain, UrlUtils
                            .getHost(backuppath), UrlUtils.getShareFolder(backuppath));

                // The backup name is the timestamp prefix, an underscore and the temporary file's
                // name, written into backuppath on the backup share.
                SambaUtils.insertfileinSmbDirectory(dateFormat.format(new Date()) + "_" + fileloaded.getName(), fileloaded, smbconnectionbackup, backuppath);
            }
        } catch (Exception e) {

            try {
                SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
            } catch (Exception e1) {
                logger.error(e1.getMessage());
            }
            smbconnectionbackup = null;

            throw new ProtocolInitException(e.getMessage());
        }

    }

    /**
     * Use FTP client to check whether a file is present.
     * 
     * @param server Server address
     * @param user Username
     * @param port Server PORT
     * @param filename File name. If the read type is NAME, else empty string
     * @param password Password
     * @param shareFolder Folder location
     * @return true if a matching file was found
     */
    private boolean readFTPStatus(String server, String user, int port, String filename, String password, String shareFolder, Boolean isDeleteFileEnabled,
            Boolean isBackupEnabled) throws ProtocolInitException {
        try {
            // A failed earlier call leaves the client null, so it is recreated here.
            if (ftpClient == null)
                ftpClient = new FTPClient();

            // The client connects only when it is not already connected; login is skipped when the
            // user or the password is empty.
            if (!ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
                ftpClient.connect(UrlUtils.getHost(server), port);
                if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
                    boolean success = ftpClient.login(user, password);
                    if (!success)
                        throw new ProtocolInitException("ftp error");
                }
            }

            String subshared = UrlUtils.getSubShareFolder(shareFolder);

            // The listing path adds the sub-folder when there is one, e.g. shareFolder "data" with
            // sub-folder "in" gives "data/in"; otherwise shareFolder alone is listed.
            String dirpath = StringUtils.isNotEmpty(subshared) ? shareFolder + "/" + subshared : shareFolder;

            FTPFile[] ftpfiles = ftpClient.listFiles(dirpath);

            FTPFile ftpfileloaded = null;

            for (FTPFile ftpfile : ftpfiles) {
                if (ftpfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
                    // In OLDEST and NEWEST mode the first file seeds the pick that timestamps are
                    // compared with.
                    if (ftpfileloaded == null && readType != ReadType.NAME)
                        ftpfileloaded = ftpfile;
                    switch (readType) {
                        case OLDEST:

                            if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp()))
                                ftpfileloaded = ftpfile;
                            break;
                        case NEWEST:
                            if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp()))
                                ftpfileloaded = ftpfile;
                            break;
                        case NAME:
                            if (!StringUtils.isEmpty(filename) && ftpfile.getName().equals(filename))
                                ftpfileloaded = ftpfile;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The client is disconnected after every check, so the next readFTP connects again.
            ShareFolderConnection.disconnectFtpClient(ftpClient);

            return ftpfileloaded != null;

        } catch (Exception ex) {
            // Errors drop the client and report false instead of failing init.
            logger.error(ex.getMessage());
            ShareFolderConnection.disconnectFtpClient(ftpClient);
            ftpClient = null;
            return false;
        }
    }

    /**
     * Fetches one data file over FTP by suffix and read type, copies it into fileloaded,
     * optionally deletes it on the server, and optionally uploads the temporary copy to a backup
     * path through a new connection.
     */
    private void readFTP(String server, String user, int port, String filename, String password, String shareFolder, Boolean isDeleteFileEnabled,
            Boolean isBackupEnabled) throws ProtocolInitException {
        try {
            if (ftpClient == null)
                ftpClient = new FTPClient();

            if (!ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
                ftpClient.connect(UrlUtils.getHost(server), port);
                if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
                    boolean success = ftpClient.login(user, password);
                    if (!success)
                        throw new ProtocolInitException("ftp error");
                }
            }

            String subshared = UrlUtils.getSubShareFolder(shareFolder);

            String dirpath = StringUtils.isNotEmpty(subshared) ? shareFolder + "/" + subshared : shareFolder;

            FTPFile[] ftpfiles = ftpClient.listFiles(dirpath);

            FTPFile ftpfileloaded = null;

            for (FTPFile ftpfile : ftpfiles) {
                if (ftpfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
                    // In NAME mode with a configured name only that file can seed the pick.
                    if (ftpfileloaded == null && (readType != ReadType.NAME || StringUtils.isEmpty(filename)
                            || ftpfile.getName().equals(filename)))
                        ftpfileloaded = ftpfile;
                    switch (readType) {
                        case OLDEST:
                            if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp()))
                                ftpfileloaded = ftpfile;
                            break;
                        case NEWEST:
                            if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp()))
                                ftpfileloaded = ftpfile;
                            break;
                        case NAME:
                            if (!StringUtils.isEmpty(filename) && ftpfile.getName().equals(filename))
                                ftpfileloaded = ftpfile;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (ftpfileloaded != null && StringUtils.isNotEmpty(ftpfileloaded.getName())) {
                // retrieveFileStream opens a data transfer, and completePendingCommand must follow
                // it to finish the transfer before the client sends its next command, such as the
                // delete.
                this.createFileLoaded(ftpClient.retrieveFileStream(dirpath + "/" + ftpfileloaded.getName()));
                ftpClient.completePendingCommand();
                if (isDeleteFileEnabled) {
                    ftpClient.deleteFile(dirpath + "/" + ftpfileloaded.getName());
                }
            }

            if (isBackupEnabled) {

                String backuppass = crypter.decrypt(device.getConfig().getBackuppass());
                String backupuser = device.getConfig().getBackupuser();
                String backuppath = device.getConfig().getBackuppath();
                int backupPort = device.getConfig().getBackupPort() != null ? device.getConfig().getBackupPort() : 22;

                // The backup uses a fresh client on the backup port of the same server, with the
                // backup credentials.
                ShareFolderConnection.disconnectFtpClient(ftpClient);
                ftpClient = new FTPClient();

                ftpClient.connect(server, backupPort);
                if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
                    boolean success = ftpClient.login(backupuser, backuppass);
                    if (!success) {
                        logger.error("Could not login to the server");
                        // A failed backup login is only logged, and the method returns without
                        // raising an error.
                        return;
                    }
                }

                // The upload stream must be closed before completePendingCommand, or the server
                // does not see the transfer as finished.
                OutputStream ost = ftpClient.storeFileStream(backuppath + "/" + fileloaded.getName());
                FileUtils.copyFile(fileloaded, ost);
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
     * Each call creates a new temporary file with the prefix "tmp" and the default ".tmp" suffix
     * in the system temporary directory, and points fileloaded at it.
     */
    private void createFileLoaded(InputStream inputStream) throws IOException {
        this.fileloaded = File.createTempFile("tmp", null);
        FileUtils.copyInputStreamToFile(inputStream, this.fileloaded);
        inputStream.close();
    }

    /**
     * Treats every row whose first field is all digits as a record and copies its columns 1 to 9
     * into fixed keys, so later records overwrite earlier ones. Column 7 values are summed into
     * NumeroDiForiTotale. If any row throws, for example because it has fewer than ten columns,
     * reading stops and the exception is logged; keys already put stay, and the total is not
     * written.
     */
    private void readAllFile(File file) {

        String row;
        BufferedReader br = null;
        try {
            int numeroDiFori = 0;
            br = new BufferedReader(new FileReader(file));
            row = br.readLine();
            while (row != null) {
                String[] chunk = row.split(",");
                // Header rows and blank lines fail the isNumeric check, since an empty first field
                // is not numeric, and are skipped.
                if (chunk != null && chunk.length > 0 && chunk[0] != null && StringUtils.isNumeric(chunk[0])) {
                    // The result is discarded; it can still throw for digit strings beyond the int
                    // range, which ends the read.
                    Integer.parseInt(chunk[0]);
                    information.put("Programma", chunk[1]);
                    information.put("Operatore", chunk[2]);
                    information.put("DataInizio", chunk[3]);
                    information.put("OraInizio", chunk[4]);
                    String[] datafine = chunk[5].split(" ");
                    information.put("DataFine", datafine[0]);
                    // Column 5 holds date and time separated by a space, e.g. "d2 t2" gives
                    // DataFine "d2" and OraFine "t2"; with no space, OraFine is empty.
                    information.put("OraFine", datafine.length > 1 ? datafine[1] : "");
                    information.put("TempoDiEsecuzione", chunk[6]);
                    // Example: two records with column 7 values "25" and "15" leave
                    // NumeroDiForiAttuale "15" and NumeroDiForiTotale "40"; a non-numeric value
                    // changes neither.
                    if (StringUtils.isNumeric(chunk[7])) {
                        numeroDiFori += Integer.parseInt(chunk[7]);
                        information.put("NumeroDiForiAttuale", chunk[7]);
                    }
                    information.put("NumeroDiCambiElettrodi", chunk[8]);
                    information.put("Spessore", chunk[9]);
                }
                row = br.readLine();
            }

            information.put("NumeroDiForiTotale", "" + numeroDiFori);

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
     * Collects only the direct children of the node, not deeper descendants, and returns null when
     * it has none.
     */
    public List<Element> getElements(Node currentNode) {
        if (currentNode.hasChildNodes()) {
            NodeList nodelist = currentNode.getChildNodes();
            List<Element> elements = new ArrayList<Element>();
            for (int i = 0; i < nodelist.getLength(); i++) {
                elements.add((Element) nodelist.item(i));
            }
            return elements;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#readData(java.util.List)
     */

    @Override
    public List<DeviceData> readData(final List<Variable> variablesToRead) throws IOException, InterruptedException {
        // An empty list is returned when no file is loaded or reading is disabled.
        final List<DeviceData> returnData = new ArrayList<DeviceData>();
        if (this.fileloaded != null && readEnabled) {
            final Date date = new Date();
            for (Variable variable : variablesToRead) {
                try {
                    // A failure on one variable, including a failed cast or conversion, is logged
                    // and only that variable is skipped.
                    Cr640Variable var = (Cr640Variable) variable;
                    Object value = null;
                    // The variable's command is the key into information; a blank command or an
                    // unknown key yields no value.
                    if (information != null && !StringUtils.isBlank(var.getCommand())) {
                        value = information.get(var.getCommand());
                    }
                    if (value != null) {
                        switch (var.getReturnDataType()) {
                            case NUMERIC:
                                // Surrounding whitespace is trimmed, e.g. " 12.5 " becomes 12.5;
                                // text such as "true" cannot be converted and that variable is
                                // skipped.
                                returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
                                continue;
                            case BOOLEAN:
                                // Only "true", in any letter case, gives true; every other text
                                // gives false.
                                returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
                                continue;
                            case STRING:
                                returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
            // The temporary file is removed after all variables are read, so later readData calls
            // return nothing until init loads a new file; the information map itself is kept.
            if (this.fileloaded != null) {
                fileloaded.delete();
                fileloaded = null;
            }

        }
        return returnData;
    }

    /*
     * (non-Javadoc)
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#cleanup()
     */
    @Override
    public void cleanup() {
        // no clean-up to be done
    }

    /*
     * (non-Javadoc)
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#shutdown()
     */
    @Override
    public void shutdown() {
        // protocolType is set by init, and the FOLDER type holds no connection to close.
        switch (protocolType) {
            case FTP:
                ShareFolderConnection.disconnectFtpClient(ftpClient);
                break;
            case SAMBA:

                try {
                    // Both disconnects share one try block, so if the first throws the second is
                    // not attempted; both fields are still set to null afterwards.
                    SambaUtils.disconnectToSambaFolder(smbconnection);
                    SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                smbconnection = null;
                smbconnectionbackup = null;
                break;
            default:
                break;
        }

    }

    /*
     * (non-Javadoc)
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#onWebloggerRestart()
     */
    @Override
    public void onWebloggerRestart() {
        // A restart only closes the open connections; the next init opens new ones.
        shutdown();
    }

}
