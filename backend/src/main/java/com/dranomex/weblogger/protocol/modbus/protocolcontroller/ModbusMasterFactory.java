/*
 * Builds a modbus4j master from a device's port settings, using a fresh ModbusFactory each time. A
 * serial port gives an RTU master, and an Ethernet port gives a TCP master whose address comes
 * from the device config. The private helpers copy configured fields into the library's parameter
 * objects. The port's timeout and retries are then applied to whichever master was built, and the
 * master is returned for the caller's init step to start.
 */
package com.dranomex.weblogger.protocol.modbus.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.serotonin.io.serial.SerialParameters;
import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ip.IpParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModbusMasterFactory {
    private static final Logger logger = LoggerFactory.getLogger(ModbusMasterFactory.class);
    
    public static ModbusMaster createModbusMaster(Port portSettings, Config deviceConfig) {
        logger.debug("Creazione ModbusFactory");
        IpParameters connParameters;
        ModbusFactory factory = new ModbusFactory();
        ModbusMaster master;
        // The port type decides the transport. Any other Port subclass, or a null port, fails
        // every instanceof test and ends in IllegalArgumentException.
        if (portSettings instanceof SerialPort) {
            logger.debug("Creazione Modbus Master seriale");
            SerialParameters serialParameters = convertToSerialParameters((SerialPort)portSettings);
            logger.debug("Creazione master seriale RTU: baudRate={} comPort={} dataBits={} flowControlIn={} flowControlOut={} parity={} stopBits={}", 
                serialParameters.getBaudRate(),
                serialParameters.getCommPortId(),
                serialParameters.getDataBits(),
                serialParameters.getFlowControlIn(),
                serialParameters.getFlowControlOut(),
                serialParameters.getParity(),
                serialParameters.getStopBits());
            master = factory.createRtuMaster(serialParameters);
        } else if (portSettings instanceof EthernetPort) {
            logger.debug("Creazione Modbus Master TCP");
            connParameters = convertToIpParameters((EthernetPort)portSettings, deviceConfig);
            logger.debug("Creazione master TCP: host={} port={} encapsulated={}", 
                connParameters.getHost(),
                connParameters.getPort(),
                connParameters.isEncapsulated());
            // keepConnected from the device config is passed to the library's TCP master together
            // with the address parameters.
            master = factory.createTcpMaster(connParameters, deviceConfig.isKeepConnected());
        } else {
            throw new IllegalArgumentException("PortSettings sconosciuto");
        }
        // Set after both branches so serial and TCP masters get the same timeout and retry
        // settings from the port.
        master.setTimeout(portSettings.getTimeout());
        master.setRetries(portSettings.getRetries());
        return master;
    }

    private static IpParameters convertToIpParameters(EthernetPort portSettings, Config deviceConfig) {
        IpParameters newParams =
            new IpParameters();

        // Host, port and encapsulation all come from the device config, not from the Ethernet port
        // settings.
        newParams.setEncapsulated(deviceConfig.isModbusEncapsulation());
        newParams.setHost(deviceConfig.getIpAddress());
        // A null port keeps the IpParameters default. Passing it to setPort would fail when
        // unboxing null.
        if (deviceConfig.getPort() != null) {
            newParams.setPort(deviceConfig.getPort());
        }
        return newParams;
    }

    private static SerialParameters convertToSerialParameters(SerialPort portSettings) {
        SerialParameters newParams =
            new SerialParameters();

        // Each serial setting is copied one to one, with no validation or defaulting, so values
        // reach the library exactly as configured.
        newParams.setBaudRate(portSettings.getBaudRate());
        newParams.setCommPortId(portSettings.getPortName());
        newParams.setDataBits(portSettings.getDataBits());
        newParams.setFlowControlIn(portSettings.getFlowControlIn());
        newParams.setFlowControlOut(portSettings.getFlowControlOut());
        newParams.setParity(portSettings.getParity());
        newParams.setStopBits(portSettings.getStopBits());
        return newParams;
    }
}
