/*
 * Subscribes one AWS IoT MQTT client to a topic and answers command messages received on it. Each
 * message on the configured received-commands topic is parsed and passed to
 * AwsMessageReceiverEResponse to choose a reply. Any reply is queued as a command on the telemetry
 * topic. run keeps the thread alive by polling a flag every 100 ms until stopService unsubscribes
 * and stops it.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotMessage;
import com.amazonaws.services.iot.client.AWSIotMqttClient;
import com.amazonaws.services.iot.client.AWSIotQos;
import com.amazonaws.services.iot.client.AWSIotTopic;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Subscriber extends Thread{

	private AWSIotMqttClient awsiotclient = null;
	private Thread thread = null;
	private static final AWSIotQos TestTopicQos =
			AWSIotQos.QOS0;
	private String topicstring= null;
	private AwsServiceConfiguration serviceConfig;
	private AwsMessagesQueue queue;
	public boolean interrupted = false;
	
	AWSIotTopic topic = null;
	
	public Subscriber(AWSIotMqttClient awsiotclient,Thread thread,String topicstring,AwsServiceConfiguration serviceConfig, AwsMessagesQueue queue) {
		this.awsiotclient = awsiotclient;
		this.thread = thread;
		this.topicstring = topicstring;
		this.serviceConfig = serviceConfig;
		this.queue = queue;
	}
	
	public void run(){
		topic = new AWSIotTopic(topicstring,TestTopicQos) {
	       @Override
	       public void onMessage(AWSIotMessage message) {
	    	  
	    	   String receiveCommandTopic = serviceConfig.getReceivedCommandsTopic();
	    	   // Inside the topic subclass, topic is the subscription's own topic string. Messages
	    	   // are handled only when the commands topic is set and matches it, ignoring case.
	    	   if (!StringUtils.isEmpty(receiveCommandTopic) && topic.equalsIgnoreCase(receiveCommandTopic)) {
	    		   ISendableMessage mes = null;
	    		   AwsMessageReceiverEResponse responder = new AwsMessageReceiverEResponse(serviceConfig);
	    		   
	    		   ReceivableMessage receivedMessage = null;
	    		   
	    		   String mess = new String(message.getPayload());
	    		   // A payload that mentions devAliases is parsed as a string message, and any
	    		   // other payload as a numerical one.
	    		   if (!mess.contains("devAliases")) {
	    			   receivedMessage = new ReceivableMessageNumerical(mess);
	    		   }
	    		   else {
	    			   receivedMessage = new ReceivableMessageString(mess);
	    		   }
	    		   
	    		   mes = responder.TheMessageChooser(receivedMessage);
	    		   if (mes != null) {
	    			   MqttMsg msg = null;
						try {
							msg = MqttMessageBuilder.builder()
							.setServiceId(serviceConfig.getServiceId())
							.setTopic(serviceConfig.getTelemetryTopic())
							.setCreationDate(new Date())
							.setIsCommand(true)
							.setMessage(mes.toJson())
							.build();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						try {
							if (thread.isInterrupted()) {
								thread.interrupt();
							}
							// Replies go to the priority queue, and if that throws, the same
							// message is added to the normal queue instead.
							queue.addPriorityMessageToQueue(msg);
						} catch (Exception e) {
							queue.addMessageToQueue(msg);
							e.printStackTrace();
						}
	    		   }
	    	   }
	       }
		};
		try {
			awsiotclient.subscribe(topic, true);
		} catch (AWSIotException e) {
			e.printStackTrace();
		}
			// The subscription callback does the work, and this loop only keeps the thread from
			// ending. An interrupt during sleep is printed, and then the flag is checked again.
			while (!interrupted) {
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Unsubscribes first, then sets the flag and interrupts the thread so the polling loop ends
	 * without waiting out its sleep.
	 */
	public void stopService() {
		try {
			awsiotclient.unsubscribe(topic);
		} catch (AWSIotException e) {
			e.printStackTrace();
		}
		interrupted = true;
		this.interrupt();
	}
}
