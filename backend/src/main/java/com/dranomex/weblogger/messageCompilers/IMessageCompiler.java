package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This interface is the root for all types of message compilers.
 *
 */
public interface IMessageCompiler {
	

	/**
	 * Fields of an interface are implicitly public static final, so this stays null.
	 */
	static List<VariableBean> variableList = null;
	
	/**
	 * @return the last Telemetry Message avaiable, 
	 * null if there are no Data updated since the last check.
	 */
	public ISendableMessage getCompiledMessage(ReceivableMessage message);
	
	/**
	 * @return the messages for the Urbana IoT services keyed by topic,
	 * null if there is nothing to send (the compilers that are not for Urbana IoT).
	 */
	public default HashMap<String, ISendableMessage> getUrbanaMessages() {
		return null;
	}
	
	/**
	 * Maps device aliases (case-insensitive) to their device ids.
	 */
	public static List<Integer> getDevIdsFromAliases(List<String> aliases){
		// Aliases that match no device are skipped, so the result can be shorter than the input
		// and need not line up with it. Each alias takes the first matching device, and repeated
		// aliases give repeated ids.
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		List<Integer> devIds = new ArrayList<Integer>();
		for(String alias : aliases){
			for(Device dev: xcfgService.getDevices()){
				if(!StringUtils.isEmpty(dev.getAlias())){
					if(dev.getAlias().equalsIgnoreCase(alias)){
						devIds.add(dev.getDeviceId());
						break;
					}
				}
			}
		}
		return devIds;
	}
}
