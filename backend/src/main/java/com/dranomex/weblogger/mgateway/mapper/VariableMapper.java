/*
 * Turns the variables of a native device, found through its xcfg id and the xmod key resolved from
 * it, into ModbusGW variables. Variables are first sorted by variableId, so assigned addresses
 * follow id order. For a device whose protocol is "modbus", ModbusVariable entries keep their own
 * address, area and type, and virtual variables are packed after them. For other protocols,
 * booleans go to coils from 1 and unmasked numerics go to holding and input from 1, using two
 * registers each. In every pass, names come from XVAR and block names from the xmod catalog.
 */
package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di mappare le variabili di un device nativo
 * in variabili di un device Modbus.<br/>
 * 
 * Le variabili di un device Modbus si trovano in 4 aree distinte:<br/>
 * coil: boolean<br/>
 * discrete: boolean<br/>
 * holding: 2 byte<br/>
 * input: 2 byte<br/>
 * 
 * Un device Modbus che non utilizza il protocollo Modbus implementa solo
 * due aree: coil e holding/input come un numero float (4 byte, quindi
 * usando una sola area)
 */
public abstract class VariableMapper {
	
	private static final Logger logger = LoggerFactory.getLogger(VariableMapper.class);
	
	/**
	 * No address above this is assigned. A variable that would need one is logged and skipped, and
	 * the address counter does not advance.
	 */
	private static final int MAX_ADDRESS = 65400;
	/**
	 * Restituisce una lista di variabili per il ModbusGW, mappate in base al 
	 * device nativo.
	 * 
	 * @param xcfgDeviceId Id del device nativo
	 * @return Lista di variabili
	 */
	public static List<Variable> mapVariables(int xcfgDeviceId) {
		XmodService catalog = WebLoggerRegistry.get(XmodService.class);
		XcfgService xcfgHandler = WebLoggerRegistry.get(XcfgService.class);
		// The xmod key held in the xcfg configuration selects the catalog device definition whose
		// variable list is mapped.
		XmodKey xmodKey = xcfgHandler.getDeviceXmodKey(xcfgDeviceId);
		Device xmodDevice = catalog.getDevice(xmodKey);
		logger.debug("Ordinamento variabili per variableId");
		// The catalog list is copied into a new LinkedList before sorting, so the sort does not
		// reorder the catalog's own list.
		List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables = 
				new LinkedList<>(xmodDevice.getVariableList().getVariable());
		Collections.sort(xmodVariables, new VariableIdComparator());
		List<Variable> gwVariables = new LinkedList<>();
		logger.debug("Creazione mappatura variabili");
		// This comparison is case-sensitive, unlike the fanuc check in mapFloatVariables, which
		// ignores case.
		if (xmodDevice.getCommunication().getProtocol().equals("modbus")) {
			gwVariables.addAll(mapModbusVariables(xcfgDeviceId, xmodVariables, xmodKey));
			// Example: if Modbus variables reach address 120, the first virtual coil, the first
			// virtual holding register and the first virtual input register all start at 128.
			// Coil, holding and input share this same base because they are separate areas.
			int nextAddress = getBiggestAddress(gwVariables) + 8; // le variabili virtuali seguono quelle Modbus
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVirtualVariables =
					getXmodVirtualVariables(xmodVariables);
			gwVariables.addAll(mapCoilVariables(xcfgDeviceId, xmodVirtualVariables, xmodKey, nextAddress));
			gwVariables.addAll(mapFloatVariables(xcfgDeviceId, xmodVirtualVariables, ModbusAreaType.HOLDING, xmodKey, nextAddress));
			gwVariables.addAll(mapFloatVariables(xcfgDeviceId, xmodVirtualVariables, ModbusAreaType.INPUT, xmodKey, nextAddress));
		} else {
			// The same sorted list feeds all three passes. Booleans land in coils, and each
			// unmasked numeric appears twice, once in holding and once in input, each numbered
			// from address 1.
			gwVariables.addAll(mapCoilVariables(xcfgDeviceId, xmodVariables, xmodKey));
			gwVariables.addAll(mapFloatVariables(xcfgDeviceId, xmodVariables, ModbusAreaType.HOLDING, xmodKey));
			gwVariables.addAll(mapFloatVariables(xcfgDeviceId, xmodVariables, ModbusAreaType.INPUT, xmodKey));
		}
		return gwVariables;
	}
	
	private static List<Variable> mapCoilVariables(int xcfgDeviceId, 
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables, XmodKey xmodKey) {
		// When no base is given, coil numbering starts at 1.
		return mapCoilVariables(xcfgDeviceId, xmodVariables, xmodKey, 1);
	}

	/**
	 * Each boolean takes one coil, so addresses run startAddress, startAddress+1 and so on in
	 * variableId order. Non-boolean variables are skipped without using an address.
	 */
	private static List<Variable> mapCoilVariables(int xcfgDeviceId, 
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables,
			XmodKey xmodKey, int startAddress) {
		logger.debug("Mappatura variabili nell'area Coil per {}", xmodKey.toString());
		XmodService catalog = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Variable> coilVars = new ArrayList<>();
		for (com.dranomex.weblogger.schema.xmod.Variable xmodVariable : xmodVariables) {
			if (!xmodVariable.getReturnDataType().equals(ReturnDataType.BOOLEAN)) {
				continue; // non mappare variabili non booleane in coil
			}
			if (startAddress > MAX_ADDRESS) { // limite di sicurezza
				logger.error("Impossibile mappare la variabile {}, indirizzi finiti", xmodVariable.getVariableId());
				continue;
			}
			logger.debug("Mappatura variabile {}", xmodVariable.getVariableId());
			Variable gwVariable = new Variable();
			gwVariable.setAddress(startAddress);
			gwVariable.setArea(ModbusAreaType.COIL);
			gwVariable.setDataType(ModbusDataType.BOOLEAN);
			gwVariable.setEngUnit(xmodVariable.getEngUnit());
			// Ottieni il nome della variabile da XVAR
			gwVariable.setName(xvarService.getItem(xcfgDeviceId, xmodVariable.getVariableId()).
					getXvarElement().getDescription());
			// The block name is looked up in the catalog by xmod key and variable id, the same way
			// in every mapping pass.
			gwVariable.setBlock(catalog.getVariableBlockName(xmodKey, xmodVariable.getVariableId()));
			gwVariable.setReturnDataType(ReturnDataType.BOOLEAN);
			gwVariable.setSigned(false);
			gwVariable.setVariableId(xmodVariable.getVariableId());
			coilVars.add(gwVariable);
			startAddress++;
		}
		return coilVars;
	}

	private static Collection<? extends Variable> mapFloatVariables(int xcfgDeviceId, 
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables,
			ModbusAreaType area, XmodKey xmodKey) {
		// When no base is given, register numbering starts at 1.
		return mapFloatVariables(xcfgDeviceId, xmodVariables, area, xmodKey, 1);
	}

	/**
	 * Each numeric variable without a value mask takes two 16-bit registers, so from start 1 they
	 * get 1, 3, 5 and so on. Non-numeric or masked variables are skipped without using an address.
	 */
	private static Collection<? extends Variable> mapFloatVariables(int xcfgDeviceId,
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables,
			ModbusAreaType area, XmodKey xmodKey, int startAddress) {
		logger.debug("Mappatura variabili come Float nell'area {}", area.value());
		XmodService catalog = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		// The device protocol is read once per call, ignoring case, and decides whether
		// FanucVariable macro handling applies.
		boolean isFanuc = xcfgService.getDevice(xcfgDeviceId).getProtocol().equalsIgnoreCase("fanuc");		
		List<Variable> gatewayVars = new ArrayList<>();
		for (com.dranomex.weblogger.schema.xmod.Variable xmodVariable : xmodVariables) {
			if (!xmodVariable.getReturnDataType().equals(ReturnDataType.NUMERIC) ||
					!StringUtils.isBlank(xmodVariable.getValueMask())) {
				continue; // solo variabili numeriche senza maschera come Float
			}
			if (startAddress > MAX_ADDRESS) { // limite di sicurezza
				logger.error("Impossibile mappare la variabile {}, indirizzi finiti", xmodVariable.getVariableId());
				continue;
			}
			logger.debug("Mappatura variabile {}", xmodVariable.getVariableId());
			Variable gwVariable = new Variable();
			boolean isFanucMacro = false;
			if (isFanuc && xmodVariable instanceof FanucVariable) {
				// Only FanucVariable instances can be macros; other types of a fanuc device, such
				// as virtual variables, are mapped as FLOAT.
				FanucVariable fanucVariable = (FanucVariable) xmodVariable;
				// Variables read through cnc_rdmacro are exposed as DOUBLE_INTEGER instead of
				// FLOAT. The address step is 2 either way.
				if (fanucVariable.getFunction().equalsIgnoreCase("cnc_rdmacro")) {
					isFanucMacro = true;
				}
			}
			gwVariable.setDataType(isFanucMacro ? ModbusDataType.DOUBLE_INTEGER : ModbusDataType.FLOAT);
			gwVariable.setAddress(startAddress);
			gwVariable.setArea(area);
			gwVariable.setEngUnit(xmodVariable.getEngUnit());
			// Ottieni il nome della variabile da XVAR
			gwVariable.setName(xvarService.getItem(xcfgDeviceId, xmodVariable.getVariableId()).getXvarElement().getDescription());
			gwVariable.setBlock(catalog.getVariableBlockName(xmodKey, xmodVariable.getVariableId()));
			gwVariable.setReturnDataType(ReturnDataType.NUMERIC);
			// Numeric values mapped here are always marked signed, whatever the source variable
			// says.
			gwVariable.setSigned(true);
			gwVariable.setVariableId(xmodVariable.getVariableId());
			gatewayVars.add(gwVariable);
			startAddress += 2;
		}
		return gatewayVars;
	}

	/**
	 * Only ModbusVariable entries that return NUMERIC or BOOLEAN and have a blank value mask are
	 * kept. Their address, area, bit, data type and signedness are copied unchanged rather than
	 * renumbered.
	 */
	private static List<Variable> mapModbusVariables(int xcfgDeviceId,
			List<com.dranomex.weblogger.schema.xmod.Variable> xmodVariables, XmodKey xmodKey) {
		logger.debug("Mappatura variabili Modbus");
		List<Variable> gatewayVars = new ArrayList<>();
		XmodService catalog = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for (com.dranomex.weblogger.schema.xmod.Variable xmodVariable : xmodVariables) {
			if (!(xmodVariable instanceof ModbusVariable)) {
				continue;
			}
			if (xmodVariable.getReturnDataType() != ReturnDataType.NUMERIC && 
					xmodVariable.getReturnDataType() != ReturnDataType.BOOLEAN) {
				continue; // solo variabili numeriche o booleane
			}
			if (!StringUtils.isBlank(xmodVariable.getValueMask())) {
				continue; // non mappare le variabili con maschera
			}
			ModbusVariable modbusVar = (ModbusVariable) xmodVariable;
			logger.debug("Mappatura variabile Modbus {}", xmodVariable.getVariableId());
			Variable gwVariable = new Variable();
			gwVariable.setAddress(modbusVar.getAddress());
			gwVariable.setArea(modbusVar.getArea());
			gwVariable.setBit(modbusVar.getBit());
			gwVariable.setDataType(modbusVar.getDataType());
			gwVariable.setEngUnit(modbusVar.getEngUnit());
			// Ottieni il nome della variabile da XVAR
			gwVariable.setName(xvarService.getItem(xcfgDeviceId, modbusVar.getVariableId()).getXvarElement().getDescription());
			gwVariable.setBlock(catalog.getVariableBlockName(xmodKey, xmodVariable.getVariableId()));
			gwVariable.setReturnDataType(xmodVariable.getReturnDataType());
			gwVariable.setSigned(modbusVar.isSigned());
			gwVariable.setVariableId(modbusVar.getVariableId());
			// Offset and scale factor are copied only when the xmod variable defines them.
			// Otherwise the gateway variable's defaults stay.
			if (xmodVariable.getScale() != null) {
				Scale scale = xmodVariable.getScale();
				if (scale.getOffset() != null) {
					gwVariable.setOffset(scale.getOffset());
				}
				if (scale.getScaleFactor() != null) {
					// The gateway factor is the reciprocal of the xmod factor, rounded half-up to
					// 10 decimal places. For example, 4 becomes 0.25 and 3 becomes 0.3333333333. A
					// factor of zero makes BigDecimal.divide throw ArithmeticException.
					gwVariable.setScaleFactor(BigDecimal.ONE.divide(scale.getScaleFactor(), 10, RoundingMode.HALF_UP));
				}
			}
			gatewayVars.add(gwVariable);
		}
		return gatewayVars;
	}
	
	/**
	 * Returns the highest address over all areas, or 0 for an empty list. Because area is ignored,
	 * a high coil address also moves the virtual-variable base.
	 */
	private static int getBiggestAddress(Collection<Variable> variables) {
		int address = 0;
		for (Variable v : variables) {
			if (v.getAddress() > address) {
				address = v.getAddress();
			}
		}
		return address;
	}
	
	/**
	 * Keeps only XmodVirtualVariable entries and preserves the variableId order of the input.
	 */
	private static List<com.dranomex.weblogger.schema.xmod.Variable> getXmodVirtualVariables(
			List<com.dranomex.weblogger.schema.xmod.Variable> variables) {
		List<com.dranomex.weblogger.schema.xmod.Variable> vv = new ArrayList<>();
		for (com.dranomex.weblogger.schema.xmod.Variable v : variables) {
			if (v instanceof XmodVirtualVariable) {
				vv.add(v);
			}
		}
		return vv;
	}
}
