/*
 * Builds query URLs for the Irc5Service and turns its JSON replies into Java values for reading
 * and writing Irc5Variable values. Reads take one of two paths. makeReadRequest asks for one value
 * directly. retrieveSignalNameFromCache and retrieveSignalValueFromCache go through getSignal,
 * which picks one entry by index from a list that getSignals fetches. Each list is fetched once
 * per distinct URL and kept in signalsCache until clearCache runs, so clearCache must be called
 * once per poll cycle or the signal values never refresh.
 */
package com.dranomex.weblogger.protocol.irc5.protocolcontroller;

import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.protocol.util.HelperServiceRequests;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Richieste HTTPS al Irc5Service, che parla con il controllore robot ABB IRC5. Ogni richiesta porta l'indirizzo del
 * CNC (host, port); il servizio risponde con un JSON {"status": n, "result": ...}, dove status 0 = successo.
 */
public class Irc5Requests extends HelperServiceRequests {

	private static final Logger logger = LoggerFactory.getLogger(Irc5Requests.class);

	private static final String API = "/api/irc5";

	/**
	 * Signal lists read in the current poll cycle, by request URL; emptied by clearCache.
	 */
	private Map<String, JsonArray> signalsCache = new HashMap<String, JsonArray>();

	public Irc5Requests(Device d) {
		super(d, "Irc5Service", API, "irc5Server", 5020, "IRC5_SECRET_SEED_PLACEHOLDER");
	}

	/**
	 * Adds param0 to param4 in that order, leaving out null or empty ones, then always adds
	 * channel. With param0 and param2 set and param1 empty, the query carries only param0 and
	 * param2, so parameters are matched by name, not by position.
	 */
	private void appendParams(StringBuilder urlBuilder, Irc5Variable irc5Var) throws UnsupportedEncodingException {
		if (!StringUtils.isEmpty(irc5Var.getParam0()))
			urlBuilder.append("&param0=" + enc(irc5Var.getParam0()));
		if (!StringUtils.isEmpty(irc5Var.getParam1()))
			urlBuilder.append("&param1=" + enc(irc5Var.getParam1()));
		if (!StringUtils.isEmpty(irc5Var.getParam2()))
			urlBuilder.append("&param2=" + enc(irc5Var.getParam2()));
		if (!StringUtils.isEmpty(irc5Var.getParam3()))
			urlBuilder.append("&param3=" + enc(irc5Var.getParam3()));
		if (!StringUtils.isEmpty(irc5Var.getParam4()))
			urlBuilder.append("&param4=" + enc(irc5Var.getParam4()));
		urlBuilder.append("&channel=" + irc5Var.getChannel());
	}

	/**
	 * Opens the connection to the robot controller; true when the service reports success.
	 */
	public boolean sendConnectRequest() {
		// The connect path is built from the API prefix, while variables supply their own
		// endpoints; any non-null reply from getOk counts as connected.
		JsonObject json = getOk(url(API + "/connect").toString());
		return json != null;
	}

	/**
	 * Forgets the signal lists, so the next cycle reads them again.
	 */
	public void clearCache() {
		this.signalsCache.clear();
	}

	/**
	 * Signal list of the variable's endpoint with param0..param2, read once per cycle. The service
	 * answers with "result" as an array of {"name": ..., "value": ...}.
	 */
	private JsonArray getSignals(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		// The cache key is this URL with param0 to param2 and channel only, leaving out param3 and
		// param4. Variables that read names and values at indexes 0, 1 and 2 of one list therefore
		// share a single request per cycle.
		StringBuilder urlBuilder = url(irc5Var.getEndpoint());
		if (!StringUtils.isEmpty(irc5Var.getParam0()))
			urlBuilder.append("&param0=" + enc(irc5Var.getParam0()));
		if (!StringUtils.isEmpty(irc5Var.getParam1()))
			urlBuilder.append("&param1=" + enc(irc5Var.getParam1()));
		if (!StringUtils.isEmpty(irc5Var.getParam2()))
			urlBuilder.append("&param2=" + enc(irc5Var.getParam2()));
		urlBuilder.append("&channel=" + irc5Var.getChannel());
		String key = urlBuilder.toString();
		if (!this.signalsCache.containsKey(key)) {
			JsonObject json = getOk(key);
			// Failures return null and store nothing, so the next variable of the same list
			// retries the request in the same cycle.
			if (json == null || json.get("result") == null || !json.get("result").isJsonArray())
				return null;
			this.signalsCache.put(key, json.get("result").getAsJsonArray());
		}
		return this.signalsCache.get(key);
	}

	/**
	 * Signal at index param3 of the cached list, null when missing.
	 */
	private JsonObject getSignal(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonArray signals = getSignals(irc5Var);
		// param3 must hold a decimal integer, with spaces allowed around it (" 2 " gives 2). A
		// null or non-numeric param3 throws to the caller, since nothing here catches it.
		int index = Integer.parseInt(irc5Var.getParam3().trim());
		// With a list of 3, index 3 or -1 returns null rather than throwing.
		if (signals == null || index < 0 || index >= signals.size())
			return null;
		return signals.get(index).getAsJsonObject();
	}

	/**
	 * Name of the signal at index param3 (param4 = NAME).
	 */
	public Object retrieveSignalNameFromCache(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonObject signal = getSignal(irc5Var);
		if (signal == null || signal.get("name") == null || signal.get("name").isJsonNull())
			return null;
		return signal.get("name").getAsString();
	}

	/**
	 * Value of the signal at index param3 (param4 = VALUE), typed by the variable's return data
	 * type.
	 */
	public Object retrieveSignalValueFromCache(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonObject signal = getSignal(irc5Var);
		if (signal == null || signal.get("value") == null || signal.get("value").isJsonNull())
			return null;
		JsonElement value = signal.get("value");
		// Nothing is caught here: a null return data type, or a value Gson cannot convert such as
		// text for NUMERIC, throws to the caller.
		switch (irc5Var.getReturnDataType()) {
		case BOOLEAN:
			return value.getAsBoolean();
		case NUMERIC:
			return value.getAsBigDecimal();
		case STRING:
			return value.getAsString();
		default:
			return null;
		}
	}

	/**
	 * Reads the variable through its endpoint; the result is typed by the variable's return data
	 * type, null on failure.
	 */
	public Object makeReadRequest(final Irc5Variable irc5Var) {
		try {
			StringBuilder urlBuilder = url(irc5Var.getEndpoint());
			appendParams(urlBuilder, irc5Var);
			JsonObject json = getOk(urlBuilder.toString());
			if (json == null || json.get("result") == null || json.get("result").isJsonNull())
				return null;
			JsonElement result = json.get("result");
			// A null return data type makes the switch throw; the catch below turns that into
			// null, like every other failure.
			switch (irc5Var.getReturnDataType()) {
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
	public boolean makeWriteRequest(final Irc5Variable irc5Var, final Object toWrite) {
		try {
			StringBuilder urlBuilder = url(irc5Var.getWriteEndpoint());
			appendParams(urlBuilder, irc5Var);
			// String.valueOf turns a null toWrite into the text null, which is then sent.
			urlBuilder.append("&value=" + enc(String.valueOf(toWrite)));
			return getOk(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

}
