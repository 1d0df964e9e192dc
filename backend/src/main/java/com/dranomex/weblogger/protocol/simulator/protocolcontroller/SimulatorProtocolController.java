/*
 * Serves device readings replayed from a simulator source file instead of real hardware. The
 * constructor builds the file name from the device's model description, reads each line as
 * "variableId,value,quality" and groups the values by variable id. Each readData call returns, for
 * every requested variable, the value at the current round position in its list, converted to the
 * variable's return type, and then advances the round. init, cleanup, shutdown and
 * onWebloggerRestart do nothing, so the parsed data stays for the life of the instance.
 */
package com.dranomex.weblogger.protocol.simulator.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SimulatorSourcesManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulatorProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(SimulatorProtocolController.class);
	private Device device = null;
	/**
	 * Values for each variable id, in file order. It stays null when no source file is found, and
	 * then every reading is null.
	 */
	private Map<Integer,ArrayList<FileSourceData>> dataList;
	/**
	 * Number of completed readData calls, used to cycle through each variable's values.
	 */
	private int round = 0;
	
	/**
	 * One parsed file line. data holds the raw text of the second column.
	 */
	private class FileSourceData {
		private int	 varId;
		private Object data;
		private boolean quality;
		
		public FileSourceData(int varId, Object data, boolean quality) {
			this.varId = varId;
			this.data = data;
			this.quality = quality;
		}

		public int getVarId() {
			return varId;
		}

		public Object getData() {
			return data;
		}

		public boolean isQuality() {
			return quality;
		}
	}
	
	public SimulatorProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.device = device;
		
		/* Inizializza la lettura del file sorgenti */
		logger.debug(this.getFileName());
		File sourceFile = SimulatorSourcesManager.getSourceFile(this.getFileName());
		if (sourceFile != null) {
			dataList = new HashMap<>();
			
			try {
				List<String> allLines = Files.readAllLines(sourceFile.toPath());
				for (String line : allLines) {
					// Lines with fewer than three comma-separated fields are skipped, and extra
					// fields are ignored. Quality is true only when the third field is "true", in
					// any case. A non-numeric id throws, which stops parsing but keeps the lines
					// already read.
					String [] splittedLine = line.split(",");
					if (splittedLine.length >= 3) {
						int varId = Integer.parseInt(splittedLine[0]);
						FileSourceData data = new FileSourceData(varId, splittedLine[1], Boolean.parseBoolean(splittedLine[2]));
						ArrayList<FileSourceData> list = null;
						if (dataList.containsKey(varId)) {
							list = dataList.get(varId);
						} else {
							list = new ArrayList<>();
						}
						list.add(data);
						dataList.put(varId, list);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void init() throws ProtocolInitException {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>();
		
		/* E' richiesta una variabile da dispositivo */
		for (Variable var : variablesToRead) {
			
			/* leggo i dati dalla lista */
			FileSourceData dat;
			
			List<FileSourceData> list = dataList != null ? dataList.get(var.getVariableId()) : null;
			// A variable with no entries gets a null value. With three values and round 4, index 4
			// % 3 = 1 is returned, so the values repeat in a cycle.
			if (list != null) {
				/* Ottengo il valore */
				dat = list.get(round % list.size());
				if (dat != null) {
					/* Se la qualità è 'false' restituisco null (BAD QUALITY) */
					if (dat.isQuality()) {
						returnData.add(new DeviceData(var.getVariableId(), new Date(), getTypedObject(dat.getData(), var.getReturnDataType()))); 
					} else {
						returnData.add(new DeviceData(var.getVariableId(), new Date(), null)); 
					}
				} else {
					/* Se non lo trovo imposto quality a false (BAD QUALITY) */
					returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
				}
			} else {
				returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
			}

		}
		
		// The round advances once per call, not once per variable. The call then blocks for five
		// seconds before returning.
		round++;
		Thread.sleep(5000);
		return returnData;
	}

	/**
	 * Booleans are parsed from the text and numerics become BigDecimal. A number that fails to
	 * parse, or any other type, is returned as the raw text.
	 */
	private Object getTypedObject(Object data, ReturnDataType returnType) {
		if (data == null || returnType == null) {
			return null;
		}
		
		try {
			if (returnType.compareTo(ReturnDataType.BOOLEAN) == 0) {
				return Boolean.parseBoolean(data.toString());
			} else if (returnType.compareTo(ReturnDataType.NUMERIC) == 0) {
				return new BigDecimal(data.toString());
			} 
		} catch (Exception e) {
			return data;
		}
		
		return data;
	}
	
	@Override
	public void shutdown() {
	}

	@Override
	public void onWebloggerRestart() {
	}

	/**
	 * Builds the source file name from the supplier, the model and the major and minor release of
	 * the device's model entry.
	 */
	private String getFileName() {
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		String supplier = xmodService.getDevice(XcfgService.getDeviceXmodKey(device)).getDescription().getSupplier();
		String model = xmodService.getDevice(XcfgService.getDeviceXmodKey(device)).getDescription().getModel();
		int major = xmodService.getDevice(XcfgService.getDeviceXmodKey(device)).getRelease().getMajor();
		int minor = xmodService.getDevice(XcfgService.getDeviceXmodKey(device)).getRelease().getMinor();

		return SimulatorSourcesManager.getSourceFileName(supplier, model, major, minor);
	}
}
