/*
 * Turns a Modbus variable definition into a modbus4j locator. The area becomes a register range,
 * and the data type comes from a shared helper. String types get a register count, while other
 * types get a bit index. Batch reads, single reads and pre-write value casting all build their
 * locators here.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.ModbusXmodDataTypeUtil;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.serotonin.modbus4j.code.RegisterRange;
import com.serotonin.modbus4j.locator.BaseLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusLocatorUtil {
    private static final Logger logger = LoggerFactory.getLogger(ModbusLocatorUtil.class);

    public static BaseLocator<?> createLocator (int modbusId, ModbusVariable deviceVariable)  {
        logger.debug("Preparazione lettura dell'indirizzo {} della variableId={}", deviceVariable.getAddress(), deviceVariable.getVariableId());

        int address = deviceVariable.getAddress();

        int dataType = ModbusXmodDataTypeUtil.getDataType(deviceVariable);

        // data types 18 and 19 are strings and use a register count instead of a bit
        if (dataType != 18 && dataType != 19)  {
            int bit = 0;
            if (deviceVariable.getBit() != null) {
                // Without a configured bit the index stays 0. byteValue narrows the configured
                // value to a byte before it is widened back to int.
                bit = deviceVariable.getBit().byteValue();
            }

            return BaseLocator.createLocator(
                modbusId, getRegisterRangeFromArea(deviceVariable.getArea()),
                address, dataType, bit, 0);
        }
        else {
            // A missing maximum string length means a single register is read.
            int registerCount = 1;
            if (deviceVariable.getMaxStringLength() != null) {
                registerCount = deviceVariable.getMaxStringLength().intValue();
            }

            return BaseLocator.createLocator(
                modbusId, getRegisterRangeFromArea(deviceVariable.getArea()),
                address, dataType, 0, registerCount);
        }
    }

    /**
     * Maps the four supported areas to modbus4j register range codes. An unlisted area throws
     * IllegalArgumentException, and a null area throws NullPointerException when the switch runs.
     */
    private static int getRegisterRangeFromArea(ModbusAreaType areaType) {
        int area;
        switch (areaType) {
            case COIL:
                area = RegisterRange.COIL_STATUS;
                break;
            case HOLDING:
                area = RegisterRange.HOLDING_REGISTER;
                break;
            case INPUT:
                area = RegisterRange.INPUT_REGISTER;
                break;
            case DISCRETE_INPUT:
                area = RegisterRange.INPUT_STATUS;
                break;
            default:
                throw new IllegalArgumentException("Area xmod non supportata");
            }
        return area;
    }
}
