/*
 * Opens a telnet connection to a host and port and reads terminated text frames from it. Each read
 * is bounded by a 5-second socket timeout. After any read failure, readStream closes the stream
 * and the connection and returns null, so the caller must build a new client. isAvailable and
 * isConnected pass the question to the telnet client and answer false when there is none.
 */
package com.dranomex.weblogger.protocol.wipotec.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetClient
{

    private static final Logger logger = LoggerFactory
                    .getLogger(NetClient.class);

    private TelnetClient telnet;
    private InputStream in;
    public static final char STX = 2;
    public static final char ETX = 3;
    public static final char EOT = 4;
    public static final char ACK = 6;
    public static final char CR = 13;
    public static final char LF = 10;

    /**
     * Set as the socket read timeout after connecting. A read that blocks longer throws
     * SocketTimeoutException, which readStream handles by disconnecting.
     */
    private final int SOKETREAD_TIMEOUT = 5000; // msec

    public NetClient(String server, Integer port) throws SocketException,
                    IOException, ClassNotFoundException
    {
        telnet = new TelnetClient();
        telnet.connect(server, port);
        telnet.setSoTimeout(SOKETREAD_TIMEOUT);
        in = telnet.getInputStream();
    }

    public String readStream()
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            byte[] ar = new byte[1];
            // Reads bytes one at a time; once a frame has started, waits for its rest. A frame ends
            // at '$', EOT or ETX and has STX and ETX removed. Returns the latest complete buffered
            // frame, or "" when nothing is pending.
            String last = null;
            // The loop goes on while a partial frame is held, even when nothing is available, so
            // read blocks for the rest of the frame until the timeout. Once in is null after
            // disconnect, the method returns "" at once.
            while (in != null && (sb.length() > 0 || in.available() > 0))
            {
                if (in.read(ar) < 0)
                {
                    break;
                }

                // Each byte is turned into a String by itself with the default charset.
                sb.append(new String(ar));

                String res = sb.toString();

                // end of stream
                if (ar[0] == '$' || ar[0] == EOT || ar[0] == ETX)
                {
                    // replaceAll takes a regex, and STX and ETX are not regex metacharacters, so
                    // they are removed literally. For example, STX "12.5$" becomes "12.5$",
                    // because a '$' terminator stays in the frame.
                    res = res.replaceAll("" + STX, "").replaceAll("" + ETX, "");
                    last = res;
                    sb.setLength(0);
                }
            }
            // If the stream ends in the middle of a frame, that partial text is returned unless a
            // complete frame was already read.
            return (last != null) ? last : sb.toString();
        }
        catch (SocketTimeoutException e)
        {
            // Every failure path tears down the connection and ends with the null return below.
            disconnect();
            e.printStackTrace();
            logger.error("SocketTimeoutException=" + e);
        }
        catch (IOException e)
        {
            disconnect();
            e.printStackTrace();

            logger.error("IOException=" + e);
        }
        catch (Exception e)
        {
            disconnect();
            e.printStackTrace();
            logger.error("EXCEPTION=" + e);
        }
        return null;
    }

    public void disconnect()
    {
        try
        {
            if (in != null)
            {
                logger.error("in != null effettuo close");
                // Setting in to null afterwards makes later readStream calls return "" without
                // touching the socket.
                in.close();
                in = null;
            }
            logger.error("effettuo disconnect");
            // telnet.disconnect runs even when the stream was already closed. Any exception here
            // is logged and never rethrown.
            telnet.disconnect();
        }
        catch (Exception e)
        {
            logger.error("DISCONNECT EXCEPTION=" + e);
            e.printStackTrace();
        }
    }

    public Boolean isAvailable()
    {
        return (telnet != null) ? telnet.isAvailable() : false;
    }

    public Boolean isConnected()
    {
        return (telnet != null) ? telnet.isConnected() : false;
    }
}
