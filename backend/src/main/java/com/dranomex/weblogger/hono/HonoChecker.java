package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.HonoMessagesRepository;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.services.hono.HonoMsg;
import com.dranomex.weblogger.model.entity.HonoMsgDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HonoChecker: this thread checks periodically messages to send queue: 
 * if size is too big it takes old messages out of the queue, if size is sufficiently small
 * it retrieves messages from db to memory 
 **/
public class HonoChecker extends Thread {

	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(HonoChecker.class);

	/** The hono messages repository (to speak with db on Hono table) */
	private HonoMessagesRepository repo;

	/** The service id. */
	private int serviceId;
	
	/** The interrupted. */
	private boolean interrupted = false;
	
	/** The has messages on db. */
	private boolean hasMessagesOnDb = true;

	/** The deque of messages to send */
	private LinkedBlockingDeque<HonoMsg> messages;

	/**
	 * Instantiates a new hono checker.
	 *
	 * @param messages the queue of messages to check
	 * @param serviceId the service id
	 */
	public HonoChecker(LinkedBlockingDeque<HonoMsg> messages, int serviceId) {
		this.repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getHonoMessagesRepository();
		this.messages = messages;
		this.serviceId = serviceId;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// The loop ends only once dispose sets this flag; an interrupt on its own just cuts the
		// sleep short and the next cycle runs.
		while(!interrupted) {
			try {
				// Above 400 queued, 200 are taken out; below 100, with rows believed on db, they
				// are reloaded. Between 100 and 400 nothing happens.
				if(messages.size() > 400) {
					logger.warn("Queue size for Hono service " + serviceId + 
							" is " + messages.size() +". Starting saving some messages on db");
					List<HonoMsgDAO> toSave = new ArrayList<>();
					for(int i=0; i < 200; i++) {
						// pollLast takes from the tail, so the newest messages leave first and the
						// head order seen by the sender is kept.
						HonoMsg msgToSave = messages.pollLast();
						toSave.add(new HonoMsgDAO(msgToSave.getServiceId(), msgToSave.getTopic(), 
								msgToSave.getMessage(), msgToSave.getCreationDate(), msgToSave.isCommand()));
					}
					repo.save(toSave);
					hasMessagesOnDb = true;
					logger.warn(toSave.size() + " messages for Hono service " + serviceId + " stored on db");
				}
				else if(messages.size() < 100 && hasMessagesOnDb) {
					logger.warn("Retrieve messages for Hono service " + serviceId + " from db");
					// Rows come back already removed from the table. Once the result is null or
					// empty the db is not queried again until more messages are saved there.
					List<HonoMsgDAO> retrievedDAO = repo.deleteByServiceId(serviceId);
					hasMessagesOnDb = retrievedDAO != null && !retrievedDAO.isEmpty();
					List<HonoMsg> retrieved = new ArrayList<>();
					for(HonoMsgDAO msgDao : retrievedDAO) {
						try {
							HonoMsg msg = HonoMessageBuilder.builder().
									setServiceId(msgDao.getServiceId()).
									setTopic(msgDao.getTopic()).
									setCreationDate(msgDao.getCreationDate()).					
									setIsCommand(msgDao.isCommand()).					
									setMessage(msgDao.getMessage()).					
									build();
							retrieved.add(msg);
						} catch (Exception e) {
							logger.error("Impossible to create Hono message: " + e.getMessage());
						}						
					}
					// Reloaded messages go to the tail, behind those already queued.
					messages.addAll(retrieved);
					logger.warn(retrieved.size() + " messages for Hono service " + serviceId + " retrieved from db");
				}
			} catch (Exception e) {
				logger.error("Error during checking Hono queue for service " + serviceId + ":"  + e.getMessage());
			}
			try {
				// One check per minute (60000 ms).
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				logger.warn("Queue checker interrupted");
			}				
		}
		logger.warn("Queue checker stopped");
	}
	
    /**
     * Dispose the thread.
     */
    public void dispose()
    {
        // The flag is set before the interrupt so the woken loop sees it and exits.
        interrupted = true;
        //interrupt thread
        interrupt();
    }

}
