package com.dranomex.weblogger.alarm.device.offline;

import com.dranomex.weblogger.alarm.device.DeviceAlarmCodes;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.AvailabilityControl;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offline alarm for one device. It acts only when the device's xmod has an availability control,
 * and raising the alarm waits until the daily start to end window.
 */
public class OfflineDeviceAlarmContext extends DeviceAlarmContext {
    private static final Logger logger = LoggerFactory.getLogger(OfflineDeviceAlarmContext.class);
    
    //Indica se l'xmod richiede il controllo dello stato ONLINE
    private boolean active = false;
    //Indica l'orario di inizio 
    private Calendar startTime = null;
    //Indica l'orario di fine (default > startTime)
    private Calendar endTime = null;
    
    
    /**
     * Only the time of day of startTime and endTime matters, because compose puts it onto the
     * current date.
     */
    public OfflineDeviceAlarmContext(int alarmedDeviceId) throws Exception {
        super(alarmedDeviceId, DeviceAlarmCodes.OFFLINE_ALARM_CODE);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
        
        
        XmodKey xmodKey = xcfgService.getDeviceXmodKey(alarmedDeviceId);
        AvailabilityControl availabilityControl = xmodService.getDevice(xmodKey).getCommunication().getAvailabilityControl();
        if(availabilityControl != null) {
            logger.debug("L'xmod per il device {} richiede il controllo dello stato ONLINE del device", alarmedDeviceId);
            active = true;
            //Inizio fascia/default
            if(availabilityControl.getStartTime() != null) {
                startTime = availabilityControl.getStartTime().toGregorianCalendar();
            }
            else {
                //00:00:00.000
                startTime = compose(Calendar.getInstance(),0,0,0,0);
            }
            logger.debug("Inizio fascia: {}", startTime);
            //Fine fascia/default
            if(availabilityControl.getEndTime() != null) {
                endTime = availabilityControl.getEndTime().toGregorianCalendar();
            }
            else {
                //23:59:59.999
                endTime = compose(Calendar.getInstance(), 23, 59, 59, 999);
            }
            logger.debug("Fine fascia {}", endTime);
            // The comparison is on the time of day only. An empty or reversed window, e.g.
            // 22:00 to 06:00 from the xmod, becomes the whole day, so windows across midnight are
            // not kept.
            Calendar cEnd = compose(startTime, endTime);
            if(startTime.compareTo(cEnd) >= 0) {
                logger.error("Specificato un'orario finale precedente o uguale a quello iniziale");
                //In questo modo permettiamo l'allarme durando la giornata intera
                startTime = compose(Calendar.getInstance(),0,0,0,0);
                endTime = compose(Calendar.getInstance(), 23, 59, 59, 999);
            }
        }//if availabilityControl != null
        else {
            logger.debug("L'xmod per il device {} non richiede il controllo dello stato ONLINE del device", alarmedDeviceId);
        }
    }
    
    @Override
    //Non allarma se il controllo dello stato ONLINE non è richiesto
    public synchronized void alarm() {
        if(active) {
            super.alarm();
        }
        else {
            logger.debug("Non allarmo il device con deviceId={} perché non è richiesto il controllo dello stato ONLINE su questo tipo di dispositivo", getAlarmedDeviceId());
        }
    }
    
    @Override
    //Non deallarma se il controllo dello stato ONLINE non è richiesto
    public synchronized void dealarm() {
        if(active) {
            super.dealarm();
        }
        else {
            logger.debug("Non deallarmo il device con deviceId={} perché non è richiesto il controllo dello stato ONLINE su questo tipo di dispositivo", getAlarmedDeviceId());
        }
    }
    
    @Override
    public long getAlarmingDelayMillis() {
        logger.debug("Calcolo tempo di attesa prima di allarmare il device con deviceId={}", getAlarmedDeviceId());
        Calendar cNow = Calendar.getInstance();
        Calendar cStart = compose(cNow, startTime);
        Calendar cStop = compose(cNow, endTime);
        //startTime <= cNow < endTime
        if((cNow.equals(cStart) || cNow.after(cStart)) && cNow.before(cStop)) {
            logger.debug("Attesa nulla, siamo in fascia");
            return 0L;
        }
        Calendar cNext = Calendar.getInstance();
        // Starts from today's window start and moves one day ahead only when today's window is
        // over.
        cNext.setTime(cStart.getTime());
        //Se la fascia di oggi è terminata, passiamo al giorno dopo
        if(cNow.after(cStop) || cNow.equals(cStop)) {
            cNext.add(Calendar.DAY_OF_YEAR, 1);
        }
        long delayMillis = cNext.getTimeInMillis() - cNow.getTimeInMillis();
        logger.debug("Attesa di {} ms", delayMillis);
        return delayMillis; //(mseconds to next event)
    }
    
    /**
     * Returns a new Calendar with the date of the date argument and the given time, leaving date
     * unchanged.
     */
    public static Calendar compose(Calendar date, int hourOfDay, int minute, int second, int millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal;
    }
    
    /**
     * Copies only the time-of-day fields of time onto the date of date. Both are read in the
     * default time zone, and the date part of time is ignored.
     */
    public static Calendar compose(Calendar date, Calendar time) {
        Calendar calTime = Calendar.getInstance();
        calTime.setTime(time.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));
        return cal;
    }
    
    @Override
    public long getDeAlarmingDelayMillis() {
        //Niente fascia oraria: il de-allarme parte subito
        return 0;
    }
}
