/*
 * Serves a request to list a directory on a CNC device and replies with one entry per item found.
 * run validates the message, gets the device's IPPManager, connects and lists the directory at the
 * translated path. Each entry becomes a ListBean holding its length, an ISO-8601 timestamp and its
 * path turned back into the message's path form, and the list is sent in a ListResultRequest.
 * Failures send a null list with status "error". Unexpected exceptions send a fixed generic
 * reason, and the detail goes only to the log.
 */
package com.dranomex.weblogger.services.hono.leonardodnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.LeonardoDNCException;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ListBean;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ListResultRequest;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeonardoDncListMessageHandlerTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(LeonardoDncListMessageHandlerTask.class);

    /**
     * The command being served; set by the constructor and read throughout run.
     */
    private LeonardoDncMessage message;

    public LeonardoDncListMessageHandlerTask(LeonardoDncMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Validation here needs only a device id and a path; command, PP id and file name are
            // not checked.
            this.checkInputMessage(this.message);
        } catch (LeonardoDNCException e) {
            logger.error(e.getMessage());
            LeonardoDncRequests.makeListResultRequest(new ListResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "error",
                    e.getMessage()));
            return;
        }
        /* Get Part Program Manager */
        IPPManager manager = LeonardoDncRequests.getPartProgramManager(message.getDeviceId());
        if (manager == null) {
            logger.error("Manager is null");
            LeonardoDncRequests.makeListResultRequest(new ListResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "error",
                    "The protocol of device with id " + this.message.getDeviceId()
                            + " does not provide part program exchange"));
            return;
        }
        try {
            /* Connect to control */
            manager.connect();
            // The listing uses the controller's real path, while every reply quotes the path
            // exactly as received.
            String realPath = manager.translateToRealPath(this.message.getPath());
            List<PPMetadata> folderList = manager.listDirectory(realPath);
            // An empty folder is reported as an error, just like a missing one, rather than as a
            // successful empty list.
            if (folderList == null || folderList.isEmpty()) {
                logger.error("Folder " + this.message.getPath() + " doesn't exists or it's empty");
                LeonardoDncRequests.makeListResultRequest(new ListResultRequest(this.message.getDeviceId(),
                        SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "error",
                        "Folder " + this.message.getPath() + " doesn't exists or it's empty"));
                return;
            }
            List<ListBean> list = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            // There is no isFile filter, so directories appear in the result alongside files.
            for (PPMetadata metadata : folderList) {
                // Paths are converted back to the form used in messages. The replace makes one
                // left-to-right pass over "//", so "/prog//A.NC" becomes "/prog/A.NC", and "///"
                // becomes "//".
                String fakePath = manager.translateToFakePath(metadata.getPath());
                fakePath = fakePath.replace("//", "/");
                String date = sdf.format(new Date(metadata.getLastModified()));
                list.add(new ListBean(metadata.getLength(), date, fakePath));
            }
            LeonardoDncRequests.makeListResultRequest(new ListResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), list, "success",
                    "Path " + this.message.getPath() + " listed"));
            return;
        } catch (Exception e) {
            // The exception text is logged but not sent; the reply carries only "Generic ISC
            // error".
            logger.error(e.getMessage());
            LeonardoDncRequests.makeListResultRequest(new ListResultRequest(this.message.getDeviceId(),
                    SystemUtils.getSystemName(), this.message.getPpId(), this.message.getOtp(), null, "error",
                    "Generic ISC error"));
            return;
        }
    }

    /**
     * Throws on the first problem found, and its message becomes the reply's reason. Device id and
     * path must be present, with an empty path counting as missing. The device must exist in the
     * configuration, have a port id and be online.
     */
    private
    void checkInputMessage(LeonardoDncMessage message) throws LeonardoDNCException {
        if (message.getDeviceId() == null)
            throw new LeonardoDNCException("ISC deviceId not provided");
        if (StringUtils.isEmpty(message.getPath()))
            throw new LeonardoDNCException("Part program path not provided");
        Device dev = null;
        try {
            // Any exception from the configuration lookup is reported as the device not existing
            // on this gateway.
            dev = WebLoggerRegistry.get(XcfgService.class).getDevice(message.getDeviceId());
        } catch (Exception e) {
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId()
                    + " doesn't exists on gateway " + SystemUtils.getSystemName());
        }
        if (dev.getPortId() == null)
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " isn't connected actually");
        // The status lookup is wrapped so that any exception from it is also reported as the
        // device being offline. The offline exception thrown inside is caught and rethrown with
        // the same text.
        try {
            if (!WebLoggerRegistry.get(DeviceStatus.class).isOnline(message.getDeviceId()))
                throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");
        } catch (Exception e) {
            throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");
        }
    }

}
