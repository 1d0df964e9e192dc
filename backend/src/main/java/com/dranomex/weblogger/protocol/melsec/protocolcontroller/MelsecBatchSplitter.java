/*
 * Groups a list of Melsec variables into read batches, each covering one block of addresses. The
 * constructor does all the work: it splits the input by data type, then splits each of those
 * groups by memory area. It then cuts each resulting group into windows of at most 500 addresses
 * and records each non-empty one as a BatchReadData in batchList. Addresses are compared as
 * numbers through traslateAddress, which reads some memory areas as hex. getBatches returns the
 * list built during construction.
 */
package com.dranomex.weblogger.protocol.melsec.protocolcontroller;

import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecDataType;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelsecBatchSplitter {

	private static final Logger logger = LoggerFactory.getLogger(MelsecBatchSplitter.class);
	
	/**
	 * Width of each address window, and also the maxElementsToRead value passed for every batch.
	 */
	private short MAX_BATCH_SIZE = 500;
	
	private List<BatchReadData> batchList;
	
	/**
	 * Starts as the whole input in one group and is replaced by each split in turn. After the two
	 * splits, each group shares one data type and one memory area.
	 */
	private Collection<List<Variable>> toReturn = new ArrayList<List<Variable>>();
	
	/**
	 * An empty input list yields no groups after splitting, so no batches are built.
	 */
	public MelsecBatchSplitter(List<Variable> variables) {	
		batchList = new ArrayList<BatchReadData>();
		toReturn.add(variables);
		toReturn = splitByDataType(toReturn);
		toReturn = splitByMemArea(toReturn);
		for (List<Variable> vars : toReturn) {
			// Both splits have run, so the first variable's area and type stand for the whole
			// group.
			String memArea = ((MelsecVariable)vars.get(0)).getMemArea();
			MelsecDataType dataType = ((MelsecVariable)vars.get(0)).getMelsecDataType(); 
			// When the span fits, one batch starts at the lowest address and holds the whole
			// group; for example, addresses 100 and 599 give a span of 499 and a single batch.
			if (traslateAddress(getVarWithMaxAddress(vars)) - traslateAddress(getVarWithMinAddress(vars)) < MAX_BATCH_SIZE) {
				batchList.add(new BatchReadData(memArea, dataType, getVarWithMinAddress(vars), MAX_BATCH_SIZE, vars));
			} else {
				// Otherwise the group is walked in 500-wide windows from the lowest address. For
				// addresses 100 and 650, windows [100,600) and [600,1100) are tried, then addr
				// reaches 1100, which is past 650, and the loop stops. Windows with no variables
				// are skipped.
				int addr = traslateAddress(getVarWithMinAddress(vars));
				do {
					List<Variable> window = getVariablesBetweenInterval(vars, addr, addr + MAX_BATCH_SIZE);
					if (!window.isEmpty()) {
						batchList.add(new BatchReadData(memArea, dataType, getVarWithMinAddress(window), MAX_BATCH_SIZE, window));
					}
					addr += MAX_BATCH_SIZE;
				} while (addr <= traslateAddress(getVarWithMaxAddress(vars)));
			}
		}
	}
	
	/**
	 * Start is inclusive and end exclusive, so adjacent windows never share a variable; the input
	 * order is kept.
	 */
	private List<Variable> getVariablesBetweenInterval(List<Variable> vars, int startAddr, int endAddr) {
		List<Variable> toReturn = new ArrayList<Variable>();
		for (Variable var : vars) {
			MelsecVariable melsecVar = (MelsecVariable) var;
			if (traslateAddress(melsecVar) >= startAddr && traslateAddress(melsecVar) < endAddr) {
				toReturn.add(var);
			}
		}
		return toReturn;
	}
	
	/**
	 * Each input list is grouped on its own and the map is cleared after it, so variables from
	 * different input lists are never put in the same group. Group order follows HashMap iteration
	 * and is not defined.
	 */
	private Collection<List<Variable>> splitByDataType(Collection<List<Variable>> variables) {
		Map<MelsecDataType, List<Variable>> variablesByDataType = new HashMap<MelsecDataType, List<Variable>>();
		Collection<List<Variable>> toReturn = new ArrayList<List<Variable>>();
		for (List<Variable> list : variables) {
			for (Variable var : list) {
				MelsecVariable melsecVar = (MelsecVariable) var;
				MelsecDataType dataType = melsecVar.getMelsecDataType();
				List<Variable> dataTypeList = variablesByDataType.get(dataType);
				if (dataTypeList == null) {
					dataTypeList = new ArrayList<Variable>();
				}
				dataTypeList.add(var);
				variablesByDataType.put(dataType, dataTypeList);
			}
			toReturn.addAll(variablesByDataType.values());
			variablesByDataType.clear();
		}
		return toReturn;
	}
	
	/**
	 * Works the same way as splitByDataType but keys on memory area; run on the type groups, it
	 * leaves groups that share both type and area.
	 */
	private Collection<List<Variable>> splitByMemArea(Collection<List<Variable>> variables) {
		Map<String, List<Variable>> variablesByMemArea = new HashMap<String, List<Variable>>();
		Collection<List<Variable>> toReturn = new ArrayList<List<Variable>>();
		for (List<Variable> list : variables) {
			for (Variable var : list) {
				MelsecVariable melsecVar = (MelsecVariable) var;
				String memArea = melsecVar.getMemArea();
				List<Variable> memAreaList = variablesByMemArea.get(memArea);
				if (memAreaList == null) {
					memAreaList = new ArrayList<Variable>();
				}
				memAreaList.add(var);
				variablesByMemArea.put(memArea, memAreaList);
			}
			toReturn.addAll(variablesByMemArea.values());
			variablesByMemArea.clear();
		}
		return toReturn;
	}
		
	/**
	 * The strict comparison keeps the first of several equal addresses; an empty list returns
	 * null.
	 */
	private MelsecVariable getVarWithMinAddress(List<Variable> variables) {
		MelsecVariable toReturn = null;
		int min = Integer.MAX_VALUE;
		for (Variable var : variables) {
			MelsecVariable melsecVar = (MelsecVariable) var;
			if (traslateAddress(melsecVar) < min) {
				min = traslateAddress(melsecVar);
				toReturn = melsecVar;
			}
		}
		return toReturn;
	}
	
	/**
	 * The strict comparison keeps the first of several equal addresses; an empty list returns
	 * null.
	 */
	private MelsecVariable getVarWithMaxAddress(List<Variable> variables) {
		MelsecVariable toReturn = null;
		int max = Integer.MIN_VALUE;
		for (Variable var : variables) {
			MelsecVariable melsecVar = (MelsecVariable) var;
			if (traslateAddress(melsecVar) > max) {
				max = traslateAddress(melsecVar);
				toReturn = melsecVar;
			}
		}
		return toReturn;
	}
	
	public List<BatchReadData> getBatches() {
		return batchList;
	}
	
	/**
	 * Areas X, Y, B, W, ZR and Z are parsed as hex, and all others as decimal: address "1F" in X
	 * gives 31, while "10" in any other area gives 10. An address that fails to parse is logged
	 * and counted as 0, which can make it the lowest address in its group.
	 */
	private int traslateAddress(MelsecVariable var) {
		List<String> hexMemAreas = Arrays.asList(new String[]{"X","Y","B","W","ZR","Z"});
		try {
			if (hexMemAreas.contains(var.getMemArea())) {
				return Integer.parseInt(var.getAddress(),16);
			} else {
				return Integer.parseInt(var.getAddress());
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
			return 0;
		}
	}
}
