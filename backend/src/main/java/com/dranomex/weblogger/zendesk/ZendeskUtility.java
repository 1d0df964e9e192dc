/*
 * Loads and saves Zendesk service configurations in conf/zendesk_conf.txt under the WEBLOGGER_HOME
 * system property. The file holds Java-serialized strings, each an AES-encrypted JSON form of a
 * ZendeskManager. The constructor starts with an empty map and manager and loads the file only if
 * it exists.
 */
package com.dranomex.weblogger.zendesk;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.configuration.ConfigurationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZendeskUtility {
	/**
	 * The manager wraps this same map, and refreshCache always replaces the two together.
	 */
	private HashMap<UUID, ZendeskServiceConfiguration> configurationmap;
	private ZendeskManager manager = null;
	private static final Logger logger = LoggerFactory.getLogger(ZendeskUtility.class);
	private final String ZendeskPathName = "conf/zendesk_conf.txt";
	private Gson gson;
	private AESUtils aesutil = new AESUtils();

	public ZendeskUtility()
	{
		this.gson = new Gson();
		File zendeskfile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),ZendeskPathName);
		configurationmap = new HashMap<UUID, ZendeskServiceConfiguration>(); 
		manager = new ZendeskManager(configurationmap);
		if(zendeskfile.exists())
		{
			refreshCache();
		}
	}
	
	public HashMap<UUID, ZendeskServiceConfiguration> getmap()
	{
		return this.configurationmap;
	}
	
	public boolean ZendeskFileExists()
	{
		File zendeskfile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),ZendeskPathName);
		if(zendeskfile.exists())
		{
			return true;
		}
		return false;
	}
	
	public void refreshCache()
	{
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),ZendeskPathName);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// The old map, a copy of its entries and the old manager are kept for restoring after a
		// failed load, because the map is cleared before reading.
		HashMap<UUID, ZendeskServiceConfiguration> previousmap = configurationmap;
		HashMap<UUID, ZendeskServiceConfiguration> previouscontent = new HashMap<UUID, ZendeskServiceConfiguration>(configurationmap);
		ZendeskManager previousmanager = manager;
		try
		{
			fis = new FileInputStream(bridgefile);
			configurationmap.clear();
			ois = new ObjectInputStream(fis);
			if(fis.available() == 0)
			{
				configurationmap = new HashMap<UUID, ZendeskServiceConfiguration>();
				manager = new ZendeskManager(configurationmap);
			}
			// Each stored object replaces the manager, so the last one wins. Taking the map from
			// it keeps the map and manager linked.
			while(fis.available() > 0)
			{
				Object obj = ois.readObject();
				String clearText;
				clearText = aesutil.decryptwithAES(obj.toString());
				manager = gson.fromJson(clearText,ZendeskManager.class);
				configurationmap = manager.getmap();
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			configurationmap = previousmap;
			manager = previousmanager;
			// Puts the old entries back into the old map object, since clear() emptied it before
			// the failure.
			configurationmap.clear();
			configurationmap.putAll(previouscontent);
		}
		finally
		{
			try{
				ois.close();
				fis.close();
			}
			catch(Exception e)
			{
				logger.error(e.getMessage());
			}
		}
	}
	
	public void saveZendeskconfig()
	{
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),ZendeskPathName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(bridgefile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The whole manager, map included, is written as one encrypted JSON string, which is
			// the form refreshCache reads back.
			String gsonString = this.gson.toJson(manager);
			String cipherText;
			try {
				cipherText = aesutil.encryptwithAES(gsonString);
				oos.writeObject(cipherText);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			oos.close();
			fos.close();
		} 
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
