package com.dranomex.weblogger.event.bool;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventContext;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boolean event run by a state machine: calculateValue only decides ON or OFF, and the current
 * EventState decides what that means and when a delayed task takes effect.
 */
public class BooleanEventContext extends EventContext {

	private static final Logger logger = LoggerFactory.getLogger(BooleanEventContext.class);

	/**
	 * Stato corrente dell'evento ({@link NotTriggered}, {@link Triggering}, {@link Triggered}
	 * oppure {@link DeTriggering}).
	 */
	private EventState eventState;

	/**
	 * Task corrente associato all'evento; contiene un handle su cui è possibile interagire.
	 */
	private ScheduledFuture<?> eventTask;


	public BooleanEventContext(int eventId) {
		this(WebLoggerRegistry.get(XvarService.class).getEvent(eventId));
	}

	public BooleanEventContext(Event event) {
		super(event);
		this.eventState = new NotTriggered();
	}
	
	/**
	 * Synchronized so two evaluations of this context cannot interleave state changes or overwrite
	 * each other's task handle.
	 */
	@Override
	public synchronized void calculateValue() {
		boolean q = JEXLExpressionManager.hasGlobalQuality(event.getCondition());
		
		if(q) {
			logger.debug("Qualità variabili true, procedo con la valutazione dell'evento");

			//Calcolo il risultato dell'espressione
			String comparisonOperator = event.getComparisonOperator();
			BigDecimal compareValue = event.getNumericCompareValue();
			Object result;
			// Without an operator or compare value, the condition itself must yield a boolean.
			// Otherwise they are appended: condition "a+b", ">" and 10 give "a+b > 10".
			if( StringUtils.isEmpty(comparisonOperator) || compareValue == null) {
				result = JEXLExpressionManager.evaluate(event.getCondition());
			} else {
				result = JEXLExpressionManager.evaluate(event.getCondition()+" "+comparisonOperator+" "+compareValue.toString());
			}

			//Gestisco il risultato dell'espressione
			logger.debug("Stato evento {}: {}", event.getEventId(), (result!=null ? "ON":"OFF") );
			
			// A null or non-Boolean result, such as a number, fails the cast and counts as OFF.
			boolean booleanVal = false;
			try {
				booleanVal = (boolean) result;
			} catch(Exception e) {
				//Non faccio niente, il booleanVal resta false e viene considerato OFF
			}

			// Se ha valore null oppure non è true, l'evento è OFF
			if(result != null && booleanVal) {
				// Result true, l'evento deve essere triggerato ( ON )
				this.eventState.trigger(this);
			} else { // Result false oppure null, l'evento è OFF
				this.eventState.detrigger(this);
			}
		} else { // vi è un false nella qualità oppure null
			logger.debug("Qualità variabili false, l'evento non viene calcolato");
			// Only Triggering reacts to quality loss. In every other state the event keeps its
			// current ON or OFF.
			this.eventState.qualityLoss(this);
		}
	}

	public EventState getEventState() {
		return eventState;
	}

	/**
	 * Called by states and scheduled tasks to move between states. This setter takes no lock.
	 */
	public void setEventState(EventState alarmState) {
		this.eventState = alarmState;
	}

	public ScheduledFuture<?> getEventTask() {
		return eventTask;
	}

	public void setEventTask(ScheduledFuture<?> eventTask) {
		this.eventTask = eventTask;
	}

}
