/*
 * Polls an OPC DA server over DCOM for a device's tags and hands their last values to the poller
 * as DeviceData. Reading has two phases: the first readData call after start or disposal only
 * records the tag names and returns nothing, and only once that flag is set does init connect,
 * create a synchronous access polling every 1000 ms and register one callback per tag. The
 * callbacks fill valuesMap, and later readData calls read from that map instead of asking the
 * server. disposeAll unbinds and disconnects, clears the tag list and resets the flag, so the
 * cycle starts over.
 */
package com.dranomex.weblogger.protocol.opcda.protocolcontroller;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.opcda.schema.xmod.OpcdaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JICurrency;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIUnsignedInteger;
import org.jinterop.dcom.core.JIUnsignedShort;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.lib.common.AlreadyConnectedException;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.common.NotConnectedException;
import org.openscada.opc.lib.da.AccessBase;
import org.openscada.opc.lib.da.AddFailedException;
import org.openscada.opc.lib.da.DataCallback;
import org.openscada.opc.lib.da.DuplicateGroupException;
import org.openscada.opc.lib.da.Item;
import org.openscada.opc.lib.da.ItemState;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.da.SyncAccess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcdaProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(OpcdaProtocolController.class);

	/**
	 * Built on the first init call and kept for the life of this controller, also across
	 * disposeAll.
	 */
	private ConnectionInformation connectionInfos = null;

	private Server server = null;
	private AccessBase access = null;
	/**
	 * Set once readData has recorded the tag names; init connects only while it is true.
	 */
	private boolean alreadyAddeddVariables = false;
	/**
	 * A null entry means the last callback reported bad quality.
	 */
	private Map<String, ItemState> valuesMap = null;
	/**
	 * Tag names collected by the first readData call; each gets one item and one callback in
	 * retrieveSyncAccess.
	 */
	private List<String> tagNames = null;
	private PropertiesEncryptor crypter;

	public OpcdaProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.crypter = PropertiesEncryptor.getInstance();
		this.valuesMap = new HashMap<String, ItemState>();
		this.tagNames = new ArrayList<String>();
	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			if (connectionInfos == null) {
				try {
					connectionInfos = getConnInfos();
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new ProtocolInitException(e);
				}
			}
			
			// With no recorded tags there is nothing to subscribe, so init returns without
			// connecting; a later init connects once readData has run.
			if (alreadyAddeddVariables) {
				try {
					// An existing Server is reused; a new one gets its own single-thread
					// scheduler.
					if (server == null)
						server = new Server(connectionInfos,	Executors.newSingleThreadScheduledExecutor());

					server.connect();
					access = retrieveSyncAccess();
					// bind starts the access polling the items added in retrieveSyncAccess, whose
					// callbacks then fill valuesMap.
					access.bind();

				} catch (AlreadyConnectedException e1) {
					// Do nothing
				}
			}			
			
		} catch (Exception e) {
			// Releases any partly opened connection and resets the tag list before reporting the
			// failure.
			disposeAll();
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<DeviceData>();
		
		// First call: records the tag names and returns an empty list; values come only on later
		// calls.
		if (!alreadyAddeddVariables) {
			for (Variable var : variablesToRead) {
				OpcdaVariable opcdaVar = (OpcdaVariable) var;
				tagNames.add(opcdaVar.getTagName());
			}
			this.alreadyAddeddVariables = true;
			return returnData;
		}
		// Every entry of one call gets the same timestamp.
		Date newDate = new Date();
		for (Variable var : variablesToRead) {
			try {

				OpcdaVariable opcdaVar = (OpcdaVariable) var;
				// A tag missing from the map, not yet called back or last seen with bad quality,
				// yields a DeviceData with a null value.
				ItemState value = valuesMap.get(opcdaVar.getTagName());
				returnData.add(new DeviceData(opcdaVar.getVariableId(), newDate, value != null ?
						dumpValue(opcdaVar, value.getValue()) : null));
			}
			catch(Exception e) {				
				// A failure on one variable is logged and that variable is left out of the result;
				// the others still go through.
				logger.error(e.getMessage());
			}
			
		}

		return returnData;
	}

	@Override
	public void shutdown() {
		disposeAll();

	}

	@Override
	public void onWebloggerRestart() {
		disposeAll();
	}

	private ConnectionInformation getConnInfos()
			throws IllegalArgumentException, UnknownHostException, JIException {
		ConnectionInformation connInfo = new ConnectionInformation();
		connInfo.setHost(deviceConfig.getConfig().getIpAddress());
		connInfo.setProgId(deviceConfig.getConfig().getProgId());
		// An empty domain falls back to "localhost".
		connInfo.setDomain(StringUtils
				.isEmpty(deviceConfig.getConfig().getDomain()) ? "localhost"
				: deviceConfig.getConfig().getDomain());
		connInfo.setUser(deviceConfig.getConfig().getUsername());
		// The configured password is kept encrypted and decrypted here; an empty one becomes null.
		String password = !StringUtils.isEmpty(deviceConfig.getConfig()
				.getPassword()) ? crypter.decrypt(deviceConfig.getConfig().getPassword()) : null;
		connInfo.setPassword(password);
		connInfo.setClsid(deviceConfig.getConfig().getClsId());
		
		return connInfo;
	}

	private AccessBase retrieveSyncAccess() throws IllegalArgumentException,
			UnknownHostException, NotConnectedException, JIException,
			DuplicateGroupException, AddFailedException {

		// create a new synchronous access object
		final AccessBase access = new SyncAccess(server, 1000);
		for (final String tagName : tagNames) {
			// Each callback captures its own tagName, so each update lands under the key of the
			// item it belongs to.
			access.addItem(tagName, new DataCallback() {

				// Example: quality 0xC0 masked with 0xC0 is nonzero and quality 0x40 gives 0x40,
				// so both states are kept; quality 0 masks to 0 and stores null.
				@Override
				public void changed(Item item, ItemState state) {
					// Only good or uncertain quality keeps the state; bad quality maps the tag to null.
					if ((state.getQuality().shortValue() & 0xC0) != 0)
						valuesMap.put(tagName, state);
					else 
						valuesMap.put(tagName, null);
					
				}
			});
		}
		return access;
	}

	private void disposeAll() {
		// Resetting the flag and the tag list makes the next readData re-collect tag names before
		// init can connect again.
		alreadyAddeddVariables = false;

		if (tagNames != null)
			tagNames.clear();

		if (server != null) {

			try {
				// Unbinding stops the polling; a failure there is only logged, so the server is
				// still disconnected and disposed.
				if (access != null)
					access.unbind();
			} catch (JIException e) {

				logger.error(e.getMessage());
			}
			server.disconnect();
			server.dispose();
			access = null;

			server = null;
		}

	}

	/**
	 * Turns a DCOM value into a plain Java value: variants are unwrapped recursively, array
	 * variants go through dumpArray, and any type not listed gives null.
	 */
	private Object dumpValue(OpcdaVariable var, Object value) throws JIException {
		
		if (value == null)
			return null;

		if (value instanceof JIVariant) {
			JIVariant variant = (JIVariant) value;
			if (variant.isArray()) {
				return dumpArray(var, variant.getObjectAsArray());
			} else {
				return dumpValue(var, variant.getObject());
			}
		} else if (value instanceof JIString) {
			return ((JIString) value).getString();
		} else if (value instanceof Double) {
			return ((Double) value).doubleValue();
		} else if (value instanceof Float) {
			return ((Float) value).floatValue();
		} else if (value instanceof JIUnsignedByte) {
			// Unsigned types are widened to the next larger signed type so their full range fits;
			// an unsigned byte of 200 becomes the short 200.
			return ((JIUnsignedByte) value).getValue().shortValue();
		} else if (value instanceof Character) {
			return ((Character) value).charValue();
		} else if (value instanceof Integer) {
			return ((Integer) value).intValue();
		} else if (value instanceof Short) {
			return ((Short) value).shortValue();
		} else if (value instanceof Long) {
			return ((Long) value).longValue();
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else if (value instanceof JICurrency) {
			// Currency is passed on as its string form.
			return ((JICurrency) value).toString();
		} else if (value instanceof Date) {
			return (Date) value;
		} else if (value instanceof JIUnsignedByte) {
			return ((JIUnsignedByte) value).getValue().shortValue();
		} else if (value instanceof JIUnsignedShort) {
			return ((JIUnsignedShort) value).getValue().intValue();
		} else if (value instanceof JIUnsignedInteger) {
			return ((JIUnsignedInteger) value).getValue().longValue();
		} else {
			return null;
		}
	}

	private Object dumpArray(OpcdaVariable var, JIArray array) throws JIException {
		Object o = array.getArrayInstance();
		Object[] a = (Object[]) o;
		// An empty array gives null rather than an element.
		if (a.length == 0)
			return null;
		
		// Only the element at the variable's configured array index is returned; an index past the
		// end throws, and readData then logs it and skips the variable.
		return dumpValue(var, a[var.getArrayIdx().shortValue()]);
	}

}
