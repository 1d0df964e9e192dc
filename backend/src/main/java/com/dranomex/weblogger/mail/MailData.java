/*
 * A mutable bean whose three strings start null and have setters. The four lists are created once
 * and never replaced, and their getters hand them out live, so adding to getTo() or
 * getAttachments() changes this object directly.
 */
package com.dranomex.weblogger.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of a mail for MailSender: sender, subject, text, the recipient lists (to, cc, bcc) and
 * the attachments. The lists start empty and are filled by the caller through the getters.
 */
public class MailData {

	private String from;
	private String subject;
	private String text;
	/**
	 * The lists are final and have no setters, so a caller cannot swap in another list or set one
	 * to null, and a list that is never used stays empty.
	 */
	private final List<String> to = new ArrayList<String>();
	private final List<String> cc = new ArrayList<String>();
	private final List<String> bcc = new ArrayList<String>();
	private final List<Attachment> attachments = new ArrayList<Attachment>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getTo() {
		return to;
	}

	public List<String> getCc() {
		return cc;
	}

	public List<String> getBcc() {
		return bcc;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
