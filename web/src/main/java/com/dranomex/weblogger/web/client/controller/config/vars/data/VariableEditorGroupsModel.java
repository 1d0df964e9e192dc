/*
 * Grid model that groups variable editor rows by block name and keeps an index of the same rows by
 * global id. The constructor hands the list to the grouping base class with the
 * block-then-description comparator, then fills the index. The counters, lookups and updateValues
 * all work from that index, and updateValues refreshes live data on the rows in place.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.GroupsModelArray;

@SuppressWarnings("serial")
public class VariableEditorGroupsModel extends GroupsModelArray {

	/**
	 * Keyed by global id. If two rows share an id, the later one replaces the earlier here, while
	 * both stay in the grouped list.
	 */
	private final Map<String, VariableEditorRowModel> rowDatas = new HashMap<String, VariableEditorRowModel>();

	VariableEditorGroupsModel(final List<VariableEditorRowModel> rowDatas) {
		super(rowDatas, new VariableEditorGroupComparator(), 0);
		for (final VariableEditorRowModel rowData : rowDatas) {
			this.rowDatas.put(rowData.getGlobalId(), rowData);
		}
	}

	@Override
	protected Object createGroupHead(final Object[] groupdata, final int index, final int col) {
		final VariableEditorRowModel rowData = (VariableEditorRowModel) groupdata[0];
		return new GroupEditorRow(rowData.getBlockName());
	}

	/**
	 * Passing true counts rows with reading enabled and false counts the rest, so the two results
	 * add up to the number of indexed rows.
	 */
	public int countReadingEnabledVariables(final boolean enabled) {
		int count = 0;
		for (final VariableEditorRowModel rowData : rowDatas.values()) {
			if (rowData.isReadingEnabled() == enabled) {
				count++;
			}
		}
		return count;
	}

	public int countLoggingEnabledVariables(final boolean enabled) {
		int count = 0;
		for (final VariableEditorRowModel rowData : rowDatas.values()) {
			if (rowData.isLoggingEnabled() == enabled) {
				count++;
			}
		}
		return count;
	}

	public int countAlarmEnabledVariables(final boolean enabled) {
		int count = 0;
		for (final VariableEditorRowModel rowData : rowDatas.values()) {
			// Rows without alarms are counted for neither true nor false.
			if (rowData.hasAlarms() && (rowData.isAlarmEnabled() == enabled)) {
				count++;
			}
		}
		return count;
	}

	public VariableEditorRowModel getData(final String globalId) {
		return rowDatas.get(globalId);
	}

	public Collection<VariableEditorRowModel> getData() {
		return rowDatas.values();
	}

	public void updateValues() {
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		final DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		for (final VariableEditorRowModel rowData : rowDatas.values()) {
			final String globalId = rowData.getGlobalId();
			// Rows with reading disabled keep whatever values they held before.
			if (xvarService.isReadEnabled(globalId)) {
				final Data data = dataBuffer.getData(globalId);
				rowData.setQuality(data.isQuality());
				rowData.setDataBufferValue(data.getValue());
				rowData.setLastValidUpdateTime(data.getLastValidUpdateTime());
			}
		}
	}

}
