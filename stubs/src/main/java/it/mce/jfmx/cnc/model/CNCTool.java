/*
 * Stand-in for the MCE jfmx CNC tool library (it.mce.jfmx, proprietary, not available):
 * a tool of the CNC tool table (number and name).
 */

package it.mce.jfmx.cnc.model;

public class CNCTool {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "[" + id + "," + (name != null ? name : "") + "]";
	}
}
