/*
 * Builds and exports a one-page energy report for a single variable at a single date. build
 * fetches the energy table and has the subclass turn it into chart beans. Those same beans give
 * the TOTAL_ENERGY parameter and serve as the page's data source. Subclasses supply the template
 * path, title and extra parameters, and the axis bounds are added last on a copy of the parameter
 * map.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.JasperUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JRSingleEnergeticReportBuilder extends JREnergeticReportBuilderBase {
	private static final Logger logger = LoggerFactory.getLogger(JRSingleEnergeticReportBuilder.class);
	
	protected final Date date;
	protected final String globalId;
	
	private final String contentType;
	
	protected abstract Collection<JREnergeticReportGraphBean> getBeans(Table<String, Date, List<ValueWithQualityBean>> energies);
	protected abstract String getReportPagePath();
	protected abstract String getReportTitle();
	
	protected JRSingleEnergeticReportBuilder(boolean monthly, Date date, String globalId, String contentType) {
		super(monthly);
		this.date = date;
		this.globalId = globalId;
		this.contentType = contentType;
	}
	
	/**
	 * addAdditionalParams runs last, so a subclass can add keys or replace any value set here.
	 */
	private Map<String, Object> createReportParams(Collection<JREnergeticReportGraphBean> beans) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("CREATION_DATE", DateUtils.toDateTimeString(new Date(), 3, 3));
		params.put("PLANT_NAME", PlantNameUtil.getPlantName());
		params.put("LOGO_SX", getUpperLeftLogo());
		params.put("LOGO_DX", getUpperRightLogo());
		params.put("LOGO_DRANOMEX", getDranomexLogo());
		params.put("REPORT_TITLE", getReportTitle());
		params.put("TOTAL_ENERGY", getTotal(beans));
		params.put("ENG_UNIT", VariableUtil.getEngUnit(globalId));

		addAdditionalParams(params);
		
		return params;
	}
	
	protected abstract void addAdditionalParams(Map<String, Object> params);
	
	/**
	 * Plain sum of each bean's energy; an empty collection gives 0.
	 */
	protected double getTotal(Collection<JREnergeticReportGraphBean> beans) {
		double total = 0;
		for (JREnergeticReportGraphBean bean : beans) {
			total += bean.getEnergy();
		}
		return total;
	}

	@Override
	public void build(OutputStream os) throws Exception {
		logger.debug("build");
		// The single variable and date are wrapped in lists because getEnergies takes lists.
		Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(Lists.newArrayList(globalId), Lists.newArrayList(date));
		Collection<JREnergeticReportGraphBean> beans = getBeans(energies);
		
		Map<String, Object> params = createReportParams(beans);

		JasperPrint reportPage = printReportPage(beans, params);
		
		JRAbstractExporter exporter = JasperUtils.createExporter(contentType);
		// Exports a one-element print list to the stream with the exporter chosen by content type.
		exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, Lists.newArrayList(reportPage));
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		exporter.exportReport();
	}

	protected JasperPrint printReportPage(Collection<JREnergeticReportGraphBean> beans, Map<String, Object> params) throws JRException {
		logger.debug("Generazione pagina report con n°{} beans", beans.size());
		
		EnergeticAxisAutoscale autoscale = getEnergeticAxisAutoscale(beans);
		
		// Copies the map so the axis bounds are not added to the caller's map.
		params = Maps.newHashMap(params);
		
		params.put("ENERGY_AXIS_MIN", autoscale.getMinScale());
		params.put("ENERGY_AXIS_MAX", autoscale.getMaxScale());
		
		InputStream isReportPage = null;
		try {
			String reportPagePath = getReportPagePath();
			// Class.getResourceAsStream resolves a path without a leading "/" relative to this
			// class's package; the stream is closed in finally even when filling throws.
			isReportPage = JRSingleEnergeticReportBuilder.class.getResourceAsStream(reportPagePath);
			logger.debug("Popolamento pagina report: {}", reportPagePath);
			return JasperFillManager.fillReport(isReportPage, params, new JRBeanCollectionDataSource(beans));
		} finally {
			IOUtils.closeQuietly(isReportPage);
		}
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}
}
