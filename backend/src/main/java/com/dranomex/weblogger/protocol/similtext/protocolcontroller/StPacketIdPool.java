package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import com.dranomex.weblogger.protocol.similtext.schema.xmod.StBytePacketVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Classe che contiene una serie di StPacketId. Assicura l'univocità di ogni variabile e di ogni pacchetto.
 * 
 * @see StPacketId
 */

@SuppressWarnings("serial")
public class StPacketIdPool extends HashSet<StPacketId>{
	
	/** 
	 * Lista delle variabili che contiene come chiave l'oggetto univoco 
	 * che identifica una variabile in base a codice e posizione del 
	 * codice stesso.<br>
	 * Il valore invece è una lista di tutte le 
	 * StBytePacketVariable che hanno quel codice e quella posizione.
	 */
	protected Multimap<StPacketId, StBytePacketVariable> variables = ArrayListMultimap.create();
	
	/** Packet id indicizzati per byte di inizio (riga) e codice (colonna). */
	protected Table<Integer, Integer, StPacketId> indexedPackets = HashBasedTable.create();
	
	/**
	 * Costruisce la pool inserendo gli id delle variabili.
	 * 
	 * @param deviceVariables lista delle variabili dell'impianto
	 * @throws Exception eccezione in caso ci sia un packetId multiplo
	 */
	public StPacketIdPool( List<Variable> deviceVariables) throws Exception {
		//Per ogni variabile che fa parte di un packet...
		for(Variable v : deviceVariables){
			// Variables of any other type are ignored and never get an id.
			if(!(v instanceof StBytePacketVariable))
				continue;
			
			StBytePacketVariable bpv = (StBytePacketVariable) v;
		
			// Equal ids from different variables collapse into one set entry, while the multimap
			// keeps every variable under that id.
			StPacketId id = new StPacketId(bpv);
			
			//Inserisce il packet id
			if( !contains(id) )
				add(id);
			
			//Inserisce la variabile
			variables.put(id, bpv);
			
			// Ids without a code have code 0, so they land in column 0 of their start-byte row. A
			// later id with the same start byte and code replaces the earlier one here.
			indexedPackets.put(id.getStartByte(), id.getCode(), id);
			
		}
		
		// Runs after all ids are inserted so that every pair is compared, which costs O(n²) in the
		// number of distinct ids.
		checkValidity();
	}
	
	/**
	 * Controlla la validità dei collegamenti.
	 *
	 * @throws Exception eccezione in caso di variabili non valide.
	 */
	protected void checkValidity() throws Exception{
		ArrayList<StPacketId> ids = new ArrayList<StPacketId>();
		ids.addAll(this);
		
		for( int i=0; i < ids.size(); i++ )
			for( int j=i+1; j < ids.size(); j++ )
				checkCollision( ids.get(i), ids.get(j) );
			
	}
	
	/**
	 * Controlla collisione fra due id. (se non ci sono eccezioni, non c'è nessuna collisione).
	 *
	 * @param id1 id 1
	 * @param id2 id 2
	 * @throws Exception eccezione in caso di collisione fra due id.
	 */
	public static void checkCollision( StPacketId id1, StPacketId id2 ) throws Exception{
		// Rule for ids sharing a start byte: they must share the end byte and both carry a code,
		// and the codes must differ. Ids with different start bytes never collide.
		if( id1.startByte != id2.startByte )
			return; 
		
		if( id1.endByte != id2.endByte )
			throw new Exception("Trovate due variabili con stesso packetStartByte (0x" + Integer.toHexString(id1.startByte) + ") ma diversi packetEndByte (0x" + Integer.toHexString(id1.endByte) + ", 0x" + Integer.toHexString(id2.endByte) + ")");
		
		if( !id1.hasCode || !id2.hasCode )
			throw new Exception("Trovate due variabili con stesso packetStartByte (0x" + Integer.toHexString(id1.startByte) + ") ma senza codice");
		
		if( id1.code == id2.code )
			throw new Exception("Trovate due variabili con stesso packetStartByte (0x" + Integer.toHexString(id1.startByte) + ") e stesso codice (0x" + Integer.toHexString(id1.code) + ")");
	}
	
	/**
	 * Restituisce l'id della variabile.
	 *
	 * @param v variabile di cui si vuole conoscere il packet id
	 * @return Il packet id della variabile, oppure NULL se non esiste
	 */
	public StPacketId getIdOf(StBytePacketVariable v){
		if(v == null)
			throw new NullPointerException();
		
		// Linear scan over all entries; returns the first id whose variables include one equal to
		// v.
		Collection<Map.Entry<StPacketId, StBytePacketVariable>> entries = variables.entries();
		for(Map.Entry<StPacketId, StBytePacketVariable> entry : entries){
			if(v.equals(entry.getValue()))
				return entry.getKey();
		}
		
		return null;
	}
	
	public boolean containsPacketIdsStartingWith(int startByte) {
		return indexedPackets.containsRow(startByte);
	}

	public StPacketId getFirstPacketIdStartingWith(int startByte) {
		if(containsPacketIdsStartingWith(startByte)) {
			// When several codes share a start byte, which id comes first depends on hash order.
			// The parser replaces it once the code byte has been read.
			return indexedPackets.rowMap().get(startByte).values().iterator().next();
		}
		return null;
	}

	
	public StPacketId getPacketId(int startByte, int code) {
		if(indexedPackets.contains(startByte, code))
			return indexedPackets.get(startByte, code);
		return null;
	}
	
}
