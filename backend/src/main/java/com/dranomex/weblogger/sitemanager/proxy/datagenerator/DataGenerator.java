/*
 * Builds two snapshots for the remote side: a telemetry payload with the current value of each
 * variable in the variables bunch, and a per-device list of variable configurations. Both methods
 * fetch their services from WebLoggerRegistry on every call and hold no state of their own.
 * Telemetry joins the live value from DataBuffer with the decoded text, category and block group
 * taken from the xvar, xcfg and xmod services. Device configuration walks the xcfg devices and,
 * for each one, its xvar items, filling type, unit, alarm and write flags from the xmod variable.
 */
package com.dranomex.weblogger.sitemanager.proxy.datagenerator;

import com.dranomex.remotecomm.costants.ReturnDataType;
import com.dranomex.remotecomm.mqtt.payloads.TelemetryPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.DeviceConfigurationBeanV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.TelemetryBeanV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.VariableConfigurationBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
		
	protected static final Logger logger = LoggerFactory.getLogger(DataGenerator.class);
	
	public static TelemetryPayloadV1 getTelemetry() {
		
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	
		List<TelemetryBeanV1> toReturn = new ArrayList<>();
		
		List<GenericVariable> variablesList = VariablesBunch.getVariablesBunchList();	
		// A variable that throws anywhere in this body is logged and left out, so the payload can
		// hold fewer beans than the bunch list has entries.
		for(GenericVariable var : variablesList) {
			try {
				Data data = dataBuffer.getData(var.getGlobalId());
				
				TelemetryBeanV1 telem = new TelemetryBeanV1();
				telem.setDevId(var.getDeviceId());
				telem.setVarId(var.getVariableId());
				// An empty or null alias is sent as null, not as an empty string.
				telem.setDevAlias(StringUtils.isEmpty(var.getDevAlias()) ? null : var.getDevAlias());
				telem.setQuality(data.isQuality());
				// The timestamp is the last update time in epoch milliseconds, or null if the
				// buffer has never recorded an update for this id.
				telem.setTs(data.getLastUpdateTime() != null ? data.getLastUpdateTime().getTime() : null);
				
				telem.setValue(data.getValue());
				// Global ids that contain "TV" take the else branch: they get device id -1, their
				// block id as the group, and no decoded value or category.
				if(!var.getGlobalId().contains("TV")) {
					
					String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue() ,  xvarService, xcfgService, xmodService);
					// An empty decode result becomes null, so the bean holds either real text or
					// nothing.
					telem.setDecodedValue(StringUtils.isEmpty(decodedData) ? null : decodedData);

					XmodKey xmodKey = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(var.getDeviceId());
					
					// A category is set only when the device resolves to an xmod key; otherwise
					// the bean's category is left unset.
					if (xmodKey != null) {
						telem.setCategory((WebLoggerRegistry.get(XmodService.class).getVariableCategories(xmodKey, var.getVariableId())));
					} 
					
					String blockName = WebLoggerRegistry.get(XmodService.class).getVariableBlockName(xmodKey, var.getVariableId());
					telem.setGroup(blockName);
				} else {
					telem.setDevId(-1);
					telem.setGroup(var.getBlockId());
				}

				telem.setDescription(var.getDescription().getValue());
				telem.setEngUnit(var.getEngUnit());
				telem.setMinimum(var.getMinimum());
				telem.setMaximum(var.getMaximum());
				// The enum is mapped by constant name, so a name that ReturnDataType lacks makes
				// valueOf throw, and the catch below drops this variable.
				telem.setDataType(ReturnDataType.valueOf(var.getReturnDataType().name()));
				telem.setDeviceDescription(var.getDeviceDescription());
				telem.setWritable(var.isWritable());
				

				toReturn.add(telem);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		
		return new TelemetryPayloadV1(toReturn);
	}
	
	
	/**
	 * Unlike getTelemetry this method has no try/catch, so an exception for any device or item
	 * stops the whole call and nothing is returned.
	 */
	public static List<DeviceConfigurationBeanV1> getDeviceConfiguration() {
		
		List<DeviceConfigurationBeanV1> toReturn = new ArrayList<>();
		
		for(Device xcfgDevice : WebLoggerRegistry.get(XcfgService.class).getDevices()) {
			
			DeviceConfigurationBeanV1 dev = new DeviceConfigurationBeanV1();
			
			dev.setDevId(xcfgDevice.getDeviceId());
			dev.setDescription(xcfgDevice.getDescription());
			// A device counts as linked whenever its configuration holds a port, whether or not it
			// is currently online.
			dev.setLinked(xcfgDevice.getConfig().getPort() != null);
			dev.setOnline(WebLoggerRegistry.get(DeviceStatus.class).isOnline(xcfgDevice.getDeviceId()));
			
			dev.setVariablesConfiguration(new ArrayList<>());
			
			for(Item item : WebLoggerRegistry.get(XvarService.class).getItems(xcfgDevice.getDeviceId(), false)) {
				Variable xmodVar = WebLoggerRegistry.get(XmodService.class).getVariable(XcfgService.getDeviceXmodKey(WebLoggerRegistry.get(XcfgService.class).getDevice(item.getXvarElement().getDeviceId())), item.getXvarElement().getVariableId());
				
				VariableConfigurationBean variable = new VariableConfigurationBean();
				variable.setDevId(item.getXvarElement().getDeviceId());
				variable.setVarId(item.getXvarElement().getVariableId());
				variable.setDescription(item.getXvarElement().getDescription() != null ? item.getXvarElement().getDescription() : null);
				variable.setDataType(xmodVar.getReturnDataType().name());
				variable.setEngUnit(xmodVar.getEngUnit());
				variable.setMaximum(item.getXvarElement().getMaximum());
				variable.setMinimum(item.getXvarElement().getMinimum());
				
				// Items with device id -1 get no category or group.
				if(item.getXvarElement().getDeviceId()!=-1) {
					XmodKey xmodKey = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(item.getXvarElement().getDeviceId());
					
					if (xmodKey != null) {
						variable.setCategory((WebLoggerRegistry.get(XmodService.class).getVariableCategories(xmodKey, item.getXvarElement().getVariableId())));
					} 
				
					String blockName = WebLoggerRegistry.get(XmodService.class).getVariableBlockName(xmodKey, item.getXvarElement().getVariableId());
					variable.setGroup(blockName);
				}
				
				// A variable is reported as alarmable whenever its xmod definition carries any
				// alarm element.
				variable.setAlarmable(xmodVar.getAlarm() != null);
				variable.setWritable(xmodVar.isWrite());
				
				dev.getVariablesConfiguration().add(variable);
			}
			
			toReturn.add(dev);
			
		}
			
		return toReturn;
	}
	

}
