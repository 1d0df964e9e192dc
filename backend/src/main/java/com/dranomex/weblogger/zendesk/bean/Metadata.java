/*
 * Groups the alarm metadata of a ticket: two plain strings and a list of Extra pairs. The list is
 * stored and returned as the same reference, so changes made to it through getExtra show up in the
 * ticket.
 */
package com.dranomex.weblogger.zendesk.bean;

import java.util.List;

/**
 * Metadata of an alarm ticket: the owner device description (id), the status and the extras (variable values and condition).
 */
public class Metadata {

	private String id;

	private String status;

	/**
	 * Stays null until setExtra is called; unlike the JAXB classes in this program, no empty list
	 * is created on first read.
	 */
	private List<Extra> extra;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Extra> getExtra() {
		return extra;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}
}
