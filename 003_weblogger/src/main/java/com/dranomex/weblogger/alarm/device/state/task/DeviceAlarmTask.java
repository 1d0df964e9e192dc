package com.dranomex.weblogger.alarm.device.state.task;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmed;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task che porta l'allarme device nello stato ON.
 */
public class DeviceAlarmTask extends BaseDeviceAlarmTask
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmTask.class);
	
	/**
	 * Costruttore della classe.
	 * 
	 * @param context Il contesto di gestione dell'allarme device.
	 */
	public DeviceAlarmTask(DeviceAlarmContext context)
	{
		super(context);
	}

	@Override
	public void run() 
	{
		// Runs after the alarming delay unless DeviceAlarming.dealarm cancelled it first; this
		// completes the NotAlarmed, Alarming, Alarmed path.
		context.setAlarmState(new DeviceAlarmed());
		logger.debug("Esecuzione task di allarmamento, l'allarme device con deviceId={} ed alarmCode={} è adesso ON",new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode()});
		new Date();
	}

}
