/*
 * Builds and sends FOCAS requests through the helper service that the superclass constructor sets
 * up for the given device. Each read or write starts from the variable's endpoint and adds its
 * optional params and its channel through appendParams. A non-null reply from getOk counts as
 * success. The selected CNC path is kept in currentPath: sendConnectRequest resets it to 1 on
 * success, and changePath moves it only when the service accepts. Errors are logged and turned
 * into null or false, so callers never see an exception.
 */
package com.dranomex.weblogger.protocol.focas.protocolcontroller;

import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.protocol.util.HelperServiceRequests;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Richieste HTTPS al FocasService, che parla FOCAS con il CNC Fanuc. Ogni richiesta porta l'indirizzo del
 * CNC (host, port); il servizio risponde con un JSON {"status": n, "result": ...}, dove status 0 = successo.
 */
public class FocasRequests extends HelperServiceRequests {

	private static final Logger logger = LoggerFactory.getLogger(FocasRequests.class);

	private static final String API = "/api/focas";

	/**
	 * CNC path selected on the connection; a new connection starts on path 1.
	 */
	private short currentPath = 1;

	public FocasRequests(Device d) {
		super(d, "FocasService", API, "focasServer", 8190, "FOCAS_SECRET_SEED_PLACEHOLDER");
	}

	/**
	 * Skips params that are null or empty, but always appends channel. For param0 "X", empty
	 * param1 to param4 and channel 2, it adds "&param0=" with the encoded X, then "&channel=2".
	 */
	private void appendParams(StringBuilder urlBuilder, FocasVariable focasVar) throws UnsupportedEncodingException {
		if (!StringUtils.isEmpty(focasVar.getParam0()))
			urlBuilder.append("&param0=" + enc(focasVar.getParam0()));
		if (!StringUtils.isEmpty(focasVar.getParam1()))
			urlBuilder.append("&param1=" + enc(focasVar.getParam1()));
		if (!StringUtils.isEmpty(focasVar.getParam2()))
			urlBuilder.append("&param2=" + enc(focasVar.getParam2()));
		if (!StringUtils.isEmpty(focasVar.getParam3()))
			urlBuilder.append("&param3=" + enc(focasVar.getParam3()));
		if (!StringUtils.isEmpty(focasVar.getParam4()))
			urlBuilder.append("&param4=" + enc(focasVar.getParam4()));
		urlBuilder.append("&channel=" + focasVar.getChannel());
	}

	/**
	 * Opens the FOCAS connection to the CNC; true when the service reports success.
	 */
	public boolean sendConnectRequest() {
		JsonObject json = getOk(url(API + "/connect").toString());
		if (json != null) {
			// A new FOCAS handle starts on path 1.
			this.currentPath = 1;
			return true;
		}
		return false;
	}

	public short getCurrentPath() {
		return this.currentPath;
	}

	/**
	 * Selects the CNC path (cnc_setpath) used by the following reads and writes.
	 */
	public boolean changePath(short path) {
		// currentPath changes only after the service accepts, so a failed switch keeps the
		// previous path.
		if (getOk(url(API + "/setpath").append("&path=" + path).toString()) != null) {
			this.currentPath = path;
			return true;
		}
		return false;
	}

	/**
	 * Reads the variable through its endpoint; the result is typed by the variable's return data
	 * type, null on failure.
	 */
	public Object makeReadRequest(final FocasVariable focasVar) {
		try {
			StringBuilder urlBuilder = url(focasVar.getEndpoint());
			appendParams(urlBuilder, focasVar);
			JsonObject json = getOk(urlBuilder.toString());
			// A missing reply, a missing result key and a JSON null result all yield null, the
			// same value a failure gives.
			if (json == null || json.get("result") == null || json.get("result").isJsonNull())
				return null;
			JsonElement result = json.get("result");
			// The return data type picks Boolean, BigDecimal or String. A result that does not
			// fit, such as text for NUMERIC, or a null return data type throws, and the catch
			// below logs it and returns null.
			switch (focasVar.getReturnDataType()) {
			case BOOLEAN:
				return result.getAsBoolean();
			case NUMERIC:
				return result.getAsBigDecimal();
			case STRING:
				return result.getAsString();
			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Writes the value through the variable's write endpoint; true when the service reports
	 * success.
	 */
	public boolean makeWriteRequest(final FocasVariable focasVar, final Object toWrite) {
		try {
			StringBuilder urlBuilder = url(focasVar.getWriteEndpoint());
			appendParams(urlBuilder, focasVar);
			// The value is sent as its String.valueOf text, so a null toWrite goes out as "null".
			urlBuilder.append("&value=" + enc(String.valueOf(toWrite)));
			return getOk(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Deletes a file or, with a path ending in "/", a folder.
	 */
	public boolean delete(String path) {
		try {
			// Only the path is sent, as param0; unlike reads and writes, no channel is added.
			return getOk(url(API + "/delete").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

}
