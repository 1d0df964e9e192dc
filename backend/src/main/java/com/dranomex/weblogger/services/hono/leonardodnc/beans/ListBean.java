/*
 * Plain bean holding a file size, a last-modification date as text and a file name, with no
 * validation or logic beyond getters and setters.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

public class ListBean {
	
	/**
	 * Stays 0 when built with the no-argument constructor and never set.
	 */
	private long filesize = 0;
	private String lastModificationDate;
	private String filename;
	
	public ListBean() {
	}
	
	public ListBean(long filesize, String lastModificationDate, String filename) {
		super();
		this.filesize = filesize;
		this.lastModificationDate = lastModificationDate;
		this.filename = filename;
	}
	
	public long getFilesize() {
		return filesize;
	}
	
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	
	public String getLastModificationDate() {
		return lastModificationDate;
	}
	
	public void setLastModificationDate(String lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}

}
