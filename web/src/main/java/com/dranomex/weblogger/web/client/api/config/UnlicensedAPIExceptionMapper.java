/*
 * Maps UnlicensedAPIException, as thrown by LicenseInterceptor when the REST API is not licensed,
 * to a 401 Unauthorized with a fixed text body.
 */
package com.dranomex.weblogger.web.client.api.config;

import com.dranomex.weblogger.web.client.api.UnlicensedAPIException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class UnlicensedAPIExceptionMapper implements ExceptionMapper<UnlicensedAPIException> {

    @Override
    public Response toResponse(UnlicensedAPIException ex) {
        // Gestione della eccezione di API non autorizzate
        return Response.status(Response.Status.UNAUTHORIZED).entity("API not licensed").build();
    }

}
