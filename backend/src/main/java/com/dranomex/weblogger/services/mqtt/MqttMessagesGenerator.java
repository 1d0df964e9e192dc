/*
 * Produces telemetry MQTT messages one at a time. Each run asks a compiler, chosen once at
 * construction from the configuration, for a compiled message. It wraps that message as a
 * non-command MqttMsg for the configured telemetry topic and appends it to the queue shared with
 * the consumer. The constructor picks the compiler before run can be called, and run uses it
 * without a null check.
 */
package com.dranomex.weblogger.services.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttMessagesGenerator implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(MqttMessagesGenerator.class);
	//Mqtt service conf
	private MqttServiceConfiguration config;
	//Queue for passing messages to consumer
	private volatile PersistableQueue<MqttMsg> queue;
	//MessageCompiler
	private IMessageCompiler compiler = null;
	
	public MqttMessagesGenerator(MqttServiceConfiguration config, PersistableQueue<MqttMsg> queue) {
		this.config = config;
		this.queue = queue;
		
		setMessageCompilerBasedOnConfig();
	}
	
	@Override
	public void run() {
		try {
			// Telemetry is compiled without an incoming request, so null is passed; a null result
			// means there is nothing to send this time, and the queue is left unchanged.
			ISendableMessage message = compiler.getCompiledMessage(null);
			if (message != null) {
				MqttMsg msg = MqttMessageBuilder
						.builder()
						.setServiceId(config.getServiceId())
						.setTopic(config.getTelemetryTopic())
						.setCreationDate(new Date())
						.setIsCommand(false)
						.setMessage(message.toJson())
						.build();
				queue.addInQueue(msg);
				// Reports the queue length after the add, keyed by this service id.
				ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * The JTS flag takes priority over the saver flag. Otherwise, the saver or full compiler is
	 * chosen by whether the configured authorization set has studies, giving one of five
	 * compilers. For example, saver telemetry without studies yields
	 * SaverTelemetryCompilerWithouStudies.
	 */
	private void setMessageCompilerBasedOnConfig(){
		if(config.isJtsTelemetry()){
			compiler = new JsonTimeSeriesCompiler(config);
		}else{
			if(config.isSaverTelemetry()){
				if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
					compiler = new SaverTelemetryCompiler(config);
				}else{
					compiler = new SaverTelemetryCompilerWithouStudies(config);
				}
			}else{
				if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
					compiler = new FullTelemetryCompiler(config);
				}else{
					compiler = new FullTelemetryWithoutStudiesCompiler(config);
				}
			}
		}
	}
}
