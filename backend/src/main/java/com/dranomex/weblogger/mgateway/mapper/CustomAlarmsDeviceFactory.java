package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per il device di allarmi personalizzati (device 0).
 */
public class CustomAlarmsDeviceFactory {
	
	/**
	 * Alarms are mapped to coils 1, 2, 3, … in the order getCustomAlarms returns them, one address
	 * each.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CustomAlarmsDeviceFactory.class);
	
	/**
	 * Device id da usare per mappare gli allarmi.
	 */
	public static final int XML_DEVICE_ID = -1;
	
	// chiave per la ricerca della traduzione
	private static final String CUSTOM_ALARMS = "modbusGW.customAlarms";
	
	/**
	 * Crea il device degli allarmi personalizzati.
	 * 
	 * @return Device con gli allarmi personalizzati se ce ne sono, null altrimenti.
	 */
	public static Device create() {
		List<Variable> vars = new ArrayList<>();
		int lastAddress = 0;
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for (Alarm alarm : xvarService.getCustomAlarms()) {
			Variable gwVariable = new Variable();
			logger.debug("Mappatura allarme {}", alarm.getAlarmId());
			// The counter starts at 0 and is incremented before use, so the first alarm lands on
			// coil 1.
			lastAddress++;
			gwVariable.setAddress(lastAddress);
			gwVariable.setArea(ModbusAreaType.COIL);
			gwVariable.setDataType(ModbusDataType.BOOLEAN);
			gwVariable.setName(alarm.getName());
			gwVariable.setReturnDataType(ReturnDataType.BOOLEAN);
			gwVariable.setSigned(false);
			gwVariable.setVariableId(alarm.getAlarmId());
			vars.add(gwVariable);
		}
		
		if (vars.isEmpty()) { // Nessun allarme presente, non creare il device
			return null;
		}
		
		logger.debug("Creazione device 0");
		Device deviceZero = new Device();
		// The device id is the fixed XML_DEVICE_ID (-1), not a native id, while the slave id is
		// the fixed CUSTOM_ALARMS_SLAVE_ID.
		deviceZero.setDeviceId(XML_DEVICE_ID);
		deviceZero.setName(I18nMessages.getMessage(CUSTOM_ALARMS));
		deviceZero.setSlaveId(PlantSlaveIds.CUSTOM_ALARMS_SLAVE_ID);
		deviceZero.setTcpPort(TcpPortMapper.getPlantTcpPort()); // gli allarmi personalizzati vanno sulla porta impianto
		deviceZero.getVariable().addAll(vars);
		return deviceZero;
	}
}
