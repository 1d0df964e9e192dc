/*
 * Saves the shared outgoing deque to the per-service backup file so that the file retriever can
 * restore it on the next start. Every five minutes it overwrites the file with the whole deque
 * serialized by Gson, but only when more than five messages are queued. With five or fewer, the
 * previous file is left as it is. dispose sets the stop flag and interrupts the sleep so the loop
 * ends.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.urbanaiot.beans.UrbanaMsg;
import com.google.gson.Gson;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaIoTOnFileBackupper extends Thread {
    
    protected static final Logger logger = LoggerFactory.getLogger(UrbanaIoTOnFileBackupper.class);
    
    private LinkedBlockingDeque<UrbanaMsg> messagesToSave;  
    private UUID serviceUUID;
    /**
     * dispose also interrupts the thread, and the resulting InterruptedException sets this flag on
     * the thread itself, which ends a sleeping loop.
     */
    private boolean interrupted = false;
    
    
    public UrbanaIoTOnFileBackupper(LinkedBlockingDeque<UrbanaMsg> messagesQueue, UUID serviceUUID) {
        this.messagesToSave = messagesQueue;
        this.serviceUUID = serviceUUID;
    }


    @Override
    public void run() {
            String URBANA_QUEQUE_BACKUP_FILE = "urbanaQuequeBackupFile_"+serviceUUID;
            File file = new File(URBANA_QUEQUE_BACKUP_FILE);
            
            while(interrupted==false) {
                if(messagesToSave!=null && messagesToSave.size() > 5) {
                    logger.warn("MQTT backup on file - starting create backup on file for Mqtt service with id: "+serviceUUID);
                    Gson gson = new Gson();
                    try {
                    // The false argument means overwrite, so the file holds only the latest
                    // snapshot.
                    FileUtils.write(file, gson.toJson(messagesToSave), false);
                    logger.warn("MQTT backup on file - created backup on file "+file.getAbsolutePath()+" for "+messagesToSave.size()+" messages for Mqtt service with id: "+serviceUUID);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }
                }
                
                //wait 5 minutes
                try {
                    // 5 * 60 * 1000 = 300000 ms, five minutes. The first check runs right at
                    // start, before the first sleep.
                    Thread.sleep(5*60*1000);
                } catch (InterruptedException e) {
                    interrupted = true;
                    logger.warn("Thread interrupted");
                }
            }
    }
    
    
    public void dispose() {
        interrupted = true;
        interrupt();
    }
}
