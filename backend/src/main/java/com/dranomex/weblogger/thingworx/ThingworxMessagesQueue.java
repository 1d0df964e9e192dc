/*
 * Buffers the messages of one ThingWorx service in a bounded in-memory deque whose capacity comes
 * from the weblogger properties. Unless the service is streaming-only, the constructor first
 * reloads messages from a per-service backup file. Each accepted message may start a background
 * file snapshot, may start a ThingworxQueueManager thread that moves messages to or from the
 * database, and may drop old entries when the deque is nearly full. The emptyDb flag is shared
 * with that manager thread: this class sets it false above 70% fill, and the manager sets it true
 * when the database has nothing left to return.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class ThingworxMessagesQueue provides a bounded deque of thingworx messages, working like a queue.
 *
 */
public class ThingworxMessagesQueue {

    /** The logger. */
    protected static final Logger logger = LoggerFactory.getLogger(ThingworxMessagesQueue.class);

    /**
     * Field initializers run before the constructor body, so the deque capacity is fixed here and
     * WebLoggerRegistry must already hold a WebLoggerConfig when an instance is created.
     */
    private int MAX_DATA_TABLE_DIM = getWebloggerProperties().getInt("thingworxMaxBufferSize", 500);

    /**
     * ThingworxOnFileBackupper builds the same relative name from the service id, so both must
     * stay in step for a restore to find the snapshot.
     */
    private String THINGWORX_QUEQUE_BACKUP_FILE;

    private int serviceId;

    // messages queue
    private LinkedBlockingDeque<ThingMessage> messagesQueue;

    /** Timer on file backup operation. */
    private Date backupFileTimer;

    /** Flag that states if database is containing old messages. */
    private volatile boolean emptyDb = false;

    /** Thread that backup in db old messages. */
    private Thread backupper = null;

    private ThingworxServiceConfiguration serviceConfig;

    /**
     * 300000 ms is five minutes between file snapshots.
     */
    private int BACKUP_ON_FILE_TIMER_MILLIS = 300000;

    private boolean isOnlyStreaming = false;

    /**
     * Instantiates a new thingworx messages manager.
     *
     */
    public ThingworxMessagesQueue(ThingworxServiceConfiguration serviceConfig) {
        this.serviceConfig = serviceConfig;
        this.serviceId = this.serviceConfig.getServiceId();
        // The deque is bounded, so LinkedBlockingDeque.add throws IllegalStateException rather
        // than growing past capacity.
        this.messagesQueue = new LinkedBlockingDeque<>(this.MAX_DATA_TABLE_DIM);
        this.THINGWORX_QUEQUE_BACKUP_FILE = "thingworxQuequeBackupFile_" + serviceId;
        this.backupFileTimer = new Date();
        isOnlyStreaming = serviceConfig.isOnlyStreaming();
        // inizializzare la coda precedentemente salvata su file.
        if (!isOnlyStreaming) {
            List<ThingMessage> restoreFromFile = restoreFromFile();
            if (restoreFromFile != null && !restoreFromFile.isEmpty()) {
                messagesQueue.addAll(restoreFromFile);
            }
        }
    }

    /**
     * For every new ThingWorx value, the list is cleared and the value inserted as the only result in the buffer.
     *
     * @param message the dynamic variable that arrives from ThingWorx
     */
    public void clearBufferAndAddNewValue(ThingMessage message) {
        if (message != null) {
            messagesQueue.clear();
            messagesQueue.add(message);
        }
    }

    /**
     * Add message to queue.
     *
     * @param message the arrived message
     */
    public boolean addMessageToQueue(ThingMessage message) {

        // A null message leaves the deque and all helper threads untouched and returns false.
        if (message != null) {

            // aggiunta del vlore alla lista
            messagesQueue.add(message);

            // gestione della percentuale di riempimento della coda.
            Date now = new Date();
            // A snapshot needs both more than five minutes since the last one and more than 10
            // queued messages; the backupper thread iterates the live deque, not a copy.
            if ((now.getTime() - this.backupFileTimer.getTime()) > BACKUP_ON_FILE_TIMER_MILLIS
                    && this.messagesQueue.size() > 10) {
                logger.error(Thread.currentThread().getName()
                        + " - effettuo backup su file dei messaggi presenti in coda: " + messagesQueue.size());
                backupFileTimer = now;
                (new ThingworxOnFileBackupper(this.messagesQueue, serviceId)).start();
            }
            // With the default 500, this triggers above 350 messages and clears emptyDb so the
            // manager will spill to the database.
            if (this.messagesQueue.size() > MAX_DATA_TABLE_DIM * 0.7) {
                emptyDb = false;
            }
            // At most one manager thread runs at a time; a new one starts only after the previous
            // one has finished.
            if (!emptyDb && (backupper == null || !backupper.isAlive())) {
                backupper = new ThingworxQueueManager(this.messagesQueue, MAX_DATA_TABLE_DIM, this.serviceId, this);
                backupper.start();
            }
            // With the default 500, above 450 messages the loop runs 150 times, each poll removing
            // the oldest message at the head.
            if (this.messagesQueue.size() > MAX_DATA_TABLE_DIM * 0.9) {
                logger.error(Thread.currentThread().getName() + " - la dimensione della coda ha superato il 90%");
                for (int counter = 0; counter < MAX_DATA_TABLE_DIM * 0.3; counter++) {
                    messagesQueue.poll();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private PropertiesConfiguration getWebloggerProperties() {
        return (WebLoggerRegistry.get(WebLoggerConfig.class)).getConfig("weblogger.properties");
    }

    /**
     * Reading stops when the stream ends with an EOFException, which reaches the outer catch; that
     * path deletes the file and still returns every message read so far.
     */
    private List<ThingMessage> restoreFromFile() {
        boolean errors = false;
        logger.error(Thread.currentThread().getName() + " - Tentativo di ripristino messaggi dal file "
                + this.THINGWORX_QUEQUE_BACKUP_FILE);
        List<ThingMessage> toReturn = new ArrayList<>();
        File file = new File(this.THINGWORX_QUEQUE_BACKUP_FILE);
        try {
            synchronized (file) {
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(THINGWORX_QUEQUE_BACKUP_FILE);
                            ObjectInputStream ois = new ObjectInputStream(fis)) {
                        Object obj;
                        while ((obj = ois.readObject()) != null) {
                            try {
                                // An object that is not a ThingMessage is logged and skipped, and
                                // the rest of the stream is still read.
                                toReturn.add((ThingMessage) obj);
                            } catch (Exception e) {
                                errors = true;
                                logger.error(e.getMessage());
                            }
                        }
                    }
                } else {
                    // With no backup file there is nothing to restore, so an empty list is
                    // returned and nothing is deleted.
                    return toReturn;
                }
            }
            if (!errors) {
                FileUtils.deleteQuietly(file);
            }
            logger.error("Ripristino da file completato. Ripristinati " + toReturn.size()
                    + " messaggi dal servizio mqtt con serviceId: " + this.serviceId);
            return toReturn;
        } catch (Exception e) {
            logger.error(e.getMessage());
            FileUtils.deleteQuietly(file);
            return toReturn;
        }
    }

    /**
     * Gets the head.
     *
     * @return the head
     */
    public ThingMessage getMessageFromHead() {
        // Takes the oldest message; returns null when the deque is empty.
        return this.messagesQueue.pollFirst();
    }

    /**
     * Gets the tail.
     *
     * @return the tail
     */
    public ThingMessage getMessageFromTail() {
        // Takes the newest message, the same end the manager drains when it spills to the
        // database.
        return messagesQueue.pollLast();
    }

    /**
     * Gets the buffer size.
     *
     * @return the buffer size
     */
    public int getBufferSize() {
        return this.messagesQueue.size();
    }

    /**
     * The manager sets this true when a database restore brings back nothing, which stops new
     * managers until the deque passes 70% again.
     */
    public void setEmptyDb(boolean value) {
        this.emptyDb = value;
    }

    public boolean getEmptyDb() {
        return emptyDb;
    }

}
