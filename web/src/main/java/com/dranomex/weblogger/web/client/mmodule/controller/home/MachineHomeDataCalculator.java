/*
 * Builds a fresh MachineHomeData snapshot from the current values in the data buffer. Four virtual
 * variables are each handled the same way: the reading is skipped unless the variable is enabled
 * and has a valid update time. Otherwise it is formatted with the default UI number format plus
 * its engineering unit and stored together with the buffer's quality flag. The bean keeps no state
 * and fetches the registry services on every call.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Classe che permette il calcolo delle variabili che devono essere visualizzate nella pagina iniziale
 * 
 */
@Component
public class MachineHomeDataCalculator {

	private static final Logger logger = LoggerFactory.getLogger(MachineHomeDataCalculator.class);

	/**
	 * 
	 * Metodo che permette di ottenere lo stato attuale delle variabili utilizzate nella pagina iniziale dell'applicazione.
	 * 
	 * @return un {@code MachineHomeData} con il valore attuale delle variabili
	 */
	public MachineHomeData createHomeUIData() {

		// A new object per call, so fields whose variable is skipped remain null.
		MachineHomeData data = new MachineHomeData();

		// Registri
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		NumberFormat numberFormat = UIUtils.getDefaultUIFormatter();
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		Data varData;

		// The enable check comes first, because the data-buffer lookup and the unit lookup run
		// only for enabled variables.
		if (xvvarService.isEnabled("G_TV6")) {
			logger.debug("Recupero il valore di '{}'" , "G_TV6");
			data.setDailyEnergyReadEnabled(true);
			Double dailyEnergy = null;
			varData = dataBuffer.getData("G_TV6");
			// A null update time means the buffer never held a valid value, so the reading is left
			// out rather than shown.
			if (varData.getLastValidUpdateTime() != null) {
				// The buffered value must be a Number; a different type would fail this cast.
				dailyEnergy = ((Number) varData.getValue()).doubleValue();
			}
			if (dailyEnergy != null) {
				String dailyEnergyEngUnit = xvvarService.getVirtualVar("G_TV6").getEngUnit();
				String dailyEnergyStr = numberFormat.format(dailyEnergy) + " " + dailyEnergyEngUnit;
				// Text and unit are joined with a single space, and the quality flag is copied
				// from the same buffer entry.
				data.setDailyEnergy(new StringData(dailyEnergyStr, varData.isQuality()));
				logger.debug("Valore = {}", dailyEnergyStr);
			}
		}

		if (xvvarService.isEnabled("G_TV5")) {
			logger.debug("Recupero il valore di '{}'" , "G_TV5");
			Double totalPower = null;
			varData = dataBuffer.getData("G_TV5");
			if (varData.getLastValidUpdateTime() != null) {
				totalPower = ((Number) varData.getValue()).doubleValue();
			}
			if (totalPower != null) {
				String totalPowerEngUnit = xvvarService.getVirtualVar("G_TV5").getEngUnit();
				String totalPowerStr = numberFormat.format(totalPower) + " " + totalPowerEngUnit;
				data.setTotalPower(new StringData(totalPowerStr, varData.isQuality()));
				logger.debug("Valore = {}", totalPowerStr);
			}
		}

		if (xvvarService.isEnabled("G_TV4")) {
			logger.debug("Recupero il valore di '{}'" , "G_TV4");
			Double totalEnergy = null;
			varData = dataBuffer.getData("G_TV4");
			if (varData.getLastValidUpdateTime() != null) {
				totalEnergy = ((Number) varData.getValue()).doubleValue();
			}
			if (totalEnergy != null) {
				String totalEnergyEngUnit = xvvarService.getVirtualVar("G_TV4").getEngUnit();
				String totalEnergyStr = numberFormat.format(totalEnergy) + " " + totalEnergyEngUnit;
				data.setTotalEnergy(new StringData(totalEnergyStr, varData.isQuality()));
				// Derived from the same total-energy value scaled by a fixed factor, so 1000 gives
				// 0.531 before formatting, with the source's quality flag.
				data.setSavedCO2(new StringData(numberFormat.format(totalEnergy * 0.000531) + " Ton", varData.isQuality()));
				logger.debug("Valore = {}", totalEnergyStr);
			}
		}

		if (xvvarService.isEnabled("G_TV30")) {
			logger.debug("Recupero il valore di '{}'" , "G_TV30");
			Double irradiance = null;
			varData = dataBuffer.getData("G_TV30");
			if (varData.getLastValidUpdateTime() != null) {
				irradiance = ((Number) varData.getValue()).doubleValue();
			}
			if (irradiance != null) {
				String irradianceEngUnit = xvvarService.getVirtualVar("G_TV30").getEngUnit();
				String irradianceStr = numberFormat.format(irradiance) + " " + irradianceEngUnit;
				data.setIrradiance(new StringData(irradianceStr, varData.isQuality()));
				logger.debug("Valore = {}", irradianceStr);
			}
		}

		// Returned even when every variable was skipped; the caller then receives only null
		// readings and a false daily flag.
		return data;
	}

}
