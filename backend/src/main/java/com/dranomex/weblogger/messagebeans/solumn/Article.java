/*
 * Holds an article list that the constructor seeds with one DataList entry, whose Data record
 * takes alias and item name from the label text and article id from the label code.
 */
package com.dranomex.weblogger.messagebeans.solumn;

import java.util.ArrayList;
import java.util.List;

public class Article {
	private List<DataList> dataList;
	private String name;
	
	public Article(String label_text, String station_code, String label_code) {
		this.dataList = new ArrayList<DataList>();
		
		Data d = new Data();
		d.setALIAS(label_text);
		d.setITEM_NAME(label_text);
		d.setARTICLE_ID(label_code);
		
		DataList dl = new DataList();
		dl.setData(d);
		dl.setId(label_code);
		dl.setName(label_text);
		dl.setStationcode(station_code);
		
		this.dataList.add(dl);
	}
	
	/**
	 * Replaces the constructor's entry; name stays null until setName.
	 */
	public void setDatalist(List<DataList> data_list) {
		this.dataList = data_list;
	}
	
	public List<DataList> getDataList() {
		return dataList;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
};
