/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * a file or folder of the CNC file system.
 */

package com.mcmspa.jfmx.siemens.cnc.sl;

import java.util.Date;

public class NodeInfo {

	private final String path;
	private final boolean folder;
	private final int size;
	private final Date lastWriteDate;

	public NodeInfo(String path, boolean folder, int size, Date lastWriteDate) {
		this.path = path;
		this.folder = folder;
		this.size = size;
		this.lastWriteDate = lastWriteDate;
	}

	public String getPath() {
		return path;
	}

	public String getRealPath() {
		return path;
	}

	/** the last element of the path */
	public String getBaseName() {
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	public boolean isFolder() {
		return folder;
	}

	public int getSize() {
		return size;
	}

	public Date getLastWriteDate() {
		return lastWriteDate;
	}

	public long getLastWriteTimestamp() {
		return lastWriteDate != null ? lastWriteDate.getTime() : 0;
	}
}
