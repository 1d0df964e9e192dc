/*
 * Frames the CLI protocol. A request is written as one line ending in CR LF. A reply is read
 * character by character up to LF with every CR removed, so "OK|1\r\n" becomes "OK|1".
 */
package com.dranomex.weblogger.protocol.cli.protocolcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CliUtility {

  private final static Logger logger = LoggerFactory.getLogger(CliUtility.class);

  public static final char FINE = '\n';
  public static final char RET = '\r';

  public static void sendrequest(String request, OutputStream outputStream) throws Exception {
    logger.error("Writing message to socket:" + request);
    StringBuffer requesta = new StringBuffer(request);
    requesta.append(RET).append(FINE);
    // IOUtils.write encodes with the platform default charset, and the 300 ms sleep after flushing
    // makes each request take at least that long.
    IOUtils.write(requesta.toString(), outputStream);
    outputStream.flush();
    Thread.sleep(300);
  }

  public static String readrequest(String command, BufferedReader reader) throws Exception {

    Boolean stopped = false;

    StringBuilder messageBuffer = new StringBuilder();
    String response = null;

    try {
      while (!stopped) {
        int character = reader.read();

        // End of stream throws SocketException, which is an IOException, so the catch below
        // rethrows it to the caller.
        if (character == -1) {
          throw new SocketException("Connection closed by server");
        }

        if (character == FINE) {

          response = messageBuffer.toString().replaceAll("\r", "");
          logger.error("New message readed: " + response );
          stopped = true;
        } else
        
          messageBuffer.append((char)character);

      }


    } catch (Exception e) {

      logger.error("ERROR -> "+e);
      if (e instanceof IOException) {
        throw e;
      }
    }
     logger.error("LETTO -> " + response );

    return response;
  }
}
