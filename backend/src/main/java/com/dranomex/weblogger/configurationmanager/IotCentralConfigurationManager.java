/*
 * Keeps IoT Central service settings in the shared weblogger.properties configuration, with one
 * key per service. save validates a configuration, turns it into JSON with Gson, encrypts the JSON
 * and stores it under the prefix plus the service id. getServiceConfigurationIfExists reverses
 * those steps. Service ids come from key names, not values, so listing, reading and removal all
 * depend on the prefix-plus-id key format.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IotCentralConfigurationManager implements ConfigurationManager 
{
	/**
	 * Key prefix. The full key is this prefix followed by the decimal service id, for example
	 * iotcentral_service_id_7 for service 7.
	 */
	private static final String IOTCENTRAL_SERVICE_ID = "iotcentral_service_id_";
	
	private transient static final Logger logger = LoggerFactory.getLogger(IotCentralConfigurationManager.class);

	private Gson gson;
	/**
	 * Static, so every instance reads and writes the same configuration object, and each
	 * constructor call reassigns it from the registry.
	 */
	private static PropertiesConfiguration propConfig;
	private PropertiesEncryptor crypter;
	

	public IotCentralConfigurationManager()
	{
		this.crypter = PropertiesEncryptor.getInstance() ;
		this.gson = new Gson();
		propConfig  = WebLoggerRegistry
				.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	}

	/**
	 * Any key containing the given text has the prefix removed and the rest parsed as an int, so
	 * iotcentral_service_id_7 gives 7. A remainder that is not a number throws
	 * NumberFormatException out of this method.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<Integer>();
		Iterator<String> it = propConfig.getKeys();
		while (it.hasNext()) {
			String s = it.next();
			if (s.contains(id)) {
				String servId = s.replace(IOTCENTRAL_SERVICE_ID, "");
				toReturn.add(Integer.parseInt(servId));
			}
		}
		return toReturn;
	}

	public List<Integer> getServiceIds() {
		return getIds(IOTCENTRAL_SERVICE_ID);
	}

    public void removeServices()
    {
		// The boolean result of each removal is ignored.
		for (Integer id: getServiceIds())
		    removeServiceConfigurationIfExists(id);
	}

	/**
	 * A null or empty value deletes the key instead of storing an empty string. Other values are
	 * stored with surrounding whitespace stripped.
	 */
	private static void setProperty(String propertyName, String value)
	{
		if (StringUtils.isEmpty(value)) {
            propConfig.clearProperty(propertyName);
        } else {
            propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
        }
	}

	/**
	 * All four checks must pass. An empty string counts as missing for the SAS key and the app
	 * scope.
	 */
	public static boolean validate(IotCentralServiceConfiguration config)
	{
		if(config == null) return false;
		if(config.getServiceType() == null) return false;
		if(StringUtils.isEmpty(config.getSASKey())) return false;
		
        if(StringUtils.isEmpty(config.getAppScope())) return false;
			
		return true;
	}
	
	@Override
	public boolean save(ServiceConfiguration conf) 
	{
		if(!(conf instanceof IotCentralServiceConfiguration)) {return false;}
		IotCentralServiceConfiguration config = (IotCentralServiceConfiguration) conf;
	
		if(validate(config))
		{
	        try
	        {
	            // The whole configuration is stored as one encrypted JSON value
	            String configStr = this.gson.toJson(config);
	
		        setProperty(IOTCENTRAL_SERVICE_ID + String.valueOf(conf.getServiceId()), this.crypter.encrypt(configStr));

		        return true;
	        }
	        catch(Exception e)
	        {
	        	// Only the message is logged, and the method falls through to return false, as it
	        	// also does for an invalid or wrong-typed configuration.
	        	logger.error(e.getMessage());
	        }
		}
		
		return false;
	}

	@Override
	public IotCentralServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) 
	{
		try
		{
            // A missing key, a failed decryption or a JSON parse error ends in the catch and
            // yields null.
            String strConfig = propConfig.getString(IOTCENTRAL_SERVICE_ID + serviceId);
            String conf = crypter.decrypt(strConfig);
            return this.gson.fromJson(conf, IotCentralServiceConfiguration.class);
		}
		catch(Exception e) 
		{
			return null;
		}
	}

	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) 
	{
		try {

		    // Passing null clears the key. The method still reports true when the key was already
		    // absent.
		    setProperty(IOTCENTRAL_SERVICE_ID + String.valueOf(serviceId), null);
		}
		catch(Exception e) {return false;}
		return true;
	}
}
