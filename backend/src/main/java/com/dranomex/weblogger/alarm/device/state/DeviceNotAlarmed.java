package com.dranomex.weblogger.alarm.device.state;

import com.dranomex.weblogger.alarm.device.state.task.DeviceAlarmTask;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione dell'interfaccia DeviceAlarmState. In questo stato possono essere fatti solo operazioni d'allarmamento.
 */
public class DeviceNotAlarmed implements DeviceAlarmState 
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceNotAlarmed.class);
	
	@Override
	public void alarm(DeviceAlarmContext context) 
	{
		doAlarmProcedure(context);
	}

	/**
	 * Already OFF, so a dealarm request has no effect.
	 */
	@Override
	public void dealarm(DeviceAlarmContext context) 
	{
		//nulla da fare
	}
	
	/**
	 * La procedura effettiva che permette di far passare lo stato del device da OFF a ON.
	 * 
	 * @param context Il contesto di gestione dell'allarme
	 */
	public static void doAlarmProcedure(DeviceAlarmContext context)
	{
		// Static so DeviceDeAlarming can restart alarming when its cancel comes too late.
		long delay = context.getAlarmingDelayMillis();
		logger.debug("Inizio procedura di allarmamento device, deviceId={}, allarme {} on tra {} ms",
									new Object[]{context.getAlarmedDeviceId(),context.getDeviceAlarmCode(),delay});
		// Alarming is set before scheduling, so a dealarm arriving meanwhile cancels this task
		// rather than acting on the old state.
		context.setAlarmState(new DeviceAlarming());
		ScheduledExecutorService scheduler =  WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		context.setAlarmTask(scheduler.schedule(new DeviceAlarmTask(context), delay, TimeUnit.MILLISECONDS));
	}

}
