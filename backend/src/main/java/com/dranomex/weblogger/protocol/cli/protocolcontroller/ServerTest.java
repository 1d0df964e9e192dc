/*
 * Listens on TCP port 81, accepts one client at a time and answers every line it receives with the
 * same fixed CR LF terminated reply, so the CLI client code can run without a device. When writing
 * to the client throws IOException, both sockets are closed. The outer loop then opens a new
 * server socket and waits again.
 */
package com.dranomex.weblogger.protocol.cli.protocolcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.io.IOUtils;

public class ServerTest {

  public static void main(String[] args) {

    ServerSocket server = null;
    Socket clientsocket = null;
    while (true) {
      clientsocket = null;
      server = null;
      try {
        server = new ServerSocket(81);
        BufferedReader reader = null;
        System.out.println("Mi metto in attesa del client ->" + server.getLocalPort() + "  " + server.getInetAddress());
        clientsocket = server.accept();

        while (true) {

          String risposta = " ";

          try {

            // A read error, including the client closing the connection, is only printed; risposta
            // stays " " and the fixed reply is still written.
            reader = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
            risposta = readrequest(reader);
          } catch (Exception e) {
            e.printStackTrace();
            System.out.print("ERROR");

          }

          System.out.println("Letto >" + risposta + "<");
          String response = "OK|0000|1|2|3|4|5|6|7|8|9|10|11|12\r\n";

          System.out.println("Scrivo: " + response);
          IOUtils.write(response, clientsocket.getOutputStream());
          clientsocket.getOutputStream().flush();

        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (clientsocket != null) {
            clientsocket.close();
          }
          if (server != null) {
            server.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static String readrequest(BufferedReader reader) throws Exception {

    Boolean stopped = false;

    StringBuilder messageBuffer = new StringBuilder();
    String response = null;

    try {
      while (!stopped) {
        int character = reader.read();
        // Prints each received character code, so a line ending shows as 13 followed by 10.
        System.out.println(character);
        if (character == -1) {
          throw new SocketException("Connection closed by server");
        }

        if (character == '\n') {

          response = messageBuffer.toString().replaceAll("\r", "");
          stopped = true;
        } else

          messageBuffer.append((char) character);

      }


    } catch (Exception e) {

      if (e instanceof IOException) {
        throw e;
      }
    }

    return response;
  }

}
