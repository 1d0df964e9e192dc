/*
 * Polls a device over one TCP socket with the byte-array protocol, sending one request and reading
 * one fixed-length reply per variable. init opens the socket and must run before readData; cleanup
 * closes it so that a later init reconnects. readData walks the variables in order, calls
 * sendRequest for each and pairs each decoded value with the time its request started. Within one
 * pass, replies are cached by request bytes, so an identical request is answered without a round
 * trip. The cache is emptied after any failure and at the end of every pass.
 */
package com.dranomex.weblogger.protocol.bytearray.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.bytearray.RequestCreator;
import com.dranomex.weblogger.protocol.bytearray.bean.ByteArrayRequest;
import com.dranomex.weblogger.protocol.bytearray.bean.ByteArrayResponse;
import com.dranomex.weblogger.protocol.bytearray.schema.xmod.ByteArrayVariable;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.util.queue.ByteQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArrayProtocolController extends ProtocolController {
    private final Logger logger = LoggerFactory.getLogger(ByteArrayProtocolController.class);

    /**
     * A reply slower than this makes readFully throw SocketTimeoutException, which is an
     * IOException.
     */
    private static final int READ_TIMEOUT = 3000; // timeout di default in ms

    private Socket clientSocket = null;
    private DataOutputStream outToServer = null;
    private DataInputStream inFromServer = null;
    /**
     * Maps request bytes to the reply received for them; sendRequest fills it and readData empties
     * it.
     */
    private final Map<RequestKey, ByteQueue> cachedResponsePackets = new HashMap<RequestKey, ByteQueue>();

    public ByteArrayProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
    }

    @Override
    public void init() throws ProtocolInitException {
        logger.debug("Inizializzazione comunicazione bytearray");
        try {
            // Only EthernetPort settings are accepted, because the link is a plain TCP socket to
            // the device's configured IP address and port.
            if (!(portSettings instanceof EthernetPort)) {
                String error = "Il protocollo bytearray supporta solo connessioni ethernet " +
                    "(deviceId=" + deviceConfig.getConfig().getDeviceId() + ", " +
                    "portId=" + deviceConfig.getConfig().getPort() + ")";
                logger.error(error);
                throw new ProtocolInitException(error);
            }
            // An already open socket is kept, so calling init again reuses the connection until
            // cleanup resets clientSocket.
            if (clientSocket == null) {
                int port = deviceConfig.getConfig().getPort();
                logger.debug("Connessione verso {} sulla porta {}",
                        deviceConfig.getConfig().getIpAddress(),
                        port);
                clientSocket = new Socket(deviceConfig.getConfig().getIpAddress(), port);
                clientSocket.setSoTimeout(READ_TIMEOUT);
                outToServer = new DataOutputStream(clientSocket.getOutputStream());
                inFromServer = new DataInputStream(clientSocket.getInputStream());
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup() {
        logger.debug("Disconnessione comunicazione bytearray");
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                logger.error("Errore durante la chiusura del socket bytearray", e);
            } finally {
                // Set to null even when close fails, so the next init opens a fresh socket.
                clientSocket = null;
            }
        }
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        int deviceId = deviceConfig.getConfig().getDeviceId();
        logger.debug("Lettura in corso dal device bytearray con id {}", deviceId);
        List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

        for (Variable variable : variablesToRead) {
            // Taken before the request, so the stored time is when reading began. A reply served
            // from the cache still gets its own time.
            Date requestDate = new Date();

            try {
                ByteArrayVariable bytearrayVariable = (ByteArrayVariable) variable;
                ByteArrayResponse response = sendRequest(bytearrayVariable);

                returnData.add(new DeviceData(variable.getVariableId(), requestDate, response.getData()));
                // The delay follows only a successful read; a failed variable moves straight on to
                // the next one.
                Thread.sleep(requestDelay);
            } catch (InterruptedException e) {
                cachedResponsePackets.clear();
                throw e;
            } catch (IOException e) {
                cachedResponsePackets.clear();
                throw e;
            }  catch (TransportException e) {
                logger.error("Errore durante la lettura dati", e);
                cachedResponsePackets.clear();
                ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
            } catch (Exception e) {
                logger.error("Eccezione imprevista: ", e);
                cachedResponsePackets.clear();
                ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
            }
        }
        // Emptied here so that no reply outlives the pass that read it.
        cachedResponsePackets.clear();
        return returnData;
    }

    private ByteArrayResponse sendRequest(ByteArrayVariable bytearrayVariable) throws TransportException, IOException {
        ByteArrayRequest request = RequestCreator.createRequest(bytearrayVariable);
        ByteQueue requestPacket = new ByteQueue();
        request.write(requestPacket);
        // write sends only zero bytes, as many as the reply structure's total size, so the key
        // depends on that size alone. Variables whose structures add up to the same size therefore
        // share one key and one cached reply.
        RequestKey cacheKey = new RequestKey(requestPacket);
        ByteQueue responsePacket = cachedResponsePackets.get(cacheKey);

        if (responsePacket != null) {
            logger.debug("Trovata risposta nella cache per la richiesta bytearray");
        } else {
            outToServer.write(requestPacket.peekAll());
            outToServer.flush();
            logger.debug("In attesa della risposta...");
            // The reply is as long as the request, the byte size of the whole reply structure: it is
            // read in full, and a connection closed before its end throws EOFException.
            byte[] buffer = new byte[requestPacket.size()];
            inFromServer.readFully(buffer);
            responsePacket = new ByteQueue();
            responsePacket.push(buffer);
        }

        logger.debug("Parsing della risposta...");
        ByteArrayResponse response = new ByteArrayResponse();
        // Parsing comes before caching, so a reply that fails to decode is never stored.
        response.read(responsePacket, request);

        logger.debug("Letto valore {}", response.getData());

        if (responsePacket != null) {
            cachedResponsePackets.put(cacheKey, responsePacket);
        }

        return response;
    }

    /**
     * Lets HashMap lookups compare packet contents. Both equals and hashCode use the Arrays
     * methods on the byte array, so two separately built packets with the same bytes find the same
     * entry. A null queue throws IllegalArgumentException.
     */
    private static final class RequestKey {
        byte[] request;

        public RequestKey(ByteQueue request) {
            if (request == null) {
                throw new IllegalArgumentException();
            }
            this.request = request.peekAll();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Arrays.hashCode(request);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RequestKey other = (RequestKey) obj;
            if (!Arrays.equals(request, other.request))
                return false;
            return true;
        }
    }
}
