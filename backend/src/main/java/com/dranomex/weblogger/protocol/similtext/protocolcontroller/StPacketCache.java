package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import java.util.Date;
import java.util.HashMap;

/**
 * Classe che tiene traccia della cache e dei relativi pacchetti, 
 * gestendo una mappa che mantiene la data di ogni aggiornamento.
 */
@SuppressWarnings("serial")
public class StPacketCache extends java.util.HashMap<StPacketId, StPacket>{
	
	/** Millisecondi che rendono un pacchetto "vecchio". */
	private static final long OLD_MILLIS = 10000;
	
	/** Data di creazione oggetto. */
	private Date creationDate = new Date();
	
	/** Mappa che contiene la data di aggiornamento di ogni pacchetto. */
	private HashMap<StPacketId, Date> lastUpdates = new HashMap<StPacketId, Date>();
	
	/**
	 * Costruttore classe.
	 *
	 * @param idPool pool di id da gestire
	 */
	public StPacketCache(StPacketIdPool idPool){
		// Every pool id starts with a null packet, which also stamps its lastUpdates entry with
		// the construction time.
		for(StPacketId id : idPool){
			put(id, null);
		}
	}
	
	
	/**
	 * Mette nella cache un pacchetto.
	 *
	 * @param key the key
	 * @param value the value
	 * @return the st packet
	 */
	@Override
	public StPacket put(StPacketId key, StPacket value) {
		// The timestamp is refreshed on every put, even when the value is null.
		lastUpdates.put(key, new Date());
		return super.put(key, value);
	}
	
	/**
	 * Controlla se una certa key nella cache è vecchia, ossia è passato più di
	 * OLD_MILLIS dall'ultimo aggiornamento.
	 *
	 * @param id the id
	 * @return true, if is old
	 */
	public boolean isOld(StPacketId id){
		// An id that was never put is aged from the cache creation time. Otherwise it is old only
		// when more than 10000 ms have passed since its last put; exactly 10000 ms is not old.
		Date now = new Date();
		boolean cacheCreationIsOld = (now.getTime() - creationDate.getTime()) > OLD_MILLIS;
		if( !lastUpdates.containsKey(id) )
			return cacheCreationIsOld;
		
		Date lastUpdate = lastUpdates.get(id);
		if( lastUpdate == null )
			return cacheCreationIsOld;
		
		if((now.getTime() - lastUpdate.getTime()) > OLD_MILLIS)
			return true;
		
		return false;
	}
	
}
