/*
 * Answers every IllegalArgumentException that reaches JAX-RS with 204 No Content and no body, so
 * the caller sees an empty reply.
 */
package com.dranomex.weblogger.web.client.api.config;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class UnexistingDataExceptionMapper implements ExceptionMapper<IllegalArgumentException> {

	@Override
	public Response toResponse(IllegalArgumentException ex) {
		return Response.status(Response.Status.NO_CONTENT).build();
	}

}
