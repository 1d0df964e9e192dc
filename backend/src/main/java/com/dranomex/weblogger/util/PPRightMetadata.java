/*
 * Adds two independent permission flags to a part-program entry.
 */
package com.dranomex.weblogger.util;

/**
 * Part-program folder metadata for the rights configuration pages: the PPMetadata of the entry
 * plus whether the current authorization set may read and write it.
 */
public class PPRightMetadata extends PPMetadata {

	/**
	 * Read and write rights are separate; nothing forces writable to imply readable.
	 */
	private boolean readable;
	private boolean writable;

	public PPRightMetadata(String name, String path, String description, boolean file, boolean readable, boolean writable) {
		// Passes 0L for length and last modification, so these entries report zero rather than
		// null for unknown.
		super(name, path, description, file, 0L, 0L);
		this.readable = readable;
		this.writable = writable;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}
}
