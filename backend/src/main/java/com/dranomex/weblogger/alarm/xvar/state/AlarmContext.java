/*
 * Holds the runtime state of one configured alarm and drives its transitions. calculate() checks
 * variable quality, evaluates the alarm condition, forces the result off on days excluded by a
 * CustomAlarm's weekday mask, and hands the outcome to the current AlarmState. That state swaps
 * alarmState and alarmTask through the setters. The state objects and the scheduled tasks all
 * share this one context, so the pending task stored here is the one a later transition can cancel
 * or wait on.
 */
package com.dranomex.weblogger.alarm.xvar.state;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DaysOfWeekMask;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmContext {
	private static final Logger logger = LoggerFactory.getLogger(AlarmContext.class);

	private AlarmState alarmState;
	private final Alarm xvarAlarm;
	private final boolean singleVariableAlarm;
	private final String alarmedGlobalId;
	private Gson gson = new Gson();
	private final List<String> alarmedGlobalIds;

	private ScheduledFuture<?> alarmTask;

	public AlarmContext(int alarmId) {
		this(WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId));
	}

	public AlarmContext(Alarm xvarAlarm) {
		this.xvarAlarm = xvarAlarm;
		alarmState = new NotAlarmed();
		// Ids come from the condition expression; alarmedGlobalIds copies them in the set's
		// iteration order and stays empty when the condition references none.
		Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(xvarAlarm.getCondition());
		
		// Sto facendo in modo che la variabile alarmedGlobalIds sia sempre diversa da null
		alarmedGlobalIds = new ArrayList<String>();
		if (referencedGlobalIds.size() > 0) {
			alarmedGlobalIds.addAll(referencedGlobalIds);
		}
		
		// Exactly one referenced id makes a single-variable alarm: a condition on one id stores
		// that id in alarmedGlobalId, while zero or two ids leave it null.
		singleVariableAlarm = referencedGlobalIds.size() == 1;
		if (singleVariableAlarm) {
			alarmedGlobalId = referencedGlobalIds.iterator().next();
		} else {
			alarmedGlobalId = null;
		}
	}

	/**
	 * Synchronized on the context, so two evaluations of the same alarm cannot interleave their
	 * state transitions.
	 */
	public synchronized void calculate() {
		boolean globalQuality = JEXLExpressionManager.hasGlobalQuality(xvarAlarm.getCondition());
		if (globalQuality) {
			logger.debug("Qualità variabili true, procedo con la valutazione dell'allarme");
			
			// The condition must evaluate to a Boolean; any other result fails the cast.
			boolean alarmed = (Boolean) JEXLExpressionManager.evaluate(xvarAlarm.getCondition());
			logger.debug("Stato allarme {}: {}", xvarAlarm.getAlarmId(), alarmed?"ON":"OFF");	

			// Nel caso di un allarme custom, se l'allarme è situato in un giorno non valido esco in anticipo (deallarme).
			if (alarmed && xvarAlarm instanceof CustomAlarm) {
				CustomAlarm customAlarm = (CustomAlarm)xvarAlarm;
	
				if (customAlarm.isWeekCondEnabled()) {	
					Date now = new Date();
					// If daysOfWeekMask is 0, the AND below is 0 on every day, so the alarm can
					// never turn on while the weekday condition is enabled.
					int currentDayOfWeekMask = DaysOfWeekMask.getDayOfWeekMask(now);
					int daysOfWeekMask = customAlarm.getDaysOfWeekMask();
	
					// Se il giorno corrente non è contenuto nella lista dei giorni dell'allarme, l'allarme va OFF
					if ((daysOfWeekMask & currentDayOfWeekMask) == 0) {
						alarmed = false;
					}
				}
			}
			
			if (alarmed) {
				alarmState.alarm(this);
			} else {
				alarmState.dealarm(this);
			}
		} else {
			logger.debug("Qualità variabili false, l'allarme non viene calcolato");
			alarmState.qualityLoss(this);
		}
	}

	public int getAlarmId() {
		return xvarAlarm.getAlarmId();
	}

	public Alarm getXvarAlarm() {
		return xvarAlarm;
	}

	public AlarmState getAlarmState() {
		return alarmState;
	}
	public boolean isSingleVariableAlarm() {
		return singleVariableAlarm;
	}

	public String getAlarmedGlobalId() {
		return alarmedGlobalId;
	}

	public void setAlarmState(AlarmState alarmState) {
		this.alarmState = alarmState;
	}

	public ScheduledFuture<?> getAlarmTask() {
		return alarmTask;
	}

	public void setAlarmTask(ScheduledFuture<?> alarmTask) {
		this.alarmTask = alarmTask;
	}

	public List<String> getAlarmedGlobalIds() {
		return alarmedGlobalIds;
	}

}
