/*
 * Maps the NoSuchMethodError that reaches JAX-RS to a 400 Bad Request with a fixed text body,
 * ahead of any generic error handling.
 */
package com.dranomex.weblogger.web.client.api.config;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NoMethodAPIExceptionMapper implements ExceptionMapper<NoSuchMethodError>{

	@Override
	public Response toResponse(NoSuchMethodError ex) {
		return Response.status(Response.Status.BAD_REQUEST).entity("Wrong request").build();
	}
}
