/*
 * Builds a HomeData from the current data buffer contents. For each enabled virtual variable it
 * reads the buffered value, and only if the variable has a last valid update time it formats the
 * number with the default UI formatter plus the variable's engineering unit and copies the
 * buffer's quality flag. Disabled or never-updated variables leave their field null. A fresh
 * object is created on every call, so no state is kept between refreshes.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HomeDataCalculator {

    private static final Logger logger = LoggerFactory.getLogger(HomeDataCalculator.class);

    /**
     * The buffered value must be a Number, otherwise the cast throws a ClassCastException out of
     * this method and aborts the refresh.
     */
    public HomeData createHomeUIData() {
        HomeData data = new HomeData();
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        NumberFormat numberFormat = UIUtils.getDefaultUIFormatter();
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

        if (xvvarService.isEnabled("G_TV6")) {
            logger.debug("Recupero il valore di '{}'", "G_TV6");
            data.setDailyEnergyReadEnabled(true);
            Double dailyEnergy = null;

            Data varData = dataBuffer.getData("G_TV6");
            // A null last valid update time means no valid sample yet, so no value is set, as
            // opposed to showing a default.
            if (varData.getLastValidUpdateTime() != null) {
                dailyEnergy = ((Number) varData.getValue()).doubleValue();

            }
            if (dailyEnergy != null) {
                String dailyEnergyEngUnit = xvvarService.getVirtualVar("G_TV6").getEngUnit();
                String dailyEnergyStr = numberFormat.format(dailyEnergy) + " " + dailyEnergyEngUnit;
                data.setDailyEnergy(new StringData(dailyEnergyStr, varData.isQuality()));
                logger.debug("Valore = {}", dailyEnergyStr);
            }
        }
        if (xvvarService.isEnabled("G_TV5")) {
            logger.debug("Recupero il valore di '{}'", "G_TV5");
            Double totalPower = null;

            Data varData = dataBuffer.getData("G_TV5");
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
        // G_TV4 fills two fields, total energy and a derived value in "Ton".
        if (xvvarService.isEnabled("G_TV4")) {
            logger.debug("Recupero il valore di '{}'", "G_TV4");
            Double totalEnergy = null;
            Data varData = dataBuffer.getData("G_TV4");
            if (varData.getLastValidUpdateTime() != null) {
                totalEnergy = ((Number) varData.getValue()).doubleValue();

            }
            if (totalEnergy != null) {
                String totalEnergyEngUnit = xvvarService.getVirtualVar("G_TV4").getEngUnit();
                String totalEnergyStr = numberFormat.format(totalEnergy) + " " + totalEnergyEngUnit;
                data.setTotalEnergy(new StringData(totalEnergyStr, varData.isQuality()));

                // The derived value is total energy times 0.000531, e.g. 10000 gives 5.31 Ton; it
                // uses the same quality flag as the source value.
                data.setSavedCO2(new StringData(numberFormat.format(totalEnergy * 0.000531d) + " Ton", varData.isQuality()));
                logger.debug("Valore = {}", totalEnergyStr);
            }
        }
        
        // G_TV30 fills the irradiance field, which HomeController shows in place of the CO2 cell
        // when that variable is enabled.
        if (xvvarService.isEnabled("G_TV30")) {
            logger.debug("Recupero il valore di '{}'", "G_TV30");
            Double irradiance = null;

            Data varData = dataBuffer.getData("G_TV30");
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

        return data;
    }
}
