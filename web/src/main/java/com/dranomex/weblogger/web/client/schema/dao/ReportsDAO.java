/*
 * Exposes the report list of the root object that BaseDAO holds: reads return a copy, and writes
 * refill the root's own list in place.
 */
package com.dranomex.weblogger.web.client.schema.dao;

import com.dranomex.weblogger.web.client.jaxb.JAXBPersistManager;
import com.dranomex.weblogger.web.client.schema.reports.Report;
import com.dranomex.weblogger.web.client.schema.reports.ReportList;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportsDAO extends BaseDAO<ReportList>{

	private static final Logger logger = LoggerFactory.getLogger(ReportsDAO.class);
	
	public ReportsDAO(String filePath, JAXBPersistManager jaxbPersistManager) throws InvalidXmlConfigException{
		super(filePath, jaxbPersistManager);
	}
	
	public List<Report> getReports(){
		// The returned copy is not changed by later setReports calls and cannot be changed by
		// callers; ImmutableList.copyOf throws NullPointerException if any element is null.
		return ImmutableList.copyOf(this.root.getReport());
	}

	public void setReports(List<Report> reports) {
		// Clearing and then adding keeps the same list instance inside the root, and the new
		// reports keep the order they were given in.
		this.root.getReport().clear();
		this.root.getReport().addAll(reports);
	}
}
