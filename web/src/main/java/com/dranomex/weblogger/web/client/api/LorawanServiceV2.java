/*
 * Accepts a JSON document posted to /v2/lorawan/sendjson once Checks has accepted the request
 * headers against the RestApiService. The raw body is read into a string, converted to a
 * LorawanBean with Gson, and put into the collection held by the registry's LorawanUtility, keyed
 * by the bean's DevEUI. Rejected credentials give 401. Any exception while reading, parsing or
 * storing gives 500 carrying the exception message. Success gives an empty 200.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanBean;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanUtility;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fornisce dei servizi rest per il lorawan
 *
 */
@Path("/v2")
@Produces({ "application/json" })
public class LorawanServiceV2 {

    private static final Logger logger = LoggerFactory.getLogger(LorawanServiceV2.class);


    @Context
    private UriInfo uri;

  
    @Autowired
    RestApiService restApiService;
         

    @POST
    @Path("/lorawan/sendjson")
    @Produces("application/json")
    public Response getjson(@Context HttpServletRequest request, @Context HttpHeaders headers) {
    	// Authentication is decided from the headers alone, before the body is touched.
    	if(Checks.checkLorawanApiAuthentication(headers, restApiService)){
    		try {
    			// The utility is fetched from the registry on every request, so all posts land in
    			// the same shared collection it owns.
    			LorawanUtility lorawanutility = WebLoggerRegistry.get(LorawanUtility.class);
	    		StringBuilder sb = new StringBuilder();
	    		BufferedReader bufferedReader =  null;

	    		try {
	    		  InputStream inputStream = request.getInputStream();        

	    		  // The reader uses the platform default charset to turn body bytes into
	    		  // characters.
	    		  InputStreamReader ir = new InputStreamReader(inputStream);
	    		  char[] charBuffer = new char[128];
	    		  int bytesRead = -1;
	    		  // The body is read in 128-character chunks until read reports end of stream; a
	    		  // 300-character body arrives as 128, 128 and 44.
	    		  while ((bytesRead = ir.read(charBuffer)) > 0) {
	    		    sb.append(charBuffer, 0, bytesRead);
	    		  }

	    		} catch (IOException ex) {
	    		  throw ex;
	    		} finally {
	    		  if (bufferedReader != null) {
	    		    try {
	    		      bufferedReader.close();
	    		    } catch (IOException ex) {
	    		      throw ex;
	    		    }
	    		  }
	    		}

	    		Gson gson = new Gson();
	            // An empty body makes Gson return null, so the next line throws and the request
	            // ends in the 500 branch.
	            LorawanBean bean = gson.fromJson(sb.toString() , LorawanBean.class);
	            
	            lorawanutility.getjsonlist().put(bean.getDevEUI(), bean);

    		} catch(Exception e) {
    			// If the exception has no message, the reply text becomes "Generic error: null".
    			logger.error(e.getMessage());
    			return Response.status(500).type("application/json")
	                        .entity(new VariableDataSetReply(false, "Generic error: " + e.getMessage())).build();
    		}
            return Response.status(200).build();
    	} else {
    		return Response.status(401).build();
    	}
    }

}
