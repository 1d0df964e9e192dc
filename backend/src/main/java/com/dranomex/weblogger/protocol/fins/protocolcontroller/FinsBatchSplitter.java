/*
 * Groups FINS variables into read batches. The constructor splits the input list by data type,
 * then splits each part by memory area, so every group shares one type and one area. A group whose
 * hexadecimal addresses span less than 500 becomes one BatchReadData. A wider group is cut into
 * 500-address windows that start at its lowest address, with one batch for each window that is not
 * empty. The batches are complete once the constructor returns and are read through getBatches.
 */
package com.dranomex.weblogger.protocol.fins.protocolcontroller;

import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsDataType;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinsBatchSplitter {

	private static final Logger logger = LoggerFactory.getLogger(FinsBatchSplitter.class);
	/**
	 * This is both the widest address span a single batch may cover and the element count stored
	 * in every batch.
	 */
	private short MAX_BATCH_SIZE = 500;
	private List<BatchReadData> batchList;
	private Collection<List<Variable>> toReturn = new ArrayList<>();
	
	public FinsBatchSplitter(List<Variable> variables) {
		
		this.batchList = new ArrayList<BatchReadData>();
		
		// An empty input list leaves no groups after the splits, so getBatches returns an empty
		// list.
		toReturn.add(variables);
		
		toReturn = splitByDataType(toReturn);
		toReturn = splitByMemArea(toReturn);
		
		for(List<Variable> vars: toReturn) {
			
			// The first element stands for the whole group, because after both splits each group
			// is non-empty and uniform in area and type.
			String memArea = ((FinsVariable)vars.get(0)).getMemArea();
			FinsDataType dataType = ((FinsVariable)vars.get(0)).getFinsDataType();
			
			// Example: addresses 0x10 and 0x1F0 parse to 16 and 496. Their span is 480, which is
			// under 500, so they form one batch.
			if ( traslateAddress(getVarWithMaxAddress(vars)) - traslateAddress(getVarWithMinAddress(vars)) < MAX_BATCH_SIZE ) {
				batchList.add( new BatchReadData(	memArea, 
									dataType, 
									getVarWithMinAddress(vars),
									MAX_BATCH_SIZE,
									vars) );
			}
			else {
				// Example: 0x10 (16) and 0x210 (528) span 512. The first window is [16,516) and
				// holds 16. The next is [516,1016) and holds 528. After that addr is 1016, which
				// exceeds 528, so the loop stops.
				int addr = traslateAddress(getVarWithMinAddress(vars));
				
				// one batch per address window, starting at the lowest address inside that window
				do {
					List<Variable> intervalVars = getVariablesBetweenInterval(vars, addr, addr + MAX_BATCH_SIZE);
					// A window with no variables is skipped, so gaps in the address range make no
					// empty batches.
					if (!intervalVars.isEmpty()) {
						batchList.add( new BatchReadData(	memArea, 
											dataType, 
											getVarWithMinAddress(intervalVars),
											MAX_BATCH_SIZE,
											intervalVars) );
					}
					addr += MAX_BATCH_SIZE;
				}while(addr <= traslateAddress(getVarWithMaxAddress(vars)));
			}
			
		}
	}
	
	/**
	 * The interval is half-open: startAddr is included and endAddr is not, so neighbouring windows
	 * never share a variable. The input order is kept.
	 */
	private List<Variable> getVariablesBetweenInterval(List<Variable> vars, int startAddr, int endAddr) {
		List<Variable> toReturn = new ArrayList<Variable>();
		
		for(Variable var: vars) {
			FinsVariable FinsVar = (FinsVariable) var;
			
			if (traslateAddress(FinsVar) >= startAddr && traslateAddress(FinsVar) < endAddr)
				toReturn.add(var);
		}
		
		return toReturn;
	}

	/**
	 * Puts each input list's variables into buckets by data type and adds every bucket as a
	 * separate list. The order of the buckets follows HashMap iteration.
	 */
	private Collection<List<Variable>> splitByDataType(Collection<List<Variable>> variables){
		
		Map<FinsDataType, List<Variable>> variablesByDataType = new HashMap<FinsDataType, List<Variable>>();
		Collection<List<Variable>> toReturn = new ArrayList<List<Variable>>();
		
		for(List<Variable> list: variables) {

			for(Variable var: list) {
				FinsVariable FinsVar = (FinsVariable) var;
				FinsDataType dataType = FinsVar.getFinsDataType();
				List<Variable> dataTypeList = variablesByDataType.get(dataType);
				
				if (dataTypeList==null) 
					dataTypeList = new ArrayList<Variable>();
				
				dataTypeList.add(var);
				variablesByDataType.put(dataType, dataTypeList);
				
			}
			
			toReturn.addAll(variablesByDataType.values());
			// addAll has already copied the bucket references, so clearing the map only keeps
			// buckets from one input list from mixing with the next.
			variablesByDataType.clear();
		}
		
		return toReturn;
	}
	
	/**
	 * Does the same bucketing keyed on memory area. Run on the type groups, it refines each one.
	 */
	private Collection<List<Variable>> splitByMemArea(Collection<List<Variable>> variables){
		
		Map<String, List<Variable>> variablesByMemArea = new HashMap<String, List<Variable>>();
		Collection<List<Variable>> toReturn = new ArrayList<List<Variable>>();
		
		for(List<Variable> list: variables) {

			for(Variable var: list) {
				FinsVariable FinsVar = (FinsVariable) var;
				String memArea = FinsVar.getMemArea();
				List<Variable> memAreaList = variablesByMemArea.get(memArea);
				
				if (memAreaList==null) 
					memAreaList = new ArrayList<Variable>();
				
				memAreaList.add(var);
				variablesByMemArea.put(memArea, memAreaList);
				
			}
			
			toReturn.addAll(variablesByMemArea.values());
			variablesByMemArea.clear();
		}
		
		return toReturn;
	} 
	
	/**
	 * Returns the first variable with the lowest parsed address, so ties keep the earlier one. An
	 * empty list gives null.
	 */
	private FinsVariable getVarWithMinAddress(List<Variable> variables) {
		FinsVariable toReturn = null;
		int min = Integer.MAX_VALUE;
		for(Variable var: variables) {
			FinsVariable FinsVar = (FinsVariable) var;
			if ( traslateAddress(FinsVar) < min) {
				min = traslateAddress(FinsVar);
				toReturn = FinsVar;
			}
		}
		return toReturn;
	}
	
	/**
	 * Mirrors getVarWithMinAddress, starting from Integer.MIN_VALUE and keeping the first highest
	 * address.
	 */
	private FinsVariable getVarWithMaxAddress(List<Variable> variables) {
		FinsVariable toReturn = null;
		int max = Integer.MIN_VALUE;
		for(Variable var: variables) {
			FinsVariable FinsVar = (FinsVariable) var;
			if ( traslateAddress(FinsVar) > max) {
				max = traslateAddress(FinsVar);
				toReturn = FinsVar;
			}
		}
		return toReturn;
	}
	
	public List<BatchReadData> getBatches() {
		return batchList;
	}

	/**
	 * Parses the address text as hexadecimal, so "1F4" gives 500. Text that fails to parse is
	 * logged and counts as address 0.
	 */
	private int traslateAddress(FinsVariable var) {
		int addr = 0;
		try {
			addr = Integer.parseInt( var.getAddress(), 16 );
		}
		catch (NumberFormatException e) {
			logger.error(e.getMessage());
		}
		
		return addr;
	}
}
