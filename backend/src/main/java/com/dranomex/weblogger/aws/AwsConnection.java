/*
 * Wraps one AWS IoT MQTT client for one service configuration. connect builds the client from the
 * configured endpoint and the keystore, connects it, starts a Subscriber thread for each topic,
 * and records a success status under statusString. publishMessage sends through the connected
 * client and refreshes that status. stopThread stops the subscribers, and disconnect closes the
 * client.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotMqttClient;
import com.amazonaws.services.iot.client.AWSIotTimeoutException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AwsConnection {
	private AwsServiceConfiguration serviceConfig;
	private AWSIotMqttClient awsIotClient=null;
	private List<String> TopicToSubscribe;
	private AwsMessagesQueue queue;
	/**
	 * Appended on every connect and never cleared, so stopThread stops subscribers from earlier
	 * connects as well.
	 */
	private List<Subscriber> subscriber=new ArrayList<Subscriber>();
	private String statusString;
	private SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yy-HH:mm:ss");

	public AwsConnection(List<String> TopicToSubscribe,AwsServiceConfiguration serviceConfig, AwsMessagesQueue queue, String statusString){
		this.TopicToSubscribe=TopicToSubscribe;
		this.serviceConfig=serviceConfig;
		this.queue=queue;
		this.statusString=statusString;
	}

	public void connect() throws AWSIotException, AWSIotTimeoutException, WebloggerKeyStoreException {
		awsIotClient = null;
		KeyStoreLoader keyStore = KeyStoreLoader.getInstance();
		// The client id is "sdk-java" followed by a random UUID, so each connect presents a new
		// id.
		awsIotClient = new AWSIotMqttClient(serviceConfig.getClientEndpoint(), "sdk-java" + UUID.randomUUID().toString(),keyStore.getAWSStore(), keyStore.getAWSStorePassword());
		// Connection timeout of 1000 ms; a failure throws before any subscriber starts or any
		// status is written.
		awsIotClient.connect(1000L);
		System.out.println("Connessione ad Aws Avvenuta con successo");
		Subscriber sub;
		for (String topic:TopicToSubscribe){
			// Each Subscriber gets the thread that called connect, along with the shared client
			// and queue.
			sub=new Subscriber(awsIotClient,Thread.currentThread(), topic, serviceConfig,queue);
			subscriber.add(sub);
			sub.start();
		}
		// Success is recorded only after every subscriber has started.
		StatusAppender.getInstance().put(statusString, new ServiceStatus(true,"Success ("+formatter.format(new Date())+")"));
	}
	public void stopThread() {
		for (Subscriber sub:subscriber){
			sub.stopService();
		}
	}
	public void disconnect() throws AWSIotException{
		if (awsIotClient != null) awsIotClient.disconnect();
	}

	/**
	 * Drops the client without disconnecting it, so publishMessage throws until the next connect.
	 */
	public void resetClient(){
		awsIotClient=null;
	}


	public void publishMessage(String topic,String message) throws AWSIotException{
		// The same AWSIotException is thrown for a null client, an empty message or a null topic.
		if (awsIotClient != null && !StringUtils.isEmpty(message) && topic != null){
			awsIotClient.publish(topic, message);
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true,"Success ("+formatter.format(new Date())+")"));
		}
		else throw new AWSIotException("AWS IOT Client null");
	}

}
