/*
 * Turns one set-variable request into a queued write. It resolves exactly one device from numeric
 * ids or aliases, then checks the value, the single variable id, writability, enablement and the
 * configuration's write authorization. It converts the text value to the variable's return type
 * and hands it to a write queue. Devices on a loopback port use a dummy queue and skip the xmod
 * write flag. Other devices use the queue chosen from the xmod variable.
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
import java.util.HashMap;
import java.util.List;

public class VariableSettingCompiler implements IMessageCompiler {

    private ServiceConfiguration config;
    private AuthorizationsService authService;
    
    
    
	/**
	 * The authorization service is fetched from the registry once, here, and reused for every
	 * request.
	 */
	public VariableSettingCompiler(ServiceConfiguration config) {
		this.config = config;
        authService = WebLoggerRegistry.get(AuthorizationsService.class);
		
	}
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		// For any other message subtype devices stays null, so the single-device check below
		// rejects the request.
		List<Integer> devices = null;
		if (message instanceof ReceivableMessageNumerical) {
			devices = ((ReceivableMessageNumerical)message).getDevId();
		} else if (message instanceof ReceivableMessageString) {
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString)message).getDevAliases());
		}
		
		// The checks run in this order, so a request that lacks a value and also has several
		// devices reports the missing value.
		if (message.getValue() == null) {
			throw new IllegalArgumentException("You must specify a value");
		}
		
		// Exactly one device is accepted: an empty list or a list such as [3, 4] both fail here.
		if (devices == null || devices.isEmpty() || devices.size() > 1) {
			throw new IllegalArgumentException("You can specify only one devId for set operation");
		}
		if (message.getVarId() == null || message.getVarId().isEmpty() || message.getVarId().size() > 1) {
			throw new IllegalArgumentException("You can specify only one varId for set operation");
		}
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		
		ProtocolControllerWriteQueue writeQueue = null;
		
		Item xvarItem = xvarService.getItem(devices.get(0), (Integer) message.getVarId().get(0));
		XvarElement elem = xvarItem.getXvarElement();

		Variable xmodVariable = xvarService.getXmodVariable(xvarItem);
		
		Integer portId = xcfgService.getDevice(devices.get(0)).getPortId();

		// The same not-writable text is used both for the xmod write flag and for a null queue.
		String msg = "Variable is not writable";
		// Only non-loopback ports check the xmod write flag.
		if (xcfgService.getPort(portId) instanceof Loopback) {
			writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class); 
		} else {
			if (!xmodVariable.isWrite()) {
				throw new IllegalArgumentException(msg);
			}
			writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable);
		}
		
		
		// A null queue from either branch is rejected with the not-writable message.
		if (writeQueue == null) {
			throw new IllegalArgumentException(msg);
		}
		
		if (!elem.isEnabled()) {
			throw new IllegalArgumentException("Variable is not enabled");
		}

		GenericVariable var = VariablesBunch.getGenericVariable(elem.getGlobalId());
		// Write permission is checked against the service configuration's authorization set, using
		// the global id of the bunch variable.
		if (!authService.isWritableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
			throw new IllegalArgumentException("La variabile non \u00e8 scrivibile");
		}

		Object variableValue = null;
		ReturnDataType returnDataType = VariableUtil.getReturnDataType(elem.getGlobalId());
		switch(returnDataType) {
		case BOOLEAN:
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// text, such as "1" or "yes", becomes false.
			variableValue = Boolean.parseBoolean(message.getValue());
			break;
		case NUMERIC:
			// Text that is not a decimal number makes the BigDecimal constructor throw
			// NumberFormatException. The xvar offset and scale factor are undone first, then the
			// xmod scale.
			variableValue = new BigDecimal(message.getValue());
			variableValue = DataBufferUpdater.getXvarUnscaledValue((Number)variableValue, elem.getOffset(), elem.getScaleFactor());
			variableValue = DataBufferUpdater.getXmodUnscaledValue((Number)variableValue, xmodVariable.getScale());
			break;
		case STRING:
			variableValue = message.getValue();
			break;
		default:
			// Other return types are rejected with a RuntimeException rather than an
			// IllegalArgumentException.
			throw new RuntimeException("Value type is not supported");
		
		}
		
		// The value is only queued, so "Accepted" means the write was queued, not that it was
		// carried out.
		writeQueue.add(devices.get(0), (Integer) message.getVarId().get(0), variableValue);
		return new VariableChangingStatusMessage(true, "Accepted");
	}
	
	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		
		return null;
	}


	
	
	
}
