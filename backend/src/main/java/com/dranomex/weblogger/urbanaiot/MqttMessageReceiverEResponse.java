/*
 * Answers remote query commands by choosing a message compiler from the request's component and
 * operation and returning what that compiler produces. Requests are checked first. A null request
 * yields null. A missing component throws JsonSyntaxException, and so does a missing operation for
 * any component other than INFO. Any component and operation pair without a compiler also throws
 * JsonSyntaxException. Most compilers receive the MQTT service configuration held since
 * construction; the system-info and device-list compilers take none.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.messageCompilers.ActiveAlarmsCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmConfigCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmDataCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmsHistoryCompiler;
import com.dranomex.weblogger.messageCompilers.DevicesCompiler;
import com.dranomex.weblogger.messageCompilers.EventHistoryCompiler;
import com.dranomex.weblogger.messageCompilers.EventsInfoCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.LogDataCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler;
import com.dranomex.weblogger.messageCompilers.SystemInfoMessageCompiler;
import com.dranomex.weblogger.messageCompilers.VariableSettingCompiler;
import com.dranomex.weblogger.messageCompilers.VariablesConfigCompiler;
import com.dranomex.weblogger.messageCompilers.VariablesDataCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility che interpreta una comando inviato da remoto per interrogare il
 * logger. Ritorna la risposta dell'interrogazione
 * 
 *
 */
public class MqttMessageReceiverEResponse {
	
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	
	private MqttServiceConfiguration config;
	
	public MqttMessageReceiverEResponse(MqttServiceConfiguration config)
	{
		this.config=config;
	}

	/**
	 * A new compiler is created on every call, and its getCompiledMessage result is returned
	 * unchanged, so no state is kept between requests. For example, DEVICES with SET goes to
	 * VariableSettingCompiler, while ALARMS with DATA falls into the default branch and throws.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker) {
		if (messageFromBroker == null) {
			return null;
		}
		IMessageCompiler messageCompiler = null;
		// Both values are turned into strings only for the emptiness checks below; the switches
		// use the enum values themselves.
		String component = (messageFromBroker.getComponent() != null ? messageFromBroker.getComponent().toString() : null);
		String operation = (messageFromBroker.getOperation() != null ? messageFromBroker.getOperation().toString() : null);

		//Controlla la presenza degli attributi component e operation
		if (StringUtils.isEmpty(component)) {
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		}

		// The component's string form is compared with INFO ignoring case. INFO is the only
		// component accepted without an operation; every other component must carry one before the
		// nested switches read it.
		if (!component.equalsIgnoreCase("INFO")) {
			if (StringUtils.isEmpty(operation)) {
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
		}

		//Sceglie il compiler da usare in base a component e operation
		if (messageFromBroker != null) {
			switch (messageFromBroker.getComponent()) {
			// The operation is never read for INFO, so any value it carries is ignored.
			case INFO:
				// Se il component è Info l'operation è null
				messageCompiler = new SystemInfoMessageCompiler();
				break;
			case DEVICES:
				switch (messageFromBroker.getOperation()) {
				case LIST:
					messageCompiler = new DevicesCompiler();
					break;
				case DATA:
					messageCompiler = new VariablesDataCompiler(config);
					break;
				case CONFIG:
					messageCompiler = new VariablesConfigCompiler(config);
					break;
				case LOGDATA:
					messageCompiler = new LogDataCompiler(config);
					break;
				case SET:
					messageCompiler = new VariableSettingCompiler(config);
					break;
				default:
					// Gson's JsonSyntaxException marks the request as malformed, so callers get
					// the same exception type for an unsupported operation as for a missing one.
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;
			case ALARMS:
				switch (messageFromBroker.getOperation()) {
				case LIST:
					messageCompiler = new AlarmDataCompiler(config);
					break;
				case CONFIG:
					messageCompiler = new AlarmConfigCompiler(config);
					break;
				case ACTIVE:
					messageCompiler = new ActiveAlarmsCompiler(config);
					break;
				case HISTORY:
					messageCompiler = new AlarmsHistoryCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;
			case EVENTS:
				switch (messageFromBroker.getOperation()) {
				case ACTIVE:
					messageCompiler = new NewEventsCompiler(config);
					break;
				case HISTORY:
					messageCompiler = new EventHistoryCompiler(config);
					break;
				// Within EVENTS, INFO is an operation, separate from the INFO component handled
				// above.
				case INFO:
					messageCompiler = new EventsInfoCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;
			default:
				throw new JsonSyntaxException("You must specify a valid component to ask for");
			}
			return messageCompiler.getCompiledMessage(messageFromBroker);
		}

		return null;
	}
}
