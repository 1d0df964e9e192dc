package com.dranomex.weblogger.schema.xntf;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry lets a JAXBContext built from this package find every bound class. Each factory
 * method returns a fresh instance with no fields set.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new Notifications instance.
	 * 
	 */
	public Notifications createNotifications() {
		return new Notifications();
	}

	/**
	 * Create a new Mailserver instance.
	 * 
	 */
	public Mailserver createMailserver() {
		return new Mailserver();
	}

	/**
	 * Create a new {@link Groups } instance.
	 * 
	 */
	public Groups createGroups() {
		return new Groups();
	}

	/**
	 * Create a new {@link AlarmGroup } instance.
	 * 
	 */
	public AlarmGroup createAlarmGroup() {
		return new AlarmGroup();
	}

	/**
	 * Create a new {@link Mail } instance.
	 * 
	 */
	public Mail createMail() {
		return new Mail();
	}

	/**
	 * Create a new {@link Sms } instance.
	 * 
	 */
	public Sms createSms() {
		return new Sms();
	}

	/**
	 * Create a new {@link GeneralGroup } instance.
	 * 
	 */
	public GeneralGroup createGeneralGroup() {
		return new GeneralGroup();
	}

}
