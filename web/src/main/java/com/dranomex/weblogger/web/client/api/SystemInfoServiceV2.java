/*
 * Serves the same identity snapshot as the /v1 info endpoint under /v2/info: system name, trimmed
 * plant name, serial number and hardware model from wlInfoProperties, current time and application
 * version. It also adds /v2/heartbeat, which does no work and always answers with an empty 200.
 * Clients can use the heartbeat to check that the service is reachable.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.api.bean.SystemInfo;

import java.sql.Timestamp;
import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

@Path("/v2")
@Produces({ "application/json" })
public class SystemInfoServiceV2 {

    private static final Logger logger = LoggerFactory.getLogger(SystemInfoService.class);

    @Value("${app.version}")
    private String webAppVersion;

    @Autowired
    @Qualifier("wlInfoProperties")
    private PropertiesConfiguration wlInfoPropConfig;
        

    @Context
    private UriInfo uri;

    @GET
    @Path("/info")
    public Response getSystemData(@Context HttpHeaders headers) {
        logger.debug("Richiesta dati impianto");

        String uuid = SystemUtils.getSystemName();
        // A null plant name becomes an empty string and surrounding whitespace is removed.
        String name = StringUtils.stripToEmpty(PlantNameUtil.getPlantName());
        Timestamp localDate = new Timestamp(new Date().getTime());

        // Keys absent from the properties give null fields rather than an error.
        String sn = wlInfoPropConfig.getString("sn", null);
        String hwModel = wlInfoPropConfig.getString("hw.model", null);
        // The vendor field is a fixed literal in both the /v1 and /v2 replies.
        return Response.status(200).entity(new SystemInfo("ExampleVendor", sn, uuid, hwModel, name, localDate, webAppVersion)).build();
    }

    
    // The heartbeat takes no headers or parameters and has no body, so it succeeds whenever the
    // resource is deployed.
    @GET
    @Path("/heartbeat")
    @Produces("application/json")
    public Response heartbeat() {
    	return Response.status(200).build();
    }
}
