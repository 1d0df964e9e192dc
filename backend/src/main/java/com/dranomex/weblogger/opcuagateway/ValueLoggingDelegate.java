/*
 * Wraps another attribute delegate so client reads and writes of variable nodes are logged and
 * writes reach the device. A changed value is mapped from the node's string identifier to its
 * device, item and variable, converted to the type held in the data buffer, queued for the device
 * (or a dummy queue on loopback ports), and only then stored in the node.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;

import javax.annotation.Nullable;

import org.eclipse.milo.opcua.sdk.core.nodes.VariableNode;
import org.eclipse.milo.opcua.sdk.server.nodes.AttributeContext;
import org.eclipse.milo.opcua.sdk.server.nodes.delegates.AttributeDelegate;
import org.eclipse.milo.opcua.sdk.server.nodes.delegates.DelegatingAttributeDelegate;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * opc delegate
 * enabled read and write on opc
 *
 */
public class ValueLoggingDelegate extends DelegatingAttributeDelegate {

	/** logger */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * constructor
	 */
	public ValueLoggingDelegate() {}

	/**
	 * Construct a {@link ValueLoggingDelegate} wrapping another {@link AttributeDelegate}.
	 *
	 * @param parent the {@link AttributeDelegate} to wrap.
	 */
	public ValueLoggingDelegate(@Nullable AttributeDelegate parent) {
		super(parent);
	}

	@Override
	public DataValue getValue(AttributeContext context, VariableNode node) throws UaException {
		DataValue value = super.getValue(context, node);

		// Only requests that carry a session, such as client calls, are logged; server-internal
		// reads pass through silently.
		if (context.getSession().isPresent()) {
			logger.info("getValue() nodeId={} value={}", node.getNodeId(), value);
		}
		return value;
	}

	@Override
	public void setValue(AttributeContext context, VariableNode node, DataValue value) throws UaException {
		if (context.getSession().isPresent()) {
			logger.info("setValue() nodeId={} value={}", node.getNodeId(), value);
		}
		// An incoming DataValue equal to the current one is ignored, so nothing is queued or
		// stored.
		if (!node.getValue().equals(value)) {
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XvarService xvar = WebLoggerRegistry.get(XvarService.class);
			// The identifier is cast to String, so only string-identified nodes can be written;
			// the same id keys device, item and buffered data.
			Device dv = xvar.getXcfgDevice((String)node.getNodeId().getIdentifier());
			Item item = xvar.getItem((String)node.getNodeId().getIdentifier());
			Variable var = xvar.getXmodVariable(item);
			ProtocolControllerWriteQueue writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
			if(var.isWrite()) { 
				Object variableValue = null;
				// The incoming value is converted from its text: NUMERIC "12.50" becomes
				// BigDecimal 12.50, BOOLEAN "TRUE" gives true but "1" gives false; other types
				// queue null.
				switch(dataBuffer.getData((String)node.getNodeId().getIdentifier()).getReturnDataType()) {
					case BOOLEAN: variableValue = Boolean.parseBoolean(value.getValue().getValue().toString()); break;
					case NUMERIC: variableValue = new BigDecimal(value.getValue().getValue().toString()); break;					
					case STRING: variableValue = value.getValue().getValue().toString(); break;
					default:
						break;
				}
				// Loopback ports send the write to the registry's dummy queue instead of the queue
				// chosen from the variable type.
				if(xcfgService.getPort(dv.getPortId()) instanceof Loopback) {
					WebLoggerRegistry.get(DummyWriteQueue.class).add(
							dv.getDeviceId(), 
							xvar.getItem((String)node.getNodeId().getIdentifier()).getXvarElement().getVariableId(),
							variableValue); 
				}else {
					writeQueue.add(
							dv.getDeviceId(), 
							xvar.getItem((String)node.getNodeId().getIdentifier()).getXvarElement().getVariableId(),
							variableValue);
				}
				// Stored only after queuing and only for writable variables; other writes return
				// without change or error.
				super.setValue(context, node, value);
			}
		}
	}
}
