package com.dranomex.weblogger.alarm.device.state.task;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.alarm.device.state.DeviceNotAlarmed;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task che si occupa di spegnere l'allarme device, portandolo nello stato OFF.
 */
public class DeviceDeAlarmTask extends BaseDeviceAlarmTask
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceDeAlarmTask.class);
	
	/**
	 * Costruttore della classe.
	 * 
	 * @param context Il contesto di gestione dell'allarme device.
	 */
	public DeviceDeAlarmTask(DeviceAlarmContext context)
	{
		super(context);
	}
	
	@Override
	public void run() 
	{
		// Runs after the dealarming delay unless DeviceDeAlarming.alarm cancelled it first; this
		// completes the Alarmed, DeAlarming, NotAlarmed path.
		context.setAlarmState(new DeviceNotAlarmed());
		logger.debug("Esecuzione task di deallarmamento, l'allarme device con deviceId={} ed alarmCode={} è adesso OFF",new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode()});
		new Date();
	}

}
