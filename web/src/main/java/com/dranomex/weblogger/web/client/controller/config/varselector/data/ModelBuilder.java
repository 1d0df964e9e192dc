/*
 * Builds the list models behind the variable selector popups, one for device variables and one for
 * virtual variables. Both paths gather global ids from a service fetched from the registry and add
 * back those requested ids that the lookup with false also lists. They pass the merged set through
 * each filter, then keep only ids whose description or global id contains the filter text. Each
 * kept id becomes a row whose selected flag is whether the id is in the selected set.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelBuilder {
	
	private static final Logger logger = LoggerFactory.getLogger(ModelBuilder.class);
	
	@SuppressWarnings("serial")
	public static VariableSelectorModel createVariableSelectorModel(int deviceId, final String openBlockName, List<VariableFilter> variableFilters, Set<String> selectedVariables, Set<String> dontExcludeVariables, String filterText) {
		logger.debug("Creazione modello");
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		List<VariableSelectorRow> rowDatas = new ArrayList<VariableSelectorRow>();
		
        // Ids in dontExcludeVariables are added only if the lookup with false also returns them; a
        // null dontExcludeVariables adds nothing, since intersection then returns an empty set.
        Set<String> deviceGlobalIds = xvarService.getGlobalIds(deviceId, true);
        Set<String> deviceDontExcludeGlobalIds = intersection(dontExcludeVariables, xvarService.getGlobalIds(deviceId, false));
        deviceGlobalIds = union(deviceGlobalIds, deviceDontExcludeGlobalIds);
        
        // Filters run after the union, so the added ids are filtered too; a null list skips
        // filtering.
        if (variableFilters!=null) {
        	for (VariableFilter filter : variableFilters) {
        		filter.filter(deviceGlobalIds);
        	}
        }
        
        for (String globalId : deviceGlobalIds) {
            String blockName = xvarService.getVariableBlockName(globalId);
            String engUnit = xvarService.getVariableEngUnit(globalId);
            Item item = xvarService.getItem(globalId);
            
            if ((checkFilterText(filterText, item.getXvarElement().getDescription(),
					globalId))) {
            	// selectedVariables must not be null, because contains is called on it for every
            	// kept id.
            	rowDatas.add(new VariableSelectorRow(item, blockName, engUnit, selectedVariables.contains(globalId), xvarService.getReturnDataType(globalId)));
            }
        }

        logger.debug("Selezionate {} variabili per il modello", rowDatas.size());
		return new VariableSelectorModel(rowDatas) {
			
			@Override
			protected boolean createGroupClose(Object[] groupdata, int index, int col) {
				if (openBlockName == null || openBlockName.isEmpty()) {
					return super.createGroupClose(groupdata, index, col);
				} else {
					VariableSelectorRow rowData = (VariableSelectorRow) groupdata[0];
					return !openBlockName.equalsIgnoreCase(rowData.getBlockName());
				}
			}
		};
	}

	/**
	 * Returns true when no filter text is given or when it is contained in the
	 * lower-cased description or global id.
	 */
	private static Boolean checkFilterText(String filterText,
			String description, String globalId) {
		// Example: "temp" matches the description "Tank Temp" once it is lower-cased to "tank
		// temp".
		Boolean inserisci = true;
		if(filterText!=null && !StringUtils.isEmpty(filterText)){
			if(description.toLowerCase().contains(filterText)||globalId.toLowerCase().contains(filterText)){
			} else
				{
				inserisci = false;
			} 
		}
		return inserisci;
	}

	public static VirtualVariableSelectorModel createVirtualVariableSelectorModel(List<VariableFilter> variableFilters, Set<String> selectedVariables, Set<String> dontExcludeVariables, String filterText) {

    	XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
    	
        Set<String> vvarGlobalIds = xvvarService.getGlobalIds(true);
        // Same merge as the device path: requested ids are added only where the lookup with false
        // also lists them.
        Set<String> vvarDontFilterGlobalIds = intersection(dontExcludeVariables, xvvarService.getGlobalIds(false));
        vvarGlobalIds = union(vvarGlobalIds, vvarDontFilterGlobalIds);
        
        if (variableFilters!=null) {
        	for (VariableFilter filter : variableFilters) {
        		filter.filter(vvarGlobalIds);
        	}
        }

        List<VirtualVariableSelectorRow> rowDatas = new ArrayList<VirtualVariableSelectorRow>();
        for (String globalId : vvarGlobalIds) {
        	Xvvar xvvar = xvvarService.getVirtualVar(globalId);
        	VirtualVariableSelectorRow var = new VirtualVariableSelectorRow(xvvar, selectedVariables.contains(globalId));
            if ((checkFilterText(filterText, var.getDescription(), globalId))) {
            	rowDatas.add(var);
            }
        }
        return new VirtualVariableSelectorModel(rowDatas);
	}
	
    private static Set<String> intersection(Set<String> set1, Set<String> set2) {
        Set<String> result = new HashSet<String>();
        // A null input yields an empty set; otherwise the result is a new set, so neither input is
        // changed.
        if (set1 == null || set2 == null) {
            return result;
        }
        
        result.addAll(set1);
        result.retainAll(set2);
        return result;
    }

    private static Set<String> union(Set<String> set1, Set<String> set2) {
        Set<String> result = new HashSet<String>();
        result.addAll(set1);
        result.addAll(set2);
        return result;
    }

}
