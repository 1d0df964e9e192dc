/*
 * Immutable value set once in the constructor; only name, path and lastModified are readable here,
 * and size is a boxed Long that may be null, while lastModified is a primitive epoch-millisecond
 * count.
 */
package com.dranomex.weblogger.partprogramsync;

/**
 * One entry of a cloud storage folder listing (Dropbox, OneDrive): identifier, name, full path,
 * web link, whether it is a file, size in bytes and last modification time in epoch milliseconds.
 */
public class CloudItemMetadata {

	private String id;
	private String name;
	private String path;
	private String url;
	private boolean file;
	private Long size;
	private long lastModified;

	public CloudItemMetadata(String id, String name, String path, String url, boolean file, Long size, long lastModified) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.url = url;
		this.file = file;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getLastModified() {
		return lastModified;
	}
}
