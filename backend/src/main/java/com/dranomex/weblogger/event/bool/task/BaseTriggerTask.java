package com.dranomex.weblogger.event.bool.task;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actions shared by TriggerTask and DeTriggerTask. Both run on the scheduler thread after the
 * delay.
 */
public abstract class BaseTriggerTask implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(BaseTriggerTask.class);
	public static final String ACTION_WRITE = "WRITE";
	public static final String EXECSCRIPT = "EXECSCRIPT";

	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	protected final BooleanEventContext context;

	public BaseTriggerTask(BooleanEventContext context) {
		this.context = context;
	}

	/**
	 * Esegue uno script. Prima prende dal data buffer il valore di ogni singola variabile della catena, verifica che non sia null
	 * in tal caso lo inserisce come null per quella singola iterazione.
	 * 
	 * @param execScript stringa di esecuzione dello script con le relative variabili. E.g. java -jar example.jar=global_id_var1=global_id_var2=global_id_var3...
	 */
	protected boolean execScript(String execScript) {
		// "java -jar t.jar=1_2=1_3" gives [java, -jar, t.jar, value of 1_2, value of 1_3]. The
		// first part is split on whitespace.
		String[] split = execScript.split("=");
		List<String> execCommand = new ArrayList<String>(Arrays.asList(StringUtils.split(split[0])));
		for(int i=1; i<split.length; i++) {
			String globalId = split[i];
			DataBuffer db = WebLoggerRegistry.get(DataBuffer.class);
			Object value = db.getData(globalId).getValue();
			String data = (value != null) ? value.toString() : null;
			// Missing or empty values are passed as the literal text "null", so each variable
			// keeps its argument position.
			if(StringUtils.isEmpty(data)) {
				execCommand.add("null");
			} else {
				execCommand.add(data);
			}
		}
		try {
			// The process is started without waiting for it or reading its exit code. The method
			// returns true even when start fails.
			Runtime.getRuntime().exec(execCommand.toArray(new String[0]));
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return true;
	}

	/**
	 * Esegue una scrittura. Valuta l'espressione e scrive il risultato sulla variabile indicata,
	 * se la variabile è abilitata e scrivibile.
	 * 
	 * @param writeAction stringa di esecuzione della scrittura con le relative variabili. E.g. global_id_var_da_scrivere=VALUTA_ESPRESSIONE
	 */
	protected boolean writeAction(String writeAction) {
		try {
			// Ricavo i risultati
			String[] split = writeAction.split("=", 2);
			String globalIdToWrite = split[0];
			String expressionToEvaluate = split[1];
			String result = null;

			// Valuto il risultato
			Object expressionResult = JEXLExpressionManager.evaluate(expressionToEvaluate);
			result = (expressionResult!=null) ? expressionResult.toString() : null;

			// Scrivo il risultato
			ProtocolControllerWriteQueue ctrllQueue = null;
			Item item = xvarService.getItem(GlobalIdUtil.getDeviceId(globalIdToWrite), GlobalIdUtil.getVariableId(globalIdToWrite));
			XvarElement elem = item.getXvarElement();
			Variable var = xvarService.getXmodVariable(item);
			Integer portId = xcfgService.getDevice(GlobalIdUtil.getDeviceId(globalIdToWrite)).getPortId();
			// Loopback ports get a queue that accepts the write and does nothing with it.
			if(xcfgService.getPort(portId.intValue()) instanceof Loopback) {
				ctrllQueue = WebLoggerRegistry.get(DummyWriteQueue.class); // In caso di loopback non deve fare nulla
			} else { // Non è loopback, aggiungo alla write queue la scrittura
				ctrllQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
			}

			// Disabled or read-only variables return false without queuing anything.
			if(!elem.isEnabled() || !var.isWrite()) {
				return false;
			}

			switch (var.getReturnDataType()) {
			case BOOLEAN:
				// Any text other than "true" (any case) writes false. A null result is queued as
				// null.
				ctrllQueue.add(GlobalIdUtil.getDeviceId(globalIdToWrite), GlobalIdUtil.getVariableId(globalIdToWrite), (result!=null)?Boolean.valueOf(Boolean.parseBoolean(result)):null);
				break;
			case NUMERIC:
				// Non-numeric text throws NumberFormatException, which is caught, logged and
				// returns false.
				ctrllQueue.add(GlobalIdUtil.getDeviceId(globalIdToWrite), GlobalIdUtil.getVariableId(globalIdToWrite), (result!=null)?new BigDecimal(result):null);
				break;
			case STRING:
				ctrllQueue.add(GlobalIdUtil.getDeviceId(globalIdToWrite), GlobalIdUtil.getVariableId(globalIdToWrite), (result!=null)?result:null);
				break;
			// Other data types queue nothing but still return true.
			default:
				break;
			}
			return true;
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

}
