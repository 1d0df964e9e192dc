package com.dranomex.weblogger.services.iotcentral;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.google.gson.Gson;
import com.microsoft.azure.sdk.iot.device.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe principale per l'invio dei dati a IotCentral
 * - esegue il provisioning dei device tramite <code>IotCentralDevice</code>
 * - costruisce l'oggetto json con i valori delle variabili leggibili
 * - invia i messaggi di telemetria tramite il client del device
 * <p>
 * Ogni device configurato nel servizio crea una istanza di <code>IotCentralDevice</code> contenente il client specifico
 */
public class IotCentralSender extends ISCTask {


    protected static final Logger logger = LoggerFactory.getLogger(IotCentralSender.class);
    private static final int WAIT_TIME_AFTER_DISCONNECT_MILLIS = 10000;

    private IotCentralServiceConfiguration serviceConfig;

    // Utilizzata per il salvataggio dello stato del servizio nell'appender
    private String statusString;

    Thread current;
    boolean sleeping = false;

    // Mappa degli IotCentralDevice utilizzati dal servizio per inviare verso IotCentral
    private Map<String, IotCentralDevice> devices;

    /**
     * Written by dispose and read by the execute loop; volatile makes the write visible when they
     * run on different threads.
     */
    private volatile boolean interrupted = false;


    public IotCentralSender(IotCentralServiceConfiguration config) {
        // Initial delay 0, period logTimeDelay in milliseconds.
        super(config.getServiceId(),
                config, // configurazione del servizio
                0L, config.getLogTimeDelay(), TimeUnit.MILLISECONDS // Periodicita di invio
        );

        this.serviceConfig = config;
        this.statusString = "IOTCENTRAL_STATUS_" + serviceConfig.getServiceId(); // utilizzato per salvare lo stato nell'appender.
        this.devices = new HashMap<String, IotCentralDevice>();

        // Per ogni device configurato nel servizio creo un IotCentralDevice da utilizzare per inviare le informazioni a IotCentral
        for (String iotCentralDeviceID : serviceConfig.getMappedDevices().values()) {
            IotCentralDevice client = new IotCentralDevice(iotCentralDeviceID, serviceConfig.getAppScope(), serviceConfig.getSASKey());
            this.devices.put(iotCentralDeviceID, client);
        }

        try {
            // Imposta il servizio attivo dopo la configurazione
            StatusAppender.getInstance().put(this.statusString, new ServiceStatus(true, "Active"));
        } catch (Exception e) {

        }
    }


    /**
     * Task principale che esegue l'invio dei dati verso IotCentral
     */
    @Override
    public void execute() throws ISCTaskException {
        current = Thread.currentThread();
        int millisToSleep;

        boolean connException = false;

        // Returns only after dispose sets interrupted. Each pass sends one message per mapped
        // device, then sleeps.
        while (!interrupted) {

            // per ogni id device configurato
            for (Integer devId : this.serviceConfig.getMappedDevices().keySet()) {

                // costruisce l'oggetto json
                List<String> readableVariables = this.serviceConfig.getAuthorizationSet().getReadablesList();
                Map<String, Object> actualValues = new HashMap<String, Object>();

                for (String glbId : readableVariables) {
                    // Only variables of this device are sent. Keys are "var" plus the variable id,
                    // so variable 12 becomes "var12".
                    if (GlobalIdUtil.getDeviceId(glbId) == devId.intValue()) {
                        Data value = WebLoggerRegistry.get(DataBuffer.class).getData(glbId);
                        actualValues.put("var" + GlobalIdUtil.getVariableId(glbId), value.getValue());
                    }
                }
                IotCentralDevice iotDevice = devices.get(serviceConfig.getMappedDevices().get(devId));
                // The client is null on the first pass, after close, or after a disconnect. If
                // init throws, this device is skipped for this pass and retried on the next one.
                if (iotDevice.getClient() == null) {
                    try {
                        iotDevice.init();
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        continue;
                    }
                }


                try {
                    // open is called before every send, not only after init.
                    iotDevice.getClient().open(false);
                    // invia i dati
                    // Crea un messaggio di telemetria contenente le variabili
                    iotDevice.getClient().sendEventAsync(new Message(new Gson().toJson(actualValues)), null, null);
                    // aggiorna il contatore dei dati relativo al servizio
                    if (LicenseManager.isSubscriptionLicense()) {
                        try {
                            // The counter grows by the number of variables in the message; a
                            // device with no readable variables sends "{}" and adds 0.
                            WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.IOTCENTRAL, this.serviceConfig.getServiceInstanceName(), actualValues.size());
                        } catch (Exception e) {
                            logger.error("License is under subscription, but ExchangedDataCounter was not found");
                        }
                    }
                    // A new formatter on each use, because SimpleDateFormat is not thread-safe.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");

                    StatusAppender.getInstance().put(this.statusString, new ServiceStatus(true, "Success (" + formatter.format(new Date()) + ")"));

                } catch (Exception e) {
                    logger.error(e.getMessage());
                    StatusAppender.getInstance().put(this.statusString, new ServiceStatus(false, "Problems sendind data"));
                }
            }
            millisToSleep = (connException) ? WAIT_TIME_AFTER_DISCONNECT_MILLIS : serviceConfig.getLogTimeDelay();
            sleeping = true;
            try {

                Thread.sleep(millisToSleep);
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }

        // Reached only after dispose; it marks the service inactive with an empty message.
        StatusAppender.getInstance().put(this.statusString, new ServiceStatus(false, ""));
    }


    @Override
    public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
    }

    @Override
    public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
    }

    @Override
    public void clean() {


    }

    @Override
    public void dispose() {

        // Errors are caught per device, so one failing close does not stop the others.
        for (IotCentralDevice client : this.devices.values()) {
            try {
                client.close();
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }

        this.interrupted = true;

    }

    @Override
    public void onDeleteService() {

    }
}
