package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.dao.ThingworxDAO;
import com.dranomex.weblogger.model.entity.ThingworxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ThingworxQueueManager tasks whose behaviour is inserting data into DB When
 * the buffer is getting complete and retrieve data from DB when it's getting
 * empty.
 */
public class ThingworxQueueManager extends Thread {

    /** The logger. */
    protected static final Logger logger = LoggerFactory.getLogger(ThingworxQueueManager.class);

    /** The messages. */
    private LinkedBlockingDeque<ThingMessage> messagesQueue;

    /** The max queue size. */
    private float maxQueueSize;

    /** The service id. */
    private int serviceId;

    /** Flag that states if database is containing old messages. */
    private boolean emptyDb;
    
    /** The queue that's handling. */
    private ThingworxMessagesQueue  queue;

    /**
     * Instantiates a new ThingworxQueueManager.
     *
     * @param messagesQueue the deque that is backupped
     * @param maxQueueSize the max queue size
     * @param serviceId the service id
     * @param messageQueue the queue that's handling 
     */
    public ThingworxQueueManager(LinkedBlockingDeque<ThingMessage> messagesQueue, int maxQueueSize, int serviceId, ThingworxMessagesQueue messageQueue) {
        this.messagesQueue = messagesQueue;
        this.maxQueueSize = maxQueueSize;
        this.serviceId = serviceId;
        this.queue = messageQueue;
        // The flag is read once at construction. Results go back to the owner only through
        // setEmptyDb.
        this.emptyDb = messageQueue.getEmptyDb();
    }

    /**
     * Run.
     */
    @Override
    public void run() {

        // 20% of capacity, truncated: 500 gives 100.
        int howMany = (int) (maxQueueSize * 0.2);
        // 20%: INSERISCE O ESTRAE MESSAGGI DA DB
        // Aggiungo parte degli elementi a db quando la coda è quasi piena
        if (messagesQueue.size() > (maxQueueSize * 0.7)) {
            List<ThingworxLog> messagesToSave = new ArrayList<>();
            List<ThingMessage> polledMessages = new ArrayList<>();
            for (int i = 0; i < howMany; i++) {
                // poll da coda e inserisci in form sul database di log.
                ThingMessage message = messagesQueue.pollLast();
                polledMessages.add(message);
                ThingworxLog log = new ThingworxLog(message.getMessageId(), this.serviceId, message.getMessage(), message.getCreationDate());
                messagesToSave.add(log);
            }
            // The messages were already removed from the deque, so if the insert throws they are
            // put back at the tail in their original order.
            try {
                ThingworxDAO.insertThingworxLog(messagesToSave);
                logger.warn("Backup effettuato correttamente: messaggi salvati:" + messagesToSave.size()
                        + " Dimensione attuale buffer:" + messagesQueue.size());

            } catch (Exception e) {
                logger.error(e.getMessage());
                for (int i = polledMessages.size() - 1; i >= 0; i--) {
                    messagesQueue.offerLast(polledMessages.get(i));
                }
            }
            // se la coda è quasi vuota e il db è popolato estraggo elementi vecchi da db.
        } else if (!this.emptyDb && messagesQueue.size() < (maxQueueSize * 0.2)) {
            logger.warn("THINGWORX ServiceId: " + serviceId + " Dimensione buffer: " + messagesQueue.size()
                    + " : Estraggo vecchi log da db");
            try {
                List<ThingMessage> messagesToRestore = new ArrayList<>();
                List<ThingworxLog> logsList = ThingworxDAO.getLatestElementsByService(howMany, serviceId);
                // cancello le latestEntrie
                ThingworxDAO.deleteLatestElementsByService(howMany, serviceId);
                if (logsList != null && !logsList.isEmpty()) {
                    for (ThingworxLog log : logsList) {
                        try {
                            ThingMessage message = new ThingMessage(log.getAccountId(), log.getMessageId(), log.getPayload(), log.getTimestamp());
                            messagesToRestore.add(message);
                        } catch (Exception e) {
                        }
                    }
                }
                synchronized (messagesQueue) {
                    for (ThingMessage msg : messagesToRestore) {
                        // offer does not block or throw when the deque is full. Messages that do
                        // not fit are not added, and restored messages are appended at the tail.
                        messagesQueue.offer(msg);
                    }
                }
                logger.warn("Ripristino da DB effettuato correttamente: messaggi ripristinati:"
                        + messagesToRestore.size() + " Dimensione attuale buffer:" + messagesQueue.size());
                // This is also reached when rows existed but none converted. The owner stops
                // starting manager threads until the queue goes above 70% again.
                if (messagesToRestore.size() == 0) {
                    this.queue.setEmptyDb(true);
                    System.out.println("Imposto il flag emptydb a true");
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }
}
