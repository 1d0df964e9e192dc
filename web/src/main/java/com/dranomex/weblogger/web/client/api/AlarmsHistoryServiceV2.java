/*
 * Answers "/v2/alarms/history" by building a QueryDSL predicate from optional query filters,
 * ANDing them together, and reading the first page of at most DATA_LIMIT alarm events ordered by
 * ascending event id. Each event is then looked up in VarAlarmsRepository by its alarmPkOn key to
 * add the alarm id, global id, alarm value and the measure values. The measure values are stored
 * as JSON text and decoded with Gson. Absent or negative numeric filters are ignored, and an empty
 * result gives 204.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.AllAlarmEvents;
import com.dranomex.weblogger.model.entity.QAllAlarmEvents;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.web.client.api.bean.AlarmHistoryData;
import com.dranomex.weblogger.web.client.repository.AllAlarmEventsRepository;
import com.dranomex.weblogger.web.client.repository.VarAlarmsRepository;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mysema.query.types.expr.BooleanExpression;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

@Path("/v2")
@Produces(MediaType.APPLICATION_JSON)
public class AlarmsHistoryServiceV2{
	private static final Logger logger = LoggerFactory.getLogger(AlarmsHistoryServiceV2.class);
	/**
	 * Only the lowest 1000 matching event ids come back in one request; later events need a higher
	 * startEventId or a narrower filter.
	 */
	private static final int DATA_LIMIT = 1000;
	
	@Autowired
	private AllAlarmEventsRepository allAlarmEventsRepository;
	
	@Autowired
	private VarAlarmsRepository varAlarmsRepository;

	@Context
	private UriInfo uri;
	
	@Autowired
	RestApiService restApiService;
	
	/**
	 * Resolved from the registry when the instance is constructed, so XvarService must already be
	 * registered by then.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
	@GET
	@Path("/alarms/history")
	public Response getAlarmHistory(
			@QueryParam("startEventId") Long startEventId, 
			@QueryParam("endEventId") Long endEventId, 
			@QueryParam("includeActive") Boolean includeActive,			
			@QueryParam("timestampStart") Long timestampStart, 
			@QueryParam("timestampEnd") Long timestampEnd,
		    @javax.ws.rs.core.Context HttpHeaders headers) {

		logger.debug("E' stato richiesto via API rest lo storico degli allarmi");
		
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		
		// Stays null when no filter applies; each filter either becomes the predicate or is ANDed
		// onto it.
		BooleanExpression mainExpr = null;
		
		// By default (parameter absent or false) only events with a non-null alarmPkOff are
		// returned; includeActive=true removes that restriction.
		if(includeActive == null || !includeActive) {
			mainExpr = QAllAlarmEvents.allAlarmEvents.alarmPkOff.isNotNull();
		}
		
		// A negative id works like an absent one: startEventId=-1 sets no lower bound.
		if (startEventId != null && startEventId >= 0) {			
			BooleanExpression startExpr =  QAllAlarmEvents.allAlarmEvents.id.alarmEventId.goe(startEventId);			
			mainExpr =  mainExpr == null ? startExpr : mainExpr.and(startExpr);
		} 
		
		if (endEventId != null && endEventId >= 0) {			
			BooleanExpression endExpr =  QAllAlarmEvents.allAlarmEvents.id.alarmEventId.loe(endEventId);
			mainExpr =  mainExpr == null ? endExpr : mainExpr.and(endExpr);
		} 		
		
		// Timestamps are epoch milliseconds, since they go straight into new Date(long); the lower
		// bound applies to the ON time only.
		if (timestampStart != null && timestampStart >= 0) {			
			BooleanExpression startExpr =  QAllAlarmEvents.allAlarmEvents.alarmTimestampOn.goe(new Date(timestampStart));
			mainExpr =  mainExpr == null ? startExpr : mainExpr.and(startExpr);			
		}
		
		if (timestampEnd != null && timestampEnd >= 0) {			
			BooleanExpression endExpr =  QAllAlarmEvents.allAlarmEvents.alarmTimestampOn.loe(new Date(timestampEnd));
			
			// includo anche gli eventi con timestamp OFF entro il limite superiore
			BooleanExpression offExpr = QAllAlarmEvents.allAlarmEvents.alarmTimestampOff.isNotNull().and(QAllAlarmEvents.allAlarmEvents.alarmTimestampOff.loe(new Date(timestampEnd)));				
			// An event also passes the upper bound when its OFF time is set and falls at or before
			// timestampEnd; the OR is built as one expression and then ANDed, so it does not widen
			// the other filters.
			endExpr =  endExpr.or(offExpr);
			
			mainExpr =  mainExpr == null ? endExpr : mainExpr.and(endExpr);
		}
		
		// invoco la ricerca dei valori		
		Page<AllAlarmEvents> eventsPage = allAlarmEventsRepository.findAll(
				mainExpr, 
				new PageRequest(0, DATA_LIMIT, Sort.Direction.ASC, "id.alarmEventId"));		
		
		logger.debug("Ritornati {} eventi di allarme", eventsPage.getSize());
		// The capacity is the requested page size, not the number of events returned.
		List<AlarmHistoryData> historyData = new ArrayList<AlarmHistoryData>(eventsPage.getSize());		
		Gson gson = new Gson();
		
		for (AllAlarmEvents event : eventsPage) {
			// The Date values are copied into Timestamp objects; a missing ON or OFF time stays
			// null in the reply.
			Timestamp timestampOn = null;			
			if(event.getAlarmTimestampOn() != null) {
				timestampOn = new Timestamp(event.getAlarmTimestampOn().getTime());
			}
			
			Timestamp timestampOff = null;
			if(event.getAlarmTimestampOff() != null) {
				timestampOff = new Timestamp(event.getAlarmTimestampOff().getTime());
			}		
			
			// These defaults are sent when no VarAlarms row matches: null alarm id, empty global
			// id and value, an empty id list and an empty measure map.
			Long alarmId = null;
			String globalId = "";
			String alarmValue = "";
			List<String> referencedGlobalIds = new ArrayList<String>();
			
			HashMap<String, Object> measureValuesMap = new HashMap<>();
			
			VarAlarms varAlarms = varAlarmsRepository.findOne(event.getAlarmPkOn());
			
			if(varAlarms != null) {
				varAlarms.getVariablesJsonValue();
				globalId = varAlarms.getGlobalId();
				alarmValue = varAlarms.getAlarmValue();
				referencedGlobalIds.add(globalId);
				
				// An anonymous TypeToken subclass keeps the generic type, so Gson builds a
				// HashMap<String, Object>; Gson turns JSON numbers in that map into Double.
				Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
				// If the stored JSON text is null, Gson returns null and the map sent for this
				// event is null rather than empty.
				measureValuesMap = gson.fromJson(varAlarms.getVariablesJsonValue(), type);			
				
				alarmId = Long.valueOf(varAlarms.getXvarAlarmId());			
			} 
			
			// The event type and event id come from the composite id; the device description,
			// device block and alarm description or code come straight from the event row.
			AlarmHistoryData historyItem = new AlarmHistoryData(event.getId().getType(), 
					alarmId, referencedGlobalIds, measureValuesMap, alarmValue, event.getId().getAlarmEventId(), timestampOn, timestampOff, 
						event.getDeviceDesc(), event.getDeviceBlock(), event.getAlarmDescOrCode());
			historyData.add(historyItem);
		}
		
		if(!historyData.isEmpty()) {
			return Response.status(Status.OK).entity(historyData).build();
		} else {
			return Response.status(Status.NO_CONTENT).build();
		}
	}
	
}
