/*
 * Checks whether the number of synoptics reported by the DAO stays within the limit the license
 * grants, returning true when it does; a license without that limit passes, and any error while
 * reading or comparing counts as a failure.
 */
package com.dranomex.weblogger.web.client.util.license.validator;

import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validatore per il numero massimo di tool sinottici
 */
public class MaxIASynopticValidator
{
	private static final Logger logger = LoggerFactory.getLogger(MaxIASynopticValidator.class);
	
	public static boolean validate(LicenseText license, IASynopticDAO dao)
	{
		try
		{
			boolean passed = true;
			String maxSynopticFeature = license.getCustomSignedFeature(LicensePropertiesEnum.IA_SYNOPTIC_COUNT.getLicenseDataPropertyName());
			// A null feature means the license sets no synoptic limit, so passed stays true and
			// the DAO is never queried.
			if (maxSynopticFeature != null)
			{
				logger.debug("Validazione numero massimo sinottici");
				// A non-numeric value throws here and is caught below, so the check fails.
				int maxSynoptics = Integer.parseInt(maxSynopticFeature);
				logger.debug("Numero massimo di sinottici configurabili da licenza: {}", maxSynoptics);
				int totalSynoptics  = dao.getNumSynoptics();
				logger.debug("Numero sinottici configurati: {}", totalSynoptics);
				// Reaching the limit still passes: with a limit of 5, five synoptics pass and six
				// fail.
				if (totalSynoptics > maxSynoptics)
				{
					passed = false;
				}
			}
			if (passed)
			{
				logger.debug("Validazione OK");
			}
			else
			{
				logger.error("Fallita la validazione del numero massimo sinottici in licenza");
			}
			return passed;
		}
		catch(Exception ex)
		{
			// Errors from the DAO or the license end up here too, so the check fails rather than
			// throwing.
			logger.error("Errore durante il test del numero massimo sinottici", ex);
			return false;
		}
	}
}
