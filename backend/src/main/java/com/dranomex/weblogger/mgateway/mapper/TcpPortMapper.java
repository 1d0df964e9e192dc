package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Classe che converte la porta di un device nativo in una porta TCP.
 */
public abstract class TcpPortMapper {
	
	private static final int ETHERNET_TCP_PORT = 565; // porta fissa per il driver Ethernet
	
	private static final int MQTT_TCP_PORT = 600; // porta fissa per il driver MQTT
	
	private static final int LOOPBACK_PORT = 700; // porta fissa per il driver loopback
	
	private static final int SIMULATION_PORT = 800; // porta fissa per il driver simulation
	
	private static final int START_TCP_PORT = 502; // porta di partenza per le porte COMx
	
	private static final String COM_PORT_PREFIX = "COM";
	
	/**
	 * Chiave per trovare l'offset delle porte nei .properties.
	 */
	public static final String MODBUS_GW_OFFSET = "modbus.gateway.offset";
	
	
	/**
	 * Restituisce la porta TCP della porta del device nativo passata.
	 * 
	 * @param port Porta del device nativo
	 * @return Porta TCP
	 */
	public static int getTcpPort(Port port) {
		// Every returned port includes the modbus.gateway.offset value from weblogger.properties.
		if (port instanceof SerialPort) { // Porta seriale convertita in TCP
			String portName = (((SerialPort) port).getPortName());
			if (portName.equals("/dev/ttymxc2")) {
				// This gives 500 plus the offset, and /dev/ttymxc3 gives 499, both below the plant
				// port 501.
				return (START_TCP_PORT - 2) + getOffset();
			} else if (portName.equals("/dev/ttymxc3")) {
				return (START_TCP_PORT - 3) + getOffset();
			} else { // standard COMx
				// Takes the text after the first "COM" as the port number. For example, COM1 gives
				// 502 and COM3 gives 504, before the offset. Integer.valueOf throws
				// NumberFormatException if that text is not an integer.
				String portNum = portName.substring(
						portName.indexOf(COM_PORT_PREFIX) + COM_PORT_PREFIX.length());
				return START_TCP_PORT + Integer.valueOf(portNum) - 1 + getOffset();
			}
		} else if (port instanceof EthernetPort) { 
			return ETHERNET_TCP_PORT + getOffset();
		} else if (port instanceof MqttPort) {
			return MQTT_TCP_PORT + getOffset();
		} else if (port instanceof Loopback) {
			return LOOPBACK_PORT + getOffset();
		} else if (port instanceof Simulation) {
			return SIMULATION_PORT + getOffset();
		} else { // errore
			throw new RuntimeException("Tipo di porta sconosciuto");
		}
	}
	
	/**
	 * Restituisce la porta TCP da usare per i dati impianto.
	 * 
	 * @return TCP port
	 */
	public static int getPlantTcpPort() {
		// This is 501 plus the offset, one below COM1, so plant data never shares a port with a
		// COMx device.
		return START_TCP_PORT - 1 + getOffset();
	}
	
	private static int getOffset() {
		// A missing key yields 0. The properties are read again on every call.
		return getWebloggerProperties().getInt(MODBUS_GW_OFFSET, 0);
	}
	
	private static PropertiesConfiguration getWebloggerProperties() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		return config.getConfig("weblogger.properties");
	}
}
