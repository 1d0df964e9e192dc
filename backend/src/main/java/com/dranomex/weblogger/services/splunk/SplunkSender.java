/*
 * Scheduled task that forwards Splunk metric messages. onStart starts a one-thread scheduler that
 * runs SplunkMessagesGenerator every log delay to fill a PersistableQueue shared with execute.
 * initialize creates the SplunkHelper client when none exists, and execute drains the queue
 * through it. A message leaves the queue only after a successful send, which counts against an
 * optional daily cap and updates the task attribute and StatusAppender status. dispose stops the
 * client, scheduler and queue; onDeleteService removes the queue's disk data.
 */
package com.dranomex.weblogger.services.splunk;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplunkSender extends ISCTask{

	protected static final Logger logger = LoggerFactory.getLogger(SplunkSender.class);
	private ScheduledExecutorService scheduler;
	private SplunkServiceConfiguration config;
	private PersistableQueue<SplunkMetricMessage> queue;
	/**
	 * Starts at 0, which no day of month matches, so the first initialize sets it and zeroes the
	 * counter.
	 */
	private int dayOfMonth;
	private int dailyMessagesCounter;	//Counter for daily message sent to SPLUNK
	/**
	 * Set by dispose and read by the drain loop and initialize, so volatile makes the change
	 * visible across threads.
	 */
	private volatile boolean disposed = false;
	private String statusString;
	/**
	 * Null until initialize builds it; closeConnection resets it to null, so the next initialize
	 * builds a new one.
	 */
	private SplunkHelper client;

	public SplunkSender(SplunkServiceConfiguration config) {
		super(config.getServiceId(), config, 0L, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		this.config=config;
		statusString="SPLUNK_STATUS_"+config.getServiceId();
		// Disk persistence is on unless the service is streaming-only; the size limit converts
		// megabytes to bytes, e.g. 20 becomes 20971520.
		queue=new PersistableQueue<>(!this.config.isOnlyStreaming(),
				String.valueOf("SPLUNK_"+config.getServiceId()),
				null, this.config.getMaxSpaceOnDisk()*1048576L);
	}


	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		scheduler = Executors.newScheduledThreadPool(1);
		// The generator's first run comes one log delay after start, on the scheduler's own
		// thread.
		scheduler.scheduleWithFixedDelay(new SplunkMessagesGenerator(config,queue), config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
	}

	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		// The counter resets only here, e.g. 500 messages sent on the 3rd drop to 0 at the first
		// initialize on the 4th.
		if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}
		// Once the cap is reached, no client is created.
		if(config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages()) {
			return;
		}
		if(!this.disposed) {
			try {
				if(client==null) {
					client=new SplunkHelper(config.getHost(), config.getPort(), config.getToken());
					client.initClient();
				}
			}catch (Exception e) {
				// Closing nulls the client so the next initialize retries from scratch.
				closeConnection();
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void clean() { 

	}

	@Override
	public void execute() throws ISCTaskException {
		// The queue is drained under the daily cap; a message the collector did not take stops
		// the drain and is tried again on the next run.
		while(!this.disposed && !queue.isEmpty()
				&& !(config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages()))
			if(!sendData()) break;
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		if(disposed) {
			// Closes the connection again if dispose was flagged while draining.
			closeConnection();
		}
	}

	@Override
	public void dispose() {
		this.disposed=true;
		closeConnection();
		scheduler.shutdown();
		queue.close();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
	}

	private void closeConnection() {
		try{
			if(client!=null){
				client.close();
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
		}finally {
			client=null;
		}

	}
	
	private boolean encapMessageAndSend(SplunkMetricMessage inSending) {
		// Returns false for a null message or a send the client did not accept, which leaves the
		// message queued.
		if(inSending!=null && client.sendMetrics(inSending)) {
			int variablesCount = inSending.getFields().size();
			if(LicenseManager.isSubscriptionLicense()) {
				try {
					// Subscription licenses count one exchanged value per field; if the counter is
					// missing, this is logged and the send still counts as a success.
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.SPLUNK, config.getServiceInstanceName(), variablesCount);
				}catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			dailyMessagesCounter++;
			ISCServiceSchedulator.get().getISCTask(config.getServiceId()).getAttributes().put(ISCTask.TaskAttribute.STATUS_MESSAGE.name(), "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date())+")");
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date())+")"));
			return true;
		}
		return false;
	}
	

	/**
	 * Any exception, including a null client when initialize failed, is logged and returns false,
	 * which ends the drain in execute.
	 */
	public boolean sendData() {
		SplunkMetricMessage inSending=null;
		try {
			// The message is dequeued only once the collector took it; otherwise it stays at the
			// head of the queue.
			inSending=queue.peek();			
			if(!encapMessageAndSend(inSending)) return false;
			queue.dequeue();
			return true;
		}catch(Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	@Override
	public void onDeleteService() {
		deleteQueue();
	}
	
	public void deleteQueue() {
		// A null check keeps deletion a no-op when there is no queue.
		if(queue!=null)
			queue.deleteFromDisk();
	}

}
