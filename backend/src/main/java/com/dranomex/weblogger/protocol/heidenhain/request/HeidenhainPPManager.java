package com.dranomex.weblogger.protocol.heidenhain.request;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every operation opens the connection if needed and closes it in finally, so no socket survives
 * between calls.
 */
public class HeidenhainPPManager implements IPPManager {

	private final Logger logger = LoggerFactory.getLogger(HeidenhainPPManager.class);

	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	private int devId;

	private Socket socket = null;
	private String ip = null;
	private int port = -1;
	private int timeout = -1;

	//using a string with this structure as a stream-file-end reached recognition tag
	private static final String ENDSTREAM = "$$$";

	//separator on path for Heidenhain device, we assume a windows-like path, i.e. with '\' as separator
	private static final String PATH_SEPARATOR = "\\";

	//change these values to adapt this class to the deployed CN
	public HeidenhainPPManager(int devId) {
		// Address, port and the 5000 ms read timeout are fixed here, not read from the device
		// configuration.
		this.devId = devId;
		//TODO recupero da XmodDevice i parametri di comunicazione relativamente al protocollo
		this.ip = "127.0.0.1";
		this.port = 8888;
		this.timeout = 5000;
	}

	@Override
	public void connect() throws UnknownHostException, IOException {

		if (socket == null) {
			socket = new Socket(ip, port);
			socket.setSoTimeout(timeout);
		} else if (!socket.isClosed() && socket.isConnected()) {
			if (!socket.getInetAddress().isReachable(timeout)) {
				try {
					socket.close();
				} catch (Exception e) {
				}
				socket = new Socket(ip, port);
				socket.setSoTimeout(timeout);
			}
		} else {
			socket = new Socket(ip, port);
			socket.setSoTimeout(timeout);
		}
	}

	@Override
	public void disconnect() {
		//NB: I PROCESSI DI COMUNICAZIONE VERSO IL DEVICE VANNO FATTI CHIUDENDO SUBITO LA CONNESSIONE
		if (socket != null) {
			try {
				this.sendCallToHeidenhain(HeidenhainRequests.endStreamRequest()); //send endstream in order to allow CN to close its side of the connection
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				socket.getOutputStream().close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				socket.getInputStream().close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				socket.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			socket = null;
		}
	}

	public String sendCallToHeidenhain(String request) throws IOException {
		//NB: ogni chiamata implica chiusura della conenssione!
		//check and eventually reconnecting
		if (!socket.isConnected() || socket.isClosed()) {
			try {
				this.connect();
			} catch (IOException e) {
				logger.error(e.getMessage());
				throw e;
			}
		}

		BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));

		bufferedWriter.flush();
		bufferedWriter.write(request, 0, request.length());
		bufferedWriter.flush();
		StringBuilder sb = new StringBuilder();
		String str;
		while ((str = bufferedReader.readLine()) != null) {
			if (str.contains(ENDSTREAM)) { //this string is used as a stream-file-end reached recognition tag
				str = str.substring(0, str.indexOf(ENDSTREAM));
				sb.append(str);
				break;
			} else {
				sb.append(str + "\n");
			}
		}

		return sb.toString();
	}

	@Override
	public boolean createSubDirectory(String parentFolder, String newDirName) {
		if (!StringUtils.isEmpty(parentFolder) && !StringUtils.isEmpty(newDirName)) {
			try {

				if (socket == null) {
					this.connect();
				}

				StringBuilder completePath = new StringBuilder();
				completePath.append(parentFolder);
				if (!parentFolder.endsWith(PATH_SEPARATOR)) {
					completePath.append(PATH_SEPARATOR);
				}
				completePath.append(newDirName);
				String response = this.sendCallToHeidenhain(HeidenhainRequests.makeNewFolderRequest(completePath.toString()));
				return Boolean.valueOf(response);
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				// disconnect runs even after a successful return, ending the connection opened for
				// this call.
				this.disconnect();
			}
		}
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String folderPath) {
		if (!StringUtils.isEmpty(folderPath)) {
			try {

				if (socket == null) {
					this.connect();
				}

				String response = this.sendCallToHeidenhain(HeidenhainRequests.deleteFolderRequest(folderPath));
				return Boolean.valueOf(response);
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				this.disconnect();
			}
		}
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		if (!StringUtils.isEmpty(filePath)) {
			try {

				if (socket == null) {
					this.connect();
				}

				String response = this.sendCallToHeidenhain(HeidenhainRequests.deleteFileRequest(filePath));
				return Boolean.valueOf(response);
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				this.disconnect();
			}
		}
		return false;
	}

	@Override
	public File downloadFileFromCN(String sourceFilePath) {
		if (!StringUtils.isEmpty(sourceFilePath)) {
			try {
				if (socket == null) {
					this.connect();
				}

				String fileName = this.parseFileName(sourceFilePath);
				File file = new File(fileName);
				String response = this.sendCallToHeidenhain(HeidenhainRequests.downloadFileRequest(sourceFilePath, file.getAbsolutePath()));
				if (!Boolean.valueOf(response)) {
					return null;
				}
				return file;
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				this.disconnect();
			}
		}
		return null;
	}

	@Override
	public List<PPMetadata> listDirectory(String folderPath) {
		// Returns an empty list, never null, for an empty path, an empty reply or any failure,
		// including a malformed entry.
		List<PPMetadata> elements = new ArrayList<>();
		if (!StringUtils.isEmpty(folderPath)) {
			try {
				// Here a closed or unconnected socket also triggers a reconnect, not only a null
				// one.
				if (socket == null || socket.isClosed() || !socket.isConnected()) {
					this.connect();
				}

				String response = null;
				response = this.sendCallToHeidenhain(HeidenhainRequests.listFolderRequest(folderPath));

				if (StringUtils.isEmpty(response)) {
					return elements;
				}

				String[] entries = response.split("\n");
				for (String entry : entries) {
					String[] ent = entry.split(",");
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					Date dt = null;
					try {
						dt = sf.parse(ent[2]);
					} catch (ParseException e) {
						logger.error(e.getMessage());
					}

					PPMetadata element;
					if (ent[3].equalsIgnoreCase("D")) {
						String tmp = ent[0].substring(0, ent[0].length() - 1); //removes the '\' at the end of the directory path returned by the CN
						String name = tmp.substring(tmp.lastIndexOf("\\") + 1);
						// Folder size is 0, and a date that fails to parse gives a null time
						// rather than the current time.
						element = new PPMetadata(name, ent[0], null, false, 0l, dt != null ? dt.getTime() : null);
					} else {
						String name = ent[0].substring(ent[0].lastIndexOf("\\") + 1);
						element = new PPMetadata(name, ent[0], null, true, Long.parseLong(ent[1]), dt != null ? dt.getTime() : null);
					}
					elements.add(element);
				}
				return elements;
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				this.disconnect();
			}
		}
		return elements;
	}

	public String parseFileName(String filePath) {
		if (!StringUtils.isEmpty(filePath)) {
			return filePath.substring(filePath.lastIndexOf("\\") + 1);
		}
		return null;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		try {
			if (socket == null) {
				this.connect();
			}

			String fileName = file.getName();
			// getName has no directory part, so destFilePath must end with '\' for the result to
			// land inside that folder.
			String response = this.sendCallToHeidenhain(HeidenhainRequests.uploadFileRequest(file.getAbsolutePath(), destFilePath + fileName));
			return Boolean.valueOf(response);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			this.disconnect();
		}
		return false;
	}

	@Override
	public String translateToRealPath(String fakePath) {

		if (fakePath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// A FOLDER alias gets a trailing "/", so "programs" does not match
					// "programs2/...". Matching uses contains, not a prefix test. The first
					// matching entry in list order wins, and every occurrence of the alias is
					// replaced. E.g. alias "programs" with path "TNC:\nc_prog\" turns
					// "programs/a.h" into "TNC:\nc_prog\a.h".
					if (fakePath.contains((entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/")) ? entry.getAlias() + "/" : entry.getAlias())) {
						fakePath = fakePath.replace((entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/")) ? entry.getAlias() + "/"
								: entry.getAlias(), entry.getPath());
						fakePath = fakePath.replace("/", PATH_SEPARATOR);
						return fakePath;
					}
				}
			}
			// caso in cui non è stata trovata alcuna corrispondenza dell' 'alias', dunque la path non viene modificata ma
			// si modifica il separatore di path in accordo alle caratteristiche specifiche del PLC
			fakePath = fakePath.replace("/", PATH_SEPARATOR);
			return fakePath;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		FileFolder entry4Replacing = null;

		if (realPath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			// With no configured entries the result is null. With entries but no match, realPath
			// comes back unchanged, still using '\'.
			if (entries != null) {
				int pathDepth = 0;
				// si individua la FileFolder che matcha con più segmenti della path
				// in modo di sostituire quest'ultima anziché un livello superiore
				// TODO Per ora si assume che non esistano path sovrapposte ma disgiunte di più livelli
				for (FileFolder entry : entries) {
					// Picks the entry with the deepest configured path that occurs in realPath. On
					// equal depth the first one found is kept.
					if ((realPath.contains(entry.getPath()) && this.measurePathDepth(entry.getPath()) > pathDepth)) {
						pathDepth = this.measurePathDepth(entry.getPath());
						entry4Replacing = entry;
					}
				}
				// caso in cui è stata trovata una match con il path settato sul PLC
				if (entry4Replacing != null) {
					// Replaces the matched path with the alias, then turns every '\' into '/'.
					// E.g. "TNC:\nc_prog\a.h" with path "TNC:\nc_prog\" and FOLDER alias
					// "programs" gives "programs/a.h".
					realPath = realPath.replace(entry4Replacing.getPath(),
							(entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith("/")) ? entry4Replacing.getAlias() + "/"
									: entry4Replacing.getAlias());
					realPath = realPath.replace(PATH_SEPARATOR, "/");
					return realPath;
				}
				// caso in cui non vi è cui è stata trovata una match con il path settato sul PLC
				// la path non viene modificata
				return realPath;
			}
		}
		return null;
	}

	private int measurePathDepth(String path) {
		int depth = 0;
		if (path != null) {
			// Pattern.quote is needed because a lone backslash is not a valid regex. split drops
			// trailing empty strings, so "TNC:\nc_prog\" and "TNC:\nc_prog" both give 2.
			String[] splitted = path.split(Pattern.quote(PATH_SEPARATOR));
			depth = splitted.length;
		}
		return depth;
	}

	/**
	 * recupera le informazioni relativamente al file system supportato dal device
	 * 
	 * @param xmodKey
	 * @return
	 */
	public List<FileFolder> getFilesFolders(XmodKey xmodKey) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(xmodKey, this.devId);
	}

	@Override
	public String getRootDir() {
		return "TNC:\\";
	}
}
