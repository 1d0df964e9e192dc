/*
 * Polls a power-one inverter over a serial port, one request per configured variable. init checks
 * that the port is serial, then creates and opens a SerialDevice wired to PoweroneMessageHandler.
 * cleanup closes it. readData loops over the variables, sending each through sendRequest and
 * converting the reply with ResponseValueRetriever into DeviceData stamped with the request time.
 * It sleeps requestDelay milliseconds after each request. Replies to some commands return many
 * values, so sendRequest caches them for the duration of one readData call, keyed by command (and
 * junction box index). The cache is cleared at the end and on every failure, so a new poll always
 * queries the device again.
 */
package com.dranomex.weblogger.protocol.powerone.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.powerone.RequestCreator;
import com.dranomex.weblogger.protocol.powerone.ResponseValueRetriever;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;
import com.dranomex.weblogger.protocol.powerone.msg.PoweroneMessageHandler;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneProtocolController extends ProtocolController {
    private final Logger logger = LoggerFactory.getLogger(PoweroneProtocolController.class);

    /* Variabili statiche */
    private static final Set<Integer> CACHED_COMMAND_CODES = new HashSet<>();

    static {
        CACHED_COMMAND_CODES.add(CommandCode.GET_SYS_MODULES_STATE);
        CACHED_COMMAND_CODES.add(CommandCode.GET_JUNCTION_BOX_STATE);
        CACHED_COMMAND_CODES.add(CommandCode.GET_JUNCTION_BOX_VALUES);
    }

    /* Variabili d'istanza */
    private SerialDevice serialDevice;
    /**
     * Responses obtained during the current readData call, keyed by getCacheKey. Emptied before
     * readData returns or throws.
     */
    private final Map<String, PoweroneResponse> cachedResponses = new HashMap<>();


    public PoweroneProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
    }

    @Override
    public void init() throws ProtocolInitException  {
        logger.debug("Inizializzazione comunicazione power-one");
        try {
            // Gestiamo solo porte seriali
            if(!(portSettings instanceof SerialPort))
                throw new ProtocolInitException("Il protocollo power-one supporta solo connessioni seriali " +
                        "(deviceId=" + deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort() + ")");

            // The SerialDevice is created once and reused if init is called again, only being
            // re-initialized.
            if(serialDevice == null)
                serialDevice = new SerialDevice((SerialPort)portSettings, new PoweroneMessageHandler());

            serialDevice.init();
        } catch (Exception e) {
            // Any failure, including the non-serial port check above, is logged and rewrapped as
            // ProtocolInitException.
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup() {
        logger.debug("Disconnessione comunicazione power-one");
        // Only a device that was created and successfully initialized is destroyed, so cleanup
        // after a failed init does nothing.
        if(serialDevice != null && serialDevice.isInitialized())
            serialDevice.destroy();
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        int deviceId = deviceConfig.getConfig().getDeviceId();
        logger.debug("Lettura in corso dal device power-one con id {}", deviceId);

        List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());

        for(Variable variable : variablesToRead) {
            Date requestDate = new Date();
            try {
                // Variables handed to this controller are expected to be power-one variables.
                PoweroneVariable poweroneVariable = (PoweroneVariable) variable;
                PoweroneResponse response = sendRequest(poweroneVariable);

                // An error reply still produces an entry, with a null value, so each variable gets
                // a reading for this poll.
                if (!response.isError())
                    returnData.add(new DeviceData(variable.getVariableId(), requestDate, ResponseValueRetriever.getResponseValue(poweroneVariable, response)));
                else {
                    logger.error("La risposta ottenuta è un errore");
                    returnData.add(new DeviceData(variable.getVariableId(), requestDate, null));
                }

                // The delay also runs after the last variable, and only after a successful send.
                // Transport failures skip it.
                Thread.sleep(requestDelay);
            } catch (InterruptedException e) {
                // Interruption and IO errors abort the whole poll, but the cache is cleared first
                // so stale replies never leak into the next readData.
                cachedResponses.clear(); // Svuoto la cache delle risposte
                throw e;
            } catch (IOException e) {
                cachedResponses.clear();
                throw e;
            } catch (TransportException e) {
                logger.error("Errore durante la lettura dati", e);
                cachedResponses.clear();
                // A transport failure only affects this variable: a null reading is recorded if
                // none exists and the loop moves on to the next one.
                ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
            }
        }

        // The cache lives for one poll. Clearing it here forces fresh requests next time.
        cachedResponses.clear(); // Svuoto la cache delle risposte

        return returnData;
    }

    private PoweroneResponse sendRequest(PoweroneVariable poweroneVariable) throws TransportException, IOException {
       int commandCode = poweroneVariable.getCommandCode();
       // For example GET_SYS_MODULES_STATE (0x32) is cached, while GET_VERSION (0x3A) is sent
       // every time it is requested.
       boolean useCache = CACHED_COMMAND_CODES.contains(commandCode);

       String cacheKey = getCacheKey(poweroneVariable);
       if(useCache && cachedResponses.containsKey(cacheKey)) {
           // Codes below 0xC8 are general commands with no junction box index, so the log omits
           // data0.
           if(commandCode < CommandCode.GET_JUNCTION_BOX_STATE)
               logger.debug("Recupero dalla cache la risposta al comando {}", commandCode);
           else
               logger.debug("Recupero dalla cache la risposta al comando {} per il jbox {}", commandCode, poweroneVariable.getData0());
           return cachedResponses.get(cacheKey);
       }

       PoweroneRequest request = RequestCreator.createRequest(deviceConfig.getConfig().getDeviceId(), poweroneVariable);
       logger.debug("Esecuzione comando {}", commandCode);
       // Blocks until the serial transport returns the parsed reply from PoweroneMessageHandler or
       // throws TransportException.
       PoweroneResponse response = (PoweroneResponse) serialDevice.send(request);

       // Error replies are cached too, so other variables of the same command in this poll see the
       // same error without a resend.
       if(useCache)
           cachedResponses.put(cacheKey, response);

       return response;
    }

    /**
     * Builds the cache key: just the command for general commands, or command plus junction box
     * index otherwise. For example 0x32 gives "50", while 0xC9 with data0 = 3 gives "201_3", so
     * each box keeps its own cached reply.
     */
    private String getCacheKey(PoweroneVariable poweroneVariable) {
        int commandCode = poweroneVariable.getCommandCode();

        if(commandCode < CommandCode.GET_JUNCTION_BOX_STATE)
            return String.valueOf(commandCode);

        return String.valueOf(commandCode) + "_" + poweroneVariable.getData0();
    }
}
