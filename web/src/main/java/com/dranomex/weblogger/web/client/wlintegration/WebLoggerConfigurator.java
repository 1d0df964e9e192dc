/*
 * Spring bean that prepares the WebLogger, both at construction and whenever reconfigure is called
 * again. Each run applies the WebLogger configuration, registers the injected JPA repositories in
 * a registry keyed by repository interface, and initialises the data buffer.
 * WebLoggerSyncController calls reconfigure before any start that reloads configuration.
 */
package com.dranomex.weblogger.web.client.wlintegration;

import com.dranomex.weblogger.WebLoggerConfigurer;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.BridgeRepository;
import com.dranomex.weblogger.dao.repository.CumulocityMqttMessagesRepository;
import com.dranomex.weblogger.dao.repository.GenericBlobRepository;
import com.dranomex.weblogger.dao.repository.HonoMessagesRepository;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MqttMessagesRepository;
import com.dranomex.weblogger.dao.repository.SystemPropertiesRepository;
import com.dranomex.weblogger.dao.repository.TeamviewerMessagesRepository;
import com.dranomex.weblogger.dao.repository.UrbanaMessagesRepository;
import com.dranomex.weblogger.exception.InvalidConfigException;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serve per configurare il WebLogger: oltre a richiamare la configurazione del WebLogger
 * registra i repository JPA del contesto Spring e inizializza il buffer dei dati.
 * 
 * @see WebLoggerConfigurer#configureWebLogger()
 */
@Component
public class WebLoggerConfigurator {
	
	private static final Logger logger = LoggerFactory.getLogger(WebLoggerConfigurator.class);
	
	/**
	 * Each injected repository is added to the registry under its own interface type in
	 * createRepositoryRegistry.
	 */
	@Autowired
	private BridgeRepository bridgeRepository;
	
	@Autowired
	private SystemPropertiesRepository systemPropsRepository;
	
	@Autowired
	private MqttMessagesRepository mqttMessagesRepository;
	
	@Autowired
	private TeamviewerMessagesRepository teamviewerMessagesRepository;
	
	@Autowired
	private CumulocityMqttMessagesRepository cumulocityMqttMessagesRepository;

	@Autowired
	private GenericBlobRepository genericBlobRepository;
	
	@Autowired
	private HonoMessagesRepository honoMessagesRepository;
	
	@Autowired
	private UrbanaMessagesRepository urbanaMessagesRepository;
	
	/**
	 * Builds a new registry object on every call and hands it to WebLoggerRegistry, so each
	 * reconfigure registers a fresh set holding these eight repositories.
	 */
	private void createRepositoryRegistry() {
		JPARepositoryRegistry registry = new JPARepositoryRegistry();
		registry.addJPARepository(BridgeRepository.class, bridgeRepository);
		registry.addJPARepository(SystemPropertiesRepository.class, systemPropsRepository);
		registry.addJPARepository(MqttMessagesRepository.class, mqttMessagesRepository);
		registry.addJPARepository(TeamviewerMessagesRepository.class, teamviewerMessagesRepository);
		registry.addJPARepository(CumulocityMqttMessagesRepository.class, cumulocityMqttMessagesRepository);
		registry.addJPARepository(GenericBlobRepository.class, genericBlobRepository);
		registry.addJPARepository(HonoMessagesRepository.class, honoMessagesRepository);
		registry.addJPARepository(UrbanaMessagesRepository.class, urbanaMessagesRepository);
		
		WebLoggerRegistry.register(registry);
	}
	
	/**
	 * The three steps run in this order. An InvalidConfigException or IOException from the
	 * configuration step skips the registry and buffer steps and propagates. At bean creation this
	 * makes Spring fail to create the bean; in a later call it reaches internalStart before any
	 * new instance is made.
	 */
	@PostConstruct
	public void reconfigure() throws InvalidConfigException, IOException {
		WebLoggerConfigurer.configureWebLogger();
		createRepositoryRegistry();
		WebLoggerConfigurer.initDataBuffer();
	}
	
}
