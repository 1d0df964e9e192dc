/*
 * Maps an incoming request, identified by its component and operation, to the message compiler
 * that answers it, and returns that compiler's compiled response for the request. A null request
 * yields null. A missing component, a missing operation for any component other than INFO, and any
 * component/operation pair not listed here each raise JsonSyntaxException. A new compiler is
 * created per request, and many of them receive the service configuration held since construction.
 */
package com.dranomex.weblogger.services.aws;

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
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;

public class AwsResponseCallback {

	private AwsServiceConfiguration config;
	
	public AwsResponseCallback (AwsServiceConfiguration config) {
		this.config = config;
	}
	/**
	 * Checks run in order: null input first, then the presence of component and operation as
	 * strings, then the nested switch over their values. For example, DEVICES with DATA builds a
	 * VariablesDataCompiler over the config, while ALARMS with DATA falls to the default branch
	 * and throws.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker)
	{
		if(messageFromBroker==null)
		{
			return null;
		}
		

		IMessageCompiler messageCompiler = null;
		
		// Component and operation are turned into strings only to test for emptiness below, and
		// the switches use the original values.
		String component = messageFromBroker.getComponent()!=null ? messageFromBroker.getComponent().toString() : null;
		String operation = messageFromBroker.getOperation()!=null ? messageFromBroker.getOperation().toString() : null;
		
		// The operation check is skipped when the component's text equals INFO ignoring case, and
		// the INFO branch never reads the operation.
		if(StringUtils.isEmpty(component))
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		else if(!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation))
			throw new JsonSyntaxException("You must specify a valid operation to ask for");
		
		
		// Only INFO can reach this switch without an operation, and no case that switches on the
		// operation is reached with a null one, because the emptiness check above has already
		// thrown.
		switch(messageFromBroker.getComponent()) 
		{
			case INFO :
				messageCompiler = new SystemInfoMessageCompiler();
				break;
			
			case DEVICES:
				// The data, config, log data and set compilers receive the configuration. The list
				// and file compilers (upload, download, list files, delete, subfolder create and
				// delete) are built without it.
				switch(messageFromBroker.getOperation()) 
				{
				case LIST :
					messageCompiler = new DevicesCompiler();
					break;
				case DATA :
					messageCompiler = new VariablesDataCompiler(config);
					break;
				case CONFIG :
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
				
			// ALARMS accepts LIST, CONFIG, ACTIVE and HISTORY, and LIST here returns alarm data
			// rather than a device list.
			case ALARMS:
				switch(messageFromBroker.getOperation()) 
				{
				case LIST : 
					messageCompiler = new AlarmDataCompiler(config);
					break;
				case CONFIG :
					messageCompiler = new AlarmConfigCompiler(config);
					break;
				case ACTIVE :
					messageCompiler = new ActiveAlarmsCompiler(config);
					break;
				case HISTORY :
					messageCompiler = new AlarmsHistoryCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}				
				break;
				
			// EVENTS accepts ACTIVE, HISTORY and INFO, with ACTIVE mapped to the new-events
			// compiler.
			case EVENTS :
				switch(messageFromBroker.getOperation()) 
				{
				case ACTIVE :
					messageCompiler = new NewEventsCompiler(config);
					break;
				case HISTORY :
					messageCompiler = new EventHistoryCompiler(config);
					break;
					
				case INFO :
					messageCompiler = new EventsInfoCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");
				}		
				break;
			// Reached by any component value not handled above.
			default :	
				throw new JsonSyntaxException("You must specify a valid component to ask for");
		}
		
		// messageCompiler is non-null here because every branch either assigns it or throws, and
		// the request itself is passed on to the compiler.
		return messageCompiler.getCompiledMessage(messageFromBroker);
	}
}
