/*
 * Keeps only variables whose unit, as returned by VariableUtil.getEngUnit, equals the configured
 * one after both are stripped, and logs each rejected ID at debug level.
 */
package com.dranomex.weblogger.web.client.util.filter;

import com.dranomex.weblogger.xml.VariableUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngUnitDataFilter extends VariableFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(EngUnitDataFilter.class);
	
	private final String engUnit;
	
	public EngUnitDataFilter(final String engUnit){
		// Null and surrounding whitespace reduce to "", so a blank filter accepts only variables
		// whose unit is null or blank.
		this.engUnit = StringUtils.stripToEmpty(engUnit);
	}

	@Override
	public boolean accept(final String globalId) {
		boolean accepted = this.engUnit.equals(StringUtils.stripToEmpty(VariableUtil.getEngUnit(globalId)));
		if (logger.isDebugEnabled() && !accepted) {
			logger.debug("Variabile {} eliminata dal filtro", globalId);
		}
		return accepted;
	}
	
	@Override
	public String toString() {
		return "EngUnitDataFilter [engUnit=" + engUnit + "]";
	}
	
}
