package com.dranomex.weblogger.web.client.controller.config.modbusGW;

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
	 * Genera il file Excel
	 * @return Il file Excel
	 */
	public Workbook generateWorkbook() {
		
		// The index sheet is created before any device sheet, so it is the first tab. The caller
		// owns the returned workbook and must write it out.
		logger.debug("Creazione file Excel di mappatura");
		
		Workbook wb = new XSSFWorkbook();
		
		Collection<Device> gwDevices = WebLoggerRegistry.get(ModbusGWMappingService.class).getDevices();
		
		IndexSheetBuilder builder = new IndexSheetBuilder(wb, plantTitle);
		builder.addSheet(gwDevices);
		
		for (Device gwDevice : gwDevices) {
			
			DeviceSheetBuilder.addSheet(wb, gwDevice);
		}
		
		return wb;
	}
	
	/**
	 * Returns a name that is valid for Excel and not yet used in wb. With escapeQuotes,
	 * apostrophes are doubled first, as needed when the name goes inside a quoted 'Sheet'!A1
	 * reference.
	 */
	static String generateSheetName(Workbook wb, String baseName, boolean escapeQuotes) {
		
		if (escapeQuotes) {
			
			baseName = baseName.replaceAll("[']", "''");
		}
		
		// Genero un nome per lo sheet
		String newSheetName = WorkbookUtil.createSafeSheetName(baseName);
		
		// Cerco sheet con lo stesso nome; in caso di collisione aggiungo un suffisso
		Set<String> existingSheetNames = new HashSet<>();
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			
			existingSheetNames.add(wb.getSheetName(i));
		}
		
		int i = 1;
		// Example: if "Pump" is taken, i=1 cuts three characters and gives "P(1)". If that is also
		// taken, cutting three again replaces the old suffix and gives "P(2)". From i=10 and from
		// i=100, one more character is cut.
		while (existingSheetNames.contains(newSheetName)) {
			
			// Il nome deve restare entro il limite di lunghezza di Excel:
			// tolgo dalla coda tanti caratteri quanti ne occupa il suffisso "(i)"
			
			int subtract = 3;
			
			if (i >= 10) {
				
				subtract++;
			}
			
			if (i >= 100) {
				
				subtract++;
			}
			
			newSheetName = newSheetName.substring(0, Math.max(0, newSheetName.length() - subtract)) + '(' + i + ')';
			
			// Throws IllegalArgumentException if the result is still not a valid sheet name.
			WorkbookUtil.validateSheetName(newSheetName);
			
			i += 1;
		}
		
		return newSheetName;
	}
}
