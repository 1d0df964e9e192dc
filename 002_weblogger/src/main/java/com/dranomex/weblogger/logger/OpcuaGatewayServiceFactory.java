/*
 * Builds at most one OPC UA gateway server from the stored OPC UA service configurations,
 * schedules a periodic updater for it, and shuts it down on termination. The two static fields
 * carry state between the calls, so createOpcuaGatewayService must run before scheduleLoggers,
 * which reads both the server and the update period. terminateProcess reads the same server field.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.opcuagateway.OpcuaServer;
import com.dranomex.weblogger.opcuagateway.OpcuaUpdater;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OpcuaGatewayServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpcuaGatewayServiceFactory.class);
    /**
     * Set only when the configuration enables the service and the license allows the gateway;
     * otherwise it stays null.
     */
    private static OpcuaServer opcuaServer;
    /**
     * Update period in milliseconds for the scheduled updater; 100 unless a configuration
     * overrides it.
     */
    private static Integer opcua_gw_timer = 100;

    public static void createOpcuaGatewayService() {
        LOGGER.debug("Creo il Servizio OpcuaGateway");

        ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
        List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);

        boolean opcua_gw_enabled = false;
        int opcua_gw_sampled = 1;
        int var_serviceID = 1;
        String publicIpAddress = "";

        // Every non-null configuration overwrites the locals, so with several OPC UA services the
        // last non-null one in list order decides. With none, the defaults leave the gateway
        // disabled.
        for (Integer serviceId : servicesIdsList) {
            OpcuaServiceConfiguration serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId, ServiceType.OPC_UA);

            if (serviceConfig != null) {
                opcua_gw_enabled = serviceConfig.isServiceEnabled();
                opcua_gw_sampled = serviceConfig.getSamplingNumber();
                opcua_gw_timer = serviceConfig.getTimerUpdate();
                publicIpAddress  = serviceConfig.getPublicIpAddress() != null ? serviceConfig.getPublicIpAddress() : "";
                
                var_serviceID = serviceId;
            }
        }

        try {
            // The license is consulted only when the configuration enables the service, because &&
            // short-circuits.
            if (opcua_gw_enabled && WebLoggerRegistry.get(LicenseInfo.class).isOpcuaGW()) {
                opcuaServer = new OpcuaServer(opcua_gw_sampled, publicIpAddress);
            }
        } catch (Exception e) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
            String statusString = "OPCUA_STATUS" + var_serviceID;
            StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error (" + e.getMessage() + formatter.format(new Date()) + ")"));
        }
    }

    public static void scheduleLoggers() {

        ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
        // Both the first run and the gap between runs use opcua_gw_timer in milliseconds, so the
        // value from createOpcuaGatewayService must already be in place.
        scheduler.scheduleWithFixedDelay(new OpcuaUpdater(opcuaServer), opcua_gw_timer, opcua_gw_timer, TimeUnit.MILLISECONDS);
    }

    public static void terminateProcess() {
        // Null when the gateway was never created, in which case there is nothing to shut down.
        if (opcuaServer != null) {
            opcuaServer.shutdown();
        }

    }
}
