package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.util.UUID;

/**
 * Generic configuration for a service.
 * <p>
 * 		It is necessary to create a subclass that contains parameters that are proper of the service category implemented.
 */
public abstract class ServiceConfiguration {

	/**
	 * Each constructor fills only one identifier: serviceId, which otherwise stays 0, or
	 * serviceUUID, which otherwise stays null.
	 */
	private int serviceId;
	private UUID serviceUUID;
	private ServiceType serviceType;
	private int logTimeDelay;
	private boolean serviceEnabled;
	private int maxSpaceOnDisk;
	/**
	 * Null until set. OpcuaServiceConfiguration.isEmpty dereferences it without a check.
	 */
	private AuthorizationSet authorizationSet;
	private CustomStudies customStudies;

	public UUID getServiceUUID() {
		return serviceUUID;
	}

	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}

	/**
	 * Crea un ServiceConfiguration con i valori di default.
	 * @param serviceId id del servizio
	 * @param serviceType tipo del servizio
	 */
	public ServiceConfiguration(int serviceId, ServiceType serviceType) {
		this.serviceId = serviceId;
		this.serviceType = serviceType;
		// New services start disabled, with maxSpaceOnDisk at 64 and 60000 ms between telemetry
		// sends.
		this.serviceEnabled = false;
		this.maxSpaceOnDisk = 64;
		this.logTimeDelay = 60000; //60 sec
	}

	/**
	 * Crea un ServiceConfiguration con i valori di default.
	 * @param serviceUUID id del servizio
	 * @param serviceType tipo del servizio
	 */
	public ServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		this.serviceUUID = serviceUUID;
		this.serviceType = serviceType;
		// Uses the same defaults as the int constructor. Change both constructors together so the
		// two ways of creating a service behave the same.
		this.serviceEnabled = false;
		this.maxSpaceOnDisk = 64;
		this.logTimeDelay = 60000; //60 sec
	}


	/**
	 * Recupera l'id del servizio a cui questa configurazione &egrave; associata.
	 * @return id del servizio
	 */
	public int getServiceId() {
		return serviceId;
	}
	/**
	 * Setta l'id del servizio a cui questa configurazione &egrave; associata.
	 * @param serviceId id del servizio
	 */
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Recupera il tipo del servizio.
	 * @return tipo del servizio
	 */
	public ServiceType getServiceType() {
		return serviceType;
	}

	/**
	 * Setta il tipo del servizio.
	 * @param serviceType tipo del servizio
	 */
	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	/** 
	 * Recupera il tempo di attesa tra l'invio di due telemetrie (in millisecondi).
	 * @return tempo di attesa tra l'invio di due telemetrie (in millisecondi)
	 */
	public int getLogTimeDelay() {
		return logTimeDelay;
	}

	/**
	 * Setta il tempo di attesa tra l'invio di due telemetrie (in millisecondi).
	 * @param logTimeDelay tempo di attesa tra l'invio di due telemetrie (in millisecondi)
	 */
	public void setLogTimeDelay(int logTimeDelay) {
		// There is no range check. The value is in milliseconds, so 300000 means five minutes.
		this.logTimeDelay = logTimeDelay;
	}


	/**
	 * Indica se il servizio &egrave; abilitato.
	 * @return {@code true} se il servizio &egrave; abilitato, altrimenti {@code false}
	 */
	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	/**
	 * Setta lo stato del servizio.
	 * @param serviceEnabled {@code true} per indicare che il servizio &egrave; abilitato, {@code false} altrimenti
	 */
	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}

	public int getMaxSpaceOnDisk() {
		return maxSpaceOnDisk;
	}

	public void setMaxSpaceOnDisk(int maxSpaceOnDisk) {
		// The value is stored as given, with no check against zero or negative values.
		this.maxSpaceOnDisk = maxSpaceOnDisk;
	}

	/**
	 * Recupera il set di autorizzazioni per i dati di questo servizio.
	 * @return gruppo di autorizzazioni per questo servizio
	 */
	public AuthorizationSet getAuthorizationSet() {
		return authorizationSet;
	}

	/**
	 * Setta le autorizzazioni per il servizio.
	 * @param authorizationSet gruppo di autorizzazioni per questo servizio
	 */
	public void setAuthorizationSet(AuthorizationSet authorizationSet) {
		this.authorizationSet = authorizationSet;
	}


	public CustomStudies getCustomStudies() {
		return customStudies;
	}


	public void setCustomStudies(CustomStudies customStudies) {
		this.customStudies = customStudies;
	}


}
