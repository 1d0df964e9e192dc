package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.ListModelList;

/**
 * 
 * Represents the list model for the virtual variable rights selector.
 * 
 */
public class VirtualVariableRightsSelectorModel extends ListModelList {

	/**
	 * Orders rows by description, ignoring case. A row whose description is null makes the sort
	 * throw.
	 */
	private static class RowComparator implements Comparator<VirtualVariableRightsSelectorRow> {

		@Override
		public int compare(VirtualVariableRightsSelectorRow r1, VirtualVariableRightsSelectorRow r2) {

			return (r1.getDescription()).compareToIgnoreCase(r2.getDescription());

		}

	}

	/**
	 * Map of {@link VirtualVariableRightsSelectorRow} indexed by global id
	 */
	private final Map<String, VirtualVariableRightsSelectorRow> rowDatas = new HashMap<String, VirtualVariableRightsSelectorRow>();

	/**
	 * Constructs an instance of VirtualVariableRightsSelectorModel with the
	 * given list of VirtualVariableRightsSelectorRow
	 * 
	 * @param rowDatas The list of VirtualVariableRightsSelectorRow for the list
	 */
	VirtualVariableRightsSelectorModel(List<VirtualVariableRightsSelectorRow> rowDatas) {
		// The list model receives a sorted copy, and the map is filled from the caller's list. If
		// two rows share a global id, both are shown, but the map keeps only the later one.
		super(getOrderedData(rowDatas));

		for (VirtualVariableRightsSelectorRow rowData : rowDatas)
			this.rowDatas.put(rowData.getGlobalId(), rowData);
	}

	private static List<VirtualVariableRightsSelectorRow> getOrderedData(List<VirtualVariableRightsSelectorRow> data) {
		List<VirtualVariableRightsSelectorRow> sortedData = Lists.newArrayList(data);

		Collections.sort(sortedData, new RowComparator());
		return sortedData;
	}

	/**
	 * Retrieves a row data to enable data lookup
	 * 
	 * @param globalId The global id
	 * @return The {@link VirtualVariableRightsSelectorRow} setted inside the
	 *         row
	 */

	public VirtualVariableRightsSelectorRow getData(String globalId) {
		// Returns null for a global id that is not registered.
		return rowDatas.get(globalId);
	}

	/**
	 * @return The list of registered VirtualVariableRightsSelectorRow
	 */
	public Collection<VirtualVariableRightsSelectorRow> getData() {
		// A live view of the map, in hash order and not in display order.
		return this.rowDatas.values();
	}

	/**
	 * Updates the latest values of the variable
	 */
	public void updateValues() {

		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		// Changes the row objects in place. The list model holds the same instances, so no
		// re-insertion is needed.
		for (VirtualVariableRightsSelectorRow rowData : rowDatas.values()) {

			String globalId = rowData.getGlobalId();

			if (dataBuffer.dataExists(globalId)) {

				Data data = dataBuffer.getData(globalId);

				rowData.setQuality(data.isQuality());
				rowData.setValue(data.getValue());
				rowData.setLastValidUpdateTime(data.getLastValidUpdateTime());

			} else
				rowData.setQuality(false);

		}

	}

}
