/*
 * Holds one binding of a serial port name to an external socket number and a transport protocol,
 * as a value embedded in an owning persistent entity. Both constructors fill every field and fall
 * back to TCP when no protocol is given. The equals and hashCode methods both use all three
 * fields, so two bindings with the same name, number and protocol count as the same entry.
 */
package com.dranomex.weblogger.model.entity;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Embeddable
@Table(name="BRIDGES_BINDED_COM_TO_SOCKETS")
public class Socket2ComPair {
	
	public static enum TransportProtocol {UDP, TCP}
	
	private String comName;
    private int externalSocket;
    
    /**
     * Stored by constant name rather than ordinal, so reordering the enum constants does not
     * change persisted values.
     */
    @Enumerated(EnumType.STRING)
    private TransportProtocol transportProtocol;
    
    // Constructor
    public Socket2ComPair(){
    	// The no-argument constructor yields COM1, socket 1 and TCP. The protocol check below
    	// always takes the TCP branch here because the field is still null.
    	this.comName="COM1";
    	this.externalSocket=1;
    	
    	// TCP is default transport protocol
    	if(transportProtocol == null)
    	  {
    		this.transportProtocol= TransportProtocol.TCP;
          }
    }
    
    /**
     * The short parameter is widened into the int field, so this constructor accepts only -32768
     * to 32767, while the setter accepts any int.
     */
    public Socket2ComPair(String inputComName, short inputSocket, TransportProtocol inputTransportProtocol){
    	this.comName=inputComName;
    	this.externalSocket=inputSocket;
    	this.transportProtocol=inputTransportProtocol;
    	
    	// TCP is default transport protocol
    	if(transportProtocol == null)
    	  {
    		this.transportProtocol= TransportProtocol.TCP;
          }
    }
    

    public String getComName() {
		return comName;
	}


	public void setComName(String comName) {
		this.comName = comName;
	}


	public int getExternalSocket() {
		return externalSocket;
	}


	public void setExternalSocket(int externalSocket) {
		this.externalSocket = externalSocket;
	}
	
	public TransportProtocol getTransportProtocol() {
		return transportProtocol;
	}


	public void setTransportProtocol(TransportProtocol transportProtocol) {
		this.transportProtocol = transportProtocol;
	}
	

	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a pair with a null name, socket 1 and a null protocol hashes to 31, then
		// 31*31+1=962, then 31*962+0=29822.
		result = prime * result + ((comName == null) ? 0 : comName.hashCode());
		result = prime * result + externalSocket;
		result = prime * result + ((transportProtocol == null) ? 0 : transportProtocol.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		// Exact class comparison means an instance of a subclass is never equal to a plain
		// instance.
		if(getClass() != obj.getClass())
			return false;
		Socket2ComPair other = (Socket2ComPair) obj;
		if(comName == null)
			{
			if(other.comName != null)
				return false;
			}
		else if(!comName.equals(other.comName))
			return false;
		if(externalSocket != other.externalSocket)
			return false;
		// Enum constants are singletons, so reference comparison is enough and also handles null
		// on either side.
		if(transportProtocol != other.transportProtocol)
			return false;
		return true;
	}

}
