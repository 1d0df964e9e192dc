/*
 * Serves one request to fetch a part program file from a CNC device and sends the file back as a
 * result message, on its own thread. run first validates the message with checkInputMessage, then
 * gets the device's IPPManager from LeonardoDncRequests and connects. It then finds the file's
 * metadata with getFileInfo, downloads the file and replies with its bytes and last-modified time.
 * Each early return is preceded by a DownloadResultRequest carrying the device id, system name, PP
 * id and OTP, and failures send a null payload and an empty date.
 */
package com.dranomex.weblogger.services.hono.leonardodnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.DownloadResultRequest;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.LeonardoDNCException;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance handles one message; the work runs in run once start is called.
 */
public class LeonardoDncDownloadMessageHandlerTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(LeonardoDncDownloadMessageHandlerTask.class);

    /**
     * The command being served; set by the constructor and read throughout run.
     */
    private LeonardoDncMessage message;

    public LeonardoDncDownloadMessageHandlerTask(LeonardoDncMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // A validation failure is reported and ends the task before any manager is fetched or
            // connection opened.
            this.checkInputMessage(this.message);
        } catch (LeonardoDNCException e) {
            logger.error(e.getMessage());
            LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "", "error",
                    e.getMessage()));
            return;
        }
        /* Read CNC Info from message */
        String ppName = this.message.getPartProgramFileName();
        String CNCpath = this.message.getPath();
        /* Get Part Program Manager */
        IPPManager manager = LeonardoDncRequests.getPartProgramManager(message.getDeviceId());
        if (manager == null) {
            logger.error("Manager is null");
            LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "", "error",
                    "The protocol of device with id " + this.message.getDeviceId()
                            + " does not provide part program exchange"));
            return;
        }
        try {
            /* Connect to control */
            manager.connect();
            /* Get file metadata */
            PPMetadata fileInfos = this.getFileInfo(manager, CNCpath, ppName);
            if (fileInfos == null) {
                logger.error("File " + ppName + " doesn't exists");
                LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                        SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "", "error",
                        "File " + ppName + " doesn't exists"));
                return;
            }
            // The message path is translated to the controller's real form. The download path is
            // then built by joining it to the name with no separator added: "/prog/" + "A.NC"
            // gives "/prog/A.NC".
            String realPath = manager.translateToRealPath(CNCpath);
            /* Download file */
            File downloadedFile = manager.downloadFileFromCN(realPath + ppName);
            /* if file is not null send its content, else report an error */
            if (downloadedFile != null) {
                byte[] payload = FileUtils.readFileToByteArray(downloadedFile);
                // A new formatter is built on each run because SimpleDateFormat is not
                // thread-safe. The pattern yields ISO-8601 text with milliseconds and a zone
                // offset such as Z or +01:00.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                // The time comes from the controller's listing metadata (epoch milliseconds), not
                // from the downloaded local file.
                String date = sdf.format(new Date(fileInfos != null ? fileInfos.getLastModified() : downloadedFile.lastModified()));
                LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                        SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), payload, date,
                        "success", "File downloaded from CNC"));
                return;
            }
            logger.error("Downloaded file is null");
            LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "", "error",
                    "Cannot download the file"));
            return;
        } catch (Exception e) {
            logger.error(e.getMessage());
            LeonardoDncRequests.makeDownloadResultRequest(new DownloadResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "", "Error",
                    e.getMessage()));
            return;
        }
    }

    /**
     * Lists the translated directory and returns the first entry that is a file whose name matches
     * fileName ignoring case. It connects itself so it does not depend on the caller's connection.
     * It returns null when nothing matches or when any exception occurs, and logs the exception.
     */
    private
    PPMetadata getFileInfo(IPPManager manager, String CNCpath, String fileName) {
        try {
            manager.connect();
            String realPath = manager.translateToRealPath(CNCpath);
            List<PPMetadata> folderList = manager.listDirectory(realPath);
            for (PPMetadata metadata : folderList) {
                // The isFile test keeps a directory with the same name from matching.
                if (metadata.isFile() && metadata.getName().equalsIgnoreCase(fileName)) {
                    return metadata;
                }
            }
            return null;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Checks the fields in a fixed order and throws on the first problem; that exception's message
     * becomes the error text. Command, PP id, file name, path and device id must be present, and
     * an empty string counts as missing. The device must then exist in the configuration, have a
     * port id and be reported online.
     */
    private
    void checkInputMessage(LeonardoDncMessage message) throws LeonardoDNCException {
        if (message.getCommand() == null)
            throw new LeonardoDNCException("Command not provided");
        if (StringUtils.isEmpty(message.getPpId()))
            throw new LeonardoDNCException("PP ID not provided");
        if (StringUtils.isEmpty(message.getPartProgramFileName()))
            throw new LeonardoDNCException("Part program name not provided");
        if (StringUtils.isEmpty(message.getPath()))
            throw new LeonardoDNCException("Part program path not provided");
        if (message.getDeviceId() == null)
            throw new LeonardoDNCException("ISC deviceId not provided");
        Device dev = null;
        // Any exception from the configuration lookup is reported as the device not existing on
        // this gateway.
        try {
            dev = WebLoggerRegistry.get(XcfgService.class).getDevice(message.getDeviceId());
        } catch (Exception e) {
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId()
                    + " doesn't exists on gateway " + SystemUtils.getSystemName());
        }
        // A null port id is taken to mean the device is not connected.
        if (dev.getPortId() == null)
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " isn't connected actually");
        if (!WebLoggerRegistry.get(DeviceStatus.class).isOnline(message.getDeviceId()))
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");
    }

}
