/*
 * Turns an incoming command request into a reply by choosing the compiler that builds it and
 * returning that compiled reply. The request's component picks a family of compilers. For every
 * component except INFO, the operation then picks the compiler inside that family. All compilers
 * except the system-info and device-list ones receive the service configuration. Any missing or
 * unsupported component/operation pair is rejected with JsonSyntaxException. A null request
 * returns null. Each call creates a new compiler, so the configuration is the only state the class
 * keeps.
 */
package com.dranomex.weblogger.services.teamviewer;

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

public class TeamviewerMessageReceiverEResponse 
{
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	/**
	 * Configuration passed to each compiler that takes one; it is set once, in the constructor.
	 */
	private TeamviewerServiceConfiguration config = null;
	
	public TeamviewerMessageReceiverEResponse(TeamviewerServiceConfiguration config) 
	{
		this.config=config;
	}

	/**
	 * Validates the request and then dispatches on it. For example, component DEVICES with
	 * operation DATA yields VariablesDataCompiler, and component INFO with no operation still
	 * yields SystemInfoMessageCompiler.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker)
	{
		if (messageFromBroker == null)
			return null;
		
		IMessageCompiler messageCompiler = null;
		// The enum values become strings here only so that StringUtils.isEmpty can treat a null
		// component or operation as missing.
		String component = messageFromBroker.getComponent() != null ? (messageFromBroker.getComponent()).toString():null;
		String operation = messageFromBroker.getOperation() != null ? (messageFromBroker.getOperation()).toString():null;
		
		if (StringUtils.isEmpty(component))
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		// INFO is the only component accepted without an operation, because its branch below never
		// reads the operation. These checks run before the switches, so no switch ever receives a
		// null enum, which would throw NullPointerException.
		if (!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation))
			throw new JsonSyntaxException("You must specify a valid operation to ask for");

		if (messageFromBroker != null)
		{
			switch (messageFromBroker.getComponent())
			{
				case INFO:
						messageCompiler = new SystemInfoMessageCompiler();										
					break;
							
				case DEVICES:
					// Each nested default rejects an operation that exists in the enum but has no
					// meaning for this component, such as DEVICES with HISTORY.
					switch (messageFromBroker.getOperation())
						{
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
								throw new JsonSyntaxException("You must specify a valid operation to ask for");
						}
			
					
				break;
			
				case ALARMS:
						switch (messageFromBroker.getOperation())
						{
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
						switch (messageFromBroker.getOperation())
						{
							case ACTIVE:
									messageCompiler = new NewEventsCompiler(config);									
								break;
							case HISTORY:
									messageCompiler = new EventHistoryCompiler(config);									
								break;
							// This INFO is the operation value, not the INFO component handled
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
				// Every path that reaches this line has assigned a compiler, because each
				// unmatched case throws, so messageCompiler is not null here.
				return messageCompiler.getCompiledMessage(messageFromBroker);
						
		}		
		return null;
	}
}
