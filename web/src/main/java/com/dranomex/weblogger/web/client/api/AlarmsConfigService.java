/*
 * Returns the inventory of alarms known to XvarService as "/v1/alarms", one entry per alarm that
 * passes Checks.checkAlarmValidity. Each entry carries a "config-alarm" hypermedia link built from
 * a method path and the request's base URI plus "v1". Authentication runs first when REST
 * authentication is enabled. A failure on any single alarm is logged and that alarm is skipped, so
 * the request as a whole still succeeds.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.web.client.api.bean.AlarmInventoryData;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1")
@Produces(MediaType.APPLICATION_JSON)
@Component
public class AlarmsConfigService {

	private static final Logger logger = LoggerFactory.getLogger(AlarmsConfigService.class);
	
	/**
	 * Injected per request; the link building below reads the base URI from it.
	 */
	@Context
	private UriInfo uri;

	@Autowired
	RestApiService restApiService;
	
	
	@GET
	@Path("/alarms")
	public Response getAllAlarmsConfig(@javax.ws.rs.core.Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione allarmi");
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		List<AlarmInventoryData> returnData = Lists.newArrayList();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Alarm> alarms = xvarService.getAllAlarms(true);

		for (Alarm alarm : alarms) {
			try {
				if (!Checks.checkAlarmValidity(alarm))
					continue;

				int alarmId = alarm.getAlarmId();
				AlarmInventoryData data = new AlarmInventoryData(alarmId);
				
				// link configurazione allarme
				RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
				UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(AlarmsConfigService.class,"getAlarmConfig");
				// The base is the request base URI with "v1" appended as text, so it only joins
				// cleanly when the base URI ends with a slash.
				data.addLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("config-alarm")
						.title("Alarm configuration").baseUri(uri.getBaseUri().toString() + "v1").build(alarmId));

				returnData.add(data);
			} catch (Throwable t) {
				logger.error(
						"Errore durante l'analisi dell'allarme {}",
						alarm.getAlarmId());
				logger.error("", t);
			}
		}
		// The response is always 200, with an empty JSON array when nothing qualifies; the v2 list
		// returns 204 in that case.
		return Response.status(Status.OK).entity(returnData).build();
	}
}
