/*
 * Builds one boolean coil variable for each SpecialVariableEnum value and places them at
 * consecutive coil addresses after the highest coil address already in the given list. A special
 * variable whose id is already used by the given list is skipped.
 */
package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.mgateway.SpecialVariableEnum;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.modbusgw.Variable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory che elenca tutte le variabili "speciali" del ModbusGW.
 */
public abstract class SpecialVariablesFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(SpecialVariablesFactory.class);
	
	/**
	 * Restituisce la lista di variabili "speciali" del ModbusGW.
	 * 
	 * @param otherVariables List di variabili già mappate
	 * @return Lista di Variable "speciali"
	 */
	public static List<Variable> createVariables(List<Variable> otherVariables) {
		// Addresses start one past the highest existing coil. For example, coils at 3 and 10 give
		// a first special address of 11, while a list with no coil above 1 gives 2.
		int address = getBiggerCoilAddress(otherVariables) + 1;
		List<Variable> result = new ArrayList<>();
		for (SpecialVariableEnum specialVar : SpecialVariableEnum.values()) {
			int variableId = specialVar.getVariableId();
			// A clash only logs an error and drops that special variable. The address is not
			// advanced, so the next special variable takes the free slot.
			if (isUsed(otherVariables, variableId)) {
				logger.error("VariableId {} già in uso", variableId);
			} else {
				Variable newVar = createVariable(address++, variableId, specialVar);
				result.add(newVar);
			}
		}
		return result;
	}
	
	private static Variable createVariable(int address, int id, SpecialVariableEnum specialVar) {
		logger.debug("Creazione variabile speciale {}", specialVar.getName());
		Variable gwVariable = new Variable();
		gwVariable.setAddress(address);
		gwVariable.setArea(ModbusAreaType.COIL);
		gwVariable.setDataType(ModbusDataType.BOOLEAN);
		gwVariable.setName(specialVar.getName());
		gwVariable.setReturnDataType(ReturnDataType.BOOLEAN);
		gwVariable.setVariableId(id);
		return gwVariable;
	}
	
	/**
	 * Only COIL variables count, and the floor is 1, so an empty list or a list without coils
	 * still yields 1.
	 */
	private static int getBiggerCoilAddress(List<Variable> otherVariables) {
		int address = 1;
		for (Variable v : otherVariables) {
			if (v.getArea() == ModbusAreaType.COIL && v.getAddress().intValue() > address) {
				address = v.getAddress().intValue();
			}
		}
		return address;
	}
	
	/**
	 * Variable ids are checked across every area, not just coils.
	 */
	private static boolean isUsed(List<Variable> otherVariables, int variableId) {
		for (Variable v : otherVariables) {
			if (v.getVariableId() == variableId) {
				return true;
			}
		}
		return false;
	}
}
