/*
 * Converts custom alarms between the xvariables form returned by XvarService and the
 * CustomAlarmModel edited in the UI. createGridModel reads each stored alarm through
 * createSingleModel, and createXvarAlarm maps a model back field by field, ready for
 * serialization. The two private createDate overloads carry the start and end times across and
 * keep only the hour and minute.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.model;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.web.client.controller.config.customalarms.AlarmConditionFactory;
import com.dranomex.weblogger.xml.CustomAlarmUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Classe per effettuare l'adapting delle classi xvar in classe di dominio di client
 * 
 * 
 */
@Component
public class ModelAdapter {

	private static final Logger logger = LoggerFactory.getLogger(ModelAdapter.class);

	private static final String INTERLOCK_PREFIX = "$" + "ALARM_";

	/**
	 * Builds one model per stored alarm, in the order the service returns them. An exception from
	 * any single conversion propagates, and no list is returned.
	 */
	public List<CustomAlarmModel> createGridModel() throws Exception {
		logger.debug("Creazione model della grid di editing allarmi");
		final List<CustomAlarmModel> gridModel = new ArrayList<CustomAlarmModel>();
        final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		for (CustomAlarm customAlarm : xvarService.getCustomAlarms()) {
			gridModel.add(createSingleModel(customAlarm));
		}

		return gridModel;
	}

	/**
	 * Crea un elemento del GridModel a partire dall'oggetto del xvariables.xml
	 * 
	 * @param customAlarm
	 * @return
	 * @throws Exception 
	 */
	private CustomAlarmModel createSingleModel(CustomAlarm customAlarm) throws Exception {
		logger.debug("Creazione model per allarme con id {}", customAlarm.getAlarmId());
		CustomAlarmModel model = new CustomAlarmModel(customAlarm.getAlarmId());
		model.setName(customAlarm.getName());
		model.setAlarmDesc(customAlarm.getValue());
		model.setEnabled(customAlarm.isEnabled());
		model.setCondition(customAlarm.getCondition());
		// Must precede the condition list, because getReturnDataType reads the alarmed ids. With
		// no ids it returns null, which the equals calls below accept.
		model.setAlarmedGlobalIds(CustomAlarmUtil.splitGlobalIds(customAlarm.getAlarmedGlobalIds()));
		// istanzia la lista delle condizioni
		model.setComparisonOperatorsList(
			AlarmConditionFactory.createConditions(
				ReturnDataType.NUMERIC.equals(model.getReturnDataType()),
				ReturnDataType.BOOLEAN.equals(model.getReturnDataType()))
		);
		// The operator and the three compare values are copied as stored. The factory call above
		// gets a true flag only for NUMERIC or BOOLEAN ids, and both flags are false for string
		// ids or for no ids.
		model.setComparisonOperator(customAlarm.getComparisonOperator());		
		model.setNumericCompareValue(customAlarm.getNumericCompareValue());
		model.setBooleanCompareValue(customAlarm.isBooleanCompareValue());
		model.setStringCompareValue(customAlarm.getStringCompareValue());
		// Interlock fields are set only when the stored alarm has interlock ids. Otherwise the
		// model keeps its empty set, and interlockNot stays false whatever the stored flag says.
		if(customAlarm.getInterlockIds() != null){
			model.setInterlockIds(CustomAlarmUtil.splitInterlockIds(customAlarm.getInterlockIds()));
			model.setInterlockNot(customAlarm.isInterlockNot());
		}
		model.setTimeCondEnabled(customAlarm.isTimeCondEnabled());
		// Null times are skipped and stay null in the model; other times go through the
		// XMLGregorianCalendar-to-Date overload.
		if(customAlarm.getStartTime() != null) model.setStartTime(createDate(customAlarm.getStartTime()));
		if(customAlarm.getEndTime() != null) model.setEndTime(createDate(customAlarm.getEndTime()));
		model.setWeekCondEnabled(customAlarm.isWeekCondEnabled());
		model.setDaysOfWeekMask(customAlarm.getDaysOfWeekMask());
		model.setDelayOff(customAlarm.getDelayOff());
		model.setDelayOn(customAlarm.getDelayOn());

		return model;
	}

	/**
	 * Crea un oggetto pronto per la serializzazione su xvariables.xml
	 * 
	 * @param model
	 * @return
	 * @throws DatatypeConfigurationException 
	 */
	public CustomAlarm createXvarAlarm(CustomAlarmModel model) throws DatatypeConfigurationException {
		logger.debug("Creazione allarme custom con id {}", model.getAlarmId());

		CustomAlarm alarm = new CustomAlarm();
		alarm.setAlarmedGlobalIds(CustomAlarmUtil.parseGlobalIds(model.getAlarmedGlobalIds()));
		alarm.setAlarmId(model.getAlarmId());
		alarm.setComparisonOperator(model.getComparisonOperator());
		alarm.setCondition(model.getCondition());
		alarm.setDelayOff(model.getDelayOff());
		alarm.setDelayOn(model.getDelayOn());
		alarm.setEnabled(model.isEnabled());
		alarm.setTimeCondEnabled(model.isTimeCondEnabled());
		// Here the Date-to-XMLGregorianCalendar overload runs, and it can throw
		// DatatypeConfigurationException. Absent times leave the alarm's fields unset.
		if(model.getStartTime() != null) alarm.setStartTime(createDate(model.getStartTime()));
		if(model.getEndTime() != null) alarm.setEndTime(createDate(model.getEndTime()));
		alarm.setWeekCondEnabled(model.isWeekCondEnabled());
		alarm.setDaysOfWeekMask(model.getDaysOfWeekMask());
		// Interlock ids are always written, even when the set is empty, while createSingleModel
		// reads them back only when they are not null.
		alarm.setInterlockIds(CustomAlarmUtil.parseInterlockIds(model.getInterlockIds()));
		alarm.setInterlockNot(model.isInterlockNot());
		alarm.setName(model.getName());
		alarm.setNumericCompareValue(model.getNumericCompareValue());
		alarm.setBooleanCompareValue(model.isBooleanCompareValue());
		alarm.setStringCompareValue(model.getStringCompareValue());
		alarm.setValue(model.getAlarmDesc());

		return alarm;
	}

	/**
	 * Crea un oggetto Date da uno di tipo {@link XMLGregorianCalendar}
	 * 
	 * @param xmlCalendar
	 * @return
	 */
	private Date createDate(XMLGregorianCalendar xmlCalendar) {
		// Starts from the current date and time, so the result is today's date with the stored
		// hour and minute, plus the seconds and milliseconds of the moment of the call. For
		// example, 08:30 read at 14:12:45.123 gives today at 08:30:45.123.
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, xmlCalendar.getHour());
		cal.set(Calendar.MINUTE, xmlCalendar.getMinute());
		return cal.getTime();
	}
	
	/**
	 * Crea un oggetto di tipo {@link XMLGregorianCalendar} da uno {@link Date}
	 * 
	 * @param javaDate
	 * @return
	 * @throws DatatypeConfigurationException
	 */
	private XMLGregorianCalendar createDate(Date javaDate) throws DatatypeConfigurationException {
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar();
		
		Calendar javaCal = GregorianCalendar.getInstance();
		javaCal.setTime(javaDate);
		
		// Only the hour, the minute and a fixed 0 second are set, while the date and time zone
		// stay undefined. So 14:12:45 is written as 14:12:00, and the seconds are lost in a round
		// trip.
		xmlCal.setTime(javaCal.get(Calendar.HOUR_OF_DAY), javaCal.get(Calendar.MINUTE), 0);
		
		return xmlCal;
	}
}
