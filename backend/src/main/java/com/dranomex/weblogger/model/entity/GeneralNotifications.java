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
 * Maintains the notifications status.
 * 
 */
@Entity
@Table(name = "GENERAL_NOTIFICATIONS")
public class GeneralNotifications implements Serializable {

	private static final long serialVersionUID = 6019302452752939558L;
	/** The notification id. */
	private Long notificationId;
	/** The notification timestamp. */
	private Date notificationTimestamp;
	/** The notifier type. */
	private String notifierType;
	/** The num send. */
	private short numSend;
	/** The notified. */
	private boolean notified;
	/** The ignore. */
	private boolean ignore;
	/** The text. */
	private String text;

	/**
	 * Instantiates a new general notifications.
	 */
	public GeneralNotifications() {

	}

	/**
	 * Gets the notification id.
	 * 
	 * @return the notification id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "NOTIFICATION_ID", unique = true, nullable = false)
	public Long getNotificationId() {
		// Mapping annotations sit on the getters, so the provider reads and writes state through
		// these accessors. The id stays null until the database assigns it on insert.
		return this.notificationId;
	}

	/**
	 * Sets the notification id.
	 * 
	 * @param notificationId
	 *            the new notification id
	 */
	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * Gets the notification timestamp.
	 * 
	 * @return the notification timestamp
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "NOTIFICATION_TIMESTAMP")
	public Date getNotificationTimestamp() {
		// Nullable column; TIMESTAMP keeps both the date and the time of day.
		return this.notificationTimestamp;
	}

	/**
	 * Sets the notification timestamp.
	 * 
	 * @param notificationTimestamp
	 *            the new notification timestamp
	 */
	public void setNotificationTimestamp(Date notificationTimestamp) {
		this.notificationTimestamp = notificationTimestamp;
	}

	/**
	 * Gets the notifier type.
	 * 
	 * @return the notifier type
	 */
	@Column(name = "NOTIFIER_TYPE", nullable = false)
	public String getNotifierType() {
		// The column is non-null but the field has no default, so it must be set before the entity
		// is flushed.
		return this.notifierType;
	}

	/**
	 * Sets the notifier type.
	 * 
	 * @param notifierType
	 *            the new notifier type
	 */
	public void setNotifierType(String notifierType) {
		this.notifierType = notifierType;
	}

	/**
	 * Gets the num send.
	 * 
	 * @return the num send
	 */
	@Column(name = "NUM_SEND", nullable = false)
	public short getNumSend() {
		// A new instance starts at 0; the short caps at 32767, and incrementing past that wraps to
		// a negative value.
		return this.numSend;
	}

	/**
	 * Sets the num send.
	 * 
	 * @param numSend
	 *            the new num send
	 */
	public void setNumSend(short numSend) {
		this.numSend = numSend;
	}

	/**
	 * Checks if is notified.
	 * 
	 * @return true, if is notified
	 */
	@Column(name = "NOTIFIED", nullable = false)
	public boolean isNotified() {
		// Primitive booleans start false, which satisfies the non-null column without an explicit
		// set.
		return this.notified;
	}

	/**
	 * Sets the notified.
	 * 
	 * @param notified
	 *            the new notified
	 */
	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	/**
	 * Checks if is ignore.
	 * 
	 * @return true, if is ignore
	 */
	@Column(name = "IGNORE", nullable = false)
	public boolean isIgnore() {
		return this.ignore;
	}

	/**
	 * Sets the ignore.
	 * 
	 * @param ignore
	 *            the new ignore
	 */
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	@Column(name = "TEXT", nullable = false)
	public String getText() {
		// Like notifier type, this must be non-null by flush time.
		return this.text;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setText(String text) {
		this.text = text;
	}

}
