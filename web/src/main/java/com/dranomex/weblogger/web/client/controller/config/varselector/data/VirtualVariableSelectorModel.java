/*
 * Flat ZK list model of virtual variable rows, shown in order of description ignoring case. A map
 * from global id to row serves lookups and the refresh of live values from the data buffer.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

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

public class VirtualVariableSelectorModel extends ListModelList {
	
	private static class RowComparator implements Comparator<VirtualVariableSelectorRow> {
    	@Override
    	public int compare(VirtualVariableSelectorRow r1, VirtualVariableSelectorRow r2) {
            // Compares descriptions ignoring case, e.g. "alpha" before "Beta".
            return r1.getDescription().compareToIgnoreCase(r2.getDescription());
        }
    }
    
    private final Map<String, VirtualVariableSelectorRow> rowDatas = new HashMap<String, VirtualVariableSelectorRow>();

    @SuppressWarnings("unchecked")
	VirtualVariableSelectorModel(List<VirtualVariableSelectorRow> rowDatas) {
        // The grid receives a sorted copy, so the caller's list keeps its order; the map below is
        // filled from that original list.
        super(getOrderedData(rowDatas));
        
        for (VirtualVariableSelectorRow rowData : rowDatas) {
         	// A duplicate global id keeps only the last row in the map.
         	this.rowDatas.put(rowData.getGlobalId(), rowData);
        }
    }
    
	private static List<VirtualVariableSelectorRow> getOrderedData(List<VirtualVariableSelectorRow> data) {
		List<VirtualVariableSelectorRow> sortedData = Lists.newArrayList(data);
		Collections.sort(sortedData, new RowComparator());
		return sortedData;
	}

	public VirtualVariableSelectorRow getData(String globalId) {
    	return rowDatas.get(globalId);
    }

    public Collection<VirtualVariableSelectorRow> getData() {
    	return rowDatas.values();
    }
    
	public void updateValues() {
    	DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        for(VirtualVariableSelectorRow rowData : rowDatas.values()) {
        	String globalId = rowData.getGlobalId();
        	if(dataBuffer.dataExists(globalId)) {
        		Data data = dataBuffer.getData(globalId);
        		rowData.setQuality(data.isQuality());
        		rowData.setValue(data.getValue());
        		rowData.setLastValidUpdateTime(data.getLastValidUpdateTime());
        	} else {
        		// Only quality is cleared when the buffer lacks the id; the previous value and
        		// update time stay.
        		rowData.setQuality(false);
        	}
        }
    	
    }

}
