/*
 * Gathers a snapshot of the logger configuration into one object when it is built. Ports and
 * devices come from XcfgService, and items, custom alarms and events come from XvarService.
 * Virtual variables come from XvvarService, and the stored MQTT, IoT Hub, SQL, Thingworx and
 * Vodafone service configurations come from their managers. Key/value pairs come from
 * weblogger.properties and gps.properties under WEBLOGGER_HOME. All reading happens in the
 * constructor, and the getters only hand back what was collected, so later changes to the sources
 * are seen only by a newly built bean.
 */
package com.dranomex.weblogger.systemconfiguration;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.IothubConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.SqlConfigurationManager;
import com.dranomex.weblogger.configurationmanager.ThingworxConfigurationManager;
import com.dranomex.weblogger.configurationmanager.VodafoneConfigurationManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemConfigurationBean {

	/**
	 * Marked transient, like the managers and services below, which keeps them out of any
	 * serialized form of the bean that honours the keyword, leaving only the collected data.
	 */
	private transient Logger logger = LoggerFactory.getLogger(SystemConfigurationBean.class);
	
	/**
	 * Set from SystemUtils.getSystemName in the constructor; it is the only field that also has a
	 * setter.
	 */
	private String devSn;
	
	private List<SerialPort> serialPorts;
	
	private List<EthernetPort> ethernetPorts;
	
	private List<MqttPort> mqttPorts;
	
	private List<Loopback> loopbackPorts;
	
	private List<Simulation> simulationPorts;
	
	private List<Device> devices;
	
	private List<Item> items;
	
	private List<CustomAlarm> customAlarms;
	
	private List<Event> events;
	
	private List<Xvvar> virtualVariables;
	
	private List<MqttServiceConfiguration> mqttConfigurations;
	
	private List<IothubServiceConfiguration> iothubConfigurations;
	
	private List<SqlServiceConfiguration> sqlConfigurations;
	
	private List<ThingworxServiceConfiguration> thingworxConfigurations;
	
	private List<VodafoneServiceConfiguration> vodafoneConfigurations;
	
	/**
	 * Filled from gps.properties and left empty when that file is absent.
	 */
	private Map<String,String> gpsProperties;
	
	/**
	 * Filled from weblogger.properties and left empty when that file is absent.
	 */
	private Map<String,String> configProperties;
	
	// Managers
	private transient MqttConfigurationManager mqttConfigManager;
	private transient IothubConfigurationManager iothubConfigManager;
	private transient SqlConfigurationManager sqlConfigManager;
	private transient ThingworxConfigurationManager thingworxConfigManager;
	private transient VodafoneConfigurationManager vodafoneConfigManager;
	
	// Services
	private transient XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private transient XvarService xvar = WebLoggerRegistry.get(XvarService.class);
	private transient XvvarService xvvar = WebLoggerRegistry.get(XvvarService.class);
	
	
	public SystemConfigurationBean() throws Exception {
		// Everything below is in one try block: the first exception stops the remaining steps and
		// is logged, and the constructor then returns normally.
		try {

			this.devSn = SystemUtils.getSystemName();
			this.mqttConfigManager = new MqttConfigurationManager();
			this.iothubConfigManager = new IothubConfigurationManager();
			this.sqlConfigManager = new SqlConfigurationManager();
			this.thingworxConfigManager = new ThingworxConfigurationManager();
			this.vodafoneConfigManager = new VodafoneConfigurationManager();
			
			// All collections are created before any source is read, so if a later step throws,
			// the getters return empty lists and maps rather than null. A failure in the lines
			// above this point leaves them all null.
			this.serialPorts = new ArrayList<SerialPort>();
			this.ethernetPorts = new ArrayList<EthernetPort>();
			this.mqttPorts = new ArrayList<MqttPort>();
			this.loopbackPorts = new ArrayList<Loopback>();
			this.simulationPorts = new ArrayList<Simulation>();
			this.devices = new ArrayList<Device>();
			this.items = new ArrayList<Item>();
			this.customAlarms = new ArrayList<CustomAlarm>();
			this.events = new ArrayList<Event>();
			this.virtualVariables = new ArrayList<Xvvar>();
			this.mqttConfigurations = new ArrayList<MqttServiceConfiguration>();
			this.iothubConfigurations = new ArrayList<IothubServiceConfiguration>();
			this.sqlConfigurations = new ArrayList<SqlServiceConfiguration>();
			this.thingworxConfigurations = new ArrayList<ThingworxServiceConfiguration>();
			this.vodafoneConfigurations = new ArrayList<VodafoneServiceConfiguration>();
			this.gpsProperties = new HashMap<String,String>();
			this.configProperties = new HashMap<String,String>();
			
			// Each port goes to the list of the first type it matches; a port of any other type is
			// dropped.
			for (Port port: xcfg.getPorts()) {
				if (port instanceof SerialPort) {
					this.serialPorts.add((SerialPort) port);
				} else if (port instanceof EthernetPort) {
					this.ethernetPorts.add((EthernetPort) port);
				} else if (port instanceof MqttPort) {
					this.mqttPorts.add((MqttPort) port);
				} else if (port instanceof Loopback) {
					this.loopbackPorts.add((Loopback) port);
				} else if (port instanceof Simulation) {
					this.simulationPorts.add((Simulation) port);
				}
			}
			this.devices.addAll(xcfg.getDevices());
			
			this.items.addAll(xvar.getItems());
			this.customAlarms.addAll(xvar.getCustomAlarms());
			this.events.addAll(xvar.getAllEvents(false));
			this.virtualVariables.addAll(xvvar.getVirtualVars());
			
			MqttServiceConfiguration mqttConf;
			// Each manager lists its service IDs, and an ID with no configuration yields null and
			// is skipped, so the lists hold only existing configurations. The four loops below
			// follow the same pattern.
			for (int i : mqttConfigManager.getServiceIds()) {
				mqttConf = mqttConfigManager.getServiceConfigurationIfExists(i);
				if(mqttConf != null) {
					this.mqttConfigurations.add(mqttConf);
				}
			}
			
			IothubServiceConfiguration iotConf;
			for (int i : iothubConfigManager.getServiceIds()) {
				iotConf = iothubConfigManager.getServiceConfigurationIfExists(i);
				if(iotConf != null) {
					this.iothubConfigurations.add(iotConf);
				}
			}
			
			SqlServiceConfiguration sqlConf;
			for (int i : sqlConfigManager.getServiceIds()) {
				sqlConf = sqlConfigManager.getServiceConfigurationIfExists(i);
				if(sqlConf != null) {
					this.sqlConfigurations.add(sqlConf);
				}
			}
			
			ThingworxServiceConfiguration twConf;
			for (int i : thingworxConfigManager.getServiceIds()) {
				twConf = thingworxConfigManager.getServiceConfigurationIfExists(i);
				if(twConf != null) {
					this.thingworxConfigurations.add(twConf);
				}
			}
			
			VodafoneServiceConfiguration vfConf;
			for (int i : vodafoneConfigManager.getServiceIds()) {
				vfConf = vodafoneConfigManager.getServiceConfigurationIfExists(i);
				if(vfConf != null) {
					this.vodafoneConfigurations.add(vfConf);
				}
			}
			
		    
		    Properties prop = new Properties();
		    InputStream input = null;
		     
			// Resolves weblogger.properties against the WEBLOGGER_HOME system property.
			File configFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"weblogger.properties");
			// load a properties file
			if ((configFile != null) && (configFile.exists())){
				input = new FileInputStream(configFile);
				prop.load(input);
				Set<Object> keyset = prop.keySet();
				// Keys of a Properties object loaded from a file are strings, so the casts hold;
				// each pair is copied into the plain HashMap.
				for (Object key : keyset) {
					this.configProperties.put((String)key, prop.getProperty((String)key));
				}
				input.close();
		    }
			
			
		    // A fresh Properties object keeps the keys of weblogger.properties from reaching
		    // gpsProperties.
		    prop = new Properties();
		    input = null;
		     
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"gps.properties");
			// load a properties file
			if ((gpsFile != null) && (gpsFile.exists())){
				input = new FileInputStream(gpsFile);
				prop.load(input);
				Set<Object> keyset = prop.keySet();
				for (Object key : keyset) {
					this.gpsProperties.put((String)key, prop.getProperty((String)key));
				}
				input.close();
		    }
			
		} catch(Exception e) {
			// Only the message is logged, without the stack trace, and the bean keeps whatever was
			// collected before the failure.
			logger.error(e.getMessage());
		}
		
	}

	public Logger getLogger() {
		return logger;
	}

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	/**
	 * The getters return the bean's own lists and maps, not copies, so a change made by one caller
	 * is seen by every other holder of this bean.
	 */
	public List<SerialPort> getSerialPorts() {
		return serialPorts;
	}

	public List<EthernetPort> getEthernetPorts() {
		return ethernetPorts;
	}

	public List<MqttPort> getMqttPorts() {
		return mqttPorts;
	}

	public List<Loopback> getLoopbackPorts() {
		return loopbackPorts;
	}

	public List<Simulation> getSimulationPorts() {
		return simulationPorts;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public List<Item> getItems() {
		return items;
	}

	public List<CustomAlarm> getCustomAlarms() {
		return customAlarms;
	}

	public List<Event> getEvents() {
		return events;
	}

	public List<Xvvar> getVirtualVariables() {
		return virtualVariables;
	}
	
	public List<MqttServiceConfiguration> getMqttConfigurations() {
		return mqttConfigurations;
	}

	public List<IothubServiceConfiguration> getIothubConfigurations() {
		return iothubConfigurations;
	}

	public List<SqlServiceConfiguration> getSqlConfigurations() {
		return sqlConfigurations;
	}

	public List<ThingworxServiceConfiguration> getThingworxConfigurations() {
		return thingworxConfigurations;
	}

	public List<VodafoneServiceConfiguration> getVodafoneConfigurations() {
		return vodafoneConfigurations;
	}
	
	public Map<String, String> getGpsProperties() {
		return gpsProperties;
	}
	
	public Map<String, String> getConfigProperties() {
		return configProperties;
	}

}
