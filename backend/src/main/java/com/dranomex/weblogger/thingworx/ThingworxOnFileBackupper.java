package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ThingworxOnFileBackupper.
 * Save the queued messages on file.
 */
public class ThingworxOnFileBackupper extends Thread {

    /** The logger. */
    protected static final Logger logger = LoggerFactory.getLogger(ThingworxOnFileBackupper.class);

    /** The messages to save. */
    private Queue<ThingMessage> messagesToSave;

    private int serviceId;

    /**
     * Instantiates a new ThingWorxOnFileBackupper.
     *
     * @param messagesToSave
     *                the messages to save
     * @param serviceId
     *                the service id
     */
    public ThingworxOnFileBackupper(Queue<ThingMessage> messagesToSave, int serviceId) {
        this.messagesToSave = messagesToSave;
        this.serviceId = serviceId;
    }

    /**
     * Save the queued messages on file.
     */
    @Override
    public void run() {

        // Must match the file name in ThingworxMessagesQueue so the restore there finds this
        // snapshot.
        String THINGWORX_QUEQUE_BACKUP_FILE = "thingworxQuequeBackupFile_" + serviceId;
        File file = new File(THINGWORX_QUEQUE_BACKUP_FILE);
        try {
            synchronized (file) {
                // serializzazione degli elementi su file
                if (file.exists())
                    FileUtils.deleteQuietly(file);
                file.createNewFile();
                // append is false, so each run writes a full snapshot and replaces the previous
                // one.
                FileOutputStream fos = new FileOutputStream(THINGWORX_QUEQUE_BACKUP_FILE, false);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The live queue is iterated, not a copy. Messages added or polled by other
                // threads during the write may or may not be included.
                for (ThingMessage data : this.messagesToSave) {
                    oos.writeObject(data);
                }
                oos.close();
                fos.close();
                // The size is read after writing and can differ from the number of objects
                // written.
                logger.info("Effettuato backup di " + messagesToSave.size()
                        + " per il servizio thingworx con serviceId: " + serviceId);
            }
        } catch (Exception e) {
            // The old file was already deleted before writing began, so a failure here can leave
            // no backup at all.
            logger.error(e.getMessage());
        }
    }
}
