/*
 * Creates the two XML-backed DAOs, each bound to a fixed file under the conf folder named by the
 * WEBLOGGER_HOME system property, and hands both the single JAXBPersistManager set on this
 * factory.
 */
package com.dranomex.weblogger.web.client.jaxb;

import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.schema.dao.ReportsDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.io.File;

public class XMLDAOFactory {

	/**
	 * Must be set before either factory method is called, otherwise the DAOs are built with null.
	 */
	private JAXBPersistManager jaxbPersistManager;
	
	public void setJaxbPersistManager(JAXBPersistManager jaxbPersistManager) {
		this.jaxbPersistManager = jaxbPersistManager;
	}
	
	public IASynopticDAO newIASynopticDAO() throws InvalidXmlConfigException{
		// The property is read on every call; with WEBLOGGER_HOME set to /opt/wl on Unix the path
		// becomes /opt/wl/conf/iaSynoptic.xml.
		String xmlFilePath = System.getProperty("WEBLOGGER_HOME") 
				+ File.separator + "conf" 
				+ File.separator + "iaSynoptic.xml"; 
		return new IASynopticDAO(xmlFilePath, this.jaxbPersistManager);		
	}
	
	public ReportsDAO newReportsDAO() throws InvalidXmlConfigException{
		String xmlFilePath = System.getProperty("WEBLOGGER_HOME") 
				+ File.separator + "conf" 
				+ File.separator + "reports.xml"; 
		return new ReportsDAO(xmlFilePath, this.jaxbPersistManager);		
	}
}
