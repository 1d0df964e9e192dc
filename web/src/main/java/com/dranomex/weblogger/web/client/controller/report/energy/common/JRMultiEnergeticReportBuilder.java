/*
 * Builds a multi-page energy report and exports it in one pass. The report compares either several
 * variables at one date or one variable at several dates. build fetches the energy table once and
 * fills a shared parameter map. It can add a chart page from a precompiled template, then splits
 * the compared items into table pages of at most eight columns, each with a layout generated at
 * run time by DynamicJasper. Subclasses turn the energy table into chart and table beans and
 * supply the title, and every page goes to a single exporter chosen by content type, chart first.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionalStyle;

import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.controller.report.common.CenteredTableLayoutManager;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.JasperUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public abstract class JRMultiEnergeticReportBuilder extends JREnergeticReportBuilderBase {
	private static final String REPORT_MODEL_GRAPH_PAGE_JASPER = "/jasperreports/energy/EnergeticReportGraphPage.jasper";
	// DynamicJasper looks the template up with ClassLoader.getResource, which takes no leading "/"
	private static final String REPORT_MODEL_TABLE_PAGE_JRXML = "jasperreports/energy/EnergeticReportTablePage.jrxml";
	
	private static final String HOUR_COLUMN_NAME = "Ora";
	private static final String DAY_COLUMN_NAME = "Giorno";

	private static final String ENERGY_CLASS_NAME = Double.class.getName();

	private static final int TIME_COLUMN_WIDTH = 62;
	private static final int ENERGY_COLUMN_WIDTH = 92;

	/**
	 * getLegend's two blocks of four items cover exactly this many columns per page.
	 */
	private static final int MAX_TABLE_COLUMNS = 8;

	/**
	 * Shared static styles referenced by name; ODD_ROWS_STYLE is the only one that gets a property
	 * set in this class.
	 */
	private static final Style NO_QUALITY_STYLE = new Style("noQuality");
	private static final Style TIME_STYLE = new Style("timeStyle");
	private static final Style SMALL_TIME_STYLE = new Style("smallTimeStyle");
	private static final Style ENERGY_STYLE = new Style("energyStyle");
	private static final Style SMALL_ENERGY_STYLE = new Style("smallEnergyStyle");
	private static final Style ODD_ROWS_STYLE = new Style("oddRowStyle");
	private static final Style TABLE_SPANNED_HEADER_STYLE = new Style("tableSpannedHeaderStyle");
	private static final Style TABLE_HEADER_STYLE = new Style("tableHeaderStyle");
	private static final Style TABLE_SUBHEADER_STYLE = new Style("tableSubHeaderStyle");
	private static final Style TOTAL_STYLE = new Style("totalStyle");
	private static final Style TOTAL_TITLE_STYLE = new Style("totalTitleStyle");

	private static final Logger logger = LoggerFactory.getLogger(JRMultiEnergeticReportBuilder.class);

	/**
	 * True when the columns are dates (one variable over many dates), false when they are
	 * variables; set by the public constructors after chaining, so it is still false while the
	 * private constructor runs.
	 */
	private boolean multiTime;
	/**
	 * Dates and variables are always lists; the public constructors wrap the single value with
	 * Lists.newArrayList.
	 */
	protected final List<Date> dates;
	protected final List<String> globalIds;

	private final String contentType;
	private final boolean includeGraph;

	/**
	 * columns is the page's slice of dates or globalIds; a null return is treated by
	 * getSortedTableBeans as a page with no rows.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract Collection<JREnergeticReportTableBean> getTableBeans(List columns, Table<String, Date, List<ValueWithQualityBean>> energies);
	protected abstract Collection<JREnergeticReportGraphBean> getGraphBeans(Table<String, Date, List<ValueWithQualityBean>> energies);
	protected abstract String getReportTitle();

	/**
	 * One date, several variables: the table columns are variables.
	 */
	protected JRMultiEnergeticReportBuilder(boolean monthly, Date date, List<String> globalIds, String contentType, boolean includeGraph) {
		this(monthly, Lists.newArrayList(date), globalIds, contentType, includeGraph);
		this.multiTime = false;
	}

	/**
	 * Several dates, one variable: the table columns are dates.
	 */
	protected JRMultiEnergeticReportBuilder(boolean monthly, List<Date> dates, String globalId, String contentType, boolean includeGraph) {
		this(monthly, dates, Lists.newArrayList(globalId), contentType, includeGraph);
		this.multiTime = true;
	}
	
	private JRMultiEnergeticReportBuilder(boolean monthly, List<Date> dates, List<String> globalIds, String contentType, boolean includeGraph) {
		super(monthly);
		this.dates = dates;
		this.globalIds = globalIds;
		this.contentType = contentType;
		this.includeGraph = includeGraph;
		// Runs on every construction and changes a static style, so the colour is shared by all
		// instances.
		ODD_ROWS_STYLE.setBackgroundColor(new Color(230, 245, 255));
	}

	/**
	 * Parameters common to every page; graph and table pages copy this map before adding their own
	 * keys, so it keeps only these entries.
	 */
	private Map<String, Object> createReportParams() throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("CREATION_DATE", DateUtils.toDateTimeString(new Date(), 3, 3));
		params.put("PLANT_NAME", PlantNameUtil.getPlantName());

		params.put("LOGO_SX", getUpperLeftLogo());
		params.put("LOGO_DX", getUpperRightLogo());
		params.put("LOGO_DRANOMEX", getDranomexLogo());

		params.put("REPORT_TITLE", getReportTitle());
		params.put("TIME_AXIS_NAME", getTimeColumnName());
		params.put("ENG_UNIT", getEngUnit());

		return params;
	}

	/**
	 * The same text titles the table's time column and is passed as TIME_AXIS_NAME.
	 */
	private String getTimeColumnName() {
		return isMonthly() ? DAY_COLUMN_NAME : HOUR_COLUMN_NAME;
	}

	/**
	 * Uses the unit of the first variable only; an empty list yields an empty string instead of
	 * failing on get(0).
	 */
	private String getEngUnit() {
		if (globalIds.isEmpty()) {
			return "";
		}
		return VariableUtil.getEngUnit(globalIds.get(0));
	}
	
	@Override
	public void build(OutputStream os) throws Exception {
		logger.debug("build");
		// Fetched once and shared by the graph page and all table pages.
		Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(globalIds, dates);	
		Map<String, Object> params = createReportParams();

		// Order in this list is the page order of the exported document.
		List<JasperPrint> reportPages = Lists.newLinkedList();

		if (includeGraph) {
			logger.debug("Creazione pagina grafico");
			JasperPrint jpGraphPage = printGraphPage(energies, params);
			reportPages.add(jpGraphPage);
		}

		logger.debug("Creazione pagine tabelle");
		List<JasperPrint> jpTablePages = printTablePages(energies, params);
		reportPages.addAll(jpTablePages);

		logger.debug("Esportazione");
		JRAbstractExporter exporter = JasperUtils.createExporter(this.contentType);
		exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, reportPages);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		exporter.exportReport();
	}

	protected JasperPrint printGraphPage(Table<String, Date, List<ValueWithQualityBean>> energies, Map<String, Object> params) throws JRException {
		Collection<JREnergeticReportGraphBean> chartBeans = getGraphBeans(energies);

		EnergeticAxisAutoscale autoscale = getEnergeticAxisAutoscale(chartBeans);

		// Copies the map so the axis bounds stay out of the shared map that build later passes to
		// the table pages.
		params = Maps.newHashMap(params);

		params.put("ENERGY_AXIS_MIN", autoscale.getMinScale());
		params.put("ENERGY_AXIS_MAX", autoscale.getMaxScale());

		return printGraphPage(chartBeans, params);
	}

	private JasperPrint printGraphPage(Collection<JREnergeticReportGraphBean> chartBeans, Map<String, Object> params) throws JRException {
		InputStream isGraphPage = null;
		try {
			// The stream is closed in finally whether filling succeeds or throws.
			isGraphPage = JRMultiEnergeticReportBuilder.class.getResourceAsStream(REPORT_MODEL_GRAPH_PAGE_JASPER);
			logger.debug("printGraphPage.fillReport");
			return JasperFillManager.fillReport(isGraphPage, params, new JRBeanCollectionDataSource(chartBeans));
		} finally {
			IOUtils.closeQuietly(isGraphPage);
		}
	}

	protected List<JasperPrint> printTablePages(
			Table<String, Date, List<ValueWithQualityBean>> energies,
			Map<String, Object> params) throws JRException {

		// Works on a copy because the legend keys are overwritten for every page.
		params = Maps.newHashMap(params);

		List<JasperPrint> tablePages = Lists.newArrayList();

		// Columns follow the varying dimension: dates in multi-time mode, variables otherwise.
		List<?> columns = isMultiTimeReport() ? dates : globalIds;

		int startColumn = 0;
		int endColumn = 0;
		// The do-while yields at least one page even when the column list is empty. With 10
		// columns, page 1 covers indices 0..8 (A to H), page 2 covers 8..10 (I, J), and the loop
		// stops when endColumn reaches 10.
		do {
			startColumn = endColumn;
			endColumn = Math.min(startColumn + MAX_TABLE_COLUMNS, columns.size());

			List<?> pageColumnsList = columns.subList(startColumn, endColumn);
			List<JREnergeticReportTableBean> tableBeans = getSortedTableBeans(pageColumnsList, energies);

			// First four page columns go to the first legend block, the next four to the second; a
			// page with four or fewer columns gets an empty second block.
			params.put("LEGEND_COLUMN_1", getLegend(pageColumnsList, 0));
			params.put("LEGEND_COLUMN_2", getLegend(pageColumnsList, 1));

			// startColumn is the label offset, so header letters continue across pages instead of
			// restarting at A.
			JasperPrint jpTablePage = printTablePage(startColumn, tableBeans, params);
			tablePages.add(jpTablePage);
		} while (endColumn < columns.size());

		return tablePages;
	}


	private JasperPrint printTablePage(int headerIdOffset,
			List<JREnergeticReportTableBean> tableBeans, Map<String, Object> params) throws JRException {

		// Taken from the first bean; an empty list gives no energy columns.
		int columnCount = getColumnCount(tableBeans);

		logger.debug("Generazione pagina tabella contenente le colonne da {} a {}", headerIdOffset, headerIdOffset+columnCount-1);

		DynamicReportBuilder drb = new DynamicReportBuilder();
		
		drb.setTemplateFile(REPORT_MODEL_TABLE_PAGE_JRXML, true, true, true, true);
		
		

		// Non-monthly tables use the smaller time and energy styles and a row height of 13 instead
		// of 17.
		boolean smallTableStyles = !isMonthly();

		// First column binds to the bean's time property.
		AbstractColumn columnDay = ColumnBuilder
				.getNew()
				.setColumnProperty("time", Integer.class.getName())
				.setTitle(getTimeColumnName())
				.setWidth(TIME_COLUMN_WIDTH)
				.setFixedWidth(true)
				.setStyle(smallTableStyles ? SMALL_TIME_STYLE : TIME_STYLE)
				.setHeaderStyle(TABLE_HEADER_STYLE)
				.build();

		drb.addColumn(columnDay);

		for (int id = 0; id < columnCount; id++) {
			// Property path into each row's energies list, so column id reads element id of every
			// row.
			String field = "energies[" + id + "].value";
			// The header letter uses id + headerIdOffset, e.g. id 0 on the second page (offset 8)
			// is labelled I. Cells switch to NO_QUALITY_STYLE when DJQualityCondition, built on
			// the energies list and this index, matches.
			AbstractColumn columnAmount = ColumnBuilder
					.getNew()
					.setColumnProperty(field, ENERGY_CLASS_NAME)
					.setTitle(toColumnLabel(id + headerIdOffset))
					.setWidth(ENERGY_COLUMN_WIDTH)
					.setFixedWidth(true)
					.setStyle(smallTableStyles ? SMALL_ENERGY_STYLE : ENERGY_STYLE)
					.addConditionalStyle( new ConditionalStyle(new DJQualityCondition("energies", id, false) , NO_QUALITY_STYLE ))
					.setHeaderStyle(TABLE_SUBHEADER_STYLE)
					.build();
			drb.addColumn(columnAmount);
			// Adds a SUM of this column to the grand-total footer row, whose legend and style are
			// set below.
			drb.addGlobalFooterVariable(columnAmount, DJCalculation.SUM, TOTAL_STYLE);
		}

		if (columnCount > 0) {
			// Puts the engineering unit in a header spanning all energy columns, starting at
			// column index 1 after the time column; skipped when there are no energy columns.
			drb.setColspan(1, columnCount, getEngUnit(), TABLE_SPANNED_HEADER_STYLE);
		}

		drb.setGrandTotalLegend(Labels.getLabel("reports.totalLegend"));
		drb.setGrandTotalLegendStyle(TOTAL_TITLE_STYLE);

		drb.setOddRowBackgroundStyle(ODD_ROWS_STYLE).setPrintBackgroundOnOddRows(true);
		drb.setDetailHeight(smallTableStyles ? 13 : 17);
		drb.setHeaderHeight(40);

		logger.debug("table page build DynamicReport");
		DynamicReport dr = drb.build();
		logger.debug("table page generateJasperReport");
		// Generated and filled per page, because each page has its own column count and header
		// letters.
		JasperReport jr = DynamicJasperHelper.generateJasperReport(dr, new CenteredTableLayoutManager(), params);
		logger.debug("table page fillReport");
		return JasperFillManager.fillReport(jr, params, new JRBeanCollectionDataSource(tableBeans));
	}

	/**
	 * Sizes the columns from the first row only, so every row is expected to hold as many energies
	 * as the first.
	 */
	private static int getColumnCount(List<JREnergeticReportTableBean> tableBeans) {
		return tableBeans.isEmpty() ? 0 : tableBeans.get(0).getEnergies().size();
	}

	/**
	 * Ottiene il testo necessario a costruire la legenda relativa alle colonne
	 * in una pagina.
	 *  
	 * @param columns la lista delle date o delle variabili interessate dalla pagina.
	 * 		Questa lista è il risultato di List.sublist sulla lista completa di
	 * 		date/variabili mostrate nel report.
	 * @param legendColumn 0 = la prima colonna o 1 = la seconda colonna.
	 */
	private String getLegend(List<?> columns, int legendColumn) {
		// legendColumn 0 covers page indices 0..3 and 1 covers 4..7; end is clamped to the page
		// size, so a short page gives a shorter or empty block, and joining no items gives "".
		int start = legendColumn * 4;
		int end = Math.min(start + 4, columns.size());

		List<String> legendItems = Lists.newArrayList();

		for (int i = start; i < end; i++) {
			String item = getLegendItem(columns.get(i));
			legendItems.add(item);
		}

		return StringUtils.join(legendItems, "\n");
	}

	/**
	 * Ottiene la voce di legenda relativa al timestamp (date) o alla variabile.
	 */
	protected String getLegendItem(Object column) {

		// Looks up the position in the full list, not the page slice, so the letter matches the
		// column header; a repeated value gets the letter of its first occurrence.
		int globalColumnIndex = isMultiTimeReport() ? dates.indexOf(column) : globalIds.indexOf(column);
		String columnLabel = toColumnLabel(globalColumnIndex);

		String legend = "";
		if (isMultiTimeReport()) {
			Date date = (Date) column;

			// Monthly reports show month and year; other reports show a date string.
			legend = isMonthly() ?
					DateUtils.getMonthLabel(date) + " " + DateUtils.getYear(date)
					:
					DateUtils.toDateString(date, 3);
		} else {
			String globalId = (String) column;
			legend = VariableLabelUtils.getFullyQualifiedLabel(globalId, false);
		}

		// Yields e.g. "C - " followed by the date text or the variable label.
		return columnLabel + " - " + legend;
	}

	/**
	 * Converte l'indice (da 0 a n) dell'energia in una etichetta (A, B, ...)
	 * @param i posizione dell'energia nella lista. 0 indica lo spread A corrispondente.
	 */
	private static String toColumnLabel(int i) {
		// Indices 0..25 give A..Z; from 26 on a prefix letter is added: 26 gives AA, 27 gives AB,
		// 52 gives BA, and 701 gives ZZ.
		int span = 26; // A..Z

		int l1 = i / span;
		int l2 = i % span;

		// l1 counts completed A..Z runs; zero means the label is a single letter.
		String label1 = l1 <= 0 ? "" : Character.toString((char) ('A' + (l1-1)));
		String label2 = Character.toString((char)('A' + l2));

		return label1 + label2;
	}

	protected boolean isMultiTimeReport() {
		return this.multiTime;
	}

	private List<JREnergeticReportTableBean> getSortedTableBeans(
			List<?> columns, Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getSortedTableBeans");
		List<JREnergeticReportTableBean> sortedBeans = Lists.newArrayList();

		Collection<JREnergeticReportTableBean> beans = getTableBeans(columns, energies);

		// A null from the subclass is treated as no rows.
		if (beans == null) {
			return sortedBeans;
		}

		sortedBeans.addAll(beans);

		// Rows are ordered by ascending time; Collections.sort is stable, so rows with equal time
		// keep the subclass's order.
		Collections.sort(sortedBeans, new Comparator<JREnergeticReportTableBean>() {
			@Override
			public int compare(JREnergeticReportTableBean o1, JREnergeticReportTableBean o2) {
				int t1 = o1.getTime();
				int t2 = o2.getTime();

				// Compares directly instead of subtracting, which could overflow for ints far
				// apart.
				return t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
			}
		});

		return sortedBeans;
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}
}
