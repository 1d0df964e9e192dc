/*
 * Logs one row for a device variable and one for a virtual variable, then asks LogDataCompiler for
 * the log data of device 1, variable 1. The current values (21.5 and 99.0) differ from the logged
 * ones (10.0 and 7.0), so the assertion shows that the values come from the log rows.
 */
package com.dranomex.weblogger.messageCompilers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.beans.VariableData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.messagebeans.LogDataMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage.Components;
import com.dranomex.weblogger.messagebeans.ReceivableMessage.Operations;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * LogDataCompiler on the H2 log of the home of {@link JobTestHome} (variable G_1_1 and virtual
 * variable G_TV1).
 */
public class LogDataCompilerTest {

	/** Each logged record of the device variable and of the virtual variable carries its logged value. */
	@Test
	void recordsCarryTheirLoggedValues() throws Exception {
		JobTestHome.setUp(LogDataCompilerTest.class);
		WebLoggerRegistry.register(XMLServiceFactory.newAuthService());
		ModbusVariable variable = new ModbusVariable();
		variable.setVariableId(1);
		// The xmod variable is stored under the key "1_1", for device 1 and variable 1.
		JobTestHome.xmodVariables.put("1_1", variable);
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_TV1", ReturnDataType.NUMERIC, 99.0);
		// The rows are stamped one minute in the past.
		Date logged = new Date(System.currentTimeMillis() - 60000);
		LogDataDAO.insertData(1, 1, logged, true, 10.0, null, null);
		// The second row is stored under device -1. The expected list puts its 7.0 after the
		// device variable's 10.0.
		LogDataDAO.insertData(-1, 1, logged, true, 7.0, null, null);
		MqttServiceConfiguration config = new MqttServiceConfiguration(7, ServiceType.MQTT);
		// Service 7 may read only these two variables.
		config.setAuthorizationSet(ServiceTestHome.readables("MQTT", "G_1_1", "G_TV1"));

		// The request covers device 1 and variable 1; every other field is null.
		LogDataMessage message = (LogDataMessage) new LogDataCompiler(config).getCompiledMessage(new ReceivableMessageNumerical(
				Components.DEVICES, Operations.LOGDATA, Collections.singletonList(1), Collections.singletonList(1), null, null, null, null, null));

		List<Object> values = message.getLogdataList().stream().map(var -> ((VariableData) var).getValue()).collect(Collectors.toList());
		assertEquals(Arrays.asList(10.0, 7.0), values);
	}
}
