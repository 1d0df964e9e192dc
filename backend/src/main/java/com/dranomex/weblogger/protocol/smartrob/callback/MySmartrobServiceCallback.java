/*
 * Receives MQTT messages for one robot, parses their JSON and buffers the result: the latest
 * reading per id, every alarm in arrival order, and the latest status. The getters hand out copies
 * and record what was handed out; clearAll then removes only those items, so messages that arrive
 * between a read and the clear survive. The methods that touch the buffers are synchronized on the
 * instance because the MQTT client delivers messages on its own thread.
 */
package com.dranomex.weblogger.protocol.smartrob.callback;

import com.dranomex.weblogger.protocol.smartob.jsonclasses.Alarm;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.AlarmsArray;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.RawData;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.RawDatasArray;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.Status;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySmartrobServiceCallback implements MqttCallback{
	private static final Logger logger =  LoggerFactory.getLogger(MySmartrobServiceCallback.class);
	/**
	 * Keyed by reading id, so a later reading for the same id replaces the earlier one.
	 */
	private HashMap<String,RawData> raw_data_messages;
	private ArrayList<Alarm> alarm_messages;
	private Status status;
	// What the controller last read, so clearAll() drops only that and keeps newer messages.
	private HashMap<String,RawData> raw_data_read;
	/**
	 * -1 means no alarms were read since the last clear; otherwise it is how many of the oldest
	 * alarms were handed out.
	 */
	private int alarm_read = -1;
	private Status status_read;
	/**
	 * Needed because a status read as null must still be told apart from a status that was never
	 * read.
	 */
	private boolean status_was_read = false;
	private String topic_raw_data;
	private String topic_sysinfo;
	private String topic_arcWeldingGuns;
	private String topic_swg;
	private String topic_sg;
	private String topic_alarm_messages;
	private String topic_status;
	Gson gson = new Gson();
	
	public MySmartrobServiceCallback(String robotId) {
		raw_data_messages = new HashMap<>();
		alarm_messages = new ArrayList<>();
		
		// These topics must match the ones the controller subscribes to, built from the same
		// robotId.
		this.topic_raw_data = "comau/smartrob/" + robotId + "/data/cu";
		this.topic_sysinfo = "comau/smartrob/" + robotId + "/data/si";
		this.topic_arcWeldingGuns = "comau/smartrob/" + robotId + "/data/awg";
		this.topic_swg = "comau/smartrob/" + robotId + "/data/swg";
		this.topic_sg = "comau/smartrob/" + robotId + "/data/sg";
		this.topic_alarm_messages = "comau/smartrob/" + robotId + "/data/alarms";
		this.topic_status = "comau/smartrob/" + robotId + "/status";
	}
	
	public void connectionLost(Throwable cause){
		//nothing to do
	}
	
	public synchronized void messageArrived(String topic, MqttMessage message) throws Exception{
		try {
			// The five data topics share one JSON layout. Matching is case-insensitive.
			if(topic.equalsIgnoreCase(topic_raw_data) || topic.equalsIgnoreCase(topic_sysinfo) || topic.equalsIgnoreCase(topic_arcWeldingGuns)
					|| topic.equalsIgnoreCase(topic_swg) || topic.equalsIgnoreCase(topic_sg))
			{				
				RawDatasArray rawdatas = gson.fromJson(message.toString(), RawDatasArray.class);
				// The loop is bounded by the id list, so ts and v need at least as many entries;
				// if one is shorter, get throws, the catch below drops the rest, and readings
				// stored earlier from the same message stay.
				for(int index = 0; index < rawdatas.getid().size(); index++)
				{
					RawData aux = new RawData(rawdatas.getid().get(index), rawdatas.getts().get(index), rawdatas.getv().get(index));
					raw_data_messages.put(rawdatas.getid().get(index), aux);
				}
			}
			
			else if(topic.equalsIgnoreCase(topic_alarm_messages))
			{
				AlarmsArray alarms = gson.fromJson(message.toString(), AlarmsArray.class);
				// Alarms are appended, never merged, so a repeated alarm is stored twice.
				for(int index = 0; index < alarms.getNum().size(); index++)
				{
					Alarm aux = new Alarm(alarms.getTs().get(index), alarms.getNum().get(index),
																	alarms.getCod().get(index), 
																			alarms.getSev().get(index),
																					alarms.getMsg().get(index),
																							alarms.getState().get(index));
					alarm_messages.add(aux);
				}
			}
			else if(topic.equalsIgnoreCase(topic_status))
			{
				// Each status message replaces the previous one as a whole.
				status = gson.fromJson(message.toString(), Status.class);
			}
		} catch (Exception e) 
		{
			// Malformed JSON and lists of mismatched length both end here; the message is logged
			// and dropped instead of thrown back to the client.
			logger.error("Messaggio JSON non ben formato");
		} 
	}
	
	public void deliveryComplete(IMqttDeliveryToken token){
	//nothing to do
	}
	
	public synchronized HashMap<String, RawData> getraw_data_messages() {
		// Keeps the very RawData objects handed out; clearAll compares by identity, so a reading
		// replaced by a newer object after this call is not removed.
		raw_data_read = new HashMap<>(raw_data_messages);
		return new HashMap<>(raw_data_read);
	}
	
	public synchronized ArrayList<Alarm> getalarm_messages() {
		// Example: three alarms are read, two more arrive, then clearAll removes only the first
		// three and the two new ones remain.
		alarm_read = alarm_messages.size();
		return new ArrayList<>(alarm_messages);
	}
	
	public synchronized Status getstatus() {
		status_read = status;
		status_was_read = true;
		return status;
	}
	
	//TODO: Controlla se la callback ha ricevuto nuovi dati
	public synchronized boolean hasNewMessages(){
		// True whenever any buffer holds something, read or not; it makes no distinction between
		// the two.
		return (!(raw_data_messages.isEmpty()) || !(alarm_messages.isEmpty()) || (status != null));		
	}
	
	//TODO: Pulisce il contenuto della callback
	public synchronized void clearAll(){
		if(raw_data_messages != null)
		{
			if(raw_data_read == null)
				raw_data_messages.clear();
			else
				raw_data_messages.entrySet().removeIf(e -> raw_data_read.get(e.getKey()) == e.getValue());
		}
		raw_data_read = null;
		if(alarm_messages != null)
		{
			if(alarm_read < 0)
				alarm_messages.clear();
			else
				alarm_messages.subList(0, alarm_read).clear();
		}
		alarm_read = -1;
		// The status is dropped if it was never read, or if it is still the object that was read;
		// a status that arrived after the read is kept.
		if (status != null && (!status_was_read || status == status_read))
		{
			status = null;
		}
		status_was_read = false;
		status_read = null;
	}
}
