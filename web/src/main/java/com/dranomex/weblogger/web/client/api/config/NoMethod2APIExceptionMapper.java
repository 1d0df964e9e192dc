/*
 * Answers any NoSuchMethodException that reaches JAX-RS with a 400 Bad Request and the same fixed
 * body as the other request mappers.
 */
package com.dranomex.weblogger.web.client.api.config;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NoMethod2APIExceptionMapper implements ExceptionMapper<NoSuchMethodException>{

	@Override
	public Response toResponse(NoSuchMethodException ex) {
		return Response.status(Response.Status.BAD_REQUEST).entity("Wrong request").build();
	}
}
