/*
 * Renders each grid row of the variable selector popup with permission checkboxes for variables
 * and virtual variables. The constructor builds one checkbox map, filled once by
 * creaStrutturaCheckbox before any row is rendered. The map is then shared with every render call,
 * together with the authorization set, the dirty listener and the virtual-variable checkbox map
 * supplied by the caller. getCheckboxList exposes that same map.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.web.client.controller.config.varselector.VirtualVariableSelectorPopupRenderer;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorRow;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Row;

/**
 * Classe che si occupa di renderizzare la griglia con dentro i permessi sulle variabili e le virtual variable
 * 
 */
public class VirtualVariableSelectorPopupRendererTelemetry extends VirtualVariableSelectorPopupRenderer {
        private HashMap<String,List<CustomCheckboxGlobalId>> checkboxMap;
        private AuthorizationSet set;
        private EventListener dirty;
        private HashMap<String, Checkbox> checkboxVVar;
        public VirtualVariableSelectorPopupRendererTelemetry(AuthorizationSet authorizationSet,EventListener dirtyListener,HashMap<String, Checkbox> checkboxVVariable) {
                set=authorizationSet;
                dirty=dirtyListener;
                checkboxVVar=checkboxVVariable;
                checkboxMap= new HashMap<String,List<CustomCheckboxGlobalId>>();
                // The map must be filled here, before the first render call, because every row
                // renderer receives it.
                VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(checkboxMap);
        }
		@Override
		public void render(Row row, Object data) throws Exception {
			// recupera i dati associati alla riga
            final VirtualVariableSelectorRow rowData = (VirtualVariableSelectorRow) data;
            // data must be a VirtualVariableSelectorRow, or the cast above throws
            // ClassCastException. The checkboxes are built first, and then the inherited updateRow
            // adds the current value data.
            VariableAndVirtualVariablesUtil.rowRenderer(row, rowData.getDescription(), rowData.getGlobalId(), set, dirty, checkboxMap,checkboxVVar);

            // aggiorna la riga con altri dati del valore corrente
            updateRow(row, rowData, true);

		}
		/**
		 * The empty override means that selecting a row does nothing in this popup.
		 */
		@Override
		public void selected(VirtualVariableSelectorRow rowData) {
		}
		 public HashMap<String,List<CustomCheckboxGlobalId>> getCheckboxList() {
             return checkboxMap;
     }

}
