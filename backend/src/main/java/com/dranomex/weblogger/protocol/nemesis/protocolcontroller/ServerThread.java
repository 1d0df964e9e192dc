/*
 * Reads one client socket byte by byte on its own thread, encodes each byte as two lowercase hex
 * digits and adds each completed frame to a queue shared with its creator. The eighth byte of a
 * frame decides how the frame ends: at a 0x03 byte, or after exactly 52 bytes. Any read error
 * closes the socket and ends the thread.
 */
package com.dranomex.weblogger.protocol.nemesis.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServerThread extends Thread {

  private Socket socket;
  private ConcurrentLinkedQueue<String> queue;

  public ServerThread(Socket socket, ConcurrentLinkedQueue<String> queue) {
    this.socket = socket;
    this.queue = queue;
  }

  public void run() {
    System.out.println("Creato nuovo Thread in lettura sullo stream");
    InputStream inputStream = null;
    try {

      try {
        inputStream = socket.getInputStream();
      } catch (IOException e) {
        try {
          socket.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
        this.interrupt();
      }
      try {
        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[1];
        int readedSize = 0;
        int i = 0;
        int end = 0;

        while ((readedSize = inputStream.read(buffer)) != -1) {
          String hex = "";

          // Bytes above 0x7F are masked to 128..255, whose hex form already has two digits.
          if (buffer[0] < 0) {
            hex = Integer.toHexString(toUnsignedInt(buffer[0]));
          } else {
            hex = String.format("%02x", buffer[0]);
          }

          sb.append(hex);
          if (i == 7) {
            // If the eighth byte, read as a char, is '3' or higher, the frame ends at 0x03;
            // otherwise it ends after 52 bytes. Negative bytes become chars near 0xFFFF, so they
            // always select the 0x03 ending. Only the counter is reset after each frame, not this
            // mode.
            end = ((char) buffer[0] >= '3' ? -1 : 52);
          }

          i++;

          if ((hex.equals("03") && end == -1) || (end == 52 && i == 52)) {
            queue.add(sb.toString());
            sb = new StringBuilder();
            i = 0;
          }
        }
      } catch (Exception e) {
        socket.close();
        e.printStackTrace();
        this.interrupt();
      }
    } catch (Exception e) {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      this.interrupt();
    }

  }

  public static int toUnsignedInt(byte value) {
    return value & 0xff;
  }

}
