/*
 * Loads one page of alarm events and turns each into an AlarmsByEvent for display. getData builds
 * a QueryDSL predicate from the filter and pages it newest first. populateNotifications wraps each
 * entity, adds the active variable alarm's value and measure map when one exists, then passes the
 * row to the notifications handler to attach notification data.
 */
package com.dranomex.weblogger.web.client.controller.history.byevent;

import com.dranomex.weblogger.model.entity.AllAlarmEvents;
import com.dranomex.weblogger.model.entity.QAllAlarmEvents;
import com.dranomex.weblogger.model.entity.QVarAlarms;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.web.client.controller.history.AlarmsDataRetriever;
import com.dranomex.weblogger.web.client.controller.history.QueryFilterBean;
import com.dranomex.weblogger.web.client.repository.AllAlarmEventsRepository;
import com.dranomex.weblogger.web.client.repository.VarAlarmsRepository;
import com.google.common.collect.Sets;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mysema.query.types.expr.BooleanExpression;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class AlarmsByEventDataRetriever implements AlarmsDataRetriever<AllAlarmEvents, AlarmsByEvent> {
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByEventDataRetriever.class);
	
	@Autowired
	private AllAlarmEventsRepository alarmEventsRepository;
	
	@Autowired
	private AlarmsByEventNotificationsHandler notificationsHandler;
	
	@Autowired
	private VarAlarmsRepository varAlarmRepository;

	@Override
	public Page<AllAlarmEvents> getData(QueryFilterBean filter, int page, int pageSize) {
		logger.debug("Caricamento dati allarmi in ordine evento");
		
		// Page and pageSize go straight into PageRequest; sorting on alarmTimestampOn descending
		// puts the most recent activations first.
		return alarmEventsRepository.findAll(createFilterExpression(filter), new PageRequest(page, pageSize, Sort.Direction.DESC, "alarmTimestampOn"));
	}

	@Override
	public List<AlarmsByEvent> populateNotifications(Collection<AllAlarmEvents> data) {
		List<AlarmsByEvent>returnData = new ArrayList<>();
		
		for(AllAlarmEvents alarmEvent : data) {			
			AlarmsByEvent displayData = new AlarmsByEvent(alarmEvent);
			
			// Selects the VarAlarms row for this event whose alarmState is true, which supplies
			// the variable id, value and JSON measures.
			BooleanExpression eq = QVarAlarms.varAlarms.alarmEventId.eq(displayData.getAlarmEventId());
			eq = eq.and(QVarAlarms.varAlarms.alarmState.eq(true));

			// If the lookup or the JSON parse throws, whatever was already set stays, and the row
			// is still passed to the notifications handler and returned.
			try{
				HashMap<String, Object> measureValuesMap = new HashMap<>();
				Gson gson = new Gson(); 
				
				VarAlarms findOne = varAlarmRepository.findOne(eq);
				if(findOne != null){
					displayData.setXvarAlarmId(findOne.getXvarAlarmId());
					displayData.setAlarmValue(findOne.getAlarmValue());
					
					// The anonymous TypeToken subclass keeps the generic type, so Gson yields a
					// HashMap<String, Object>; JSON numbers come back as Double, so 40 is shown as
					// 40.0.
					Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
					measureValuesMap = gson.fromJson(findOne.getVariablesJsonValue(), type);
					displayData.setMeasureValues(measureValuesMap);
				}
			}catch(Exception e){}
			
			// Called for every row, whether or not a VarAlarms record was found.
			notificationsHandler.setNotificationData(displayData);
			returnData.add(displayData);
		}
		return returnData;
	}

	private BooleanExpression createFilterExpression(QueryFilterBean filter) {
		// Each condition is ANDed onto mainExpr. Both date bounds use after and before, so they
		// are exclusive: an alarm switched on exactly at startDate is left out.
		BooleanExpression mainExpr = null;

		//setDateInterval
		if(filter.getStartDate() != null) {
			mainExpr = QAllAlarmEvents.allAlarmEvents.alarmTimestampOn.after(filter.getStartDate());
		}
		
		if(filter.getEndDate() != null) {
			BooleanExpression innerExpr = QAllAlarmEvents.allAlarmEvents.alarmTimestampOn.before(filter.getEndDate());
			
			if(mainExpr != null) {
				mainExpr = mainExpr.and(innerExpr);
			} else {
				mainExpr = innerExpr;
			}
		}
		
		//setAlarmsTypeFilter
		Set<String> types = Sets.newHashSet();
		if(filter.isIncludeAlarms()) {
			types.add("ALARM");
		}
		
		if(filter.isIncludeDeviceAlarms()) {
			types.add("DEVICE_ALARM");
		}

		if(filter.isIncludeSysAlarms()) {
			types.add("SYS_ALARM");
		}

		if(types.isEmpty()) {
			// nessun tipo selezionato: valore mai presente, la query non restituisce risultati
			types.add("fake_value_never_found");
		}

		// The type filter is always added, so mainExpr is never null on return. For example, with
		// both dates set and only ALARM and SYS_ALARM selected, the result is alarmTimestampOn >
		// start AND alarmTimestampOn < end AND type IN {ALARM, SYS_ALARM}.
		BooleanExpression innerExpr = QAllAlarmEvents.allAlarmEvents.id.type.in(types);

		if(mainExpr != null) {
			mainExpr = mainExpr.and(innerExpr);
		} else {
			mainExpr = innerExpr;
		}
		
		return mainExpr;
	}	
}
