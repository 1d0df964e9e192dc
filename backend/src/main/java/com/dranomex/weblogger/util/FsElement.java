/*
 * Abstract base of directory-listing entries; subclasses pass every value to the constructor, and
 * the setters let a listing adjust an entry afterwards. toString yields the absolute path, so
 * entries print as paths in lists and logs.
 */
package com.dranomex.weblogger.util;

import java.io.File;
import java.util.Date;

/**
 * Base of the entries of a directory listing (FsFile, FsFolder): name, absolute path, size,
 * whether it is a folder, a description, the last modification date and, when the entry is on a
 * local or mounted file system, the File itself.
 */
public abstract class FsElement {

	private String name;
	private String absolutePath;
	/**
	 * An int, so it holds sizes up to 2147483647 only.
	 */
	private int size;
	/**
	 * Kept as its own flag rather than read from file, so it is available even when file is null.
	 */
	private boolean folder;
	private String description;
	/**
	 * Kept by reference as passed, not copied.
	 */
	private Date lastModified;
	private File file;

	public FsElement(String name, String absolutePath, int size, boolean folder, String description, Date lastModified, File file) {
		this.name = name;
		this.absolutePath = absolutePath;
		this.size = size;
		this.folder = folder;
		this.description = description;
		this.lastModified = lastModified;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public String toString() {
		// Returns null when absolutePath was never set.
		return absolutePath;
	}
}
