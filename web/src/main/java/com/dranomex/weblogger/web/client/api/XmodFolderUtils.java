/*
 * Translates between the alias paths shown to clients and the real paths on a device, and answers
 * list, read, write, delete and create permission questions for either form, using the FileFolder
 * entries that the xmod configuration holds for an XmodKey. getRealPath replaces alias segments
 * with configured real paths, and parseAliasesPath does the reverse, with prefix handling chosen
 * by the device protocol string. The permission checks resolve a real path to its nearest
 * configured FileFolder, trying an exact match first and then each ancestor, and read that entry's
 * flag; they answer false when no entry is found. Every method is static and reads the folder list
 * from the registry on each call.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class XmodFolderUtils {

	/**
	 * Listing permission reuses the read flag; there is no separate list flag.
	 */
	public static boolean canListDirectory(XmodKey key, String fakePath) {
		String realPath = getRealPath(key, fakePath);
		if (realPath != null) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isRead();
			}
		}
		return false;
	}

	/**
	 * The RealPath variants skip alias translation and reject a null or empty path up front.
	 */
	public static boolean canListDirectoryRealPath(XmodKey key, String realPath) {
		if (!StringUtils.isEmpty(realPath)) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isRead();
			}
		}
		return false;
	}

	public static boolean canRead(XmodKey key, String fakePath) {
		String realPath = getRealPath(key, fakePath);
		if (realPath != null) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isRead();
			}
		}
		return false;
	}

	public static boolean canReadRealPath(XmodKey key, String realPath) {
		if (!StringUtils.isEmpty(realPath)) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isRead();
			}
		}
		return false;
	}

	public static boolean canWrite(XmodKey key, String fakePath) {
		String realPath = getRealPath(key, fakePath);
		if (realPath != null) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isWrite();
			}
		}
		return false;
	}

	public static boolean canWriteRealPath(XmodKey key, String realPath) {
		if (!StringUtils.isEmpty(realPath)) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isWrite();
			}
		}
		return false;
	}

	public static boolean canDelete(XmodKey key, String fakePath) {
		String realPath = getRealPath(key, fakePath);
		if (realPath != null) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isDelete();
			}
		}
		return false;
	}

	public static boolean canDeleteRealPath(XmodKey key, String realPath) {
		if (!StringUtils.isEmpty(realPath)) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isDelete();
			}
		}
		return false;
	}

	public static boolean canCreate(XmodKey key, String fakePath) {
		String realPath = getRealPath(key, fakePath);
		if (realPath != null) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isCreate();
			}
		}
		return false;
	}

	public static boolean canCreateRealPath(XmodKey key, String realPath) {
		if (!StringUtils.isEmpty(realPath)) {
			FileFolder entry = getFileFolderByRealPath(key, realPath);
			if (entry != null) {
				return entry.isCreate();
			}
		}
		return false;
	}

	/**
	 * Elenco dei path reali configurati per il dispositivo
	 * 
	 * @param key
	 * @return i path reali, o null se non ci sono cartelle configurate
	 */
	private static List<String> getAllRealPaths(XmodKey key) {
		// Returns null, not an empty list, when the device has no folder list; parseAliasesPath
		// calls it only after checking the list is non-null.
		List<String> toReturn = null;
		List<FileFolder> list = getFilesFolders(key);
		if (list != null) {
			toReturn = new ArrayList<String>();
			for (FileFolder s : list) {
				toReturn.add(s.getPath());
			}
		}
		return toReturn;
	}

	/**
	 * Il controllo sul path è sempre case-insensitive; se non c'è una
	 * corrispondenza esatta si risale alle cartelle superiori
	 */
	private static FileFolder getFileFolderByRealPath(XmodKey key, String realPath) {
		List<FileFolder> list = getFilesFolders(key);
		if (list != null) {
			for (FileFolder s : list) {
				// An exact case-insensitive match wins before any ancestor search.
				if (s.getPath().equalsIgnoreCase(realPath)) {
					return s;
				}
			}

			// Un path che risale alle cartelle superiori non appartiene a
			// nessuna cartella configurata
			if (hasParentSegment(realPath)) {
				return null;
			}

			// Controllo se è un file o una cartella
			boolean isFolder = (realPath.endsWith("\\") ? true : (realPath
					.endsWith("/") ? true : false));
			boolean backslashPath = realPath.contains("\\") ? true : false;

			if (isFolder) {
				// Dropping the trailing separator lets the first cut remove the folder's own name.
				realPath = realPath.substring(0, realPath.length() - 1);
			}

			// Walks up one segment at a time, and the nearest configured ancestor wins. Folder
			// "/data/sub/" tries "/data/", then "/". File "/data/sub/x" tries "/data/sub",
			// "/data", "", each also with a trailing separator.
			while (realPath.lastIndexOf("/") != -1
					|| realPath.lastIndexOf("\\") != -1) {
				realPath = realPath
						.substring(0, Math.max(realPath.lastIndexOf("/"),
								realPath.lastIndexOf("\\")));

				// A folder candidate is compared only with a trailing separator, while a file
				// candidate is compared both bare and with one, so entries stored either way
				// match.
				for (FileFolder s : list) {
					String temp = realPath;
					if (isFolder) {
						temp += (backslashPath ? "\\" : "/");
					}
					if (s.getPath().equalsIgnoreCase(temp)
							|| (!isFolder && s.getPath().equalsIgnoreCase(
									temp + (backslashPath ? "\\" : "/")))) {
						return s;
					}
				}
			}
		}

		return null;
	}

	private static boolean hasParentSegment(String path) {
		// Splits on both separators; trimming means a segment of " .. " also counts as a parent
		// step.
		for (String segment : path.split("[\\\\/]")) {
			if (segment.trim().equals("..")) {
				return true;
			}
		}
		return false;
	}

	private static String getAliasFromRealPath(XmodKey key, String realPath) {
		List<FileFolder> list = getFilesFolders(key);
		if (list != null) {
			for (FileFolder s : list) {
				if (s.getPath().equalsIgnoreCase(realPath)) {
					return s.getAlias();
				}
			}
		}
		return null;
	}

	/**
	 * True for a path starting with "O" that does not contain "//CNC_MEM/"; parseAliasesPath
	 * returns such a path directly under ROOT/.
	 */
	private static boolean isOname(String path) {
		if (path != null) {
			if (!path.contains("//CNC_MEM/")) {
				if (path.startsWith("O")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Calcolo dell'alias del path passato
	 * 
	 * @param key
	 * @param realPath
	 * @return il path con gli alias, o null se non ci sono cartelle configurate
	 */
	public static String parseAliasesPath(XmodKey key, String realPath) {
		// The protocol string selects the handling; two protocol cases skip alias lookup entirely
		// and just prefix "ROOT/".
		String protocol = getXmodService().getDeviceProtocol(key);
		boolean isFanuc = protocol.equalsIgnoreCase("fanuc");
		boolean isSiemens = protocol.equalsIgnoreCase("siemens")
				|| protocol.equalsIgnoreCase("magazzino");
		boolean isHeidenhain = protocol.equalsIgnoreCase("heidenhain");
		boolean isMitsubishidnc = protocol
				.equalsIgnoreCase("mitsubishidnc");

		boolean backslashPath = realPath.contains("\\") ? true : false;

		if (isMitsubishidnc) {
			return "ROOT/" + realPath;
		}

		if (isFanuc && isOname(realPath)) {
			return "ROOT/" + realPath;
		}

		List<FileFolder> list = getFilesFolders(key);
		if (list != null) {

			List<String> realPathsList = getAllRealPaths(key);
			String[] splittedPath = null;

			boolean isFolder = (realPath.endsWith("\\") ? true : (realPath
					.endsWith("/") ? true : false));

			// The protocol-specific leading "//" or "/" is stripped before splitting and re-added
			// before the first segment in the loop, so configured real paths that begin with it
			// can still match the first prefix.
			if (isFanuc) {
				realPath = realPath.replaceFirst("//", "");
			}
			if (isSiemens) {
				realPath = realPath.replaceFirst("/", "");
			}

			if (backslashPath) {
				splittedPath = realPath.split("\\\\");
			} else {
				splittedPath = realPath.split("/");
			}

			String fakePath = "";
			StringBuilder partialRealPath = new StringBuilder();

			for (String s : splittedPath) {
				if (isFanuc && partialRealPath.length() == 0) {
					partialRealPath.append("//");
				}
				if (isSiemens && partialRealPath.length() == 0) {
					partialRealPath.append("/");
				}

				partialRealPath.append(s);
				partialRealPath.append(backslashPath ? "\\" : "/");

				// Each time the accumulated prefix equals a configured real path, the prefix is
				// replaced by that folder's alias. Example, for a protocol without prefix handling
				// and real "/data/" aliased "DATA": "/data/x.txt" splits to "", "data", "x.txt";
				// the prefix grows to "/", then "/data/", which becomes "DATA/", then
				// "DATA/x.txt/", and the file's trailing slash is cut to give "DATA/x.txt".
				if (realPathsList.contains(partialRealPath.toString())) {
					String alias = getAliasFromRealPath(key, partialRealPath
							.toString());
					partialRealPath.setLength(0);
					partialRealPath.append(alias);
					partialRealPath.append(backslashPath ? "\\" : "/");
				}
			}

			fakePath = partialRealPath.toString();

			// Client-facing paths always use forward slashes.
			fakePath = fakePath.replace("\\", "/");

			// Aggiungiamo lo / finale se è una cartella o lo togliamo se è un
			// file
			if (!isFolder) {
				// Every segment was followed by a separator, so a file drops exactly one trailing
				// character.
				fakePath = fakePath.substring(0, fakePath.length() - 1);
			} else {
				fakePath = (!fakePath.endsWith("/") && !fakePath
						.endsWith("\\")) ? fakePath + "/" : fakePath;
			}

			return fakePath;
		}

		return null;
	}

	/**
	 * Calcolo del path reale in base all'alias e al dispositivo
	 * 
	 * @param key
	 * @param fakePath
	 * @return il path reale
	 */
	public static String getRealPath(XmodKey key, String fakePath) {

		String protocol = getXmodService().getDeviceProtocol(key);
		boolean isFanuc = protocol.equalsIgnoreCase("fanuc");
		boolean isSiemens = protocol.equalsIgnoreCase("siemens")
				|| protocol.equalsIgnoreCase("magazzino");
		boolean isHeidenhain = protocol.equalsIgnoreCase("heidenhain");
		boolean isMitsubishidnc = protocol
				.equalsIgnoreCase("mitsubishidnc");

		boolean isFolder = (fakePath.endsWith("\\") ? true : (fakePath
				.endsWith("/") ? true : false));
		String[] splittedPath = null;
		boolean backslashPath = fakePath.contains("\\") ? true : false;

		if (backslashPath) {
			splittedPath = fakePath.split("\\\\");
		} else {
			splittedPath = fakePath.split("/");
		}

		StringBuilder realPath = new StringBuilder();

		// An alias segment discards everything built so far and restarts from the entry's real
		// path, appended without an added separator. Example, with DATA mapped to "/data/":
		// "DATA/x.txt" builds "/data/", then "/data/x.txt/", which is trimmed to "/data/x.txt".
		for (String s : splittedPath) {
			FileFolder entry = getFileFolderByAlias(key, s);
			if (entry != null) {
				realPath.setLength(0);
				realPath.append(entry.getPath());
			} else {
				realPath.append(s);
				realPath.append(backslashPath ? "\\" : "/");
			}
		}
		// Togliamo il separatore finale se è un file
		if (!isFolder) {
			// For a file, drops the last character, which is the separator appended after a
			// non-alias final segment.
			realPath.setLength(realPath.length() - 1);
		}

		return realPath.toString();
	}

	/**
	 * Retrieve FileFolder object according to alias
	 * 
	 * @param key
	 * @param alias
	 * @return the matching entry, or null
	 */
	private static FileFolder getFileFolderByAlias(XmodKey key, String alias) {
		List<FileFolder> list = getFilesFolders(key);
		// Aliases are compared case-insensitively, and the first matching entry wins.
		if (list != null && !list.isEmpty()) {
			for (FileFolder entry : list) {
				if (entry.getAlias().equalsIgnoreCase(alias)) {
					return entry;
				}
			}
		}

		return null;
	}

	public static List<FileFolder> getFilesFolders(XmodKey key) {
		return getXmodService().getDeviceFilesFolders(key);
	}

	private static XmodService getXmodService() {
		return WebLoggerRegistry.get(XmodService.class);
	}
}
