/*
 * Mutable bean that is either built empty and filled through setters, or filled at once by the
 * full constructor. Jackson names the is-getters' properties read, write, create and delete.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A file folder of a device as declared in its xmod, with the operations it grants.
 */
@JsonPropertyOrder({"alias", "path", "type", "read", "write", "create", "delete"})
public class FileFolderElement {

	private String alias;
	private String path;
	private String type;
	// The four flags are independent; none implies another.
	private boolean read;
	private boolean write;
	private boolean create;
	private boolean delete;

	// Every flag starts false, so an element built this way grants nothing until a setter changes
	// it.
	public FileFolderElement() {
	}

	// The arguments come in the same order as the JSON properties.
	public FileFolderElement(String alias, String path, String type, boolean read, boolean write, boolean create,
			boolean delete) {
		this.alias = alias;
		this.path = path;
		this.type = type;
		this.read = read;
		this.write = write;
		this.create = create;
		this.delete = delete;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
