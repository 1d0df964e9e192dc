/*
 * Grouped ZK model of device variable rows: rows are grouped by block name and sorted within a
 * group by description, and each group's head becomes a GroupSelectorRow that the renderer shows
 * as a label. It also indexes the rows by global id, so callers can fetch one row and refresh live
 * values from the data buffer before re-rendering.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.ui.util.XmodDeviceBlockNameComparator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.GroupComparator;
import org.zkoss.zul.GroupsModelArray;

public class VariableSelectorModel extends GroupsModelArray {
	
	private static final long serialVersionUID = 9113843139087413369L;

	private static class RowComparator implements GroupComparator {
    	
    	private final XmodDeviceBlockNameComparator blockNameComparator = new XmodDeviceBlockNameComparator();

    	@Override
    	public int compare(Object o1, Object o2) {
    		// Rows in different blocks are ordered by the block name comparator; only rows in the
    		// same block fall through to the description order.
    		int ord = compareGroup(o1, o2);
    		if(ord != 0) {
    			return ord;
    		}
            VariableSelectorRow r1 = (VariableSelectorRow) o1;
            VariableSelectorRow r2 = (VariableSelectorRow) o2;
            String n1 = r1.getDescription();
            String n2 = r2.getDescription();
            // A null description sorts first, e.g. null against "Alpha" gives -1; two nulls are
            // equal.
            if (n1 == null) {
                return (n2 == null) ? 0 : -1;
            } else if (n2 == null) {
                return 1;
            }
            return n1.compareToIgnoreCase(n2);
   		}
        
        public int compareGroup(Object o1, Object o2) {
			VariableSelectorRow r1 = (VariableSelectorRow) o1;
			VariableSelectorRow r2 = (VariableSelectorRow) o2;
	    	return blockNameComparator.compare(r1.getBlockName(), r2.getBlockName());
        }
    }
    
    private final Map<String, VariableSelectorRow> rowDatas = new HashMap<String, VariableSelectorRow>();

    @SuppressWarnings("unchecked")
	VariableSelectorModel(List<VariableSelectorRow> rowDatas) {
        super(rowDatas, new RowComparator(), 0);
        
        // Keyed by global id, so a repeated id keeps only the last row in the map, while the grid
        // still gets every row.
        for (VariableSelectorRow rowData : rowDatas) {
         	this.rowDatas.put(rowData.getGlobalId(), rowData);
        }
    }

	@Override
	protected Object createGroupHead(Object[] groupdata, int index, int col) {
		VariableSelectorRow rowData = (VariableSelectorRow) groupdata[0];
		return new GroupSelectorRow(rowData.getBlockName());
	}
    
    public VariableSelectorRow getData(String globalId) {
    	return rowDatas.get(globalId);
    }

    public Collection<VariableSelectorRow> getData() {
    	return rowDatas.values();
    }
    
	public void updateValues() {
    	DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        for(VariableSelectorRow rowData : rowDatas.values()) {
        	String globalId = rowData.getGlobalId();
        	if(dataBuffer.dataExists(globalId)) {
        		Data data = dataBuffer.getData(globalId);
        		rowData.setQuality(data.isQuality());
        		rowData.setValue(data.getValue());
        		rowData.setLastValidUpdateTime(data.getLastValidUpdateTime());
        	} else {
        		// Data missing from the buffer only clears quality; the value and last valid
        		// update time keep their old contents.
        		rowData.setQuality(false);
        	}
        }
    }

}
