/*
 * Serves JSON endpoints under /v1 for the self-referenced alarm events: the list of all event
 * definitions, one definition by id, and the logged history of one event. Definitions come from
 * XvarService.getAllEvents(true), and history rows come from EventDbHelper. Here authentication is
 * only a gate: when Checks reports it enabled and the caller fails it, the reply is 401, but no
 * AuthorizationSet is loaded, so an authenticated caller sees every event. Bad input is reported
 * by throwing IllegalArgumentException instead of returning a status code.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.model.entity.EventLogData;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.web.client.api.bean.EventInfoData;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v1")
@Produces("application/json")
public class EventsService 
{
	private static final Logger 	logger = LoggerFactory.getLogger(EventsService.class);
	
	@Context
	private UriInfo uri;
	
	@Autowired
	RestApiService restApiService;
			
	/**
	 * Metodo per reperire informazioni sugli allarmi autoriferiti
	 */
	@GET
	@Path("/events/info")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getEventsInfo(@Context HttpHeaders headers)
	{
		// The && short-circuits, so credentials are checked only when REST authentication is
		// enabled.
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService))
			return Response.status(401).build();
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Event> eventsList = xvarService.getAllEvents(true);
		List<EventInfoData> data = new ArrayList<EventInfoData>();
		for(Event ev : eventsList)
		{
			/* Estraggo la lista delle variabili di snapshot, se esistono */
			String globalIdArray[] = StringUtils.split(StringUtils.defaultString(ev.getSnapshotGlobalIds()), ",");
			data.add(new EventInfoData(ev.getValue(), ev.getCondition(), 
									   ev.getDelayOn(), ev.getDelayOff(), ev.getEventId(), 
									   ev.getType(), Arrays.asList(globalIdArray),
									   ev.getComparisonOperator(), ev.getNumericCompareValue(),
									   ev.isBooleanCompareValue()));
		}
		
		// Always 200 here, even when no events are defined and the list is empty.
		return Response.status(200).entity(data).build();
	}
	
	/**
	 * Metodo per reperire informazioni su un determinato allarme autoriferito
	 * 
	 * @param  eventId  Id numerico dell'evento
	 */
	@GET
	@Path("/events/{eventId}/info")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getEventInfo(@PathParam("eventId") Integer eventId,
								 @Context HttpHeaders headers)
	{
		// A missing id is rejected before authentication is attempted, by throwing instead of
		// returning a status.
		if(eventId == null)
			throw new IllegalArgumentException("Manca eventId");
		
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService))
			return Response.status(401).build();
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Event> eventsList = xvarService.getAllEvents(true);
		// Linear scan over all event definitions; the first match is returned and no match falls
		// through to 204.
		for(Event ev : eventsList)
		{
			if(ev.getEventId() == eventId)
			{
				/* Estraggo la lista delle variabili di snapshot, se esistono */
				String globalIdArray[] = StringUtils.split(StringUtils.defaultString(ev.getSnapshotGlobalIds()), ",");
				EventInfoData event = new EventInfoData(ev.getValue(), ev.getCondition(), 
													    ev.getDelayOn(), ev.getDelayOff(), ev.getEventId(), 
													    ev.getType(), Arrays.asList(globalIdArray),
													    ev.getComparisonOperator(), ev.getNumericCompareValue(),
													    ev.isBooleanCompareValue());
				return Response.status(200).entity(event).build();
			}
		}
		
		return Response.status(204).build();
	}
	
	/**
	 * Reperisce la lista degli eventi corrispondenti all'evento.
	 * Richiesta da REST API.
	 * 
	 * @param startTime  Used if you want filter result between dates. Longvalue
     *                   representing TimeStamp
	 * @param endTime    Used if you want filter result between dates. Longvalue
     *                   representing TimeStamp
	 * @return           List of EventLogData
	 */
	@GET
	@Path("/events/{eventId}/history")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getEventsLog(@PathParam("eventId") Integer eventId,
								@QueryParam("startTime") Long startTime,
								@QueryParam("endTime") Long endTime,
							    @Context HttpHeaders headers) throws SQLException
	{
		logger.debug("E' stato richiesto via API rest lo storico degli eventi");
		List<EventLogData> returnList = new ArrayList<EventLogData>();
		// Both eventId and startTime are required; when either is missing the method throws before
		// authentication is checked, and endTime alone may be absent.
		if(eventId != null && startTime != null)
		{
			if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			
			// startTime and endTime are read as epoch milliseconds by the Date constructor; a
			// missing endTime is passed on as null, leaving the open end of the range to
			// EventDbHelper.
			List<EventLogData> listFromDb = EventDbHelper.getEventsInfo(eventId, new Date(startTime), endTime != null ? new Date(endTime) : null);
			// A null result from the database helper is treated as no rows, so the reply is still
			// 200, with an empty list.
			if(listFromDb != null)
			{
				returnList.addAll(listFromDb);
			}
			return Response.status(200).entity(returnList).build();
		}
		else
		{
			throw new IllegalArgumentException("La chiamata non è stata effettuata correttamente");
		}
	}
}
