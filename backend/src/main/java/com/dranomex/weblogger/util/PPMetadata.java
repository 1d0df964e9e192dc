/*
 * Mutable holder of one entry of a part-program listing; toString returns the path, so folder
 * entries print with their trailing separator.
 */
package com.dranomex.weblogger.util;

/**
 * Metadata of a part-program entry as the part-program managers list it: name, path (folders end
 * with the path separator), description, whether it is a file (otherwise a folder), its length
 * and the last modification time in epoch milliseconds (both may be null when unknown).
 */
public class PPMetadata {

	private String name;
	private String path;
	private String description;
	/**
	 * True for a file, false for a folder; there is no third state.
	 */
	private boolean file;
	/**
	 * Boxed so null can stand for unknown; unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long length;
	private Long lastModified;

	/**
	 * All values are stored as passed; path is not checked for the trailing separator.
	 */
	public PPMetadata(String name, String path, String description, boolean file, Long length, Long lastModified) {
		this.name = name;
		this.path = path;
		this.description = description;
		this.file = file;
		this.length = length;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	/**
	 * Derived from the file flag rather than stored, so setFile changes both answers and they
	 * never disagree.
	 */
	public boolean isFolder() {
		return !file;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public String toString() {
		return path;
	}
}
