/*
 * Extends VariableRow with the icon, tooltip and enabled state of a row in the UTF report list. A
 * row counts as configured when the registry's XvvarService lists at least one variable that it
 * references, and as calibrated when the repository holds readings for its id. Unconfigured rows
 * show the danger icon and have calibration disabled. Configured rows show a check or a
 * partial-check icon depending on calibration.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.config.utf;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.VariableRow;
import com.dranomex.weblogger.web.client.repository.EnergyReadingsRepository;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.zkoss.util.resource.Labels;

/**
 * @see VariableRow
 * 
 *  
 */
public class UTFVariableRow extends VariableRow {

	private static final String NOT_CALIBRATED_IMAGE = "/images/partial_check.png";

	private final EnergyReadingsRepository energyReadingsRepository;
	
	public UTFVariableRow(String vvarGlobalId, EnergyReadingsRepository energyReadingsRepository) {
		super(vvarGlobalId);
		this.energyReadingsRepository = energyReadingsRepository;
	}

	public String getUTFIconSrc() {
		if (!isConfigured()) {
			return "/images/danger_16.png";
		}
		return isUTFCalibrated() ? "/images/check.png" : NOT_CALIBRATED_IMAGE;
	}
	
	public String getUTFIconTooltipText() {
		if (!isConfigured()) {
			return Labels.getLabel("config.xvvar.iconWarn.tooltip");
		}
		
		return Labels.getLabel(isUTFCalibrated() ? "config.xvvar.iconOk.tooltip" : "config.xvvar.iconCalibWarn.tooltip");
	}
	
	public boolean isUTFCalibrationDisabled() {
		return !isConfigured();
	}
	
	/**
	 * Queries the repository on every call, so the icon and tooltip reflect readings saved after
	 * the row was built.
	 */
	private boolean isUTFCalibrated() {
		return energyReadingsRepository.exists(vvarGlobalId);
	}

	@Override
	public boolean isConfigured() {
        // NOTA: una variabile non è configurata se non ha variabili referenziate
        return !WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(vvarGlobalId).isEmpty();
	}
	
}
