/*
 * Groups FileFolderElement entries under a device id and a description.
 */
package com.dranomex.weblogger.web.client.api.bean;

import java.util.ArrayList;
import java.util.List;

public class FileFolderList {
	
	private int devId;
	private String description;
	private List<FileFolderElement> list;
	
	public FileFolderList() {
	}
	
	public FileFolderList(int devId, String description) {
		this.devId  = devId;
		this.description = description;
	}
	
	public int getDevId() {
		return devId;
	}
	
	public void setDevId(int devId) {
		this.devId = devId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Creates the list on first call and returns that same instance afterwards, so the result is
	 * never null; with no setter, callers add entries by mutating this list.
	 */
	public List<FileFolderElement> getList() {
		if (this.list == null) {
			this.list = new ArrayList<FileFolderElement>();
		}
		return this.list;
	}
}
