/*
 * Writes a JAX-RS Link as a JSON object. The object holds href and, in this order, rel, type and
 * title, each included only when it is not blank.
 */
package com.dranomex.weblogger.web.client.api.config;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import javax.ws.rs.core.Link;

import org.apache.commons.lang3.StringUtils;

public class LinkSerializer extends JsonSerializer<Link> {

    @Override
    public void serialize(Link link, JsonGenerator jg, SerializerProvider sp) throws IOException, JsonProcessingException {
        jg.writeStartObject();
        if (!StringUtils.isBlank(link.getRel())) {
            jg.writeStringField("rel", link.getRel());
        }
        // href is written unconditionally, so a Link with no rel, type or title becomes an object
        // with the single href field.
        jg.writeStringField("href", link.getUri().toString());
        if (!StringUtils.isBlank(link.getType())) {
            jg.writeStringField("type", link.getType());
        }
        if (!StringUtils.isBlank(link.getTitle())) {
            jg.writeStringField("title", link.getTitle());
        }
        jg.writeEndObject();
    }
}
