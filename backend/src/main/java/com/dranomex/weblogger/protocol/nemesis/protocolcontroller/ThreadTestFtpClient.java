/*
 * Standalone check that connects to an FTP server and uploads a file containing 'test', named
 * after the current time in milliseconds, then prints whether the upload succeeded.
 */
package com.dranomex.weblogger.protocol.nemesis.protocolcontroller;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

public class ThreadTestFtpClient {

  public static void main(String[] args) {

    FTPClient ftpClient = createFTPClient("", "", "", 21);

    try {
      boolean done = ftpClient.storeFile("" + Calendar.getInstance().getTimeInMillis()  + ".txt", IOUtils.toInputStream("test", "UTF-8"));
      System.out.println("Fatto " + done);
    } catch (IOException e) {
      e.printStackTrace();
    }

  }


  /**
   * Logs in only when both user and password are non-empty, and a rejected login is only printed.
   * On an exception the client is disconnected, yet it is returned in every case.
   */
  public static FTPClient createFTPClient(String host, String user, String pass, Integer ftpPort) {

    FTPClient ftpClient = null;

    try {

      ftpClient = new FTPClient();
      ftpClient.connect(host, ftpPort);

      if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass)) {
        if (!ftpClient.login(user, pass)) {
          System.out.println("Username o password errati");
        }
      }

    } catch (Exception ex) {
      disconnectFtpClient(ftpClient);
    }

    return ftpClient;
  }


  private static void disconnectFtpClient(FTPClient ftpClient) {
    try {
      // Checking isConnected avoids calling logout on a client that never connected.
      if (ftpClient != null && ftpClient.isConnected()) {
        ftpClient.logout();
        ftpClient.disconnect();
      }
    } catch (Exception et) {
      System.out.println(et.getMessage());
    }
  }

}
