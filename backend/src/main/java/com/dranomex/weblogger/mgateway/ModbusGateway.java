package com.dranomex.weblogger.mgateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.mgateway.mapper.XMLMappingBuilder;
import com.dranomex.weblogger.mgateway.observer.AlarmObserver;
import com.dranomex.weblogger.mgateway.observer.DataObserver;
import com.dranomex.weblogger.mgateway.observer.PlantVariablesObserver;
import com.dranomex.weblogger.mgateway.observer.StatusObserver;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class that build the modbus gateway with all the necessary components
 *
 */
public class ModbusGateway {
	private static final Logger logger = LoggerFactory.getLogger(ModbusGateway.class);

	private ModbusSlaveManager slaveManager;

	/**
	 * Start the gateway
	 * @throws Exception
	 */
	public void start() throws Exception {
		// The mapping is written before any slave manager exists. If it throws, slaveManager stays
		// null and stop() does nothing.
		XMLMappingBuilder.writeGatewayMapping();
		slaveManager = new ModbusSlaveManager();
		// Observers take slaveManager in their constructors, so it must exist first. Attaching
		// them before startSlaves means they are in place once the slaves run.
		registerObservers();
		slaveManager.startSlaves();
	}

	/**
	 * Stop the gateway
	 */
	public void stop() {
		// Null until start() gets past the mapping step. If start() fails later, stopSlaves is
		// still called even though startSlaves may not have run.
		if (slaveManager != null) {
			slaveManager.stopSlaves();
		}
	}

	/**
	 * Registration method, for each enabled xvar variable, enabled vvar variable,
	 * device status and alarm class, add the observer so when someone will change
	 * data inside the related classes, the observer will update the modbus registers
	 *
	 * @throws Exception
	 */
	private void registerObservers() throws Exception {
		logger.debug("Registrazione Observer per le variabili del gateway");
		DataObserver dataObserver = new DataObserver(slaveManager);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		// One DataObserver is shared by every enabled xvar item. Disabled items get no observer,
		// so their changes are not forwarded to the registers by this gateway.
		for (Item xvarItem: xvarService.getItems()) {
			if (xvarItem.getXvarElement().isEnabled()) {
				dataBuffer.addDataObserver(xvarItem.getXvarElement().getGlobalId(), dataObserver);
			}
		}
		logger.debug("Registrazione Observer per le variabili di impianto");
		PlantVariablesObserver plantVariablesObserver = new PlantVariablesObserver(slaveManager);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// Virtual variables follow the same rule and share one PlantVariablesObserver.
		for (Xvvar xvvar: xvvarService.getVirtualVars()) {
			if (xvvar.isEnabled()) {
				dataBuffer.addDataObserver(xvvar.getGlobalId(), plantVariablesObserver);
			}
		}
		logger.debug("Registrazione Observer per lo status dei dispositivi");
		StatusObserver statusObserver = new StatusObserver(slaveManager);
		DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);
		deviceStatus.addObserver(statusObserver);
		logger.debug("Registrazione Observer per lo status degli allarmi");
		AlarmObserver alarmObserver = new AlarmObserver(slaveManager);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		alarmStatus.addObserver(alarmObserver);
	}
}
