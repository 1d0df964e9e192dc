/*
 * Maps rows of the SYS_ALARMS table to a JPA entity: a caller-assigned key, an event timestamp, an
 * alarm code, optional message and detail text, and the notification rows linked to the alarm. The
 * mapping annotations sit on the getters, so the provider accesses state through these accessors.
 * The add and remove helpers keep both ends of the link to SysAlarmsNotifications in step, because
 * only the notification side is written to the database.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "SYS_ALARMS")
@Cacheable(false)
public class SysAlarms implements Serializable
{
    static final long serialVersionUID = 6071882111507501620L;

    private Long sysAlarmPk;

    private Date eventTimestamp;

    private short alarmCode;
    
    private String errorMsg;

    private String errorDetail;

    //bi-directional one-to-many association to SysAlarmsNotifications
    private List<SysAlarmsNotifications> sysAlarmsNotifications;

    public SysAlarms()
    {
    }

    @Id
    @Column(name = "SYS_ALARM_PK", unique = true, nullable = false)
    public Long getSysAlarmPk()
    {
        return this.sysAlarmPk;
    }

    public void setSysAlarmPk(Long sysAlarmPk)
    {
        this.sysAlarmPk = sysAlarmPk;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EVENT_TIMESTAMP", nullable = false)
    public Date getEventTimestamp()
    {
        return this.eventTimestamp;
    }

    public void setEventTimestamp(Date eventTimestamp)
    {
        this.eventTimestamp = eventTimestamp;
    }

    @Column(name = "ALARM_CODE", nullable = false)
    public short getAlarmCode()
    {
        return this.alarmCode;
    }

    public void setAlarmCode(short alarmCode)
    {
        this.alarmCode = alarmCode;
    }
    
    @Column(name = "ERROR_MSG")
    public String getErrorMsg()
    {
        return this.errorMsg;
    }
    
    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    @Column(name = "ERROR_DETAIL")
    public String getErrorDetail()
    {
        return this.errorDetail;
    }

    public void setErrorDetail(String errorDetail)
    {
        this.errorDetail = errorDetail;
    }

    /**
     * mappedBy marks SysAlarmsNotifications.sysAlarms as the owning side, so changes made only to
     * this list are not stored.
     */
    @OneToMany(mappedBy = "sysAlarms")
    public List<SysAlarmsNotifications> getSysAlarmsNotifications()
    {
        return this.sysAlarmsNotifications;
    }

    public void setSysAlarmsNotifications(List<SysAlarmsNotifications> sysAlarmsNotifications)
    {
        this.sysAlarmsNotifications = sysAlarmsNotifications;
    }

    public SysAlarmsNotifications addSysAlarmsNotification(SysAlarmsNotifications sysAlarmsNotification)
    {
        // This needs the list to be loaded or set first, because a new instance starts with a null
        // list.
        getSysAlarmsNotifications().add(sysAlarmsNotification);
        // Setting the back-reference updates the owning side, which is what gets saved.
        sysAlarmsNotification.setSysAlarms(this);
        
        return sysAlarmsNotification;
    }

    public SysAlarmsNotifications removeSysAlarmsNotification(SysAlarmsNotifications sysAlarmsNotification)
    {
        getSysAlarmsNotifications().remove(sysAlarmsNotification);
        // Clearing the back-reference detaches the notification in the database as well as in
        // memory.
        sysAlarmsNotification.setSysAlarms(null);
        
        return sysAlarmsNotification;
    }

}
