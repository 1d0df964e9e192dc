/*
 * Turns barcodes arriving on a serial port into device values. The constructor starts a
 * SerialReaderTask thread that queues strings read from the port, and init fails while that thread
 * reports an error. Each readData call drains the queue and hands the barcodes to variables in
 * turn by cycling ids 1..n. Every variable that got no barcode is filled with its buffered value.
 * shutdown, which restart also calls, sets the reader's stop flag.
 */
package com.dranomex.weblogger.protocol.proglove.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.proglove.schema.xmod.ProgloveVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgloveProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(ProgloveProtocolController.class);
	
	/**
	 * Id of the variable that receives the next barcode; it persists across readData calls, so
	 * assignment resumes where the previous call stopped.
	 */
	private int nextVarIdIndex = 1;
	private SerialReaderTask serialReaderTask;
	
	public ProgloveProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		serialReaderTask = new SerialReaderTask(portSettings);
		serialReaderTask.start();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// This exception is caught just below, logged and wrapped in a second
			// ProtocolInitException.
			if (serialReaderTask == null || serialReaderTask.isInError()) throw new ProtocolInitException("Errore di comunicazione con il device " + deviceConfig.getDescription());
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Nothing to do here.
	}

	
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		List<Integer> newAddedVariableIds = new ArrayList<Integer>();
		String readedBarcode = null;
		// Runs until the queue is empty. With more barcodes than variables in one call, a variable
		// gets several entries: with ids 1 and 2, three barcodes go to 1, 2, 1.
		while (!StringUtils.isEmpty(readedBarcode = serialReaderTask.consumeBarcode())) {
			if (nextVarIdIndex == 0) nextVarIdIndex++;
			// With no variable of this id, the barcode yields no data and the index is not
			// advanced.
			Variable nextVar = extractVariableWithVarId(variablesToRead, nextVarIdIndex);
			if (nextVar != null) {
				ProgloveVariable progVar = (ProgloveVariable)nextVar;
				newAddedVariableIds.add(nextVarIdIndex);
				// With three variables the index goes 1→2, 2→3, 3→(4 % 4)=0, and the check above
				// turns 0 back into 1 on the next barcode.
				nextVarIdIndex = (nextVarIdIndex+1) % (variablesToRead.size() + 1);
				switch (progVar.getReturnDataType()) {
				case BOOLEAN:
					// new Boolean(String) is true only for "true" in any letter case; every other
					// barcode gives false.
					returnData.add(new DeviceData(progVar.getVariableId(), new Date(), new Boolean(readedBarcode)));
					break;
				case NUMERIC:
					// A barcode that is not a number is skipped; the variable keeps its buffered value.
					try {
						returnData.add(new DeviceData(progVar.getVariableId(), new Date(), new BigDecimal(readedBarcode.trim())));
					} catch (NumberFormatException e) {
						logger.warn("Valore numerico non valido per la variabile " + progVar.getVariableId() + ": " + readedBarcode);
						// The recorded id equals this variable's id, so removing it sends the
						// variable to the buffered-value fallback below.
						newAddedVariableIds.remove(Integer.valueOf(progVar.getVariableId()));
					}
					break;
				case STRING:
					returnData.add(new DeviceData(progVar.getVariableId(), new Date(), readedBarcode));
					break;
				default:
					break;
				}
			}
		}
		// Every requested variable without a fresh barcode gets the DataBuffer value stored under
		// the global id of this device and variable.
		for (Variable var : variablesToRead) {
			if (!newAddedVariableIds.contains(var.getVariableId())) {
				returnData.add(new DeviceData(var.getVariableId(), new Date(), buffer.getData(GlobalIdUtil.createGlobalId(deviceConfig.getDeviceId(), var.getVariableId())).getValue()));
			}
		}
		return returnData;
	}

	private Variable extractVariableWithVarId(List<Variable> varList, int id) {
		for (Variable var : varList) {
			if (var.getVariableId() == id) return var;
		}
		return null;
	}

	@Override
	public void onWebloggerRestart() {
		this.shutdown();
	}

	@Override
	public void shutdown() {
		this.serialReaderTask.stopSerialReaderTask();
	}
}
