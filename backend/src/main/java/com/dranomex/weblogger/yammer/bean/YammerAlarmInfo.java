/*
 * Holds the data of one Yammer alarm (id, whether it is alarmed, event date, description and
 * condition), all set once by the constructor and then exposed only through getters, with no
 * setters.
 */
package com.dranomex.weblogger.yammer.bean;

import java.util.Date;

/**
 * Contiene le informazioni di un allarme di Yammer.
 *
 */
public class YammerAlarmInfo {

    /**
     * A boxed Integer, so unlike the primitive alarmed flag it can hold null.
     */
    private Integer alarmId;

    private boolean alarmed;

    private Date eventDate;

    private String description;

    private String condition;

    public YammerAlarmInfo(Integer alarmId, boolean alarmed, Date eventDate,
                           String description, String condition) {
        this.alarmId = alarmId;
        this.alarmed = alarmed;
        this.eventDate = eventDate;
        this.description = description;
        this.condition = condition;
    }

    public Integer getAlarmId() {
        return alarmId;
    }

    public boolean isAlarmed() {
        return alarmed;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getDescription() {
        return description;
    }

    public String getCondition() {
        return condition;
    }
}
