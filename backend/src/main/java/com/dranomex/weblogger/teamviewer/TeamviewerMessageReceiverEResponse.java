/*
 * Turns a request from a receiver into a reply message. It reads the request's component and
 * operation, picks the matching IMessageCompiler for that pair, and returns what that compiler
 * builds from the same request. Compilers for data, config, log data, settings, alarms and events
 * get the service configuration stored at construction; the device list and system info compilers
 * are built without it. A missing or unsupported component or operation is reported by throwing
 * JsonSyntaxException, not by returning null, so callers must handle that exception.
 */
package com.dranomex.weblogger.teamviewer;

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
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * on received message from receivers compiles and promoted the appropriate message with required information 
 * 
 */
public class TeamviewerMessageReceiverEResponse {

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);

	/**
	 * Configuration management
	 */
	private TeamviewerServiceConfiguration config;

	/**
	 * Constructor of class <code>TeamviewerMessageReceiverEResponse</code>.
	 * @param config The configuration of the Teamviewer service
	 */
	public TeamviewerMessageReceiverEResponse(TeamviewerServiceConfiguration config) {
		this.config = config;
	}

	/**
	 * Creates the appropriate message and returns it
	 * @param messageFromBroker The message received
	 * @return The created message
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker) {
		// A null request yields null, with no exception.
		if(messageFromBroker == null) return null;

		IMessageCompiler messageCompiler = null;

		String component = null;
		String operation = null;

		// Component and operation are turned into strings only to test them for emptiness; the
		// switches below still work on the original enum values.
		if(messageFromBroker.getComponent() != null) component = messageFromBroker.getComponent().toString();
		if(messageFromBroker.getOperation() != null) operation = messageFromBroker.getOperation().toString();

		if(StringUtils.isEmpty(component)) throw new JsonSyntaxException("You must specify a valid component to ask for");
		// INFO is the only component accepted without an operation. For example, component DEVICES
		// with no operation throws here, before any switch runs.
		if(!component.equalsIgnoreCase("INFO")) if(StringUtils.isEmpty(operation)) throw new JsonSyntaxException("You must specify a valid operation to ask for");


		if(messageFromBroker != null) {
			switch(messageFromBroker.getComponent()){

			case INFO:
				messageCompiler = new SystemInfoMessageCompiler();
				break;
			case DEVICES:
				// Each component accepts only its own operations. For example, DEVICES with
				// HISTORY reaches the default branch and throws, while HISTORY is valid under
				// ALARMS or EVENTS.
				switch(messageFromBroker.getOperation()){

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
					messageCompiler = new LogDataCompiler(this.config);
					break;
				case SET:
					messageCompiler = new VariableSettingCompiler(this.config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;
			case ALARMS:
				switch(messageFromBroker.getOperation()){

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
				switch(messageFromBroker.getOperation()){

				case ACTIVE:
					messageCompiler = new NewEventsCompiler(this.config);
					break;
				case HISTORY:
					messageCompiler = new EventHistoryCompiler(this.config);
					break;
				// This INFO is an operation of EVENTS, separate from the INFO component handled
				// above, which needs no operation.
				case INFO:
					messageCompiler = new EventsInfoCompiler(this.config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;
			default:
				throw new JsonSyntaxException("You must specify a valid component to ask for");
			}

			// Every branch that does not throw assigns a compiler, so this call always has one to
			// use. The reply is whatever that compiler returns for the request.
			return messageCompiler.getCompiledMessage(messageFromBroker);
		}
		return null;
	}
}
