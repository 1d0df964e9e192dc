/*
 * Restores, once on its own thread, the messages the file backupper wrote to the per-service
 * backup file, and appends them to the tail of the shared deque. The file is named
 * urbanaQuequeBackupFile_ followed by the service UUID, in the working directory, and the name
 * must match the one used by the backupper and UrbanaIoTManager. The finally block deletes the
 * file whether parsing succeeded or failed, so the same backup is never read twice.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.urbanaiot.beans.UrbanaMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaIoTFromFileRetriever extends Thread {

    protected static final Logger logger = LoggerFactory.getLogger(UrbanaIoTFromFileRetriever.class);

    private LinkedBlockingDeque<UrbanaMsg> messagesQueue;
    private UUID serviceUUID;

    public UrbanaIoTFromFileRetriever(LinkedBlockingDeque<UrbanaMsg> messagesQueue, UUID serviceUUID) {
        this.messagesQueue = messagesQueue;
        this.serviceUUID = serviceUUID;
    }

    @Override
    public void run() {

        String MQTT_QUEQUE_BACKUP_FILE = "urbanaQuequeBackupFile_" + serviceUUID;

        //recover backup on file if exists
        File file = new File(MQTT_QUEQUE_BACKUP_FILE);
        if (file.exists()) {
            logger.info("MQTT restore queue from file - starting retrieving backup from file for Mqtt service with id: " + serviceUUID);
            try {
                Gson gson = new Gson();
                // TypeToken keeps the generic element type, so Gson builds UrbanaMsg objects
                // instead of generic maps.
                Type serializedType = new TypeToken<ArrayList<UrbanaMsg>>() {
                }.getType();
                String serializedJsonString = FileUtils.readFileToString(file);
                List<UrbanaMsg> retrieved = gson.fromJson(serializedJsonString, serializedType);
                if (retrieved != null) {
                    messagesQueue.addAll(retrieved);
                }
                logger.info("MQTT restore queue from file - restored " + retrieved.size() + " messages from backup file " + file.getAbsolutePath() + " for Mqtt service with id: " + serviceUUID);
            } catch (Exception e) {
                logger.error(e.getMessage());
            } finally {
                FileUtils.deleteQuietly(file);
                logger.info("Backup file " + file.getAbsolutePath() + " deleted");
            }
        }

    }

}
