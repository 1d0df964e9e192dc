/*
 * Writes one worksheet per device: a header row of ten localized column titles on an orange fill,
 * then one row per variable of the device, in the order the device returns them. The sheet name
 * comes from ExcelExporter.generateSheetName, so a name already used in the workbook gets a
 * numeric suffix. The class holds only static methods and keeps no state between calls; the caller
 * passes the workbook and the new sheet is added to it.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;

import java.util.ArrayList;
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

public abstract class DeviceSheetBuilder {
	private static final Logger logger = LoggerFactory.getLogger(DeviceSheetBuilder.class);

	public static void addSheet(Workbook wb, Device device) {
		logger.debug("Creazione Sheet device {}", device.getDeviceId());
		Sheet sheet = wb.createSheet(ExcelExporter.generateSheetName(wb, device.getName(), false));

		// One style object is created per sheet and shared by all ten header cells.
		CellStyle orangeBgStyle = wb.createCellStyle();
		orangeBgStyle.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
		orangeBgStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

		Row row = sheet.createRow(0);

		Cell tmpCell;
		
		tmpCell = row.createCell(0, Cell.CELL_TYPE_STRING);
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
		
		// Freezes the first row, so the header titles stay visible while scrolling through the
		// variable rows below.
		sheet.createFreezePane(0, 1, 0, 1);

		// Copies the device's variable list into a new list; the rows keep the same order as that
		// list.
		List<Variable> sortedVars = new ArrayList<>(device.getVariable());
		
		// Data rows start at index 1, just under the header; after the loop rowCount equals the
		// number of variables plus one.
		int rowCount = 1;
		for (Variable var : sortedVars) {
			Row variableRow = sheet.createRow(rowCount);
			populateVariableRow(variableRow, var);
			rowCount++;
		}

		sheet.setAutoFilter(new CellRangeAddress(0, rowCount, 0, 8));
		
		// Widths are in units of 1/256 of a character, so 50 * 256 makes the name column about 50
		// characters wide.
		sheet.setColumnWidth(0, 50 * 256);
		sheet.setColumnWidth(1, 9 * 256);
		sheet.setColumnWidth(2, 17 * 256);
		sheet.setColumnWidth(3, 11 * 256);
		sheet.setColumnWidth(4, 7 * 256);
		sheet.setColumnWidth(5, 15 * 256);
		sheet.setColumnWidth(6, 13 * 256);
		sheet.setColumnWidth(7, 17 * 256);
		sheet.setColumnWidth(8, 9 * 256);
		sheet.setColumnWidth(9, 9 * 256);
	}

	/**
	 * Fills columns 0 to 9 to match the header titles; area, address and data type are
	 * dereferenced without a null check, so every variable must have them set.
	 */
	private static void populateVariableRow(Row row, Variable var) {
		logger.debug("Creazione riga per variabile {}", var.getVariableId());
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(var.getName());
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(var.getArea().value());

		row.createCell(2, Cell.CELL_TYPE_NUMERIC).setCellValue(var.getBlock());
		row.createCell(3, Cell.CELL_TYPE_NUMERIC).setCellValue(var.getAddress().intValue());

		row.createCell(5, Cell.CELL_TYPE_STRING).setCellValue(var.getDataType().value());
		row.createCell(6, Cell.CELL_TYPE_BOOLEAN).setCellValue(var.isSigned());
		row.createCell(7, Cell.CELL_TYPE_STRING).setCellValue(var.getEngUnit());

		// Bit, scale factor and offset are optional: a null value leaves a blank cell instead of a
		// zero, so a missing value can be told apart from a real 0.
		Cell cell = row.createCell(4);
		if (var.getBit() == null) {
			cell.setCellType(Cell.CELL_TYPE_BLANK);
		} else {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			// The bit is narrowed to a byte before being stored as a numeric value.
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
