/*
 * Holds one binding between an internal and an external socket number with a transport protocol,
 * as a value embedded in an owning persistent entity. Constructors either set the two numbers
 * separately or copy a single value into both, and they default the protocol to TCP when none is
 * given. The equals and hashCode methods compare both numbers and the protocol together, so two
 * bindings whose internal and external numbers are swapped stay distinct.
 */
package com.dranomex.weblogger.model.entity;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Embeddable
@Table(name="BRIDGES_BINDED_SOCKETS")
public class SocketPair  {

	public static enum TransportProtocol {UDP, TCP}
	
    private int internalSocket;
    private int externalSocket;
    
    @Enumerated(EnumType.STRING)
    private TransportProtocol transportProtocol;
    
    // Constructor
    public SocketPair(){
    	// These zeros are always replaced, because the protocol is still null when checked below.
    	// A default instance therefore ends as internal 1, external 1 and TCP.
    	this.internalSocket=0;
    	this.externalSocket=0;
    	
    	// TCP is default transport protocol
    	if(transportProtocol == null)
         {
    		this.internalSocket=1;
        	this.externalSocket=1;
    		this.transportProtocol= TransportProtocol.TCP;
         }
    }
    
    /**
     * Mirrors one number on both sides, so 8080 gives internal 8080 and external 8080.
     */
    public SocketPair(int inputSocket,TransportProtocol inputTransportProtocol){
    	this.internalSocket=inputSocket;
    	this.externalSocket=inputSocket;
    	this.transportProtocol=inputTransportProtocol;
    	
    	// TCP is default transport protocol
    	if(transportProtocol == null)
         {
    		this.transportProtocol= TransportProtocol.TCP;
         }
    }
    
    /**
     * Neither number is range-checked, so any int is stored as given.
     */
    public SocketPair(int inputInternalSocket, int inputExternalSocket, TransportProtocol inputTransportProtocol){
    	this.internalSocket=inputInternalSocket;
    	this.externalSocket=inputExternalSocket;
    	this.transportProtocol=inputTransportProtocol;
    	
    	// TCP is default transport protocol
    	if(transportProtocol == null)
         {
    		this.transportProtocol= TransportProtocol.TCP;
         }
    }

    public int getInternalSocket() {
		return internalSocket;
	}

	public void setInternalSocket(int internalSocket) {
		this.internalSocket = internalSocket;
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
		// External is hashed before internal, so swapping the two numbers usually changes the
		// hash. For example, internal 1 and external 2 give 31+2=33, then 31*33+1=1024, before the
		// protocol step.
		result = prime * result + externalSocket;
		result = prime * result + internalSocket;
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
		SocketPair other = (SocketPair) obj;
		if(externalSocket != other.externalSocket)
			return false;
		if(internalSocket != other.internalSocket)
			return false;
		// Reference comparison suffices for enum constants and treats two null protocols as equal.
		if(transportProtocol != other.transportProtocol)
			return false;
		return true;
	}

}
