/*
 * Handles cloud-to-device messages from IoT Hub. Each payload is first parsed as a Leonardo DNC
 * command, which is dispatched to a handler task and completed. If that parse or dispatch throws,
 * the payload is read as a Weblogger request instead. TheMessageChooser routes the request by
 * component and operation to a freshly built compiler. The compiled response is then queued ahead
 * of regular telemetry as a command message. The hub receives COMPLETE when a message is handled,
 * REJECT when it cannot be parsed or routed, and ABANDON when routing yields no response.
 */
package com.dranomex.weblogger.services.iothub;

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
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncDownloadMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncListMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncPTLMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncUploadMessageHandlerTask;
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

public class IothubResponseCallback implements MessageCallback {

	/**
	 * Log lines from this callback appear under the ISendableMessage logger name, not this
	 * class's.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	private PersistableQueue<IothubMessage> queue;
	private IothubServiceConfiguration config;

	public IothubResponseCallback(IothubServiceConfiguration config, PersistableQueue<IothubMessage> queue) {
		this.config = config;
		this.queue = queue;
	}

	@Override
	public IotHubMessageResult onCloudToDeviceMessageReceived(Message message, Object callbackContext) {
		// Decodes the payload with the SDK's default IoT Hub charset before any parsing.
		String messageStrFromHub = new String(message.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET);
		ISendableMessage response = null;
		try {
			ReceivableMessage receivedMessage = null;

			try {
				// Might be a message from Leonardo DNC
				LeonardoDncMessage leonardoDncMessage = new Gson().fromJson(messageStrFromHub, LeonardoDncMessage.class);
				logger.debug("Message received from Leonardo DNC: " + messageStrFromHub);
				switch (leonardoDncMessage.getCommand()) {
				case LIST:
					(new LeonardoDncListMessageHandlerTask(leonardoDncMessage)).start();
					break;
				case UPLOAD:
					(new LeonardoDncUploadMessageHandlerTask(leonardoDncMessage)).start();
					break;
				case DOWNLOAD:
					(new LeonardoDncDownloadMessageHandlerTask(leonardoDncMessage)).start();
					break;
				case LABEL_WRITE:
					(new LeonardoDncPTLMessageHandlerTask(leonardoDncMessage)).start();
					break;
				// A recognized Leonardo payload with an unlisted command still falls through to
				// COMPLETE without starting any task.
				default:
					break;
				}

				// COMPLETE is returned as soon as start() returns, without inspecting the
				// handler's outcome.
				return IotHubMessageResult.COMPLETE;

			} catch (Exception e) {
				logger.error("Probably it isn't a Leonardo message: " + e.getMessage());

				// A plain substring test. Any payload containing "devAliases", even inside a
				// value, is parsed as the string variant, and all others as the numerical variant.
				if (!messageStrFromHub.contains("devAliases")) {
					// Message for Weblogger
					receivedMessage = new ReceivableMessageNumerical(messageStrFromHub);
				} else {
					receivedMessage = new ReceivableMessageString(messageStrFromHub);
				}
				// Validation errors thrown by TheMessageChooser, such as a missing component,
				// reach the outer catch and make the result REJECT.
				response = TheMessageChooser(receivedMessage);
				logger.debug("Message received from iothub: " + messageStrFromHub);

			}
		} catch (Exception e) {
			logger.error("Impossibile parsare il messaggio: " + e.getMessage());
			return IotHubMessageResult.REJECT;
		}

		if (response != null) {

			IothubMessage msg = new IothubMessage(config.getServiceId(), UUID.randomUUID().toString(),
					response.toJson(), new Date());
			// Marks the queued item as a command response, distinguishing it from periodic
			// telemetry built by the generator.
			msg.setCommand(true);
			try {
				queue.addWithPriority(msg);
			} catch (Exception e) {
				// Used only if priority insertion throws. An exception from this fallback is not
				// caught and propagates out of the callback.
				queue.addInQueue(msg);
			}

			return IotHubMessageResult.COMPLETE;
		}
		// Reached only when the compiler returned null, so the message is abandoned rather than
		// completed.
		return IotHubMessageResult.ABANDON;
	}

	/**
	 * Validates first, then picks one compiler per request. The component is required, and the
	 * operation is required unless the component is INFO. For example, an INFO request with no
	 * operation goes to SystemInfoMessageCompiler, while a DEVICES request with no operation
	 * throws JsonSyntaxException. Unlisted component or operation values also throw
	 * JsonSyntaxException, which the caller turns into REJECT.
	 */
	ISendableMessage TheMessageChooser(ReceivableMessage messageFromHub) {
		if (messageFromHub == null) {
			return null;
		}

		IMessageCompiler messageCompiler = null;
		String component = messageFromHub.getComponent() != null ? messageFromHub.getComponent().toString() : null;

		String operation = messageFromHub.getOperation() != null ? messageFromHub.getOperation().toString() : null;

		if (StringUtils.isEmpty(component)) {
			throw new JsonSyntaxException("You must specify a valid component to ask for");
		} else if (!component.equalsIgnoreCase("INFO") && StringUtils.isEmpty(operation)) {
			throw new JsonSyntaxException("You must specify a valid operation to ask for");
		}

		if (messageFromHub != null) {

			switch (messageFromHub.getComponent()) {

			// INFO ignores the operation entirely.
			case INFO:
				messageCompiler = new SystemInfoMessageCompiler();
				break;
			case DEVICES:
				switch (messageFromHub.getOperation()) {
				case LIST:
					logger.debug("Operation DEVICES - LIST requested");
					messageCompiler = new DevicesCompiler();
					break;
				case DATA:
					logger.debug("Operation DEVICES - DATA requested");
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
				switch (messageFromHub.getOperation()) {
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
				switch (messageFromHub.getOperation()) {
				case ACTIVE:
					logger.debug("Operation EVENT - ACTIVE requested");
					messageCompiler = new NewEventsCompiler(config);
					break;
				case HISTORY:
					logger.debug("Operation EVENT - HISTORY requested");
					messageCompiler = new EventHistoryCompiler(config);
					break;
				// This INFO is an operation value under EVENTS, distinct from the INFO component
				// handled above.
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

			// Every case either assigns a compiler or throws, so messageCompiler is non-null here.
			// The request itself is passed so the compiler can read its parameters.
			ISendableMessage responseMsg = messageCompiler.getCompiledMessage(messageFromHub);
			// toJson runs here only for logging; the caller serializes the response again when
			// queuing it.
			logger.debug("Response message: " + (responseMsg != null ? responseMsg.toJson() : "empty"));
			return responseMsg;
		}

		return null;
	}

}
