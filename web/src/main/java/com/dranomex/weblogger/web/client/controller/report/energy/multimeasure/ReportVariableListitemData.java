package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.web.client.controller.report.common.ListitemData;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;

/**
 * Variabile per la selezione dei report emm.
 */
public class ReportVariableListitemData extends ListitemData<String> {
	
	/**
	 * @param globalId La variabile selezionata che deve far parte del report.
	 */
	public ReportVariableListitemData(String globalId) {
		// The global id is the item value, and the display label is built from it once, here at
		// construction.
		super(globalId, VariableLabelUtils.getFullyQualifiedLabel(globalId, false));
	}
	
	public String getGlobalId() {
		return getValue();
	}
}
