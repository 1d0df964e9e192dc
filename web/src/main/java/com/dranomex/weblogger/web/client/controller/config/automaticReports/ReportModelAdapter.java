/*
 * Converts between the stored report list reached through XMLDAOFactory and the grid rows of
 * AutoReportModel. Loading maps each stored report to a row, splitting its comma-joined variable
 * ids and matching its type against the known report types. Saving rebuilds the whole report list
 * from the rows, sets it on a new DAO and persists it.
 */
package com.dranomex.weblogger.web.client.controller.config.automaticReports;

import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.ReportsDAO;
import com.dranomex.weblogger.web.client.schema.reports.Report;
import com.dranomex.weblogger.web.client.schema.reports.ReportType;
import com.dranomex.weblogger.web.client.schema.reports.SendFrequency;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.XmlMappingException;
import org.springframework.stereotype.Component;

@Component
public class ReportModelAdapter {
	private static final Logger logger = LoggerFactory
			.getLogger(ReportModelAdapter.class);
	private static final char SEPARATOR = ',';
	@Autowired
	private XMLDAOFactory xmlDaoFactory;

	public List<AutoReportModel> createGridModel() throws Exception {
		logger.debug("Creazione model della grid di editing report automatici");
		List<AutoReportModel> gridModel = Lists.newArrayList();
		List<Report> reports = xmlDaoFactory.newReportsDAO().getReports();
		for(Report report : reports) {
			gridModel.add(createSingleModel(report));
		}
		return gridModel;
	}

	public void saveGridModel(List<AutoReportModel> model)
			throws XmlMappingException, IOException {
		logger.debug("Salvataggio configurazione report automatici");
		List<Report> reports = Lists.newArrayList();
		// Ids are joined with commas, so a row with ids a and b stores "a,b" in the set's
		// iteration order; createSingleModel splits on the same separator, so an id must not
		// contain a comma to come back unchanged.
		Joiner joiner = Joiner.on(SEPARATOR);
		for(AutoReportModel temp : model) {
			Report report = new Report();
			report.setEnabled(temp.isEnabled());
			// Both conversions expect a frequency and a report type to be set, which the
			// controller's save checks before calling here.
			report.setFrequency(SendFrequency.fromValue(temp.getFrequency()));
			report.setGlobalIds(joiner.join(temp.getGlobalIds()));
			report.setName(temp.getName());
			report.setType(ReportType.fromValue(temp.getReportType().getValue()));
			reports.add(report);
		}
		ReportsDAO reportsDao = xmlDaoFactory.newReportsDAO();
		reportsDao.setReports(reports);
		reportsDao.persist();
	}

	private AutoReportModel createSingleModel(Report report) throws Exception {
		logger.debug("Creazione model per report con nome {}", report.getName());
		AutoReportModel model = new AutoReportModel(
				Sets.newHashSet(Splitter.on(SEPARATOR)
						.split(report.getGlobalIds())));
		model.setEnabled(report.isEnabled());
		model.setFrequency(report.getFrequency().value());
		model.setName(report.getName());
		// Cerca il tipo di report corrispondente confrontando per valore
		ReportTypeListitemData temp = new ReportTypeListitemData(report.getType().value(), "", "");
		for(ReportTypeListitemData data : AutoReportModel.ALL_VAR_REPORT_TYPES) {
			if(data.equals(temp)) {
				model.setReportType(data);
				break;
			}
		}
		return model;
	}
}
