/*
 * Routes a request read from the broker to the compiler that handles its component and operation,
 * and returns that compiler's reply. Input is checked first: a null message gives null, and a
 * missing component, or a missing operation for any component other than INFO, throws
 * JsonSyntaxException. A nested switch then picks the compiler, first by component and then by
 * operation, and any pair it does not list throws the same exception. Each call builds a new
 * compiler, and those that need settings get the configuration passed to the constructor.
 */
package com.dranomex.weblogger.mqtt;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttMessageReceiverEResponse {
	
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	
	/**
	 * Passed to each compiler built with a configuration argument; the other compilers take no
	 * arguments.
	 */
	private MqttServiceConfiguration config;
	
	public MqttMessageReceiverEResponse(MqttServiceConfiguration config) {
		this.config = config;
	}

	/**
	 * Example: component DEVICES with operation DATA builds a VariablesDataCompiler with the
	 * stored config and returns its compiled message; component INFO returns a system info reply
	 * whatever the operation is.
	 */
	public ISendableMessage TheMessageChooser(ReceivableMessage messageFromBroker) {
		if (messageFromBroker == null) {
			return null;
		}
		
		IMessageCompiler messageCompiler = null;
		// The values are turned into strings so StringUtils can check them, and a missing value
		// becomes null, which isEmpty treats as empty.
		String component = messageFromBroker.getComponent() != null ? messageFromBroker.getComponent().toString() : null;
        String operation = messageFromBroker.getOperation() != null ? messageFromBroker.getOperation().toString() : null;

        if(StringUtils.isEmpty(component)){
            throw new JsonSyntaxException("You must specify a valid component to ask for");
        }
        // INFO is exempt because its case below never reads the operation, so a null operation is
        // allowed only there.
        if(!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation)) {
            throw new JsonSyntaxException("You must specify a valid operation to ask for");
        }

		if (messageFromBroker != null) {
		    // The component cannot be null here, since the empty check above has already thrown
		    // for it; a switch on a null enum would throw NullPointerException.
		    switch (messageFromBroker.getComponent()) {
                case INFO:
                    messageCompiler = new SystemInfoMessageCompiler();
                    break;
                case DEVICES:
                    // The operation is non-null here because a non-INFO component without an
                    // operation has already been rejected.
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
                        // Reached for operations this component does not support, such as ACTIVE
                        // or HISTORY under DEVICES.
                        default:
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
                        // This INFO is the operation value under the EVENTS component, not the
                        // INFO component handled above.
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
            // messageCompiler is always set here, because every case either assigns it or throws.
            return messageCompiler.getCompiledMessage(messageFromBroker);
		}
		else {
			return null;
		}
	}
}
