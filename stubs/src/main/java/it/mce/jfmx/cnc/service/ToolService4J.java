/*
 * Stand-in for the MCE jfmx CNC tool library (it.mce.jfmx, proprietary, not available):
 * the tool-table service of a CNC. The vendor connection is not available: the table is kept in
 * memory (getTool, createTool, deleteTool are the names the xmod catalogues call by reflection).
 */

package it.mce.jfmx.cnc.service;

import it.mce.jfmx.cnc.model.CNCTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToolService4J {

	private final String address;
	private final Map<Integer, CNCTool> tools = new ConcurrentHashMap<>();

	public ToolService4J(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/** the tool with the number, or an empty tool with that number */
	public CNCTool getTool(int id) {
		CNCTool t = tools.get(id);
		if (t == null) {
			t = new CNCTool();
			t.setId(id);
		}
		return t;
	}

	public void createTool(CNCTool tool) {
		tools.put(tool.getId(), tool);
	}

	public void deleteTool(int id) {
		tools.remove(id);
	}

	public void close() {
		tools.clear();
	}
}
