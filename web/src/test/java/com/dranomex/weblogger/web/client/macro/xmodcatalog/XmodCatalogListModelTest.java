/*
 * Checks the xmod catalogue list model against the one model imported into the test home. Setup
 * registers the protocols, then resets and refills the JaxbWrapper and WebLoggerXMLUtils
 * singletons with each protocol's XSD and variable class. It initialises them and only then
 * imports the xmod_update folder, and a bare Spring context carrying the user properties is handed
 * to AppContext. The test builds list models with different filters and changes the hiddenXmod
 * property between builds.
 */
package com.dranomex.weblogger.web.client.macro.xmodcatalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import com.dranomex.weblogger.config.ProtocolDiscoverer;
import com.dranomex.weblogger.config.ProtocolInfo;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.WebLoggerXMLUtils;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;

/**
 * The list of the xmod catalogue tab (XmodCatalogComponent): the imported models, filtered by a
 * text found in supplier, model, protocol or version, less those that wlWebclientUserProperties
 * hides ("supplier;model;version").
 */
class XmodCatalogListModelTest {

	/**
	 * The same object is registered as the bean below, so changes made here reach every list model
	 * built afterwards.
	 */
	private static final PropertiesConfiguration userProperties = new PropertiesConfiguration();

	@BeforeAll
	static void catalogue() throws Exception {
		Path home = WebTestHome.setUp(XmodCatalogListModelTest.class);
		// the xmod is read with the protocols' XSDs and variable classes, as WebLoggerConfigurer loads them
		ProtocolDiscoverer protocols = new ProtocolDiscoverer();
		protocols.registerProtocols();
		// Both singletons are reset before this run's schemas are added, and init follows only
		// after every protocol is added.
		JaxbWrapper.resetInstance();
		WebLoggerXMLUtils.resetInstance();
		for (ProtocolInfo protocol : protocols.getRegisteredProtocolsInfo()) {
			JaxbWrapper.getInstance().addJaxbSchema(protocol.getXsdPath());
			JaxbWrapper.getInstance().addJaxbClass(protocol.getProtocolVariableClass());
			WebLoggerXMLUtils.getInstance().addXsd(protocol.getXsdPath());
		}
		JaxbWrapper.getInstance().init();
		WebLoggerXMLUtils.getInstance().init();
		// The import must report success before any list is checked.
		assertTrue(new XmodCatalogHandler(KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey())
				.importFromDir(home.resolve("xmod_update").toFile()));
		GenericApplicationContext context = new GenericApplicationContext();
		context.getBeanFactory().registerSingleton("wlWebclientUserProperties", userProperties);
		context.refresh();
		// The list model finds wlWebclientUserProperties through this context.
		new AppContext().setApplicationContext(context);
	}

	@Test
	void filterAndHiddenModelsNarrowTheList() {
		userProperties.clearProperty("hiddenXmod");
		// A null filter lists every imported model.
		XmodCatalogListModel all = new XmodCatalogListModel(null);
		assertEquals(1, all.getSize());
		assertEquals("Simulator", ((XmodData) all.getElementAt(0)).getModel());
		// Surrounding spaces and letter case are ignored, so "  SIMUL " matches "Simulator".
		assertEquals(1, new XmodCatalogListModel("  SIMUL ").getSize());
		XmodCatalogListModel none = new XmodCatalogListModel("fanuc");
		assertEquals(0, none.getSize());
		// The unfiltered size still counts the model the filter excluded.
		assertEquals(1, none.getUnfilteredSize());

		// Hides the one imported model by its supplier, model and version.
		userProperties.setProperty("hiddenXmod", "Example;Simulator;1.0");
		assertEquals(0, new XmodCatalogListModel(null).getSize());
	}
}
