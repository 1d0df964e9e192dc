/*
 * Wraps a single Ticket as the only field, so the message's sole top-level member is the ticket.
 */
package com.dranomex.weblogger.zendesk.bean;

/**
 * Body of the request that opens a Zendesk ticket: {"ticket": {...}}.
 */
public class ZendeskMessage {

	private Ticket ticket;

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
}
