/*
 * Flat display snapshot of one bridge configuration. The constructor reads the configuration's
 * enabled flag, event id, description and socket pairs, and picks one address string by bridge
 * type. After that, the fields are read and written only through plain getters and setters, with
 * no link back to the configuration.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SerialBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;

import java.util.List;

public class RemoteAssistanceRowModel
{
	private boolean enabled;
	private long eventId;
	private String bridgeDescription;
	private String internalAddress;
	List<SocketPair> sockets;

	public RemoteAssistanceRowModel( ABridgeConfiguration config )
	{
		this.enabled = config.isEnabled();
		this.eventId = config.getEventId();
		// ETHERNET bridges give their internal address; any other bridge type is cast to
		// SerialBridgeConfiguration and gives its port name.
		this.internalAddress = config.getBridgeType().compareTo( ABridgeConfiguration.BridgeType.ETHERNET ) == 0 ? ( ( EthernetBridgeConfiguration ) config )
		                                                                                .getInternalAddress() : ( ( SerialBridgeConfiguration ) ( Object ) config )
		                                                                                .getPortName();
		this.bridgeDescription = config.getDescription();
		this.sockets = config.getSocketsPairs();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public long getEventId()
	{
		return eventId;
	}

	public void setEventId( long eventId )
	{
		this.eventId = eventId;
	}

	public String getBridgeDescription()
	{
		return bridgeDescription;
	}

	public void setBridgeDescription( String bridgeDescription )
	{
		this.bridgeDescription = bridgeDescription;
	}

	public String getInternalAddress()
	{
		return internalAddress;
	}

	public void setInternalAddress( String internalAddress )
	{
		this.internalAddress = internalAddress;
	}

	public List<SocketPair> getSockets()
	{
		return sockets;
	}

	public void setSockets( List<SocketPair> sockets )
	{
		this.sockets = sockets;
	}
}
