/*
 * Gathers the three parts of a ticket: the subject string, a Comment and a Metadata. Each part is
 * set separately and may be left null; the getters return the same objects that were set, so
 * changing them afterwards changes the ticket.
 */
package com.dranomex.weblogger.zendesk.bean;

/**
 * Zendesk ticket opened for an alarm: subject, first comment and the alarm metadata.
 */
public class Ticket {

	private String subject;

	private Comment comment;

	private Metadata metadata;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
}
