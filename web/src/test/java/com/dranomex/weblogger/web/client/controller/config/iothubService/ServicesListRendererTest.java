package com.dranomex.weblogger.web.client.controller.config.iothubService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTask.TaskStatus;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xvvar.Description;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.services.splunk.SplunkSender;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

/**
 * The list of the cloud services (ServicesController with ServicesListRenderer): a running MQTT
 * service gets its row, and unchecking the row's "enabled" box stores the service disabled in
 * conf/mqtt.cfgd and tells the ISC scheduler, which keeps its task unscheduled; a Splunk service's Delete
 * removes it from conf/splunk.cfgd; a variable row of the IoT Hub variables list shows whether it is
 * readable and writable.
 */
class ServicesListRendererTest {

	private static final int SERVICE_ID = 4711;

	@AfterEach
	void tearDown() {
		ISCServiceSchedulator.get().cancelScheduledTask(SERVICE_ID);
	}

	@Test
	void uncheckingEnabledStoresTheServiceDisabledAndKeepsItsTaskUnscheduled() throws Exception {
		WebTestHome.setUp(ServicesListRendererTest.class);
		// the scheduler that the back end registers when it starts, used by the MQTT sender's queue
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), Executors.newScheduledThreadPool(1));
		MQTTCFG.init();
		MqttServiceConfiguration conf = new MqttServiceConfiguration(SERVICE_ID, ServiceType.MQTT);
		conf.setAuthorizationSet(new AuthorizationSet());
		conf.setServiceEnabled(true);
		MQTTCFG.save(conf);
		ISCServiceSchedulator.get().notifyConfigSaved(conf);
		ISCTask task = ISCServiceSchedulator.get().getISCTask(SERVICE_ID);
		assertNotNull(task);

		Row row = new Row();
		new ServicesListRenderer(null).render(row, task);
		assertEquals("MQTT", ((Label) row.getChildren().get(2)).getValue());
		assertEquals(String.valueOf(SERVICE_ID), ((Label) row.getChildren().get(3)).getValue());

		Checkbox enabled = (Checkbox) row.getChildren().get(1);
		assertTrue(enabled.isChecked());
		enabled.setChecked(false);
		for (Iterator<?> it = enabled.getListenerIterator("onCheck"); it.hasNext();) {
			((EventListener) it.next()).onEvent(new CheckEvent("onCheck", enabled, false));
		}

		// the row stays: its task is kept, not scheduled, and the status refresh finds it
		ISCTask kept = ISCServiceSchedulator.get().getISCTask(SERVICE_ID);
		assertNotNull(kept);
		assertNull(kept.getScheduledFuture());
		// the page's grid, its model the scheduler's tasks as listed before the untick
		Grid grid = new Grid() {
			@Override
			public ListModel getModel() {
				return new ListModelList(Collections.singletonList(task));
			}
		};
		grid.setParent(new Window());
		new Rows().setParent(grid);
		row.setParent(grid.getRows());
		new ServicesListRenderer(null).updateStatus(grid);
		assertEquals(TaskStatus.STOPPED.name(), ((Label) ((Cell) row.getChildren().get(4)).getLastChild()).getValue());
		MQTTCFG.reInit();
		assertFalse(MQTTCFG.getConfiguration(SERVICE_ID).isServiceEnabled());
	}

	@Test
	void deletingASplunkServiceRemovesItFromItsFile() throws Exception {
		WebTestHome.setUp(ServicesListRendererTest.class);
		SPLUNKCFG.init();
		SplunkServiceConfiguration conf = new SplunkServiceConfiguration(SERVICE_ID, ServiceType.SPLUNK);
		conf.setAuthorizationSet(new AuthorizationSet());
		SPLUNKCFG.save(conf);
		// the row's task, left unscheduled so that it sends nothing
		ISCTask task = new SplunkSender(conf);

		Row row = new Row();
		new ServicesListRenderer(null).render(row, task);
		Button delete = (Button) row.getChildren().get(9);
		// the page reload that follows the delete goes to an execution that does nothing
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(Execution.class.getClassLoader(),
				new Class<?>[] { Execution.class }, (p, m, a) -> null));
		try {
			for (Iterator<?> it = delete.getListenerIterator("onClick"); it.hasNext();) {
				((EventListener) it.next()).onEvent(new Event("onClick", delete));
			}
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}

		SPLUNKCFG.reInit();
		assertNull(SPLUNKCFG.getConfiguration(SERVICE_ID));
	}

	@Test
	void readableVariableRowShowsItsRights() throws Exception {
		WebTestHome.setUp(ServicesListRendererTest.class);
		AuthorizationsService auth = XMLServiceFactory.newAuthService();
		WebLoggerRegistry.register(auth);
		auth.setReadableVariable(auth.createNewAuthorizationSet(ServiceType.IOTHUB.name(), -1), "G_1_1", true);
		GenericVariable var = new GenericVariable();
		var.setGlobalId("G_1_1");
		var.setDescription(new Description());

		Listitem item = new Listitem();
		new IothubReadableVariablesRenderer().render(item, var);

		// device description, block id, description, readable, writable
		assertEquals(5, item.getChildren().size());
		assertTrue(((Checkbox) ((Listcell) item.getChildren().get(3)).getFirstChild()).isChecked());
		assertFalse(((Checkbox) ((Listcell) item.getChildren().get(4)).getFirstChild()).isChecked());
	}
}
