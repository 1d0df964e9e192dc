/*
 * Renders rows of a ZK grid listing virtual variables for selection, each with a checkbox, a
 * description and a value cell; unlike the device variable renderer it has no group rows and casts
 * every data item to a virtual row. Component ids use their own prefixes built from the global id,
 * so updateRow and updateRowValue can find a rendered row's components again and refresh its
 * selection and value in place. A checkbox click stores the new state in the row data before
 * calling the subclass hook.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector;

import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorRow;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public abstract class VirtualVariableSelectorPopupRenderer implements RowRenderer  {

	private static final String QUALITY_FALSE_SCLASS="tabDevice_detailSubset_qualityFalse";

	/**
	 * Invoked after the row data's selected flag already holds the new checkbox state.
	 */
	public abstract void selected(VirtualVariableSelectorRow rowData);

	@Override
	public void render(Row row, Object data) throws Exception {
		final VirtualVariableSelectorRow rowData = (VirtualVariableSelectorRow) data;
		row.appendChild(UIUtils.wrapInCell(createSelectionCheckbox(rowData)));
		row.appendChild(UIUtils.wrapInCell(createDescription(rowData), null, "left"));
		row.appendChild(UIUtils.wrapInCell(createValueLabel(rowData), getValueCellId(rowData), "left"));
		// Must follow the appends, because the id lookups only reach components that are already
		// in the row.
		updateRow(row, rowData, true);
	}

	private Label createDescription(VirtualVariableSelectorRow rowData) {
		Label description = new Label();
		description.setValue(rowData.getDescription());
		return description;
	}

	private static String getValueLabelId(VirtualVariableSelectorRow rowData) {
		return "vvli_" + rowData.getGlobalId();
	}

	private static String getValueCellId(VirtualVariableSelectorRow rowData) {
		return "vvlic_" + rowData.getGlobalId();
	}

	private Component createValueLabel(VirtualVariableSelectorRow rowData) {
		Label lbl = new Label();
		lbl.setId(getValueLabelId(rowData));
		return lbl;
	}

	/**
	 * The vv prefixes differ from the device renderer's, so a virtual and a device row with the
	 * same global id get different ids.
	 */
	private static String getSelectionCheckboxId(VirtualVariableSelectorRow rowData) {
		return "vvsc_" + rowData.getGlobalId();
	}

	private Component createSelectionCheckbox(final VirtualVariableSelectorRow rowData) {
		final Checkbox chk = new Checkbox();
		chk.setId(getSelectionCheckboxId(rowData));
		chk.setChecked(rowData.isSelected());

		chk.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				rowData.setSelected(chk.isChecked());
				selected(rowData);
			}
		});

		return chk;
	}

	public void updateRow(Component parent, VirtualVariableSelectorRow rowData, boolean updateValue) {
		Checkbox chk = (Checkbox) parent.getFellowIfAny(getSelectionCheckboxId(rowData));
		if(chk != null) {
			if(chk.isChecked() != rowData.isSelected()) {
				chk.setChecked(rowData.isSelected());
			}
		}
		if(updateValue) {
			updateRowValue(parent, rowData);
		}
	}

	public void updateRowValue(Component parent, VirtualVariableSelectorRow rowData) {
		Cell cell = (Cell) parent.getFellowIfAny(getValueCellId(rowData));
		Label lbl = (Label) parent.getFellowIfAny(getValueLabelId(rowData));
		if(cell != null && lbl != null) {
			final String globalId = rowData.getGlobalId();
			// Disabled rows always get the quality-false style; enabled ones get it only when
			// quality is false, and otherwise an empty style.
			if(rowData.isEnabled()) {
				cell.setSclass(rowData.isQuality() ? "" : QUALITY_FALSE_SCLASS);
			} else {
				cell.setSclass(QUALITY_FALSE_SCLASS);
			}
			lbl.setValue(UIUtils.getFormattedVariableValue(globalId, rowData.getValue(), rowData.getLastValidUpdateTime(), rowData.getEngUnit()));
		}
	}

}
