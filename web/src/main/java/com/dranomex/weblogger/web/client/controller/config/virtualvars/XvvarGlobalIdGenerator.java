package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.web.client.AppContext;

import java.io.IOException;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Questa classe di utility viene usata per generare gli id delle variabili virtuali.
 */
public abstract class XvvarGlobalIdGenerator {

	private static final String NEXT_VARIABLE_ID_PROP = "nextXvvarVariableId";
	private static final String GLOBAL_ID_PREFIX = "G_TV";
	public static final int FIRST_VARIABLE_ID = 100;

	/**
	 * Recupera l'id della successiva variabile virtuale da generare leggendo il valore
	 * dal gestore di proprietà della webapp. Se la proprietà non è presente viene
	 * restituito FIRST_VARIABLE_ID. L'ID incrementato viene memorizzato nel gestore
	 * di proprietà per la generazione successiva.
	 * @return L'ID della successiva variabile virtuale da generare.
	 * @throws Exception Eccezione generica.
	 */
	public static int generateNextVariableId() throws Exception {
		// Returns the stored value and stores that value plus one. With no property set, the first
		// call returns 100 and stores 101.
		int newIndexId = getPropertyManager().getInt(NEXT_VARIABLE_ID_PROP, FIRST_VARIABLE_ID);
		writeNextVariableId(newIndexId+1);
		return newIndexId;
	}
	
	/**
	 * Genera il global id della variabile a partire dalla sequenza di id automatici.
	 * @param variableId l'ID di cui generare il global-id.
	 * @return Il global-id della variabile generato secondo l'algoritmo standard.
	 */
	public static String convertToGlobalId(int variableId) {
		// For example, 100 becomes "G_TV100".
		return GLOBAL_ID_PREFIX + variableId;
	}

	/**
	 * Memorizza nel gestore di proprietà l'id della prossima variabile da generare.
	 * @param id L'id della prossima variabile.
	 * @throws IOException Eccezione generica di scrittura.
	 */
	private static void writeNextVariableId(int id) throws IOException {
		getPropertyManager().setProperty(NEXT_VARIABLE_ID_PROP, id);
	}
	
	/**
	 * Ottiene il gestore della properties dal contesto applicativo.
	 * @return Il gestore delle properties della webapp.
	 */
	private static PropertiesConfiguration getPropertyManager() {
		// The counter lives in the webapp's user properties bean, fetched from the application
		// context on every call.
		return AppContext.getApplicationContext().getBean("wlWebclientUserProperties", PropertiesConfiguration.class);
	}

}
