/*
 * Polls a Nemesis device by keeping a ThreadTCPServer listening on the configured port and turning
 * the commands it has collected into DeviceData values. init must run before readData: on first
 * use it starts the server, and on later calls it prunes closed sockets. It then fails unless the
 * server socket is open, the server is running, a client is connected and the configured IP
 * answers a reachability check. readData takes one command map per call, keyed by variable id, and
 * remembers the last selected program number and description so that ids 98 and 99 can report
 * them. shutdown and onWebloggerRestart interrupt and drop the server, so the next init starts a
 * fresh one.
 */
package com.dranomex.weblogger.protocol.nemesis.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.nemesis.schema.xmod.NemesisVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NemesisProtocolController extends ProtocolController {

  private static final Logger logger = LoggerFactory.getLogger(NemesisProtocolController.class);

  /**
   * The listening port and the IP checked for reachability, both read from the device config when
   * the controller is built.
   */
  private Integer port;
  private String ip;
  private ThreadTCPServer threadTCPServer;
  /**
   * Last program number and description parsed from a selected-program string; both stay null
   * until one is seen and keep their values across readData calls.
   */
  private Integer actualProgramNumber = null;
  private String actualeProgramDescr = null;

  public NemesisProtocolController(Port portSettings, Device device, int requestDelay) {
    super(portSettings, device, requestDelay);
    this.requestDelay = requestDelay;
    final Config config = device.getConfig();
    this.port = config.getPort();
    this.ip = config.getIpAddress();
  }

  /**
   * Connects with a 2-second connect timeout and logs in only when a user is given, using a blank
   * password if none is set. Any failure, including rejected credentials, is logged and the client
   * is logged out and disconnected, but the client object is still returned.
   */
  public static FTPClient createFTPClient(String host, String user, String pass, Integer ftpPort, Integer deviceId) {

    FTPClient ftpClient = null;

    try {

      ftpClient = new FTPClient();
      ftpClient.setConnectTimeout(2000);
      ftpClient.connect(host, ftpPort);

      pass = StringUtils.isEmpty(pass) ? "" : pass;

      if (StringUtils.isNotEmpty(user) && !ftpClient.login(user, pass)) {
        throw new ProtocolInitException("Username o password errati");
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage());
      disconnectFtpClient(ftpClient);
    }

    return ftpClient;
  }

  @Override
  public void cleanup() {
  }

  @Override
  public void init() throws ProtocolInitException {
    try {
      // The first call creates and starts the server; later calls reuse it and only drop sockets
      // that are closed or whose input is shut down.
      if (this.threadTCPServer == null) {
        this.threadTCPServer = new ThreadTCPServer(port);
        this.threadTCPServer.start();
      } else {
        // Sockets are collected first and removed afterwards, so the list is not changed while it
        // is being iterated.
        List<Socket> socketListToRemove = new ArrayList<>();
        for (Socket socket : this.threadTCPServer.getSocketList()) {
          if (socket.isClosed() || socket.isInputShutdown()) {
            socketListToRemove.add(socket);
          }
        }
        this.threadTCPServer.getSocketList().removeAll(socketListToRemove);
      }

      // The checks run in this order, so the log names the first failing condition; each failure
      // is wrapped again by the catch below.
      if (!this.threadTCPServer.isServerSocketOpen()) {
        logger.error("[Nemesis] ProtocolInitException ServerSocket is Closed");
        throw new ProtocolInitException("TCPServer server socket closed");
      }

      if (!this.threadTCPServer.isRunning()) {
        logger.error("[Nemesis] ProtocolInitException Timeout Server");
        throw new ProtocolInitException("TCPServer not running");
      }

      if (this.threadTCPServer.isClientDiconnected()) {
        logger.error("[Nemesis] ProtocolInitException in isClientDiconnected");
        throw new ProtocolInitException("No Clients Connected");
      }

      // A connected client is not enough: the device IP must also answer, or init fails.
      if (pingHostByCommand(ip)) {

      } else {
        throw new ProtocolInitException("Host Client not reachable");
      }
    } catch (Exception e) {
      logger.error(ExceptionUtils.getStackTrace(e));
      throw new ProtocolInitException(e);
    }
  }

  /**
   * Reachability uses InetAddress.isReachable with a 2-second timeout.
   */
  private boolean pingHostByCommand(String host) throws IOException {
    InetAddress inetAddress = InetAddress.getByName(host);
    return inetAddress.isReachable(2000);
  }

  /**
   * Interrupting asks the server thread to stop, and clearing the field makes the next init create
   * a new server.
   */
  private void disconnectTCPserver() {
    if (this.threadTCPServer != null) {
      this.threadTCPServer.interrupt();
      this.threadTCPServer = null;
    }
  }

  public static void disconnectFtpClient(FTPClient ftpClient) {
    try {
      if (ftpClient != null) {
        ftpClient.logout();
        ftpClient.disconnect();
        ftpClient = null;
      }
    } catch (Exception et) {
      logger.error(et.getMessage());
    }
  }

  @Override
  public void onWebloggerRestart() {
    try {
      disconnectTCPserver();
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }

  @Override
  public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

    List<DeviceData> returnData = new ArrayList<>();
    // One map is taken per call, keyed by variable id, and every variable in this call reads from
    // that same snapshot.
    HashMap<Integer, String> commandsList = this.threadTCPServer.dequeueAndCompileParseCommandHash();

    for (Variable variable : variablesToRead) {
      NemesisVariable nemesisVariable = (NemesisVariable) variable;

      // An exception for one variable is logged and only that variable is skipped, so the rest are
      // still returned.
      try {
        if (this.threadTCPServer != null) {

          if (nemesisVariable.getVariableId() <= 97) {

            // controllare se è presente il valore variabile
            if (commandsList.containsKey(nemesisVariable.getVariableId())) {

              // Ids with no entry in the map produce no DeviceData at all.
              switch (nemesisVariable.getReturnDataType()) {
                case NUMERIC:
                  // The stored text must parse as a BigDecimal; otherwise the
                  // NumberFormatException drops this variable.
                  returnData.add(new DeviceData(nemesisVariable.getVariableId(), new Date(), new BigDecimal(commandsList.get(nemesisVariable.getVariableId()))));
                  break;
                case BOOLEAN:
                  // A BOOLEAN variable is reported true whenever its id is present; the stored
                  // text is not read.
                  returnData.add(new DeviceData(nemesisVariable.getVariableId(), new Date(), new Boolean(true)));
                  break;
                case STRING:
                  String description = commandsList.get(nemesisVariable.getVariableId()).toString();

                  if (description.contains("Programma selezionato")) {
                    if (description.contains(":")) {

                      // For example, 'Programma selezionato> 5 :Taglio' splits into 'Programma
                      // selezionato> 5 ' and 'Taglio'. The text starting two characters after '>'
                      // is '5 ', which becomes 5 once spaces are removed. Only the part between
                      // the first and second colon is kept as the description.
                      String[] split = description.split(":");
                      String programNumber = split[0].substring(split[0].indexOf(">") + 2);

                      actualeProgramDescr = split[1];
                      // If the number does not parse, the exception comes after the description
                      // has already been updated; it is logged, and this variable is not returned.
                      actualProgramNumber = Integer.parseInt(programNumber.replaceAll(" ", ""));
                    }
                  }

                  returnData.add(new DeviceData(nemesisVariable.getVariableId(), new Date(), commandsList.get(nemesisVariable.getVariableId())));
                  break;
                default:
                  break;
              }
            }
          } else {
            // Ids 98 and 99 report the values remembered from earlier STRING parsing, which may be
            // null; any other id above 97 is ignored.
            if (nemesisVariable.getVariableId() == 98) {
              returnData.add(new DeviceData(nemesisVariable.getVariableId(), new Date(), actualProgramNumber));
            } else if (nemesisVariable.getVariableId() == 99) {
              returnData.add(new DeviceData(nemesisVariable.getVariableId(), new Date(), actualeProgramDescr));
            }
          }
        }
      } catch (Exception e) {
        logger.error(e.getMessage());
      }
    }
    return returnData;
  }

  @Override
  public void shutdown() {
    try {
      disconnectTCPserver();
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }

}
