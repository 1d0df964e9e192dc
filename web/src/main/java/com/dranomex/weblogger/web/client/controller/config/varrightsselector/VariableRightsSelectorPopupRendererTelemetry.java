/*
 * Renders variable rows in a rights selector by passing each row's description and global id, with
 * the shared authorization set, dirty listener and both checkbox maps, to
 * VariableAndVirtualVariablesUtil.rowRenderer, then calling the inherited updateRow. The
 * constructor creates the checkbox map and passes it to creaStrutturaCheckbox before any row is
 * rendered. getCheckboxList then hands out that same instance.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.web.client.controller.config.varselector.VariableSelectorPopupRenderer;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Row;

public class VariableRightsSelectorPopupRendererTelemetry extends VariableSelectorPopupRenderer {
	/**
	 * Keyed by string, each entry a list of CustomCheckboxGlobalId; built once in the constructor
	 * and never replaced, so every rendered row shares it.
	 */
	private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap;
	private AuthorizationSet set;
	private EventListener dirty;
	private HashMap<String, Checkbox> checkboxVar;
	String protocol;

	public VariableRightsSelectorPopupRendererTelemetry(AuthorizationSet authorizationSet, EventListener dirtyListener, HashMap<String, Checkbox> checkboxVariable) {
		this.set = authorizationSet;
		this.dirty = dirtyListener;
		this.checkboxVar = checkboxVariable;
		checkboxMap = new HashMap<String, List<CustomCheckboxGlobalId>>();
		VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(checkboxMap);
	}

	@Override
	protected void renderVariable(Row row, final VariableSelectorRow rowData) {

		VariableAndVirtualVariablesUtil.rowRenderer(row, rowData.getDescription(), rowData.getGlobalId(), set, dirty, checkboxMap, checkboxVar);
		this.updateRow(row, rowData, true);

	}

	@Override
	public void selected(VariableSelectorRow rowData) {

	}

	public HashMap<String, List<CustomCheckboxGlobalId>> getCheckboxList() {
		return checkboxMap;
	}

}
