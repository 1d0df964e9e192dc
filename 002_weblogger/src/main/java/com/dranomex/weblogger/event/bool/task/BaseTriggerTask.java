/*
 * Base class for tasks run when a boolean event changes state, giving subclasses two helpers that
 * act on configured action strings. execScript launches an external process, passing the current
 * DataBuffer values of the listed globalIds as arguments. writeAction resolves a globalId to its
 * device, variable and port, picks a write queue, parses the value by the variable's return type,
 * and queues the write. The services are taken from WebLoggerRegistry when the task is built.
 * Subclasses supply run and call these helpers.
 */
package com.dranomex.weblogger.event.bool.task;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTriggerTask implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(BaseTriggerTask.class);
	public static final String ACTION_WRITE = "WRITE";
	public static final String ACTION_INCREMENT = "INCREMENT";

	public static final String EXECSCRIPT = "EXECSCRIPT";
	/**
	 * Field initializers run at construction, so XvarService and XcfgService must already be
	 * registered before any task is created.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	protected final BooleanEventContext context;
	
	public BaseTriggerTask(BooleanEventContext context) {
		this.context = context;
	}

	// formato: comando=globalId1=globalId2=...
	protected boolean execScript(String execScript) {
		// The part before the first "=" is tokenized on whitespace into the program and its fixed
		// arguments. For example, "/bin/sh run.sh=3_7" yields "/bin/sh", "run.sh" and then the
		// value of 3_7 in quotes.
		String[] split = execScript.split("=");
		String action = EXECSCRIPT;
		List<Long> valuesToIncrement = new ArrayList<Long>();

		List<String> command = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(split[0]);
		while (tokenizer.hasMoreTokens()) {
			command.add(tokenizer.nextToken());
		}

		for (int index = 1; index < split.length; index++) {
			String globalId = split[index];
			
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			String data = dataBuffer.getData(globalId).getValue().toString();
			// Controllo se la stringa dei parametri è vuota
			if (StringUtils.isEmpty(data)) {
				command.add("null");
			} else {
				command.add("\"" + data + "\"");
			}

		}
		try {
			// The process is started and not waited for. A start failure is only logged, and the
			// method returns true in every case.
			Runtime.getRuntime().exec(command.toArray(new String[0]));
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return true;
	}

	// formato: globalId=valore[=azione]
	protected boolean writeAction(String writeAction) {
		try {

			// split[0] is the globalId, split[1] is the value and split[2] is the optional action.
			// A string without a value makes split[1] throw, and the catch below turns that into
			// false.
			String[] split = writeAction.split("=");
			String action = ACTION_WRITE;
			String globalId = split[0];
			String valueToWrite = split[1];
			// Se split.length == 3 allora significa che è presente il parametro
			// di azione (es. INCREMENT)
			if (split.length > 2) {
				action = split[2];
			}

			// Cerco la variabile
			Integer deviceId = GlobalIdUtil.getDeviceId(globalId);
			Integer variableId = GlobalIdUtil.getVariableId(globalId);
			
			ProtocolControllerWriteQueue writeQueue = null;
			
			Item xvarItem = xvarService.getItem(deviceId, variableId);
			XvarElement elem = xvarItem.getXvarElement();
			Variable xmodVariable = xvarService.getXmodVariable(xvarItem);
			Integer portId = xcfgService.getDevice(GlobalIdUtil.getDeviceId(globalId)).getPortId();
			// On a Loopback port the write goes to the DummyWriteQueue without checking isWrite.
			// Any other port needs a writable variable and a queue chosen from its type.
			if(xcfgService.getPort(portId) instanceof Loopback){
				writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
			} else{
				// Verifico che la variabile sia scrivibile
				if (!xmodVariable.isWrite()) {
					return false;
				}
				// Ricerco la coda Scritture (logica o fisica)
				writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable);
			}
			
			if (writeQueue == null) {
				return false;
			}

			// Verifico se la variabile è abilitata
			if (!elem.isEnabled()) {
				return false;
			}

			// Se sono qui allora posso andare a scrivere il dato
			Object variableNewValue = null;
			// parsing campo valore
			switch (xmodVariable.getReturnDataType()) {
			case BOOLEAN:
				variableNewValue = Boolean.parseBoolean(valueToWrite);
				break;
			case NUMERIC:
				variableNewValue = new BigDecimal(valueToWrite);
				break;
			case STRING:
				variableNewValue = valueToWrite;
				break;
			}

			// Se sono arrivato qui posso scrivere la variabile
			if (ACTION_INCREMENT.equals(action) && xmodVariable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				Data data = dataBuffer.getData(globalId);
				Double value = ((BigDecimal) data.getValue()).doubleValue();
				Double valueToWriteDouble = Double.parseDouble(valueToWrite);
				variableNewValue = new BigDecimal(value + valueToWriteDouble);
			}

			// Returns true once the write is queued, not once it is performed.
			writeQueue.add(GlobalIdUtil.getDeviceId(globalId), GlobalIdUtil.getVariableId(globalId), variableNewValue);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
}
