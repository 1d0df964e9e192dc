/*
 * Answers GET /v2/alarms/active with the currently active alarms as JSON. The caller can pass
 * alarmId values to limit the result; otherwise every alarm is considered. When REST
 * authentication is enabled, alarms outside the caller's authorization set are dropped, and only
 * alarms that AlarmStatus reports as alarmed are kept. Each one is turned into an
 * ActiveAlarmDataV2 by createActiveAlarmData. If the alarm condition references exactly one
 * variable, that method also resolves device, section and measure labels through XvarService and
 * XcfgService.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.web.client.api.bean.ActiveAlarmDataV2;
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
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Classe per la gestione della codifica in json del webservice
 *
 */
@Path("/v2")
@Produces(MediaType.APPLICATION_JSON)
public class AlarmsValueServiceV2 {

	private static final Logger logger = LoggerFactory.getLogger(AlarmsValueService.class);

	@Context
	private UriInfo uri;

	@Autowired
	RestApiService restApiService;

	/**
	 * Operazione get per ricevere la lista degli allarmi attualmente attivi in
	 * formato json. Se l'applicazione e' configurata con la protezione delle API
	 * REST, e' necessario fornire nella richiesta un HTTP header come descritto
	 * nella specifica del metodo <code>checkRestApiAuthentication</code>.
	 * 
	 * @param alarmIdsStr
	 *            (facoltativo) lista dei codici allarme di cui tornare informazioni
	 * @return
	 * 			- <b>200/OK</b> Gli allarmi attivi sono stati elaborati correttamente.
	 *         - <b>204/NOCONTENT</b> Vista dei dati vuota.
	 *         - <b>401/UNAUTHORIZED</b> Errore di autenticazione.
	 */
	@GET
	@Path("/alarms/active")
	public Response getActiveAlarms(@QueryParam("alarmId") List<String> alarmIdsStr,
			@Context HttpHeaders headers) {
		
		logger.debug("E' stato richiesto via API rest l'elenco degli allarmi attivi");
		
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		
		// authSet stays null when REST authentication is disabled, and the filters below treat
		// null as no restriction at all.
		AuthorizationSet authSet = null;
		if (Checks.isRestAuthEnabled()) {
			// check authentication
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				// Unauthenticated requests end here, before any alarm data is read.
				return Response.status(401).build();
			}
			// get user
			authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
		}
				
		List<ActiveAlarmDataV2> data = new ArrayList<>();
		
		// A missing or empty alarmId list falls back to all alarms. For example,
		// ?alarmId=3&alarmId=x only considers alarm 3, because "x" fails Integer.parseInt and is
		// skipped silently.
		if (alarmIdsStr != null && !alarmIdsStr.isEmpty()) {
			for (String id : alarmIdsStr) {
				try {
					int intId = Integer.parseInt(id);
					Alarm alarm = WebLoggerRegistry.get(XvarService.class).getAlarm(intId);
					// Alarms the user is not authorized for are omitted, so the response does not
					// reveal them.
					if (authSet != null && !AuthUtils.getAvailableAlarmSet(authSet).contains(alarm.getAlarmId())) {
						continue;
					}
					AlarmDetail activeAlarm = null;
					if (alarmStatus.isAlarmed(alarm.getAlarmId())) {
						activeAlarm =  alarmStatus.getActiveAlarm(alarm.getAlarmId());
						data.add(createActiveAlarmData(alarm, activeAlarm));
					}
				} catch (NumberFormatException e) {
					//skip
				}
			}
		} else {
			for (Alarm alarm : WebLoggerRegistry.get(XvarService.class).getAllAlarms(true)) {
				if (authSet != null && !AuthUtils.getAvailableAlarmSet(authSet).contains(alarm.getAlarmId())) {
					continue;
				}
				AlarmDetail activeAlarm = null;
				if (alarmStatus.isAlarmed(alarm.getAlarmId())) {
					activeAlarm =  alarmStatus.getActiveAlarm(alarm.getAlarmId());
					data.add(createActiveAlarmData(alarm, activeAlarm));
				}
			}	
		}
		
		// The 204 status covers no active alarms, unknown or unparsable ids, and alarms that were
		// all filtered out by authorization; the client cannot tell these cases apart.
		return (!data.isEmpty()) ?
				Response.status(200).entity(data).build()
				: Response.status(204).build();
	}
	
	/**
	 * Every field starts as null or false. A null detail therefore produces an entry with only the
	 * alarm id, any device labels, and a false active flag.
	 */
	private ActiveAlarmDataV2 createActiveAlarmData (final Alarm alarm, final AlarmDetail detail) {
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		Timestamp dateOn = null;
		String description = null;
		String deviceName = null;
		String deviceSection = null;
		String measure = null;
		Long eventId = null;
		boolean quality = false;
		
		if (detail != null) {
			dateOn = new Timestamp(detail.getAlarmDate().getTime());
			// The description is looked up again by the detail's alarm id, not taken from the
			// alarm argument.
			description = xvarService.getAlarm(detail.getAlarmId()).getValue();
			eventId = detail.getAlarmEventId();
			// Negative event ids are reported as null. For example, an event id of -1 reaches
			// ActiveAlarmDataV2 as null.
			if (eventId != null && eventId < 0) {
				eventId = null;
			}
			// Quality is only computed when a detail exists; otherwise it stays false.
			quality = JEXLExpressionManager.hasGlobalQuality(alarm.getCondition());
		}
		// The device labels come from the variables referenced in the condition and are resolved
		// whether or not a detail was passed.
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
		
		
		// With zero referenced variables, or several, there is no single source to name. Device
		// name, section and measure then stay null; for example, a condition on two variables gets
		// no measure.
		if (alarmedGlobalIds.size() == 1) {
			String globalId = alarmedGlobalIds.iterator().next();
			// For a device variable, the section is the variable's block name, the measure is the
			// element description, and the device name comes from XcfgService by the element's
			// device id.
			if (VariableUtil.isDeviceVariable(globalId)) {
				deviceSection = xvarService.getVariableBlockName(globalId);
				measure = xvarService.getItem(globalId).getXvarElement().getDescription();
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getDescription();
			} else {
				// it's a virtual alarm
				measure = VirtualVariableUtils.getLabel(globalId);
			}
		}
		
		// The last argument marks whether an active-alarm detail was available.
		return new ActiveAlarmDataV2(alarm.getAlarmId(), eventId, deviceName, deviceSection, measure, description, dateOn, quality, (detail!=null));
	}
}
