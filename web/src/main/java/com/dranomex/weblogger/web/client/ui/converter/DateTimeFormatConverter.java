package com.dranomex.weblogger.web.client.ui.converter;

import com.dranomex.weblogger.web.client.util.DateUtils;

import java.sql.Timestamp;
import java.util.Date;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converte una data in una data/ora formattate in base ai parametri di formatazione impostati
 * sul componente come attributi.
 * <ul>
 * <li>il parametro dateStyle specifica lo stile di formattazione per la data</li>
 * <li>il parametro timeStyle specifica lo stile di formattazione per l'ora</li>
 * </ul>
 * <p>
 * Come stringhe ammissibili vedere:
 * {@link DateUtils#toDateTimeString(java.util.Date, int, int)}.
 * 
 * 
 * @see DateUtils
 */
public class DateTimeFormatConverter implements TypeConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object coerceToBean(Object val, Component comp) {
        // Values coming from the UI reach the bean unchanged.
        return val;
    }

    /**
     * Converte la data in una data/ora formattata.
     * 
     * @param val   data da formattare
     * @param comp  contiene i parametri di formattazione
     * 
     * @see org.zkoss.zkplus.databind.TypeConverter#coerceToUi(java.lang.Object, org.zkoss.zk.ui.Component)
     */
    @Override
    public Object coerceToUi(Object val, Component comp) {
        Date date = null;
        // A Timestamp is copied into a plain Date with the same millisecond instant, dropping any
        // sub-millisecond part. Any other type leaves date null, and null is passed on to
        // DateUtils as is.
        if (val instanceof Timestamp) {
            Timestamp timestamp = (Timestamp) val;
            date = new Date(timestamp.getTime());
        } else if (val instanceof Date) {
            date = (Date) val;
        }

        // The raw attribute objects, null when an attribute is not set, are handed to DateUtils to
        // be turned into style codes.
        Object dateStyleObj = comp.getAttribute("dateStyle");
        Object timeStyleObj = comp.getAttribute("timeStyle");

        int dateStyle = DateUtils.getDateStyle(dateStyleObj);
        int timeStyle = DateUtils.getTimeStyle(timeStyleObj);

        return DateUtils.toDateTimeString(date, dateStyle, timeStyle);
    }

}
