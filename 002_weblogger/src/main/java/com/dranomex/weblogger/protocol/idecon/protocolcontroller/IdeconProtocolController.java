/*
 * Polls a device over a raw TCP connection. init pings the host, opens the socket (registering its
 * output stream in WebLoggerRegistry under the device id) and starts a ClientThread that reads
 * framed replies into a shared queue. readData sends each variable's command wrapped in STX and
 * ETX and drains replies from that queue. It caches the latest reply per reply key and, on its
 * last pass, turns cached text into typed DeviceData. The reply cache and the requested-command
 * map persist across calls; closeClient stops the thread, then closes the stream and the socket.
 */
package com.dranomex.weblogger.protocol.idecon.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdeconProtocolController
    extends ProtocolController
{

    private final static Logger logger = LoggerFactory.getLogger(IdeconProtocolController.class);
    public static final char STX = 2;
    public static final char ETX = 3;
    private String ip;
    private Integer port;
    private Socket socket = null;
    /**
     * Filled by ClientThread with one unframed reply per message and drained by readData with
     * poll, so it must be the same instance that is handed to the thread.
     */
    private ConcurrentLinkedQueue<String> queue;
    private final int SLEEP_BEFORE_THREAD = 2000;
    private PrintStream output;
    /**
     * Maps each reply key (a variable's commandtoread) to the last reply text received for it;
     * entries are never removed, so a key with no fresh reply keeps its previous value across
     * calls.
     */
    private HashMap<String, String> commandToReadAndValues;
    /**
     * Per command, whether it has already been sent during the current readData call; write sets
     * it to true.
     */
    private HashMap<String, Boolean> commandRequested;
    private ClientThread clientThread;

    public IdeconProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
        this.requestDelay = requestDelay;
        port = device.getConfig().getPort();
        ip = device.getConfig().getIpAddress();
        queue = new ConcurrentLinkedQueue<String>();
        commandToReadAndValues = new HashMap<String, String>();
        commandRequested = new HashMap<String, Boolean>();
    }

    @Override
    public void init()
        throws ProtocolInitException
    {
        try {
            ping();
            openSocket(ip, port);
            // Order matters: startThread only starts the reader when openSocket left a connected
            // socket. Any failure is rethrown as ProtocolInitException.
            startThread();
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    public void ping()
        throws ProtocolInitException
    {
        try {
            if (!pingHostByCommand(ip)) {
                throw new ProtocolInitException("Host not reachable");
            }
        } catch (IOException e) {
            throw new ProtocolInitException("Host not reachable");
        } catch (ProtocolInitException e) {
            throw new ProtocolInitException("Host not reachable");
        }
    }

    public void startThread()
        throws ProtocolInitException
    {
        try {
            // Does nothing when a reader already exists or the socket is missing, closed or
            // unconnected, so repeated calls start at most one thread.
            if (((clientThread == null)&&(socket!= null))&&((socket.isClosed() == false)&&(socket.isConnected() == true))) {
                logger.debug("ClientThread avvio al init però prima aspetto per 2 secondi");
                Thread.sleep(SLEEP_BEFORE_THREAD);
                clientThread = new ClientThread(socket, queue, requestDelay);
                clientThread.start();
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException("Create socket client failed");
        }
    }

    public void openSocket(String ip, Integer port)
        throws ProtocolInitException
    {
        // Reconnects only when there is no usable socket. The registry entry for the device id is
        // removed and re-added so it points at the new stream; on failure closeClient also stops
        // the reader thread.
        if (((socket == null)||(socket.isClosed() == true))||(socket.isConnected() == false)) {
            try {
                socket = new Socket(ip, port);
                output = new PrintStream(socket.getOutputStream());
                WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
                WebLoggerRegistry.register(String.valueOf(device.getDeviceId()), output);
                logger.debug("Open Socket OK!");
            } catch (IOException e) {
                closeClient();
                logger.error(ExceptionUtils.getStackTrace(e));
                throw new ProtocolInitException(e);
            }
        }
    }

    public void closeSocket() {
        logger.debug("Close socket");
        if (output!= null) {
            output.close();
            output = null;
        }
        if (socket!= null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                logger.error(ExceptionUtils.getStackTrace(e));
            }
        }
    }

    private boolean pingHostByCommand(String host)
        throws IOException
    {
        InetAddress address = InetAddress.getByName(host);
        return address.isReachable(2000);
    }

    public List<DeviceData> readData(List<Variable> variablesToRead)
        throws IOException, InterruptedException
    {
        List<DeviceData> returnData = new ArrayList<DeviceData>();
        Date date = new Date();
        // Keys are seeded only while the cache is empty, so a commandtoread first seen in a later
        // call is never added, and its variables produce no value.
        if (commandToReadAndValues.isEmpty()) {
            for (Variable variable: variablesToRead) {
                IdeconVariable var = ((IdeconVariable) variable);
                if (var.getCommandtoread()!= null) {
                    commandToReadAndValues.putIfAbsent(var.getCommandtoread(), null);
                }
            }
        }
        for (Variable variable: variablesToRead) {
            IdeconVariable var = ((IdeconVariable) variable);
            commandRequested.put(var.getCommand(), false);
        }
        // The map is never cleared, so this counts every distinct command seen in any call, not
        // only in this one.
        int commandRequestedSize = commandRequested.size();
        logger.debug("CommandRequestedSize="+commandRequestedSize);
        // Runs size + 1 passes, each polling at most one reply. Example: 3 distinct commands give
        // passes 0 to 3; commands are sent on pass 0, and values are produced only on pass 3,
        // after at most 4 replies were drained.
        for (int i = 0; i <= commandRequestedSize; i++) {
            logger.debug("Coda size="+queue.size());
            String polled = queue.poll();
            logger.debug("RecuperoDallaCoda="+polled);
            if (StringUtils.isBlank(polled)==false) {
                Iterator iterator = commandToReadAndValues.keySet().iterator();
                while (iterator.hasNext()) {
                    String command = ((String) iterator.next());
                    // The first key in HashMap order that prefixes the reply wins, and every
                    // occurrence of key= is removed. Example: key AB with reply AB=12;7 stores
                    // 12;7.
                    if (polled.startsWith(command)) {
                        polled = polled.replace((command+"="), "");
                        commandToReadAndValues.put(command, polled);
                        break;
                    }
                }
            }
            for (Variable variable: variablesToRead) {
                IdeconVariable var = ((IdeconVariable) variable);
                try {
                    // Commands are sent only on pass 0, and write marks each one as sent, so
                    // variables sharing a command send it once per call.
                    if ((i == 0)&&((StringUtils.isBlank(var.getCommand())==false)&&(commandRequested.get(var.getCommand())==false))) {
                        this.write(var.getCommand());
                    }
                    String result = commandToReadAndValues.get(var.getCommandtoread());
                    // Values are emitted only on the last pass and only for a non-blank cached
                    // reply; otherwise the variable gets no DeviceData in this call.
                    if ((i == commandRequestedSize)&&(StringUtils.isBlank(result)==false)) {
                        if (StringUtils.isBlank(var.getSeparator())==false) {
                            // The separator is matched literally through Pattern.quote. Example:
                            // 12;7 with separator ; and index 1 gives 7. An index out of range
                            // leaves the whole reply; a null index throws and ends in the catch.
                            String[] split = result.split(Pattern.quote(var.getSeparator()));
                            if (((split!= null)&&(split.length>0))&&(var.getIndex()<split.length)) {
                                result = split[var.getIndex()].trim();
                            }
                        } else {
                            if (var.getIndex()!= null) {
                                // Without a separator the index picks one character. Example: 1010
                                // with index 2 gives 1.
                                result = result.substring(var.getIndex(), (var.getIndex()+1));
                            }
                        }
                        switch (var.getReturnDataType()) {
                            case NUMERIC:
                                returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(result)));
                                break;
                            case BOOLEAN:
                                // Boolean(String) gives true only for "true", ignoring case; any
                                // other text becomes false.
                                returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(result)));
                                break;
                            case STRING:
                                returnData.add(new DeviceData(var.getVariableId(), date, result));
                                break;
                        }
                    }
                } catch (Exception e) {
                    // A failure records a null value for this variable.
                    returnData.add(new DeviceData(var.getVariableId(), date, null));
                    logger.error(("READ DATA="+ExceptionUtils.getStackTrace(e)));
                }
            }
        }
        return returnData;
    }

    public void write(String command) {
        try {
            if ((socket!= null)&&(socket.isClosed() == false)) {
                IOUtils.write((STX+command+ETX), socket.getOutputStream());
                logger.debug("write "+command+" OK! aspetto "+requestDelay+" millis");
            }
            // Marked as sent even when nothing was written. The sleep gives the device
            // requestDelay ms to reply, so pass 0 of readData takes about one delay per command.
            // Errors are logged and swallowed.
            commandRequested.put(command, true);
            Thread.sleep(requestDelay);
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Stops the reader first, which closes the socket's input stream, then closes the print stream
     * and the socket.
     */
    private void closeClient() {
        if (clientThread!= null) {
            clientThread.interruptThread();
            clientThread = null;
        }
        if (output!= null) {
            output.close();
            output = null;
        }
        if (socket!= null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                logger.error(ExceptionUtils.getStackTrace(e));
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void shutdown() {
        try {
            closeClient();
        } catch (Exception e) {
            logger.error("shutdownCloseSocket="+e);
        }
    }

    @Override
    public void onWebloggerRestart() {
        try {
            closeClient();
        } catch (Exception e) {
            logger.error("onWebloggerRestartCloseSocket="+e);
        }
    }

}
