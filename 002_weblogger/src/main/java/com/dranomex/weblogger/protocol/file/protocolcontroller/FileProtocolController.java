/*
 * Polls a device whose data arrive as files: each init fetches one file from a local folder, an
 * SMB share, an FTP server or an SFTP server, chosen by the configured protocol, extension and
 * read mode. The transport methods copy the picked file into a local temporary file (fileloaded),
 * or, for SFTP in online mode, put only the newly appended lines straight into allfile; they may
 * also delete the source and write a backup. init then loads text into allfile or parses XML into
 * elements. readData evaluates each variable's Groovy command or property lookup against that
 * shared state and converts the results to DeviceData. Because init returns early while allfile is
 * set, init and readData are meant to alternate; FTP and Samba connections stay in fields across
 * polls until shutdown.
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

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;


import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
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
   * Thrown and logged when the protocol, file type or read mode is unresolved, or when no file was
   * found and nothing else is pending.
   */
  private final String ERROR_PARAMS = "I parametri inseriti non sono validi";
  private FTPClient ftpClient = null;
  /**
   * Local temporary copy of the picked file; readData deletes it and sets it back to null at the
   * end of every enabled read.
   */
  private File fileloaded = null;
  /**
   * Text of the current file; while it is non-null, init skips fetching, so line-by-line reading
   * can keep consuming the same content over several polls.
   */
  private String allfile = null;
  /**
   * Number of lines already taken from the SFTP file in online mode; it only grows, so each poll
   * skips what earlier polls returned.
   */
  private Integer rowsReaded = 0;
  /**
   * Prefix pattern for Samba backup names, so repeated backups of the same file name get distinct
   * names.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("HH_mm_dd_MM_YY");
  private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

  /**
   * Kept open across polls and reused; it is reset to null after a failure so the next init
   * reconnects.
   */
  private SmbConnection smbconnection = null;
  private SmbConnection smbconnectionbackup = null;
  /**
   * Top-level nodes of the parsed XML document, bound as "elements" for the XML Groovy commands.
   */
  private List<Element> elements = null;
  private ProtocolType protocolType;
  private FileType fileType;
  private ReadType readType;

  /**
   * Index of the line handed to "readlinebyline" commands; readData advances it once per cycle and
   * resets it to zero when the text is dropped.
   */
  private int indexraw = 0;

  /**
   * Name of the picked file; readData returns it for variables whose XML type is NAMEFILEREADING.
   */
  private String filenameReading = null;
  /**
   * Both flags default to true when the configuration leaves them unset; with reading disabled,
   * init fetches nothing and readData returns an empty list.
   */
  private Boolean readEnabled = false;
  private Boolean onlineEnabled = false;

  public FileProtocolController(Port portSettings, Device device, int requestDelay) {
    super(portSettings, device, requestDelay);
  }

  @Override
  public void init() throws ProtocolInitException {
    try {
      // Text is still pending from line-by-line reading or from an SFTP online poll, so no new
      // file is fetched until readData clears allfile.
      if (allfile != null) {
        return;
      }
      // Cleared so that a NAMEFILEREADING variable never reports the name of a file picked by an
      // earlier poll.
      filenameReading = null;

      // Missing settings become empty strings; the UrlUtils helpers split the configured path into
      // host, share and the remaining URI.
      String sharedFolder = device.getConfig().getPath()!=null ? device.getConfig().getPath() : "";
      String host = UrlUtils.getHost(sharedFolder);
      String shareFolder = UrlUtils.getShareFolder(sharedFolder);

      String subshareFolder = UrlUtils.getUri(sharedFolder);

      String user = device.getConfig().getUsername()!=null ? device.getConfig().getUsername() : "";
      // The stored password is encrypted and is decrypted here before any transport uses it.
      String pass = device.getConfig().getPassword()!=null ? crypter.decrypt(device.getConfig().getPassword()) : "";
      String domain = device.getConfig().getDomain()!=null ? device.getConfig().getDomain() : "";
      String filename = device.getConfig().getFilename()!=null ? device.getConfig().getFilename() : "";

      String protocolVersion = device.getConfig().getProtocolVersion()!=null ? device.getConfig().getProtocolVersion().toLowerCase() : "";
      String extension = device.getConfig().getExtension()!=null ? device.getConfig().getExtension().toLowerCase() : "";

      int port = device.getConfig().getPort()!=null ? device.getConfig().getPort() : 22;
      
      boolean isBackupEnabled = (device.getConfig().isBackupenabled()!=null) ? device.getConfig().isBackupenabled() : false;
      boolean isRemoveFileEnabled = (device.getConfig().isRemoveEnabled()!=null) ? device.getConfig().isRemoveEnabled() : false;
      Integer mode = (device.getConfig().getMode()!=null)? device.getConfig().getMode() : null;

      protocolType = ProtocolType.getFileTypeEnum(protocolVersion);
      fileType = FileType.getFileTypeEnum(extension);
      readType = ReadType.getReadTypeEnum(mode);
      
      readEnabled  = (device.getConfig().isReadEnabled()!=null) ? device.getConfig().isReadEnabled() : true;
      onlineEnabled = (device.getConfig().isOnline()!=null)? device.getConfig().isOnline() : true;
      
      // Each transport method sets fileloaded, or allfile for SFTP online mode, only when it finds
      // a matching file.
      if (readEnabled) {
        if (protocolType != null && readType != null && fileType != null) {

          switch (protocolType) {
          case FTP:
            readFTP(host, user, port, filename, pass, subshareFolder, isRemoveFileEnabled, isBackupEnabled);
            break;
          case SAMBA:
            readSamba(host, user, filename, pass, domain, shareFolder, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
            break;
          case FOLDER:
            readFolder(filename, sharedFolder, isRemoveFileEnabled, isBackupEnabled);
            break;
          case SFTP:
            readSFTP(host, user, port, filename, pass, subshareFolder, isRemoveFileEnabled, isBackupEnabled);
            break;
           default:
            break;
          }
          
          // Text formats are read whole into allfile; XML is parsed into a DOM and only its
          // top-level nodes are kept.
          if(fileloaded != null) {

            switch (fileType) {
              case CSV:
              case INI:
              case TXT:
              case PROPERTIES:
                readAllFile(fileloaded);
                break;
              case XML:
                try {
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  // Disabilita le entità esterne
                  dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                  // Also blocks loading of external DTDs and XInclude processing, so parsing reads
                  // nothing beyond the fetched file.
                  dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                  dbFactory.setXIncludeAware(false);
                  DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();                  
                  Document doc = dBuilder.parse(fileloaded);
                  elements = getElements(doc);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                  logger.error(e.getMessage());
                  throw new ProtocolInitException(e.getMessage());
                }
                break;
              default:
                break;
            }
          } else {
            // Finding no file is accepted when source deletion is enabled, because consumed files
            // disappear between polls, and when allfile already holds text, as after an SFTP
            // online poll that streamed new lines without creating fileloaded.
            if (!isRemoveFileEnabled && allfile == null) {
              logger.error(ERROR_PARAMS);
              throw new ProtocolInitException(ERROR_PARAMS);
            }
          }
        } else {
          logger.error(ERROR_PARAMS);
          throw new ProtocolInitException(ERROR_PARAMS);
        }
      }
    } catch (Exception e) {
      // Every failure above is logged with its stack trace and wrapped again, so callers always
      // receive a ProtocolInitException whose cause is the original error.
      logger.error(ExceptionUtils.getStackTrace(e));
      throw new ProtocolInitException(e);
    }
  }

  /**
   * Picks one file from a local directory by extension and read mode, copies it to a temporary
   * file, then optionally deletes the original and copies the temporary file into the local backup
   * directory.
   */
  private void readFolder(String filename, String sharedFolder, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
  throws ProtocolInitException {
    try {
      File dir = new File(sharedFolder);
      logger.debug("creata la variabile dir");
      // listFiles returns null when the path is not a readable directory; the loop below then
      // throws, and the catch reports it as a ProtocolInitException.
      File[] folderfiles = dir.listFiles();
      logger.debug("passata la files " + folderfiles);
      File folderfileloaded = null;
      for (File folderfile : folderfiles) {
        logger.debug("entro dentro il for");
        if (folderfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
          
          // The first file with the right extension, and the right name when one is configured,
          // becomes the candidate that later files are compared with.
          if (folderfileloaded == null && (StringUtils.isEmpty(filename) || folderfile.getName().equals(filename))) {
            folderfileloaded = folderfile;
          }
          switch (readType) {
          case OLDEST:
          case NEWEST:
            try {
              // For OLDEST and NEWEST, a configured name narrows the comparison to that exact
              // name; with no name, every file with the extension competes by last-modified time.
              if (StringUtils.isEmpty(filename) || folderfile.getName().contentEquals(filename)) {

                Path pathfile = Paths.get(folderfile.getAbsolutePath());
                BasicFileAttributes attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);
                Path patholdfile = Paths.get(folderfileloaded.getAbsolutePath());
                BasicFileAttributes attrold = Files.readAttributes(patholdfile, BasicFileAttributes.class);
                switch (readType) {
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
              }
            } catch (IOException e) {
              logger.error(e.getMessage());
            }
            break;

          // NAME keeps the file whose name equals the configured one; with no name configured,
          // only the first-candidate rule above applies.
          case NAME:
            if (!StringUtils.isEmpty(filename) && folderfile.getName().equals(filename)) {
              folderfileloaded = folderfile;
            }
            break;
          default:
            break;

          }
        }
      }
      // The copy, the optional delete and the backup run once, on the final pick.
      if (folderfileloaded != null) {
        filenameReading = folderfileloaded.getName();
        // Copying before the delete keeps the data in fileloaded; the backup then copies that
        // temporary file, keeping its modification date.
        createFileLoaded(new FileInputStream(folderfileloaded), filenameReading);
        if (isDeleteFileEnabled) {
          folderfileloaded.delete();
        }
        if (isBackupEnabled) {
          File dirbackup = new File(device.getConfig().getBackuppath());
          FileUtils.copyFileToDirectory(fileloaded, dirbackup, true);
        }
      }
    } catch (Exception e) {
      throw new ProtocolInitException(e.getMessage());
    }
  }

  /**
   * Same selection as for folders, but done by the SambaUtils helpers on the share; the main and
   * backup connections are kept in fields and each is dropped only when its own step fails.
   */
  private void readSamba(String host, String user, String filename, String password, String domain, String shareFolder, String sharedFolder,
  Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
    try {
      // The connection opens only on the first call, or after a failure reset it to null.
      if (smbconnection == null) {
        logger.debug("prima della connect parametri " + user + " " + domain + " " + host + " " + shareFolder);

        smbconnection = SambaUtils.connectToSambaFolder(user,
            password,
            StringUtils.isEmpty(domain) ? null : domain,
                host,
                shareFolder);
        logger.debug("connessione effettuata con successo");
      }
      SmbFile smbfileloaded = null;

      logger.debug("smbconnection = "+ smbconnection+
          "sharedFolder = "+sharedFolder+
          " fileType.getFileType = "+fileType.getFileType()+
          " filename = "+filename+
          "  readType = "+ readType);

      // With a name configured, OLDEST and NEWEST search among files of that name; NAME without a
      // name leaves nothing picked.
      switch (readType) {
      case OLDEST:
        if (StringUtils.isNotEmpty(filename)) {
          smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType(), filename);
        } else {
          smbfileloaded = SambaUtils.getOlderfile(smbconnection, sharedFolder, fileType.getFileType());
        }
        break;

      case NEWEST:
        if (StringUtils.isNotEmpty(filename)) {
          smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType(), filename);
        } else {
          smbfileloaded = SambaUtils.getNewerfile(smbconnection, sharedFolder, fileType.getFileType());

        }
        break;

      case NAME:
        if (!StringUtils.isEmpty(filename)) {
          smbfileloaded = SambaUtils.getFileByFilename(smbconnection, sharedFolder, filename);
        }
        break;

      default:
        break;

      }
      logger.debug("fileletto = "+smbfileloaded);
      if (smbfileloaded != null) {
        filenameReading = smbfileloaded.getName();
        createFileLoaded(smbfileloaded.getInputStream(), filenameReading);
        if (isDeleteFileEnabled) {
          smbfileloaded.deleteFile();
        }
      }
    } catch (Exception e) {
      // Disconnecting and nulling the field forces a fresh connection on the next init instead of
      // reusing a broken one.
      try {
        SambaUtils.disconnectToSambaFolder(smbconnection);
      } catch (Exception e1) {
        logger.error(e1.getMessage());
      }
      smbconnection = null;
      throw new ProtocolInitException(e.getMessage());
    }
    // Runs only after the fetch succeeded; it uploads the local temporary copy to the backup
    // share, under the picked name with a time prefix.
    try {
      if (isBackupEnabled) {
        String backuppass = crypter.decrypt(device.getConfig().getBackuppass());
        String backupuser = device.getConfig().getBackupuser();
        String backuppath = device.getConfig().getBackuppath();
        String backupdomain = device.getConfig().getBackupDomain();
        if (smbconnectionbackup == null) {
          smbconnectionbackup = SambaUtils.connectToSambaFolder(backupuser, backuppass, StringUtils.isEmpty(backupdomain) ? null : backupdomain, UrlUtils.getHost(backuppath),
              UrlUtils.getShareFolder(backuppath));
        }
        SambaUtils.insertfileinSmbDirectory(dateFormat.format(new Date()) + "_" + filenameReading, fileloaded, smbconnectionbackup, backuppath);
      }
    } catch (Exception e) {
      try {
        SambaUtils.disconnectToSambaFolder(smbconnectionbackup);
      } catch (Exception e1) {
        logger.error("errore nella disconnessione della smbconnectionbackup");
      }
      smbconnectionbackup = null;
      throw new ProtocolInitException(e.getMessage());
    }

  }

  /**
   * Keeps one FTP client across polls; a file is selected from the listing of the configured
   * directory, downloaded to a temporary file and optionally deleted, and a backup copy is then
   * uploaded through a separate short-lived client.
   */
  private void readFTP(String server, String user, int port, String filename, String password, String subshared, Boolean isDeleteFileEnabled, Boolean isBackupEnabled)
      throws ProtocolInitException {
    try {
      if (ftpClient == null) {
        ftpClient = new FTPClient();
      }
      // Connects only when a server is configured and the client is not already connected; login
      // happens only when both user and password are set, otherwise the session stays anonymous.
      if (!StringUtils.isEmpty(server) && !ftpClient.isConnected()) {
        ftpClient.connect(server, port);
        ftpClient.setSoTimeout(60000);
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
          boolean success = ftpClient.login(user, password);
          if (!success) {
            throw new ProtocolInitException("ftp error");
          } else {
            logger.info("" + success);
          }
        }
      }
      if (ftpClient.isConnected()) {
        logger.info("arriva alla listfiles");

        FTPFile[] ftpfiles = ftpClient.listFiles(subshared);
        logger.info("lista file: "+ftpfiles);
        FTPFile ftpfileloaded = null;
        for (FTPFile ftpfile : ftpfiles) {
          if (ftpfile.getName().toLowerCase().endsWith(fileType.getFileType())) {
            // The first matching entry becomes the candidate and is skipped for comparison; later
            // entries replace it by timestamp (OLDEST, NEWEST) or by exact name (NAME).
            if (ftpfileloaded == null) {
              if (StringUtils.isEmpty(filename) || ftpfile.getName().equals(filename)) {
                ftpfileloaded = ftpfile;
              }
              continue;
            }

            switch (readType) {
            case OLDEST:
              if (ftpfile.getTimestamp().before(ftpfileloaded.getTimestamp()) && (StringUtils.isEmpty(filename) || ftpfile.getName().contentEquals(filename))) {
                ftpfileloaded = ftpfile;
              }
              break;

            case NEWEST:
              if (ftpfile.getTimestamp().after(ftpfileloaded.getTimestamp()) && (StringUtils.isEmpty(filename) || ftpfile.getName().contentEquals(filename))) {
                ftpfileloaded = ftpfile;
              }
              break;

            case NAME:
              if (!StringUtils.isEmpty(filename) && ftpfile.getName().equals(filename)) {
                ftpfileloaded = ftpfile;
              }
              break;

            default:
              break;
            }
          }
        }
        if (ftpfileloaded != null && StringUtils.isNotEmpty(ftpfileloaded.getName())) {
          filenameReading = ftpfileloaded.getName();
          createFileLoaded(ftpClient.retrieveFileStream(subshared + "/" + ftpfileloaded.getName()), filenameReading);
          // Apache Commons Net needs completePendingCommand after a retrieve stream is consumed
          // and closed; createFileLoaded closes the stream first, so the order here matters.
          ftpClient.completePendingCommand();
          if (isDeleteFileEnabled) {
            ftpClient.deleteFile(subshared + "/" + ftpfileloaded.getName());
          }
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage());
      // The client is disconnected and discarded so the next init builds and connects a new one.
      ShareFolderConnection.disconnectFtpClient(ftpClient);
      ftpClient = null;
      throw new ProtocolInitException(ex.getMessage());
    }
    FTPClient backupftpClient = null;
    try {
      if (isBackupEnabled) {
        String backuppass = crypter.decrypt(device.getConfig().getBackuppass());
        String backupuser = device.getConfig().getBackupuser();
        String backuppath = device.getConfig().getBackuppath();
        int backupPort = device.getConfig().getBackupPort() != null ? device.getConfig().getBackupPort() : 22;


        // A new client per backup, connected to the same server with the backup port and a
        // one-second socket timeout, and disconnected after the upload.
        backupftpClient = new FTPClient();
        backupftpClient.connect(server, backupPort);
        backupftpClient.setSoTimeout(1000);
        if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
          boolean success = backupftpClient.login(backupuser, backuppass);
          if (!success) {
            logger.error("Could not login to the server");
            // A failed backup login is only logged; init still goes on with the file already
            // fetched.
            return;
          }

        }
        // The stream must be closed before completePendingCommand, otherwise the server never sees
        // the end of the upload.
        OutputStream ost = backupftpClient.storeFileStream(backuppath + "/" + filenameReading);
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
   * Opens a new SSH connection per call, checking the host against the known-hosts file; it picks
   * a file like the FTP path but compares access times, and then either streams only new lines
   * (online) or downloads the whole file.
   */
  private void readSFTP(String server, String user, int port, String filename, String password, String subshared, 
      Boolean isDeleteFileEnabled, Boolean isBackupEnabled) throws ProtocolInitException {
    logger.error("isDeleteFileEnabled="
                  + isDeleteFileEnabled);
    logger.error("isBackupEnabled="
  + isBackupEnabled);
logger.error("filename="
  + filename);
logger.error("user="
  + user);
logger.error("server="
  + server);
    SSHClient client = null;
    SFTPClient sftpClient = null;
    try {
      client = new SSHClient();
      client.loadKnownHosts();
      client.connect(server);
      
      if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
        client.authPassword(user, password);
      }

      sftpClient  = client.newSFTPClient();
      logger.debug("Creo sftpClient");
      List<RemoteResourceInfo> infos = null;
      // With no subfolder the listing is taken from the server's current directory, ".".
      if(StringUtils.isNotEmpty(subshared)) {
        infos = sftpClient.ls(subshared ); 
      } else {
        infos = sftpClient.ls("."); 
      }

      RemoteResourceInfo name = null;

      for (RemoteResourceInfo info : infos) {
        logger.error("info.getName()=" + info.getName());
        logger.error("fileType.getFileType()=" + fileType.getFileType());
        // Selection mirrors the FTP loop: the first match is the candidate, and later ones replace
        // it by access time or by exact name.
        if (info.getName().toLowerCase().endsWith(fileType.getFileType())) {
          if (name == null) {
            if (StringUtils.isEmpty(filename) || info.getName().equals(filename)) {
              name = info;
            }
            continue;
          }
          switch (readType) {
          case OLDEST:
            if (info.getAttributes().getAtime() < name.getAttributes().getAtime() && (StringUtils.isEmpty(filename) || info.getName().contentEquals(filename))) {
              name = info;
            }
            break;

          case NEWEST:
            if (info.getAttributes().getAtime() > name.getAttributes().getAtime() && (StringUtils.isEmpty(filename) || info.getName().contentEquals(filename))) {
              name = info;
            }
            break;

          case NAME:
            if (!StringUtils.isEmpty(filename) && info.getName().equals(filename)) {
              name = info;
            }
            break;

          default:
            break;
          }
        }
      }
      if (name != null && StringUtils.isNotEmpty(name.getName())) {
        filenameReading = name.getName();
        logger.error("filenameReading="
          + filenameReading);
        logger.error("onlineEnabled="
        + onlineEnabled);
        logger.error("name.getPath()="
        + name.getPath());
        if(onlineEnabled) {
          
          RemoteFile remoteFile = sftpClient.getSFTPEngine().open(name.getPath(), EnumSet.of(OpenMode.READ));
          logger.error("remoteFile!=null="
            + (remoteFile !=null));
            logger.error("remoteFile.getPath()"
            + name.getPath());
          logger.error("rowsReaded="
            + rowsReaded);
          List<String> newRows;
          // Lines already returned on earlier polls are skipped, so a file that grows from 10 to
          // 14 lines yields only the last 4 on the next poll, and rowsReaded goes from 10 to 14.
          try(Stream<String> lines = new BufferedReader(new InputStreamReader(remoteFile.new RemoteFileInputStream(), StandardCharsets.UTF_8)).lines()){
            newRows = lines.skip(rowsReaded).collect(Collectors.toList());
          }
          // No new lines leaves allfile null; since fileloaded is not set in this branch, init
          // then counts the poll as having found nothing.
          allfile = newRows.isEmpty() ? null : String.join("\n", newRows);
          rowsReaded += newRows.size();
          logger.error("rowsReaded="
          + rowsReaded);

        } else {
          // Offline mode downloads the whole file under the temporary directory, and init then
          // reads it like any other fetched file.
          String fileLoadedName = System.getProperty("java.io.tmpdir")+filenameReading;
          logger.debug("fileLoadedName="+fileLoadedName);
          sftpClient.get(name.getPath(), fileLoadedName);
          fileloaded = new File(fileLoadedName);
        }
        if (isDeleteFileEnabled) {
          sftpClient.rm(name.getPath());
        }
      }
      // Closed on both the success and the failure path, since a new connection is opened on every
      // call.
      closeSecurellySFTPConnection(client, sftpClient);  

    } catch (Exception e) {
      logger.error(
        "ERROR="
      + e);
      
      closeSecurellySFTPConnection(client, sftpClient);
      throw new ProtocolInitException(e.getMessage());
    }

    try {
      if (isBackupEnabled) {
        String backuppass = crypter.decrypt(device.getConfig().getBackuppass());
        String backupuser = device.getConfig().getBackupuser();
        String backuppath = device.getConfig().getBackuppath();
        String backuphost = UrlUtils.getHost(backuppath);
        String backupshared = UrlUtils.getUri(backuppath);
        
        // The backup target's host and directory both come from the backup path; the upload sends
        // the local copy under the picked file name.
        client = new SSHClient();
        client.loadKnownHosts();
        client.connect(backuphost);
        if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
          client.authPassword(backupuser, backuppass);
        }
        sftpClient  = client.newSFTPClient();
        sftpClient.put(fileloaded.getAbsolutePath(), backupshared+"/"+filenameReading);
        closeSecurellySFTPConnection(client, sftpClient);      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      closeSecurellySFTPConnection(client, sftpClient);
      throw new ProtocolInitException(e.getMessage());
    }
  }
  
  /**
   * Closes the SFTP channel before the SSH connection, skipping nulls and only logging close
   * errors, so this cleanup never throws.
   */
  private void closeSecurellySFTPConnection(SSHClient client, SFTPClient sftpClient) {
    if(sftpClient!=null) {
      try {
        sftpClient.close();
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
    }
    if(client!=null) {
      try {
        client.close();
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
    }
  }

  /**
   * Writes the stream into a new temporary file whose name starts with the picked file name;
   * File.createTempFile rejects a prefix shorter than three characters.
   */
  private void createFileLoaded(InputStream inputStream, String filename) throws IOException {
    fileloaded = File.createTempFile(filename, null);
    FileUtils.copyInputStreamToFile(inputStream, fileloaded);
    // Closing here finishes the transfer, which the FTP path depends on before calling
    // completePendingCommand.
    inputStream.close();
  }

  /**
   * Loads the whole file into allfile using the platform default charset; a read error is only
   * logged and leaves allfile as it was.
   */
  private void readAllFile(File file) {

    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));
      allfile = IOUtils.toString(br);
    } catch (IOException e) {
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
   * Returns the direct children of the node, each cast to Element, as a new list; a node with no
   * children gives null, which readData treats as nothing to evaluate.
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

  /**
   * Evaluates every variable against the content loaded by init, then deletes the temporary file
   * and decides whether the loaded text is kept for another line-by-line cycle.
   */
  @Override
  public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
    List<DeviceData> returnData = new ArrayList<>();

    // Becomes false as soon as any variable asks for "readlinebyline"; the text is then kept after
    // this call and the line index advances.
    boolean isAllInOneCicle = true;
    
    if (readEnabled) {
      Date date = new Date();
      for (Variable variable : variablesToRead) {

        try {

          GroovyShell shell = null;
          Object value = null;
          FileVariable var = (FileVariable) variable;

          // The file name is set first, but any command or property result found below replaces
          // it.
          if (StringUtils.isNotEmpty(var.getXmlType()) && var.getXmlType().equals("NAMEFILEREADING")) {
            value = filenameReading;
          }

          if(isAllInOneCicle && StringUtils.isNotEmpty(var.getCustomMachineName()) && var.getCustomMachineName().equals("readlinebyline")) {
            isAllInOneCicle = false;
          }
          switch (fileType) {
          case CSV:
          case TXT:

            // Valuta il comando sulla riga corrente (readlinebyline) o sull'intero file
            if (allfile != null && !StringUtils.isBlank(var.getCommand())) {
              if (StringUtils.isNotEmpty(var.getCustomMachineName()) && var.getCustomMachineName().equals("readlinebyline")) {
                // Only the line at indexraw is bound, as allfileraw, so each poll gives the script
                // the next line of the same file.
                String allfileraw = allfile.split("\n")[indexraw];
                Binding binding = new Binding();
                binding.setVariable("allfileraw", allfileraw);
                shell = new GroovyShell(binding);
                if (shell != null) {
                  // Unlike the whole-file branch, a script error here is not turned into null
                  // locally; the per-variable catch logs it and skips the variable.
                  value = shell.evaluate(var.getCommand());
                }
              } else {
                Binding binding = new Binding();
                binding.setVariable("allfile", allfile);
                shell = new GroovyShell(binding);
                if (shell != null) {
                  try {
                    value = shell.evaluate(var.getCommand());
                  } catch (Exception e) {
                    value = null;
                  }
                }
              }
            }

            break;

          case INI:
          case PROPERTIES:
            // Works only when property, separator and comment marker are all set; the first
            // non-comment row that matches wins.
            if (allfile != null && !StringUtils.isBlank(var.getProperty()) && !StringUtils.isBlank(var.getSeparator()) && !StringUtils.isBlank(var.getCommentFormat())) {
              List<String> listRows = Arrays.asList(allfile.split("\n"));
              for (int i = 0; i < listRows.size(); i++) {
                String row = listRows.get(i);
                if (!StringUtils.isBlank(row)) {
                  if(!row.trim().startsWith(var.getCommentFormat())) {
                    row = row.trim();
                    // Spaces are removed just for the prefix test, so "temp = 21.5" matches
                    // property "temp" with separator "=".
                    String rowNotBlank = row.replaceAll(" ", "");
                    if (rowNotBlank.startsWith(var.getProperty() + var.getSeparator())) {
                      // String.split treats the separator, and the comment marker below, as
                      // regular expressions.
                      String[] splitted = row.split(var.getSeparator());
                      if (splitted.length > 1 && !StringUtils.isBlank(splitted[1])) {
                        String split = splitted[1].trim();
                        // For "temp = 21.5 # sensor" with comment "#", the text after the
                        // separator is "21.5 # sensor", and the part before the marker, "21.5 ",
                        // becomes the value.
                        value = (split.contains(var.getCommentFormat())) ? split.split(var.getCommentFormat())[0] : split;
                        // Leaves the row loop, not the switch, so later rows cannot overwrite the
                        // first match.
                        break;
                      }
                    }
                  }
                }
              }
            }

            break;
          case XML:
            if (elements != null && !StringUtils.isBlank(var.getCommand())) {
              Binding binding = new Binding();
              binding.setVariable("elements", elements);
              shell = new GroovyShell(binding);
              try {
                if (shell != null) {
                  value = shell.evaluate(var.getCommand());
                }
              } catch (Exception e) {
                value = null;
              }
            }
            break;

          default:
            break;

          }

          if (value != null) {
            switch (var.getReturnDataType()) {
            case NUMERIC:
              // The value is trimmed before parsing, so "21.5 " becomes 21.5; text that is not a
              // number throws and the variable is skipped.
              returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
              break;
            case BOOLEAN:
              // Boolean(String) yields true only for "true", ignoring case; any other text yields
              // false.
              returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
              break;
            case STRING:
              returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
              break;
            }
          }
        } catch (Exception e) {
          // One variable's failure is only logged, so the remaining variables are still read in
          // this cycle.
          logger.error(e.getMessage());
        }

      }

      if (fileloaded != null) {
        fileloaded.delete();
        fileloaded = null;
      }
    }
    // Whole-file mode always drops the text, so the next init fetches a new file.
    if(isAllInOneCicle) {
      allfile = null;
      indexraw = 0;
    }else {
      if(allfile != null && indexraw < allfile.split("\n").length){
        indexraw++;
      } else {
        allfile = null;
        indexraw = 0;
      }
    }
    return returnData;
  }

  /**
   * Nothing needs releasing here; readData already removes the temporary file after each read.
   */
  @Override
  public void cleanup() {
  }

  /**
   * Closes the connections kept between polls and nulls them so a later init reconnects; SFTP
   * opens and closes its connection on every call, and folder reading holds none.
   */
  @Override
  public void shutdown() {
    switch (protocolType) {
    case  FTP :
      ShareFolderConnection.disconnectFtpClient(ftpClient);
      ftpClient = null;
      break;
    case  SAMBA:
      try {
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

  @Override
  public void onWebloggerRestart() {
    // A restart releases the same connections as a shutdown.
    shutdown();
  }
}
