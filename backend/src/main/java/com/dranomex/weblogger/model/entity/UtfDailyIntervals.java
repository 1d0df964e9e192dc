/*
 * Maps one row of the UTF_DAILY_INTERVALS table to a serializable JPA entity holding a named
 * interval with start and end timestamps, an optional year string and an optional byte array.
 * Because the @Id mapping sits on the getter, the provider uses property access: it reads and
 * writes state through these getters and setters, so new mapping annotations belong on getters
 * rather than on the fields.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity implementation class for Entity: UtfDailyIntervals
 */
@Entity
@Table(name = "UTF_DAILY_INTERVALS")
public class UtfDailyIntervals implements Serializable {

    private Integer intervalId;

    private String year;

    private String intervalName;

    private Date intervalTimeStart;

    private Date intervalTimeEnd;

    private byte[] daysMask;
    
    static final long serialVersionUID = 860799041122768061L;

    public UtfDailyIntervals() {
        super();
    }

    /**
     * No generated-value strategy is declared, so the caller must set the id before persisting, or
     * the insert breaks the not-null key column.
     */
    @Id
    @Column(name = "INTERVAL_ID", unique = true, nullable = false)
    public Integer getIntervalId() {
        return this.intervalId;
    }

    public void setIntervalId(Integer intervalId) {
        this.intervalId = intervalId;
    }

    @Column(name = "YEAR")
    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Column(name = "INTERVAL_NAME", nullable = false)
    public String getIntervalName() {
        return this.intervalName;
    }

    public void setIntervalName(String intervalName) {
        this.intervalName = intervalName;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day, unlike the DATE-typed columns of the
     * report entity.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "INTERVAL_TIME_START", nullable = false)
    public Date getIntervalTimeStart() {
        return this.intervalTimeStart;
    }

    public void setIntervalTimeStart(Date intervalTimeStart) {
        this.intervalTimeStart = intervalTimeStart;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "INTERVAL_TIME_END", nullable = false)
    public Date getIntervalTimeEnd() {
        return this.intervalTimeEnd;
    }

    public void setIntervalTimeEnd(Date intervalTimeEnd) {
        this.intervalTimeEnd = intervalTimeEnd;
    }

    /**
     * Stored as raw bytes with no length or nullability rule here; the getter returns the same
     * array the entity holds, so writing into it changes the entity's state.
     */
    @Column(name = "DAYS_MASK")
    public byte[] getDaysMask() {
        return this.daysMask;
    }

    public void setDaysMask(byte[] daysMask) {
        this.daysMask = daysMask;
    }

}
