/*
 * Reads the socket input byte by byte on its own thread, cuts the stream into messages at each
 * ETX, strips STX and ETX, and adds each message to the queue shared with
 * IdeconProtocolController. It runs until interruptThread sets blocked, which also happens at end
 * of stream or on a read error.
 */
package com.dranomex.weblogger.protocol.idecon.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientThread
    extends Thread
{

    private final static Logger logger = LoggerFactory.getLogger(ClientThread.class);
    private Socket socket;
    public static final char STX = 2;
    public static final char ETX = 3;
    private ConcurrentLinkedQueue<String> queue;
    /**
     * Loop flag: false while reading, set to true only by interruptThread.
     */
    private Boolean blocked;
    private InputStream in;
    private int requestDelay = 10;

    /**
     * requestDelay is the pause after opening the stream and again after the stream ends.
     */
    public ClientThread(Socket s, ConcurrentLinkedQueue<String> queue, int requestDelay) {
        this.socket = s;
        this.queue = queue;
        this.blocked = false;
        this.requestDelay = requestDelay;
    }

    public void run() {
        logger.debug("ClientThread "+Thread.currentThread().getName());
        blocked = false;
        try {
            logger.debug("Apro inputStream");
            in = socket.getInputStream();
            logger.debug("Aspetto: "+requestDelay+" millis");
            Thread.sleep(requestDelay);
            logger.debug("Fatto!");
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
        // Counts messages read, used only in log output.
        Integer numeroLetture = 1;
        while (!blocked) {
            if (in!=null) {
                try {
                    logger.debug(Thread.currentThread().getName()+" in attesa di lettura "+numeroLetture+" OK!");
                    StringBuilder sb = new StringBuilder();
                    byte[] ar = new byte[1];
                    logger.debug("sono su IN OK!");

                    // Reads byte by byte; each ETX closes a message that is queued without STX/ETX
                    while (in.read(ar)!=-1) {
                        // Each byte is decoded on its own with the platform default charset.
                        sb.append(new String(ar));
                        if (ar[0] == 3) {
                            // Example: the bytes STX, A=5, ETX become A=5; any bytes received
                            // before an STX stay in the message.
                            String s = sb.toString().replace(""+STX,"").replace(""+ETX,"");
                            queue.add(s);
                            logger.debug("Aggiungo in coda="+s);
                            sb = new StringBuilder();
                            numeroLetture++;
                        }
                    }
                    // read returned -1, meaning end of stream; after a short sleep the loop
                    // ends and the stream is closed.
                    logger.debug("ESCO DA IN ed aspetto "+requestDelay+" millis");
                    try {
                        Thread.sleep(requestDelay);
                    } catch (InterruptedException e) {
                        logger.error(ExceptionUtils.getStackTrace(e));
                    }
                    interruptThread();
                } catch (IOException e) {
                    logger.error(ExceptionUtils.getStackTrace(e));
                    interruptThread();
                }
                
            }
        }
    }

    public void interruptThread() {
        // Set before the stream is closed, so once the pending read fails or returns, the run loop
        // does not start another pass.
        blocked = true;
        if (in!=null) {
            try {
                // Closing a socket's input stream also closes the socket, which unblocks a read
                // waiting in run.
                in.close();
                in = null;
            } catch (IOException e) {
                logger.error(ExceptionUtils.getStackTrace(e));
            }
        }
        // Interrupts this reader thread.
        this.interrupt();
    }

    public Boolean isBlocked() {
        return blocked;
    }
}
