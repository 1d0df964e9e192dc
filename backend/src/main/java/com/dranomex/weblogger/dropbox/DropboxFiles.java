/*
 * Pure string helpers that build and split slash-separated paths without calling any service.
 * getPath strips trailing slashes from the folder and appends the last element of name, found by
 * getName.
 */
package com.dranomex.weblogger.dropbox;

/**
 * Helpers for Dropbox paths: the root folder is "" and every other path starts with "/", e.g.
 * "/backup/weekly".
 */
public class DropboxFiles {

	private static final String SEPARATOR = "/";

	private DropboxFiles() {
	}

	/**
	 * Path of the item named like the last element of name inside folder. name may be a plain
	 * name or a full path, so getPath("/a", "x.zip") and getPath("/a", "/a/x.zip") both give
	 * "/a/x.zip"; a null or root folder gives "/x.zip".
	 */
	public static String getPath(String folder, String name) {
		String parent = folder == null ? "" : folder;
		// The loop removes every trailing slash, so "/a//" becomes "/a" and "/" becomes the root
		// "".
		while (parent.endsWith(SEPARATOR)) {
			parent = parent.substring(0, parent.length() - 1);
		}
		return parent + SEPARATOR + getName(name);
	}

	/**
	 * Last element of a path, e.g. "x.zip" for "/a/x.zip"; "/" for the root folder.
	 */
	public static String getName(String path) {
		if (path == null) {
			// Null yields an empty name, so getPath("/a", null) gives "/a/".
			return "";
		}
		String trimmed = path;
		while (trimmed.endsWith(SEPARATOR)) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		if (trimmed.isEmpty()) {
			// Input made only of slashes, or empty input, is treated as the root.
			return SEPARATOR;
		}
		// lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole string:
		// "x.zip" stays "x.zip".
		return trimmed.substring(trimmed.lastIndexOf(SEPARATOR) + 1);
	}
}
