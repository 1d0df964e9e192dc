/*
 * Runs one MQTT publishing service around a queue that can persist to disk. A scheduled generator
 * fills the queue with telemetry. Alarm and event observers add prioritized messages, and incoming
 * command requests are answered through the same queue. onStart schedules the generator.
 * initialize resets the daily counter and connects. execute drains the queue to the broker,
 * respecting an optional daily cap, and removes a message only after it is published. dispose
 * stops the service and closes the queue, and onDeleteService removes the queue's data from disk.
 */
package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerSender extends ISCTask implements Observer
{
	protected static final Logger logger = LoggerFactory.getLogger(TeamviewerSender.class);
	private ScheduledExecutorService scheduler;
	private TeamviewerBrokerSync broker;
	private TeamviewerServiceConfiguration config;
	private volatile PersistableQueue<TeamviewerMsgBean> queue;	
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Volatile so that a write from dispose, or from the interrupt handler in initialize, is seen
	 * by the loops in initialize and execute.
	 */
	private volatile boolean disposed = false;
	private String statusString;
	/**
	 * Counts publishes since dayOfMonth last changed. It is compared with getMaxDailyMessages only
	 * when the cap is enabled.
	 */
	private int dailyMessagesCounter;
	/**
	 * Starts at 0, which no day of the month equals, so the first call to initialize always resets
	 * the counter.
	 */
	private int dayOfMonth;
	
	public TeamviewerSender(TeamviewerServiceConfiguration config) 
	{
		super(config.getServiceId(), config, 0L, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		this.config = config;
		statusString = "TEAMVIEWER_STATUS_"+config.getServiceId();
		// The queue persists to disk unless the service only streams. The size limit is configured
		// in megabytes and converted to bytes here; for example, 5 becomes 5242880.
		queue = new PersistableQueue<TeamviewerMsgBean> ( 
				!this.config.isOnlyStreaming(), 
				String.valueOf(config.getServiceId()), 
				null,
				this.config.getMaxSpaceOnDisk()*1048576L);
			
		// Registers for alarm and event changes, which update turns into prioritized messages.
		// dispose removes both registrations.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);

		try
		{
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getTeamviewerPortId());
			broker = new TeamviewerBrokerSync(port,config);
			broker.setQOS(config.getQOS());
			String user = null ;
			String password = null;

			// A Wallix account, when set, supplies the credentials. Otherwise the port's user and
			// password are used only when both are present, and the stored password is decrypted
			// first.
			if (!StringUtils.isEmpty(config.getWallixAccount()))
			{
				user = Wall4iotRequests.retrieveUserFromWallixServer(config.getWallixAccount());
				password = Wall4iotRequests.retrievePasswordFromWallixServer(config.getWallixAccount());
				broker.setUsername(user);
				broker.setPassword(password);
			}
			else
				if (!StringUtils.isEmpty(port.getUserName()) && !StringUtils.isEmpty(port.getPassword()))
				{
					broker.setUsername(port.getUserName());
					password = port.getPassword();
					broker.setPassword(!StringUtils.isEmpty(password)? crypter.decrypt(password): null);
				}
			
			
			if (!StringUtils.isEmpty(config.getReceivedCommandsTopic()))
				broker.subscribeTopic(config.getReceivedCommandsTopic());
			
			broker.setCallback(new MqttCallback()
			{
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception 
				{
					try
					{
						// A message is handled only when command handling is enabled and the
						// message arrives on the configured command topic, compared
						// case-insensitively.
						if (config.isCommandTopicEnabled())
						{
							String receiveCommandTopic = config.getReceivedCommandsTopic();
							if (!StringUtils.isEmpty(receiveCommandTopic) && topic.equalsIgnoreCase(receiveCommandTopic))
							{
								logger.debug("Incoming message on topic " + topic);
								logger.debug("Message:" + message.getPayload());
		
								// The reply is built on another thread so this callback returns
								// quickly. The surrounding catch covers only the steps before this
								// hand-off, not failures inside the asynchronous task.
								CompletableFuture.runAsync(() -> {
		
									TeamviewerMessageReceiverEResponse responder = new TeamviewerMessageReceiverEResponse(config);
									ReceivableMessage receivedMessage = null;
									String incomingMessage = new String(message.getPayload());
		
									// Payloads that contain devAliases are parsed as the string
									// form of the request; all others are parsed as the numerical
									// form.
									if (incomingMessage.contains("devAliases"))
										receivedMessage = new ReceivableMessageString(incomingMessage);
									else										
										receivedMessage = new ReceivableMessageNumerical(incomingMessage);									
		
									ISendableMessage outcomingMessage = responder.TheMessageChooser(receivedMessage);
		
									if (outcomingMessage != null)
									{
										try 
										{
											// Replies go to the telemetry topic, are marked as
											// commands, and move ahead of queued telemetry.
											TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
													.setServiceId(config.getServiceId())
													.setTopic(config.getTelemetryTopic())
													.setCreationDate(new Date())
													.setIsCommand(true)
													.setMessage(outcomingMessage.toJson())
													.build();
											
												queue.addWithPriority(msg); 
										}
										catch (Exception e1) 
										{
											logger.error("Error during sending response: "+e1.getMessage());
										}
										logger.debug("Response message created and added in queue at " + new Date());
									}
									else
										System.out.println("No response provided to incoming message on topic " + topic);
								}); 
								
							}
						}
					}
					catch (Exception e) 
					{
						logger.error(e.getMessage());
						throw e;
					}
				}
				
				@Override
				public void deliveryComplete(IMqttDeliveryToken token) 
				{
					// Each confirmed delivery marks the service status as successful and records
					// the delivery time.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");  
					StatusAppender.getInstance().put(statusString, 
							new ServiceStatus(true, "Success ("+formatter.format(new Date())+")"));
				}
				
				@Override
				public void connectionLost(Throwable cause) 
				{
					logger.error(cause.getMessage());
					StatusAppender.getInstance().put(statusString, 
							new ServiceStatus(false, "Connection problems. Retry..."));
					try
					{
						StatusAppender.getInstance().put(statusString, 
								new ServiceStatus(false, "Trying connecting..."));
						// Makes one immediate reconnect attempt. If it fails, the status stays at
						// the retry message and the error is only logged.
						broker.connect();
					} 
					catch (MqttException e)
					{
						StatusAppender.getInstance().put(statusString, 
								new ServiceStatus(false, "Connection problems. Retry..."));
						logger.error(e.getMessage());
					}
				}
			});
		}
		catch (MqttException e) 
		{
			// Broker setup failures are written to the service status and logged instead of
			// thrown, so construction still completes.
			StatusAppender.getInstance().put(statusString, 
					new ServiceStatus(false, "Something wrong initializating service..."));
			logger.error(e.getMessage());
		}
	}
	
	public void addObservable(Observable obs)
	{
		obs.addObserver(this);
	}
	
	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException 
	{
		// A single-thread scheduler runs the generator after an initial delay. Later runs start
		// that same delay after the previous run ends, so runs never overlap.
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleWithFixedDelay(
				new TeamviewerMessagesGenerator(config, queue),
				config.getLogTimeDelay(),
				config.getLogTimeDelay(),
				TimeUnit.MILLISECONDS);
			
	}

	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException 
	{
		// Reset messages counter when day is end
		if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
		{
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}
		
		// Check if messages limit active and reached 
		if (!config.isMaxDailyMessagesEnabled() || dailyMessagesCounter < config.getMaxDailyMessages())
			while (!disposed && !broker.isConnected())
			{
				// Retries until connected, waiting 10 seconds after each failure, and stops as
				// soon as disposed is set. No connection is attempted once the daily cap is
				// reached.
				try 
					{
						broker.connect();
					} 
					catch (Exception e) 
					{
						logger.error(e.getMessage());
						try
						{
							final long wait10seconds = 10000;
							Thread.sleep(wait10seconds);
						} 
						catch (InterruptedException e1) 
						{
							// An interrupt is treated as shutdown. Setting disposed also stops the
							// drain loop in execute and makes execute close the connection.
							disposed = true;
							logger.error(e1.getMessage());
							break;
						}
					}
			}
	}

	@Override
	public void execute() throws ISCTaskException 
	{
	    	 // Drains the queue while connected. A failed publish leaves the head message in
	    	 // place, so order is kept.
	    	 // drained under the daily cap only
	    	 while (!disposed && broker.isConnected() &&!queue.isEmpty()
	    			 && (!config.isMaxDailyMessagesEnabled() || dailyMessagesCounter < config.getMaxDailyMessages()))
	    	{
	    		// sendData increments the counter only after a successful publish. An unchanged
	    		// count therefore means the publish failed, and the loop stops instead of retrying
	    		// at once. With a cap of 100 and 98 already sent, at most two messages go out in
	    		// this run.
	    		int sentBefore = dailyMessagesCounter;
	    		sendData();
	    		if (dailyMessagesCounter == sentBefore)
	    			break;
	    	}
		
		// Reports how many messages remain in the queue after each drain.
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize()); 	
		
		// The connection is closed here as well as in dispose, so a disposal noticed during
		// execute leaves no connection open.
		if  (disposed)
			closeConnection();
		
	}

	private void closeConnection() {
		try
		{
		if (broker != null)
		{
			broker.disconnect();
		}
		}
		catch (Exception e) 
		{
			logger.error("Error while closing connection with broker: "+e.getMessage());
		}
	}

	@Override
	public void clean() 
	{

	}
	
	public void sendData()
	{

		TeamviewerMsgBean inSending = null;
		try {
			inSending = queue.peek();
			broker.publish(inSending.getMessage(), inSending.getTopic());
			// This increment is the success signal that execute checks after each call.
			dailyMessagesCounter++;
			queue.dequeue();
		} catch (MqttException e) {
			logger.error(e.getMessage());
		}		
	}

	@Override
	public void update(Observable o, Object arg) 
	{
		// The argument is cast to int below, so it must be an Integer holding the alarm or event
		// id.
		if (o instanceof EventStatus)
			manageEvent(arg);
			
		if (o instanceof AlarmStatus)
			manageAlarm(arg);
	}
	
	private void manageAlarm(Object arg) 
	{
		int alarmId = (int)arg;
		// Builds an ALARMS/ACTIVE request for this one alarm, stamped with the current time, so
		// the regular compiler can produce the outgoing message.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.ALARMS,
				ReceivableMessage.Operations.ACTIVE,
				null,
				Arrays.asList(alarmId),
				null,
				null,
				new Date().getTime(),
				null,
				null);
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
	
		if (message != null)
		{
			logger.debug("Alarm triggered has to be sent on Mqtt. Adding message in queue with priority");
			TeamviewerMsgBean mes = new TeamviewerMsgBean();
			mes.setServiceId(config.getServiceId());
			mes.setCreationDate(new Date());	
			mes.setMessage(message.toJson());
			// Alarm messages move ahead of queued telemetry.
			queue.addWithPriority(mes);
		}
	}
	
	private void manageEvent(Object arg) 
	{
		int eventId = (int)arg;
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);

		// If 'onChange' event and event is OFF, skip 
		if (WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId))
			if (!eventStatus.isEventOn(eventId)) return;
		
		IMessageCompiler compiler = new NewEventsCompiler2(config); 
		// Unlike the alarm request, this request carries no timestamp.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.EVENTS,
				ReceivableMessage.Operations.ACTIVE,
				null,
				Arrays.asList(eventId),
				null,
				null,
				null,
				null,
				null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
	
		if (message != null)
		{
			logger.debug("Event triggered has to be sent on Teamviewer. Adding message in queue with priority");
			logger.debug("Generated event message: "+message.toJson());
			TeamviewerMsgBean mes = new TeamviewerMsgBean();
			mes.setServiceId(config.getServiceId());
			mes.setCreationDate(new Date());	
			mes.setMessage(message.toJson());
			queue.addWithPriority(mes);
		}
	}


	@Override
	public void dispose() 
	{
		// Set first so the connect and drain loops stop before the connection is closed.
		disposed = true;
		closeConnection();	
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
		// shutdown stops future generator runs but does not wait for a run that is already in
		// progress.
		scheduler.shutdown();
		queue.close();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));

		
	}

	@Override
	public void onDeleteService() 
	{
		// Removes the persisted queue so a deleted service leaves no pending messages on disk.
		deleteQueue();
	}
	
	public void deleteQueue()
	{
		if (queue != null)
			queue.deleteFromDisk();
	}
	


}
