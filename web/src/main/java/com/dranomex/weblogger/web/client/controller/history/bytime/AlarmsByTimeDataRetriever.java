/*
 * Loads a page of AllAlarms rows that match a date range and a set of alarm types, newest event
 * first, and turns each row into an AlarmsByTime. For each row it looks up the active VarAlarms
 * record tied to the alarm key. It copies that record's id and value and parses its variables JSON
 * into a map. It then passes the row to AlarmsByTimeNotificationsHandler to attach notifications.
 * populateNotifications accepts any collection of AllAlarms, such as the content of a page
 * returned by getData.
 */
package com.dranomex.weblogger.web.client.controller.history.bytime;

import com.dranomex.weblogger.model.entity.AllAlarms;
import com.dranomex.weblogger.model.entity.QAllAlarms;
import com.dranomex.weblogger.model.entity.QVarAlarms;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.web.client.controller.history.AlarmsDataRetriever;
import com.dranomex.weblogger.web.client.controller.history.QueryFilterBean;
import com.dranomex.weblogger.web.client.repository.AllAlarmsRepository;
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
public class AlarmsByTimeDataRetriever implements AlarmsDataRetriever<AllAlarms, AlarmsByTime> {
	
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByTimeDataRetriever.class);
	
	@Autowired
	private AllAlarmsRepository allAlarmsRepository;
	
	@Autowired
	private AlarmsByTimeNotificationsHandler notificationsHandler;

	@Autowired
	private VarAlarmsRepository varAlarmRepository;

	@Override
	public Page<AllAlarms> getData(QueryFilterBean filter, int page, int pageSize) {
		logger.debug("Caricamento dati allarmi in ordine cronologico");
		return this.allAlarmsRepository.findAll(createFilterExpression(filter), 
				new PageRequest(page, pageSize, Sort.Direction.DESC, "eventTimestamp"));
	}

	@Override
	public List<AlarmsByTime> populateNotifications(Collection<AllAlarms> data) {
		List<AlarmsByTime> returnData = new ArrayList<AlarmsByTime>();
		for (AllAlarms dbAlarm : data) {
			AlarmsByTime displayData = new AlarmsByTime(dbAlarm);
			// Matches VarAlarms rows by the alarm key and keeps only those whose own alarmState is
			// true.
			BooleanExpression eq = QVarAlarms.varAlarms.alarmEventId.eq(displayData.getAlarmPk());
			eq = eq.and(QVarAlarms.varAlarms.alarmState.eq(true));
			
			try {
				HashMap<String, Object> measureValuesMap = new HashMap<String, Object>();
				Gson gson = new Gson();
				// findOne returns null when nothing matches, leaving the three variable-alarm
				// fields null on the row.
				VarAlarms findOne = varAlarmRepository.findOne(eq);
				if (findOne != null) {
					displayData.setXvarAlarmId(findOne.getXvarAlarmId());
					displayData.setAlarmValue(findOne.getAlarmValue());
					// The anonymous TypeToken subclass captures the generic type, so Gson builds a
					// HashMap<String, Object>; JSON numbers become Double, so {"T1":21} yields the
					// value 21.0.
					Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
					measureValuesMap = gson.fromJson(findOne.getVariablesJsonValue(), type);
					displayData.setMeasureValues(measureValuesMap);
				}
			}catch (Exception e) {
			}
			
			// Runs for every alarm, whether or not a VarAlarms record was found.
			this.notificationsHandler.setNotificationData(displayData);
			returnData.add(displayData);
		}
		return returnData;
	}
	
	/**
	 * Builds a conjunction of optional date bounds and a type clause that is always present, so
	 * the result is never null. For example, a start and end date with only alarms included gives
	 * eventTimestamp after start AND before end AND type in {ALARM}.
	 */
	private BooleanExpression createFilterExpression(QueryFilterBean filter) {
		BooleanExpression mainExpr = null;
		BooleanExpression innerExpr = null;
		if (filter.getStartDate() != null) {
			// QueryDSL's after and before are strict comparisons, so events exactly at either
			// bound are excluded.
			mainExpr = QAllAlarms.allAlarms.eventTimestamp.after(filter.getStartDate());
		}
		if (filter.getEndDate() != null) {
			innerExpr = QAllAlarms.allAlarms.eventTimestamp.before(filter.getEndDate());
			if (mainExpr != null) {
				mainExpr = mainExpr.and(innerExpr);
			} else {
				mainExpr = innerExpr;
			}
		}
		//Filtro allarmi by type
		Set<String> types = Sets.newHashSet();
		if (filter.isIncludeAlarms()) {
			types.add("ALARM");
		}
		if (filter.isIncludeDeviceAlarms()) {
			types.add("DEVICE_ALARM");
		}
		if (filter.isIncludeSysAlarms()){
			types.add("SYS_ALARM");
		}
		if (types.isEmpty()) {
			//Se non è stata selezionata alcuna tipologia di allarme, non devo restituire alcun risultato
			//quindi assegno un valore che, sicuramente, non ha risultati
			types.add("fake_value_never_found");
		}
		innerExpr = QAllAlarms.allAlarms.id.type.in(types);
		if (mainExpr != null) {
			mainExpr = mainExpr.and(innerExpr);
		} else {
			mainExpr = innerExpr;
		}
		return mainExpr;
	}
	
}
