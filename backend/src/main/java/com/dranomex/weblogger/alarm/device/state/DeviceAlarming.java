package com.dranomex.weblogger.alarm.device.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione dell'interfaccia DeviceAlarmState per lo stato di allarmamento dell'allarme device.
 * <br>
 * In questo stato la transizione possibile su OFF, in questo caso si annulla la procedura di allarmamento.
 */
public class DeviceAlarming implements DeviceAlarmState 
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceAlarming.class);

	/**
	 * A repeated alarm request is ignored; the pending task will complete it.
	 */
	@Override
	public void alarm(DeviceAlarmContext context) 
	{
		//nulla da fare, siamo già in un allarmamento
	}

	@Override
	public void dealarm(DeviceAlarmContext context) 
	{
		logger.debug("Annullamento procedura di allarmamento per l'allarme device con deviceId={} ed alarmCode={}",new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode()});
		// cancel(false) fails once the task has started or finished, so the alarm has reached or
		// is reaching ON; the dealarm procedure then runs instead.
		boolean stopped = context.getAlarmTask().cancel(false);
		if(stopped)
		{
			context.setAlarmState(new DeviceNotAlarmed());
			logger.debug("Task correttamente cancellato, l'allarme device {} è adesso OFF",context.getDeviceAlarmCode());
		}
		else
		{
			logger.debug("Task NON cancellato, eseguo la procedura di deallarmamento dell'allarme device");
			DeviceAlarmed.doDealarmProcedure(context);
		}
	}

}
