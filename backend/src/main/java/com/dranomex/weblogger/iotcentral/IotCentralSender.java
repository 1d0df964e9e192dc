/*
 * Runs as a thread that, on each cycle, gathers the current buffered values of the readable
 * variables of every mapped local device. It sends them as one JSON message to that device's IoT
 * Central counterpart and records the outcome under a per-service status key. The constructor
 * builds one IotCentralDevice per IoT Central id, and run looks it up through the configuration's
 * device mapping. stopService closes these clients, then stops the loop by setting the volatile
 * flag and interrupting the thread captured by run.
 */
package com.dranomex.weblogger.iotcentral;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.google.gson.Gson;
import com.microsoft.azure.sdk.iot.device.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IotCentralSender extends Thread {

	protected static final Logger logger = LoggerFactory.getLogger(IotCentralSender.class);

	private static final int WAIT_TIME_AFTER_DISCONNECT_MILLIS = 10000;
	private IotCentralServiceConfiguration serviceConfig;
	private String statusString;
	/**
	 * The thread running run, recorded so that stopService interrupts its sleep rather than the
	 * caller's thread.
	 */
	Thread current;
	boolean sleeping = false;

	private Map<String, IotCentralDevice> devices;
	
	private volatile boolean interrupted = false;

	public IotCentralSender(IotCentralServiceConfiguration config) {
		this.serviceConfig = config;
		this.statusString = "IOTCENTRAL_STATUS_" + serviceConfig.getServiceId();
		this.devices = new HashMap<String, IotCentralDevice>();
		// Keyed by IoT Central id, so local devices mapped to the same id share one
		// IotCentralDevice.
		for(String iotCentralDeviceID : serviceConfig.getMappedDevices().values()) {
			IotCentralDevice client = new IotCentralDevice(iotCentralDeviceID, serviceConfig.getAppScope(), serviceConfig.getSASKey());
			this.devices.put(iotCentralDeviceID,client);
			
		}
		try {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		} catch (Exception e) {
			// do nothing
		}
	}

	public int getServiceId() {
		return this.serviceConfig.getServiceId();
	}

	public void stopService() {
		for (IotCentralDevice client : this.devices.values()) {
			try {
				client.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		interrupted = true;
		// wake the sender thread, not the caller
		if (current != null) {
			current.interrupt();
		}
	}

	@Override
	public void run() {
		current = Thread.currentThread();
		boolean connException = false;
		while (!interrupted) {
			for (Integer devId : serviceConfig.getMappedDevices().keySet()) {
				List<String> readableVariables = serviceConfig.getAuthorizationSet().getReadablesList();
				Map<String,Object> actualValues = new HashMap<String,Object>();
				for (String glbId : readableVariables) {
					// Only variables whose global id belongs to this local device are sent, keyed
					// as "var" plus the variable id; for example, variable 7 gives "var7".
					if (GlobalIdUtil.getDeviceId(glbId) == devId.intValue()) {
						Data value = WebLoggerRegistry.get(DataBuffer.class).getData(glbId);
						actualValues.put("var"+GlobalIdUtil.getVariableId(glbId), value.getValue());
					}
				}
				IotCentralDevice iotDevice = this.devices.get(serviceConfig.getMappedDevices().get(devId));
				// Clients are provisioned lazily; a failed init skips this device until the next
				// cycle.
				if(iotDevice.getClient()==null) {
					try {
						iotDevice.init();
					} catch (Exception e) {
						logger.error(e.getMessage());
						continue;
					}
				}
				try {
					iotDevice.getClient().open(false);
					// With no callback the send is only queued, so the success status does not
					// confirm delivery.
					iotDevice.getClient().sendEventAsync(new Message(new Gson().toJson(actualValues)), null, null);
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss"); 
	                StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success ("+formatter.format(new Date())+")"));
				} catch (Exception e) {
					logger.error(e.getMessage());
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Problems sendind data"));
				}
		
			}
			// Delays are in milliseconds: 10 s after a connection problem, otherwise the
			// configured log delay.
			int sleepTime = (connException) ? WAIT_TIME_AFTER_DISCONNECT_MILLIS : serviceConfig.getLogTimeDelay();
			sleeping = true;
			try {
				// An interrupt from stopService ends the sleep early, and the loop then exits on
				// the flag check.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
	}

}
