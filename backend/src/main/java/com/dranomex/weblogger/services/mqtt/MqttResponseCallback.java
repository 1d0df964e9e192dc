/*
 * Turns a request received from the broker into a reply: the request's component and operation
 * select one compiler, which is then given the request itself to build the returned
 * ISendableMessage. Validation and every default branch throw JsonSyntaxException, so an
 * unsupported or missing component or operation never reaches the final call with a null compiler.
 * The config given at construction is passed on to the compilers that take one.
 */
package com.dranomex.weblogger.services.mqtt;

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
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;

public class MqttResponseCallback {

	private MqttServiceConfiguration config;
	
	public MqttResponseCallback(MqttServiceConfiguration config){
		this.config = config;
	}
	
	/**
	 * Returns null only for a null request; otherwise it returns what the chosen compiler produces
	 * or throws.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker){
		
		if(messageFromBroker == null){
			return null;
		}else{
			IMessageCompiler messageCompiler = null;
			// Both values are turned into strings only to test for absence; the switches below use
			// the original values.
			String component = messageFromBroker.getComponent() != null ? messageFromBroker.getComponent().toString() : null;
			String operation = messageFromBroker.getOperation() != null ? messageFromBroker.getOperation().toString() : null;
			if(StringUtils.isEmpty(component)){
				throw new JsonSyntaxException("You must specify a valid component to ask for");
			}
			// INFO is the only component allowed without an operation, because its branch never
			// reads the operation; for any other component, a missing operation is rejected here,
			// so the nested switches are never given null.
			if((!component.equalsIgnoreCase("INFO")) && StringUtils.isEmpty(operation)){
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
			// The component is non-null here, because a null component became a null string and
			// was rejected above.
			switch (messageFromBroker.getComponent()) {
				case INFO:
					messageCompiler = new SystemInfoMessageCompiler();
					break;
				case DEVICES: 
					// Of the DEVICES operations, only DATA, CONFIG, LOGDATA and SET build
					// compilers that receive config.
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
							// Reached for operations that exist but do not belong to this
							// component, such as HISTORY under DEVICES.
							throw new JsonSyntaxException("You must specify a valid operation to ask for");
					}
					break;
				case ALARMS:
					// Each of the four alarm operations maps to one compiler built with config.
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
					// Here ACTIVE selects the new-events compiler, not active alarms: the same
					// operation value picks a different compiler depending on the component.
					switch (messageFromBroker.getOperation()) {
						case ACTIVE:
							messageCompiler = new NewEventsCompiler(config);
							break;
						case HISTORY:
							messageCompiler = new EventHistoryCompiler(config);
							break;
						case INFO:
							messageCompiler = new EventsInfoCompiler(config);
							break;
						default:	
							throw new JsonSyntaxException("You must specify a valid operation to ask for");
					}
					break;
				// A component that is present but not handled here is rejected with the same error
				// as a missing one.
				default:
					throw new JsonSyntaxException("You must specify a valid component to ask for");
			}
			// The full request is passed on, so the compiler can read any further fields it
			// carries; exceptions from the compiler propagate to the caller.
			return messageCompiler.getCompiledMessage(messageFromBroker);
		}
		
	}
}
