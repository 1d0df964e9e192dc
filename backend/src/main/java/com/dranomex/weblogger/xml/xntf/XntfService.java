package com.dranomex.weblogger.xml.xntf;

import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

/**
 * Wrapper per il CRUD dei dati contenuti in un file xntf.
 */
public class XntfService {

	/**
	 * Every method delegates to this DAO; the service keeps no state of its own.
	 */
	private final XntfDAO xntfDAO;
	
	public XntfService(XntfDAO xntfDAO) {
		this.xntfDAO = xntfDAO;
	}

	/**
	 * Ritorna l'oggetto radice contenente le informazioni sullo file xntf.
	 * 
	 * @return radice
	 */
	public Notifications getNotifications() {
		return xntfDAO.getNotifications();
	}

	/**
	 * @see {@link BaseXfileDAO#persist()}.
	 */
	public void persist() throws InvalidXmlConfigException {
		xntfDAO.persist();
	}
}
