/*
 * Turns any ClientErrorException that reaches JAX-RS into a 400 Bad Request with a fixed plain
 * text body, whatever status the exception carries.
 */
package com.dranomex.weblogger.web.client.api.config;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ClientErrorAPIExceptionMapper implements ExceptionMapper<ClientErrorException>{

	@Override
	public Response toResponse(ClientErrorException ex) {
		return Response.status(Response.Status.BAD_REQUEST).entity("Wrong request").build();
	}
}
