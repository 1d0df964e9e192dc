/*
 * Receives cloud-to-device messages from IotHub and handles each one either as a Leonardo DnC
 * command or as a component/operation request. Each payload is decoded as text and first parsed as
 * a LeonardoDncMessage. Recognised commands start a handler task, and the hub message is completed
 * at once. If that parse or dispatch throws, the text is parsed as a ReceivableMessage, and
 * TheMessageChooser picks a compiler from its component and operation. The compiled answer is
 * queued on the shared IothubSender as a command reply, and the returned IotHubMessageResult tells
 * the hub whether to complete, reject or abandon the message.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncDownloadMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncListMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncPTLMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncUploadMessageHandlerTask;
import com.dranomex.weblogger.services.iothub.IothubMessage;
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
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageCallback;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per la ricezione dei messaggi da IoT Hub
 * ed il parser dei messaggi in arrivo
 *
 */
public class IothubMessageReceiverEResponse implements MessageCallback {
	
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
    
    private IothubSender iothubMessageSender;
    private IothubServiceConfiguration config;
    
    public IothubMessageReceiverEResponse(IothubServiceConfiguration config, IothubSender sender) {
    	this.config = config;
    	this.iothubMessageSender = sender;
    }
    
    /**
     * Gestisce i messaggi in arrivo da IoT Hub:
     * i comandi Leonardo DnC vengono eseguiti in task dedicati, 
     * gli altri messaggi vengono elaborati e la risposta viene accodata con priorità.
     * 
     * @param message il messaggio inviato da iothub
     * @param callbackContext contesto del callback
     * @return l'esito dell'elaborazione del messaggio
     */
    @SuppressWarnings("deprecation")
	public IotHubMessageResult onCloudToDeviceMessageReceived(Message message, Object callbackContext) {
        // The payload is decoded with the SDK's default IotHub charset and then treated as one
        // JSON string by both parsing paths.
        String messageStrFromHub = new String(message.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET);
        
        ISendableMessage response = null;
        
        try
        {
        	//Decide whether the message is a Leonardo DnC command or a standard request
        	ReceivableMessage receivedMessage = null;
        	// The Leonardo attempt has its own try so that any failure there falls through to the
        	// standard request path instead of rejecting the message outright.
        	try {
        		//Try the commands for Leonardo DnC first
        		LeonardoDncMessage leonardoDncMessage = new Gson().fromJson(messageStrFromHub, LeonardoDncMessage.class);
        		logger.debug("Message received from Leonardo DNC: "+messageStrFromHub);
        		
        		// If getCommand returns null, switching on it throws NullPointerException, which
        		// also sends the payload down the standard request path.
        		switch(leonardoDncMessage.getCommand()){
        		case LIST:
        			LeonardoDncListMessageHandlerTask list = new LeonardoDncListMessageHandlerTask(leonardoDncMessage);
        			list.start();
        			break;
        		case UPLOAD:
        			LeonardoDncUploadMessageHandlerTask upload = new LeonardoDncUploadMessageHandlerTask(leonardoDncMessage);
        			upload.start();
        			break;
        		case DOWNLOAD:
        			LeonardoDncDownloadMessageHandlerTask down = new LeonardoDncDownloadMessageHandlerTask(leonardoDncMessage);
        			down.start();
        			break;
        		case LABEL_WRITE:
        			//Il messaggio per l'aggiornamento del PTL è un messaggio di scrittura di label
        			LeonardoDncPTLMessageHandlerTask ptlMessage= new LeonardoDncPTLMessageHandlerTask(leonardoDncMessage);
        			ptlMessage.start();
        			break;
        		default:
        			break;
        		}
        		// Every Leonardo command, including ones handled only by the default branch,
        		// completes the hub message here, and this method queues no response for it.
        		return IotHubMessageResult.COMPLETE;
        	} 
        	catch (Exception e) {
        		//Not a Leonardo DnC message or communication error
        		logger.error("Probably it isn't a Leonardo message: " + e.getMessage());
        		// The text devAliases appearing anywhere in the payload selects the alias-based
        		// parser; without it, devices are addressed by numeric index.
        		if(!messageStrFromHub.contains("devAliases")){
        			//Request addressing devices by index
        			receivedMessage = new ReceivableMessageNumerical(messageStrFromHub);
        		}
        		else{
        			//Request addressing devices by alias
        			receivedMessage = new ReceivableMessageString(messageStrFromHub);
        		}
        		
        		// Exceptions from either parser or from TheMessageChooser reach the outer catch,
        		// so a malformed or unsupported request is answered with REJECT.
        		response = TheMessageChooser(receivedMessage);
        		logger.debug("Message received from iothub: " + messageStrFromHub);
        	}
        }
        catch (Exception e)
        {
            logger.error("Impossibile parsare il messaggio: "+e.getMessage());
            return IotHubMessageResult.REJECT;
        }

        //Create message in iothub device format to send it back
        if(response != null){
        	// The reply gets a new random id and the current date, and it is flagged as a command
        	// so the sender can tell it apart from telemetry.
        	IothubMessage msg = new IothubMessage(config.getServiceId(),
        			UUID.randomUUID().toString(), 
        			response.toJson(), 
        			new Date());

        	msg.setCommand(true);

        	// If queueing with priority throws, the reply is put on the normal queue instead.
        	try {
        		iothubMessageSender.addMessageWithPriority(msg);
        	} catch (Exception e) {
        		iothubMessageSender.addMessageToQueue(msg);
        	}
        	return IotHubMessageResult.COMPLETE;
        }
        else{
        	// ABANDON is returned only when the chooser gave no response, for example when the
        	// selected compiler returned null.
        	return IotHubMessageResult.ABANDON;
        }
    }
   
    
    /**
     * Seleziona il tipo di messaggio ricevuto da iothub e gli associa il compiler per l'ottenimento della risposta. 
     * @param messageFromHub Messaggio che contiene il componente (es:DEVICES) e l'operazione (es:LIST) richiesta
     * @return ISendableMessage elaborato in base al tipo di operazione specificata
     */
    ISendableMessage TheMessageChooser(ReceivableMessage messageFromHub){
    	// A null request yields no response, which the caller turns into ABANDON.
    	if(messageFromHub == null)
    		return null;
    	
    	IMessageCompiler messageCompiler = null;
    	
    	// Component and operation are read as strings first, so missing values are caught before
    	// the enum switches below and reported as JsonSyntaxException, which the caller turns into
    	// REJECT.
    	String component = messageFromHub.getComponent()!=null?messageFromHub.getComponent().toString():null;
    	String operation = messageFromHub.getOperation()!=null?messageFromHub.getOperation().toString():null;
    	
    	
		if(StringUtils.isEmpty(component))
        	throw new JsonSyntaxException("You must specify a valid component to ask for");
		// INFO is the only component accepted without an operation. A request for INFO with no
		// operation passes, while DEVICES with no operation throws here.
		if(!component.equalsIgnoreCase("INFO"))
			if(StringUtils.isEmpty(operation))
				throw new JsonSyntaxException("You must specify a valid operation to ask for");
		
    	if(messageFromHub != null){
    		// Each listed component/operation pair maps to one new compiler. A pair not listed,
    		// such as ALARMS with SET, reaches a default branch and throws JsonSyntaxException.
    		switch(messageFromHub.getComponent()){
    		case INFO:
    			// INFO ignores the operation entirely, whatever value it holds.
    			messageCompiler = new SystemInfoMessageCompiler();
    			break;
    		case DEVICES:
        		switch(messageFromHub.getOperation()){
        		case LIST:
        			logger.debug("Operation DEVICES - LIST requested");
        			messageCompiler = new DevicesCompiler();
        			break;
        		case DATA:
        			logger.debug("Operation DEVICES - DATA requested");
        			// Compilers that depend on service settings receive config; the file and
        			// folder compilers below are built without it.
        			messageCompiler = new VariablesDataCompiler(config);
        			break;
        		case CONFIG:
        			logger.debug("Operation DEVICES - CONFIG requested");
        			messageCompiler = new VariablesConfigCompiler(config);
        			break;
        		case LOGDATA:
        			logger.debug("Operation DEVICES - LOGDATA requested");
        			messageCompiler = new LogDataCompiler(config);
        			break;
        		case SET:
        			logger.debug("Operation DEVICES - SET requested");
        			messageCompiler = new VariableSettingCompiler(config);
        			break;
        		case UPLOAD:
        			logger.debug("Operation DEVICES - UPLOAD requested");
        			messageCompiler = new UploadCompiler();
        			break;
        		case DOWNLOAD:
        			logger.debug("Operation DEVICES - DOWNLOAD requested");
        			messageCompiler = new DownloadCompiler();
        			break;
        		case LISTFILES:
        			logger.debug("Operation DEVICES - LISTFILES requested");
        			messageCompiler = new ListFilesCompiler();
        			break;
        		case DELETE:
        			logger.debug("Operation DEVICES - DELETE requested");
        			messageCompiler = new DeleteCompiler();
        			break;
        		case CREATESUBFOLDER:
        			logger.debug("Operation DEVICES - CREATESUBFOLDER requested");
        			messageCompiler = new CreateSubFolderCompiler();
        			break;
        		case DELETESUBFOLDER:
        			logger.debug("Operation DEVICES - DELETESUBFOLDER requested");
        			messageCompiler = new DeleteSubFolderCompiler();
        			break;
        		default:
        			throw new JsonSyntaxException("You must specify a valid operation to ask for");
        		}
        		break;
        	case ALARMS:
        		switch(messageFromHub.getOperation()){
        		case LIST:
        			logger.debug("Operation ALARM - LIST requested");
        			messageCompiler = new AlarmDataCompiler(config);
        			break;
        		case CONFIG:
        			logger.debug("Operation ALARM - CONFIG requested");
        			messageCompiler = new AlarmConfigCompiler(config);
        			break;
        		case ACTIVE:
        			logger.debug("Operation ALARM - ACTIVE requested");
        			messageCompiler = new ActiveAlarmsCompiler(config);
        			break;
        		case HISTORY:
        			logger.debug("Operation ALARM - HISTORY requested");
        			messageCompiler = new AlarmsHistoryCompiler(config);
        			break;
        		default:
        			throw new JsonSyntaxException("You must specify a valid operation to ask for");
        		}
        		break;
        	case EVENTS:
        		switch(messageFromHub.getOperation()){
        		case ACTIVE:
        			logger.debug("Operation EVENT - ACTIVE requested");
        			// Queried active events use NewEventsCompiler, while pushed event
        			// notifications in IothubEventSender use NewEventsCompiler2.
        			messageCompiler = new NewEventsCompiler(config);
        			break;
        		case HISTORY:
        			logger.debug("Operation EVENT - HISTORY requested");
        			messageCompiler = new EventHistoryCompiler(config);
        			break;
        		case INFO:
        			logger.debug("Operation EVENT - INFO requested");
        			messageCompiler = new EventsInfoCompiler(config);
        			break;
        		default:
        			throw new JsonSyntaxException("You must specify a valid operation to ask for");
        		}
        		break;
			default:
    			throw new JsonSyntaxException("You must specify a valid component to ask for");
        		
    		}
    		
			// messageCompiler is set by this point because every branch above either assigns it or
			// throws. The compiled result may still be null, which the log line reports as empty.
			ISendableMessage responseMsg = messageCompiler.getCompiledMessage(messageFromHub);
			logger.debug("Response message: " + (responseMsg != null ? responseMsg.toJson() : "empty"));
			return responseMsg;
    	}
    	
    	
    	return null;
    }
	
}
