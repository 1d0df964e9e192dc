package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelExporter {
	private static final Logger logger = LoggerFactory.getLogger(ExcelExporter.class);
	private final String plantTitle;
	
	public ExcelExporter(String plantTitle) {
		this.plantTitle = plantTitle;
	}
	
	/**
	 * The index sheet is created first, so it is the first tab. One sheet per device follows, in
	 * collection order.
	 */
	public Workbook generateWorkbook() {
		logger.debug("Creazione file Excel di mappatura");
		Workbook wb = new XSSFWorkbook();
		
		Collection<Device> gwDevices = WebLoggerRegistry.get(ModbusGWMappingService.class).getDevices();
		
		// build an index sheet
		IndexSheetBuilder builder = new IndexSheetBuilder(wb, plantTitle);
		builder.addSheet(gwDevices);
		// Generate an Excel sheet for each device mapping
		for (Device gwDevice : gwDevices) {
			DeviceSheetBuilder.addSheet(wb, gwDevice);
		}
		
		return wb;
	}
	
	/**
	 * With escapeQuotes, single quotes are doubled for use inside a quoted reference such as
	 * 'name'!A1. A taken name is shortened and given a numbered suffix until it is free.
	 */
	static String generateSheetName(Workbook wb, String baseName, boolean escapeQuotes) {
		if (escapeQuotes) {
			baseName = baseName.replaceAll("[']", "''");
		}
		String newSheetName = WorkbookUtil.createSafeSheetName(baseName);
		Set<String> existingSheetNames = new HashSet<>();
		// collect existing sheet names
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			existingSheetNames.add(wb.getSheetName(i));
		}
		
		int i = 1;
		while (existingSheetNames.contains(newSheetName)) {
			// create a new name
			int subtract = 3;
			if (i >= 10) {
				subtract++;
			}
			if (i >= 100) {
				subtract++;
			}
			// Trims as many characters as the suffix adds, keeping the length where the name allows. For example, "Pump"
			// becomes "P(1)", then "P(2)". From 10, four characters are trimmed, for "(10)".
			newSheetName = newSheetName.substring(0, Math.max(0, newSheetName.length() - subtract));
			newSheetName = newSheetName + "(" + i + ")";
			// POI throws IllegalArgumentException if the built name is not a valid sheet name.
			WorkbookUtil.validateSheetName(newSheetName);
			i++;
		}
		
		return newSheetName;
	}
	
}
