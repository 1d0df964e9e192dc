/*
 * Only href is fixed at construction; rel and title start null and are set afterwards, and href is
 * never parsed or checked here.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A link kept as plain text, for hrefs that are not valid URIs (e.g. with a "{FOLDERNAME}"
 * placeholder). It is written like a Link by LinkSerializer: rel, href, title; a null rel or title is
 * left out.
 */
@JsonPropertyOrder({"rel", "href", "title"})
public class MyLink {

	private final String href;
	private String rel;
	private String title;

	// Any string is accepted as href, null included.
	public MyLink(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
