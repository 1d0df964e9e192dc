/*
 * Maps one holiday row to a JPA entity. The database assigns the id. Only the calendar day of the
 * date is persisted.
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
 * JPA entity for the table HOLIDAYS: the configured holiday dates.
 */
@Entity
@Table(name = "HOLIDAYS")
public class Holidays implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the database on insert (IDENTITY), so it is null until the holiday is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "HOLIDAY_ID")
	private Integer holidayId;

	/**
	 * TemporalType.DATE keeps only the day, so 24 Dec 10:30 and 24 Dec 18:00 both store the same
	 * value.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "HOLIDAY_DATE")
	private Date holidayDate;

	/**
	 * Used by JPA when it loads rows.
	 */
	public Holidays() {
	}

	public Integer getHolidayId() {
		return holidayId;
	}

	public void setHolidayId(Integer holidayId) {
		this.holidayId = holidayId;
	}

	public Date getHolidayDate() {
		return holidayDate;
	}

	public void setHolidayDate(Date holidayDate) {
		this.holidayDate = holidayDate;
	}
}
