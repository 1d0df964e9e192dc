/*
 * Moves stored configuration out of the configuration managers and JPA repositories into
 * file-based stores. moveServicesOnFile handles eleven service kinds in turn: for each id a
 * manager reports, it saves that configuration through the matching file class and then removes it
 * from the manager. movePropertiesOnFile runs three steps, each in its own try block so that a
 * failure in one does not stop the next. The steps move system properties to file, copy the OPC UA
 * credential's username and password into the first OPC UA service configuration, and move bridge
 * configurations to file.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.AwsConfigurationManager;
import com.dranomex.weblogger.configurationmanager.CumulocityMqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.IotCentralConfigurationManager;
import com.dranomex.weblogger.configurationmanager.IothubConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MongodbConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.OpcuaConfigurationManager;
import com.dranomex.weblogger.configurationmanager.SqlConfigurationManager;
import com.dranomex.weblogger.configurationmanager.TeamviewerConfigurationManager;
import com.dranomex.weblogger.configurationmanager.ThingworxConfigurationManager;
import com.dranomex.weblogger.configurationmanager.VodafoneConfigurationManager;
import com.dranomex.weblogger.dao.CredentialsDAO;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.Credential;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.SystemProperty;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Migrations {
	private final static Logger logger = LoggerFactory.getLogger(LicenseExpirationChecker.class);

	/**
	 * Every block below has the same shape, with no shared helper, so a new service kind needs its
	 * own block naming its manager, configuration type and file class. An id whose lookup returns
	 * null is skipped and left in place. Only IOException is caught, so any other exception from a
	 * manager or a save call leaves the method and the later service kinds are not processed.
	 */
	public static void moveServicesOnFile() {
		MqttConfigurationManager mqttMan = new MqttConfigurationManager();
		List<Integer> ids = mqttMan.getServiceIds();
		for(Integer serviceId : ids) {
			MqttServiceConfiguration conf = mqttMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					MQTTCFG.save(conf);
					// The removal runs only when save returned without an IOException, so a failed
					// save leaves the configuration in the manager and the loop goes on to the
					// next id.
					mqttMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		CumulocityMqttConfigurationManager cumMan = new CumulocityMqttConfigurationManager();
		// The ids variable is replaced, not appended to, for each manager, so each loop visits
		// only the ids of its own service kind.
		ids = cumMan.getServiceIds();
		for(Integer serviceId : ids) {
			CumulocityMqttServiceConfiguration conf = cumMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					CUMULOCITYCFG.save(conf);
					cumMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		IothubConfigurationManager iothubMan = new IothubConfigurationManager();
		ids = iothubMan.getServiceIds();
		for(Integer serviceId : ids) {
			IothubServiceConfiguration conf = iothubMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					IOTHUBCFG.save(conf);
					iothubMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		SqlConfigurationManager sqlMan = new SqlConfigurationManager();
		ids = sqlMan.getServiceIds();
		for(Integer serviceId : ids) {
			SqlServiceConfiguration conf = sqlMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					SQLCFG.save(conf);
					sqlMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		OpcuaConfigurationManager opcMan = new OpcuaConfigurationManager();
		ids = opcMan.getServiceIds();
		for(Integer serviceId : ids) {
			OpcuaServiceConfiguration conf = opcMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					OPCUACFG.save(conf);
					opcMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		AwsConfigurationManager awsMan = new AwsConfigurationManager();
		ids = awsMan.getServiceIds();
		for(Integer serviceId : ids) {
			AwsServiceConfiguration conf = awsMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					AWSCFG.save(conf);
					awsMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		VodafoneConfigurationManager vodaMan = new VodafoneConfigurationManager();
		ids = vodaMan.getServiceIds();
		for(Integer serviceId : ids) {
			VodafoneServiceConfiguration conf = vodaMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					VODAFONECFG.save(conf);
					vodaMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		ThingworxConfigurationManager thingMan = new ThingworxConfigurationManager();
		ids = thingMan.getServiceIds();
		for(Integer serviceId : ids) {
			ThingworxServiceConfiguration conf = thingMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					THINGWORXCFG.save(conf);
					thingMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		IotCentralConfigurationManager iotcMan = new IotCentralConfigurationManager();
		ids = iotcMan.getServiceIds();
		for(Integer serviceId : ids) {
			IotCentralServiceConfiguration conf = iotcMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					IOTCENTRALCFG.save(conf);
					iotcMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		TeamviewerConfigurationManager teamMan = new TeamviewerConfigurationManager();
		ids = teamMan.getServiceIds();
		for(Integer serviceId : ids) {
			TeamviewerServiceConfiguration conf = teamMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					TEAMVIEWERCFG.save(conf);
					teamMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
		
		// MongoDB is the last kind handled; after its loop the method returns with nothing else to
		// do.
		MongodbConfigurationManager mongoMan = new MongodbConfigurationManager();
		ids = mongoMan.getServiceIds();
		for(Integer serviceId : ids) {
			MongodbServiceConfiguration conf = mongoMan.getServiceConfigurationIfExists(serviceId);
			if(conf!=null) {
				try {
					MONGODBCFG.save(conf);
					mongoMan.removeServiceConfigurationIfExists(serviceId);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			
		}
	}
	
	/**
	 * Returns nothing and throws nothing checked. Every failure in the three steps is logged by
	 * message only, so a caller cannot tell from the call whether anything was left behind in the
	 * database.
	 */
	public static void movePropertiesOnFile() {
		try {
			// Each property is saved to file by name and removed from the repository once saved.
			// A failed save is logged, the property stays in the repository for the next start and
			// the loop goes on with the next property.
			Iterable<SystemProperty> props = WebLoggerRegistry.get(JPARepositoryRegistry.class).getSystemPropertiesRepository().findAll();
			Iterator<SystemProperty> it = props.iterator();
			while(it.hasNext()) {
				SystemProperty prop = it.next();
				try {
					Properties.save(prop.getName(), prop.getValue());
					WebLoggerRegistry.get(JPARepositoryRegistry.class).getSystemPropertiesRepository().delete(prop);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}catch(Exception e) {
			// A failure reading or iterating the property repository is logged here, and the OPC
			// UA step below still runs.
			logger.error(e.getMessage());
		}
		try {
			//loading opcua props
			Map<String,String> opcuaProps = PropertiesDAO.retrieveProperties(Props.OPCUA_PORT.name(),Props.OPCUA_CREDENTIAL_ID.name());
			Credential opcuaCredential = null ; 
			if(opcuaProps.containsKey(Props.OPCUA_CREDENTIAL_ID.name())) {
				// -1 marks that no id was parsed. A value such as "abc" makes parseInt throw, the
				// error is logged, idcredential stays -1 and the lookup is skipped. A stored id of
				// -1 is handled the same way.
				int idcredential = -1;
				try {
					idcredential = Integer.parseInt(opcuaProps.get(Props.OPCUA_CREDENTIAL_ID.name()));
				}catch(Exception e) {
					logger.error(e.getMessage());
				}
				if(idcredential!=-1) {
					// When the lookup returns null, the step ends with no service configuration
					// changed.
					opcuaCredential = CredentialsDAO.retrieveCredentialById(idcredential);
					if(opcuaCredential!=null) {
						try {
							ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
							// Only the first OPC UA service id in the list receives the
							// credential: with ids [4, 9], service 4 is updated and 9 is left as
							// it is. When there is no OPC UA service, nothing is saved.
							List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
							OpcuaServiceConfiguration serviceConfig = null ; 
							if (!servicesIdsList.isEmpty()) {
								// The cast relies on getConfiguration returning an
								// OpcuaServiceConfiguration for ServiceType.OPC_UA. Any other type
								// throws a ClassCastException, which the catch below logs.
								serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(servicesIdsList.get(0), ServiceType.OPC_UA);
								if (serviceConfig != null) {
									serviceConfig.setUsername(opcuaCredential.getUsername());
									serviceConfig.setPassword(opcuaCredential.getPassword());

									// The updated username and password are written back through
									// the same manager the configuration was read from.
									configurationManager.saveConfiguration(serviceConfig);
								}
							}
						}catch(Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
			}
		}catch(Exception e) {
			// This outer catch also covers a failure in retrieveProperties itself, so the bridge
			// step still runs.
			logger.error(e.getMessage());
		}
		
		try {
			// Each bridge is saved to file one at a time and removed from the repository once
			// saved. A failed save is logged, the bridge stays in the repository for the next start
			// and the loop goes on with the next bridge.
			Iterable<ABridgeConfiguration> bridges = WebLoggerRegistry.get(JPARepositoryRegistry.class).getBridgeRepository().findAll();
			Iterator<ABridgeConfiguration> it =bridges.iterator();
			while(it.hasNext()) {
				ABridgeConfiguration bridge = it.next();
				try {
					Bridges.save(bridge);
					// The repository is fetched from the registry again for each delete, in the
					// same way as for findAll.
					WebLoggerRegistry.get(JPARepositoryRegistry.class).getBridgeRepository().delete(bridge);
				}catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}catch(Exception e) {
			// Catching Exception here stops a failure in findAll or in the iteration from leaving
			// the method. Bridges already saved and deleted before the failure stay on file and
			// out of the repository.
			logger.error(e.getMessage());
		}
	}
}
