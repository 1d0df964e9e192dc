/*
 * Validates a request to write one value to one variable of one device and queues the write. It
 * resolves the device ids and checks that exactly one device and one variable are given. It then
 * chooses a write queue: the dummy queue for a device on a loopback port, otherwise one derived
 * from the xmod variable. Next it checks that the xvar element is enabled and that the caller's
 * authorization set may write it. Finally it converts the text value to the variable's return type
 * and adds it to the queue. A success answer, Accepted, only means the write was queued.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.messagebeans.VariableChangingStatusMessage;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.List;

public class VariableSettingCompiler implements IMessageCompiler {

	/**
	 * Supplies the authorization set checked before every write.
	 */
	private ServiceConfiguration config;
	private AuthorizationsService authService;

	public VariableSettingCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		List<Integer> devices = null;
		if (message instanceof ReceivableMessageNumerical)
			devices = ((ReceivableMessageNumerical) message).getDevId();
		else if (message instanceof ReceivableMessageString)
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());

		if (message.getValue() == null)
			throw new IllegalArgumentException("You must specify a value");

		// A null, empty or multi-element device list is rejected, so devices.get(0) below always
		// refers to the single requested device.
		if (devices == null || devices.isEmpty() || devices.size() > 1)
			throw new IllegalArgumentException("You can specify only one devId for set operation");

		if (message.getVarId() == null || message.getVarId().isEmpty() || message.getVarId().size() > 1)
			throw new IllegalArgumentException("You can specify only one varId for set operation");

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		ProtocolControllerWriteQueue writeQueue = null;

		Item xvarItem = xvarService.getItem(devices.get(0), message.getVarId().get(0));
		XvarElement elem = xvarItem.getXvarElement();

		Variable xmodVariable = xvarService.getXmodVariable(xvarItem);
		Integer portId = xcfgService.getDevice(devices.get(0)).getPortId();

		//scrittura di una variabile su porta di tipo loopback
		String msg = "Variable is not writable";
		// On a loopback port the xmod write flag is not checked; elsewhere a non-writable variable
		// is rejected before any queue is looked up.
		if (xcfgService.getPort(portId) instanceof Loopback) {
			writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
		} else {
			if (!xmodVariable.isWrite()) {
				throw new IllegalArgumentException(msg);
			}
			writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable);
		}

		// Covers the case where no queue is found for the xmod variable, reported with the same
		// not-writable text.
		if (writeQueue == null) {
			throw new IllegalArgumentException(msg);
		}

		if (!elem.isEnabled()) {
			throw new IllegalArgumentException("Variable is not enabled");
		}

		// The permission check below uses the global id of this generic variable, looked up from
		// the xvar element's global id.
		GenericVariable var = VariablesBunch.getGenericVariable(elem.getGlobalId());
		// controllo i permessi
		if (!authService.isWritableVariable(config.getAuthorizationSet(), var.getGlobalId()))
			throw new IllegalArgumentException("La variabile non è scrivibile");

		//la variabile pu' essere di pi' tipi (bool, numerica, stringa, double, int.....)
		Object variableValue = null;
		ReturnDataType rdt = VariableUtil.getReturnDataType(elem.getGlobalId());
		// BOOLEAN uses Boolean.parseBoolean, so any text other than true, in any case, gives
		// false. NUMERIC parses a BigDecimal, which throws NumberFormatException (an
		// IllegalArgumentException) on bad text. The parsed number then passes through
		// getXvarUnscaledValue with the element's offset and scale factor, and afterwards through
		// getXmodUnscaledValue with the xmod scale, in that order.
		switch(rdt){
		case BOOLEAN:
			variableValue = Boolean.parseBoolean(message.getValue());
			break;
		case NUMERIC:
			variableValue = new BigDecimal(message.getValue());
			variableValue = DataBufferUpdater.getXvarUnscaledValue((Number) variableValue, elem.getOffset(), elem.getScaleFactor());
			variableValue = DataBufferUpdater.getXmodUnscaledValue((Number) variableValue, xmodVariable.getScale());
			break;
		case STRING:
			variableValue = message.getValue();
			break;
		default:
			// Any other return data type ends with a plain RuntimeException rather than an
			// IllegalArgumentException.
			throw new RuntimeException("Value type is not supported");
		}

		// The queue receives the device id and the variable id, not the global id, together with
		// the converted value.
		writeQueue.add(devices.get(0), message.getVarId().get(0), variableValue);
		return new VariableChangingStatusMessage(true, "Accepted");
	}

}
