package com.dranomex.weblogger.event.onChange;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.event.EventContext;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.event.EventDetail;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestione eventi di tipo onChange<br/>
 * Per ogni evento viene eseguita periodicamente la valutazione della condizione
 * relativa. Se la condizione assume un valore diverso da quella precedente viene
 * valutato se inserire un evento per l'event.
 */
public class OnChangeEventContext extends EventContext {

	private static final Logger logger = LoggerFactory.getLogger(OnChangeEventContext.class);
	/** Valori correttamente ricavati */
	private Object value = null;
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

	public static final String ACTION_WRITE = "WRITE";
	public static final String ACTION_INCREMENT = "INCREMENT";

	/**
	 * Contesto per evento di tipo onChange.<br/>
	 * Costruisce il contesto per l'evento con ID eventId cercandolo nell'xvar.
	 *
	 * @param eventId
	 *            id dell'evento di cui si vuole definire il contesto
	 */
	public OnChangeEventContext(int eventId) {
		this(WebLoggerRegistry.get(XvarService.class).getEvent(eventId));
	}

	/**
	 * Contesto per evento di tipo onChange
	 *
	 * @param event
	 *            evento di cui costruire il contesto
	 */
	public OnChangeEventContext(Event event) {
		super(event);
	}

	@Override
	public synchronized void calculateValue() {
		Object newValue = null;

		boolean globalQuality = JEXLExpressionManager.hasGlobalQuality(event.getCondition());

		if (globalQuality) {
			logger.debug("Qualità variabili true, procedo con la valutazione del valore della condizione dell'evento");
			// valuto l'espressione condizione e scrivo il risultato
			newValue = JEXLExpressionManager.evaluate(event.getCondition());
			logger.debug("Nuovo valore condizione evento {}: {}", new Object[] { event.getEventId(), newValue });
		} else {
			logger.debug("Qualità variabili false, l'evento onChange non viene ricalcolato");
			// non ricalcolo il valore perchè utilizzo l'ultimo valido ricavato dalla variabile
			newValue = value;
		}

		// Il valore è cambiato se diverso dal precedente, incluso il passaggio da/verso NULL
		boolean changed = (newValue != null && !newValue.equals(value)) || (newValue == null && value != null);

		// onChange gets the new value before `value` is overwritten. A change to null still runs
		// the write actions but inserts no event.
		if (changed) {
			onChange(newValue);
		}

		// memorizzo lo stato della variabile derivata, indipendentemente dal fatto
		// che sia stato scritto un valore sul DB
		value = newValue;
	}

	/**
	 * Esecuzione logica per onChange.<br/>
	 * Esegue le azioni di scrittura configurate per l'evento e, se il nuovo valore
	 * non è null, inserisce nel DB l'evento.
	 */
	private void onChange(Object newValue) {
		logger.debug("Esecuzione task onChange, evento {}", event.getEventId());

				// Uses the inherited eventDate when set, otherwise the current time. The same date
				// goes to the event row and the snapshot.
				Date eventDate = (this.eventDate == null) ? new Date() : this.eventDate;

				if (event.getEventONWriteActions() != null) {
					// Entries are comma-separated, each "globalId=value" or
					// "globalId=value=ACTION". A failing entry returns false and the rest still
					// run.
					String writeActions[] = event.getEventONWriteActions().split(",");
					if (writeActions.length > 0) {
						for (String action : writeActions) {
							writeAction(action);
						}
					}
				}

				if (newValue != null) {
					// dati sicuramente validi, inserisco evento
					insertEvent(eventDate, newValue, true);
				}
		}

	/**
	 * Returns false without queuing when the entry has no "=value" part, the target cannot be
	 * resolved, the value cannot be parsed, or the variable is not writable or is disabled. Every
	 * exception is logged by message only.
	 */
	protected boolean writeAction(String writeAction) {
		try {
			String[] split = writeAction.split("=");
			// Only INCREMENT is compared, case-sensitively. Any other third token, or none, queues
			// a plain write.
			String action = ACTION_WRITE;
			String globalId = split[0];
			String valueToWrite = split[1];
			if (split.length > 2) {
				action = split[2];
			}
			ProtocolControllerWriteQueue writeQueue = null;
			Item xvarItem = xvarService.getItem(GlobalIdUtil.getDeviceId(globalId), GlobalIdUtil.getVariableId(globalId));
			XvarElement elem = xvarItem.getXvarElement();
			Variable xmodVariable = xvarService.getXmodVariable(xvarItem);
			Integer portId = xcfgService.getDevice(GlobalIdUtil.getDeviceId(globalId)).getPortId();

			// Loopback ports go to the dummy queue without the xmod isWrite check.
			if (xcfgService.getPort(portId) instanceof Loopback) {
				writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
			} else {
				// Controllo se la variabile può essere scritta
				if (!xmodVariable.isWrite())
					return false;

				writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable);
			}

			if (writeQueue == null)
				return false;

			if (!elem.isEnabled())
				return false;

			Object variableNewValue = null;

			// A return type not listed here leaves null as the value to queue.
			switch (xmodVariable.getReturnDataType()) {
			case BOOLEAN:
				variableNewValue = Boolean.parseBoolean(valueToWrite);
				break;
			case NUMERIC:
				variableNewValue = new BigDecimal(valueToWrite);
				break;
			case STRING:
				variableNewValue = valueToWrite;
				break;
			}

			// Adds to the current buffered value, e.g. buffer 10 and entry "X=2.5=INCREMENT" queue
			// 12.5. The sum is done in double, so the BigDecimal holds the double's binary value.
			// INCREMENT on a non-numeric variable writes the parsed value as is.
			if (ACTION_INCREMENT.equals(action) && xmodVariable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
				Data data = WebLoggerRegistry.get(DataBuffer.class).getData(globalId);
				Double value = ((BigDecimal) data.getValue()).doubleValue();
				Double valueToWriteDouble = Double.parseDouble(valueToWrite);
				variableNewValue = new BigDecimal(value + valueToWriteDouble);
			}

			writeQueue.add(GlobalIdUtil.getDeviceId(globalId), GlobalIdUtil.getVariableId(globalId), variableNewValue);

			return true;
		} catch(Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Inserisce nel DB l'evento per cui è valida la condizione.
	 * @param eventDate data oraria dell'evento
	 * @param value valore da inserire
	 * @param isNewValue true se il valore è nuovo per l'evento
	 */
	private void insertEvent(Date eventDate, Object value, Boolean isNewValue) {
		try {
			long eventPK = EventDbHelper.insertEventInDB(eventDate, event, value, isNewValue);
			if (!StringUtils.isBlank(event.getSnapshotGlobalIds())) {
				EventDbHelper.makeASnapshot(event.getSnapshotGlobalIds(), eventPK, eventDate);
			}
			WebLoggerRegistry.get(EventStatus.class).setEvent(event.getEventId(), new EventDetail(eventDate, event.getEventId(), true));
			WebLoggerRegistry.get(EventStatus.class).removeEvent(event.getEventId());
		} catch (Exception e) {
			// se il DB dà errore non devo stoppare tutto il sistema
			logger.error("Errore durante l'inserimento dati evento nel DB", e);
		}
	}
}
