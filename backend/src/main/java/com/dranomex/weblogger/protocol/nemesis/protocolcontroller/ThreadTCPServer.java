/*
 * Runs a TCP listener on its own worker thread. Each accepted client socket gets a 30-second read
 * timeout, is kept in a list, and is handed together with a shared queue to a ServerThread.
 * Callers drain that queue with dequeueAndCompileParseCommandHash, which takes one hex-encoded
 * frame per call, drops its zero bytes and cuts fixed-width header fields, then command-specific
 * fields, into a map keyed by integer codes. start must run before interrupt, and stop ends the
 * accept loop by closing the sockets.
 */
package com.dranomex.weblogger.protocol.nemesis.protocolcontroller;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadTCPServer implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(ThreadTCPServer.class);

  /**
   * Frames with fewer zero-stripped characters than this are rejected; 30 covers the skipped index
   * 0 plus the 5+2+10+12 header characters at indexes 1 to 29.
   */
  private static final int HEADER_LENGTH = 30;

  private List<Socket> socketList;
  private ServerSocket serverSocket;
  private Integer socketPort;
  private Thread worker;
  private AtomicBoolean running = new AtomicBoolean(false);
  /**
   * Shared with every ServerThread; this class only consumes from it, one element per dequeue
   * call, while client threads add to it concurrently.
   */
  private ConcurrentLinkedQueue<String> queue;

  public ThreadTCPServer(Integer socketPort) {
    this.socketPort = socketPort;
    queue = new ConcurrentLinkedQueue<String>();
    this.socketList = new ArrayList<Socket>();
  }

  /**
   * running is set before the worker starts, so the isRunning check inside run sees true.
   */
  public void start() {
    worker = new Thread(this);
    running.set(true);
    worker.start();
  }

  public List<Socket> getSocketList() {
    return socketList;
  }

  /**
   * Closes the client sockets first and the listener second; closing the listener makes a blocked
   * accept throw, which is how the worker loop ends. An IOException from any close skips the
   * remaining closes, but running is still cleared.
   */
  public void stop() {
    try {
      for (Socket socket : socketList) {
        if (socket != null && !socket.isClosed()) {
          socket.close();
        }
      }

      if (serverSocket != null && !serverSocket.isClosed()) {
        serverSocket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    running.set(false);
  }

  /**
   * worker is set only by start, so this must not be called before start.
   */
  public void interrupt() {
    stop();
    worker.interrupt();
  }

  boolean isRunning() {
    return running.get();
  }

  @Override
  public void run() {
    logger.debug("Thread started...");
    try {
      logger.error("Try ServerSocket on port " + socketPort);
      // The port is bound on the worker thread, so a bind failure reaches only the log in the
      // catch below, never the caller of start.
      serverSocket = new ServerSocket(socketPort);
      if (isRunning()) {
        running.set(true);
        // There is no other exit: the loop ends only when accept or setSoTimeout throws.
        while (true) {
          synchronized (serverSocket) {
            logger.error("Synchronized");
            Socket socket = serverSocket.accept();
            // 30000 ms timeout for blocking reads on this client socket.
            socket.setSoTimeout(1000 * 30);
            this.socketList.add(socket);
            logger.debug("Client sottoscritto");

            // start
            ServerThread clientThread = new ServerThread(socket, queue);
            clientThread.start();
          }
        }
      }

    } catch (IOException e) {
      // Reached both when startup fails and when stop closes the listener; the listener is closed
      // here as well, so isServerSocketOpen then returns false.
      if (serverSocket != null) {
        try {
          serverSocket.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      logger.error(e.getMessage());
    }
  }

  public Boolean isServerSocketOpen() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  public ConcurrentLinkedQueue<String> getQueue() {
    return queue;
  }

  /**
   * Joins the first six characters as three colon-separated pairs, so "abcdefghijkl" gives
   * "ab:cd:ef"; input shorter than 6 characters makes substring throw.
   */
  public String getTimeFromTimestamp(String timestamp) {
    return timestamp.substring(0, 2) + ":" + timestamp.substring(2, 4) + ":" + timestamp.substring(4, 6);
  }

  /**
   * Joins characters 6 to 11 as three slash-separated pairs with a literal "20" before the last
   * pair, so "abcdefghijkl" gives "gh/ij/20kl"; input shorter than 12 characters throws.
   */
  public String getDataFromTimestamp(String timestamp) {
    return timestamp.substring(6, 8) + "/" + timestamp.substring(8, 10) + "/20" + timestamp.substring(10, 12);
  }

  /**
   * Returns an empty map when the queue is empty or the frame is too short. Otherwise entries 76
   * to 80 are always present, and command entries are added only when the frame is long enough.
   * Fields are cut from the zero-stripped chars array, whose indexes count only non-zero bytes;
   * the 01/02 weight and status come from fixed raw-buffer positions.
   */
  public HashMap<Integer, String> dequeueAndCompileParseCommandHash() {

    HashMap<Integer, String> commandsList = new HashMap<>();

    if (!getQueue().isEmpty()) {
      String poll = getQueue().poll();

      // Two hex digits per byte; an odd-length string makes hexStringToByteArray throw.
      byte[] buffer = hexStringToByteArray(poll);

      logger.debug("Command=" + poll);
      logger.debug("Hex=" + hex(buffer));

      char[] chars = chars(buffer);

      // Index 0 is skipped, so the header reads serial 1 to 5, command 6 to 7, batch 8 to 17 and
      // timestamp 18 to 29, leaving partialPosition at 30.
      int partialPosition = 1;

      if (chars.length < HEADER_LENGTH) {
        logger.debug("Frame too short, length=" + chars.length);
        return commandsList;
      }

      String serialNumber = "" + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++];
      String command = "" + chars[partialPosition++] + chars[partialPosition++];
      String batchNumber = "" + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++]
          + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++];
      String timestamp = "" + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++]
          + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++];

      String time = getTimeFromTimestamp(timestamp);
      String date = getDataFromTimestamp(timestamp);

      commandsList.put(76, serialNumber);
      commandsList.put(77, command);
      commandsList.put(78, batchNumber);
      commandsList.put(79, time);
      commandsList.put(80, date);

      logger.debug("serialNumber=" + serialNumber);
      logger.debug("command=" + command);
      logger.debug("batchNumber=" + batchNumber);
      logger.debug("timestamp=" + timestamp);
      logger.debug("time=" + time);
      logger.debug("date=" + date);

      switch (command) {
        case "01":
        case "02": {

          // Requires the five unit characters 30 to 34 in chars and bytes 38 to 40 in buffer.
          if (chars.length < partialPosition + 5 || buffer.length < 41) {
            logger.debug("Frame too short for command " + command);
            break;
          }

          String measureunit = "" + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++] + chars[partialPosition++];
          measureunit = measureunit.replaceAll(" ", "");

          // weight and status are read from the raw buffer, which still holds the zero bytes
          Integer lowerpartoftheweight = (int) buffer[38] & 0xff;
          Integer upperpartoftheweight = (int) buffer[39] & 0xff;
          // The weight is an unsigned little-endian 16-bit value: low byte 0x10 (16) and high byte
          // 0x02 (2) give 2*256+16 = 528, stored as decimal text.
          String calculateLast = "" + (upperpartoftheweight * 256 + lowerpartoftheweight);
          String statusflag = "" + ((int) buffer[40] & 0xff);

          logger.debug("lowerpartoftheweight=" + lowerpartoftheweight);
          logger.debug("upperpartoftheweight=" + upperpartoftheweight);
          logger.debug("calculateLast=" + calculateLast);
          logger.debug("statusflag=" + statusflag);

          commandsList.put(81, measureunit);
          commandsList.put(82, calculateLast);
          commandsList.put(83, statusflag);

          logger.debug("measureunit=" + measureunit);
        }
        break;
        case "03": {
          // The username is chars 30 to 39, and the description runs from 40 to the second-to-last
          // character, so the frame's final character is never included; the description is empty
          // when the frame has 41 chars or fewer.
          if (chars.length < partialPosition + 10) {
            logger.debug("Frame too short for command " + command);
            break;
          }

          String username = "";
          for (int i = partialPosition; i < (10 + partialPosition); i++) {
            username += chars[i];
          }

          String description = "";
          for (int i = (10 + partialPosition); i <= chars.length - 2; i++) {
            description += chars[i];
          }

          commandsList.put(84, username);
          commandsList.put(85, description.trim());

          logger.error("username=" + username);
          logger.error("description=" + description);
        }

        break;
        case "04": {
          // 62 guarantees the full 12 startTime characters (50 to 61) before they are parsed;
          // fields after that are just shorter or empty when the frame ends early.
          if (chars.length < 62) {
            logger.debug("Frame too short for command " + command);
            break;
          }

          String descriptionB = "";
          String startTime = "";
          String programNum = "";
          String programDesc = "";
          String tare = "";
          String t0 = "";
          String tmm = "";
          String tm = "";
          String tp = "";
          String tpp = "";
          String pricekg = "";
          String mid = "";

          // Slices by absolute index: description 30 to 49 and start time 50 to 61. Then program
          // number 62 to 67, program text 68 to 87, and tare, the five t fields and price at 10
          // characters each from 88 to 157. The last field is one character at 158, and anything
          // past 158 is ignored.
          for (int i = partialPosition; i < chars.length; i++) {
            if (i >= partialPosition && i < 50) {
              descriptionB += chars[i];
            } else if (i >= 50 && i < 62) {
              startTime += chars[i];
            } else if (i >= 62 && i < 68) {
              programNum += chars[i];
            } else if (i >= 68 && i < 88) {
              programDesc += chars[i];
            } else if (i >= 88 && i < 98) {
              tare += chars[i];
            } else if (i >= 98 && i < 108) {
              t0 += chars[i];
            } else if (i >= 108 && i < 118) {
              tmm += chars[i];
            } else if (i >= 118 && i < 128) {
              tm += chars[i];
            } else if (i >= 128 && i < 138) {
              tp += chars[i];
            } else if (i >= 138 && i < 148) {
              tpp += chars[i];
            } else if (i >= 148 && i < 158) {
              pricekg += chars[i];
            } else if (i >= 158 && i < 159) {
              mid += chars[i];
            }
          }

          // Overwrites the header's time and date; the pair is stored as one "time date" string
          // under 87.
          time = getTimeFromTimestamp(startTime);
          date = getDataFromTimestamp(startTime);

          logger.debug(descriptionB);
          logger.debug(startTime);
          logger.debug(time);
          logger.debug(date);
          logger.debug(programNum);
          logger.debug(programDesc);
          logger.debug(tare);
          logger.debug(t0);
          logger.debug(tmm);
          logger.debug(tm);
          logger.debug(tp);
          logger.debug(tpp);
          logger.debug(pricekg);
          logger.debug(mid);

          commandsList.put(86, descriptionB);
          commandsList.put(87, time + " " + date);
          commandsList.put(88, programNum);
          commandsList.put(89, programDesc);
          commandsList.put(90, tare);
          commandsList.put(91, t0);
          commandsList.put(92, tmm);
          commandsList.put(93, tm);
          commandsList.put(94, tp);
          commandsList.put(95, tpp);
          commandsList.put(96, pricekg);
          commandsList.put(97, mid);
        }

        break;
        // Commands 05 and 06, like unknown commands, yield only the header entries.
        case "05": {
        }
        break;
        case "06": {
        }
        break;
        default:
          break;
      }

      logger.debug("*********************************************");
    }
    return commandsList;
  }

  /**
   * Uses the platform default charset and emits 8 bits per byte, most significant first, so "A"
   * (65) gives "01000001".
   */
  public static String asciiToBinary(String ascciString) {
    byte[] bytes = ascciString.getBytes();
    StringBuilder binary = new StringBuilder();
    for (byte b : bytes) {
      int val = b;
      for (int i = 0; i < 8; i++) {
        binary.append((val & 128) == 0 ? 0 : 1);
        val <<= 1;
      }
    }
    return binary.toString();
  }

  public static String charsString(byte[] bytes) {
    StringBuilder result = new StringBuilder();
    for (byte aByte : bytes)
      result.append((char) Integer.parseInt(String.valueOf(aByte))).append(" ");
    return result.toString();
  }

  /**
   * getSize first counts the non-zero bytes to size the array, then this loop copies them in
   * order, so 41 00 42 gives ['A','B']. A negative byte is cast from its signed value, so 0xFF
   * becomes char value 65535.
   */
  public static char[] chars(byte[] bytes) {
    char[] result = new char[getSize(bytes)];

    int i = 0;
    for (byte aByte : bytes) {
      int parseInt = Integer.parseInt(String.valueOf(aByte));
      if (parseInt != 0) {
        result[i++] = (char) parseInt;
      }
    }
    return result;
  }

  public static int getSize(byte[] bytes) {

    int i = 0;
    for (byte aByte : bytes) {
      int parseInt = Integer.parseInt(String.valueOf(aByte));
      if (parseInt != 0) {
        i++;
      }
    }
    return i;
  }

  /**
   * Each pair of hex digits becomes one byte, high digit first, so "4a" gives 0x4A; an odd length
   * throws when the missing second digit is read.
   */
  public static byte[] hexStringToByteArray(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }

  public static String ascii(byte[] bytes) {
    StringBuilder result = new StringBuilder();
    for (byte aByte : bytes)
      result.append(aByte).append(" ");
    return result.toString();
  }

  /**
   * Lowercase two-digit hex followed by a space for each byte; a negative byte prints in unsigned
   * form, so -1 gives "ff".
   */
  public static String hex(byte[] bytes) {
    StringBuilder result = new StringBuilder();
    for (byte aByte : bytes)
      result.append(String.format("%02x ", aByte));
    return result.toString();
  }

  /**
   * Same digits as hex but with no separators: masking with 0xff maps each byte to 0..255, and a
   * single-digit result is zero-padded, so 5 gives "05".
   */
  public static String hex2(byte[] bytes) {
    StringBuilder result = new StringBuilder();
    for (byte aByte : bytes) {
      int decimal = 0;
      decimal = (int) aByte & 0xff;
      String hex = Integer.toHexString(decimal);
      if (hex.length() % 2 == 1) {
        hex = "0" + hex;
      }
      result.append(hex);
    }
    return result.toString();
  }

  public static String hexEncode(byte[] bytes) {
    char[] result = Hex.encodeHex(bytes);
    return new String(result);
  }

  public static String hexDecode(String hex) throws DecoderException {
    return new String(Hex.decodeHex(hex.toCharArray()));
  }

  static String readFile(String path, Charset encoding) throws IOException {
    byte[] encoded = Files.readAllBytes(Paths.get(path));
    return new String(encoded, encoding);
  }

  /**
   * Parses as a signed int, so input above 7fffffff throws NumberFormatException; "1A" gives
   * "11010" with no leading zeros.
   */
  public String hexToBinary(String hex) {
    int i = Integer.parseInt(hex, 16);
    return Integer.toBinaryString(i);
  }

  private static String getBinary(byte b) {
    int val = b;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      sb.append((val & 128) == 0 ? 0 : 1);
      val <<= 1;
    }
    return sb.toString();
  }

  /**
   * True only while the list is empty; stop closes sockets but does not remove them from the list.
   */
  boolean isClientDiconnected() {
    return this.socketList.isEmpty();
  }
}
