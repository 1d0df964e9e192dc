/*
 * Renders rows of a ZK grouped grid that lists device variables for selection: group header rows
 * get the block name as their label, and variable rows get a checkbox, a description and a value
 * cell. The checkbox, value label and value cell get ids built from the variable's global id, so
 * updateRow and updateRowValue can find them again later and refresh that row in place. Ticking a
 * checkbox writes the choice into the row data, then calls the subclass's selected hook.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector;

import com.dranomex.weblogger.web.client.controller.config.varselector.data.GroupSelectorRow;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Group;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public abstract class VariableSelectorPopupRenderer implements RowRenderer  {

	private static final String QUALITY_FALSE_SCLASS="tabDevice_detailSubset_qualityFalse";

	/**
	 * Called from the checkbox listener after the row data's selected flag already holds the new
	 * state.
	 */
	public abstract void selected(VariableSelectorRow rowData);

	@Override
	public void render(Row row, Object data) throws Exception {
        // Data of any other type leaves the row empty.
        if (data instanceof VariableSelectorRow) {
            renderVariable(row, (VariableSelectorRow) data);
        } else if (data instanceof GroupSelectorRow) {
            renderGroup(row, (GroupSelectorRow) data);
        }
	}

    private void renderGroup(Row row, GroupSelectorRow groupData) {
        String blockName = groupData.getBlockName();
        // A null, empty or blank block name hides the header row, e.g. "  " trims to "" and the
        // group is not shown; the row is cast to Group, so group data must arrive in a Group row.
        if (blockName != null && !blockName.trim().isEmpty()) {
            Group group = (Group) row;
            group.setLabel(blockName);
        } else {
            row.setVisible(false);
        }
    }

	protected void renderVariable(Row row, final VariableSelectorRow rowData) {
        row.appendChild(UIUtils.wrapInCell(createSelectionCheckbox(rowData)));
		row.appendChild(UIUtils.wrapInCell(createDescription(rowData), null, "left"));
		row.appendChild(UIUtils.wrapInCell(createValueLabel(rowData), getValueCellId(rowData), "left"));

		// Runs after the three cells are appended, because the lookup by id only reaches
		// components already in the row; it syncs the checkbox and fills the value cell.
		updateRow(row, rowData, true);
	}

	protected Label createDescription(VariableSelectorRow rowData) {
		Label description = new Label();
		description.setValue(rowData.getDescription());
		return description;
	}

	/**
	 * Distinct prefixes keep the three ids of one variable apart, since ZK requires ids to be
	 * unique within an ID space.
	 */
	private static String getValueLabelId(VariableSelectorRow rowData) {
		return "vli_" + rowData.getGlobalId();
	}

	protected static String getValueCellId(VariableSelectorRow rowData) {
		return "vlic_" + rowData.getGlobalId();
	}

	protected Component createValueLabel(VariableSelectorRow rowData) {
		Label lbl = new Label();
		lbl.setId(getValueLabelId(rowData));
		return lbl;
	}

	private static String getSelectionCheckboxId(VariableSelectorRow rowData) {
		return "sc_" + rowData.getGlobalId();
	}

	private Component createSelectionCheckbox(final VariableSelectorRow rowData) {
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

	public void updateRow(Component parent, VariableSelectorRow rowData, boolean updateValue) {
		Checkbox chk = (Checkbox) parent.getFellowIfAny(getSelectionCheckboxId(rowData));
		if(chk != null) {
			// Writes only when the state differs, so a box already in step is left untouched.
			if(chk.isChecked() != rowData.isSelected()) {
				chk.setChecked(rowData.isSelected());
			}
		}
		if(updateValue) {
			updateRowValue(parent, rowData);
		}
	}

	public void updateRowValue(Component parent, VariableSelectorRow rowData) {
		Cell cell = (Cell) parent.getFellowIfAny(getValueCellId(rowData));
		Label lbl = (Label) parent.getFellowIfAny(getValueLabelId(rowData));
		if(cell != null && lbl != null) {
			final String globalId = rowData.getGlobalId();
			// The value cell gets the quality-false style when reading is disabled or quality is
			// false; only enabled rows with good quality get an empty style.
			if(rowData.isReadingEnabled()) {
				cell.setSclass(rowData.isQuality() ? "" : QUALITY_FALSE_SCLASS);
			} else {
				cell.setSclass(QUALITY_FALSE_SCLASS);
			}
			lbl.setValue(UIUtils.getFormattedVariableValue(globalId, rowData.getValue(), rowData.getLastValidUpdateTime(), rowData.getEngUnit()));
		}
	}

}
