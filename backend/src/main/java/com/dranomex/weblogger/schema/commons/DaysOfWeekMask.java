/*
 * Maps a date to a flag with one bit per day, Monday at bit 0 through Sunday at bit 6, so several
 * days can be OR-ed into one mask; for example, MONDAY_MASK | FRIDAY_MASK = 17. ALL_DAYS_MASK has
 * all seven bits set: 1+2+4+8+16+32+64 = 127.
 */
package com.dranomex.weblogger.schema.commons;

import java.util.Calendar;
import java.util.Date;

public final class DaysOfWeekMask {
    
    public static final int MONDAY_MASK = 1;
    public static final int TUESDAY_MASK = 2;
    public static final int WEDNESDAY_MASK = 4;
    public static final int THURSDAY_MASK = 8;
    public static final int FRIDAY_MASK = 16;
    public static final int SATURDAY_MASK = 32;
    public static final int SUNDAY_MASK = 64;
    
    public static final int ALL_DAYS_MASK = 127;
    
    public static int getDayOfWeekMask(final Date date) {
        // Uses the default time zone, so a date near midnight can map to a different day on a host
        // in another zone; a Wednesday returns 4.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            return MONDAY_MASK;
        case Calendar.TUESDAY:
            return TUESDAY_MASK;
        case Calendar.WEDNESDAY:
            return WEDNESDAY_MASK;
        case Calendar.THURSDAY:
            return THURSDAY_MASK;
        case Calendar.FRIDAY:
            return FRIDAY_MASK;
        case Calendar.SATURDAY:
            return SATURDAY_MASK;
        case Calendar.SUNDAY:
            return SUNDAY_MASK;
        default:
            return 0;
        }
    }
    
}
