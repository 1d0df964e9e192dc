/*
 * Maps an incoming broker request to the compiler that builds its reply, then returns that
 * compiler's message. The request's component selects a group, and its operation selects the
 * compiler within that group; INFO needs no operation. Missing or unsupported component or
 * operation values raise JsonSyntaxException, the same exception type used for malformed JSON.
 * Compilers for variables, logs, alarms and events receive the service configuration, while the
 * info, device list and file compilers are built without it.
 */
package com.dranomex.weblogger.services.hono;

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

public class HonoResponseCallback {
	private HonoServiceConfiguration config;

	public HonoResponseCallback(HonoServiceConfiguration config) {
		this.config = config;
	}
	
	
	/**
	 * A null request returns null without building a compiler; otherwise the result is whatever
	 * the chosen compiler returns for this request.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker)
	{
		if (messageFromBroker == null) return null;
		
		IMessageCompiler mc = null;
		// Component and operation are turned into strings only for the emptiness checks, while the
		// switches below use the original values.
		String component = messageFromBroker.getComponent() != null ? messageFromBroker.getComponent().toString() : null;
		String operation = messageFromBroker.getOperation() != null ? messageFromBroker.getOperation().toString() : null;
		if (StringUtils.isEmpty(component)) {
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		}
		// INFO is exempt because its branch never reads the operation; for example, component INFO
		// with no operation yields system info, while DEVICES with no operation throws here.
		if (!component.equalsIgnoreCase("INFO")){
			if (StringUtils.isEmpty(operation)) {
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
		}
		
		// This switch is reached only after the checks above, so a null component never gets here,
		// and a null operation can reach an inner switch only when the component is INFO, which
		// has none.
		switch (messageFromBroker.getComponent()){
		case INFO: 
			mc = new SystemInfoMessageCompiler();
			break;
		case DEVICES:
			switch (messageFromBroker.getOperation()){
			case LIST: 
				mc = new DevicesCompiler();
				break;
			case DATA: 
				mc = new VariablesDataCompiler(config);
				break;
			case CONFIG: 
				mc = new VariablesConfigCompiler(config);
				break;
			case LOGDATA:
				mc = new LogDataCompiler(config);
				break;
			case SET:
				mc = new VariableSettingCompiler(config);
				break;
			case UPLOAD:
				mc = new UploadCompiler();
				break;
			case DOWNLOAD:
				mc = new DownloadCompiler();
				break;
			case LISTFILES:
				mc = new ListFilesCompiler();
				break;
			case DELETE:
				mc = new DeleteCompiler();
				break;
			case CREATESUBFOLDER:
				mc = new CreateSubFolderCompiler();
				break;
			case DELETESUBFOLDER:
				mc = new DeleteSubFolderCompiler();
				break;
			// Operations that are valid for other components, such as ACTIVE or HISTORY, are
			// rejected for DEVICES.
			default:
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
			break;
		case ALARMS:
			switch (messageFromBroker.getOperation()){
			case LIST: 
				mc = new AlarmDataCompiler(config);
				break;
			case CONFIG: 
				mc = new AlarmConfigCompiler(config);
				break;
			case ACTIVE: 
				mc = new ActiveAlarmsCompiler(config);
				break;
			case HISTORY: 
				mc = new AlarmsHistoryCompiler(config);
				break;
			default:
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
			break;
		case EVENTS:
			switch (messageFromBroker.getOperation()){
			case ACTIVE: 
				mc = new NewEventsCompiler(config);
				break;
			case HISTORY: 
				mc = new EventHistoryCompiler(config);
				break;
			// This INFO is an operation value, separate from the INFO component handled at the top
			// of the outer switch.
			case INFO: 
				mc = new EventsInfoCompiler(config);
				break;
			default:
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
			}
			break;
		default:
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		}

		// Every path that does not throw assigns mc, so the reply comes from exactly one compiler,
		// which receives the original request.
		return mc.getCompiledMessage(messageFromBroker);
	}
}
