/*
 * Builds and sends Heidenhain DNC requests through the helper service that the superclass
 * configures for the given device. A read or write starts from the variable's endpoint and adds
 * its non-empty params and its channel through appendParams. A non-null reply from getOk counts as
 * success. Unlike the FOCAS client, it keeps no state between calls. Failures are logged and
 * returned as null or false rather than thrown.
 */
package com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller;

import com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod.HeidenhaindncVariable;
import com.dranomex.weblogger.protocol.util.HelperServiceRequests;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Richieste HTTPS al HeidenhaindncService, che parla Heidenhain DNC con il CNC. Ogni richiesta porta l'indirizzo del
 * CNC (host, port); il servizio risponde con un JSON {"status": n, "result": ...}, dove status 0 = successo.
 */
public class HeidenhaindncRequests extends HelperServiceRequests {

	private static final Logger logger = LoggerFactory.getLogger(HeidenhaindncRequests.class);

	private static final String API = "/api/heidenhaindnc";

	public HeidenhaindncRequests(Device d) {
		super(d, "HeidenhaindncService", API, "heidenhaindncServer", 19004, "HEIDENHAINDNC_SECRET_SEED_PLACEHOLDER");
	}

	/**
	 * Null or empty params are left out, while channel is always added. With only param1 "7" and
	 * channel 0, the query gains "&param1=" with the encoded 7, then "&channel=0".
	 */
	private void appendParams(StringBuilder urlBuilder, HeidenhaindncVariable heidenhaindncVar) throws UnsupportedEncodingException {
		if (!StringUtils.isEmpty(heidenhaindncVar.getParam0()))
			urlBuilder.append("&param0=" + enc(heidenhaindncVar.getParam0()));
		if (!StringUtils.isEmpty(heidenhaindncVar.getParam1()))
			urlBuilder.append("&param1=" + enc(heidenhaindncVar.getParam1()));
		if (!StringUtils.isEmpty(heidenhaindncVar.getParam2()))
			urlBuilder.append("&param2=" + enc(heidenhaindncVar.getParam2()));
		if (!StringUtils.isEmpty(heidenhaindncVar.getParam3()))
			urlBuilder.append("&param3=" + enc(heidenhaindncVar.getParam3()));
		if (!StringUtils.isEmpty(heidenhaindncVar.getParam4()))
			urlBuilder.append("&param4=" + enc(heidenhaindncVar.getParam4()));
		urlBuilder.append("&channel=" + heidenhaindncVar.getChannel());
	}

	/**
	 * Opens the DNC connection to the CNC; true when the service reports success.
	 */
	public boolean sendConnectRequest() {
		JsonObject json = getOk(url(API + "/connect").toString());
		// Only success or failure is reported, and the contents of the reply are discarded.
		return json != null;
	}

	/**
	 * Reads the variable through its endpoint; the result is typed by the variable's return data
	 * type, null on failure.
	 */
	public Object makeReadRequest(final HeidenhaindncVariable heidenhaindncVar) {
		try {
			StringBuilder urlBuilder = url(heidenhaindncVar.getEndpoint());
			appendParams(urlBuilder, heidenhaindncVar);
			JsonObject json = getOk(urlBuilder.toString());
			// No reply, no result key or a JSON null result all return null, the same value a
			// failed call gives.
			if (json == null || json.get("result") == null || json.get("result").isJsonNull())
				return null;
			JsonElement result = json.get("result");
			// The variable's return data type picks the Java type: Boolean, BigDecimal or String.
			// Other types return null, and a result that cannot convert throws into the catch
			// below.
			switch (heidenhaindncVar.getReturnDataType()) {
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
	public boolean makeWriteRequest(final HeidenhaindncVariable heidenhaindncVar, final Object toWrite) {
		try {
			StringBuilder urlBuilder = url(heidenhaindncVar.getWriteEndpoint());
			appendParams(urlBuilder, heidenhaindncVar);
			// String.valueOf turns the value into text before it is encoded, so a null toWrite
			// becomes "null".
			urlBuilder.append("&value=" + enc(String.valueOf(toWrite)));
			return getOk(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

}
