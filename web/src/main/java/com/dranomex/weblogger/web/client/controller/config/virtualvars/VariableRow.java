/*
 * Model of a virtual variable row in the configuration UI. It holds the global id, label, an
 * optional JEXL expression, and the name, condition, operator and compare value that the editor
 * changes. The globalId constructor loads everything from XvvarService and builds the sorted
 * parent rows. The copy constructor copies only the scalar fields, which is how the editor makes
 * its working copy.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class VariableRow {
	protected static final String CONFIGURED_IMAGE = "/images/check.png";
	protected static final String NOT_CONFIGURED_IMAGE = "/images/danger_16.png";
	
	protected static final Logger logger = LoggerFactory.getLogger(VariableRow.class);
	protected String vvarGlobalId;
	protected String label; 
	protected String expression;
	protected boolean modifiable = true;
	protected String name;
	protected String condition;
	protected String comparisonOperator;
	protected BigDecimal numericCompareValue;
	/**
	 * Only the globalId constructor fills this list, and getParentRows returns the list itself
	 * rather than a copy.
	 */
	private final List<ParentVariableRow> parentRows = new ArrayList<ParentVariableRow>();
	private static final ParentVariableRowSorter PARENT_VARIABLE_ROW_SORTER = new ParentVariableRowSorter();

	public VariableRow() {
	}

	/**
	 * Parent rows are not copied, so a copy always has an empty parentRows list and hasDetail
	 * returns false for it.
	 */
	public VariableRow(VariableRow obj) {
		this.expression = obj.getExpression();
		this.label = obj.getLabel();
		this.modifiable = obj.isModifiable();
		this.name = obj.getName();
		this.condition = obj.getCondition();
		this.comparisonOperator = obj.getComparisonOperator(); 
		this.numericCompareValue = obj.getNumericCompareValue();
		this.vvarGlobalId = obj.getXvvarGlobalId();
	}
	
	public VariableRow(String globalId) {
		logger.debug("Creazione modello riga interfaccia per la vvar {}", globalId);
		// Il servizio proprio delle variabili virtuali serve per recuperare oggetti sintetici 
		// quali il tipo di variabile virtuale e la lista delle variabili usate nella definizione dell'espressione Jexl.
		this.vvarGlobalId = globalId;
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		label = VirtualVariableUtils.getLabel(globalId);
		String vvarStrategy = xvvarService.getVirtualVar(globalId).getStrategy();
		// Only the "sum" and "or" strategies are modifiable. Every other strategy, including
		// "jexlExpression", is not.
		if (vvarStrategy.equals("sum") || vvarStrategy.equals("or")) {
			modifiable = true;
		} else {
			modifiable = false;
		}
		if (vvarStrategy.equals("jexlExpression")) {
			// The expression comes from the "expression" strategy parameter, and only for JEXL
			// strategies. For any other strategy it stays null and viewExpression returns false.
			expression = xvvarService.getVirtualVar(globalId).getStrategyParams().get("expression");
		}
		for (String refGlobalId : xvvarService.getReferencedGlobalIds(globalId)) {
			// Every "$" is stripped from a referenced id, so "$X12" becomes "X12" before it is
			// resolved.
			parentRows.add(new ParentVariableRow(refGlobalId.contains("$")?refGlobalId.replace("$", ""):refGlobalId, false));
		}
		// Parent rows are ordered by their computed label, using ParentVariableRowSorter.
		Collections.sort(parentRows, PARENT_VARIABLE_ROW_SORTER);
	}
	
	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	public void setNumericCompareValue(BigDecimal numericCompareValue) {
		this.numericCompareValue = numericCompareValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(String comparisonOperator) {
		this.comparisonOperator = comparisonOperator;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getXvvarGlobalId() {
		return vvarGlobalId;
	}

	public void setXvvarGlobalId(String vvarGlobalId) {
		this.vvarGlobalId = vvarGlobalId;
	}

	public List<ParentVariableRow> getParentRows() {
		return parentRows;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasDetail() {
		return !parentRows.isEmpty();
	}

	public boolean isModifiable() {
		return modifiable;
	}
	
	public String getIconSrc() {
		return isConfigured() ? CONFIGURED_IMAGE : NOT_CONFIGURED_IMAGE;
	}

	public String getIconTooltipText() {
		return Labels.getLabel(isConfigured() ? "config.xvvar.iconOk.tooltip" : "config.xvvar.iconWarn.tooltip");
	}
	
	/**
	 * The service is queried on every call, so the result reflects the current references rather
	 * than parentRows. getIconSrc and getIconTooltipText each trigger a new query.
	 */
	public boolean isConfigured() {
		return !WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(vvarGlobalId).isEmpty();
	}

	public String getExpression() {
		return expression;
	}
	
	/**
	 * Returns false for a null, empty or whitespace-only expression.
	 */
	public boolean viewExpression() {
		return !StringUtils.isBlank(expression);
	}
}
