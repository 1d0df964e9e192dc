/*
 * Builds, entirely in its constructor, a device model interface for one device, which Gson then
 * serializes: the annotated fields become the @context, @id and @type keys, and each entry of
 * contents becomes a telemetry object. Device and variable data come from the services held by
 * WebLoggerRegistry, so that registry must be set up before an instance is made.
 */
package com.dranomex.weblogger.serviceconfig.iotcentraltemplate;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Device template (DTDL v2 interface) to import in IoT Central for one xcfg device. It declares
 * one telemetry per enabled variable of the device, named "var" plus the variable id as the
 * IotCentralSender writes it (variable 12 gives "var12"). Serialized with Gson.
 */
public class IotCentralTemplate {

	@SerializedName("@context")
	private String context = "dtmi:dtdl:context;2";

	@SerializedName("@id")
	private String id;

	@SerializedName("@type")
	private String type = "Interface";

	private String displayName;

	private List<Telemetry> contents = new ArrayList<Telemetry>();

	/**
	 * One telemetry capability of the interface.
	 */
	public static class Telemetry {

		@SerializedName("@type")
		private String type = "Telemetry";

		private String name;

		private String displayName;

		private String schema;

		public Telemetry(String name, String displayName, String schema) {
			this.name = name;
			this.displayName = displayName;
			this.schema = schema;
		}
	}

	public IotCentralTemplate(int devId) {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Device device = WebLoggerRegistry.get(XcfgService.class).getDevice(devId);

		// DTMI segments hold letters, digits and underscores only
		this.id = "dtmi:" + removeStrangeCharacters(SystemUtils.getSystemName()) + ":device" + devId + ";1";
		// A device that is missing or has no description is shown as "Device " plus its id, for
		// example "Device 7".
		this.displayName = (device != null && device.getDescription() != null) ? device.getDescription() : "Device " + devId;

		for (Item item : xvarService.getItems(devId, true)) {
			XvarElement variable = item.getXvarElement();
			String schema;
			// Only NUMERIC and BOOLEAN get their own schemas; every other type, and a null result,
			// falls back to "string".
			ReturnDataType returnDataType = xvarService.getReturnDataType(variable.getGlobalId());
			if (returnDataType == ReturnDataType.NUMERIC) {
				schema = "double";
			} else if (returnDataType == ReturnDataType.BOOLEAN) {
				schema = "boolean";
			} else {
				schema = "string";
			}
			String description = variable.getDescription() != null ? variable.getDescription() : "var" + variable.getVariableId();
			// The telemetry name is "var" plus the variable id, and only the display name takes
			// the description; contents keeps the order in which getItems returns the items.
			contents.add(new Telemetry("var" + variable.getVariableId(), description, schema));
		}
	}

	/**
	 * Keeps only letters, digits and underscores, e.g. "Pump 1 (main)" gives "Pump1main". Null
	 * gives "".
	 */
	public static String removeStrangeCharacters(String text) {
		if (text == null) {
			return "";
		}
		// The character class is ASCII only, so accented letters are dropped too: "Caffè" gives
		// "Caff".
		return text.replaceAll("[^A-Za-z0-9_]", "");
	}
}
