/*
 * Builds a modbus4j master from a port configuration. A serial port yields an RTU master and an
 * Ethernet port yields a TCP master; any other Port type, or null, is rejected with
 * IllegalArgumentException. Serial settings come from the SerialPort object, while the TCP host,
 * port and encapsulation come from the device Config. The port's timeout and retries are applied
 * to whichever master is built. The master is returned without calling init;
 * ModbusProtocolController.init does that afterwards.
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

/**
 * Factory per {@link ModbusMaster}.
 */
public abstract class ModbusMasterFactory {

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ModbusMasterFactory.class);

    /**
     * Crea un {@link ModbusMaster}.
     *
     * @param portSettings
     *            Impostazioni comunicazione.
     * @param deviceConfig
     *            Configurazione device.
     * @return ModbusMaster creato.
     */
    public static ModbusMaster createModbusMaster(
            final Port portSettings,
            final Config deviceConfig) {
        logger.debug("Creazione ModbusFactory");
        // A fresh ModbusFactory is built on each call, so no state is kept between masters.
        final ModbusFactory factory = new ModbusFactory();
        // Stays null only on the unknown-port branch, which throws, so the timeout and retry
        // setters below never see null.
        ModbusMaster master = null;

        if (portSettings instanceof SerialPort) {
            logger.debug("Creazione Modbus Master seriale");
            final SerialParameters connParameters = convertToSerialParameters((SerialPort) portSettings);
            logger.debug(
                    "Creazione master seriale RTU: baudRate={} comPort={} dataBits={} flowControlIn={} flowControlOut={} parity={} stopBits={}",
                    new Object[] { connParameters.getBaudRate(), connParameters.getCommPortId(),
                            connParameters.getDataBits(),
                            connParameters.getFlowControlIn(), connParameters.getFlowControlOut(),
                            connParameters.getParity(),
                            connParameters.getStopBits() });
            // Serial ports always get RTU framing here; no other serial framing is offered.
            master = factory.createRtuMaster(connParameters);
        } else if (portSettings instanceof EthernetPort) {
            logger.debug("Creazione Modbus Master TCP");
            // Host and port are read from deviceConfig, not from the EthernetPort settings.
            final IpParameters connParameters = convertToIpParameters((EthernetPort) portSettings, deviceConfig);
            logger.debug("Creazione master TCP: host={} port={} encapsulated={}", new Object[] {
                    connParameters.getHost(), connParameters.getPort(), connParameters.isEncapsulated() });
            // The device's keep-connected flag becomes the TCP master's keep-alive setting.
            master = factory.createTcpMaster(connParameters, deviceConfig.isKeepConnected());
        } else {
            // A null portSettings also lands here, because instanceof is false for null.
            throw new IllegalArgumentException("PortSettings sconosciuto");
        }

        // Modifica timeout e numero retry in base alle impostazioni del device
        master.setTimeout(portSettings.getTimeout());
        // Timeout and retries are port-level values and override the master defaults for both
        // transports.
        master.setRetries(portSettings.getRetries());

        return master;
    }

    /**
     * Converte una configurazione ethernet nel formato previsto da modbus4j.
     *
     * @param portSettings
     *            Configurazione ethernet.
     * @param deviceConfig
     *            Configurazione device.
     * @return La configurazione nel formato previsto da modbus4j.
     */
    private static IpParameters convertToIpParameters(
            final EthernetPort portSettings,
            final Config deviceConfig) {
        final IpParameters newParams = new IpParameters();
        // When true, modbus4j uses encapsulated framing over the TCP link instead of plain Modbus
        // TCP.
        newParams.setEncapsulated(deviceConfig.isModbusEncapsulation());
        newParams.setHost(deviceConfig.getIpAddress());
        // With no configured port, the IpParameters default port is kept.
        if (deviceConfig.getPort() != null) {
            newParams.setPort(deviceConfig.getPort());
        }
        return newParams;
    }

    /**
     * Converte una configurazione seriale nel formato previsto da modbus4j.
     *
     * @param portSettings
     *            Configurazione seriale.
     * @return La configurazione nel formato previsto da modbus4j.
     */
    private static SerialParameters convertToSerialParameters(
            final SerialPort portSettings) {
        // Copies each field as is, with no validation or defaults of its own.
        final SerialParameters newParams = new SerialParameters();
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
