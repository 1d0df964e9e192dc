/*
 * Drives a device reached over telnet. init reuses a NetClient stored in WebLoggerRegistry under
 * the device id while it is still connected and available, and otherwise makes and registers a new
 * one. It then requires the host to answer InetAddress.isReachable. readData reads one frame per
 * call, cuts a slice out of it for each variable and converts the slice by the variable's return
 * type. shutdown and onWebloggerRestart close the client and drop it from the registry.
 */
package com.dranomex.weblogger.protocol.wipotec.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.wipotec.schema.xmod.WipotecVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WipotecProtocolController extends ProtocolController
{

    private final Logger logger = LoggerFactory
                    .getLogger(WipotecProtocolController.class);

    private String ip;

    private Integer port;

    private NetClient telnetClient;

    public WipotecProtocolController(Port portSettings, Device device, int requestDelay)
    {
        super(portSettings, device, requestDelay);
        this.requestDelay = requestDelay;
        // The host and port come from the device config, not from portSettings.
        port = device.getConfig().getPort();
        ip = device.getConfig().getIpAddress();
    }

    @Override
    public void init() throws ProtocolInitException
    {
        // Any Exception raised in this block, including from the reachability check, closes the
        // client and is rethrown wrapped in ProtocolInitException.
        try
        {           
            try
            {
                createSocket();
            }
            catch (Exception e)
            {
                logger.error("ProtocolInitException=", e);
                closeTelnetClient();
                throw new ProtocolInitException("Create socket failed");
            }
            // The socket is created before this check, so a host that accepts the connection but
            // fails isReachable within 2000 ms still fails init and loses its client.
            if (!this.pingHostByCommand(ip))
            {
                closeTelnetClient();
                throw new ProtocolInitException("Host not reachable");
            }
        }
        catch (Exception e)
        {
            closeTelnetClient();
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException,
                    InterruptedException
    {
        List<DeviceData> returnData = new ArrayList<DeviceData>();
        Date date = new Date();
        logger.debug("********************************");

        /* Read Stream */

        String readStream = telnetClient.readStream();
        logger.debug("letto=" + readStream);

        for (Variable variable : variablesToRead)
        {
            // With a null frame, a variable without bounds skips as blank. A variable with bounds
            // throws on length() and gets a null entry from the catch.
            String readed = readStream;

            WipotecVariable var = (WipotecVariable) variable;

            try
            {
                logger.debug("var=" + var.getVariableId() + " desr="
                                + var.getDescription());
                Integer bitStart = var.getBitStart();
                Integer bitStop = var.getBitStop();

                logger.debug("bitStart=" + bitStart + " bitStop=" + bitStop);

                // bitStart and bitStop are character positions, start inclusive and stop
                // exclusive, not bits. The slice is taken only when bitStop fits the frame, and
                // otherwise the whole frame is used. For example, frame "AB 12.5$" with start 3
                // and stop 7 gives "12.5". A start after the stop throws and is caught below.
                if (bitStart != null && bitStop != null
                                && bitStop <= readed.length())
                {
                    readed = readed.substring(bitStart, bitStop);
                    logger.debug("Substring=" + readed);
                }

                // A blank slice adds no entry at all for the variable, unlike a parse failure.
                if (StringUtils.isBlank(readed))
                {
                    logger.debug("Readed null");
                    continue;
                }
                logger.debug("Readed=" + readed);

                switch (var.getReturnDataType()) {
                case NUMERIC:
                    // Spaces are stripped so padded numbers parse, for example " 12.5 " becomes
                    // "12.5". Any other non-numeric text makes BigDecimal throw, which adds a null
                    // entry.
                    readed = readed.replaceAll(" ", "");

                    logger.debug("NUMERIC=" + readed);
                    returnData.add(new DeviceData(var.getVariableId(), date,
                                    new BigDecimal(readed)));
                    break;
                case BOOLEAN:
                    readed = readed.replaceAll(" ", "");
                    logger.debug("BOOLEAN=" + readed);
                    // new Boolean(String) is true only for "true", ignoring case. Anything else
                    // gives false, not an error.
                    returnData.add(new DeviceData(var.getVariableId(), date,
                                    new Boolean(readed)));
                    break;

                case STRING:
                    logger.debug("STRING=" + readed);
                    returnData.add(new DeviceData(var.getVariableId(), date,
                                    readed));

                    break;

                // Any other return type adds no entry.
                default:
                    break;
                }

            }
            catch (Exception e)
            {
                logger.error("ReadData=" + e);

                // The variable is still reported, with a null value, so a failed conversion stays
                // visible to the caller.
                returnData.add(new DeviceData(var.getVariableId(), date, null));

            }
        }
        return returnData;
    }

    // ====================================================================
    // UTILITY
    // ====================================================================

    private boolean pingHostByCommand(String host) throws IOException
    {
        InetAddress address = InetAddress.getByName(host);

        return address.isReachable(2000);
    }

    private void createSocket() throws UnknownHostException, IOException,
                    ClassNotFoundException
    {
        // controllo e prendo i dati del socket
        telnetClient = (NetClient) WebLoggerRegistry
                        .getobjectregistered(
                                  String
                                                  .valueOf(deviceConfig.getDeviceId()));

        // se nulli o disconnessi procedo a riestablire la connessione
        if (telnetClient == null || !telnetClient.isConnected()
                        || !telnetClient.isAvailable())
        {
            // A stale client is disconnected and unregistered before a new one is built. If the
            // NetClient constructor throws, nothing is registered.
            closeTelnetClient();

            telnetClient = new NetClient(ip, port);

            // mi registro
            WebLoggerRegistry
            .unregister(String.valueOf(deviceConfig.getDeviceId()));
            WebLoggerRegistry.register(String.valueOf(deviceConfig.getDeviceId()),
                                       telnetClient);
        }
    }

    /**
     * Drops this controller's client and always unregisters the device id, even when no client is
     * held.
     */
    public void closeTelnetClient()
    {
        if (telnetClient != null)
        {
            logger.debug("DISCONNECT");
            telnetClient.disconnect();
            logger.debug("UNREGISTER");
            telnetClient = null;
        }
        WebLoggerRegistry.unregister(String.valueOf(deviceConfig
                        .getDeviceId()));
    }

    @Override
    public void shutdown()
    {
        try
        {
            // Failures while closing are only logged, so shutdown never throws.
            closeTelnetClient();
        }
        catch (Exception e)
        {
            logger.error("shutdownCloseSocket=" + e.getMessage());
        }

    }

    @Override
    public void onWebloggerRestart()
    {
        try
        {
            // Closing here means the next init must reconnect instead of reusing a registered
            // client.
            closeTelnetClient();
        }
        catch (Exception e)
        {
            logger.error("onWebloggerRestartCloseSocket=" + e.getMessage());
        }
    }

    @Override
    public void cleanup()
    {

    }
}
