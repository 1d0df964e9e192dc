package com.dranomex.weblogger.alarm.device.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione dell'interfaccia DeviceAlarmState. In questo stato si posso fare operazioni di allarmamento per annullare la procedura di dellarmamento.
 */
public class DeviceDeAlarming implements DeviceAlarmState 
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceDeAlarming.class);
	
	@Override
	public void alarm(DeviceAlarmContext context) 
	{
		logger.debug("Annullamento procedura di deallarmamento per l'allarme device con deviceId={} ed alarmCode={}",new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode()});
		// cancel(false) returns false if the dealarm task already started or finished, so the
		// device is, or is becoming, OFF and a fresh alarm procedure is needed.
		boolean stopped = context.getAlarmTask().cancel(false);
		if(stopped)
		{
			context.setAlarmState(new DeviceAlarmed());
			logger.debug("Task correttamente cancellato, l'allarme device con deviceId={} ed alarmCode={} è adesso ON",new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode()});
		}
		else
		{
			logger.debug("Task NON cancellato, eseguo la procedura di allarmamento allarme device");
			DeviceNotAlarmed.doAlarmProcedure(context);
		}
	}

	/**
	 * A repeated dealarm request is ignored while the task is pending.
	 */
	@Override
	public void dealarm(DeviceAlarmContext context) 
	{
		//niente da fare, già si sta deallarmando
	}
	
}
