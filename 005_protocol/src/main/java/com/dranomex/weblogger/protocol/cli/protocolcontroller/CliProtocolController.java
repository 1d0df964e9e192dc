/*
 * Polls a networked device over a line-based TCP text protocol. init checks the configured machine
 * name and pings the host. It then reuses a socket stored in the registry under the device id, or
 * opens and registers a new one. readData sends each read-only variable's command, with %%SERIAL%%
 * replaced by the machine name, and caches each reply per raw command until cleanup clears the
 * cache. For each variable it runs that variable's Groovy parsing script with the reply bound as
 * "data", producing typed values. shutdown and onWebloggerRestart close the socket.
 */
package com.dranomex.weblogger.protocol.cli.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.cli.schema.xmod.CliVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CliProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(CliProtocolController.class);

    /**
     * contiene il data network su cui leggere i dati
     */
    private Socket socket = null;

    /**
     * Associo il comando alla lettura ricevuta
     */
    private HashMap<String, String> sendReceive;

    /**
     * Built in init over the socket's input stream, and used by readData to read every reply; it
     * stays null until init succeeds.
     */
    private BufferedReader reader;

    /**
     * Dentro al data adapter della variabile
     * aggiunta la variabile per inserire il seriale,
     * questa è il seriale della macchina, se
     * questa variabile è nulla non si avvia.
     */
    private String deviceName = null;

    /**
     * The machine name is trimmed once here and later substituted for %%SERIAL%% in commands; the
     * reply cache starts empty.
     */
    public CliProtocolController(Port portSettings, Device d, int requestDelay) {
        super(portSettings, d, requestDelay);
        this.sendReceive = new HashMap<String, String>();
        this.deviceName = d.getConfig().getMachineName().trim();
    }// CliProtocolController

    /**
     * Metodo init da far partire per creare il data protocol
     */
    @Override
    public void init() throws ProtocolInitException {
        // A blank machine name is rejected before any network activity takes place.
        if (deviceName == null || deviceName.trim().isEmpty()) {
            logger.error("deviceName is null, you must insert a valid deviceName");
            throw new ProtocolInitException("Dare un nome al devices");
        }
        try {
            // A false result, meaning the host did not answer within the 2000 ms timeout, aborts
            // init before any socket is opened.
            boolean ping = pingHostByCommand(this.device.getConfig().getIpAddress());
            
            if(ping!=true) {
                logger.error("Ping failed");
                throw new ProtocolInitException("Host not reachable");
            }
            logger.error("Ping avvenuto con successo ");
            // The registry key is the device id as a string, so controllers polling the same
            // device share one socket when it is still open and connected.
            this.socket = (Socket) WebLoggerRegistry.getobjectregistered(this.device.getDeviceId() + "");

            // With no usable socket, init waits 5 seconds, then connects, which also registers the
            // new socket for the other controllers of this device.
            if (socket == null || socket.isClosed() || !socket.isConnected()) {
                Thread.sleep(5000);
                connect();
                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            } else if (this.reader == null) {
                // a socket registered by another controller of this device (other polling priority)
                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            }

        } catch (ConnectException ex) {
            // Dropping the registry entry on failure keeps the next init from reusing a half-built
            // socket; the cause is wrapped in ProtocolInitException.
            WebLoggerRegistry.unregister(this.device.getDeviceId() + "");
            logger.error("Impossibile connettersi a " + this.device.getConfig().getIpAddress() + " sulla porta: " + this.device.getConfig().getPort());
            throw new ProtocolInitException(ex);

        } catch (Exception e) {
            WebLoggerRegistry.unregister(this.device.getDeviceId() + "");
            logger.error("Errore generico in fase di connessione con il macchinario " + ExceptionUtils.getStackTrace(e)
            );
            throw new ProtocolInitException(e);
        }

    }

    private boolean pingHostByCommand(String host) throws IOException{
        this.logger.debug("Controllo se il ping va a buon fine ");

        InetAddress address = InetAddress.getByName(host);
        return address.isReachable(2000);
        
    }



    /**
     * Connessione con il macchinario
     */
    public void connect() throws Exception {

        // The port's timeout is applied to reads, and the registry entry is replaced (unregister,
        // then register) so later lookups by device id get this socket.
        this.socket = new Socket(this.device.getConfig().getIpAddress(), this.device.getConfig().getPort().intValue());
        // the port's timeout (ms) bounds the wait for a reply line
        this.socket.setSoTimeout(this.portSettings.getTimeout());
        WebLoggerRegistry.unregister(this.device.getDeviceId() + "");
        WebLoggerRegistry.register(this.device.getDeviceId() + "", this.socket);

    }// connect
    
    /**
     * Lettura dei data
     */
    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

        List<DeviceData> returnData = new ArrayList<DeviceData>();

        Iterator<Variable> iterator = variablesToRead.iterator();
        // One timestamp is taken per poll, so every value returned by one call carries the same
        // date.
        Date d = new Date();

        while (iterator.hasNext()) {

            CliVariable var = (CliVariable) iterator.next();
            // Variables marked as writable are skipped and produce no value.
            if (var.isWrite()) {
                logger.error("CONTINUE SU " + var.getCommand());
                continue;
            }
            logger.error("ESAMINO " + var.getCommand().replaceFirst("%%SERIAL%%", this.deviceName));
            String data = null;
            try {

                // The cache is keyed by the raw command, placeholder included, so two variables
                // sharing "GET %%SERIAL%%" cause one request and both parse the same reply until
                // cleanup.
                if (this.sendReceive.containsKey(var.getCommand())) {
                    data = this.sendReceive.get(var.getCommand());
                    logger.error("Comando già presente nella hashmap: " + this.sendReceive.get((var.getCommand())) + " risultato del comando " + data);

                } else {
                    logger.error("Comando non presente nella hashmap");
                    // If the socket is gone, the field and the registry entry are cleared and the
                    // values built so far are returned; the next init reconnects.
                    if (socket == null || socket.isClosed() || !socket.isConnected()) {
                        socket = null;
                        WebLoggerRegistry.unregister(this.device.getDeviceId() + "");
                        return returnData;
                    }
                    if (var.getCommand().contains("%%SERIAL%%")) {
                        CliUtility.sendrequest(var.getCommand().replaceFirst("%%SERIAL%%", this.deviceName), socket.getOutputStream());

                    } else {
                        CliUtility.sendrequest(var.getCommand(), this.socket.getOutputStream());
                    }
                    // The reply is cached only after a successful send and read, so a failed
                    // command is retried on the next poll.
                    data = CliUtility.readrequest(data, this.reader);

                    this.sendReceive.put(var.getCommand(), data);
                }

            } catch (Exception e) {
                // Any send or read failure ends the whole poll early, returning only the values
                // already built.
                logger.error("Errore  ", e);
                return returnData;
            }

            Object o = null;
            try {
                // Each variable gets a fresh shell; the script sees the reply as "data", and the
                // value of its last expression becomes o.
                Binding binding = new Binding();
                binding.setVariable("data", data);
                GroovyShell shell = new GroovyShell(binding);
                o = shell.evaluate(var.getParsingCommand());
                // NUMERIC parses the trimmed text, so " 12.5\n" becomes 12.5, and non-numeric text
                // throws into the catch below. BOOLEAN is true only for "true", ignoring case, so
                // "1" gives false. STRING keeps the text unchanged. Any other type adds nothing.
                switch (var.getReturnDataType()) {
                    case NUMERIC:
                        logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " + o.toString().trim()
                        );
                        returnData.add(new DeviceData(
                                var.getVariableId(),
                                d,
                                new BigDecimal(o.toString().trim())
                        ));
                        break;
                    case BOOLEAN:
                        logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " + new Boolean(o.toString())
                        );
                        returnData.add(new DeviceData(
                                var.getVariableId(),
                                d,
                                new Boolean(o.toString())
                        ));
                        break;
                    case STRING:
                        logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " + o.toString()
                        );
                        returnData.add(new DeviceData(
                                var.getVariableId(),
                                d,
                                o.toString()
                        ));
                        break;
                }
            } catch (Exception e) {
                // A parsing or conversion failure skips only this variable, and the loop goes on
                // with the next one.
                logger.error("Errore  ", e);

            }

        }
        return returnData;
    }

    /**
     * Svuotiamo la mappa poiché dobbiamo rileggere i valori
     */
    @Override
    public void cleanup() {
        logger.error("Esecuzione Cleanup, effettua la pulizia della mappa ");
        // Emptying the cache forces the next readData to send every command again instead of
        // reusing old replies.
        this.sendReceive.clear();
    }

    /**
     * Chiudiamo la connessione con il macchinario
     */
    @Override
    public void shutdown() {
        // The registry entry is left in place; the next init finds that socket closed and
        // reconnects, replacing the entry.
        closeSocket();
    }

    /**
     * Questo metodo si avvia quando viene restartato il programma Weblogger.
     */
    @Override
    public void onWebloggerRestart() {
        logger.error("RIAVVIO --->  onWebloggerRestart  ");
        // Closing the socket here makes the next init open a fresh connection.
        closeSocket();
    }

    public void closeSocket() {
        try {
            if (this.socket != null && !this.socket.isClosed()) {
                this.socket.close();
            }
        } catch (IOException e) {
            logger.error("Errore chiusura socket " + e);
        } finally {
            // The field is cleared even when close fails, so isClosed is never checked on a dead
            // reference afterwards.
            this.socket = null;
        }
    }

}
