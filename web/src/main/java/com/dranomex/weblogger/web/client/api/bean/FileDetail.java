/*
 * Mutable bean accessed only through its getters and setters; @JsonPropertyOrder makes Jackson
 * write the keys as fileName, creationDate, size regardless of the order of the fields or getters.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * Name, creation date and size (bytes) of a file available for download.
 */
@JsonPropertyOrder({"fileName", "creationDate", "size"})
public class FileDetail {

	private String fileName;
	private Date creationDate;
	// A primitive long has no null, so the size reads as zero until setSize is called.
	private long size;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
