/*
 * Describes one folder: its name and type for DocumentData, three flags for creating files and for
 * creating or deleting subfolders, and a JAX-RS Link, all fixed at construction. Unlike FileData
 * it does not extend LinksData and carries a single Link field instead.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.ws.rs.core.Link;

@JsonPropertyOrder({"name", "type", "createFile", "createFolder", "deleteFolder"})
public class FolderData implements DocumentData{

	private String name;
	private String type;
	private boolean createFile;
	private boolean createSubFolder;
	private boolean deleteSubFolder;
	private Link link;
	

	// The only way to set values; no setters follow, so a FolderData cannot change after
	// construction.
	public FolderData(String name, String type, boolean createFile, boolean createSubFolder, 
			boolean deleteSubFolder, Link link) {
		this.name = name;
		this.type = type;
		this.createFile = createFile;
		this.createSubFolder = createSubFolder;
		this.deleteSubFolder = deleteSubFolder;
		this.link = link;
	}
	
	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public boolean isCreateFile() {
		return this.createFile;
	}

	public boolean isCreateSubFolder() {
		return this.createSubFolder;
	}

	public boolean isDeleteSubFolder() {
		return this.deleteSubFolder;
	}
	
	public Link getLink() {
		return link;
	}
}
