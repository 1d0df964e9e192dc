/*
 * Runs file-system operations on a Heidenhain control over one shared TCP socket, using a
 * line-based text protocol. connect opens or replaces the socket. Each operation then builds a
 * command with HeidenhainRequests, sends it through sendCallToHeidenhain and reads the reply up to
 * the "$$$" tag. A reply of "true" in any case counts as success, and a directory listing is
 * parsed line by line into FsFolder and FsFile entries. connect must run before any send, because
 * sendCallToHeidenhain dereferences the socket field; disconnect sends the end-stream token and
 * drops the socket so the next connect opens a fresh one.
 */
package com.dranomex.weblogger.protocol.heidenhain.request;

import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;
import com.dranomex.weblogger.util.FsFolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeidenhainManager implements IPartProgramManager {

    private final Logger logger = LoggerFactory.getLogger(HeidenhainManager.class);

    /**
     * Shared by every call; null until connect runs and again after a disconnect, which tells
     * connect to open a new socket.
     */
    private Socket socket = null;
    private String ip = null;
    private int port = -1;
    private int timeout = -1;

    //using a string with this structure as a stream-file-end reached recognition tag
    private static final String ENDSTREAM = "$$$";

    /**
     * Only stores the endpoint; nothing is opened until connect. requestTimeout is in milliseconds
     * and serves both as the socket read timeout and as the reachability probe limit.
     */
    public HeidenhainManager(String ip, int port, int requestTimeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = requestTimeout;
    }

    /**
     * Takes one of three branches. With no socket it opens one. An open, connected socket is
     * probed with isReachable and replaced only if the probe fails within the timeout. A closed or
     * never-connected socket is replaced. A reachable socket is kept, so repeated calls reuse the
     * same connection.
     */
    @Override
    public void connect() throws UnknownHostException, IOException {

        if (socket == null) {
            socket = new Socket(ip, port);
            socket.setSoTimeout(timeout);
        } else if (!socket.isClosed() && socket.isConnected()) {
            if (!socket.getInetAddress().isReachable(timeout)) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
                socket = new Socket(ip, port);
                socket.setSoTimeout(timeout);
            }
        } else {
            socket = new Socket(ip, port);
            socket.setSoTimeout(timeout);
        }
    }

    /**
     * Sends end stream token then close streams and connection socket.
     *
     * @throws IOException
     */
    private void disconnectProcess() throws IOException {
        // The end-stream request goes through sendCallToHeidenhain, which waits for a reply line
        // holding "$$$" or for end of stream before the streams are closed; socket is cleared only
        // if every step succeeds.
        if (socket.isConnected()) {
            this.sendCallToHeidenhain(HeidenhainRequests.endStreamRequest()); //send endstream in order to allow CN to close its side of the connection
            socket.getOutputStream().close();
            socket.getInputStream().close();
            socket.close();

            socket = null;
        }
    }

    /**
     * Any failure in the close sequence is logged and the socket is dropped anyway, so the next
     * connect starts from null.
     */
    @Override
    public void disconnect() throws IOException {
        try {
            disconnectProcess();
        } catch (Exception e) {
            logger.error(e.getMessage());
            socket = null;
        }
    }

    /**
     * Same as disconnect, but failures are logged only while loopCounterReadData is 0, 1 or 2,
     * which keeps repeated polling errors out of the log.
     */
    public void disconnect(int loopCounterReadData) throws IOException {
        try {
            disconnectProcess();
        } catch (Exception e) {
            //log the error only for the first polling cycles
            if (loopCounterReadData < 3) {
                logger.error(e.getMessage());
            }
            //nullify the socket, the next cycle will reconnect
            socket = null;
        }
    }

    /**
     * Needs connect to have set the socket first. Writes the request as UTF-8, then reads lines
     * until one contains "$$$"; text before the tag is kept and earlier lines are joined with
     * "\n". A reply "true$$$" gives "true", and lines "a" then "b$$$" give "a\nb". If the peer
     * closes first, whatever was read is returned; no data within the timeout surfaces as an
     * IOException from readLine.
     */
    public String sendCallToHeidenhain(String request) throws IOException {

        //check and eventually reconnecting
        if (!socket.isConnected() || socket.isClosed()) {
            try {
                this.connect();
            } catch (IOException e) {
                logger.error(e.getMessage());
                throw e;
            }
        }

        // Both wrappers are built per call over the shared socket streams and are not closed here,
        // so the socket stays open for the next request.
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));

        bufferedWriter.flush();
        bufferedWriter.write(request, 0, request.length());
        bufferedWriter.flush();
        StringBuilder sb = new StringBuilder();
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            if (str.contains(ENDSTREAM)) { //this string is used as a stream-file-end reached recognition tag
                str = str.substring(0, str.indexOf(ENDSTREAM));
                sb.append(str);
                break;
            } else {
                sb.append(str + "\n");
            }
        }

        return sb.toString();
    }

    /**
     * Joins parent and name with a backslash unless the parent already ends in one, so "A:\B" plus
     * "C" and "A:\B\" plus "C" both give "A:\B\C". The result is true only if the reply text is
     * "true" ignoring case; empty input or a send failure gives false.
     */
    @Override
    public boolean createSubDirectory(String parentFolder, String newDirName) {
        if (!StringUtils.isEmpty(parentFolder) && !StringUtils.isEmpty(newDirName)) {
            StringBuilder completePath = new StringBuilder();
            completePath.append(parentFolder);
            if (!parentFolder.endsWith("\\")) {
                completePath.append("\\");
            }
            completePath.append(newDirName);

            String response;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.makeNewFolderRequest(completePath.toString()));
            } catch (IOException e) {
                return false;
            }

            //the response must be parsed here
            return Boolean.valueOf(response);
        }
        return false;
    }

    /**
     * Follows the createSubDirectory rule: true only for a "true" reply, false for empty input or
     * an IOException.
     */
    @Override
    public boolean deleteSubDirectory(String folderPath) {
        if (!StringUtils.isEmpty(folderPath)) {
            String response;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.deleteFolderRequest(folderPath));
            } catch (IOException e) {
                return false;
            }

            //the response must be parsed here
            return Boolean.valueOf(response);
        }
        return false;
    }

    /**
     * Same success rule as deleteSubDirectory, applied to a single file.
     */
    @Override
    public boolean deleteFile(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            String response;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.deleteFileRequest(filePath));
            } catch (IOException e) {
                return false;
            }

            //the response must be parsed here
            return Boolean.valueOf(response);
        }
        return false;
    }

    /**
     * The local target is named after the text following the last backslash of sourceFilePath and
     * resolved against the process working directory; its absolute path is sent as the
     * destination. The File is returned only on a "true" reply, otherwise null.
     */
    @Override
    public File downloadFileFromCN(String sourceFilePath) {
        if (!StringUtils.isEmpty(sourceFilePath)) {
            String fileName = parseFileName(sourceFilePath);
            File file = new File(fileName);

            String response;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.downloadFileRequest(sourceFilePath, file.getAbsolutePath()));
            } catch (IOException e) {
                return null;
            }
            if (Boolean.valueOf(response)) {
                return file;
            }
        }
        return null;
    }

    /**
     * The source name is taken after the last backslash and appended directly to destFilePath, so
     * the destination must already end with the separator: "C:\t\p.h" sent to "X:\D\" targets
     * "X:\D\p.h". With no backslash in the source, the whole string is used as the name.
     */
    @Override
    public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
        if (!StringUtils.isEmpty(sourceFilePath) && !StringUtils.isEmpty(destFilePath)) {
            String fileName = sourceFilePath.substring(sourceFilePath.lastIndexOf("\\") + 1);

            String response;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.uploadFileRequest(sourceFilePath, destFilePath + fileName));
            } catch (IOException e) {
                return false;
            }

            //the response must be parsed here
            return Boolean.valueOf(response);
        }
        return false;
    }

    /**
     * Returns null for empty input, a send failure or an empty reply; otherwise it builds one
     * element per reply line. Each line is read as path,size,time,type, with the time in
     * dd/MM/yyyy HH:mm:ss, and a type of "D" in any case marks a folder.
     */
    @Override
    public List<FsElement> listDirectory(String folderPath) {
        if (!StringUtils.isEmpty(folderPath)) {

            String response = null;
            try {
                response = this.sendCallToHeidenhain(HeidenhainRequests.listFolderRequest(folderPath));
            } catch (IOException e1) {
                return null;
            }

            if (!StringUtils.isEmpty(response)) {
                List<FsElement> elements = new ArrayList<>();
                String[] entries = response.split("\n");

                for (String entry : entries) {
                    String[] ent = entry.split(",");
                    // A time that fails to parse is logged, and the element gets the current time
                    // instead.
                    SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date dt = null;
                    try {
                        dt = sf.parse(ent[2]);
                    } catch (ParseException e) {
                        logger.error(e.getMessage());
                    }

                    FsElement element;
                    // Folder paths end with a backslash, so it is stripped before the last segment
                    // is taken: "A:\B\C\" yields "C". Folders get size 0, while a file's size
                    // comes from the second field and must parse as an int.
                    if (ent[3].equalsIgnoreCase("D")) {
                        String tmp = ent[0].substring(0, ent[0].length() - 1); //removes the '\' at the end of the directory path returned by the CN
                        String name = tmp.substring(tmp.lastIndexOf("\\") + 1);
                        element = new FsFolder(name, ent[0], 0, true, null, dt != null ? dt : new Date(), null); //TODO verificare null su updateTime
                    } else {
                        String name = ent[0].substring(ent[0].lastIndexOf("\\") + 1);
                        element = new FsFile(name, ent[0], Integer.parseInt(ent[1]), false, null, dt != null ? dt : new Date(), null); //TODO verificare null su updateTime
                    }
                    elements.add(element);
                }
                return elements;
            }
        }
        return null;
    }

    /**
     * Returns the text after the last backslash, the whole string if there is none, and null for
     * empty input.
     */
    public String parseFileName(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            return filePath.substring(filePath.lastIndexOf("\\") + 1);
        }
        return null;
    }

    /**
     * Delegates with the absolute path, so the name sent is whatever follows that path's last
     * backslash.
     */
    @Override
    public boolean uploadFileToCN(File file, String destFilePath) {
        return uploadFileToCN(file.getAbsolutePath(), destFilePath);
    }

}
