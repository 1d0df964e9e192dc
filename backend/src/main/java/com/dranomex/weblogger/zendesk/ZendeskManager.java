/*
 * Keeps Zendesk service configurations keyed by service UUID in a map handed in by the caller, so
 * both sides see every change.
 */
package com.dranomex.weblogger.zendesk;

import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;

import java.util.HashMap;
import java.util.UUID;

public class ZendeskManager {
	HashMap<UUID, ZendeskServiceConfiguration> configurationmanager;
	
	public ZendeskManager(HashMap<UUID, ZendeskServiceConfiguration> configurationmanager)
	{
		this.configurationmanager = configurationmanager;
	}
	
	public ZendeskManager()
	{
		
	}
	
	public void removeconfig(UUID serviceId, ZendeskServiceConfiguration serviceconfig)
	{
		// remove(key, value) drops the entry only while serviceId still maps to this exact config.
		if(this.configurationmanager.containsValue(serviceconfig))
		{
			this.configurationmanager.remove(serviceId, serviceconfig);
		}
	}
	
	public void addconfig(UUID serviceId,ZendeskServiceConfiguration serviceconfig)
	{
		// Adds only when the config is stored under no key and the id is unused; otherwise nothing
		// changes.
		if(!this.configurationmanager.containsValue(serviceconfig))
		{
			if(!this.configurationmanager.containsKey(serviceId))
			{
				this.configurationmanager.put(serviceId, serviceconfig);
			}
		}
	}
	
	public ZendeskServiceConfiguration getconfig(UUID serviceId)
	{
		return this.configurationmanager.get(serviceId);
	}
	
	public HashMap<UUID, ZendeskServiceConfiguration> getmap()
	{
		return this.configurationmanager;
	}
}
