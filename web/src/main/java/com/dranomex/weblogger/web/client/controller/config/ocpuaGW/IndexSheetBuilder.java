/*
 * Builds the summary sheet: the current date, the plant title, this host's IPv4 address, a table
 * of devices with links to their sheets, and two highlighted notes. The constructor creates the
 * date, link and note styles once on the workbook and addSheet reuses them, so one builder serves
 * one workbook. Rows are placed by advancing currentRow, leaving blank rows between blocks.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.schema.modbusgw.Device;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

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
import org.apache.poi.ss.util.RegionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class IndexSheetBuilder {
	private static final Logger logger = LoggerFactory.getLogger(IndexSheetBuilder.class);
	private final Workbook wb;
	/**
	 * Created once per builder and shared by every cell that uses them, since cell styles belong
	 * to the workbook.
	 */
	private final CellStyle hyperlinkCellStyle, dateCellStyle, importantCellStyle;
	private final CreationHelper helper;
	private final String plantTitle;
	
	public IndexSheetBuilder(Workbook wb, String plantTitle) {
		this.wb = wb;
		this.plantTitle = plantTitle;
		
		this.helper = wb.getCreationHelper();
		this.dateCellStyle = wb.createCellStyle();
		dateCellStyle.setDataFormat(helper.createDataFormat().getFormat("dd/MM/yyyy"));
		dateCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
		
		Font hyperlinkFont = wb.createFont();
		hyperlinkFont.setUnderline(Font.U_SINGLE);
		hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());
		hyperlinkCellStyle = wb.createCellStyle();
		hyperlinkCellStyle.setFont(hyperlinkFont);
		
		this.importantCellStyle = wb.createCellStyle();
		importantCellStyle.setWrapText(true);
		importantCellStyle.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
		importantCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	}
	
	public void addSheet(Collection<Device> gwDevices) {
		logger.debug("Creazione Sheet indice");
		Sheet sheet = wb.createSheet(ExcelExporter.generateSheetName(wb, Labels.getLabel("modbusGW.excel.summarySheet.name"), false));
		int currentRow = 0;
		
		Row row = sheet.createRow(currentRow);
		
		// Print current date
		Cell dateCell = row.createCell(0);
		dateCell.setCellValue(new Date());
		dateCell.setCellStyle(dateCellStyle);
		
		currentRow++;
		row = sheet.createRow(currentRow);
		
		// Print plant name
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(plantTitle);
		// The plant title row is merged across columns 0 to 11, so the title spans twelve columns.
		CellRangeAddress mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 11);
		sheet.addMergedRegion(mergedCells);
		
		// Skipping two leaves row 2 blank; the IP address goes on row 3 and, after another skip,
		// the device header on row 5.
		currentRow += 2;
		row = sheet.createRow(currentRow);
		// Generate cell Ip address of bridge	
		
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.ipAddress"));				
		// An empty string is written when no address can be found.
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(getIpAddress());								
		
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 1, 2);
		sheet.addMergedRegion(mergedCells);
		
		currentRow += 2;
		row = sheet.createRow(currentRow);
		
		// Print header
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.deviceName"));
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.modbusId"));
		row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.tcpPort"));
		
		currentRow++;
		
		// One row per device from row 6 on, in the collection's iteration order; with two devices
		// they fill rows 6 and 7 and currentRow ends at 8.
		for (Device gwDevice : gwDevices) {
			row = sheet.createRow(currentRow);
			Cell cell = row.createCell(0, Cell.CELL_TYPE_STRING);
			cell.setCellValue(gwDevice.getName());
			
			// link to the device sheet
			Hyperlink link = helper.createHyperlink(Hyperlink.LINK_DOCUMENT);
			// The target is a quoted sheet reference such as 'Pump'!A1; quotes inside the name are
			// doubled, as that quoting requires, and the name is computed against the sheets that
			// exist when this line runs.
			link.setAddress("'" + ExcelExporter.generateSheetName(wb, gwDevice.getName(), true) + "'!A1");
			cell.setHyperlink(link);
			cell.setCellStyle(hyperlinkCellStyle);
			row.createCell(1, Cell.CELL_TYPE_NUMERIC).setCellValue(gwDevice.getSlaveId());
			row.createCell(2, Cell.CELL_TYPE_NUMERIC).setCellValue(gwDevice.getTcpPort());
			
			currentRow++;
		}
		
		sheet.setColumnWidth(0, 30 * 256);
		sheet.setColumnWidth(1, 10 * 256);
		sheet.setColumnWidth(2, 9 * 256);
		
		// Continuing the two-device case, the word-swap note starts at row 10 and its merged block
		// covers rows 10 to 12, columns 0 to 8.
		currentRow += 2;
		
		row = sheet.createRow(currentRow);
		Cell cell = row.createCell(0, Cell.CELL_TYPE_STRING);
		cell.setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.wordSwapDetail"));
		cell.setCellStyle(importantCellStyle);
		
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum() + 2, 0, 8);
		addBorderOnMergedCells(mergedCells, sheet);
		sheet.addMergedRegion(mergedCells);
		
		
		// Adding four leaves row 13 blank, so the scale note starts at row 14 and spans rows 14 to
		// 19 across columns 0 to 11.
		currentRow += 4;
		
		row = sheet.createRow(currentRow);
		cell = row.createCell(0, Cell.CELL_TYPE_STRING);
		cell.setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.scaleDetail"));
		cell.setCellStyle(importantCellStyle);
		
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum() + 5, 0, 11);
		addBorderOnMergedCells(mergedCells, sheet);
		sheet.addMergedRegion(mergedCells);
	}
	
	/**
	 * Gets Ip address bridge
	 * @return String Ip address
	 * 
	 * */
	
	private String getIpAddress() {
		// Returns the first IPv4 address of the first interface that is not loopback, not virtual
		// and whose display name does not start with "tap", in the order the platform lists
		// interfaces; IPv6 addresses are skipped.
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface ni = networkInterfaces.nextElement();
				if (!ni.isLoopback() && !ni.isVirtual() && !ni.getDisplayName().startsWith("tap")) {
					List<InterfaceAddress> addresses = ni.getInterfaceAddresses();
					for (InterfaceAddress ia : addresses) {
						if (ia.getAddress() instanceof Inet4Address) {
							return ia.getAddress().getHostAddress();
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure while reading interfaces is logged and falls through to the empty string
			// instead of stopping the export.
			logger.error("Errore nel calcolo dell'IP locale", e);
		}
		return "";
	}
	
	private void addBorderOnMergedCells(CellRangeAddress mergedCells,
			Sheet sheet) {
		// Applies a medium border to all four edges of the range by updating the cells along each
		// edge.
		final short borderMediumDashed = CellStyle.BORDER_MEDIUM;
		RegionUtil.setBorderBottom(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderTop(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderLeft(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderRight(borderMediumDashed, mergedCells, sheet, wb);
	}
}
