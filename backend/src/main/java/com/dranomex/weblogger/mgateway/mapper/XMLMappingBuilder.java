package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che crea l'xml con la mappatura Modbus di WebLogger.
 * 
 */
public abstract class XMLMappingBuilder {

    private static final Logger logger = LoggerFactory.getLogger(XMLMappingBuilder.class);

    /**
     * @throws Exception indica che si e' verificato un errore
     */
    public static void writeGatewayMapping() throws Exception {

        // Rebuilds the whole gateway mapping. Nothing is persisted if any step throws, because
        // persist runs last.
        logger.debug("Creazione xml di mappatura del gateway Modbus");

        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        ModbusGWMappingService mappingService = WebLoggerRegistry.get(ModbusGWMappingService.class);
        // Start from an empty mapping so devices from an earlier build do not linger.
        mappingService.clear();
        Collection<Port> configuredPorts = xcfgService.getPorts();

        for (Port port : configuredPorts) {

            // Loopback ports get no gateway devices.
            if (port instanceof Loopback) {
                continue;
            }

            List<Device> gwDevices = createGatewayDevices(port, xcfgService);

            // Aggiungo i device trovati alla mappatura
            for (Device dev : gwDevices) {
                mappingService.addDevice(dev);
            }

        }
        // Aggiungi anche il device per i tag di allarme personalizzati
        Device customAlarmDevice = CustomAlarmsDeviceFactory.create();
        // Devices are added in order: port devices first, then custom alarms, then plant
        // variables. Either factory may return null when it has nothing to expose.
        if (customAlarmDevice != null) {
            mappingService.addDevice(customAlarmDevice);
        }

        // Aggiungi anche il device con le variabili di impianto
        Device plantVariablesDevice = VirtualVariablesDeviceFactory.create();
        if (plantVariablesDevice != null) {
            mappingService.addDevice(plantVariablesDevice);
        }

        // Persisti il file sullo storage
        mappingService.persist();
    }

    /**
     * Crea i device del gateway associati a una porta fisica.
     * 
     * @param port porta fisica per la quale creare i device
     * @param xcfgService callback di accesso al file xcfg
     * @return lista di device Modbus
     */
    private static List<Device> createGatewayDevices(Port port, XcfgService xcfgService) {
        logger.debug("Aggiungo i device sulla porta fisica {}", port.getPortId());

        // Estrai i device associati alla porta fisica corrente
        List<com.dranomex.weblogger.schema.xcfg.Device> devicesOnPort = new ArrayList<com.dranomex.weblogger.schema.xcfg.Device>(
                xcfgService.getPortDevices(port.getPortId()));

        // Each physical port gets a fresh generator, so any state it keeps does not carry over
        // between ports.
        SlaveIdGenerator idGenerator = new SlaveIdGenerator();

        // Estrai la tcp port in base all'id porta fisica
        int tcpPort = TcpPortMapper.getTcpPort(port);
        logger.debug("Mappatura porta {} su porta TCP {}", port.getPortId(), tcpPort);

        // Collezione dei device creati sulla singola porta fisica
        List<Device> gwPortDevices = new ArrayList<Device>();

        // Ordina la lista dei device su cui vado ad iterare
        Collections.sort(devicesOnPort, new NativeDeviceIdComparator());

        // The devices were sorted first, so the generator is called in a stable order across
        // rebuilds.
        for (com.dranomex.weblogger.schema.xcfg.Device portDevice : devicesOnPort) {
            logger.debug("Mappatura device {} sul gateway", portDevice.getDeviceId());

            // Crea le variabili del gateway associate al device nativo
            List<Variable> gwVariables = VariableMapper.mapVariables(portDevice.getDeviceId());
            // A device with no mapped variables is skipped before a slave id is generated for it.
            if (gwVariables.isEmpty()) {
                continue;
            }

            Device gwDevice = new Device();
            gwDevice.setDeviceId(portDevice.getDeviceId());
            gwDevice.setTcpPort(tcpPort);
            // TODO - Mettere un campo custom in xcfg per l'id Modbus?
            gwDevice.setSlaveId(idGenerator.generateSlaveId(portDevice));
            gwDevice.setName(portDevice.getDescription());
            gwDevice.getVariable().addAll(gwVariables);
            // Special variables are built from the regular ones and appended after them.
            gwDevice.getVariable().addAll(SpecialVariablesFactory.createVariables(gwVariables));

            gwPortDevices.add(gwDevice);
        }
        return gwPortDevices;
    }

}
