/*
 * Builds the WebLogger's runtime setup by creating the configuration, protocol, XML and catalog
 * services and storing each one in WebLoggerRegistry, where later steps and other code look them
 * up. configureWebLogger runs the preconfiguration, imports pending catalog updates, reruns the
 * preconfiguration if anything was imported, and then registers the status objects. initDataBuffer
 * must run afterwards, because it reads the variable services that the preconfiguration
 * registered. The JAXB and XML utility singletons are reset on each pass, so a rerun rebuilds them
 * from the protocols found at that time.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.config.ProtocolDiscoverer;
import com.dranomex.weblogger.config.ProtocolInfo;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.exception.InvalidConfigException;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.schema.xlog.LoggingGroup;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.virtualvar.strategy.StrategyHolder;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.WebLoggerXMLUtils;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xcfg.XcfgValidator;
import com.dranomex.weblogger.xml.xlog.XlogService;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.dranomex.weblogger.xml.xntf.XntfValidator;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvar.XvarValidator;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;

import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che contiene i metodi che consentono l'inizializzazione delle
 * strutture necessarie al funzionamento del WebLogger:
 * <ul>
 * <li>Caricamento delle proprietà dai files di configurazione</li>
 * <li>Costruzione del DataBuffer</li>
 * </ul>
 */
public class WebLoggerConfigurer {

	/**
	 * Metodo di inizializzazione della configurazione del WebLogger: effettua
	 * il caricamento del file di properties e successivamente procede alla
	 * costruzione delle strutture dati necessarie al suo funzionamento.
	 *
	 * @throws InvalidConfigException
	 */
	public static void configureWebLogger() throws InvalidConfigException {
		final Logger logger = LoggerFactory.getLogger(WebLoggerConfigurer.class);
		try {
			logger.debug("Caricamento configurazione (protocolli, servizi)");
			preConfigureWeblogger();

			// The handler gets the same trust store and common key that reloadXmlCatalog later
			// passes to XmodService.
			final XmodCatalogHandler xmodImporter = new XmodCatalogHandler(
					KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());

			final String homeDir = System.getProperty("WEBLOGGER_HOME");
			// When the import reports true, the preconfiguration runs again so protocols, schemas
			// and services are rebuilt against the newly imported catalog files; on false the
			// first pass stands.
			if (xmodImporter.importFromDir(new File(homeDir + File.separator + "xmod_update"))) {
				logger.debug("Ricaricamento configurazione (protocolli, servizi)");
				preConfigureWeblogger();
			}
			WebLoggerRegistry.register(ServiceConfigurationManager.class.getName(),
					new ServiceConfigurationManager());

			StrategyHolder.init();

			WebLoggerRegistry.register(new DeviceStatus());
			WebLoggerRegistry.register(new AlarmStatus());
			WebLoggerRegistry.register(new EventStatus());
		} catch (final Exception e) {
			// Any failure, checked or unchecked, is logged and wrapped, so callers only ever see
			// InvalidConfigException.
			logger.error("Errore durante il caricamento della configurazione del WebLogger", e);
			throw new InvalidConfigException("Errore durante il caricamento della configurazione del WebLogger", e);
		}
	}

	/**
	 * Reads variables loaded from configuration and add them to a new instance
	 * of {@link DataBuffer}.
	 */
	public static void initDataBuffer() {
		final Logger logger = LoggerFactory.getLogger(WebLoggerConfigurer.class);
		logger.debug("Inizializzazione DataBuffer");
		// XvarService and XvvarService are registered by loadXMLConfig, so this lookup needs
		// configureWebLogger to have completed first.
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		final DataBuffer dataBuffer = DataBuffer.getInstance();

		logger.debug("Inserimento variabili");
		for (final String globalId : xvarService.getGlobalIds(true)) {
			try {
				dataBuffer.addData(globalId, xvarService.getReturnDataType(globalId));
			} catch (final Exception e) {
				// Because the method declares no checked exceptions, only unchecked ones reach
				// this point; the failing id is logged and the exception rethrown, which ends the
				// loading before the buffer is registered.
				logger.error("Error while inserting globalId " + globalId + " in data buffer");
				throw e;
			}
		}

		logger.debug("Inserimento variabili virtuali");
		final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

		for (final Xvvar virtualVar : xvvarService.getVirtualVars()) {
			try {
				dataBuffer.addData(virtualVar.getGlobalId(), virtualVar.getReturnDataType());
			} catch (final Exception e) {
				logger.error("Error while inserting virtualVar " + virtualVar + " in data buffer");
				throw e;
			}
		}

		// Reached only when every plain and virtual variable has been added without an exception.
		WebLoggerRegistry.register(dataBuffer);
	}

	private static void preConfigureWeblogger() throws Exception {
		// The config is registered first, protocols must be discovered before their schemas and
		// classes can be collected, and JaxbWrapper.init runs only after all of them have been
		// added.
		final WebLoggerConfig wlCfg = initWlConfig();
		final ProtocolDiscoverer protocolDiscoverer = new ProtocolDiscoverer();
		protocolDiscoverer.registerProtocols();
		WebLoggerRegistry.register(protocolDiscoverer);

		// Resetting discards the schemas and classes of any earlier pass, so a rerun after a
		// catalog import does not add entries on top of the old ones.
		JaxbWrapper.resetInstance();
		final JaxbWrapper jaxbWrapper = JaxbWrapper.getInstance();

		for (final ProtocolInfo protocolInfo : protocolDiscoverer.getRegisteredProtocolsInfo()) {
			jaxbWrapper.addJaxbSchema(protocolInfo.getXsdPath());
			jaxbWrapper.addJaxbClass(protocolInfo.getProtocolVariableClass());
		}
		jaxbWrapper.init();

		loadXMLConfig(protocolDiscoverer, wlCfg);
	}

	/**
	 * Crea la configurazione del WebLogger e la registra nel
	 * {@link WebLoggerRegistry}.
	 *
	 * @throws Exception
	 *             se non è possibile costruire la configurazione
	 */
	private static WebLoggerConfig initWlConfig() throws Exception {
		final Logger logger = LoggerFactory.getLogger(WebLoggerConfigurer.class);
		logger.debug("Caricamento configurazione WebLogger da properties");
		final WebLoggerConfig wlCfg = new WebLoggerConfig();
		WebLoggerRegistry.register(wlCfg);
		return wlCfg;
	}

	/**
	 * @throws Exception
	 *             se non è possibile reperire i files di configurazione o se
	 *             questi non rispettano il formato previsto
	 */
	private static void loadXMLConfig(final ProtocolDiscoverer protocolDiscoverer, final WebLoggerConfig wlCfg)
			throws Exception {
		final Logger logger = LoggerFactory.getLogger(WebLoggerConfigurer.class);

		logger.debug("Caricamento configurazione XML");

		// Same pattern as JaxbWrapper: reset, add one XSD per registered protocol, then init once
		// the set is complete.
		WebLoggerXMLUtils.resetInstance();
		final WebLoggerXMLUtils webLoggerXMLUtils = WebLoggerXMLUtils.getInstance();

		for (final ProtocolInfo pi : protocolDiscoverer.getRegisteredProtocolsInfo()) {
			webLoggerXMLUtils.addXsd(pi.getXsdPath());
		}

		webLoggerXMLUtils.init();

		// XmodService has to be registered here because XcfgValidator fetches it from the registry
		// at the end of this method.
		reloadXmlCatalog();

		final XcfgService xcfgService = XMLServiceFactory.newXcfgService();
		WebLoggerRegistry.register(xcfgService);

		// Se esiste il file weblogger.xlog, ne riporto i valori nelle
		// properties e lo rinomino come backup
		final String xlogFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator
				+ "conf" + File.separator + "weblogger.xlog";
		final File xlogFile = new File(xlogFilePath);

		// If the file exists, the default logging group's sampling period divided by 1000 (5000
		// becomes 5) and its maximum disk occupation are copied into weblogger.properties. The
		// temporary XlogService is then unregistered and the file renamed with a _BACKUP suffix.
		// If any step throws, the remaining steps are skipped and the error is ignored, so the
		// file keeps its name and is read again on the next pass.
		if (xlogFile.exists()) {
			try {
				// Attivo il servizio solo per poter leggere i dati dal file
				// xlog, prima di rinominarlo
				final XlogService xlog = XMLServiceFactory.newXlogService();
				WebLoggerRegistry.register(xlog);
				final LoggingGroup loggingGroup = WebLoggerRegistry.get(XlogService.class).getLoggingGroup("default");
				WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("SAMPLING_PERIOD", loggingGroup.getSamplingPeriod() / 1000);
				WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("MAX_OCCUPATION_DISK", loggingGroup.getMaxOccupationDisk());
				WebLoggerRegistry.unregister(XlogService.class);
				final File renamed = new File(xlogFile.getAbsolutePath() + "_BACKUP");
				xlogFile.renameTo(renamed);
			} catch (final Exception e) {
				// errori durante la lettura del file xlog ignorati
			}
		}

		final XntfService xntfService = XMLServiceFactory.newXntfService();
		WebLoggerRegistry.register(xntfService);

		// XvarService is built from the XcfgService created above, so that service must exist
		// before this call.
		final XvarService xvarService = XMLServiceFactory.newXvarService(xcfgService);
		WebLoggerRegistry.register(xvarService);

		final AuthorizationsService authService = XMLServiceFactory.newAuthService();
		WebLoggerRegistry.register(authService);

		final XvvarService xvvarService = XMLServiceFactory.newXvvarService();
		WebLoggerRegistry.register(xvvarService);

		final ModbusGWMappingService gwMappingService = XMLServiceFactory.newMGatewayMappingService();
		WebLoggerRegistry.register(gwMappingService);

		final AuthorizationsService permService = XMLServiceFactory.newPermissionsService();
		WebLoggerRegistry.register(permService);

		// Validation runs only after every service is registered; an exception from any validator
		// propagates to configureWebLogger, which wraps it.
		XcfgValidator.validate(WebLoggerRegistry.get(XmodService.class), xcfgService);

		XvarValidator.validate(xvarService);
		XntfValidator.validate(xntfService);
	}

	/**
	 * Creates a new XmodService over WEBLOGGER_HOME/xmod with the key store material and registers
	 * it; this runs on every preconfiguration pass.
	 */
	private static void reloadXmlCatalog() throws WebloggerKeyStoreException, XMLEncryptionException {
		// Inizializzo il servizio di caricamento Xml del catalogo
		final String catalogPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod";
		final XmodService xmodService = new XmodService(catalogPath, KeyStoreLoader.getInstance().getTrustStore(),
				KeyStoreLoader.getInstance().getCommonKey());
		WebLoggerRegistry.register(xmodService);
	}

}
