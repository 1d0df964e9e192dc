/*
 * Frames text commands for the Sermac socket exchange. sendrequest writes the request between STX
 * and ETX, then waits half a second. readrequest collects characters up to the next ETX and
 * returns them with any STX or ETX removed. The hex helpers match those in CodenetUtility.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SermacUtility {

    private final static Logger logger = LoggerFactory.getLogger(SermacUtility.class);
    /**
     * Control characters held as char values; STX and ETX delimit messages in both directions.
     */
    public final static char STX = (char) 2;
    public final static char ETX = (char) 3;
    public final static char EOT = (char) 4;
    public final static char ACK = (char) 6;
    public final static char CR = (char) 13;
    public final static char LF = (char) 10;

    public static String TOHEX(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes) {
            result.append(String.format("%02x", aByte));
        }
        return result.toString();
    }

    public static String TOASCII(String query) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < query.length(); i += 2) {
            String s = query.substring(i, i + 2);
            int n = Integer.valueOf(s, 16);
            builder.append((char) n);
        }
        return builder.toString();
    }

    public static void sendrequest(String request, OutputStream outputStream) throws Exception {

        logger.error("sendrequest asciicommand=" + request);

        IOUtils.write(STX + request + ETX, outputStream);
        outputStream.flush();
        // The 500 ms pause runs after each request, so every command takes at least that long.
        Thread.sleep(500);
    }

    public static String readrequest(String command, BufferedReader reader) throws Exception {
        Boolean stopped = false;
        StringBuilder messageBuffer = new StringBuilder();
        String response = null;

        try {
            while (!stopped) {
                int character = reader.read();
                // End of stream becomes a SocketException, which is an IOException, so the catch
                // below rethrows it to the caller.
                if (character == -1) {
                    throw new SocketException("Connection closed by server");
                } else if (character == ETX) {
                    // For the stream STX "12.5" ETX, the buffer holds STX followed by "12.5", and
                    // the result is "12.5".
                    response = messageBuffer.toString().replaceAll(STX + "", "").replaceAll(ETX + "", "");
                    logger.debug("New message readed: " + response);
                    stopped = true;
                } else {
                    messageBuffer.append((char) character);
                }
            }
        } catch (Exception e) {
            logger.error("ERROR -> " + e);
            // Only IOExceptions, including read timeouts, reach the caller. Any other failure
            // leaves response null, and null is returned.
            if (e instanceof IOException) {
                throw e;
            }
        }

        logger.error("LETTO -> " + response);
        return response;
    }

    /**
     * Masks to the low eight bits, so byte -1 gives 255.
     */
    public static int toUnsignedInt(byte x) {
        return ((int) x) & 0xff;
    }
}
