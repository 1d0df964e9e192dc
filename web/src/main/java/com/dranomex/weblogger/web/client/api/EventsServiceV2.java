/*
 * Serves JSON endpoints under /v2 for alarm events: definitions (all or one), logged history (for
 * one event or for all), and the events currently active. Every method starts alike: when Checks
 * reports REST authentication enabled, failing it gives 401, otherwise the caller's
 * AuthorizationSet is loaded and AuthUtils.getAvailableEventsSet limits which event ids are
 * reported; with authentication disabled, nothing is filtered. Definitions come from XvarService,
 * history from EventDbHelper, and live on/off state from the EventStatus registry entry. Empty
 * results answer 204 instead of 200, and a missing startTime on the history calls answers 400.
 * createActiveEventData joins an event definition with its live detail for the active list.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.event.EventDetail;
import com.dranomex.weblogger.model.entity.EventLogData;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.web.client.api.bean.ActiveEventData;
import com.dranomex.weblogger.web.client.api.bean.EventInfoData;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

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

@Path("/v2")
@Produces("application/json")
public class EventsServiceV2 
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
		// Stays null when REST authentication is disabled; a null set disables the event filter in
		// the loop below.
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Event> eventsList = xvarService.getAllEvents(true);
		List<EventInfoData> data = new ArrayList<EventInfoData>();
		for(Event ev : eventsList)
		{
			if(authSet != null)
			{
				// The set depends only on authSet, so recomputing it for each event yields the
				// same set every time.
				Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
				if(!availableEvents.contains(ev.getEventId()))
					continue; //skip
			}
			
    		/* Estraggo la lista delle variabili di snapshot, se esistono */
			String globalIdArray[] = StringUtils.split(StringUtils.defaultString(ev.getSnapshotGlobalIds()), ",");
			data.add(new EventInfoData(ev.getValue(), ev.getCondition(), 
									   ev.getDelayOn(), ev.getDelayOff(), ev.getEventId(), 
									   ev.getType(), Arrays.asList(globalIdArray),
									   ev.getComparisonOperator(), ev.getNumericCompareValue(),
									   ev.isBooleanCompareValue()));
		}
		
		// No visible events, including when the filter removes them all, gives 204 with no body.
		return (!data.isEmpty()) ? Response.status(200).entity(data).build() : Response.status(204).build();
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
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		// Authorization is checked before the lookup, so a forbidden id and an unknown id both
		// answer 204 and cannot be told apart.
		if(authSet != null)
		{
			Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
			if(!availableEvents.contains(eventId))
				return Response.status(204).build(); //evento privo di variabili per l'utente
				
		}
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Event> eventsList = xvarService.getAllEvents(true);
		for(Event ev : eventsList)
		{
			// Linear scan of all definitions; the first match is returned, and no match falls
			// through to 204.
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
		
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		
		// A missing startTime gives 400; it is checked after authentication, so an unauthenticated
		// caller still gets 401 first.
		if(startTime == null)
			return Response.status(400).build();
		
		if(authSet != null)
		{
			Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
			// A forbidden event answers 204 before any database query is made.
			if(!availableEvents.contains(eventId))
				return Response.status(204).build(); //evento privo di variabili per l'utente
				
		}
				
		List<EventLogData> returnList = new ArrayList<EventLogData>();
			
		// Times are epoch milliseconds; a missing endTime is passed on as null, leaving the open
		// end of the range to EventDbHelper.
		List<EventLogData> listFromDb = EventDbHelper.getEventsInfo(eventId, new Date(startTime), endTime != null ? new Date(endTime) : null);
		if(listFromDb != null)
		{
			returnList.addAll(listFromDb);
		}
		
		// A null or empty result from the database both give 204.
		return (!returnList.isEmpty()) ? Response.status(200).entity(returnList).build() : Response.status(204).build();
	}
	
	
	/**
	 * Reperisce la lista degli eventi corrispondenti.
	 * Per ogni evento si riportano tutti gli eventi nel periodo specificato.
	 * Richiesta da REST API.
	 * 
	 * @param startTime  Used if you want filter result between dates. Longvalue
     *                   representing TimeStamp
	 * @param endTime    Used if you want filter result between dates. Longvalue
     *                   representing TimeStamp
	 * @return           List of EventLogData
	 */
	@GET
	@Path("/events/history")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getAllEventsLog(@QueryParam("startTime") Long startTime,
								@QueryParam("endTime") Long endTime,
							    @Context HttpHeaders headers) throws SQLException
	{
		logger.debug("E' stato richiesto via API rest lo storico degli eventi");
		
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		
		if(startTime == null)
			return Response.status(400).build();
				
		// One database query runs per visible event, and rows are appended event by event, so the
		// list is grouped by event in the order getAllEvents returns them rather than sorted by
		// date.
		List<EventLogData> returnList = new ArrayList<EventLogData>();
		List<Event> eventsList = WebLoggerRegistry.get(XvarService.class).getAllEvents(true);
		for(Event event : eventsList)
		{	
			if(authSet != null)
			{
				Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
				if(!availableEvents.contains(event.getEventId()))
					continue; //skip
			}
			List<EventLogData> listFromDb = EventDbHelper.getEventsInfo(event.getEventId(), new Date(startTime), endTime != null ? new Date(endTime) : null);
			if(listFromDb != null)
			{
				returnList.addAll(listFromDb);
			}
		}
		
		return (!returnList.isEmpty()) ? Response.status(200).entity(returnList).build() : Response.status(204).build();
	}
	
	/**
	 * Consente di ottenere l'elenco degli eventi attivi.
	 * 
	 * @param eventIdsStr  Lista degli eventId richiesti in formato stringa.
	 * @return             Lista di ActiveEventData
	 */
	@GET
	@Path("/events/active")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getActive(@QueryParam("eventId") List<String> eventIdsStr,
							  @Context HttpHeaders headers) throws SQLException
	{
		logger.debug("E' stato richiesto via API rest l'elenco degli allarmi attivi");
		// Fetched before authentication; it supplies whether each event is on now and the detail
		// of its current activation.
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
			
		List<ActiveEventData> data = new ArrayList<ActiveEventData>();
		
		// With explicit eventId query values, only those ids are checked; with none, or an empty
		// list, every defined event is checked.
		if(eventIdsStr != null && !eventIdsStr.isEmpty())
		{
			for(String id : eventIdsStr)
			{
				try {
					// Only NumberFormatException is caught, so a non-numeric id is skipped
					// silently; for example eventId=3&eventId=x&eventId=7 checks only 3 and 7.
					int intId = Integer.parseInt(id);
					Event event = WebLoggerRegistry.get(XvarService.class).getEvent(intId);
					
					if(authSet != null)
					{
						Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
						if(!availableEvents.contains(event.getEventId()))
							continue; //skip
					}
					
					EventDetail activeEvent = null;  
					// Only events that EventStatus reports as on are added; getActiveEvent
					// supplies the detail carrying the activation date.
					if(eventStatus.isEventOn(event.getEventId())){
						activeEvent = eventStatus.getActiveEvent(event.getEventId());
						data.add(createActiveEventData(event, activeEvent));
					}
				} catch (NumberFormatException e) {
					continue;
				}
			}
		}
		else 
		{
			for(Event event : WebLoggerRegistry.get(XvarService.class).getAllEvents(true))
			{
				// Same authorization filter as the explicit-id branch, applied to every defined
				// event.
				if(authSet != null)
				{
					Set<Integer> availableEvents = AuthUtils.getAvailableEventsSet(authSet);
					if(!availableEvents.contains(event.getEventId()))
						continue; //skip
				}
				EventDetail activeEvent = null;  
				if(eventStatus.isEventOn(event.getEventId())){
					activeEvent = eventStatus.getActiveEvent(event.getEventId());
					data.add(createActiveEventData(event, activeEvent));
				}
			}
		}
		
		// No active visible event gives 204.
		return (!data.isEmpty()) ? Response.status(200).entity(data).build() : Response.status(204).build();
	}
	
	
	/**
	 * Metodo ausiliario: crea l'istanza di ActiveEventData a partire dalle informazioni dell'evento e del sistema di reporting 
	 */
	private ActiveEventData createActiveEventData(Event event, EventDetail detail) {
		// Every field not set below stays null or false in the result: the date, description, id
		// and quality come only from a non-null detail, and the device name, section and measure
		// are set only when the condition names exactly one variable.
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Timestamp dateOn = null;
		String description = null;
		String deviceName = null;
		String deviceSection = null;
		String measure = null;
		Long eventId = null;
		boolean quality = false;
		if(detail != null)
		{
			dateOn = new Timestamp(detail.getEventDate().getTime());
			description = xvarService.getEvent(detail.getEventId()).getValue();
			// The id is widened to long, and a negative id is reported as null.
			eventId = (long) detail.getEventId();
			if(eventId != null && eventId < 0)
				eventId = null;
			// True when JEXLExpressionManager finds the global quality term in the event's
			// condition; it stays false whenever detail is null.
			quality = JEXLExpressionManager.hasGlobalQuality(event.getCondition());
		}
		
		// Device fields are filled only when the condition references exactly one globalId; with
		// several, for example a condition comparing two variables, deviceName, deviceSection and
		// measure stay null.
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(event.getCondition());
		if(alarmedGlobalIds.size() == 1)
		{
			String globalId = alarmedGlobalIds.iterator().next();
			// A device variable gets its block name, element description and owning device's
			// description from XvarService and XcfgService; any other id gets only a label from
			// VirtualVariableUtils and leaves deviceName and deviceSection null.
			if(VariableUtil.isDeviceVariable(globalId))
			{
				deviceSection = xvarService.getVariableBlockName(globalId);
				measure = xvarService.getItem(globalId).getXvarElement().getDescription();
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				Device d = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId());
				deviceName = d.getDescription();
			}
			else
			{
				measure = VirtualVariableUtils.getLabel(globalId);
			}
		}
		
		return new ActiveEventData(event.getEventId(), deviceName, deviceSection, measure, description, dateOn, quality);
	}
}
