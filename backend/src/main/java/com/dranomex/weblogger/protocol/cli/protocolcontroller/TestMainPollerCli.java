/*
 * Checks a CLI device from the command line. It takes a device name, IP and port, pings the host,
 * connects with a 30 s read timeout and sends a fixed series of requests, printing each reply
 * line. The requests are pipe-separated, mostly "devices|lookup|<name>|..." queries, and each is
 * followed by a blocking read of exactly one reply line. It then closes and reopens the connection
 * nine times, sending one more request each time. The static reader and socket are shared by main
 * and the helpers, and a closed connection ends the JVM with exit code -1.
 */
package com.dranomex.weblogger.protocol.cli.protocolcontroller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TestMainPollerCli {

   /**
    * Wraps the current socket's input stream and is replaced whenever a new socket is opened.
    */
   static BufferedReader reader;

  static BufferedWriter bufferedWriter;

  static Socket socket = null;

  public static void main(String[] args) throws IOException, Exception {
  
    System.out.println("argv[0] nomedevices");
    System.out.println("argv1] indirizzo ip");
    System.out.println("argv[2] porta");

    // Fewer than three arguments prints the usage line and exits with -1; extra arguments are
    // ignored.
    if (args.length < 3) 
    {
      System.out.println("Attenzione -> ./nomeprogramma nomedevices indirizzoip porta");
      System.exit(-1);
    }
    
    String deviceName = args[0];
    String ip = args[1];
    // A non-numeric port throws NumberFormatException out of main before any connection is made.
    int port = Integer.parseInt(args[2]);

    System.out.println("deviceName " + deviceName);
    System.out.println("ip " + ip);
    System.out.println("port " + port);

    System.out.println("*******************************************METODO INIT ******************************************************************************");
    try {

      if (!pingHostByCommand(ip)) {

        System.out.println("Ping fallito");
        System.exit(-1);
      }

      // socket starts null, so this branch always runs for the first connection.
      if (socket == null || !socket.isConnected() || socket.isClosed()) {
        System.out.println("Connetto socket a Ip -> " + ip + " Port -> " + port);

        socket = new Socket(ip, port);
        // A read that blocks for more than 30000 ms throws SocketTimeoutException, which
        // readrequest rethrows and main lets propagate.
        socket.setSoTimeout(30000);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      }

    } catch (Exception e) {

      System.out.println("Exception " + e);
      System.exit(-1);
    }

    System.out.print("CONNESSIONE EFFETTUATA");

    System.out.println("********version******");

    String richiesta = "version";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    // Reading each reply before sending the next request keeps exactly one reply line paired with
    // each request.
    String data = readrequest(reader);

    System.out.println("********version seconda volta******");
    richiesta = "version";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("********Lista Devices Name******");

    richiesta = "devices|list";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("********Nome modello dato il nome device******");

    // With the device name "P1" this sends "devices|lookup|P1|type".
    richiesta = "devices|lookup" + "|" + deviceName + "|" + "type";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("********getjobids******");

    richiesta = "devices|lookup" + "|" + deviceName + "|" + "getjobids";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("*******getbatchcount*****");

    richiesta = "devices|lookup" + "|" + deviceName + "|" + "getbatchcount";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("*******getcurrentjobdata*****");

    richiesta = "devices|lookup" + "|" + deviceName + "|" + "getcurrentjobdata";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("*******devices|lookup|deviceName|getproperties|currentProduct*****");

    richiesta = "devices|lookup" + "|" + deviceName + "|" + "getproperties|CurrentProduct";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("*******devices|lookup|deviceName|getproperties|Status*****");

    richiesta = "devices|lookup" + "|" + deviceName + "|" + "getproperties|Status";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());
    data = readrequest(reader);

    System.out.println("********Restituisce piu elementi******");
    // Several property names go into one request, separated by pipes, and the reply is still read
    // as a single line.
    richiesta = "devices|lookup" + "|" + deviceName + "|" 
        + "getproperties|Status|HjcVersion|MachineState|MacAddress|CurrentProduct|" 
        + "BatchCount|TotalCount|DataQueueRemaining|controller-cf|controller-fpga|printhead-cf|printhead-fpga";
    System.out.println("Richiesta: " + richiesta);
    sendrequest(richiesta, socket.getOutputStream());

    data = readrequest(reader);
    System.out.println("******************Test chiusura socket e riapertura*****************");
    System.out.println("******************CHECK INIZIO*****************");

    // i runs from 1 to 9, so nine reconnect rounds are made.
    for (int i = 1; i < 10; i++) 
    {
      System.out.println("Chiusura Socket in corso");
      // Closing the reader closes the socket's input stream and with it the socket. The check
      // below then finds it closed, so socket keeps the closed object, and its isClosed() test
      // when reconnecting opens a new socket and reader.
      reader.close();
      try {
        if (socket != null && !socket.isClosed()) {
          socket.close();

          socket = null;

        }
      } catch (IOException e) 
      {
        e.printStackTrace();
      }
      System.out.println("Socket chiusa");
      // 500 % i + 100 gives a pause of 100 to 105 ms; for example, i = 3 gives 102 ms and i = 9
      // gives 105 ms.
      Thread.sleep(500 % i + 100);

      System.out.println("Apertura socket " + i + "/10");
      try 
      {
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
          System.out.println("Connetto socket a Ip -> " + ip + " Port -> " + port);
          socket = new Socket(ip, port);
          socket.setSoTimeout(30000);
          reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }
        System.out.println("********getjobids******");

        richiesta = "devices|lookup" + "|" + deviceName + "|" + "getallpropertynames";
        System.out.println("Richiesta: " + richiesta);
        sendrequest(richiesta, socket.getOutputStream());
        data = readrequest(reader);
      } catch (Exception e) 
      {
        // Any connect or request failure in a round ends the program with -1.
        System.out.print("Non è possibile aprire la socket " + e);
        System.exit(-1);
      }
      Thread.sleep(1000);

      // Both are closed at the end of each round, so the next round's close calls act on an
      // already closed reader and socket.
      reader.close();
      socket.close();
    }
  }

  private static boolean pingHostByCommand(final String host) throws IOException {
   

    InetAddress address = InetAddress.getByName(host);
    // The same reachability check as in CliProtocolController, waiting at most 2000 ms.
    return address.isReachable(2000 /*2 sec timeout*/);
  }

  public static void sendrequest(String request, OutputStream outputStream) throws Exception {

    // Adds CR LF; unlike CliUtility.sendrequest, it writes the default-charset bytes directly and
    // does not pause after flushing.
    request = request + "\r\n";
    byte data[] = request.getBytes();
    outputStream.write(data, 0, data.length);
    outputStream.flush();
    System.out.println("Message sent to socket");

  }

  public static String readrequest(BufferedReader reader) throws Exception {

    Boolean stopped = false;

    StringBuilder messageBuffer = new StringBuilder();
    String response = null;

    try {
      while (!stopped) {
        int character = reader.read();

        // End of stream exits the JVM with -1 instead of throwing, so callers never see a closed
        // connection.
        if (character == -1) {
          System.out.println("Socket chiusa ");
          System.exit(-1);
        }

        if (character == '\n') {

          // Everything before LF, with all CRs removed, becomes the reply.
          response = messageBuffer.toString().replaceAll("\r", "");
          System.out.println("New message readed: " + response);
          stopped = true;
        } else
          messageBuffer.append((char) character);

      }


    } catch (Exception e) {

      System.out.print("Exception " + e);
      if (e instanceof IOException) {
        throw e;
      }
    }
    System.out.println("LETTO -> " + response);
    return response;
  }



}
