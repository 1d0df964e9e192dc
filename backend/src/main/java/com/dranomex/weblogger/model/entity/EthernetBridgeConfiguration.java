package com.dranomex.weblogger.model.entity;

import com.google.gson.Gson;

import javax.persistence.Entity;

/**
 * Class for managing the configuration of an ethernet bridge.
 * It contains all parameters for properly interact with and configure bridge.
 */
@Entity
public class EthernetBridgeConfiguration extends ABridgeConfiguration {

	static final long serialVersionUID = 6015927184421835571L;

	/**
	 * the address to use LOCALLY to connect to sensor Bridge.
	 */
	private String internalAddress;

	/**
	 * the default constructor.
	 */
	public EthernetBridgeConfiguration() {
		this.setBridgeType(BridgeType.ETHERNET);
		// A new bridge starts with this placeholder address and disabled until configured.
		this.internalAddress = "0.0.0.0"; 
		this.setEnabled(false);
		this.setDescription("new bridge");
	}

	/**
	 * returns the internal address.
	 * @return internalAddress
	 */
	public String getInternalAddress() {
		return internalAddress;
	}

	/**
	 * set the internal address.
	 * this is the address to use LOCALLY to connect to sensor Bridge.
	 * @param internalAddress the internalAddress to set
	 */
	public void setInternalAddress(String internalAddress) {
		this.internalAddress = internalAddress;
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.model.entity.ABridgeConfiguration#clone()
	 */
	@Override
	public ABridgeConfiguration clone() {
		// Deep copy through a JSON round trip. Gson copies this class's and inherited fields
		// except static and transient ones, and always builds an EthernetBridgeConfiguration.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(this), EthernetBridgeConfiguration.class);
	}
		
}
