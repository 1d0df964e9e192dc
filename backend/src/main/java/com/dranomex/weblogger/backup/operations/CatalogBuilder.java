/*
 * Writes catalog.xml into the given work directory. It fills a Catalog with a fixed hw value, the
 * application version read from weblogger-core.properties and the system name as activation code,
 * then marshals it through the shared JAXB wrapper.
 */
package com.dranomex.weblogger.backup.operations;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.synccatalog.Catalog;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.JaxbWrapper;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder che si occupa di costruire l'xml contenente le info sul catalogo
 *
 */
public abstract class CatalogBuilder {

	private static final Logger logger = LoggerFactory.getLogger(CatalogBuilder.class);
	private static final String HW = "IOTSCADA";

	public static void build(String workDir) throws Exception {
		logger.debug("Creazione catalogo xml");

		Catalog catalogo = new Catalog();
		catalogo.setHw(HW);
		String sw = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getString("app.version");
		// StringUtils.isEmpty is true for both null and "", so a missing or blank app.version is
		// written as "UNKNOWN" and the sw field is never empty.
		catalogo.setSw(!StringUtils.isEmpty(sw) ? sw : "UNKNOWN");
		catalogo.setActivationCode(SystemUtils.getSystemName());

		JaxbWrapper.getInstance().marshal(catalogo, new File(workDir, "catalog.xml"));
	}

}
