package com.dranomex.weblogger.alarm.device.state;

/**
 * Interfaccia per definire i metodi di un generico stato per l'allarmamento del device.
 *
 */
public interface DeviceAlarmState 
{
	/**
	 * Metodo per allarmare il device.
	 * 
	 * @param context Il contesto in cui l'oggetto si trova.
	 */
	public void alarm(DeviceAlarmContext context);
	
	/**
	 * Metodo per deallarmare il device.
	 * 
	 * @param context Il contesto in cui l'oggetto si trova.
	 */
	public void dealarm(DeviceAlarmContext context);
}
