/*
 * Registers the communication protocols listed in weblogger-core.properties. For each name it
 * loads "/META-INF/config/<name>.config" from the classpath and checks that the XSD resource named
 * there exists. It then scans classes under the configured base package for subtypes of Variable
 * and ProtocolController. The Variable class and XSD path are recorded in a ProtocolInfo stored
 * under the protocol name, and the controller class is handed to ProtocolControllerFactory.
 * registerProtocols must run before the lookup methods return anything.
 */
package com.dranomex.weblogger.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.factory.ProtocolControllerFactory;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce i protocolli registrati
 *
 */
public class ProtocolDiscoverer {

	private static final Logger logger = LoggerFactory.getLogger(ProtocolDiscoverer.class);
	private final Map<String, ProtocolInfo> protocolPropsMap = new HashMap<String, ProtocolInfo>();

	/**
	 * @param protocol
	 * @return protocol's properties
	 */
	public ProtocolInfo getRegisteredProtocolInfo(String protocol) {
		// Returns null for a name that was never registered.
		return protocolPropsMap.get(protocol);
	}

	/**
	 * @return list of registered protocols properties
	 */
	public Collection<ProtocolInfo> getRegisteredProtocolsInfo() {
		// Returns the map's live values view, not a copy.
		return protocolPropsMap.values();
	}

	/**
	 * @throws Exception
	 */
	public void registerProtocols() throws Exception {

		logger.debug("Registro i protocolli");

		// getStringArray splits the property into list entries, so one line can name several
		// protocols.
		String[] registeredProtocols = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getStringArray("registeredProtocols");
		ProtocolControllerFactory protocolControllerFactory = ProtocolControllerFactory.getInstance();

		for (String protocol : registeredProtocols) {
			// Trimming means " proto " loads "proto.config"; blank entries are skipped.
			protocol = protocol.trim(); // elimina eventuali spazi
			if (!protocol.isEmpty()) {

				logger.debug("Registrazione protocollo " + protocol);

				String protocolConfigFile = protocol + ".config";

				try {
					Properties protocolProps = loadProperties(protocolConfigFile);
					registerProtocol(protocol, protocolProps, protocolControllerFactory);
				} catch (Exception e) {
					// Logs and rethrows, so the first protocol that fails stops registration of
					// all the protocols after it.
					logger.error("Errore durante il caricamento del file di configurazione del protocollo {}: {}", protocol, protocolConfigFile);
					logger.error("Errore rilevato:", e);
					throw e;
				}
			}
			// Checked after each entry, so if the first entry is blank the exception is thrown
			// before any later entry is read.
			if (protocolPropsMap.isEmpty()) {
				throw new IllegalArgumentException("Nessun protocollo registrato nel file di configurazione");
			}
		}
	}
	
	private void registerProtocol(String protocol, Properties protocolProps,
			ProtocolControllerFactory protocolControllerFactory) throws FileNotFoundException {

//Controlla l'esistenza del file xmod per il protocollo
		checkFilePropertyExistence(protocol, protocolProps, "protocol.xmodXsdFile", true);

//= Esegue la scansione delle classi per trovare quelle che implementano le interfacce/classi astratte =
		logger.debug("Scansione della libreria in cerca di classi d'implementazione delle API WebLogger");
		// forClassLoader gathers URLs from the class loaders; an empty set triggers the
		// java.class.path fallback below.
		Set<URL> urlsToScan = ClasspathHelper.forClassLoader();
		if (urlsToScan.isEmpty()) {
			// From Java 9 the application class loader is no URLClassLoader: use java.class.path
			// (and the Class-Path of a manifest-only jar)
			urlsToScan = ClasspathHelper.forManifest(ClasspathHelper.forJavaClassPath());
		}
		// The trailing "." in the prefix keeps base package "a.b" from also matching classes in
		// "a.bc".
		Reflections reflections = new Reflections(new ConfigurationBuilder() // throw ReflectionsException
			.filterInputsBy(new FilterBuilder().include(FilterBuilder.prefix(protocolProps.getProperty("protocol.basePackage") + ".")))
			.setUrls(urlsToScan)
			.setScanners(new SubTypesScanner()));

//Registra le informazioni del protocollo
		protocolPropsMap.put(protocol, new ProtocolInfo(protocolProps));

//= Cerca le classi specifiche del protocollo =
		cacheDeviceVariableClass(protocol, protocolProps, reflections);
		cacheProtocolControllerClass(protocol, protocolControllerFactory, reflections);
	}

	@SuppressWarnings("unchecked")
	private static void cacheProtocolControllerClass(String protocol,
			ProtocolControllerFactory protocolControllerFactory, Reflections reflections) {
		//= ProtocolController =
		Set<Class<? extends ProtocolController>> protocolControllerClasses = reflections.getSubTypesOf(ProtocolController.class);
		// Ci deve essere una sola implementazione per ciascun protocollo
		if (protocolControllerClasses.size() > 2) {
			// More than two subtypes are rejected; with one or two, the first element the set's
			// iterator yields is used.
			logger.error("Ci deve essere una sola implementazione di {} per il protocollo {}", ProtocolController.class.getName(), protocol);
			throw new IllegalArgumentException("Errore nell'implementazione delle API WebLogger");
		}
		if (protocolControllerClasses.isEmpty()) {
			logger.error("L'implementazione di {} per il protocollo {} è mancante", ProtocolController.class.getName(), protocol);
			throw new IllegalArgumentException("Errore nell'implementazione delle API WebLogger");
		}
		// Instanzio un elemento di tipo Class, così evito di instanziare ProtocolController
		try {
			// Only the Class object is passed on; no controller instance is created here.
			Class<? extends ProtocolController> protocolControllerClass = protocolControllerClasses.iterator().next();
			logger.debug("Registro l'implementazione di {}: {}", ProtocolController.class.getName(), protocolControllerClass.getName());
			protocolControllerFactory.addProtocolControllerClass(protocol, protocolControllerClass);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Si è verificato un errore istanziando l'implementazione di " + ProtocolController.class.getName(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	private void cacheDeviceVariableClass(String protocol, Properties protocolProps, Reflections reflections) {
//= Variable =
		Set<Class<? extends Variable>> deviceVariableClasses = reflections.getSubTypesOf(Variable.class);
		// Ci deve essere una sola implementazione per ciascun protocollo
		if (deviceVariableClasses.size() > 2) {
			// Same rule as for the controller: more than two subtypes are rejected, and with one
			// or two the iterator's first is taken.
			logger.error("Ci deve essere una sola implementazione di {} per il protocollo {}", Variable.class.getName(), protocol);
			throw new IllegalArgumentException("Errore nell'implementazione delle API WebLogger");
		}
		if (deviceVariableClasses.isEmpty()) {
			logger.error("L'implementazione di {} per il protocollo {} è mancante", Variable.class.getName(), protocol);
			throw new IllegalArgumentException("Errore nell'implementazione delle API WebLogger");
		}
		// Instanzio un elemento di tipo Class, così evito di instanziare Variable
		try {
			Class<? extends Variable> deviceVariableClass = deviceVariableClasses.iterator().next();
			logger.debug("Registro l'implementazione di {}: {}", Variable.class.getName(), deviceVariableClass.getName());
			// Both the Variable class and the XSD path go onto the ProtocolInfo stored in
			// registerProtocol.
			protocolPropsMap.get(protocol).setProtocolVariableClass(deviceVariableClass);
			protocolPropsMap.get(protocol).setXsdPath(protocolProps.getProperty("protocol.xmodXsdFile"));
		} catch (Exception ex) {
			throw new IllegalArgumentException("Si è verificato un errore istanziando l'implementazione di " + Variable.class.getName(), ex);
		}
	}

	/**
	 * Controlla l'esistenza del file relativo alla proprietà specificata
	 * @param protocol
	 * @param protocolProps
	 * @param property
	 * @param mandatory
	 * @throws FileNotFoundException
	 */
	private void checkFilePropertyExistence(String protocol, Properties protocolProps, String property, boolean mandatory) throws FileNotFoundException {
		// A missing mandatory property throws IllegalArgumentException; a missing optional one
		// returns without checking anything.
		String fileName = protocolProps.getProperty(property);
		if (fileName == null) {
			if (mandatory) {
				throw new IllegalArgumentException("Proprietà " + property + " mancante per il protocollo " + protocol);
			} else {
				return;
			}
		}
		InputStream fileIs = null;
		try {
			// The stream is opened only to test that the resource exists and is closed in finally;
			// a name without a leading "/" resolves relative to WebLoggerConfig's package.
			fileIs = WebLoggerConfig.class.getResourceAsStream(fileName);
			if (fileIs == null) {
				throw new FileNotFoundException(fileName + " inesistente per il protocollo " + protocol);
			}
		} finally {
			IOUtils.closeQuietly(fileIs);
		}
	}

	private Properties loadProperties(String protocolConfigFile) throws IOException {
		InputStream is = null;
		try {
			is = WebLoggerConfig.class.getResourceAsStream("/META-INF/config/" + protocolConfigFile);
			if (is == null) {
				throw new FileNotFoundException(protocolConfigFile);
			} else {
				Properties prop = new Properties();
				prop.load(is);
				return prop;
			}
		} finally {
			// closeQuietly also handles the null stream left when the resource was not found.
			IOUtils.closeQuietly(is);
		}
	}

}
