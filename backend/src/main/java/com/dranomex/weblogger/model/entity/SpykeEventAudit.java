/*
 * Maps rows of the SPYKE_EVENT_AUDIT table to a JPA entity holding a generated id, an event type
 * code and a timestamp. The mapping annotations sit on the getters, so the persistence provider
 * reads and writes state through these accessors rather than the fields.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the SPYKE_EVENT_AUDIT database table.
 * 
 */
@Entity
@Table(name = "SPYKE_EVENT_AUDIT")
public class SpykeEventAudit implements Serializable
{

    static final long serialVersionUID = 9185389453631250267L;

    private Long eventId;

    /**
     * A primitive short defaults to 0, so the non-null EVENT_TYPE column always receives a value
     * even if the setter is never called.
     */
    private short eventType;
    
    private Date eventDate;

    public SpykeEventAudit()
    {
    }
    
    /**
     * IDENTITY lets the database assign the key on insert, so eventId stays null on a new instance
     * until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "EVENT_ID", unique = true, nullable = false)
    public Long getEventId()
    {
        return this.eventId;
    }
    
    public void setEventId(Long eventId)
    {
        this.eventId = eventId;
    }
    
    @Column(name = "EVENT_TYPE", nullable = false)
    public short getEventType()
    {
        return this.eventType;
    }
    
    public void setEventType(short eventType)
    {
        this.eventType = eventType;
    }
    
    /**
     * TIMESTAMP keeps both date and time of day; EVENT_DATE is non-null, so it must be set before
     * persisting.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EVENT_DATE", nullable = false)
    public Date getEventDate()
    {
        return this.eventDate;
    }
    
    public void setEventDate(Date eventDate)
    {
        this.eventDate = eventDate;
    }
    
}
