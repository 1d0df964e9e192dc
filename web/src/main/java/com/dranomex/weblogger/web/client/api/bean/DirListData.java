/*
 * Fixed at construction except for its links, which callers append before serialization; Jackson
 * writes the properties in the declared order through the getters.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One entry of a folder listing: a file or a folder ("type"), with its size, last modification
 * date and the links of the operations allowed on it.
 */
@JsonPropertyOrder({"name", "type", "size", "lastModified", "links"})
public class DirListData {

	private final String name;
	private final String type;
	// An int, so the largest size it can carry is 2147483647.
	private final int size;
	private final Date lastModified;
	// Created empty once and never replaced; getLinks hands out this same list.
	private final List<MyLink> links = new ArrayList<MyLink>();

	public DirListData(String name, String type, int size, Date lastModified) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * Links are added through the returned list.
	 */
	public List<MyLink> getLinks() {
		return links;
	}
}
