/*
 * Binds the base XML file DAO to an xntf file path and exposes that file's root as a Notifications
 * object.
 */
package com.dranomex.weblogger.xml.xntf;

import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

public class XntfDAO extends BaseXfileDAO<Notifications> {

	public XntfDAO(String xntfFilePath) throws InvalidXmlConfigException {
		super(xntfFilePath);
	}

	public Notifications getNotifications() {
		return getRoot();
	}
}
