/*
 * Compiles a telemetry message on a fixed delay and queues it on a ThingworxSender that this class
 * creates and restarts, and whose queue a ThingworxAlarmSender also feeds. The constructor picks
 * the compiler once: JSON time series, saver telemetry or full telemetry, the last two in a
 * variant with or without studies depending on the authorization set. Each cycle, canSend holds
 * compilation back while the sender's queue is above 50 and growing. A dead sender thread is
 * replaced together with its alarm sender, and when the loop ends the current sender is stopped.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingworxTimedSender extends Thread{

	
	private static final Logger logger = LoggerFactory
			.getLogger(ThingworxTimedSender.class);
	
	private ThingworxServiceConfiguration config;
	private ThingworxSender sender;
	private ThingworxAlarmSender alarmSender;
	private int sleepTime;
	
	/**
	 * Queue size seen at the previous canSend call. The starting value of 10000 lets the first
	 * check above 50 pass as long as the queue is not larger than that.
	 */
	private int lastBufferSize=10000;
	/**
	 * Counts the cycles skipped while tooQuick is set.
	 */
	private int forceSendCycle = 0;
	private boolean sleepTimeIsAdapted = false;
	/**
	 * Once set, it stays set until a forced send after ten skipped cycles clears it.
	 */
	private boolean tooQuick = false;
	private volatile boolean interrupted = false;
	private AuthorizationsService authService;

	
	/**
	 * The sender thread is started here, so it begins connecting before this thread's loop runs.
	 */
	public ThingworxTimedSender(ThingworxServiceConfiguration config){
		this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
		this.config = config;
		this.sender = new ThingworxSender(config);
		this.sender.setName("Thingworx Sender for service " + config.getServiceId());
		this.sender.start();
		this.alarmSender = new ThingworxAlarmSender(this.sender, config);
		this.sleepTime=config.getLogTimeDelay();
		if (this.config.isJtsTelemetry())
			compiler = new JsonTimeSeriesCompiler(config);
		else if (this.config.isSaverTelemetry())
			if (this.authService.hasStudies(this.config.getAuthorizationSet()))
				compiler = new SaverTelemetryCompiler(config);
			else
				compiler = new SaverTelemetryCompilerWithouStudies(config);
		else
			if (this.authService.hasStudies(this.config.getAuthorizationSet()))
				compiler = new FullTelemetryCompiler(config);
			else
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
	}
	
	/**
	 * Stops this loop and the alarm sender; the ThingworxSender itself is stopped when run leaves
	 * its loop.
	 */
	public void stopService(){
		this.interrupted=true;
		this.interrupt();
		this.alarmSender.stopService();
	}
	
	@Override
	public void run(){
		while(!this.interrupted){
			try {
				if(this.canSend()){
					try {
					    String statusString = "THINGWORK_STATUS_" + config.getServiceId();
					    // A sender whose thread has ended, for example after a wrong connection
					    // string, is replaced by a new one.
					    if(!this.sender.isAlive()) {
							StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Thread di invio non attivo. Riavvio..."));
					    	this.sender = new ThingworxSender(config);	
					    	this.sender.start();
					    	// The alarm sender is bound to the sender it was built with, so it is
					    	// replaced too, or alarms would go to the dead sender's queue.
					    	this.alarmSender.stopService();
					    	this.alarmSender = new ThingworxAlarmSender(this.sender, config);
					    }
						// A null result means nothing is queued this cycle.
						ISendableMessage message = compiler.getCompiledMessage(null);
						if(message != null){
							ThingMessage msg = new ThingMessage();
							msg.setServiceId(config.getServiceId());
							msg.setMessageId(UUID.randomUUID().toString());
							msg.setCreationDate(new Date());
							msg.setMessage(message.toJson());
							this.sender.addMessageToQueue(msg);
						}
					} catch (Exception e) {
						// A failure to compile or queue is logged, and the loop tries again after
						// the next sleep.
						logger.error(e.getMessage());
					} 
				}
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				logger.error("InterruptedException", e);
				break;
			}
		}
		// The sender is stopped only here, after this loop has exited.
		try {
			this.sender.stopService();
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}
	
	public int getDelayTime() {
		return this.sleepTime;
	}
	
	public int getServiceId() {
		return this.config.getServiceId();
	}
	
	public int getMaxSizeInMB() {
		return this.config.getMaxSpaceOnDisk();
	}

	private int getMessageQueueSize(){
		if(this.sender!=null){
			return this.sender.getMessageQueueSize();
		}

		return 0;
	}
	
	@SuppressWarnings("unused")
	private int calculateAdaptiveSpeed() {
		if (this.config.getLogTimeDelay() < 1000) {
		    String statusString = "THINGWORK_STATUS_" + config.getServiceId();
	        Boolean serviceSendingWithSuccess = StatusAppender.getInstance().getStatus(statusString) !=null
	                                            ? StatusAppender.getInstance().getStatus(statusString).booleanValue() : false;
			if ((this.getMessageQueueSize() - this.lastBufferSize) > 3 && serviceSendingWithSuccess == true) {
				this.sleepTimeIsAdapted = true;
				this.sleepTime*= 2;
			} else if (this.sleepTimeIsAdapted){
				this.sleepTime = (this.sleepTime * 5) / 6;
				if (sleepTime < this.config.getLogTimeDelay()) {
					this.sleepTime = this.config.getLogTimeDelay();
					this.sleepTimeIsAdapted = false;
				}
			}
			this.lastBufferSize = this.getMessageQueueSize();
		}
		
		return this.sleepTime;
	}
	
	/**
	 * At 50 queued messages or fewer it always allows a send. Above 50 it allows one while the
	 * queue is not larger than at the last call; once it grows, ten cycles are skipped and the
	 * eleventh sends and clears the state. Trace: a queue at 60 and then 61 sets tooQuick with the
	 * counter at 1; calls two to ten raise it to 10; the next call returns true. Dropping to 50 or
	 * below allows sends again without clearing tooQuick or the counter.
	 */
	private boolean canSend() {
		if (this.getMessageQueueSize() > 50) {
			if (this.getMessageQueueSize() <= this.lastBufferSize && !this.tooQuick) {				
				this.lastBufferSize = this.getMessageQueueSize();
				return true;
			} else { 
				this.tooQuick = true;
				if (this.forceSendCycle >= 10) {
					this.forceSendCycle = 0;
					this.tooQuick = false;			
					this.lastBufferSize = this.getMessageQueueSize();
					return true;
				}
				this.forceSendCycle++;
				this.lastBufferSize = this.getMessageQueueSize();
				return false;
			}
		} else {
			this.lastBufferSize = this.getMessageQueueSize();
			return true;
		}
	}
	
	/**
	 * Every constructor branch assigns one, so it is never null once construction has finished.
	 */
	private IMessageCompiler compiler = null;
	
}
