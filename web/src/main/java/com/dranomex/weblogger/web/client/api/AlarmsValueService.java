/*
 * Exposes two JSON GET endpoints under /v1 for alarm state. One reports, for a single alarm id,
 * whether its condition has global quality and whether it is currently alarmed. The other lists
 * every currently active alarm with its details. When REST authentication is enabled, both first
 * check the request headers, then limit the alarm ids to the caller's authorized set. Alarm
 * definitions come from XvarService and live state comes from AlarmStatus, both taken from
 * WebLoggerRegistry. createActiveAlarmData turns each active alarm into a response record.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.web.client.api.bean.ActiveAlarmData;
import com.dranomex.weblogger.web.client.api.bean.AlarmValueData;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v1")
@Produces(MediaType.APPLICATION_JSON)
public class AlarmsValueService {
	
	private static final Logger logger = LoggerFactory.getLogger(AlarmsValueService.class);

	@Context
	private UriInfo uri;
	
	/**
	 * Spring-injected and passed to Checks and AuthUtils, which use it to authenticate the headers
	 * and build the user's authorization set.
	 */
	@Autowired
	RestApiService restApiService;

	/**
	 * Looked up once when the resource is created; getActiveAlarms does its own lookup instead.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	
	@GET()
	@Path("/alarms/{alarmId}/data")
	public Response getAlarmValue(@PathParam("alarmId") int alarmId, @javax.ws.rs.core.Context SecurityContext sc, 
			@javax.ws.rs.core.Context HttpHeaders headers) {
		logger.debug("Richiesto valore allarme {}", alarmId);		
		
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		// allarme fuori dalle autorizzazioni dell'utente: 204 NO CONTENT, come in AlarmsConfigServiceV2
		if(Checks.isRestAuthEnabled() && !AuthUtils.getAvailableAlarmSet(AuthUtils.getUserAuthorizationSet(headers, restApiService)).contains(alarmId)) {
			// Runs after the authentication check, so a request without valid credentials gets 401
			// before any alarm-level filtering yields 204.
			return Response.status(Status.NO_CONTENT).build();
		}
		
		sc.getUserPrincipal();
		
		// Verifico che l'allarme sia effettivamente calcolabile
		Alarm alarm = xvarService.getAlarm(alarmId);
		// The validity check runs before the alarm is used; an invalid alarm makes this method
		// throw IllegalArgumentException instead of building a Response itself.
		if (!Checks.checkAlarmValidity(alarm)) {
			throw new IllegalArgumentException("Allarme non calcolabile");
		} else if(!alarm.isEnabled()) {			
		}
		
		// Quality comes only from the alarm's condition expression, not from the alarm's current
		// runtime status.
		boolean quality = JEXLExpressionManager.hasGlobalQuality(alarm.getCondition());
		
		// ottengo il valore dell'allarme specificato
		AlarmStatus status = WebLoggerRegistry.get(AlarmStatus.class);		
		// The alarmed flag is read from the shared AlarmStatus at request time.
		boolean alarmed = status.isAlarmed(alarmId);
		
		return Response.status(Status.OK).entity(new AlarmValueData(alarmId, quality, alarmed)).build();
	}
	
	@GET
	@Path("/alarms/active")	
	public Response getActiveAlarms(@javax.ws.rs.core.Context HttpHeaders headers) {
		logger.debug("E' stato richiesto via API rest l'elenco degli allarmi attivi");
		
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		
		// This local variable shadows the field with a fresh registry lookup.
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		
		List<Alarm> alarms = xvarService.getAllAlarms(true);
		// con l'autenticazione attiva solo gli allarmi autorizzati per l'utente
		Set<Integer> availableAlarms = Checks.isRestAuthEnabled() ? AuthUtils.getAvailableAlarmSet(AuthUtils.getUserAuthorizationSet(headers, restApiService)) : null;
		
		List<ActiveAlarmData> data = new ArrayList<>();
		// un elemento per ogni allarme attivo
		for (Alarm alarm : alarms) {						
			// An alarm is included only when it is both authorized (or unfiltered) and currently
			// alarmed.
			if ((availableAlarms == null || availableAlarms.contains(alarm.getAlarmId())) && alarmStatus.isAlarmed(alarm.getAlarmId())) {
				AlarmDetail activeAlarm = alarmStatus.getActiveAlarm(alarm.getAlarmId());
				data.add(createActiveAlarmData(alarm, activeAlarm, xvarService));
			}			
		}		
		return Response.status(Status.OK).entity(data).build();
	}
	
	private ActiveAlarmData createActiveAlarmData(Alarm alarm, AlarmDetail detail, XvarService xvarService) {
		// The alarm date is copied into a Timestamp through its millisecond value.
		Timestamp dateOn = new Timestamp(detail.getAlarmDate().getTime());
		// The description is re-read from XvarService using the detail's alarm id and is the
		// alarm's value text.
		String description = xvarService.getAlarm(detail.getAlarmId()).getValue();
		Long eventId = detail.getAlarmEventId();
		// A negative event id becomes null; for example, -1 becomes null, while 0 and positive ids
		// are kept.
		if(eventId != null && eventId < 0) {
			eventId = null;
		}
				
		String deviceName = null;
		String deviceSection = null;
		String measure = null;
		
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
		
		// Device and measure fields are filled only when the condition references exactly one
		// global id; with zero or two referenced ids all three stay null.
		if(alarmedGlobalIds.size() == 1) {
			String globalId = alarmedGlobalIds.iterator().next();
			// A device variable yields its block name, the element description as the measure, and
			// the device description from XcfgService; any other id gets only its virtual-variable
			// label as the measure.
			if(VariableUtil.isDeviceVariable(globalId)) {
				deviceSection = xvarService.getVariableBlockName(globalId);								
				measure = xvarService.getItem(globalId).getXvarElement().getDescription();
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(
						xvarElem.getDeviceId()).getDescription();				
			} else {
				measure = VirtualVariableUtils.getLabel(globalId);
			}
		} 
		
		// The constructor arguments are positional: id, event id, device name, section, measure,
		// description, activation time.
		return new ActiveAlarmData(
				alarm.getAlarmId(),
				eventId, 
				deviceName, 
				deviceSection, 
				measure,
				description,
				dateOn
				);
	}
}
