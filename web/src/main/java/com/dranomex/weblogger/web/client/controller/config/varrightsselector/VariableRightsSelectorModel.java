/*
 * A ZK grouped model for rights-selector rows: it groups rows by block name and sorts each group
 * by description, ignoring case. It also indexes the rows by globalId so one row can be fetched
 * directly, and updateValues refreshes every row from the DataBuffer.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.GroupSelectorRow;
import com.dranomex.weblogger.web.client.ui.util.XmodDeviceBlockNameComparator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.GroupComparator;
import org.zkoss.zul.GroupsModelArray;

public class VariableRightsSelectorModel extends GroupsModelArray {

	/**
	 * Inner Class per definire i criteri di raggruppamento / ordinamento
	 * 
	 */
	private static class RowComparator implements GroupComparator {
		
		private final XmodDeviceBlockNameComparator blockNameComparator = new XmodDeviceBlockNameComparator();
		
		/**
		 * Rows are ordered by group first, so rows of the same block sit together, then by
		 * description, with null descriptions placed first.
		 */
		public int compare(Object o1, Object o2) {
			int ord = compareGroup(o1, o2);
			if (ord != 0) {
				return ord;
			}
			VariableRightsSelectorRow r1 = (VariableRightsSelectorRow) o1;
			VariableRightsSelectorRow r2 = (VariableRightsSelectorRow) o2;
			String n1 = r1.getDescription();
			String n2 = r2.getDescription();
			if (n1 == null) {
				return n2 == null ? 0 : -1;
			}
			if (n2 == null) {
				return 1;
			}
			return n1.compareToIgnoreCase(n2);
		}

		public int compareGroup(Object o1, Object o2) {
			VariableRightsSelectorRow r1 = (VariableRightsSelectorRow) o1;
			VariableRightsSelectorRow r2 = (VariableRightsSelectorRow) o2;
			// Group order is left to XmodDeviceBlockNameComparator applied to the block names.
			return blockNameComparator.compare(r1.getBlockName(), r2.getBlockName());
		}
	};

	/**
	 * Keyed by globalId, so if two rows share an id only the last one is kept here, while the
	 * grouped model still holds both.
	 */
	private final Map<String,VariableRightsSelectorRow> rowDatas = new HashMap<String,VariableRightsSelectorRow>();
	
	VariableRightsSelectorModel(List<VariableRightsSelectorRow> rowDatas) {
		super(rowDatas, new RowComparator(), 0);
		for (VariableRightsSelectorRow rowData : rowDatas) {
			this.rowDatas.put(rowData.getGlobalId(),rowData);
		}
	}

	@Override
	protected Object createGroupHead(Object[] groupdata, int index, int col) {
		// The group header is labelled with the block name of the group's first row.
		VariableRightsSelectorRow rowData = (VariableRightsSelectorRow) groupdata[0];
		return new GroupSelectorRow(rowData.getBlockName());
	}
	
	/**
	 * Restituisce un dato per GlobalId
	 * 
	 * @param globalId
	 * @return
	 */
	public VariableRightsSelectorRow getData(String globalId) {
		return rowDatas.get(globalId);
	}
	
	/**
	 * Restituisce tutti i dati
	 * @return
	 */
	public Collection<VariableRightsSelectorRow> getData() {
		return rowDatas.values();
	}
	
	/**
	 * Aggiorna i valori di tutti i dati dal dataBuffer
	 */
	public void updateValues() {
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		for (VariableRightsSelectorRow rowData : rowDatas.values()) {
			String globalId = rowData.getGlobalId();
			// When the buffer has no data for an id, only quality is set to false; value and last
			// update time keep their earlier values.
			if (dataBuffer.dataExists(globalId)) {
				Data data = dataBuffer.getData(globalId);
				rowData.setQuality(data.isQuality());
				rowData.setValue(data.getValue());
				rowData.setLastValidUpdateTime(data.getLastValidUpdateTime());
			} else {
				rowData.setQuality(false);
			}
		}
	}
}
