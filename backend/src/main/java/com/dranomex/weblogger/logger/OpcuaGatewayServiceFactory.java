/*
 * Starts the OPC UA gateway server from the first OPC_UA service configuration and schedules an
 * OpcuaUpdater for it. createOpcuaGatewayService must run before scheduleLoggers, since it sets
 * the static opcuaServer and opcua_gw_timer that the schedule reads; terminateProcess shuts that
 * same server down.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.opcuagateway.OpcuaServer;
import com.dranomex.weblogger.opcuagateway.OpcuaUpdater;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OpcuaGatewayServiceFactory extends ServiceFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(OpcuaGatewayServiceFactory.class);

	/**
	 * Server OPCUA
	 */
	private static OpcuaServer opcuaServer;

	/**
	 * Update period in ms, 100 until a configuration's getTimerUpdate value replaces it.
	 */
	private static Integer opcua_gw_timer = 100;

    /**
     * Lancia il servizio OPCUA gateway.
     */
    public static void createOpcuaGatewayService() {
    	LOGGER.debug("Creo il Servizio OpcuaGateway");

        ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
        boolean opcua_gw_enabled = false;
        // Default id 1 names the status entry when no OPC_UA configuration exists.
        int serviceId = 1;
        String publicIpAddress = "";

        List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
        OpcuaServiceConfiguration serviceConfig = null;

        if (!servicesIdsList.isEmpty()) {
        	// Only the first listed OPC_UA configuration is used; any others are ignored.
        	serviceId = servicesIdsList.get(0);
	        serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId, ServiceType.OPC_UA);
	        if (serviceConfig != null) {

	        	if (ServiceFactory.checkAuthorizationSetExistance(serviceConfig.getAuthorizationSet())) {
					// Saved only when checkAuthorizationSetExistance removed entries from the
					// authorization set.
					try {
						OPCUACFG.save(serviceConfig);
					} catch (IOException e) {
						LOGGER.error(e.getMessage());
					}
				}

	            opcua_gw_enabled = serviceConfig.isServiceEnabled();
	            opcua_gw_timer = serviceConfig.getTimerUpdate();
	            publicIpAddress = (serviceConfig.getPublicIpAddress() != null)? serviceConfig.getPublicIpAddress(): "";
	        }
        }

        try {
            // The server is created only when the configuration is enabled and the LicenseInfo
            // from the registry allows the OPC UA gateway; otherwise opcuaServer keeps its
            // previous value.
            if (opcua_gw_enabled && WebLoggerRegistry.get(LicenseInfo.class).isOpcuaGW()) {
            	opcuaServer = new OpcuaServer(serviceConfig, publicIpAddress);
            }
        } catch (Exception e) {
            // Any exception, from the license lookup or the server constructor, becomes a failed
            // status under OPCUA_STATUS plus the id, e.g. OPCUA_STATUS1, with the message followed
            // directly by a dd/MM/yy-HH:mm:ss timestamp.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
            String statusString = "OPCUA_STATUS"+serviceId;
            StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error (" + e.getMessage() + formatter.format(new Date()) + ")"));
        }
    }

	/**
	 * Recupera l'executor service ed effettua lo schedule dei task.
	 */
	public static void scheduleLoggers() {

		// Initial delay and period are both opcua_gw_timer, e.g. 100 gives a first run after 100
		// ms and then 100 ms between runs; the updater receives opcuaServer even when it is null.
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		// Recupero i Task e schedulo
		scheduler.scheduleWithFixedDelay(new OpcuaUpdater(opcuaServer), opcua_gw_timer, opcua_gw_timer, TimeUnit.MILLISECONDS);
	}

	/**
	 * Termina il processo relativo al gateway OPCUA.
	 */
	public static void terminateProcess() {
		if (opcuaServer != null) { opcuaServer.shutdown(); }
	}
}
