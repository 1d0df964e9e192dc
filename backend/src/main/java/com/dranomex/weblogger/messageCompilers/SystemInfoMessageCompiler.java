/*
 * Answers any request with a SystemInfoMessage built from the system name, two configuration
 * values and the plant name, without reading the incoming message.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.SystemInfoMessage;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;

import org.apache.commons.lang3.StringUtils;

public class SystemInfoMessageCompiler implements IMessageCompiler {

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		String webAppVersion = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties").getString("client.version");

		// The hardware model field is filled from the app.version key of
		// weblogger-core.properties.
		String hwModel = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getString("app.version");

		SystemInfoMessage sendableMessage = new SystemInfoMessage();
		sendableMessage.setUuid(SystemUtils.getSystemName());
		sendableMessage.setHwModel(hwModel);
		// stripToEmpty trims surrounding whitespace and turns a null plant name into an empty
		// string.
		sendableMessage.setName(StringUtils.stripToEmpty(PlantNameUtil.getPlantName()));
		sendableMessage.setWebAppVersion(webAppVersion);
		return sendableMessage;
	}

}
