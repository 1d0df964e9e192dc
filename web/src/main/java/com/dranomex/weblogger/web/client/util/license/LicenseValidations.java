package com.dranomex.weblogger.web.client.util.license;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.exception.InvalidLicenseException;
import com.dranomex.weblogger.lv.exception.LicenseException;
import com.dranomex.weblogger.lv.validator.MaxAlarmsValidator;
import com.dranomex.weblogger.lv.validator.MaxComPortsValidator;
import com.dranomex.weblogger.lv.validator.MaxDevicesValidator;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.license.validator.MaxIASynopticValidator;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.LicenseText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Window;

/**
 * Each check reloads the license from the configured path on every call, so a replaced license
 * file takes effect without a restart.
 */
@Component
public class LicenseValidations
{
	private static final Logger logger = LoggerFactory.getLogger(LicenseValidations.class);

	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	@Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;

	/**
	 * Valida tutte le limitazioni che possono essere applicative solo se bloccanti (Numero massimo di device e connessioni utilizzabili)
	 * 
	 * @return
	 */
	public boolean checkBlockingLicenseLimits(XcfgService xcfgService)
	{
		// Any LicenseException while loading or validating makes the check fail, so an unreadable
		// license blocks the configuration.
		try
		{
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			// The && short-circuits: the COM port limit is only checked when the device limit
			// passes.
			boolean validConfig = ((MaxDevicesValidator.validate(license, xcfgService)) &&
															(MaxComPortsValidator.validate(license, xcfgService)));
			return validConfig;
		}
		catch(LicenseException e)
		{
			logger.error("Errore licenza", e);
			return false;
		}
	}

	/**
	 * Valida il numero massimo di allarmi configurabili
	 * 
	 * @param xcfgService
	 * @return
	 */
	public boolean checkAlarmsLimits(XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService)
	{
		try
		{
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxAlarmsValidator.validate(license, xcfgService, xvarService, xvvarService);
		}
		catch(LicenseException e)
		{
			logger.error("Errore licenza", e);
			return false;
		}
	}

	/**
	 * Valida il numero massimo di variabili configurabili
	 * 
	 * @param xcfgService
	 * @param xvarService
	 * @return
	 */
	public boolean checkVariableLimits(XcfgService xcfgService, XvarService xvarService)
	{
		try
		{
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxVariablesValidator.validate(license, xcfgService, xvarService);
		}
		catch(LicenseException e)
		{
			logger.error("Errore licenza", e);
			return false;
		}
	}

	/**
	 * Valida il numero massimo di sinottici configurabili
	 * 
	 * @param synopticDAO
	 * @return
	 */
	public boolean checkSynopticLimits(IASynopticDAO synopticDAO)
	{
		try
		{
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxIASynopticValidator.validate(license, synopticDAO);
		}
		catch(LicenseException e)
		{
			logger.error("Errore licenza", e);
			return false;
		}
	}
	
	/**
	 * Apre un popup con le limitazioni di licenza
	 */
	public void showLicensePopup()
	{
		// Only the license path is given; the remaining model inputs are null. The message shown
		// is the result of validating the current license.
		showLicensePopup(licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), null, null, null, null, null),
				getLicenseValidationMsg());
	}
	
	/**
	 * Apre un popup passando limitazioni di licenza e msg da mostrare
	 * 
	 * @param licenseModel
	 * @param errorMsg
	 */
	public void showLicensePopup(ListModel licenseModel, String errorMsg)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// A blank message is left out, so the popup gets no "errorMsg" parameter at all rather
		// than an empty one.
		if (!StringUtils.isBlank(errorMsg))
		{
			params.put("errorMsg", errorMsg);
		}
		params.put("model", licenseModel);
		Window window = (Window) Executions.createComponents("/config/informations/license/licensePopup.zul", null,
				params);
		try
		{
			window.doModal();
		}
		catch (Exception e)
		{
			logger.error("Errore durante l'apertura della finestra modale di informazioni licenza", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	/**
	 * Controlla la validita' della licenza e ritorna l'eventuale messaggio di errore
	 * 
	 * @return
	 */
	public String getLicenseValidationMsg()
	{
		return getLicenseValidationMsg(pathUtil.getLicensePath());
	}

	/**
	 * Controlla la validita' della licenza e ritorna l'eventuale messaggio di errore
	 * 
	 * @return
	 */
	public String getLicenseValidationMsg(String licensePath)
	{
		// A null return means the license is valid and no threshold is reached.
		String errorMsg = null;
		try
		{
			//Validazione della licenza
			LicenseManager.validate(licensePath);
			
			//Controllo soglia abbonamento
			if (LicenseManager.isSubscriptionLicense())
			{
				ExchangedDataCounter counter = null;
				try
				{
					// A failed registry lookup is ignored, so without a counter the monthly
					// threshold is not enforced and no message is produced.
					counter = WebLoggerRegistry.get(ExchangedDataCounter.class);
				}catch (Exception e) {}
				
				if (counter != null)
				{
					if (counter.isThresholdReached())
					{
						// This text is a fixed English string, not a localized label.
						errorMsg = "Maximum monthly threshold reached";
					}
				}
			}
		}
		catch(InvalidLicenseException e)
		{
			// The label key is built from the status code, so each code needs its own
			// "config.license.errorCode.<code>" entry. This catch must stay before the generic
			// one.
			errorMsg = Labels.getLabel("config.license.errorCode." + e.getStatusCode());
		}
		catch (Exception e)
		{
			// Any other failure, including one from the subscription check, is reported as a
			// missing license.
			errorMsg = Labels.getLabel("config.license.errMsg.noLicense");
		}
		return errorMsg;
	}

	/**
	 * Controlla la validita' della floating license e ritorna l'eventuale messaggio di errore
	 * 
	 * @return
	 */
	public String getFloatingLicenseValidationMsg(String licensePath)
	{
		String errorMsg = null;
		try
		{
			//Validazione della floating license
			LicenseManager.checkFloatingLicense(licensePath);
		}
		catch(Exception e)
		{
			// Every floating license failure maps to the same error code label.
			errorMsg = Labels.getLabel("config.license.errorCode.98");
		}
		return errorMsg;
	}
}
