/*
 * Keeps only variables that VariableUtil.isWritable reports as writable, and logs each rejected
 * global ID at debug level.
 */
package com.dranomex.weblogger.web.client.util.filter;

import com.dranomex.weblogger.xml.VariableUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WritableFilter extends VariableFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(WritableFilter.class);
	
	@Override
	public boolean accept(final String globalId) {
		boolean accepted = VariableUtil.isWritable(globalId);
		if (logger.isDebugEnabled() && !accepted) {
			logger.debug("Variabile {} eliminata dal filtro", globalId);
		}
		return accepted;
	}
	
}
