/*
 * Adds one worksheet per Modbus gateway device to a POI workbook. The sheet starts with a frozen
 * header row of ten localized column titles on an orange fill. Below it comes one row per
 * variable, sorted with VariableNameComparator and filled by populateVariableRow in the header's
 * column order. An autofilter and fixed column widths follow. The sheet name comes from
 * ExcelExporter.generateSheetName, which turns the device name into a legal sheet name and adds a
 * numbered suffix when that name is already used in the workbook.
 */
package com.dranomex.weblogger.web.client.controller.config.modbusGW;

import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Builder per i worksheet riepilogativi dei device
 */
public abstract class DeviceSheetBuilder {

	private static final Logger logger = LoggerFactory.getLogger(DeviceSheetBuilder.class);

	/**
	 * Costruisce un nuovo worksheet per il device e lo aggiunge al workbook
	 * @param wb Il workbook di destinazione
	 * @param device Il device di riferimento
	 */
	public static void addSheet(Workbook wb, Device device) {
		
		logger.debug("Creazione Sheet device {}", device.getDeviceId()); 
		
		// Passing false leaves apostrophes as they are, because this is the sheet's own name and
		// not a quoted reference to it.
		Sheet sheet = wb.createSheet(ExcelExporter.generateSheetName(wb, device.getName(), false));
		
		// A new style is created on each call, so every device sheet adds one more style to the
		// workbook.
		CellStyle orangeBgStyle = wb.createCellStyle();
		orangeBgStyle.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
		orangeBgStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

		Row row = sheet.createRow(0);		
		Cell tmpCell = row.createCell(0, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.name"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(1, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.area"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(2, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.section"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(3, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.address"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(4, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.bit"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(5, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.dataType"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(6, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.signed"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(7, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.engUnit"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(8, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.scaleFactor"));
		tmpCell.setCellStyle(orangeBgStyle);
		tmpCell = row.createCell(9, Cell.CELL_TYPE_STRING);
		tmpCell.setCellValue(Labels.getLabel("modbusGW.excel.offset"));
		tmpCell.setCellStyle(orangeBgStyle);
		
		// Freezes the first row, so the header stays in view while the user scrolls through the
		// variables.
		sheet.createFreezePane(0, 1, 0, 1);
		
		// Sorting a copy leaves the order of the device's own variable list unchanged.
		List<Variable> sortedVars = new ArrayList<>(device.getVariable());
		Collections.sort(sortedVars, new VariableNameComparator());
		
		// Data starts at row 1, under the header. After the loop, rowCount is one past the last
		// data row: for example, three variables fill rows 1 to 3 and leave rowCount at 4.
		int rowCount = 1;
		for (Variable var : sortedVars) {
			
			Row variableRow = sheet.createRow(rowCount);
			populateVariableRow(variableRow, var);
			rowCount += 1;
		}
		sheet.setAutoFilter(new CellRangeAddress(0, rowCount, 0, 8));
		
		// Widths are in units of 1/256 of a character, so 12800 makes column 0 about 50 characters
		// wide and 2304 makes a column about 9 characters wide.
		sheet.setColumnWidth(0, 12800);
		sheet.setColumnWidth(1, 2304);
		sheet.setColumnWidth(2, 4352);
		sheet.setColumnWidth(3, 2816);
		sheet.setColumnWidth(4, 1792);
		sheet.setColumnWidth(5, 3840);
		sheet.setColumnWidth(6, 3328);
		sheet.setColumnWidth(7, 4352);
		sheet.setColumnWidth(8, 2304);
		sheet.setColumnWidth(9, 2304);
	}

	/**
	 * Aggiunge la row dati con la variabile fornita
	 */
	private static void populateVariableRow(Row row, Variable var) {
		
		logger.debug("Creazione riga per variabile {}", var.getVariableId());		
		
		// The values of getArea(), getAddress() and getDataType() are dereferenced, so each must
		// be non-null. Area and data type are stored as their value() strings.
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(var.getName());
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(var.getArea().value());
		row.createCell(2, Cell.CELL_TYPE_NUMERIC).setCellValue(var.getBlock());
		row.createCell(3, Cell.CELL_TYPE_NUMERIC).setCellValue(var.getAddress().intValue());
		row.createCell(5, Cell.CELL_TYPE_STRING).setCellValue(var.getDataType().value());
		row.createCell(6, Cell.CELL_TYPE_BOOLEAN).setCellValue(var.isSigned());
		row.createCell(7, Cell.CELL_TYPE_STRING).setCellValue(var.getEngUnit());
		
		// Bit, scale factor and offset may be null. In that case the cell is set to blank, so the
		// sheet shows an empty cell for a missing value.
		Cell cell = row.createCell(4);
		if (var.getBit() == null) {
			cell.setCellType(Cell.CELL_TYPE_BLANK);
		} else {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			// byteValue() keeps only the low eight bits, and setCellValue then stores the result
			// as a double.
			cell.setCellValue(var.getBit().byteValue());
		}
		
		cell = row.createCell(8);
		if (var.getScaleFactor() == null) {
			cell.setCellType(Cell.CELL_TYPE_BLANK);
		} else {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(var.getScaleFactor().doubleValue());
		}
		
		cell = row.createCell(9);
		if (var.getOffset() == null) {
			cell.setCellType(Cell.CELL_TYPE_BLANK);
		} else {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(var.getOffset().doubleValue());
		}
	}
}
