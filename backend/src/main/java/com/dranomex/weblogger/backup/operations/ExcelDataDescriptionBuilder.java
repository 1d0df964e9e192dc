/*
 * Builds dataDescription.xlsx in the work directory, describing the configured devices and the
 * virtual variables. build reads the device list once and creates the sheets in a fixed order: the
 * Summary index, then the Plant measures sheet of virtual variables, then one sheet per device.
 * The index hyperlinks and the sheet names both pass the same strings through
 * WorkbookUtil.createSafeSheetName, which is what makes each link land on its sheet. The workbook
 * is written only at the end, and the stream is closed in finally.
 */
package com.dranomex.weblogger.backup.operations;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.util.VariableNameComparator;
import com.dranomex.weblogger.util.VirtualVariableNameComparator;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder che si occupa di creare un file excel contenente la descrizione di tutti i devices e le relative variabili
 *
 */
public class ExcelDataDescriptionBuilder {

	private static Logger logger = LoggerFactory.getLogger(ExcelDataDescriptionBuilder.class);

	private static final String SUMMARY = "Summary";
	/**
	 * Used both as the template sheet's name and as that sheet's hyperlink target in the index, so
	 * the two stay in step.
	 */
	private static final String MISURE_IMPIANTO = "Plant measures";

	public static void build(String workDir) throws IOException {
		FileOutputStream output = null;
		try {
			Workbook wb = new XSSFWorkbook();
			CreationHelper helper = wb.getCreationHelper();
			
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			List<Device> xcfgDevices = xcfgService.getDevices();
						
			// sheet con l'indice di riferimento
			createIndexSheet(wb, xcfgDevices, helper);
			
			// add template
			addTemplateSheet(wb);

			// add devices
			addDevicesSheet(wb, xcfgDevices);

			// The output file is opened only after every sheet is built, so an exception while
			// building sheets never touches dataDescription.xlsx.
			output = new FileOutputStream(new File(workDir, "dataDescription.xlsx"));
			wb.write(output);

		} finally {
			IOUtils.closeQuietly(output);
		}
	}

	/**
	 * Layout: row 0 is a header, row 1 links to the template sheet, row 2 stays empty, row 3 is
	 * the device header, and devices follow from row 4 on. With two devices, they fill rows 4 and
	 * 5. A single underlined blue cell style is created once and shared by every link cell.
	 */
	private static void createIndexSheet(Workbook wb, List<Device> xcfgDevices, CreationHelper helper) {
		logger.debug("Creazione Sheet indice");
		
		Font hlink_font = wb.createFont();
		hlink_font.setUnderline(Font.U_SINGLE);
		hlink_font.setColor(IndexedColors.BLUE.getIndex());

		CellStyle hlink_style = wb.createCellStyle();
		hlink_style.setFont(hlink_font);
				
		int currentRow = 0;
		Sheet sheet = wb.createSheet(SUMMARY);
		Row row = sheet.createRow(currentRow++);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue("Content");
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue("Device id");

		// link al template
		row = sheet.createRow(currentRow++);
		Cell cell = row.createCell(0, Cell.CELL_TYPE_STRING);
		cell.setCellValue(MISURE_IMPIANTO);
		Hyperlink link = helper.createHyperlink(Hyperlink.LINK_DOCUMENT);
		// The address has the form 'Sheet name'!A1; the quotes let a target name contain spaces,
		// as Plant measures does.
		link.setAddress("'" + WorkbookUtil.createSafeSheetName(MISURE_IMPIANTO) + "'!A1");		
		cell.setHyperlink(link);
		cell.setCellStyle(hlink_style);		
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(-1);
		
		// Advances without creating a row, leaving a blank separator between the template link and
		// the device list.
		currentRow++;
		
		row = sheet.createRow(currentRow++);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue("Device name");
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue("Device id");

		// POI widths are in 1/256 of a character, so these are 30 and 20 characters.
		sheet.setColumnWidth(0, 7680);
		sheet.setColumnWidth(1, 5120);

		// link ai singoli devices
		for (Device xcfgDevice : xcfgDevices) {
			row = sheet.createRow(currentRow++);
			cell = row.createCell(0, Cell.CELL_TYPE_STRING);
			cell.setCellValue(xcfgDevice.getDescription());
			
			link = helper.createHyperlink(Hyperlink.LINK_DOCUMENT);
			// Must yield the same name that addDevicesSheet gives this device's sheet, or the link
			// points nowhere.
			link.setAddress("'" + WorkbookUtil.createSafeSheetName(xcfgDevice.getDescription()) + "'!A1");		
			cell.setHyperlink(link);
			cell.setCellStyle(hlink_style);		
			
			row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(xcfgDevice.getDeviceId());
		}
	}

	/**
	 * For each device it writes a header, freezes it, and lists that device's xmod variables
	 * sorted by name, one row each from row 1.
	 */
	private static void addDevicesSheet(Workbook wb, List<Device> xcfgDevices) {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		for (Device xcfgDevice : xcfgDevices) {
			logger.debug("Creazione Sheet deviceId {}", xcfgDevice.getDeviceId());
			// POI rejects a duplicate sheet name, so two devices whose descriptions give the same
			// safe name make createSheet throw and abort the whole build.
			Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(xcfgDevice.getDescription()));

			XcfgService xcfgHandler = WebLoggerRegistry.get(XcfgService.class);
			XmodKey xmodKey = xcfgHandler.getDeviceXmodKey(xcfgDevice.getDeviceId());

			// inserimento intestazione
			Row row = sheet.createRow(0);
			row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue("Name");
			row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue("Section");
			row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue("VARIABLE_ID");
			row.createCell(3, Cell.CELL_TYPE_STRING).setCellValue("Data type");
			// Freezes row 0 so the header stays visible while scrolling.
			sheet.createFreezePane(0, 1, 0, 1);

			// Sorting a fresh list leaves the list returned by the service in its original order.
			List<Variable> deviceVars = new ArrayList<Variable>(xvarService.getXmodVariables(xcfgDevice.getDeviceId()));
			Collections.sort(deviceVars, new VariableNameComparator());
			
			int rowCount = 1;
			for (Variable variable : deviceVars) {
				try {
					// controlla che la variabile esista
					xvarService.getItem(xcfgDevice.getDeviceId(), variable.getVariableId());
					Row variableRow = sheet.createRow(rowCount);
					populateVariableRow(xmodKey, variableRow, variable, xcfgDevice.getDeviceId(), xvarService);
					// rowCount advances only after a successful row, so a skipped variable leaves
					// no gap. With A, B and C where B is missing, A lands on row 1 and C on row 2.
					rowCount++;
				} catch (IllegalArgumentException e) {
					logger.error("Variabile con devID " + xcfgDevice.getDeviceId() + " e varID " + variable.getVariableId() + "non trovata");
				}
			}

			// The filter spans the header row and columns 0 to 2: Name, Section and VARIABLE_ID.
			sheet.setAutoFilter(new CellRangeAddress(0, rowCount, 0, 2));

			// Widths of 50, 17, 15 and 12 characters.
			sheet.setColumnWidth(0, 12800);
			sheet.setColumnWidth(1, 4352);
			sheet.setColumnWidth(2, 3840);
			sheet.setColumnWidth(3, 3072);

		}

	}

	/**
	 * Name comes from the xvar element's description, looked up again by device and variable id.
	 * Section is the xmod block name found through the device's xmod key.
	 */
	private static void populateVariableRow(XmodKey xmodKey, Row row, Variable variable, int xcfgDeviceId, XvarService xvarService) {
		// recupero la descrizione dall'elemento xvar
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(xvarService.getItem(xcfgDeviceId, variable.getVariableId()).getXvarElement().getDescription());
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(WebLoggerRegistry.get(XmodService.class).getVariableBlockName(xmodKey, variable.getVariableId()));
		row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue(variable.getVariableId());
		row.createCell(3, Cell.CELL_TYPE_STRING).setCellValue(variable.getReturnDataType().value());
	}
	
	/**
	 * Virtual variables are copied, sorted by VirtualVariableNameComparator and written one per
	 * row from row 1. Unlike the device sheets, no existence check runs here.
	 */
	private static void addTemplateSheet(Workbook wb) {
		logger.debug("Creazione Sheet Template");
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

		Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(MISURE_IMPIANTO));

		// inserimento intestazione
		Row row = sheet.createRow(0);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue("Name");
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue("VARIABLE_ID");
		row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue("Data type");
		sheet.createFreezePane(0, 1, 0, 1);

		List<Xvvar> xvvars = xvvarService.getVirtualVars();
		List<Xvvar> sortedXvvars = new ArrayList<Xvvar>(xvvars.size());
		sortedXvvars.addAll(xvvars);
		Collections.sort(sortedXvvars, new VirtualVariableNameComparator());
		int rowCount = 1;
		for (Xvvar xvvar : sortedXvvars) {
			Row variableRow = sheet.createRow(rowCount);
			populateVariableRow(variableRow, xvvar);
			rowCount++;
		}

		sheet.setAutoFilter(new CellRangeAddress(0, rowCount, 0, 2));

		sheet.setColumnWidth(0, 12800);
		sheet.setColumnWidth(1, 3840);
		sheet.setColumnWidth(2, 3072);

	}

	private static void populateVariableRow(Row row, Xvvar xvvar) {
		// stripToEmpty trims whitespace and turns a null label value into "", so the cell is never
		// null.
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(StringUtils.stripToEmpty(xvvar.getLabel().getValue()));
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(xvvar.getVariableId());
		row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue(xvvar.getReturnDataType().value());
	}	
}
