/*
 * Renders the rows of an OPC UA variable grid. render dispatches on the row's data type:
 * GroupOpcuaRow items become a collapsible group header, and OpcuaGridRowModel items get six text
 * cells. Every rendered variable is also appended to rowlist, so the list grows with each render
 * call, including re-renders of the same row. Value labels and cells are found by ids built from
 * getGlobaId, so those ids must be unique within the row's ID space.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Group;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class OpcuaRenderer implements RowRenderer {

    private static final Logger logger = LoggerFactory.getLogger(OpcuaRenderer.class);
    private List<Component> checkboxrow = new ArrayList<Component>();
    private List<OpcuaGridRowModel> rowlist = new ArrayList<OpcuaGridRowModel>();
    private AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
    private Checkbox selectall;

    //Restituisce l'id della label che contiene il valore della variabile
    private static String getValueLabelId(OpcuaGridRowModel rowData) {
        return "valueLabel_" + rowData.getGlobaId();
    }

    //Restituisce l'id della cella che contiene la label del valore della variabile
    private static String getValueCellId(OpcuaGridRowModel rowData) {
        return "valueCell_" + rowData.getGlobaId();
    }

    //Crea una label per il valore della variabile
    private Component createValueLabel(OpcuaGridRowModel rowData) {
        Label lbl = new Label();
        lbl.setId(getValueLabelId(rowData));
        return lbl;
    }

    @Override
    public void render(Row row, Object data) throws Exception {
        if (data instanceof OpcuaGridRowModel) {
            renderVariable(row, (OpcuaGridRowModel) data);
        } else if (data instanceof GroupOpcuaRow) {
            renderGroup(row, (GroupOpcuaRow) data);
        }
    }

    //creo gruppi per renderlo collassabile in base al device appartenente
    private void renderGroup(Row row, GroupOpcuaRow groupData) {
        String  blockName = groupData.getDeviceId();

        // A blank id such as "   " also counts as empty because of trim, and the row is hidden
        // instead of getting a label.
        if (blockName == null || blockName.trim().isEmpty()) {
        	/*Se è nullo o vuoto non li visualizzo*/
            row.setVisible(false);
        } else {
            // The cast assumes the grid model creates a Group row for every GroupOpcuaRow; a plain
            // Row here would throw ClassCastException.
            Group group = (Group) row;
            group.setLabel(blockName);
        }

    }

    private void renderVariable(Row row, OpcuaGridRowModel rowData) {
        rowlist.add(rowData);

        // Cell order must match the grid's column order: variable name, getGlobaId, namespace
        // index, identifier type, identifier, rights.
        row.appendChild(UIUtils.wrapInCell(new Label(rowData.getVariableName())));
        row.appendChild(UIUtils.wrapInCell(new Label(rowData.getGlobaId())));
        // Concatenating with an empty string turns the numeric namespace index into text, e.g. 2
        // becomes "2".
        row.appendChild(UIUtils.wrapInCell(new Label(""+rowData.getNamespaceIndex())));
        row.appendChild(UIUtils.wrapInCell(new Label(rowData.getIdentifierType())));
        row.appendChild(UIUtils.wrapInCell(new Label(rowData.getIdentifier())));
        row.appendChild(UIUtils.wrapInCell(new Label(rowData.getRights())));

        updateRow(row, rowData);
    }

    public void updateRow(Component parent, OpcuaGridRowModel rowData) {
        updateRowValue(parent, rowData);
    }

    public void updateRowValue(Component parent, OpcuaGridRowModel rowData) {
        // getFellowIfAny returns null when no component with that id is in the parent's ID space,
        // so both lookups must succeed before anything is done.
        Cell cell = (Cell) parent.getFellowIfAny(getValueCellId(rowData));
        Label lbl = (Label) parent.getFellowIfAny(getValueLabelId(rowData));
        if (cell != null && lbl != null) {
            rowData.getGlobaId();
        }
    }

}
