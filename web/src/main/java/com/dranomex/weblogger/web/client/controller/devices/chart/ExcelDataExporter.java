/*
 * Turns logged variable samples into an .xlsx workbook written to a caller-supplied stream. The
 * Set-based export reads each variable's samples, wraps them as column beans and passes them to
 * the list-based export. That export builds one sheet: the plant name in A1, then two columns per
 * variable (timestamp and value). Each block has a merged variable title, a header row and one row
 * per sample, and samples with a false quality flag get a filled style. Both entry points log any
 * exception and return false rather than throwing.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class ExcelDataExporter {
    private static final Logger logger = LoggerFactory.getLogger(ExcelDataExporter.class);
    
    private static final String SHEET_NAME_KEY = "excelDataExporter.sheet";
    
    private static final String TIMESTAMP_COLUMN_NAME_KEY = "excelDataExporter.time";
    private static final String VALUE_COLUMN_NAME_KEY = "excelDataExporter.value";

    /**
     * Width in characters of every timestamp column; the value column's width is computed against
     * it so the merged title fits across both columns.
     */
    private static final int TIMESTAMP_COLUMN_CHARACTER_COUNT = 19;
    
    /**
     * Row 0 holds the plant title, so each variable block begins at row 1.
     */
    private static final int START_ROW_NUMBER = 1;
    private static final int START_COL_NUMBER = 0;
    /**
     * Variable n uses column START_COL_NUMBER + 2n for timestamps and the next one for values; for
     * example, the third variable (n = 2) uses columns 4 and 5.
     */
    private static final int COLUMNS_PER_VARIABLE = 2;
    
    /**
     * La quantità di dati da estrarre dal DB per ogni variabile.
     */
    private static final int MAX_DATA_ROW_COUNT = 65532;
    
    /**
     * Keys into the map built by createStyles; addVariableData picks one value key and one
     * timestamp key for each sample according to its quality flag.
     */
    private static final int CELL_STYLE_VALUE = 0;
    private static final int CELL_STYLE_VALUE_QUALITY_FALSE = 1;
    private static final int CELL_STYLE_TIMESTAMP = 2;
    private static final int CELL_STYLE_TIMESTAMP_QUALITY_FALSE = 3;
    
    private static final XSSFColor QUALITY_FALSE_COLOR = new XSSFColor(new byte[]{(byte) 0xCC, 0x33, (byte) 0xFF});
    
    /**
     * Used through Lists.transform, so each conversion runs when an element of the resulting list
     * is read, not once up front.
     */
    private static Function<LogData, ExcelDataBean> LOG_DATA_TO_EXCEL_DATA_BEAN_FUNCTION = new Function<LogData, ExcelDataBean>() {
		@Override
		public ExcelDataBean apply(final LogData data) {
			return new ExcelDataBean(data.getValue(), data.isQuality(), data.getLogTimestamp());
		}
	};

    /**
     * Loads up to MAX_DATA_ROW_COUNT samples per global id between startDate and endDate in
     * ascending time order, and exports one column pair per id in the Set's iteration order.
     */
    public boolean export(OutputStream xlsFile, Set<String> globalIds, Date startDate, Date endDate) {
    	logger.debug("Esportazione dati di {} variabili con startDate {} ed endDate {}", globalIds.size(), startDate, endDate);
    	try {
    		List<ExcelDataColumnBean> data = new ArrayList<ExcelDataColumnBean>();
    		for (String globalId : globalIds) {
    			List<LogData> datas = LogDataHelper.getData(globalId, startDate, endDate, false, Ordering.ASC, MAX_DATA_ROW_COUNT);
    			// Drops samples that are equal under LogData.equals and keeps the first
    			// occurrence, so the ascending order stays intact.
    			datas = datas.stream().distinct().collect(Collectors.toList());
    			// A Guava view over datas rather than a copy; each ExcelDataBean is built when the
    			// sheet writer reads that element.
    			List<ExcelDataBean> beans = Lists.transform(datas, LOG_DATA_TO_EXCEL_DATA_BEAN_FUNCTION);
    			ExcelDataColumnBean colBean = new ExcelDataColumnBean(globalId, beans);
    			data.add(colBean);
    		}
			// Delegates workbook building and returns its result unchanged.
			return export(xlsFile, data);
		} catch (Exception e) {
			logger.error("Esportazione excel da logdata fallita", e);
			return false;
		}
    }
    
    /**
     * Metodo che esporta un file xlsx a partire da una lista di colonne di dati,
     * scrivendolo sullo stream indicato.
     * 
     * @param xlsFile  Lo stream su cui scrivere il file
     * @param colBeans Le colonne di dati da aggiungere al file
     * @return true se l'esportazione è riuscita, false altrimenti
     */
    public boolean export(OutputStream xlsFile, List<ExcelDataColumnBean> colBeans) {
    	logger.debug("Esportazione dati di {} colonne", colBeans.size());
    	try {
            XSSFWorkbook wb = new XSSFWorkbook();
            // The sheet name comes from the ZK label resource for SHEET_NAME_KEY.
            Sheet sheet = wb.createSheet(Labels.getLabel(SHEET_NAME_KEY));
            
            // Styles are created once per workbook and shared by every cell instead of being
            // created for each cell.
            Map<Integer, XSSFCellStyle> styles = createStyles(wb);
            
            // The title is written before any variable block, so the variable rows all start below
            // it.
            setTitle(sheet, PlantNameUtil.getPlantName());
            
            int variableNumber = 0;
            for (ExcelDataColumnBean colBean : colBeans) {
            	String globalId = colBean.getGlobalId();
            	// variableNumber is post-incremented, so the first column bean goes into columns
            	// 0-1, the next into 2-3, and so on. An empty list yields a sheet with only the
            	// title.
            	addVariableData(getVariableTitle(globalId), sheet, colBean.getBeans(), variableNumber++, styles);
            }

            logger.debug("Scrittura su file excel dei dati esportati");
            // This is the only write to the stream, so a failure while building the workbook
            // leaves the stream untouched.
            wb.write(xlsFile);
            
            return true;
    	} catch (Exception e) {
			logger.error("Esportazione excel fallita", e);
			return false;
		}
    }
    
    private void setTitle(Sheet sheet, String title) {
    	// Goes through getRow so an existing row 0 is reused. The title sits in A1 alone and is
    	// centred within that single unmerged cell.
    	Row row = getRow(sheet, 0);
    	Cell cell = row.createCell(0);
    	cell.setCellValue(title);
    	CellUtil.setAlignment(cell, sheet.getWorkbook(), CellStyle.ALIGN_CENTER); // Center
    }
    
    /**
     * Builds the four styles keyed by the CELL_STYLE_ constants. The quality-false variants add a
     * solid QUALITY_FALSE_COLOR fill. The timestamp variant first clones the date format, so both
     * timestamp styles display dates the same way.
     */
    private static Map<Integer, XSSFCellStyle> createStyles(XSSFWorkbook wb) {
    	Map<Integer, XSSFCellStyle> styles = new HashMap<Integer, XSSFCellStyle>();
    	
    	XSSFCellStyle timestampCellStyle = wb.createCellStyle();
    	// Day-first date-time format for timestamp cells, which hold spreadsheet date values
    	// rather than text.
    	timestampCellStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy h:mm:ss"));

    	styles.put(CELL_STYLE_TIMESTAMP, timestampCellStyle);
    	
    	XSSFCellStyle timestampCellStyleQualityFalse = wb.createCellStyle();
    	timestampCellStyleQualityFalse.cloneStyleFrom(timestampCellStyle);
    	timestampCellStyleQualityFalse.setFillForegroundColor(QUALITY_FALSE_COLOR);
    	timestampCellStyleQualityFalse.setFillPattern(CellStyle.SOLID_FOREGROUND);
    
    	styles.put(CELL_STYLE_TIMESTAMP_QUALITY_FALSE, timestampCellStyleQualityFalse);

    	// No format or fill, so plain values keep the default General display.
    	XSSFCellStyle valueCellStyle = wb.createCellStyle();

    	styles.put(CELL_STYLE_VALUE, valueCellStyle);
    	
    	XSSFCellStyle valueCellStyleQualityFalse = wb.createCellStyle();
    	valueCellStyleQualityFalse.setFillForegroundColor(QUALITY_FALSE_COLOR);
    	valueCellStyleQualityFalse.setFillPattern(CellStyle.SOLID_FOREGROUND);
    
    	styles.put(CELL_STYLE_VALUE_QUALITY_FALSE, valueCellStyleQualityFalse);
    	
    	return styles;

	}

    private static String getVariableTitle(String globalId) {
    	XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
    	// Virtual variables take their title from XvvarService; all other variables are resolved
    	// through XvarService and XcfgService.
    	if (xvvarService.isVirtualVar(globalId)) { // Se è una variabile virtuale
    		return getXvvarVariableTitle(globalId);
    	} else { // Altrimenti...
    		return getXvarVariableTitle(globalId);
    	}
    }
    
    private static String getXvvarVariableTitle(String globalId) {
    	StringBuilder title = new StringBuilder();
    	Xvvar tv = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId);
    	// The title is the virtual variable's label followed by its engineering unit, if it has
    	// one.
    	title.append(VirtualVariableUtils.getLabel(globalId));
    	appendEngUnit(title, tv.getEngUnit());
    	return title.toString();
	}
    
    private static String getXvarVariableTitle(String globalId) {
    	// Builds "device - block - element [unit]". For example, device "Boiler", block "B1",
    	// element "Pressure" and unit "bar" give "Boiler - B1 - Pressure [bar]".
    	StringBuilder title = new StringBuilder();
    	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
    	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    	int deviceId = xvarService.getDeviceId(globalId);
    	title.append(xcfgService.getDevice(deviceId).getDescription());
    	String blockName = xvarService.getVariableBlockName(globalId);
    	// A null or blank block name is skipped, so the title never contains an empty " - "
    	// segment.
    	if (blockName != null && !blockName.trim().isEmpty()) {
    		title.append(" - ").append(blockName);
    	}
    	title.append(" - ").append(xvarService.getItem(globalId).getXvarElement().getDescription());
    	appendEngUnit(title, xvarService.getVariableEngUnit(globalId));
    	return title.toString();
	}
    
    /**
     * Aggiunge l'unità di misura tra parentesi quadre, a meno che il titolo non la contenga già in coda.
     */
    private static void appendEngUnit(StringBuilder sb, String engUnit) {
    	// A null or blank unit adds nothing.
    	if (!StringUtils.isBlank(engUnit)) {
    		int engUnitLength = engUnit.length();
    		int sbLength = sb.length();
    		// The length test keeps the substring start from going below 1. The second test
    		// compares the unit, ignoring case, with the text just before the title's last
    		// character. For "Pressure (bar)" (14 chars) with unit "bar", substring(10, 13) is
    		// "bar", so nothing is appended. For "Pressure", substring(4, 7) is "sur", so " [bar]"
    		// is appended.
    		if (sbLength < (engUnitLength + 2) || !sb.substring(sbLength - engUnitLength - 1, sbLength - 1).equalsIgnoreCase(engUnit)) {
	    		sb.append(" [").append(engUnit).append("]");
    		}
    	}
    }
    
    /**
     * Writes one variable's block into its column pair: a merged title at row 1, header labels at
     * row 2, samples from row 3, and then both column widths. All variables share the same rows,
     * so every row is fetched through getRow.
     */
    private static void addVariableData(String 					variableTitle, 
    								    Sheet 					sheet, 
    								    List<ExcelDataBean> 	datas, 
    								    int						variableNumber,
    								    Map<Integer, XSSFCellStyle> styles) {
    	// A single-element array used as the running row counter; every write below advances it.
    	final int[] rowNumber = new int[] { START_ROW_NUMBER };
    	int timestampColNumber = START_COL_NUMBER + variableNumber * COLUMNS_PER_VARIABLE;
    	int valueColNumber = timestampColNumber + 1;
    	Row row = null;
    	Cell cell = null;
    	row = getRow(sheet, rowNumber[0]);
    	cell = row.createCell(timestampColNumber);
    	cell.setCellValue(variableTitle);
    	// The title spans only this variable's timestamp and value columns.
    	sheet.addMergedRegion(new CellRangeAddress(rowNumber[0], rowNumber[0], timestampColNumber, valueColNumber));
    	
    	CellUtil.setAlignment(cell, sheet.getWorkbook(), CellStyle.ALIGN_CENTER); // Center
    	
    	// Skips past the title row. The header is written on row 2, after which the counter stands
    	// at 3 for the first sample.
    	++rowNumber[0];
    	row = getRow(sheet, rowNumber[0]++);
    	cell = row.createCell(timestampColNumber);
    	cell.setCellValue(Labels.getLabel(TIMESTAMP_COLUMN_NAME_KEY));
    	CellUtil.setAlignment(cell, sheet.getWorkbook(), CellStyle.ALIGN_CENTER); // Center
    	cell = row.createCell(valueColNumber);
    	cell.setCellValue(Labels.getLabel(VALUE_COLUMN_NAME_KEY));
    	CellUtil.setAlignment(cell, sheet.getWorkbook(), CellStyle.ALIGN_CENTER); // Center
    	
    	// An empty list leaves only the title and header for this variable. When lists differ in
    	// length, the longer ones extend the shared rows while the shorter ones leave their cells
    	// blank.
    	for (ExcelDataBean data : datas) {
    		row = getRow(sheet, rowNumber[0]++);
    		
    		boolean quality = data.isQuality();
    		
    		Cell cellTimestamp = row.createCell(timestampColNumber);
    		// The timestamp is stored as a date value, and its display comes from the style. A
    		// false quality flag selects the filled variant.
    		cellTimestamp.setCellValue(data.getTime());
    		cellTimestamp.setCellStyle(styles.get(quality ? CELL_STYLE_TIMESTAMP : CELL_STYLE_TIMESTAMP_QUALITY_FALSE));
    		
    		Cell cellValue = row.createCell(valueColNumber);
    		Object value = data.getValue();
    		// Numbers become numeric cells through doubleValue. Any other value is written as its
    		// toString text, and null as an empty string.
    		if (value instanceof Number) {
    			cellValue.setCellValue(((Number)value).doubleValue());
    		} else {
    			cellValue.setCellValue(value==null? "" : value.toString());
    		}
    		cellValue.setCellStyle(styles.get(quality ? CELL_STYLE_VALUE : CELL_STYLE_VALUE_QUALITY_FALSE));
    	}
    	
		sheet.setColumnWidth(timestampColNumber, (short)4864); // 19 character x 256 units/character
		// Width is in 1/256-character units, sized so the merged title fits across both columns.
		sheet.setColumnWidth(valueColNumber, getValueColumnCharacterLength(variableTitle) * 256);
	}
    
    /**
     * Returns the title length plus MARGIN minus the timestamp column's width, never below
     * MIN_LENGTH. A 40-character title gives 40 + 7 - 19 = 28; a 15-character title gives 3, which
     * is raised to 7.
     */
    private static int getValueColumnCharacterLength(String variableTitle) {
    	final int MARGIN = 7;
    	final int MIN_LENGTH = 7;
    	
    	int charWidth = variableTitle.length() + MARGIN - TIMESTAMP_COLUMN_CHARACTER_COUNT;
    	
    	return charWidth > MIN_LENGTH ? charWidth : MIN_LENGTH;
    }

    /**
     * Returns the row if it already exists, so cells written there by earlier variables stay on
     * the same row object; otherwise it creates the row.
     */
    private static Row getRow(Sheet sheet, int rowNumber) {
		Row row = sheet.getRow(rowNumber);
		return row == null ? sheet.createRow(rowNumber) : row;
	}
}
