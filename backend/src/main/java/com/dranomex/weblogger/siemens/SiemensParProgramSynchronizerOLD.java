/*
 * Runs as a background thread that keeps one Siemens CNC's part-program folder in step with two
 * Dropbox folders. On start it picks the first device whose protocol is Siemens, checks the sync
 * flag in weblogger.properties, gets a registered HMI client or creates one, and takes a snapshot
 * of the CNC file list. After that, each cycle sleeps, creates any missing Dropbox folders, copies
 * files from the "toCNC" folder onto the CNC and deletes them from Dropbox, and uploads to the
 * "history" folder any CNC program that is new or newer than in the snapshot. The snapshot,
 * carried from cycle to cycle in run, decides which files count as new.
 */
package com.dranomex.weblogger.siemens;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.sl.NodeInfo;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapGenericResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensParProgramSynchronizerOLD extends Thread implements Runnable {

	/**
	 * The Dropbox credentials are read once, when the object is built; a cycle is skipped while
	 * any of them is null.
	 */
	private String				APP_KEY		= DropboxPropertiesConfiguration.getAppKey();
	private String				APP_SECRET	= DropboxPropertiesConfiguration.getAppSecret();
	private String				token		= DropboxPropertiesConfiguration.getToken();

	private Device				dev			= null;
	private boolean				isStopped	= false;
	/**
	 * This is static, so it is shared by every instance; run overwrites it from siemens.syncTimer.
	 * It is passed to Thread.sleep, so it is in milliseconds: the default 30000 means 30 seconds.
	 */
	private static int			DELAY_TIME	= 30000;
	/**
	 * Holds the transfer in progress, such as "Download file Dropbox: name", and is set back to
	 * empty after each file.
	 */
	private static String		status		= "";

	private static final Logger	logger		= LoggerFactory.getLogger(SiemensParProgramSynchronizerOLD.class);

	@Override
	public void run() {

		dev = getSiemensDevice();
		// With no Siemens device configured, the thread ends at once.
		if ( dev == null ) return;

		boolean syncEnabled;
		// A missing key counts as disabled.
		syncEnabled = getWebloggerProperties().containsKey("remoteBackup.dbx.siemens.partProgramSync.enabled") ? getWebloggerProperties().getBoolean("remoteBackup.dbx.siemens.partProgramSync.enabled") : false;
		if ( !syncEnabled ) return;

		DropboxService dropBoxService = null;

		String siemensDeviceRootFolder = "/" + SystemUtils.getSystemName();
		// For example, a system named PLANT1 and a device described as Lathe give "/PLANT1/Siemens
		// Lathe - toCNC".
		String downloadPath = siemensDeviceRootFolder + "/Siemens " + dev.getDescription() + " - toCNC";
		String uploadPath = siemensDeviceRootFolder + "/Siemens " + dev.getDescription() + " - history";

		// Remote CNC Working Path
		String workingDirectoryOnCNC = getWebloggerProperties().containsKey("siemens.workingDirectoryOnCNC") ? getWebloggerProperties().getString("siemens.workingDirectoryOnCNC") : "//NC";

		// DELAY_TIME
		DELAY_TIME = getWebloggerProperties().containsKey("siemens.syncTimer") ? getWebloggerProperties().getInt("siemens.syncTimer") : 30000;

		// Save CNC Working Path property
		setProperty("siemens.workingDirectoryOnCNC", workingDirectoryOnCNC);

		// Old CNC Program List
		List<NodeInfo> oldCNCProgramList = null;

		// Establish the connection with the CNC
		HMIClient client = null;

		// The version is lowercased so the powerline and solutionline checks below ignore case; an
		// empty version becomes null and ends in the ProtocolInitException.
		String version = !StringUtils.isEmpty(dev.getVersion()) ? dev.getVersion().toLowerCase() : null;
		String ip = dev.getConfig().getIpAddress();
		Integer port = dev.getConfig().getPort();
		try {
			// The client is cached in the registry under a key built from the device id, so later
			// runs reuse the same client object.
			if ( WebLoggerRegistry.contains("SIEMENS_HMI_CONN_" + dev.getDeviceId()) ) {
				client = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_" + dev.getDeviceId());
			} else {

				if ( !StringUtils.isEmpty(version) && version.contains("powerline") ) {
					client = new PlHMIClient(ip, port);
				} else if ( !StringUtils.isEmpty(version) && version.contains("solutionline") ) {
					client = new SlHMIClient(ip, port);
				} else {
					throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
				}

				WebLoggerRegistry.register("SIEMENS_HMI_CONN_" + dev.getDeviceId(), client);
			}

			boolean connOk = client.checkConnection();
			if ( !connOk ) {
				logger.info("HMIClient not connected. Try to connect...");
				client.connect();
				logger.info("HMIClient connected");
			}
			// This first listing is the baseline: programs already on the CNC are uploaded only
			// after their write time changes. If the listing fails, it is null.
			oldCNCProgramList = fileListOnCNC(client, workingDirectoryOnCNC);
			// The connection is closed after the snapshot; each cycle reconnects through
			// checkConnection and closes again in the finally block.
			client.disconnect();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		while (!isStopped) {

			try {

				// The sleep comes before any work, so the first sync happens one DELAY_TIME after
				// start.
				Thread.sleep(DELAY_TIME);

				boolean connOk = client.checkConnection();
				if ( !connOk ) {
					logger.info("HMIClient not connected. Try to connect...");
					client.connect();
					logger.info("HMIClient connected");
				}

				boolean isConnectionAvailable = testInternetConnection();
				boolean isBackupEnabled = DropboxPropertiesConfiguration.isBackupEnabled();
				// A skipped cycle still runs the finally block, so the CNC connection is closed.
				if ( !isConnectionAvailable || !isBackupEnabled || APP_KEY == null || APP_SECRET == null || token == null || dev == null ) {
					// Connection not available or backup disabled, do nothing
					continue;
				}

				dropBoxService = new DropboxService(APP_KEY, APP_SECRET, token);
				try {
					List<String> folders = dropBoxService.getFolders("");
					// A folder is created only when its path is missing from the returned list. A
					// DbxException is printed, and the cycle goes on.
					boolean existsRootFolder = folders.contains(siemensDeviceRootFolder);

					if ( !existsRootFolder ) dropBoxService.createFolder(siemensDeviceRootFolder);

					folders = dropBoxService.getFolders(siemensDeviceRootFolder);
					if ( !folders.contains(downloadPath) ) {
						dropBoxService.createFolder(downloadPath);
					}
					if ( !folders.contains(uploadPath) ) {
						dropBoxService.createFolder(uploadPath);
					}
				} catch (DbxException e) {
					e.printStackTrace();
				}

				isConnectionAvailable = testInternetConnection();
				if ( !isConnectionAvailable ) continue;
				// The rest of the cycle is skipped when the Dropbox service reports that it is
				// unreachable.
				if ( dropBoxService.getState().equals(DropboxService.State.DROPBOX_UNREACHABLE) ) continue;
				if ( StringUtils.isEmpty(workingDirectoryOnCNC) ) continue;

				// Download step
				List<Metadata> fileListOnDropBoxToDownload = dropBoxService.getFolderChildrenMetadata(downloadPath);
				if ( fileListOnDropBoxToDownload != null && !fileListOnDropBoxToDownload.isEmpty() ) {
					for (Metadata entry : fileListOnDropBoxToDownload) {
						// Folders inside toCNC are ignored; only files are copied.
						if ( !(entry instanceof FileMetadata) ) {
							continue;
						}

						// If a program with the same base name (ignoring case) is already on the
						// CNC, the Dropbox file is left in place and checked again every cycle.
						boolean fileExists = isParProgramPresentOnCNC(client, workingDirectoryOnCNC, entry.getName());

						if ( !fileExists ) {
							status = "Download file Dropbox: " + entry.getName();
							File file = dropBoxService.downloadFile(entry.getPathDisplay());

							if ( file != null ) {

								SlCapError error = client.copyFile(file.getAbsolutePath(), workingDirectoryOnCNC + "/" + entry.getName());
								// A null error or code 0 counts as a successful copy.
								if ( error == null || (error != null && error.getCode() == 0) ) {
									List<NodeInfo> afterCopyList = fileListOnCNC(client, workingDirectoryOnCNC);
									// The downloaded program is added to the snapshot with the
									// same timestamp the next listing will show. The upload step
									// then does not treat it as new and send it back to history.
									if ( oldCNCProgramList == null ) {
										oldCNCProgramList = afterCopyList;
									} else if ( afterCopyList != null ) {
										for (NodeInfo info : afterCopyList) {
											if ( info.getBaseName().equalsIgnoreCase(entry.getName()) ) oldCNCProgramList.add(info);
										}
									}
									// The local file and the Dropbox original are removed only
									// after a successful copy; on failure the Dropbox file stays,
									// so it is tried again next cycle.
									FileUtils.deleteQuietly(file);
									dropBoxService.deleteFileOrFolder(entry.getPathDisplay());
								}
							}
							status = "";
						}

					}
				}

				// Upload step
				List<NodeInfo> newGeneratedFilesOnCNC = new ArrayList<NodeInfo>();
				List<NodeInfo> updatedCNCProgramList;

				// Ottengo la lista aggiornata dei file sulla macchina, se esiste una vecchia lista effettuo il confronto per trovare i nuovi file
				updatedCNCProgramList = fileListOnCNC(client, workingDirectoryOnCNC);
				// Without both lists there is nothing to compare, so the upload list stays empty.
				if ( oldCNCProgramList != null && updatedCNCProgramList != null ) {
					newGeneratedFilesOnCNC = searchForNewFilesOnCNC(oldCNCProgramList, updatedCNCProgramList);
				}

				// Ottengo la lista dei file presenti nella cartella di storico su Dropbox
				List<Metadata> filesOnRemoteHistoryFolder = dropBoxService.getFolderChildrenMetadata(uploadPath);

				for (NodeInfo newProg : newGeneratedFilesOnCNC) {
					status = "Upload file Dropbox: " + newProg;
					boolean exists = fileExistsOnOnlineHistory(filesOnRemoteHistoryFolder, newProg);

					// Se c'è già un file con il nome uquale va sovrascritto allora lo elimino prima di caricare quello aggiornato
					if ( exists ) {
						dropBoxService.deleteFileOrFolder(uploadPath + "/" + newProg);
					}

					// Scarico il file dalla macchina
					File f = new File(newProg.getBaseName());
					SlCapError error = client.copyFile(newProg.getPath(), f.getAbsolutePath());
					// Se la copia è andata a buon fine procedo ad inviare il file su dropbox
					if ( (error == null || error.getCode() == 0) && f != null && f.length() != 0 ) {
						FileInputStream fis = new FileInputStream(f);
						dropBoxService.uploadFile(uploadPath + "/" + f.getName(), fis, f.length());
						fis.close();
					}
					status = "";
				}

				// If the listing failed, this sets the snapshot to null, so the next cycle uploads
				// nothing and its own listing becomes the new baseline.
				oldCNCProgramList = updatedCNCProgramList;

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DbxException e) {
				e.printStackTrace();
			} finally {
				client.disconnect();
			}

		}

	}

	/**
	 * Compares the program's base name, ignoring case, with file entries only; an empty name or a
	 * null list gives false.
	 */
	private boolean fileExistsOnOnlineHistory(List<Metadata> filesOnHistory, NodeInfo filename) {
		if ( StringUtils.isEmpty(filename.getBaseName()) || filesOnHistory == null ) return false;

		for (Metadata history : filesOnHistory) {
			if ( !(history instanceof FileMetadata) ) {
				continue;
			}

			if ( filename.getBaseName().equalsIgnoreCase(history.getName()) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A program counts as new when no old entry has the same base name (ignoring case) with a
	 * write time at or after its own. For example, if the old A.MPF was written at 1000 and the
	 * new one at 2000, A.MPF is returned; at 1000 it is not. If either list is empty, the result
	 * is empty.
	 */
	private List<NodeInfo> searchForNewFilesOnCNC(List<NodeInfo> fileListOnCNC, List<NodeInfo> newFileListOnCNC) {
		List<NodeInfo> toReturn = new ArrayList<NodeInfo>();
		if ( fileListOnCNC == null || fileListOnCNC.isEmpty() || newFileListOnCNC == null || newFileListOnCNC.isEmpty() ) {
			return toReturn;
		}

		for (NodeInfo newProg : newFileListOnCNC) {
			boolean finded = false;
			for (NodeInfo oldProg : fileListOnCNC) {

				// Date.after here is the same as comparing the raw timestamps with >.
				Date oldDate = new Date(oldProg.getLastWriteTimestamp());
				Date newDate = new Date(newProg.getLastWriteTimestamp());

				if ( newProg.getBaseName().equalsIgnoreCase(oldProg.getBaseName()) && !newDate.after(oldDate) ) {
					finded = true;
					break;
				}
			}
			if ( !finded ) {
				toReturn.add(newProg);
			}
		}
		return toReturn;
	}

	/**
	 * Returns the first device whose protocol equals "Siemens", ignoring case.
	 */
	private Device getSiemensDevice() {
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();

		for (Device dev : devices) {
			if ( dev.getProtocol().equalsIgnoreCase("Siemens") ) return dev;
		}

		return null;
	}

	/**
	 * Fetches the shared configuration from the registry on every call, so changes made through
	 * setProperty are seen by later reads.
	 */
	private static PropertiesConfiguration getWebloggerProperties() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		return config.getConfig("weblogger.properties");
	}

	private void setProperty(String propertyName, String value) {

		// A blank value removes the key; any other value is stored with surrounding whitespace
		// removed.
		if ( StringUtils.isBlank(value) ) {
			getWebloggerProperties().clearProperty(propertyName); // delete property
		} else {
			getWebloggerProperties().setProperty(propertyName, StringUtils.stripToEmpty(value)); // save property
		}
	}

	public static boolean testInternetConnection() {
		boolean result = false;
		Socket sock = new Socket();
		InetSocketAddress addr = new InetSocketAddress("www.google.com", 80);
		try {
			sock.connect(addr, 15000);
			result = true;
		} catch (IOException e) {
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Lists the folder again on every call. A listing IOException gives false, so the caller
	 * downloads the file as if it were absent.
	 */
	private boolean isParProgramPresentOnCNC(HMIClient client, String workingDirectoryOnCNC, String fileName) {
		SlCapGenericResult<NodeInfo[]> nodeList;
		try {
			nodeList = client.listFolder(workingDirectoryOnCNC);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		if ( nodeList != null && nodeList.getValue() != null ) {
			for (NodeInfo info : nodeList.getValue()) {
				if ( !info.isFolder() ) {

					if ( info.getBaseName().equalsIgnoreCase(fileName) ) {
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the listing fails or has no value. It also returns null when the folder
	 * holds only subfolders or nothing, because the list is created only when the first file is
	 * found.
	 */
	private List<NodeInfo> fileListOnCNC(HMIClient client, String workingDirectoryOnCNC) {
		List<NodeInfo> nodes = null;
		SlCapGenericResult<NodeInfo[]> nodeList;
		try {
			nodeList = client.listFolder(workingDirectoryOnCNC);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if ( nodeList != null && nodeList.getValue() != null ) {
			for (NodeInfo info : nodeList.getValue()) {
				if ( !info.isFolder() ) {
					nodes = (nodes == null) ? new ArrayList<NodeInfo>() : nodes;
					nodes.add(info);
				}
			}
		} else {
			return null;
		}
		return nodes;
	}

	/**
	 * The loop checks the flag only at the top of each iteration, so the thread ends after the
	 * current sleep and cycle finish.
	 */
	public void stopParProgramSynchronizer() {
		isStopped = true;
	}

}
