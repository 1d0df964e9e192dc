/*
 * Builds the gateway device that exposes plant-level virtual variables over Modbus. create() reads
 * the virtual variables from the registry's XvvarService, sorts a copy by variable id, and passes
 * it to two mappers. Boolean variables become consecutive coils, and numeric variables become
 * two-register floats laid out the same way in both the holding and the input area. All resulting
 * variables go into one device with the fixed id XML_DEVICE_ID on the plant TCP port, or null is
 * returned when nothing could be mapped.
 */
package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che crea il device usato per le variabili d'impianto.
 * 
 */
public class VirtualVariablesDeviceFactory {

    private static final Logger logger = LoggerFactory.getLogger(VirtualVariablesDeviceFactory.class);
    /**
     * Highest value of Modbus's 16-bit address field; the mappers log and skip any variable that
     * would be placed past it.
     */
    private static final int MAX_ADDRESS = 65535;
    /**
     * Message key resolved through I18nMessages to give the device its display name.
     */
    private static final String VIRTUAL_VARIABLES = "modbusGW.virtualVars";
    /** Identificativo device delle variabili d'impianto utilizzato nella mappatura di weblogger. */
    public static final int XML_DEVICE_ID = -2;

    /**
     * Crea il device usato per esporre le variabili di impianto.
     * 
     * @return l'oggetto device creato, null se il device non presenta variabili
     */
    public static Device create() {
        List<Variable> vars = new ArrayList<Variable>();
        // Shared base for all three areas. Because an int is passed by value, each mapper call
        // counts from 1 on its own, and no mapper shifts the others.
        int address = 1;

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        List<Xvvar> xvvars = xvvarService.getVirtualVars();
        // Sorting a new list leaves the service's own list in its order. Addresses are then
        // assigned in ascending variable id, so the same set of ids always yields the same
        // addresses.
        List<Xvvar> orderedXvvars = new ArrayList<Xvvar>();
        orderedXvvars.addAll(xvvars);
        Collections.sort(orderedXvvars, new XvvarIdComparator());

        vars.addAll(mapCoilVariables(orderedXvvars, address));
        // The same numeric variables are mapped twice. For example, numerics with ids 4 and 9
        // appear in both the holding and the input area, at address 1 for id 4 and address 3 for
        // id 9.
        vars.addAll(mapFloatVariables(orderedXvvars, ModbusAreaType.HOLDING, address));
        vars.addAll(mapFloatVariables(orderedXvvars, ModbusAreaType.INPUT, address));

        // Only BOOLEAN and NUMERIC return types are mapped; a list holding only other types
        // produces no device.
        if (vars.isEmpty()) {
            return null;
        }

        logger.debug("Creazione device 2");
        Device deviceZero = new Device();
        deviceZero.setDeviceId(XML_DEVICE_ID);
        deviceZero.setName(I18nMessages.getMessage(VIRTUAL_VARIABLES));
        deviceZero.setSlaveId(2);
        deviceZero.setTcpPort(TcpPortMapper.getPlantTcpPort());
        deviceZero.getVariable().addAll(vars);

        return deviceZero;
    }

    /**
     * @param templateVariables lista delle variabili di template
     * @param startAddress indirizzo modbus da usare come base
     * @return lista delle variabili dichiarate come coil
     */
    private static List<Variable> mapCoilVariables(List<Xvvar> templateVariables, int startAddress) {
        logger.debug("Mappatura variabili di template nell'area Coil");
        List<Variable> coilVars = new ArrayList<Variable>();
        for (Xvvar templateVariable : templateVariables) {
            if (templateVariable.getReturnDataType().equals(ReturnDataType.BOOLEAN)) {
                // Once the address passes 65535, every remaining boolean is logged and skipped,
                // because startAddress is no longer advanced.
                if (startAddress > MAX_ADDRESS) {
                    logger.error("Impossibile mappare la variabile {}, indirizzi finiti", templateVariable.getVariableId());
                    continue;
                }
                logger.debug("Mappatura variabile {}", templateVariable.getVariableId());
                Variable gwVariable = new Variable();
                gwVariable.setAddress(startAddress);
                gwVariable.setArea(ModbusAreaType.COIL);
                gwVariable.setDataType(ModbusDataType.BOOLEAN);
                gwVariable.setEngUnit(templateVariable.getEngUnit());
                gwVariable.setName(templateVariable.getLabel().getValue());
                gwVariable.setReturnDataType(ReturnDataType.BOOLEAN);
                gwVariable.setSigned(false);
                gwVariable.setVariableId(templateVariable.getVariableId());
                coilVars.add(gwVariable);

                // One coil per boolean, so n booleans occupy addresses 1 to n.
                startAddress++;
            }
        }
        return coilVars;
    }

    /**
     * @param templateVariables lista delle variabili di template
     * @param area area nella quale mappare le variabili
     * @param startAddress indirizzo modbus da usare come base
     * @return lista delle variabili dichiarate come Float
     */
    private static Collection<? extends Variable> mapFloatVariables(List<Xvvar> templateVariables, ModbusAreaType area, int startAddress) {
        logger.debug("Mappatura variabili di template come Float nell'area {}", area.value());

        List<Variable> gatewayVars = new ArrayList<Variable>();
        for (Xvvar templateVariable : templateVariables) {
            if (templateVariable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
                // Un Float occupa due registri
                if (startAddress > (MAX_ADDRESS - 1)) {
                    logger.error("Impossibile mappare la variabile {}, indirizzi finiti", templateVariable.getVariableId());
                    continue;
                }
                logger.debug("Mappatura variabile {}", templateVariable.getVariableId());
                Variable gwVariable = new Variable();
                gwVariable.setAddress(startAddress);
                gwVariable.setArea(area);
                gwVariable.setDataType(ModbusDataType.FLOAT);
                gwVariable.setEngUnit(templateVariable.getEngUnit());
                gwVariable.setName(templateVariable.getLabel().getValue());
                gwVariable.setReturnDataType(ReturnDataType.NUMERIC);
                // Floats are flagged signed, while the coils above are unsigned.
                gwVariable.setSigned(true);
                gwVariable.setVariableId(templateVariable.getVariableId());
                gatewayVars.add(gwVariable);

                // A float spans two registers, so start addresses run 1, 3, 5 and so on. The last
                // accepted start is 65534, whose second register is 65535; a start of 65536 is
                // rejected.
                startAddress += 2;
            }
        }
        return gatewayVars;
    }
}
