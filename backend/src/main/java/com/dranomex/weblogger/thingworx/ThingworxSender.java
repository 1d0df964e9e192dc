/*
 * Pushes queued telemetry messages to a ThingWorx server and relays values written on the server
 * back to local devices. init groups the readable and writable global ids by a thing name built
 * from each id's device description and the system name. It creates, enables and restarts each of
 * those things over REST, then starts the client. The run loop reconnects while the client is
 * null, binds one ThingTransfer with a property listener per thing, refills the daily allowance
 * when the day changes, and sends one queued message per pass. When a send fails on I/O or state,
 * the message taken from the queue is put back, the connection is closed and the loop waits 30 s
 * before reconnecting.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.JsonElement;
import com.thingworx.communications.client.things.VirtualThing;
import com.thingworx.communications.client.things.VirtualThingPropertyChangeEvent;
import com.thingworx.communications.client.things.VirtualThingPropertyChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingworxSender extends Thread {
	
	final protected static Logger logger = LoggerFactory.getLogger(ThingworxSender.class);
	
	/**
	 * Message taken from the queue by the latest sendMessage. It is cleared at the start of each
	 * send, so failure handlers requeue only a message that really left the queue in that call.
	 */
	private ThingMessage lastSentMessage;
	private ThingworxServiceConfiguration serviceConfig;
	private ThingworxMessagesQueue messagesQueue;
	/**
	 * Day of month of the last allowance refill; run compares it with the current day on every
	 * pass.
	 */
	private int dayOfMonth;
	/**
	 * Decremented once per message handed to a connected client, not once per thing, and checked
	 * only when isMaxDailyEnabled is true; sendMessageNow does not check it.
	 */
	private int remainingDailyMessages;
	/**
	 * Read once in the constructor, so a later configuration change has no effect on a running
	 * sender.
	 */
	private boolean isMaxDailyEnabled;
	/**
	 * Volatile so that the loop in run sees a stopService call made from another thread.
	 */
	private volatile boolean interrupted = false;
	/**
	 * Key under which this service's status is published to StatusAppender; ThingworxTimedSender
	 * builds the same key from the service id.
	 */
	private String statusString;
	private int WAIT_TIME_AFTER_DISCONNECT_MILLIS = 30000;
	private ThingClient client;
	/**
	 * Formats the timestamp in success status texts as day/month/two-digit-year, a hyphen, then
	 * 24-hour time.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
	/**
	 * Thing name to the global ids mapped to it; replaced with a new map on every init.
	 */
	private HashMap<String, List<String>> listThings;
    /**
     * Thing name to its bound ThingTransfer. closeConnection clears it, so after a reconnect every
     * thing is bound again.
     */
    private HashMap<String, ThingTransfer> thingTransferMap;

	/**
	 * A failed first connection does not stop construction, because run calls init again while
	 * client is null. The status becomes Active only if the client connected within init's wait.
	 */
	public ThingworxSender(ThingworxServiceConfiguration config){
		this.serviceConfig = config;		
		this.messagesQueue = new ThingworxMessagesQueue(this.serviceConfig);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.remainingDailyMessages = this.serviceConfig.getMaxDailyMessages();
		this.isMaxDailyEnabled = this.serviceConfig.isMaxDailyMessagesEnabled();
		this.statusString = "THINGWORK_STATUS_" + serviceConfig.getServiceId();
		this.thingTransferMap = new HashMap<>();
		try {
			client = init(serviceConfig);
			// If init returned null, this call throws and the empty catch absorbs it; run then
			// retries init.
			logger.debug("Costruttore ThingworxSender client.isConnected()=" + client.isConnected() );
			if (client.isConnected())
				StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds listThings, provisions each thing over REST, then creates and starts the client and
	 * waits up to 5 s for it to connect. On an exception the field client is shut down and
	 * cleared, and the local client built so far is returned (null if it was never built).
	 */
	private ThingClient init(ThingworxServiceConfiguration config){
		ThingClient client = null;
		try {
		    String systemName = SystemUtils.getSystemName();
		    logger.debug("Init " + systemName);
		    // Readable and writable ids go into one map; an id in both lists is stored once per
		    // thing because fillListThings checks contains.
		    listThings = new HashMap<String, List<String>>();
		    fillListThings(listThings, config.getAuthorizationSet().getReadablesList(), systemName);
		    fillListThings(listThings, config.getAuthorizationSet().getWritablesList(), systemName); 
            final Set<String> keySet = listThings.keySet();
            for (String thingName : keySet) {
                // Every distinct thing name is created, enabled and restarted on each init, which
                // includes every reconnect from run.
                createStartThings(config, thingName, "RemoteThingWithFileTransfer");
            }
            logger.debug("Creo il ThingClient");
			client = new ThingClient(ThingClient.createClientConfigurator(config.getHost(), config.getPort(), config.getAppKey()));
			client.start();
			logger.debug("vado in wait for connection di 5 secondi");
            // Blocks up to 5000 ms. Still being disconnected afterwards is not an error here:
            // createReceiveListener and sendMessage both check isConnected before they use the
            // client.
            client.waitForConnection(5000);
		} catch (Exception e) {
			this.closeConnection();
			logger.error(e.getMessage(), e);
		}
    	return client;
	}
	
	/**
	 * Sends three POSTs in order: create from the template, enable, restart. sendHttpPOSTRequest
	 * prints failures and does not rethrow them, so a failed create does not stop the later calls
	 * or init.
	 */
	private void createStartThings(ThingworxServiceConfiguration config, String thingName, String thingTemplateName){
	    String json = "{\"name\": \"" + thingName + "\", \"thingTemplateName\": \"" + thingTemplateName + "\" }";
	    logger.debug("Creo la thing");
	    sendHttpPOSTRequest(config.getHost(), "/Resources/EntityServices/Services/CreateThing", "?appKey=" + config.getAppKey(), json);
	    logger.debug("Attivo la thing");
        sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName + "/Services/EnableThing", "?appKey=" + config.getAppKey(), null);
        logger.debug("Faccio il restart sulla thing");
        sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName + "/Services/RestartThing", "?appKey=" + config.getAppKey(), null);
	}
	
	/**
	 * The URL is host, service path and query string joined with nothing between them, e.g. host +
	 * "/Things/T/Services/EnableThing" + "?appKey=...". A blank json sends no body. Each call
	 * opens and closes its own HTTP client, and exceptions are printed rather than thrown.
	 */
	public JsonElement sendHttpPOSTRequest(String host, String service, String parameter, String json) {
		JsonElement parse = null;
		
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			StringBuilder urlBuilder = new StringBuilder(host).append(service).append(parameter);
			HttpPost httpPost = new HttpPost(urlBuilder.toString());
			if (!org.apache.commons.lang3.StringUtils.isBlank(json))
				httpPost.setEntity(new StringEntity(json, Charset.forName("UTF-8")));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
			client.execute(httpPost);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return parse;
	}
	
    /**
     * Maps each global id to a thing name made of its trimmed device description, with spaces
     * turned into hyphens, plus a hyphen and the hardware id. For example, " Pump A " with H1
     * becomes "Pump-A-H1". Ids that share a description share one list, and an id already in the
     * list is skipped.
     */
    public void fillListThings(HashMap<String, List<String>> listThings, List<String> list, String hardwareID) {

        for (String globalId : list) {
            String deviceDescription = VariableUtil.getDeviceDescription(globalId);
            deviceDescription = deviceDescription.trim().replaceAll(" ", "-") + "-" + hardwareID;
            if (!listThings.containsKey(deviceDescription)) listThings.put(deviceDescription, new ArrayList<String>());
            if (!listThings.get(deviceDescription).contains(globalId)) listThings.get(deviceDescription).add(globalId);
        }
    }

	
	/**
	 * Sets the flag and interrupts this sender, so the loop ends without waiting for the current
	 * sleep to finish.
	 */
	public void stopService(){
		this.interrupted = true;
		this.interrupt();
	}
	
	@Override
	public void run() {
		boolean connException = false;
		while (!this.interrupted){
			try {
			    
			    // A null client means init failed or closeConnection ran, so the client is rebuilt
			    // before anything else uses it.
			    if (client == null){
			        client = this.init(this.serviceConfig);
			    }
			    
			    // Runs on every pass but binds only things missing from thingTransferMap, which
			    // after a reconnect means all of them.
			    this.createReceiveListener();
				// The allowance is refilled whenever the day of month differs from the one
				// last recorded.
				if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					remainingDailyMessages = this.serviceConfig.getMaxDailyMessages();
				}
				
				// With the limit enabled and no allowance left, nothing is sent this pass, but the
				// loop still rebinds and sleeps.
				if (!this.isMaxDailyEnabled || remainingDailyMessages > 0) {
					try {
						// sendMessage sends at most one message, so a backlog drains one message
						// per pass.
						if(messagesQueue.getBufferSize() > 0) this.sendMessage();
						connException = false;
					} catch (IllegalStateException|IOException e1) {
					    StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
						logger.error("Problemi di connessione: " + e1.getMessage());
						// Only a message that actually left the queue is put back, so it is sent
						// again on a later pass.
						if (lastSentMessage != null){
							messagesQueue.addMessageToQueue(lastSentMessage);
							this.lastSentMessage = null;
						}
						connException = true;
						// closeConnection sets client to null, so the next pass calls init.
						closeConnection();
					} catch (URISyntaxException e1) {
					    StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Wrong configuration, check connection string"));
						logger.error("Configurazione servizio errata. Impossibile connettersi a Thingworx. Controllare la stringa di connessione. " + e1.getMessage());
						// Returning here also skips the closing lines after the loop, so the
						// wrong-configuration status stays published.
						return;
					}
				}else{
					logger.debug("Limite messaggi giornaliero raggiunto per il servizio Thingworx");
				}
				// After a connection error the wait is 30000 ms; with an empty queue it is the
				// configured log delay; otherwise it is 100 ms, which caps draining at about ten
				// messages per second.
				int sleepTime = connException ? WAIT_TIME_AFTER_DISCONNECT_MILLIS : ((messagesQueue.getBufferSize()<1) ? serviceConfig.getLogTimeDelay() : 100);
				logger.debug("vado in sleepTime: " + sleepTime);
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// stopService interrupts the thread, which usually lands here during the sleep.
				break;
			}
		}
		this.closeConnection();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
		logger.debug("Thread " + Thread.currentThread().getName() + " interrotto");
	}
	
	public boolean addMessageToQueue(ThingMessage msg){
		return this.messagesQueue.addMessageToQueue(msg);
	}
	
	public ThingMessage getMessage(){
		return this.messagesQueue.getMessageFromHead();
	}
	
	/**
	 * Binds a ThingTransfer, with its property listener, for each thing not yet in the map, then
	 * publishes the connection state. If one thing fails, the error is logged and its message
	 * becomes the status text, and the remaining things are still tried.
	 */
	public void createReceiveListener(){
	    logger.debug("CreateReceiveListener");
	    String status = "Success (" + formatter.format(new Date()) + ")";
	    Boolean clientConnected = client != null && client.isConnected();
	    logger.debug("clientConnected=" + clientConnected);
	    if (clientConnected) {
	        final Set<String> thingNameList = listThings.keySet();
	        for (String thingName : thingNameList) {
	            try {
	                logger.debug(thingName + "thingTransferMap.containsKey(thingName)=" + thingTransferMap.containsKey(thingName));
	                if (!thingTransferMap.containsKey(thingName)) {
	                    logger.debug("Creo i ThingTransfer");
                        ThingTransfer thingTransfer = new ThingTransfer(thingName, "Connected by Dranomex", client, null, this.listThings, this.serviceConfig);
                        // The entry is stored before the bind, so if the bind fails the thing is
                        // not tried again until closeConnection clears the map.
                        thingTransferMap.put(thingName, thingTransfer);
                        logger.debug("Faccio il bindThing dei ThingTransfer");
                        client.bindThing(thingTransfer);
                        addPropertyListenerToThingTransfer(thingName, thingTransfer);
	                }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    status = e.getLocalizedMessage();
                }
	        }
	    } else {
            status = org.apache.commons.lang3.StringUtils.isBlank(status) ? "Not connected" : status;
	    }
        StatusAppender.getInstance().put(statusString, new ServiceStatus(clientConnected, status));  
	}
    
    /**
     * Writes a value set on the server to the local device when it differs from the value in
     * DataBuffer and the variable is writable. Devices on a Loopback port go to DummyWriteQueue;
     * others go to the protocol write queue chosen for the variable's type.
     */
    private void addPropertyListenerToThingTransfer(final String thingName, ThingTransfer thingTransfer){
        logger.debug("AddPropertyListenerToThingTransfer");
        thingTransfer.addPropertyChangeListener(new VirtualThingPropertyChangeListener() {
            @Override
            public void propertyChangeEventReceived(VirtualThingPropertyChangeEvent evt) {
                String globalId = evt.getPropertyDefinition().getName();
                // Ignores property changes for ids that are not mapped to this thing.
                if (listThings.get(thingName).contains(globalId)) {                                    
                    Object valueDataBuffer = WebLoggerRegistry.get(DataBuffer.class).getData(globalId).getValue();
                    XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
                    Boolean equals = true;
                    
                    switch (xvarService.getReturnDataType(globalId)) {
                        case NUMERIC:
                            logger.debug("NUMERIC valueDataBuffer=" + valueDataBuffer.toString());
                            BigDecimal valueBuffer = new BigDecimal(valueDataBuffer.toString());
                            Double valuePrimitive = (Double) evt.getPrimitiveValue().getValue();
                            logger.debug("NUMERIC valuePrimitive=" + valuePrimitive);
                            // Compared as floats: the server's 0.1 and the buffer's "0.1" match
                            // even though the double and the decimal differ, and values that
                            // differ only beyond float precision count as equal and are not
                            // written.
                            equals = valuePrimitive.floatValue() == valueBuffer.floatValue();
                            break;
                        case BOOLEAN:
                            Boolean valueBufferBool = (Boolean) valueDataBuffer;
                            Boolean valuePrimitiveBool = (Boolean) evt.getPrimitiveValue().getValue();
                            equals = valueBufferBool.booleanValue() == valuePrimitiveBool.booleanValue();
                            break;
                        case STRING:
                            String valueBufferString = String.valueOf(valueDataBuffer);
                            String valuePrimitiveString = evt.getPrimitiveValue().getStringValue();
                            equals = valueBufferString.equals(valuePrimitiveString);
                            break;
                        // Types other than these three keep equals true, so they are never written
                        // to a device.
                        default:
                            break;
                    }
                    if (!equals && xvarService.getIsWritable(globalId)) {
                        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
                        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
                        int deviceId = GlobalIdUtil.getDeviceId(globalId);
                        int variableId = GlobalIdUtil.getVariableId(globalId);
                        XmodKey key = xcfgService.getDeviceXmodKey(deviceId);
                        Integer portId = xcfgService.getDevice(deviceId).getPortId();
                        if (xcfgService.getPort(portId) instanceof Loopback) {
                            WebLoggerRegistry.get(DummyWriteQueue.class).add(deviceId, variableId, evt.getPrimitiveValue().getValue());
                        } else {
                            ProtocolControllerWriteQueue queueFromTypeVariable = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodService.getVariable(key, variableId));
                            // When no queue matches the variable type, the value is not written.
                            if (queueFromTypeVariable != null) {
                                // Numeric values are queued as a BigDecimal built from the
                                // server's Double; other types are passed through unchanged.
                                if (xvarService.getReturnDataType(globalId).equals(ReturnDataType.NUMERIC))
                                    queueFromTypeVariable.add(deviceId, variableId, new BigDecimal((Double) evt.getPrimitiveValue().getValue()));
                                else
                                    queueFromTypeVariable.add(deviceId, variableId, evt.getPrimitiveValue().getValue());
                            }
                        }
                    }
                    
                }
            }
        });
    }
	
	/**
	 * Takes the head message, stores it in lastSentMessage and counts it against the allowance.
	 * For each thing it binds a ThingTransfer if missing, hands it the message and requests a
	 * scan. It throws IOException only when no thing succeeded and at least one failed; with no
	 * things at all, the message is taken and counted but neither sent nor requeued.
	 */
	public void sendMessage() throws URISyntaxException, IOException, IllegalStateException, InterruptedException {
	    String status = "";
	    logger.debug("sendMessage");
	    // Cleared first so a caller's failure handler never requeues a message from an earlier
	    // call.
	    this.lastSentMessage = null;
	    if(this.messagesQueue.getBufferSize() > 0){
	        Boolean clientConnected = client != null && client.isConnected();
	        logger.debug("clientConnected=" + clientConnected);
		    if (clientConnected) {
		        ThingMessage message = this.getMessage();
		        this.lastSentMessage = message;
		        // Counted before any thing is tried, so a send that fails still uses up allowance.
		        remainingDailyMessages--;
                final Set<String> thingNameList = listThings.keySet();
                status = "Success (" + formatter.format(new Date()) + ")";
                Exception failure = null;
                boolean published = false;
                for (String thingName : thingNameList) {
                    try {
                        if (!thingTransferMap.containsKey(thingName)) {
                            ThingTransfer thingTransfer = new ThingTransfer(thingName, "Connected by Dranomex", client, message, this.listThings, this.serviceConfig);
                            thingTransferMap.put(thingName, thingTransfer);
                            client.bindThing(thingTransfer);
                            logger.debug("bindThing");
                            addPropertyListenerToThingTransfer(thingName, thingTransfer);
                        }
                        thingTransferMap.get(thingName).setMessage(message);
                        logger.debug("client.isShutdown=" + client.isShutdown());
                        if (!client.isShutdown()) {
                            // Every bound thing is scanned on each iteration of the outer loop, so
                            // with N things one send triggers N scans of all things.
                            for(final VirtualThing vt : client.getThings().values()) {
                                vt.processScanRequest();
                            }
                        }
                        published = true;
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        status = e.getLocalizedMessage();
                        failure = e;
                    }
                }
                // When no thing received the message, run puts it back as for a connection
                // error.
                if (!published && failure != null) {
                    throw new IOException(failure);
                }
                
	        } else {
	            status = org.apache.commons.lang3.StringUtils.isBlank(status) ? "Not connected" : status;
	        }
	        StatusAppender.getInstance().put(statusString, new ServiceStatus(clientConnected, status));  
		}
	}

	/**
	 * Tries shutdown first, and only if that throws does it unbind all things and disconnect. In
	 * every case the finally clears thingTransferMap and client, which is what makes run call init
	 * and rebind every thing on its next pass.
	 */
	private void closeConnection(){
	    logger.debug("\"Chiudo connessione");
		try {
			if (client != null){
				logger.debug(this.getName() + " - Chiudo connessione - client.shutdown");
				this.client.shutdown();
			}
		} catch (Exception e) {
			if (client != null){
				logger.debug(this.getName() + " - Chiudo connessione - client.disconnect");
				try {
				    this.client.unbindAllThings();
                    this.client.disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    logger.error(this.getName() + " - Eccezione in fase di chiusura connessione: ", e1);
                }
			}
			e.printStackTrace();
			logger.debug(this.getName() + " - Eccezione in fase di chiusura connessione: ", e);
		}finally{
			this.thingTransferMap.clear();
			this.client = null;		
		}
	}
	
	/**
	 * Queues the message, then delegates to sendMessage, which sends the head of the queue. A
	 * failed send leaves the message queued (or puts it back if it had already left the queue)
	 * for run(), so the caller need not queue it again.
	 */
	public void sendMessageNow(ThingMessage message) throws URISyntaxException, IOException, IllegalStateException, InterruptedException {
		// Because sendMessage sends the head of the queue, an older queued message may go out in
		// place of this one.
		this.messagesQueue.addMessageToQueue(message);
		try {
			this.sendMessage();
		} catch (IllegalStateException | IOException e) {
			logger.error("Invio immediato non riuscito: " + e.getMessage());
			if (lastSentMessage != null) {
				messagesQueue.addMessageToQueue(lastSentMessage);
				lastSentMessage = null;
			}
		}
	}
	
	
	/**
	 * Returns the UTF-8 bytes of the text, gzip-compressed, or null for null or empty input and on
	 * any write error. Closing the writer flushes it and writes the gzip trailer, so toByteArray
	 * must come after close.
	 */
	public static byte[] gzipCompress(String stringToCompress)
    {
        if (!StringUtils.isEmpty(stringToCompress))
        {
            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
                osw.write(stringToCompress);
                osw.close();
                return bos.toByteArray();
            } catch (Exception e)
            {
                logger.error(e.getMessage());
                return null;
            }

        }
        return null;
    }

	/**
	 * Returns 0 when no queue exists.
	 */
	public int getMessageQueueSize(){
		if(this.messagesQueue!=null){
			return this.messagesQueue.getBufferSize();
		}
		return 0;
	}
	
}
