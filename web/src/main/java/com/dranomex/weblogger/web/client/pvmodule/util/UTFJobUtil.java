/*
 * Answers whether data is available for the entity identified by a global ID. The two instance
 * methods load its EnergyReadings row through the injected repository and check whether the total
 * reading, or all three band readings, are set. The static method asks the registry's XvvarService
 * whether the ID is an enabled virtual variable with DB logging turned on. The instance checks
 * need a Spring-managed bean, while the static one can be called without injection.
 */
package com.dranomex.weblogger.web.client.pvmodule.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.EnergyReadings;
import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.web.client.repository.EnergyReadingsRepository;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UTFJobUtil  {
	
	@Autowired
	private EnergyReadingsRepository energyReadingsRepository;
	
	/**
	 * Verifica se sono disponibili i dati di lettura totali
	 */
	public boolean totalReadingsPresents(String globalID) {
		// A missing row yields false rather than an exception, so callers need no null check.
		EnergyReadings reading = energyReadingsRepository.findOne(globalID);
		return reading != null && reading.getLtot() != null;
	}
	
	/**
	 * Verifica se sono disponibili i dati di lettura relativi alle 3 fasce
	 */
	public boolean fasceReadingsPresents(String globalID) {
		EnergyReadings reading = energyReadingsRepository.findOne(globalID);
		return reading != null && reading.getLf1() != null && reading.getLf2() != null && reading.getLf3() != null;
		
	}

	/**
	 * Verifica che siano configurate le variabili virtuali per calcolare l'energia fiscale
	 */
	public static boolean isFiscalEnergyConfigured(String globalID) { 
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// a fiscal energy absent from the xvvar file is not configured (isEnabled throws for it)
		if (xvvarService.isVirtualVar(globalID) && xvvarService.isEnabled(globalID)) {
			// This line is reached only after both checks above succeed, so getVirtualVar is only
			// asked for an enabled virtual variable; a null DbLogging counts as not configured.
			DbLogging dbLogging = xvvarService.getVirtualVar(globalID).getDbLogging(); 
			if (dbLogging != null && dbLogging.isEnabled()) {
				return  true;
			}
		} 
		return false;
	}
}
