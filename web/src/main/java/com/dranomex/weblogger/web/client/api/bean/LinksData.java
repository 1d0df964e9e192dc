/*
 * Each instance holds one list: addLink appends to it and getLinks returns that same list, so
 * serialization sees every addition, whichever method made it.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Link;

/**
 * Base of the beans that carry hypermedia links. The links are written last, under "links", as
 * objects made by LinkSerializer.
 */
public abstract class LinksData {

    @JsonProperty("links")
    private final List<Link> links = new ArrayList<Link>();

    public void addLink(Link link) {
        links.add(link);
    }

    public List<Link> getLinks() {
        return links;
    }
}
