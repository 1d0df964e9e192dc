/*
 * Turns barcodes collected by a background serial reader into device readings for the poller. The
 * constructor starts a SerialReaderTask at once, and init only checks that the task has not
 * flagged an error. Each readData call drains every queued barcode and hands them out in turn to
 * the variables whose ids run 1, 2, … n. Variables that got no fresh barcode in the call are
 * filled from the last value held in the shared DataBuffer. shutdown, also used on restart, only
 * asks the reader thread to stop.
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

/**
 * Proglove protocol controller.
 */
public class ProgloveProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(ProgloveProtocolController.class);

	/**
	 * Id of the variable that receives the next barcode; it cycles through 1..n across calls and
	 * is raised from 0 to 1 before use.
	 */
	private int nextVarIdIndex = 1;

	private SerialReaderTask serialReaderTask;

	/**
	 * Instantiates a new proglove protocol controller.
	 *
	 * @param portSettings the port settings
	 * @param device the device
	 * @param requestDelay the request delay
	 */
	public ProgloveProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		// The reader thread starts here, before init, so barcodes queue up from construction on.
		serialReaderTask = new SerialReaderTask(portSettings);
		serialReaderTask.start();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			if (serialReaderTask != null && !serialReaderTask.isInError()) {
				// Tutto ok
			} else {
				// This throw is caught just below, logged and wrapped again, so callers always get
				// a ProtocolInitException.
				throw new ProtocolInitException("Errore di comunicazione con il device " + device.getDescription());
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Do nothing
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		List<DeviceData> returnData = new ArrayList<>();

		String readedBarcode = null;

		List<Integer> newAddedVariableIds = new ArrayList<>();

		// Consumes the whole queue in one call, and each barcode goes to at most one variable.
		while (!StringUtils.isEmpty(readedBarcode = serialReaderTask.consumeBarcode())) {
			if (nextVarIdIndex == 0) {
				nextVarIdIndex++;
			}

			Variable nextVar = extractVariableWithVarId(variablesToRead, nextVarIdIndex);

			if (nextVar != null) {
				ProgloveVariable progVar = (ProgloveVariable) nextVar;
				newAddedVariableIds.add(nextVarIdIndex);
				// The index wraps through 0: with three variables it runs 1, 2, 3, then (3+1)%4 =
				// 0, which the check at the top of the loop raises back to 1. If no variable has
				// the current id, the barcode is consumed with no data and the index does not
				// move.
				nextVarIdIndex = (nextVarIdIndex + 1) % (variablesToRead.size() + 1);
				switch (progVar.getReturnDataType()) {
				case BOOLEAN:
					// Boolean(String) yields true only for "true" in any letter case, and false
					// for any other text.
					returnData.add(new DeviceData(progVar.getVariableId(), new Date(), new Boolean(readedBarcode)));
					break;
				case NUMERIC:
					try {
						returnData.add(new DeviceData(progVar.getVariableId(), new Date(), new BigDecimal(readedBarcode.trim())));
					} catch (NumberFormatException e) {
						logger.warn("Valore numerico non valido per la variabile " + progVar.getVariableId() + ": " + readedBarcode);
						// The index has already advanced, but dropping the id here lets the
						// fallback loop report this variable's buffered value instead.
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

		// Variables with no accepted barcode this call keep their last value, looked up by the
		// global id built from device and variable.
		for (Variable variable : variablesToRead) {
			if (!newAddedVariableIds.contains(variable.getVariableId())) {
				returnData.add(new DeviceData(variable.getVariableId(), new Date(),
					buffer.getData(GlobalIdUtil.createGlobalId(device.getDeviceId(), variable.getVariableId())).getValue()));
			}
		}

		return returnData;
	}

	private Variable extractVariableWithVarId(List<Variable> varList, int id) {
		for (Variable variable : varList) {
			if (variable.getVariableId() == id) {
				return variable;
			}
		}

		return null;
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}

	@Override
	public void shutdown() {
		serialReaderTask.stopSerialReaderTask();
	}
}
