/*
 * Translates a gateway variable's Modbus area into the register range number that
 * ModbusSlaveManager passes to the process image setters: coil 1, discrete input 2, holding 3,
 * input 4.
 */
package com.dranomex.weblogger.mgateway;

import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Adattatore per la mappatura tra ModbusAreaType
 * e range di registri associati in modbus
 */
public abstract class RegisterRangeAdapter {

	/**
	 * Mappatura tra aree e range di registri
	 */
	private static final Map<ModbusAreaType, Integer> registerRangeMap = ImmutableMap
			.of(ModbusAreaType.HOLDING, 3, ModbusAreaType.COIL, 1,
					ModbusAreaType.INPUT, 4, ModbusAreaType.DISCRETE_INPUT, 2);

	/**
	 * Estrae il range di registri associato all'area specificata
	 * 
	 * @param area
	 *            L'area modbus
	 * @return Il range di registri, se associato
	 * @throws IllegalArgumentException
	 *             Se nessun range e' associato all'area specificata
	 */
	public static int getRegisterRange(ModbusAreaType area) {
		// Any area outside these four throws, which stops setGatewayVariable and with it addDevice
		// or updateDeviceData.
		if (registerRangeMap.containsKey(area)) {
			return registerRangeMap.get(area);
		}
		throw new IllegalArgumentException("Nessuna mappatura per questa area");
	}

}
