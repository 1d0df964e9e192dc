/*
 * Describes one file for JSON output: name, type, the deleteFile and updateFile flags, size and
 * last-modified date, all set once by the constructor. It implements DocumentData and extends
 * LinksData; with no @JsonProperty, key names come from the getters, so isDeleteFile yields the
 * key deleteFile.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

@JsonPropertyOrder({"name", "type", "deleteFile", "updateFile", "size", "lastModified"})
public class FileData extends LinksData implements DocumentData{

	private String name;
	private String type;
	private boolean deleteFile;
	private boolean updateFile;
	// Boxed, so the size may be null.
	private Long size;
	private Date lastModified;
	
	public FileData(String name, String type, boolean deleteFile, boolean updateFile, Long size, Date lastModified) {
		this.name = name;
		this.type = type;
		this.deleteFile = deleteFile;
		this.updateFile = updateFile;
		this.size = size;
		this.lastModified = lastModified;
	}
	
	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}
	
	public boolean isDeleteFile() {
		return deleteFile;
	}
	
	public boolean isUpdateFile() {
		return updateFile;
	}
	
	public Long getSize() {
		return this.size;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
}
