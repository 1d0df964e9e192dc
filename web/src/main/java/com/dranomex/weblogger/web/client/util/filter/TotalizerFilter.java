/*
 * Keeps only variables that VariableUtil.isTotalizer reports as totalizers, and logs each rejected
 * global ID at debug level.
 */
package com.dranomex.weblogger.web.client.util.filter;

import com.dranomex.weblogger.xml.VariableUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TotalizerFilter extends VariableFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(TotalizerFilter.class);

	public TotalizerFilter() {
	}

	@Override
	public boolean accept(final String globalId) {
		boolean accepted = VariableUtil.isTotalizer(globalId);
		if (logger.isDebugEnabled() && !accepted) {
			logger.debug("Variabile {} eliminata dal filtro", globalId);
		}
		return accepted;
	}

}
