/*
 * Serves the v2 alarm configuration endpoints: a single alarm's configuration and the inventory of
 * all alarms. When REST authentication is enabled, a successful login also loads the caller's
 * AuthorizationSet, and only alarms in AuthUtils.getAvailableAlarmSet of that set are shown. When
 * authentication is disabled, authSet stays null and every alarm is visible. The single-alarm
 * reply links to AlarmsValueService.getAlarmValue under "v1". The inventory entries link back to
 * getAlarmConfig under "v2", so a client can walk from the list to one alarm's configuration and
 * on to its live value.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.web.client.api.bean.AlarmConfigDataV2;
import com.dranomex.weblogger.web.client.api.bean.AlarmInventoryData;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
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

@Path("/v2")
@Produces(MediaType.APPLICATION_JSON)
public class AlarmsConfigServiceV2 {

	private static final Logger logger = LoggerFactory.getLogger(AlarmsConfigServiceV2.class);
	
	@Context
	private UriInfo uri;

	@Autowired
	RestApiService restApiService;
	
	@GET
	@Path("/alarms/{alarmId}/config")
	public Response getAlarmConfig(@PathParam("alarmId") int alarmId, @javax.ws.rs.core.Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione allarme {}", alarmId);
		
		// Null means "no restriction"; it only becomes non-null after a successful authentication
		// with authentication enabled.
		AuthorizationSet authSet = null;
		
		if(Checks.isRestAuthEnabled()) {
			// controllo autenticazione
			if(!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			} else {
				// se l'autenticazione č attiva
				// guardo che set di autorizzazioni ha
				// l'utente loggato
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		
		// controllo che l'utente abbia autorizzazioni per
		// l'allarme specificato
		// se nell'authSet non c'é quell'allarme
		// ritorno una 204 NO CONTENT
		if((authSet != null) && !AuthUtils.getAvailableAlarmSet(authSet).contains(alarmId)) {
			return Response.status(Status.NO_CONTENT).build();
		}
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		// The alarm is read only after the authorization check, so an alarm the user is not
		// allowed to see is never loaded.
		Alarm alarm = xvarService.getAlarm(alarmId);

		if (!Checks.checkAlarmValidity(alarm)) {
			// An alarm that fails the validity check gives 404 with a VariableDataSetReply
			// carrying false and a message naming the alarm id.
			return Response.status(Status.NOT_FOUND).entity(new VariableDataSetReply(false, "Alarm "+ alarmId + " not computable")).build();
		} else if (!alarm.isEnabled()) {
			return Response.status(Status.NO_CONTENT).build();
		} else {
			// allarme valido e abilitato

			String name = alarm.getName();
			// The description sent to the client comes from the alarm's value field, not from a
			// separate description field.
			String description = alarm.getValue();
			String snapshotGlobalIds = alarm.getSnapshotGlobalIds();
			String condition = alarm.getCondition();
			
			RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
			// The template comes from getAlarmValue's path "/alarms/{alarmId}/data" on the request
			// base plus "v1"; for alarm 7 the link ends in "v1/alarms/7/data".
			UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(AlarmsValueService.class,"getAlarmValue");
			
			// link allo stato corrente dell'allarme
			AlarmConfigDataV2 data = new AlarmConfigDataV2(alarmId, name, description,
					runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("data").title("Alarm value")
							.baseUri(uri.getBaseUri().toString() + "v1").build(alarmId),
					snapshotGlobalIds, condition);
			// The reply bundles id, name, description, the live-value link, the snapshot global
			// ids and the raw condition string.
			return Response.status(Status.OK).entity(data).build();	
		}
	}

	
	
	@GET
	@Path("/alarms")
	public Response getAllAlarmsConfig(@javax.ws.rs.core.Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione allarmi");
		
		AuthorizationSet authSet = null;
		
		// controllo autenticazione
		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			} else {
				// se l'autenticazione é attiva
				// guardo che set di autorizzazioni ha
				// l'utente loggato
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}

		List<AlarmInventoryData> returnData = Lists.newArrayList();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Alarm> alarms = xvarService.getAllAlarms(true);

		for (Alarm alarm : alarms) {
			// controllo che l'utente abbia autorizzazione
			// per quell'allarme
			// se nell'authSet non c'é quell'allarme
			// salto l'elemento
			if((authSet != null) && !AuthUtils.getAvailableAlarmSet(authSet).contains(alarm.getAlarmId()))
				continue;
			
			try {
				// An invalid alarm is skipped without logging; only exceptions reach the catch
				// below.
				if (!Checks.checkAlarmValidity(alarm))
					continue;

				int alarmId = alarm.getAlarmId();
				AlarmInventoryData data = new AlarmInventoryData(alarmId);

				// link configurazione allarme
				RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
				// The template comes from getAlarmConfig's path "/alarms/{alarmId}/config" on the
				// base plus "v2"; for alarm 7 the link ends in "v2/alarms/7/config".
				UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(AlarmsConfigServiceV2.class,"getAlarmConfig");
				data.addLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("config-alarm")
						.title("Alarm configuration").baseUri(uri.getBaseUri().toString() + "v2").build(alarmId));

				returnData.add(data);
			} catch (Throwable t) {
				logger.error("Errore durante l'analisi dell'allarme {}", alarm.getAlarmId());
				logger.error("", t);
			}
		}
		// The list is empty, and the reply is 204, when there are no alarms, when none is valid,
		// or when the user is authorized for none of them.
		if (!returnData.isEmpty()) {
			return Response.status(Status.OK).entity(returnData).build();
		} else {
			return Response.status(Status.NO_CONTENT).build();
		}
	}
	
}
