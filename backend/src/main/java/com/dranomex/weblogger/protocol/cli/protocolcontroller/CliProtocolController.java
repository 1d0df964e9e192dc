/*
 * Polls a device over a plain TCP text protocol. init checks that the host answers, then reuses
 * the socket stored in WebLoggerRegistry under the device id, or opens and registers a new one.
 * readData sends each readable variable's command as one line and reads one reply line. It turns
 * that reply into a typed DeviceData by running the variable's Groovy parsing script on it. Raw
 * replies are kept per command until cleanup clears them, so init must succeed before readData,
 * and a command shared by several variables is sent once per pass.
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
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Oggetto che definisce le operazioni possibili da effettuare con il protocollo
 * gestito.
 *
 */
public class CliProtocolController extends ProtocolController {

  private final static Logger logger = LoggerFactory.getLogger(CliProtocolController.class);
  private Socket socket = null;

  /**
   * Maps the raw command text, before %%SERIAL%% substitution, to the reply line read for it;
   * readData fills it and only cleanup empties it.
   */
  private HashMap<String, String> sendReceive;
  private BufferedReader reader = null;
  /**
   * Trimmed machine name from the device config; it replaces the first %%SERIAL%% in each command.
   */
  private String deviceName = null;
  public CliProtocolController(Port portSettings, Device deviceSettings, int requestDelay) {     
    super(portSettings, deviceSettings, requestDelay);
    this.sendReceive = new HashMap<String, String>();
    this.deviceName = deviceSettings.getConfig().getMachineName().trim();
  }

  @Override
  public void init() throws ProtocolInitException {
  
    // deviceName is already trimmed in the constructor, so this rejects a blank machine name
    // before any network work.
    if (deviceName == null || deviceName.trim().isEmpty()) {
      logger.error("deviceName is null, you must insert a valid deviceName");
      throw new ProtocolInitException("Dare un nome al devices");
    }
    
    try {
     
      if (pingHostByCommand(deviceConfig.getConfig().getIpAddress()) == false) {
        logger.error("Ping failed");
        throw new ProtocolInitException("Host not reachable");
      } else {
        logger.error("Ping avvenuto con successo ");
      }
      // The registry is keyed by the device id as a string, so controllers built for the same
      // device id look up the same entry and can share one socket.
      socket = (Socket) WebLoggerRegistry.getobjectregistered("" + deviceConfig.getDeviceId());
      if (socket == null || socket.isClosed() || !socket.isConnected()) {
        // A missing, closed or unconnected socket leads to a five-second pause, a fresh connection
        // and a new reader over its input stream.
        Thread.sleep(5000);
        connect();
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      } else if (reader == null) {
        // a socket registered by another controller of this device (other polling priority)
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      }

    } catch (ConnectException ex) {
      // Dropping the registry entry on failure means the next init finds no socket left from this
      // attempt and connects again.
      WebLoggerRegistry.unregister("" + deviceConfig.getDeviceId());
      logger.error("Impossibile connettersi a " + deviceConfig.getConfig().getIpAddress() + " sulla porta: " + deviceConfig.getConfig().getPort());
      throw new ProtocolInitException(ex);
    } catch (Exception e) {
      WebLoggerRegistry.unregister("" + deviceConfig.getDeviceId());
      logger.error("Errore generico in fase di connessione con il macchinario " + ExceptionUtils.getStackTrace(e));
      throw new ProtocolInitException(e);
    }

  }

  private boolean pingHostByCommand(final String host) throws IOException {
    logger.debug("Controllo se il ping va a buon fine ");
    // isReachable waits at most 2000 ms; a host name that can't be resolved throws
    // UnknownHostException here, which init wraps in ProtocolInitException.
    InetAddress address = InetAddress.getByName(host);
    return address.isReachable(2000 /*2 sec timeout*/);
    
   
  }

  public void connect() throws Exception {

    // Opens the TCP connection with the port's timeout (ms) as read timeout, then replaces any
    // registry entry for this device id with the new socket.
    socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
    // The port timeout becomes the read timeout in milliseconds: a reply slower than that makes
    // readrequest throw SocketTimeoutException, which ends the current readData pass.
    socket.setSoTimeout(portSettings.getTimeout());
    WebLoggerRegistry.unregister("" + deviceConfig.getDeviceId());
    WebLoggerRegistry.register("" + deviceConfig.getDeviceId(), socket);
  }

  @Override
  public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
    List<DeviceData> returnData = new ArrayList<DeviceData>();
    // One timestamp, taken before the loop, is shared by all values read in this pass.
    Date date = new Date();

    for (Variable variable : variablesToRead) {

      CliVariable var = (CliVariable) variable;

      // Write variables are skipped, so only read variables produce DeviceData.
      if (var.isWrite()) {
        logger.error("CONTINUE SU " + var.getCommand());
        continue;
      }

      logger.error("ESAMINO " + var.getCommand().replaceFirst("%%SERIAL%%", deviceName));
      try {
        String data = null;
        
     
        // The lookup uses the unsubstituted command. For example, two variables that both use
        // "devices|lookup|%%SERIAL%%|getproperties|Status" send it once and each parse the same
        // reply.
        if (sendReceive.containsKey(var.getCommand()) == true) {
          data = sendReceive.get(var.getCommand());
          logger.error("Comando già presente nella hashmap: " + sendReceive.get(var.getCommand()) + " risultato del comando " + data);
        } else {
          logger.error("Comando non presente nella hashmap");
          // A dead socket ends the pass with the values gathered so far and removes the registry
          // entry, so the next init reconnects.
          if (socket == null || socket.isClosed() || !socket.isConnected()) {
            socket = null;
            WebLoggerRegistry.unregister("" + deviceConfig.getDeviceId());
            return returnData;
          }

          if (var.getCommand().contains("%%SERIAL%%")) {
            CliUtility.sendrequest(var.getCommand().replaceFirst("%%SERIAL%%", deviceName), socket.getOutputStream());
          } else {
            CliUtility.sendrequest(var.getCommand(), socket.getOutputStream());
          }
          // Blocks until a full line arrives; the reply, with carriage returns removed, is cached
          // under the raw command.
          data = CliUtility.readrequest(data, reader);
          sendReceive.put(var.getCommand(), data);
        }
       
        
        try {
          Binding binding = new Binding();

          // The parsing script sees the reply line as the variable data, and the value of its last
          // expression becomes value. For NUMERIC it must print as a decimal such as "12.5". For
          // BOOLEAN, "true" in any letter case gives true and anything else gives false.
          binding.setVariable("data", data);
          GroovyShell shell = new GroovyShell(binding);

          Object value = shell.evaluate(var.getParsingCommand());
        
          switch (var.getReturnDataType()) {
          case NUMERIC:
            logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " +  value.toString().trim() );
           returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
            break;
          case BOOLEAN:
             logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " +  new Boolean(value.toString()) );
            returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
            break;
          case STRING:
             logger.error("Dato il comando " + var.getCommand() + " dato il parsing " + var.getParsingCommand() + " il valore risultante è " +  value.toString() );
            returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
            break;
          }

        } catch (Exception e) {
          // A parse or conversion error only skips this variable, and the loop goes on with the
          // next one.
          logger.error("Errore  ", e);
        }
          } catch (Exception e) {
        // An error while sending or reading ends the pass and returns the values collected before
        // it.
        logger.error("Errore  ", e);
        return returnData;
      } 

    }
    return returnData;
  }

  @Override
  public void cleanup() {
    logger.error("Esecuzione Cleanup, effettua la pulizia della mappa ");
    // Emptying the cache makes the next readData send every command again instead of reusing old
    // replies.
    sendReceive.clear();
  }

  @Override
  public void shutdown() {
    closeSocket();

  }

  @Override
  public void onWebloggerRestart() {
    logger.error("RIAVVIO --->  onWebloggerRestart  ");
    closeSocket();
  }

  /**
   * Only this controller's references are cleared. The registry still holds the closed socket, which
   * init detects through isClosed().
   */
  public void closeSocket() {
    try {
      if (socket != null && !socket.isClosed()) {
        socket.close();

      }
    } catch (IOException e) {
      logger.error("Errore chiusura socket " + e);
    } finally {
      // References are cleared even when close throws, so a later init looks up the registry
      // again.
      socket = null;
      reader = null;
    }
  }

}
