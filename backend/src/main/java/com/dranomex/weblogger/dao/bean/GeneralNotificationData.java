/*
 * Mutable holder for one notification row, filled through setters. id is a long, and the fields
 * stay at 0 or null until they are set.
 */
package com.dranomex.weblogger.dao.bean;

import java.util.Date;

/**
 * An unsent row of GENERAL_NOTIFICATIONS: notification id, text and timestamp.
 */
public class GeneralNotificationData
{
	private long id;
	private String text;
	/**
	 * java.util.Date is mutable and is stored as given, so the caller and this object share the
	 * same instance.
	 */
	private Date datetime;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Date getDatetime()
	{
		return datetime;
	}

	public void setDatetime(Date datetime)
	{
		this.datetime = datetime;
	}

	@Override
	public String toString()
	{
		return "GeneralNotificationData [id=" + id + ", text=" + text + ", datetime=" + datetime + "]";
	}
}
