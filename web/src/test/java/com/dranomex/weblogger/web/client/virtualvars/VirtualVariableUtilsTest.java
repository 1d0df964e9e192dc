/*
 * Writes a three-variable xvvar configuration, registers the XvvarService and reads names and
 * descriptions back through VirtualVariableUtils with the default locale set to Italian. Each
 * variable combines a literal label or description with a label key in a different way. The
 * assertions show which of the two wins and what an absent description gives.
 */
package com.dranomex.weblogger.web.client.virtualvars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * Names of the virtual variables shown by the web client (VirtualVariableUtils over the
 * XvvarService of conf/weblogger.xvvar): a literal label before a label key, the key resolved
 * through the web client's labels (metainfo/i3-label*.properties), a missing description empty.
 */
class VirtualVariableUtilsTest {

	@Test
	void literalLabelsComeFirstAndKeysAreResolvedThroughTheLabels() throws Exception {
		Path home = WebTestHome.setUp(VirtualVariableUtilsTest.class);
		String entry = "<strategyParams><com:entry key=\"referencedGlobalIds\">G_1_1</com:entry></strategyParams>";
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvvars xmlns:com=\"http://www.vendor.example/schema/commons\">\n"
				+ "<xvvar globalId=\"G_TV8\" variableId=\"8\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">" + entry
				+ "<label key=\"utfReport.warn.noFiscalEnergyNoReadings\">Fiscal counter</label></xvvar>\n"
				+ "<xvvar globalId=\"G_TV9\" variableId=\"9\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">" + entry
				+ "<label key=\"utfReport.warn.noFiscalEnergyNoReadings\"/><description>Second counter</description></xvvar>\n"
				+ "<xvvar globalId=\"G_TV10\" variableId=\"10\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">" + entry
				+ "<label>Fiscal counter</label><description key=\"utfReport.warn.noFiscalEnergyNoReadings\"/></xvvar>\n"
				+ "</xvvars>\n").getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		// The key resolves in the default locale, so the locale is switched to Italian and
		// restored in finally, which keeps the change from leaking into later tests in the same
		// JVM.
		Locale previous = Locale.getDefault();
		Locale.setDefault(Locale.ITALIAN);
		try {
			// This is the Italian text of utfReport.warn.noFiscalEnergyNoReadings, expected
			// wherever only the key is given.
			String itLabel = "Nessuna energia fiscale o lettura configurata";
			// The first counter's label has both text and a key, and the text is returned.
			assertEquals("Fiscal counter", VirtualVariableUtils.getLabel(FiscalEnergy.GLOBAL_ID));
			assertEquals(itLabel, VirtualVariableUtils.getLabel(FiscalEnergy2.GLOBAL_ID));
			// Its missing description comes back as an empty string.
			assertEquals("", VirtualVariableUtils.getDescription(FiscalEnergy.GLOBAL_ID));
			assertEquals("Second counter", VirtualVariableUtils.getDescription(FiscalEnergy2.GLOBAL_ID));
			// A description given only as a key is resolved the same way as a label.
			assertEquals(itLabel, VirtualVariableUtils.getDescription(FiscalEnergy3.GLOBAL_ID));
			// equal labels count once
			assertEquals(new HashSet<String>(Arrays.asList("Fiscal counter", itLabel)),
					VirtualVariableUtils.getLabels(Arrays.asList(FiscalEnergy.GLOBAL_ID, FiscalEnergy2.GLOBAL_ID, FiscalEnergy3.GLOBAL_ID)));
		} finally {
			Locale.setDefault(previous);
		}
	}
}
