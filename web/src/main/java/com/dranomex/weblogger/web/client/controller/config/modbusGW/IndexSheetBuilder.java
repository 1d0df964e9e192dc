/*
 * Builds the summary sheet of the mapping workbook. It holds the export date, the plant title, the
 * first usable local IPv4 address, a table with one row per device linking to that device's sheet,
 * and two highlighted note blocks. ExcelExporter calls addSheet before any device sheet exists, so
 * each link target is computed from the device name with generateSheetName instead of being read
 * from a created sheet. The constructor prepares the cell styles once, addSheet reuses them on
 * every row, and addBorderOnMergedCells frames both note blocks.
 */
package com.dranomex.weblogger.web.client.controller.config.modbusGW;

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
	private final CellStyle hyperlinkCellStyle;
	private final CellStyle dateCellStyle;
	private final CellStyle importantCellStyle;
	/**
	 * Supplies both the date format and the document hyperlinks.
	 */
	private final CreationHelper helper;
	private final String plantTitle;
	
	public IndexSheetBuilder(Workbook wb, String plantTitle) {
		
		this.wb = wb;
		this.plantTitle = plantTitle;
		
		helper = wb.getCreationHelper();
		
		dateCellStyle = wb.createCellStyle();
		dateCellStyle.setDataFormat(helper.createDataFormat().getFormat("dd/MM/yyyy"));
		dateCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
		
		Font hyperlinkFont = wb.createFont();
		hyperlinkFont.setUnderline(Font.U_SINGLE);
		hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());
		
		hyperlinkCellStyle = wb.createCellStyle();
		hyperlinkCellStyle.setFont(hyperlinkFont);
		
		// Wraps text on an orange fill so the long note labels stay readable inside their merged
		// blocks.
		importantCellStyle = wb.createCellStyle();
		importantCellStyle.setWrapText(true);
		importantCellStyle.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
		importantCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	}
	
	public void addSheet(Collection<Device> gwDevices) {
		
		logger.debug("Creazione Sheet indice");
		
		Sheet sheet = wb.createSheet(ExcelExporter.generateSheetName(wb, Labels.getLabel("modbusGW.excel.summarySheet.name"), false));
		
		// Layout traced for two devices: the date is in row 0, the title in row 1 and the IP
		// address in row 3. The table header is in row 5 and the devices in rows 6 and 7. The word
		// swap note covers rows 10 to 12 and the scale note covers rows 14 to 19.
		int currentRow = 0;
		
		Row row = sheet.createRow(currentRow);
		Cell dateCell = row.createCell(0);
		// new Date() records the moment of export, but the style shows only the day.
		dateCell.setCellValue(new Date());
		dateCell.setCellStyle(dateCellStyle);
		
		currentRow += 1;
		
		row = sheet.createRow(currentRow);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(plantTitle);
		CellRangeAddress mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 11);
		sheet.addMergedRegion(mergedCells);
		currentRow += 2;
		
		// Aggiungo l'indirizzo IP locale
		row = sheet.createRow(currentRow);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.ipAddress"));
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(getIpAddress());
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 1, 2);
		sheet.addMergedRegion(mergedCells);
		currentRow += 2;
		
		row = sheet.createRow(currentRow);
		row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.deviceName"));
		row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.modbusId"));
		row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.tcpPort"));
		currentRow += 1;
		
		for (Device gwDevice : gwDevices) {
			
			row = sheet.createRow(currentRow);
			
			Cell cell = row.createCell(0, Cell.CELL_TYPE_STRING);
			cell.setCellValue(gwDevice.getName());
			Hyperlink link = helper.createHyperlink(Hyperlink.LINK_DOCUMENT);
			// The address refers to cell A1 of the device sheet, with the sheet name in quotes.
			// Escaping is turned on so apostrophes are doubled before createSafeSheetName runs:
			// for example, Pump'A becomes Pump''A.
			link.setAddress("'" + ExcelExporter.generateSheetName(wb, gwDevice.getName(), true) + "'!A1");
			cell.setHyperlink(link);
			cell.setCellStyle(hyperlinkCellStyle);
			row.createCell(1, Cell.CELL_TYPE_NUMERIC).setCellValue(gwDevice.getSlaveId());
			row.createCell(2, Cell.CELL_TYPE_NUMERIC).setCellValue(gwDevice.getTcpPort());
			currentRow += 1;
		}
		
		sheet.setColumnWidth(0, 7680);
		sheet.setColumnWidth(1, 2560);
		sheet.setColumnWidth(2, 2304);
		
		// Leaves two empty rows between the device table and the first note.
		currentRow += 2;
		
		row = sheet.createRow(currentRow);
		
		Cell cell = row.createCell(0, Cell.CELL_TYPE_STRING);
		cell.setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.wordSwapDetail"));
		cell.setCellStyle(importantCellStyle);
		
		// The word swap note fills a block three rows high over columns 0 to 8. Borders are set on
		// the region's cells before the region is merged.
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum() + 2, 0, 8);
		addBorderOnMergedCells(mergedCells, sheet);
		sheet.addMergedRegion(mergedCells);
		
		currentRow += 4;
		
		row = sheet.createRow(currentRow);	
		cell = row.createCell(0, Cell.CELL_TYPE_STRING);
		cell.setCellValue(Labels.getLabel("modbusGW.excel.summarySheet.scaleDetail"));
		cell.setCellStyle(importantCellStyle);
		
		// The scale note block is six rows high and spans columns 0 to 11.
		mergedCells = new CellRangeAddress(row.getRowNum(), row.getRowNum() + 5, 0, 11);
		addBorderOnMergedCells(mergedCells, sheet);
		sheet.addMergedRegion(mergedCells);
	}
	
	/**
	 * Walks the interfaces in the order NetworkInterface reports them. It skips loopback and
	 * virtual interfaces and any whose display name starts with "tap", and returns the first IPv4
	 * address it finds. It returns an empty string when no address is found, or when an exception
	 * occurs, which is logged.
	 */
	private String getIpAddress() {
		
		try {
			
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while (networkInterfaces.hasMoreElements()) {
				
				NetworkInterface ni = networkInterfaces.nextElement();
				// Salto le interfacce di loopback, virtual, e tap
				if (ni.isLoopback() || ni.isVirtual() || ni.getDisplayName().startsWith("tap")) {
										
					continue;
				}
				
				List<InterfaceAddress> addresses = ni.getInterfaceAddresses();
				for (InterfaceAddress ia : addresses) {
					
					// IPv6 addresses are passed over, so an interface with only IPv6 addresses
					// yields nothing and the search moves on to the next interface.
					if (ia.getAddress() instanceof Inet4Address) {
						
						return ia.getAddress().getHostAddress();
					}
				}
			}
			
			return "";
			
		} catch (Exception e) {
			
			logger.error("Errore nel calcolo dell'IP locale", e);
			return "";
		}
	}
	
	/**
	 * Sets the same border code on all four edges of the region. RegionUtil writes the border onto
	 * the cells along each edge.
	 */
	private void addBorderOnMergedCells(CellRangeAddress mergedCells, Sheet sheet) {
		
		final short borderMediumDashed = 2;
		
		RegionUtil.setBorderBottom(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderTop(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderLeft(borderMediumDashed, mergedCells, sheet, wb);
		RegionUtil.setBorderRight(borderMediumDashed, mergedCells, sheet, wb);
	}
}
