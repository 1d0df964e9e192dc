/*
 * Manages part programs on a CNC device over a local TCP endpoint, using one request per
 * connection. Each operation opens the socket if needed, writes a single request built by
 * FanucRequests, and reads response lines until the peer ends the stream or the 3000 ms read
 * timeout fires; it then disconnects in a finally block. Paths containing //CNC_MEM/ select the
 * newer request and listing formats, and all other paths select the older O-number formats.
 * Listing lines become PPMetadata records, and the two translate methods map between device paths
 * and aliases from the FileFolder entries configured for this device id. All operations share one
 * unsynchronized socket field that each resets to null, so calls on one instance must run one at a
 * time.
 */
package com.dranomex.weblogger.protocol.fanuc.request;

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
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanucPPManager implements IPPManager {

	private final Logger logger = LoggerFactory.getLogger(FanucPPManager.class);

	// --------------------------------------------------- [Constants] ---------------------------------------------------

	private static final String ERR_MESSAGE = "ReturnError:";
	/**
	 * Together with ERR_MESSAGE, these markers are searched for anywhere in a response; any one of
	 * them makes a download return null and an upload return false.
	 */
	private static final String INPUT_MESSAGE = "InputError";
	private static final String EXCEPTION_MESSAGE = "EXCEPTION";

	/**
	 * Marks a new-format path. Every method tests for it with contains, so it may appear anywhere
	 * in the string, and getRootDir builds on it.
	 */
	private static final String FANUC_ROOT_FOLDER = "//CNC_MEM/";

	private static final String PATH_SEPARATOR = "/";

	// --------------------------------------------------- [Properties] --------------------------------------------------

	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	/**
	 * Both services are looked up from the registry when the instance is created. xcfg supplies
	 * the device key and xmod the file and folder entries for path translation.
	 */
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);

	// --------------------------------------------------- [Attributes] --------------------------------------------------

	private int devId;
	/**
	 * Null whenever no request is in flight: disconnect sets it back, and most operations test for
	 * null to decide whether to connect.
	 */
	private Socket socket;
	private String ip;
	private int port;
	/**
	 * Read timeout in milliseconds, also reused as the reachability probe timeout in connect.
	 */
	private int timeout;

	// --------------------------------------------------- [Constructor] -------------------------------------------------

	public FanucPPManager(int devId) {
		this.socket = null;
		this.ip = null;
		this.port = -1;
		this.timeout = 3000;
		this.devId = devId;
		// The endpoint is always the loopback address on port 5555. devId is only used to look up
		// this device's path mappings, not to choose the connection.
		this.ip = "127.0.0.1";
		this.port = 5555;
	}

	// --------------------------------------------------- [Working methods] ---------------------------------------------

	public boolean isConnected() {
		// Socket.isConnected stays true after a socket has been closed, so this reports false
		// after disconnect only because disconnect nulls the field.
		return socket != null && socket.isConnected();
	}

	@Override
	public void connect() throws UnknownHostException, IOException {
		// There are three cases: no socket, a closed or never-connected socket, or an apparently
		// live one, which is probed before reuse. Every new socket gets the read timeout so a
		// blocking read cannot wait forever.
		if (socket == null) {
			this.socket = new Socket(ip, port);
			socket.setSoTimeout(timeout);
		} else if (socket.isClosed() || !socket.isConnected()) {
			this.socket = new Socket(ip, port);
			socket.setSoTimeout(timeout);
		} else
			{
			/*
			 * The socket looks connected: check that the device is still
			 * reachable, otherwise reopen the connection
			 */
			if (!socket.getInetAddress().isReachable(timeout)) {
				// Close errors are ignored because the old socket is replaced right after.
				try {
					socket.close();
				} catch (Exception e) {
				}
				this.socket = new Socket(ip, port);
				socket.setSoTimeout(timeout);

			}
		}

	}

	@Override
	public void disconnect() {
		// Streams and socket are closed separately, each ignoring its own failure, so one failing
		// close does not skip the rest. Nulling the field makes the next operation open a fresh
		// connection, which each request needs because a response ends only when the stream ends.
		if (socket != null) {
			try {
				socket.getOutputStream().close();
			} catch (Exception e) {
			}
			try {
				socket.getInputStream().close();
			} catch (Exception e) {
			}
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
	}

	/*
	 * Recursive method, list all files given a root path
	 */
	public List<PPMetadata> listAllFiles(String rootPath) {

		List<PPMetadata> toReturn = new ArrayList<>();
		// Listed before connecting, since listDirectory opens and closes its own connection.
		List<PPMetadata> temp = listDirectory(rootPath);
		try {
			// Check if the socket is connected
			if (socket == null || socket.isClosed() || !socket.isConnected()) {
				// If a subdirectory follows, the first recursive listDirectory reuses this
				// connection and closes it; later calls reconnect on their own.
				connect();
			}
			for (PPMetadata metadata : temp) {
				if (metadata.isFile()) {
					toReturn.add(metadata);
				} else {
					// Depth-first: a directory's files are inserted where the directory appeared,
					// so output order follows the device listing.
					toReturn.addAll(listAllFiles(metadata.getPath()));
				}
			}
		} catch (Exception e) {
			// A failure ends this level of the walk, returning the files gathered so far.
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return toReturn;
	}

	@Override
	public List<PPMetadata> listDirectory(String folder) {

		List<PPMetadata> elements = new ArrayList<PPMetadata>();

		try {

			if (socket == null || socket.isClosed() || !socket.isConnected()) {
				// Create a new connection
				connect();
			}

			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "UTF8"));

			// The old-format request takes no folder argument, so the response does not depend on
			// which non-CNC_MEM folder is passed.
			if (!folder.contains(FANUC_ROOT_FOLDER)) {
				// OLD FANUC: get root directory files
				bufferedWriter.write(FanucRequests.listFilesRequest());
			} else {
				// NEW FANUC: list directory
				bufferedWriter.write(FanucRequests.listFolderRequest(folder));
			}
			bufferedWriter.flush();

			// Receive response
			String str;
			// Each response line is one comma-separated entry, and lines that parse to null are
			// dropped. A read timeout throws, which makes the method return null through the
			// catch.
			while ((str = bufferedReader.readLine()) != null) {
				String[] list = org.jvnet.jaxb2_commons.lang.StringUtils.split(str, ',');
				if (list != null) {
					if (!folder.contains(FANUC_ROOT_FOLDER)) {
						PPMetadata elem = parseFanucFilesForOldFanuc(list);
						if (elem != null) {
							elements.add(elem);
						}
					} else {
						PPMetadata elem = parseFanucElement(list);
						if (elem != null) {
							elements.add(elem);
						}
					}
				}

			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			// Callers get null on failure but an empty list when the device lists nothing.
			return null;
		} finally {
			disconnect();
		}
		return elements;
	}

	@Override
	public File downloadFileFromCN(String path) {

		try {
			if (socket == null) {
				connect();
			}

			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "UTF8"));

			bufferedWriter.flush();

			if (!path.contains(FANUC_ROOT_FOLDER)) {
				// OLD FANUC: Upload file
				String oName = FanucRequests.getOName(path);
				bufferedWriter.write(FanucRequests.uploadFileRequest(oName));
			} else {
				// NEW FANUC: Upload file
				bufferedWriter.write(FanucRequests.uploadNewFileRequest(path));
			}

			bufferedWriter.flush();

			// Receive response
			String str;
			StringBuilder sb = new StringBuilder();
			while ((str = bufferedReader.readLine()) != null) {
				// Lines are rejoined with \n whatever separator the device used.
				sb.append(str + "\n");
			}
			String program = sb.toString();
			// An empty response counts as failure, just like one carrying any of the three
			// markers, so a program whose text contains a marker is also rejected.
			if (!StringUtils.isEmpty(program)) {
				if (program.contains(ERR_MESSAGE) || program.contains(EXCEPTION_MESSAGE)
						|| program.contains(INPUT_MESSAGE)) {
					return null;
				}
			} else {
				return null;
			}
			// Prepare output file
			File file = new File(FanucRequests.parseNameWithoutPath(path));
			FileUtils.writeStringToFile(file, program);

			return file;

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return null;

	}

	@Override
	public boolean uploadFileToCN(File toWrite, String path) {
		try {

			if (socket == null) {
				connect();
			}

			// Read file
			BufferedReader reader = new BufferedReader(new FileReader(toWrite));
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			// Lines are rejoined with the host's line separator, so line endings sent depend on
			// the host, and a final separator is always appended.
			String ls = System.getProperty("line.separator");

			try {
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
					stringBuilder.append(ls);
				}
			} finally {
				reader.close();
			}
			String program = stringBuilder.toString();

			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "UTF8"));

			// write REQUEST
			bufferedWriter.flush();

			if (!path.contains(FANUC_ROOT_FOLDER)) {
				// OLD FANUC
				bufferedWriter.write(FanucRequests.downloadFileRequest(program));
			} else {
				// NEW FANUC: DOWNLOAD FILE
				bufferedWriter.write(FanucRequests.downloadNewFileRequest(path, program));
			}

			bufferedWriter.flush();

			// Receive response
			String result;
			StringBuilder sb = new StringBuilder();
			// Response lines are joined with no separator before the checks below.
			while ((result = bufferedReader.readLine()) != null) {
				sb.append(result);
			}

			result = sb.toString();

			/*
			 * The return value can be:
			 * 
			 * - 0 : others than 0 indicates a communication error
			 * 
			 * - String containing "ReturnError:", "EXCEPTION", "InputError"
			 * 
			 */

			if (result.contains(ERR_MESSAGE) || result.contains(EXCEPTION_MESSAGE) || result.contains(INPUT_MESSAGE)) {
				return false;
			} else {
				// Success needs the whole joined response to be exactly 0: a response of 0 gives
				// true, while 1 or 00 gives false.
				if (result.equalsIgnoreCase("0")) {
					return true;
				} else {
					return false;
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return false;
	}

	/**
	 * Turns one old-format line (number, size, comment, year, month, day, hour, minute) into a
	 * file entry; for example, 1234,5678,TEST,... gives name and path O1234 and size 5678. Parsing
	 * stops at the first bad or missing field, which is logged, leaving that field and later ones
	 * at zero or empty. An entry is still returned, and seconds are never read, so they stay 0.
	 */
	private PPMetadata parseFanucFilesForOldFanuc(String list[]) {
		Integer year = Integer.valueOf(0), month = Integer.valueOf(0), day = Integer.valueOf(0),
				hour = Integer.valueOf(0), minute = Integer.valueOf(0), second = Integer.valueOf(0);
		Long size = Long.valueOf(0L);
		String name = "", comment = "";

		try {
			// old Fanuc program names get the "O" prefix
			name = "O" + list[0];
			size = Long.parseLong(list[1]);
			comment = list[2];
			year = Integer.parseInt(list[3]);
			month = Integer.parseInt(list[4]);
			day = Integer.parseInt(list[5]);
			hour = Integer.parseInt(list[6]);
			minute = Integer.parseInt(list[7]);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// getInstance starts from the current time and only the listed fields are set, so
		// milliseconds keep their current value. Calendar months are zero-based, hence month - 1:
		// 5 becomes 4.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);

		return new PPMetadata(name, name, comment, true, size, calendar.getTimeInMillis());
	}

	/**
	 * Reads new-format fields in the order type, year, month, day, hour, minute, second, size,
	 * path, comment. A type that fails to parse, or any type other than 0 (directory) or 1 (file),
	 * gives null, which listDirectory drops.
	 */
	private PPMetadata parseFanucElement(String list[]) {
		Integer fileType = null, year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;
		Long size = 0L;
		String name = "", comment = "", path = "";

		try {
			fileType = Integer.parseInt(list[0]);
			year = Integer.parseInt(list[1]);
			month = Integer.parseInt(list[2]);
			day = Integer.parseInt(list[3]);
			hour = Integer.parseInt(list[4]);
			minute = Integer.parseInt(list[5]);
			second = Integer.parseInt(list[6]);
			size = Long.parseLong(list[7]);
			path = list[8];
			comment = list[9];
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (fileType != null) {
			if (fileType == 0) {
				// Directory
				// Find the directory name
				String tmp = path.substring(0, path.length() - 1);
				name = tmp.substring(tmp.lastIndexOf(PATH_SEPARATOR) + 1);
				return new PPMetadata(name, path, comment, false, size, new Date().getTime());
			} else if (fileType == 1) {
				// File
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.set(Calendar.DATE, day);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.SECOND, second);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.HOUR_OF_DAY, hour);

				// The file name is the text after the last separator; for example,
				// //CNC_MEM/USER/PATH1/O0001 gives O0001.
				name = path.substring(path.lastIndexOf(PATH_SEPARATOR) + 1);
				return new PPMetadata(name, path, comment, true, size, calendar.getTimeInMillis());
			}
		}
		return null;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		// Stays false when either name is empty; no request is sent then, though a connection is
		// still opened and closed.
		boolean result = false;

		try {
			if (socket == null) {
				connect();
			}

			if (!StringUtils.isEmpty(parentDir) && !StringUtils.isEmpty(newDir)) {

				// Exactly one separator is placed between the parts and at the end, so
				// //CNC_MEM/USER with NEW gives //CNC_MEM/USER/NEW/ whether or not the inputs
				// already end with /.
				StringBuilder fullPath = new StringBuilder();

				fullPath.append(parentDir);
				if (!parentDir.endsWith(PATH_SEPARATOR)) {
					fullPath.append(PATH_SEPARATOR);
				}
				fullPath.append(newDir);
				if (!newDir.endsWith(PATH_SEPARATOR)) {
					fullPath.append(PATH_SEPARATOR);
				}

				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF8"));
				bufferedWriter.flush();
				bufferedWriter.write(FanucRequests.createNewFileFolderRequest(fullPath.toString()));
				bufferedWriter.flush();

				// Receive response
				String readLine;
				StringBuilder sb = new StringBuilder();
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}

				// Only a response reading true, in any case, counts as success.
				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());
			}

		} catch (IOException e) {
			// Only IOException is caught here; other exceptions propagate after the finally block
			// disconnects.
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return result;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		boolean result = false;

		try {
			if (socket == null) {
				connect();
			}

			// A trailing / marks a directory path. deleteFile requires the opposite, and both
			// share the same new-format delete request.
			if (!StringUtils.isEmpty(path) && path.endsWith("/")) {

				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF8"));
				bufferedWriter.flush();
				bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(path));
				bufferedWriter.flush();

				// Receive response
				String readLine;
				StringBuilder sb = new StringBuilder();
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}

				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());
			}

		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return result;
	}

	@Override
	public boolean deleteFile(String filePath) {
		boolean result = false;

		try {
			if (socket == null) {
				connect();
			}

			if (!StringUtils.isEmpty(filePath) && !filePath.endsWith("/")) {

				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF8"));

				bufferedWriter.flush();

				// Old-format paths are deleted by O-name with a separate request, while new-format
				// ones reuse the directory delete request.
				if (!filePath.contains(FANUC_ROOT_FOLDER)) {
					// OLD FANUC: Delete file
					String oName = FanucRequests.getOName(filePath);
					bufferedWriter.write(FanucRequests.deleteOldFileRequest(oName));
				} else {
					// NEW FANUC: Delete file
					bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(filePath));
				}
				bufferedWriter.flush();

				// Receive response
				String readLine;
				StringBuilder sb = new StringBuilder();
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}

				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());
			}

		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			disconnect();
		}
		return result;
	}

	@Override
	public String translateToRealPath(String fakePath) {
		if (fakePath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// A FOLDER alias gets a trailing separator before matching, so alias PROG
					// matches PROG/O0001 but not PROG2/O0001. The first entry in list order whose
					// alias occurs anywhere wins, and every occurrence is replaced: with path
					// //CNC_MEM/USER/PATH1/, PROG/O0001 becomes //CNC_MEM/USER/PATH1/O0001.
					if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(PATH_SEPARATOR)
							? entry.getAlias() + PATH_SEPARATOR : entry.getAlias())) {
						return fakePath.replace(
								entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(PATH_SEPARATOR)
										? entry.getAlias() + PATH_SEPARATOR : entry.getAlias(),
								entry.getPath());
					}
				}
			}
			// With no matching entry, the path is returned unchanged; null input gives null.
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
			if (entries != null) {
				// Picks the entry whose path appears in realPath with the greatest depth, so the
				// most specific mapping wins. On equal depth the earlier entry is kept, because
				// the test is strictly greater.
				int pathDepth = 0;
				for (FileFolder entry : entries) {
					if (realPath.contains(entry.getPath()) && measurePathDepth(entry.getPath()) > pathDepth) {
						pathDepth = measurePathDepth(entry.getPath());
						entry4Replacing = entry;
					}
				}
				if (entry4Replacing != null) {
					// Mirrors translateToRealPath by adding a separator to FOLDER aliases:
					// //CNC_MEM/USER/PATH1/O0001 with the entry above gives PROG/O0001.
					return realPath.replace(entry4Replacing.getPath(), entry4Replacing.getType().equalsIgnoreCase("FOLDER")
							&& !entry4Replacing.getAlias().endsWith(PATH_SEPARATOR)
									? entry4Replacing.getAlias() + PATH_SEPARATOR : entry4Replacing.getAlias());
				} else {
					return realPath;
				}
			}
		}
		// Unlike translateToRealPath, a null entry list also yields null here rather than the
		// input.
		return null;
	}

	/**
	 * Counts split segments: String.split keeps leading empty strings but drops trailing ones, so
	 * //CNC_MEM/USER/ counts 4 and //CNC_MEM/USER/PATH1/ counts 5. A null path counts 0.
	 */
	private int measurePathDepth(String path) {
		int depth = 0;
		if (path != null) {
			String[] splitted = path.split(PATH_SEPARATOR);
			depth = splitted.length;
		}
		return depth;
	}

	public List<FileFolder> getFilesFolders(XmodKey key) {
		// Entries are fetched for this instance's devId; both translate methods pass a key
		// obtained from xcfg for the same id.
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		// Always //CNC_MEM/USER/, which is itself a new-format path.
		return FanucPPManager.FANUC_ROOT_FOLDER + "USER/";
	}
}
