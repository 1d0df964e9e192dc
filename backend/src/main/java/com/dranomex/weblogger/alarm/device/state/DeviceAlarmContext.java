package com.dranomex.weblogger.alarm.device.state;

import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che tiene conto dello stato di allarme di un device.
 * All'interno sono presenti anche i metodi pubblici per allarmare e deallarmare il device.
 */
public class DeviceAlarmContext 
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmContext.class);
	
	/**
	 * Starts as DeviceNotAlarmed; each state object moves the context on through setAlarmState.
	 */
	private DeviceAlarmState alarmState;
	private final short deviceAlarmCode;
	private final int alarmedDeviceId;
	/**
	 * Holds the future of the pending alarm or dealarm task. DeviceAlarming and DeviceDeAlarming
	 * cancel it, so it must be set before either state receives a request.
	 */
	private ScheduledFuture<?> alarmTask;
	
	/**
	 * Costruttore della classe.
	 * 
	 * @param alarmedDeviceId Identificativo del device soggetto ad allarme.
	 * @param deviceAlarmCode Codice di allarme del device.
	 */
	public DeviceAlarmContext(int alarmedDeviceId, short deviceAlarmCode)
	{
		this.alarmedDeviceId = alarmedDeviceId;
		this.deviceAlarmCode = deviceAlarmCode;
		this.alarmState = new DeviceNotAlarmed();
	}

	/**
	 * Metodo di get del codice di allarme del device.
	 * 
	 * @return Il codice dell'allarme mantenuto nel contesto.
	 */
	public short getDeviceAlarmCode() {
		return deviceAlarmCode;
	}

	/**
	 * Metodo di get dell'identificativo del device gestito dal context.
	 * 
	 * @return L'identificativo del device gestito dal context.
	 */
	public int getAlarmedDeviceId() {
		return alarmedDeviceId;
	}

	/**
	 * Metodo per conoscere il delay di allarmamento del device.
	 * Il device viene allarmato subito, senza alcun ritardo.
	 *  
	 * @return Il delay di allarmamento di un device.
	 */
	public long getAlarmingDelayMillis()
	{
		// Zero means the alarm task is scheduled with no delay, so the Alarming state lasts only
		// until the scheduler runs it.
		return 0;
	}
	
	/**
	 * Metodo per conoscere il delay di deallarmamento del device.
	 * Il device viene deallarmato subito, senza alcun ritardo.
	 * 
	 * @return Il delay di deallarmamento di un device.
	 */
	public long getDeAlarmingDelayMillis()
	{
		// Same for dealarming: the DeAlarming window ends as soon as the scheduler runs the task.
		return 0;
	}
	
	/**
	 * Metodo pubblico per allarmare il device.
	 */
	public synchronized void alarm()
	{
		logger.debug("Richiesto allarmamento per il deviceId={}, codice allarme={}",new Object[]{getAlarmedDeviceId(), getDeviceAlarmCode()});
		// Synchronized, so alarm and dealarm requests on one context are applied one at a time.
		alarmState.alarm(this);
	}
	
	/**
	 * Metodo pubblico per deallarmare il device.
	 */
	public synchronized void dealarm()
	{
		logger.debug("Richiesto deallarmamento per il deviceId={}, codice allarme={}",new Object[]{getAlarmedDeviceId(), getDeviceAlarmCode()});
		alarmState.dealarm(this);
	}

	/**
	 * Metodo di get dello stato di allarme del device.
	 * 
	 * @return Lo stato di allarme del device.
	 */
	public DeviceAlarmState getAlarmState() {
		return alarmState;
	}

	/**
	 * Metodo di set dello stato di allarme del device che implementa i diversi stati.
	 * 
	 * @param alarmState Lo stato di allarme.
	 */
	public void setAlarmState(DeviceAlarmState alarmState) {
		this.alarmState = alarmState;
	}

	/**
	 * Metodo per avere il riferimento al task schedulato per lo switch dell'allarme device.
	 * 
	 * @return Il riferimento al task dello switch ON/OFF.
	 */
	public ScheduledFuture<?> getAlarmTask() {
		return alarmTask;
	}

	/**
	 * Metodo di set dell'oggetto ScheduledFuture che gestisce il task di switch dell'allarme.
	 * 
	 * @param alarmTask L'oggetto ScheduledFuture che gestisce il task di switch dell'allarme.
	 */
	public void setAlarmTask(ScheduledFuture<?> alarmTask) {
		this.alarmTask = alarmTask;
	}

	
	
}
