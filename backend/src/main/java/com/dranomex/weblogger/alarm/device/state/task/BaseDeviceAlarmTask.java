package com.dranomex.weblogger.alarm.device.state.task;

import com.dranomex.weblogger.alarm.device.DeviceAlarmDbUpdater;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task astratto che fa da base per i diversi task che implementano il delay nella variazione di stato dell'allarme device.
 */
public abstract class BaseDeviceAlarmTask implements Runnable 
{
	private static final Logger logger = LoggerFactory.getLogger(BaseDeviceAlarmTask.class);
	
	/**
	 * Shared with the states; subclasses change its state from the scheduler thread when the delay
	 * expires.
	 */
	protected final DeviceAlarmContext context;
	
	/**
	 * Costruttore della classe.
	 * 
	 * @param context Il contesto di gestione dell'allarme device.
	 */
	public BaseDeviceAlarmTask(DeviceAlarmContext context)
	{
		this.context = context;
	}
	
	/**
	 * Metodo di servizio per inserire l'allarme device nel DB.
	 * 
	 * @param alarmDate La data di inserimento dell'allarme device
	 * @param deviceId Il deviceId del device allarmato
	 * @param alarmCode Il codice dell'allarme device
	 * @param alarmState Lo stato dell'allarme device
	 * @return L'ID con cui l'oggetto è stato inserito nel DB.
	 * @throws SQLException Il messaggio di errore in caso di fallimento dell'inserimento dell'allarme device nel DB.
	 */
	protected long insertAlarmInDB(Date alarmDate,int deviceId, short alarmCode,boolean alarmState) throws SQLException 
	{
		logger.debug("Inserimento allarme device nel db da parte del task preposto");
		// Returns the generated ID, which is what insertNotificationRequestOnDB expects as
		// notificationPK.
		return DeviceAlarmDbUpdater.insertAlarmInDB(alarmDate, deviceId, alarmCode, alarmState);
	}
	
	/**
	 * Metodo di servizio per inserire a database una richiesta di notifica per l'allarme device.
	 * 
	 * @param alarmCode Il codice dell'allarme device
	 * @param notificationPK La PK dell'allarme device.
	 * @throws SQLException Il messaggio di errore in caso di fallimento dell'inserimento della notifica nel DB.
	 */
	protected void insertNotificationRequestOnDB(short alarmCode, long notificationPK) throws SQLException 
	{
		logger.debug("Inserimento richiesta di notifica per l'allarme device nel db da parte del task preposto");
		// The DAO takes the key first and the code second, the reverse of this method's
		// parameters; keep them in this order.
		DeviceAlarmDbUpdater.insertNotificationRequestOnDB(notificationPK, alarmCode);
	}

}
