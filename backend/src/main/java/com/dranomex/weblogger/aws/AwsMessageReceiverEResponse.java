/*
 * Turns one request received from the cloud into a reply. It picks a message compiler from the
 * request's component and operation, and returns whatever that compiler produces. Requests that
 * cannot be routed are rejected with JsonSyntaxException, which callers see as a malformed
 * request. INFO is the only component that needs no operation. Compilers that read service
 * settings get the configuration passed to the constructor, and the others are built without it. A
 * new compiler is made for every call, so no state carries over between requests.
 */
package com.dranomex.weblogger.aws;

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

public class AwsMessageReceiverEResponse {
	private AwsServiceConfiguration config;

	public AwsMessageReceiverEResponse(AwsServiceConfiguration config){
		this.config=config;
	}

	public ISendableMessage TheMessageChooser (ReceivableMessage messageFromCloud){
		// A null request gives null without an exception.
		if (messageFromCloud==null) return null;
		IMessageCompiler messageCompiler=null;
		// The enum values are turned into strings only for the emptiness checks that follow.
		String component=(messageFromCloud.getComponent()!=null) ? messageFromCloud.getComponent().toString() : null;
		String operation=(messageFromCloud.getOperation()!=null) ? messageFromCloud.getOperation().toString() : null;
		if (StringUtils.isEmpty(component)){throw new JsonSyntaxException("You must specify a valid component to ask for");}
		// Example: component DEVICES with no operation throws, while component INFO with no
		// operation passes.
		if (!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation)){throw new JsonSyntaxException("You must specify a valid operation to ask for");}

		if(messageFromCloud != null){
			switch (messageFromCloud.getComponent()){
			// The INFO component ignores any operation, so a null operation is never switched on
			// here.
			case INFO: 
				messageCompiler= new SystemInfoMessageCompiler();
				break;
			case DEVICES:
				// The operation is non-null here because of the earlier check for every component
				// other than INFO.
				switch (messageFromCloud.getOperation()){
				case LIST: 
					messageCompiler= new DevicesCompiler();
					break;
				case DATA:
					messageCompiler= new VariablesDataCompiler(config);
					break;
				case CONFIG:
					messageCompiler= new VariablesConfigCompiler(config);
					break;
				case LOGDATA:
					messageCompiler= new LogDataCompiler(config);
					break;
				case SET:
					messageCompiler= new VariableSettingCompiler(config);
					break;
				case UPLOAD:
					// File-handling compilers are built without the service configuration.
					messageCompiler= new UploadCompiler();
					break;
				case DOWNLOAD:
					messageCompiler= new DownloadCompiler();
					break;
				case LISTFILES:
					messageCompiler= new ListFilesCompiler();
					break;
				case DELETE:
					messageCompiler= new DeleteCompiler();
					break;
				case CREATESUBFOLDER:
					messageCompiler= new CreateSubFolderCompiler();
					break;
				case DELETESUBFOLDER:
					messageCompiler= new DeleteSubFolderCompiler();
					break;
					
				// Operations that exist in the enum but have no meaning for DEVICES are rejected
				// here.
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");			
				}
				break;
			case ALARMS:
				switch (messageFromCloud.getOperation()){
				case LIST: 
					messageCompiler= new AlarmDataCompiler(config);
					break;
				case CONFIG:
					messageCompiler= new AlarmConfigCompiler(config);
					break;
				case ACTIVE:
					messageCompiler =new ActiveAlarmsCompiler(config);
					break;
				case HISTORY:
					messageCompiler =new AlarmsHistoryCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");			
				}
				break;
			case EVENTS:
				switch (messageFromCloud.getOperation()){
				case ACTIVE: 
					messageCompiler= new NewEventsCompiler(config);
					break;
				case HISTORY:
					messageCompiler= new EventHistoryCompiler(config);
					break;
				// The INFO operation under EVENTS is separate from the INFO component handled
				// above.
				case INFO:
					messageCompiler=new EventsInfoCompiler(config);
					break;
				default:
					throw new JsonSyntaxException("You must specify a valid operation to ask for");			
				}
				break;
			// Reached by any component value that is not listed.
			default:
					throw new JsonSyntaxException("You must specify a valid component to ask for");			
			
			}
			// Every branch that gets here has set messageCompiler or thrown; the compiler's
			// result, which may be null, is returned as is.
			return messageCompiler.getCompiledMessage(messageFromCloud);
		}
		return null;
	}
}
