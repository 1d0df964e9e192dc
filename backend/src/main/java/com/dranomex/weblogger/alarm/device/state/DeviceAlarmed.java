package com.dranomex.weblogger.alarm.device.state;

import com.dranomex.weblogger.alarm.device.state.task.DeviceDeAlarmTask;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione di DeviceAlarmState per lo stato di allarme attivo (ON).
 * In questo stato una richiesta di allarmamento non ha effetto, mentre una richiesta di deallarmamento
 * avvia la procedura di deallarmamento.
 */
public class DeviceAlarmed implements DeviceAlarmState 
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmed.class);
	
	/**
	 * Already ON, so an alarm request has no effect.
	 */
	@Override
	public void alarm(DeviceAlarmContext context) 
	{
		//da fare nulla, questo stato corrisponde a ALARMED
	}

	@Override
	public void dealarm(DeviceAlarmContext context) 
	{
		doDealarmProcedure(context);
	}
	
	/**
	 * La procedura effettiva che permette di spostare lo stato dell'allarme da ON a OFF.
	 * 
	 * @param context Il contesto di gestione dell'allarme
	 */
	public static void doDealarmProcedure(DeviceAlarmContext context)
	{
		// Static so DeviceAlarming can fall back to it when its cancel comes too late.
		long delay = context.getDeAlarmingDelayMillis();
		logger.debug("Inizio procedura di deallarmamento, allarme device con deviceId={} ed alarmCode={} OFF tra {} ms",
							new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode(),delay});
		// The state becomes DeAlarming before the task is scheduled, so an alarm request arriving
		// meanwhile takes the cancel path instead of starting a second procedure.
		context.setAlarmState(new DeviceDeAlarming());
		ScheduledExecutorService scheduler =  WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		// The future is kept so DeviceDeAlarming.alarm can cancel it.
		context.setAlarmTask(scheduler.schedule(new DeviceDeAlarmTask(context), delay, TimeUnit.MILLISECONDS));
	}
}
