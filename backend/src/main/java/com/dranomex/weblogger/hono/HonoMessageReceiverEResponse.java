/*
 * Maps an incoming request to the compiler that answers it and returns that compiler's output.
 * TheMessageChooser first rejects requests without a component, and requests without an operation
 * unless the component is INFO. It then switches on the component and, except for INFO, on the
 * operation; every unsupported pair raises JsonSyntaxException. Compilers that need the service
 * settings receive the configuration stored at construction, and the others are built without
 * arguments.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.messageCompilers.ActiveAlarmsCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmConfigCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmDataCompiler;
import com.dranomex.weblogger.messageCompilers.AlarmsHistoryCompiler;
import com.dranomex.weblogger.messageCompilers.CreateSubFolderCompiler;
import com.dranomex.weblogger.messageCompilers.DeleteCompiler;
import com.dranomex.weblogger.messageCompilers.DeleteSubFolderCompiler;
import com.dranomex.weblogger.messageCompilers.DevicesCompiler;
import com.dranomex.weblogger.messageCompilers.DownloadCompiler;
import com.dranomex.weblogger.messageCompilers.EventHistoryCompiler;
import com.dranomex.weblogger.messageCompilers.EventsInfoCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.ListFilesCompiler;
import com.dranomex.weblogger.messageCompilers.LogDataCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler;
import com.dranomex.weblogger.messageCompilers.SystemInfoMessageCompiler;
import com.dranomex.weblogger.messageCompilers.UploadCompiler;
import com.dranomex.weblogger.messageCompilers.VariableSettingCompiler;
import com.dranomex.weblogger.messageCompilers.VariablesConfigCompiler;
import com.dranomex.weblogger.messageCompilers.VariablesDataCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HonoMessageReceiverEResponse deals with message parsing and delegating
 * to proper compiler.
 */
public class HonoMessageReceiverEResponse {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	
	/** The configuration of Hono service. */
	private HonoServiceConfiguration config;
	
	/**
	 * Default constructor
	 * 
	 * @param config  the service configuration
	 */
	public HonoMessageReceiverEResponse(HonoServiceConfiguration config) {
		// The same configuration object is passed to every configuration-dependent compiler this
		// instance creates.
		this.config = config;
	}

	/**
	 * Based on message structure, builds and gives proper compiler.
	 *
	 * @param messageFromBroker the received message
	 * @return the compiled message 
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker) {

		// A null request yields a null reply instead of an exception.
		if(messageFromBroker == null) {
			return null;
		}

		IMessageCompiler messageCompiler = null;
		// Enum values are turned into their names so that emptiness can be tested; a missing
		// component or operation becomes null.
		String component =  messageFromBroker.getComponent()!= null ? messageFromBroker.getComponent().toString() : null;
		String operation =  messageFromBroker.getOperation()!= null ? messageFromBroker.getOperation().toString() : null;			

		if(StringUtils.isEmpty(component)){
			throw new JsonSyntaxException("You must specify a valid component to ask for");	
		}
		else if(!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation)){
			throw new JsonSyntaxException("You must specify a valid operation to ask for");				
		}

		if(messageFromBroker != null){
			// The switch uses the enum value itself, not the string derived above.
			switch (messageFromBroker.getComponent()){
			case INFO:
				
				messageCompiler = new SystemInfoMessageCompiler();
				break;

			case DEVICES:
				// For DEVICES the operation selects one of eleven compilers; only DATA, CONFIG,
				// LOGDATA and SET get the configuration.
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
				case UPLOAD:
					messageCompiler = new UploadCompiler();
					break;
				case DOWNLOAD:
					messageCompiler = new DownloadCompiler();
					break;
				case LISTFILES:
					messageCompiler = new ListFilesCompiler();
					break;
				case DELETE:
					messageCompiler = new DeleteCompiler();
					break;
				case CREATESUBFOLDER:
					messageCompiler = new CreateSubFolderCompiler();
					break;
				case DELETESUBFOLDER:
					messageCompiler = new DeleteSubFolderCompiler();
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}
				break;

			case ALARMS:
				// ALARMS accepts LIST, CONFIG, ACTIVE and HISTORY; any other operation is
				// rejected.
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
				// EVENTS with operation INFO is handled separately from the top-level INFO
				// component and uses EventsInfoCompiler with the configuration.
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
			// Every branch that reaches this line has assigned a compiler, because each unmatched
			// case throws, so the reply comes from exactly one compiler chosen above.
			return messageCompiler.getCompiledMessage(messageFromBroker);
		}
		else {
			return null;
		}
	}
}
