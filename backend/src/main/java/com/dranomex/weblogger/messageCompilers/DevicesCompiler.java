/*
 * Builds the reply to a device list request by walking every device in the configuration service
 * and turning each selected one into a DeviceData bean. The request names devices either by
 * numeric id or by alias, and aliases are first mapped to ids through IMessageCompiler.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.DeviceData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.DevicesMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiler for the reception of a retrieving devices request from the UI.
 */
public class DevicesCompiler implements IMessageCompiler{

	
	/**
	 * Build the sendable message that contain the request given. 
	 * @return the message a message that contains variables list with all the information about it or 
	 * 			empty list.
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		// Stays null when the message is neither the numerical nor the string kind, and a null
		// list selects every device.
		List<Integer> devices = null;
		if(message instanceof ReceivableMessageNumerical){
			devices = ((ReceivableMessageNumerical) message).getDevId();
		}else if(message instanceof ReceivableMessageString){
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString)message).getDevAliases());
		}
		final DevicesMessage devMessage = new DevicesMessage();
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final List<VariableBean> retList = new ArrayList<VariableBean>();
		final List<Device> xcfgDevices = xcfgService.getDevices();
		for(final Device xcfgDevice: xcfgDevices){
			// A null or empty id list keeps all devices; otherwise only listed ids pass, so ids
			// [2, 5] return at most those two devices.
			if(devices == null || devices.isEmpty() || devices.contains(xcfgDevice.getDeviceId())){
				final DeviceData dev = new DeviceData();
				dev.setDevId(xcfgDevice.getDeviceId());
				dev.setDescription(xcfgDevice.getDescription());
				// A device counts as linked exactly when its configuration has a port set.
				dev.setLinked(xcfgDevice.getConfig().getPort() != null);
				dev.setOnline(dev.isOnline());
				//TODO find way to get online status.
				retList.add(dev);
			}
		}
		devMessage.setDevices(retList);
		return devMessage;
	}

}
