package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.GroupsModelArray;

public class OpcuaGroupsModel extends GroupsModelArray {

	/**
	 * The field initializer runs after super() and before this body, so the map exists in the
	 * loop. If two rows share a global id, the later row replaces the earlier.
	 */
	OpcuaGroupsModel(List<OpcuaGridRowModel> rowDatas) {
		super(rowDatas, new OpcuaComparator(), 0);

		for (OpcuaGridRowModel rowData : rowDatas) {
			this.rowDatas.put(rowData.getGlobaId(), rowData);
		}
	}

	/** Map from variable ID to variable data. */
	private final Map<String, OpcuaGridRowModel> rowDatas = new HashMap<>();

	@Override
	protected Object createGroupHead(Object[] groupdata, int index, int col) {
		OpcuaGridRowModel opcuadata = (OpcuaGridRowModel) groupdata[0];
		// The group head takes the description of the first row in the group.
		return new GroupOpcuaRow(opcuadata.getDescription());
	}

	/** Returns a row object by the variable (param ID). */
	public OpcuaGridRowModel getData(String globalId) {
		return this.rowDatas.get(globalId);

	}

	/** Returns a collection of variable data. */
	public Collection<OpcuaGridRowModel> getData() {
		return this.rowDatas.values();
	}

	/** Returns a variable name  by the variable (param ID). */
	public String getVariableName(String globalId) {
		// An unknown id makes get return null, so this call fails with a NullPointerException.
		return this.rowDatas.get(globalId).getVariableName();
	}

}
