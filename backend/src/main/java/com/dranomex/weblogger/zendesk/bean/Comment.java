/*
 * Holds the text of the ticket's first comment in a single mutable field, with a plain getter and
 * setter.
 */
package com.dranomex.weblogger.zendesk.bean;

/**
 * First comment of a Zendesk ticket: the alarm message and value.
 */
public class Comment {

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
