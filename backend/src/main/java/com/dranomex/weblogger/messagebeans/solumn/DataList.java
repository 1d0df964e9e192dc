/*
 * A bean with no logic: four fields read and written through plain accessors, all null until set.
 */
package com.dranomex.weblogger.messagebeans.solumn;

/**
 * One entry of an Article's dataList: the station it belongs to, the article id and name, and the
 * article fields in data.
 */
public class DataList {
	private String stationCode;
	private String id;
	private String name;
	private Data data;

	/**
	 * The accessor pair is named getStationcode/setStationcode, so bean introspection, and mappers
	 * that rely on it, see a property called stationcode, not stationCode.
	 */
	public String getStationcode() {
		return stationCode;
	}

	public void setStationcode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
