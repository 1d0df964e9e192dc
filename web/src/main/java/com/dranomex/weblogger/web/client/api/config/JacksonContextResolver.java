/*
 * Builds one Jackson ObjectMapper when the provider is constructed. It returns that same instance
 * for every type JAX-RS asks about, so all JSON written through it follows the same rules for
 * dates, nulls and Link values.
 */
package com.dranomex.weblogger.web.client.api.config;

import com.dranomex.weblogger.web.client.api.util.JsonDateFormatter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.TimeZone;

import javax.ws.rs.core.Link;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class JacksonContextResolver implements ContextResolver<ObjectMapper> {

    private static final Logger logger = LoggerFactory.getLogger(JacksonContextResolver.class);

    private final ObjectMapper mapper;

    public JacksonContextResolver() {
        logger.debug("Registrazione ContextResolver");
        mapper = new ObjectMapper();
        // With timestamps off, dates are written as text through JsonDateFormatter rather than as
        // epoch numbers.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setDateFormat(new JsonDateFormatter());
        // Properties that are null are left out of the JSON rather than written as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Date text follows the JVM's default time zone rather than Jackson's UTC default.
        mapper.setTimeZone(TimeZone.getDefault());
        SimpleModule simpleModule = new SimpleModule();
        // Link values are written by LinkSerializer as small JSON objects.
        simpleModule.addSerializer(Link.class, new LinkSerializer());
        mapper.registerModule(simpleModule);
    }

    @Override
    public ObjectMapper getContext(Class<?> objectType) {
        return mapper;
    }
}
