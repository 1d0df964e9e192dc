package com.dranomex.weblogger.services.vodafone;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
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

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link VodafoneSender} is the worker class executing when the {@link ISCServiceSchedulator} wants so : it uses the
 * credentials and the other data to connect to the Thingworx server and send the data.
 * 
 * Il client si autentica con l'appKey della configurazione.
 * Per ogni device viene creata una thing, e il client tiene internamente una lista di virtual things (thing transfer)
 * a cui vengono passati i messaggi da pubblicare.
 */
public class VodafoneSender extends ISCTask implements Observer{
	
	protected static final Logger logger = LoggerFactory.getLogger(VodafoneSender.class.getName());
	
	private ScheduledExecutorService scheduler;
	private VodafoneServiceConfiguration config;
	private PersistableQueue<VodafoneMessage> queue;
	private int dayOfMonth;
	private int dailyMessagesCounter;
	
	private volatile boolean disposed = false;
	
	private String statusString;
	
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
	
	
	private HashMap<String, List<String>> listThings; 
	private HashMap<String, VodafoneTransfer> thingTransferMap;
	
	private VodafoneClientHelper client;
	
	
	/**
	 * Creates the ISCTask with schedule delay from configuration.
	 * @param config
	 */
	public VodafoneSender(VodafoneServiceConfiguration config){
		// Starts with no initial delay and repeats every logTimeDelay ms.
		super(config.getServiceId(), config, 0, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		
		this.config = config;
		statusString = "THINGWORK_STATUS_" + config.getServiceId();
		//If streaming the queue is not persistent
		queue = new PersistableQueue<VodafoneMessage>(!this.config.isOnlyStreaming(), 
				String.valueOf("VODAFONE_" + config.getServiceId()), null, this.config.getMaxSpaceOnDisk() * 1048576L);
		
		thingTransferMap = new HashMap<String,VodafoneTransfer>();
		
		try{
			logger.debug("Costruttore ThingworxSender client.isConnected()="+client.isConnected());
			if(client.isConnected())
					StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		}
		catch(Exception e){
		}
		// Registers for alarm notifications. The observer is removed in dispose.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}

	@Override
	public void onStart() throws ISCTaskInitException,ISCTaskUrrecoverableException {
		
		 //Avvia il thread VodafoneMessagesGenerator.
		 //Il thread genera i messaggi e li mette in una coda persistente.
		 //La coda persistente fa da buffer tra il thread di storing dei dati e il thread di invio.
		scheduler = Executors.newScheduledThreadPool(1);
		
		/*
		 * Crea un nuovo VodafoneMessagesGenerator con la configurazione
		 * e con la coda persistente. Il VodafoneMessagesGenerator gia' controlla se ci sono
		 * messaggi da trasmettere e genera i messaggi
		 */
		scheduler.scheduleWithFixedDelay(new VodafoneMessagesGenerator(config, queue), 
				config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
	}

	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		
		// Se e' cambiato il dayOfMonth (dopo le 00:00), si azzera il contatore dei messaggi giornalieri.
		if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}
		
		/*
		 * Se abbiamo raggiunto il massimo dei messaggi giornalieri mandabili non
		 * facciamo niente. Il contatore aumenta con il numero di messaggi che ha inviato.
		 * Il contatore viene resettato all'inizio di ogni giornata. 
		 */
		if (config.isMaxDailyMessagesSet() && dailyMessagesCounter >= config.getMaxDailySendableMessages()){
			return;
		}
		
		// Finche' il client non e' connesso, si ripetono le operazioni necessarie ad ottenere la connessione.
		while (!disposed && (client == null || !client.isConnected())){
			try{
				
				String systemName = SystemUtils.getSystemName();
				
				logger.debug("Init "+systemName);
				
				listThings = new HashMap<String,List<String>>();
				fillListThings(listThings, 
							   config.getAuthorizationSet().getReadablesList(), 
							   systemName);
				fillListThings(listThings, 
						config.getAuthorizationSet().getWritablesList(), 
						systemName);
				
				Set<String> keySet = listThings.keySet();

				for(String thingName : keySet){					
					createStartThings(config, thingName, "RemoteThingWithFileTransfer");
				}
				
				logger.debug("Creo il ThingClient");
				closeConnection();
				thingTransferMap.clear();
				client = new VodafoneClientHelper(VodafoneClientHelper.createClientConfigurator(
					  											config.getHost(), 
																config.getPort(), 
																config.getAppKey()));
								
				client.start();
				logger.debug("vado in wait for connection di 5 secondi");
				// The return value is ignored because the while condition checks isConnected
				// again.
				client.waitForConnection(5000);
				
				
			}
			catch(Exception e){
				//in caso di errore chiudo la connessione e si ricomincia con l'inizializzazione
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
		
		// Drains the queue only while a client exists and is connected. A message leaves the queue
		// only after it has been handed to the things.
		while(!disposed && client != null && client.isConnected() && !queue.isEmpty()
				&& !(config.isMaxDailyMessagesSet() && dailyMessagesCounter >= config.getMaxDailySendableMessages())){
			int sentBefore = dailyMessagesCounter;
			sendData();
			// A message left at the head of the queue ends the drain; it is sent again on the next run.
			if (dailyMessagesCounter == sentBefore)
				break;
		}
		
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		
		// dispose can run during execute, so the connection is also closed here.
		if (disposed){
			closeConnection();
		}
	}

	@Override
	public void dispose() {
		
		// Set first so the loops in initialize and execute stop before the client is torn down.
		disposed = true;
        closeConnection();
		
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);

		scheduler.shutdown();
		
        queue.close();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
	}
	
	
	/**
	 * Chiude la connessione con il client
	 */
	private void closeConnection(){
		// Tries shutdown first, then unbind and disconnect. In every case client becomes null, so
		// later checks see no client.
		try {
			if (client != null){
				client.shutdown();
			}
		} catch (Exception e) {
			if (client != null){
				try {
					client.unbindAllThings();
					client.disconnect();
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}
			}
		}
		finally {
			client = null;
		}
	}
	
	
	private void encapMessageAndSend(VodafoneMessage message) throws MqttException {
		
		if (message != null){
			
			String toSend = message.getMessage();
			// Counts "varId" occurrences as the exchanged-data amount. A payload containing
			// "varId" three times adds 3.
			int variablesCount = StringUtils.countMatches(toSend, "varId");
			
			// Si pubblicano ad uno ad uno i dati contenuti in message, una thing per device.
			
			Set<String> thingNameList = listThings.keySet();
			Exception failure = null;
			boolean published = false;
			
			for(String thingName : thingNameList){
				try{
					
					// The transfer for a thing is created, bound and given its listener on first
					// use. After that only its message is replaced.
					if(!thingTransferMap.containsKey(thingName)){
						
						VodafoneTransfer thingTransfer = new VodafoneTransfer(thingName,"Connected by Dranomex",
								client,
								message,
								listThings,
								config);
						
						thingTransferMap.put(thingName,thingTransfer);
						client.bindThing(thingTransfer);
						logger.debug("bindThing");

						// Aggiunge il listener per aggiornare le variabili presenti
						addPropertyListenerToThingTransfer(thingName, thingTransfer);
					}

					// Aggiorno il messagio da trasferire
					thingTransferMap.get(thingName).setMessage(message);
									
					if(!client.isShutdown()){

						// Each thing name triggers a scan of every bound thing, not only its own.
						Collection<VirtualThing> things = client.getThings().values();
						
						for(VirtualThing  vt : things){
							vt.processScanRequest();		
						}
					}
					published = true;
	            }
	            catch(Exception e){
					logger.error(e.getMessage(), e);
					failure = e;
				}
			}
			
			// Se nessuna thing ha ricevuto il messaggio, sendData lo lascia in testa alla coda
			if (!published && failure != null)
				throw new MqttException(failure);
			
			// Aggiorna il contatore dei dati scambiati per le licenze in abbonamento
			if (LicenseManager.isSubscriptionLicense()){
				try{
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.MQTT, config.getServiceInstanceName(), variablesCount);
				}catch(Exception e){
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			
            // Counted once per message, even if some things failed.
            dailyMessagesCounter ++;
            
            ISCServiceSchedulator.get().getISCTask(config.getServiceId()).getAttributes().put(
					ISCTask.TaskAttribute.STATUS_MESSAGE.name(), 
					"Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
            StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
		}
	}
	
	
	/**
	 * Used in {@link #execute()} method to send remaining messages in the {@link PersistableQueue}.
	 */
	public void sendData(){
		VodafoneMessage inSending = null;
		
		try {
			// Peek before dequeue. An MqttException leaves the message at the head of the queue.
			inSending = queue.peek();
			encapMessageAndSend(inSending);
			
			queue.dequeue();
		} catch (MqttException e) {
			logger.error(e.getMessage());
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof EventStatus){
			// events are not handled
		}
		if (o instanceof AlarmStatus){
			manageAlarm(arg);
		}	
	}
	
	
	/**
	 * Simulates the reception of a message containing a new active alarm
	 * @param arg
	 */
	private void manageAlarm(Object arg){
		
		// arg must be an Integer alarm id, or the cast throws ClassCastException.
		int alarmId = (Integer) arg;
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, 
				ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), null, 
				null, (new Date().getTime()), null, null);
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);

		if (message != null){
			VodafoneMessage mes = new VodafoneMessage();
			mes.setServiceId(config.getServiceId());
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setAlarm(true);
			mes.setMessage(message.toJson());
			// Alarms go in with priority, ahead of queued telemetry.
			queue.addWithPriority(mes);
		}
	}
	
	
	
	/**
	 * Raggruppa le variabili per thing; il nome della thing e' dato dalla descrizione
	 * del device seguita dall'hardwareID
	 * @param listThings
	 * @param list
	 * @param hardwareID
	 */

	public void fillListThings(HashMap<String,List<String>> listThings, List<String> list, String hardwareID){

		
		// Groups variables by thing name: the trimmed device description with spaces turned into
		// hyphens, then "-" and hardwareID. " Pump A " with "SYS1" gives "Pump-A-SYS1". A globalId
		// already listed is skipped, so a variable that is both readable and writable appears
		// once.
		for(String globalId: list){

 		 			
 			String deviceDescription = VariableUtil.getDeviceDescription(globalId);
 			
 			deviceDescription=deviceDescription.trim().replaceAll(" ", "-");
 			deviceDescription = deviceDescription+"-"+hardwareID;
 			
			if(!listThings.containsKey(deviceDescription)){
				listThings.put(deviceDescription, new ArrayList<String>());				
			}

			if(!listThings.get(deviceDescription).contains(globalId)){
				listThings.get(deviceDescription).add(globalId);				
			}
 		}
 	}
	
	/**
	 * Crea la thing con il thing template specificato, la attiva e la riavvia
	 * @param config
	 * @param thingName
	 * @param thingTemplateName
	 */
	
	private void createStartThings(VodafoneServiceConfiguration config, String thingName, String thingTemplateName) {
		
		StringBuilder builder = new StringBuilder();				
		
		builder.append("{");	 				 		
		builder.append("\"name\": ");
		builder.append("\"").append(thingName).append("\"");		
		builder.append(", ");
		builder.append("\"thingTemplateName\": ");
		builder.append("\"").append(thingTemplateName).append("\" ");
		builder.append("}");
						
		String json = builder.toString();
		
		logger.debug("Creo la thing");
		/*Chiamata per creare la thing*/
		sendHttpPOSTRequest(
				config.getHost(), "/Resources/EntityServices/Services/CreateThing", "?appKey="+config.getAppKey(),
				json
				);
		
		logger.debug("Attivo la thing");
		/*Chiamata per attivare la thing*/
		sendHttpPOSTRequest(
				config.getHost(), "/Things/"+thingName+"/Services/EnableThing", "?appKey="+config.getAppKey(),
				null
				);
				
	
		logger.debug("Faccio il restart sulla thing");
		/*Chiamata per restartare la thing*/
		sendHttpPOSTRequest(
				config.getHost(), "/Things/"+thingName+"/Services/RestartThing", "?appKey="+config.getAppKey(),
				null
				);
		
		
	}
	
	
public JsonElement sendHttpPOSTRequest(String host, String service, String parameter, String json) {
		
		JsonElement parse = null;
		
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			
			
			// host, service and parameter are joined with no separator. The service path starts
			// with "/", so host needs its scheme and no trailing slash.
			StringBuilder urlBuilder = new StringBuilder(host).append(service).append(parameter);

			HttpPost httpPost = new HttpPost(urlBuilder.toString());
			
			// A body is sent only for non-blank JSON. Enable and restart post with no body.
			if (!StringUtils.isBlank(json))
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
 * Crea un listener di ricezioni su tutti i thingTransfer
 * in modo da gestire le eventuali scritture
 */

public void createReceiveListener(){
	logger.debug("CreateReceiveListener");
	// Starts as success and is replaced by the message of the last failing thing.
	String status = "Success (" + formatter.format(new Date()) + ")";
	
	Boolean clientConnected = client.isConnected();
	logger.debug("clientConnected="+clientConnected);
	
	if(clientConnected){
		//Connetto il client con tutti i transfer
		Set<String> thingNameList = listThings.keySet();			
					
		for(String thingName : thingNameList){
			try{
				logger.debug(thingName+"thingTransferMap.containsKey(thingName)="+thingTransferMap.containsKey(thingName));
				if(!thingTransferMap.containsKey(thingName)){
					
					logger.debug("Creo i ThingTransfer");
					VodafoneTransfer thingTransfer = new VodafoneTransfer(
													thingName,
													"Connected by Dranomex",
													client,
													null,
													listThings,
													config);
					
					thingTransferMap.put(thingName,thingTransfer);
					
					logger.debug("Faccio il bindThing dei ThingTransfer");
					client.bindThing(thingTransfer);
					
					// Aggiunge il listener per aggiornare le variabili presenti
					addPropertyListenerToThingTransfer(thingName, thingTransfer);
				}
            }
            catch(Exception e){
				logger.error(e.getMessage(), e);
				status = e.getLocalizedMessage();
			}
		}
	}
	else{
		status = StringUtils.isBlank(status)?"Not connected":status;
	}
	StatusAppender.getInstance().put(statusString, new ServiceStatus(clientConnected, status));	
}


/**
 * Aggiunge il listener alle proprietà del thingtransfer
 * @param thingName
 * @param thingTransfer
 */
private void addPropertyListenerToThingTransfer(String thingName, VodafoneTransfer thingTransfer){
	logger.debug("AddPropertyListenerToThingTransfer");
	thingTransfer.addPropertyChangeListener(new VirtualThingPropertyChangeListener() {	
	    public void propertyChangeEventReceived(VirtualThingPropertyChangeEvent evt) {

	    	// The property name is the globalId. Only variables grouped under this thing are
	    	// handled.
	    	String globalId = evt.getPropertyDefinition().getName();
	    	
	    	if(listThings.get(thingName).contains(globalId)){
	    		
	    		Object valueDataBuffer = WebLoggerRegistry.get(DataBuffer.class).getData(globalId).getValue();
	    		XvarService xvarService=WebLoggerRegistry.get(XvarService.class);
	    		Boolean equals = true;
	    		switch(xvarService.getReturnDataType(globalId)){
				case NUMERIC:
					logger.debug("NUMERIC valueDataBuffer="+valueDataBuffer.toString());
					BigDecimal valueBuffer = new BigDecimal(valueDataBuffer.toString());
					Double valuePrimitive = (Double) evt.getPrimitiveValue().getValue();
					logger.debug("NUMERIC valuePrimitive="+valuePrimitive);
					// Numbers are compared at float precision.
					equals = (valuePrimitive.floatValue() == valueBuffer.floatValue());
					break;
				case BOOLEAN:
					Boolean valueBuffer2 = (Boolean) valueDataBuffer;
					Boolean valuePrimitive2 = (Boolean) evt.getPrimitiveValue().getValue();
					equals = (valueBuffer2.booleanValue() == valuePrimitive2.booleanValue());
					break;
				case STRING:
					String valueBuffer3 = String.valueOf(valueDataBuffer);
					String valuePrimitive3 = evt.getPrimitiveValue().getStringValue();
					equals = valueBuffer3.equals(valuePrimitive3);
					break;
				default:
					break;
	    		}
	    		// Writes only when the value differs from the buffered one and the variable is
	    		// writable. Types under default keep equals true and are never written.
	    		if(!equals){
					if(xvarService.getIsWritable(globalId)){		
						XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
						XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
						
						int deviceId = GlobalIdUtil.getDeviceId(globalId);
						int variableId = GlobalIdUtil.getVariableId(globalId);
						
						XmodKey key = xcfgService.getDeviceXmodKey(deviceId);
						
						Integer portId = xcfgService.getDevice(deviceId).getPortId();
						
						// Loopback ports go to the dummy queue. Other ports go to the queue
						// matching the variable type, and a null queue drops the write.
						if(xcfgService.getPort(portId) instanceof Loopback){
							WebLoggerRegistry.get(DummyWriteQueue.class).add(deviceId, variableId, evt.getPrimitiveValue().getValue());
						}
						else{						
							ProtocolControllerWriteQueue queueFromTypeVariable= ProtocolControllerWriteQueue.getQueueFromTypeVariable(
									xmodService.getVariable(key, variableId)
									);
							
							if (queueFromTypeVariable != null) {
	
								// Numeric values arrive as Double and are passed on as BigDecimal.
								if(xvarService.getReturnDataType(globalId).equals(ReturnDataType.NUMERIC))
									queueFromTypeVariable.add(deviceId,variableId,
										new BigDecimal(((Double) evt.getPrimitiveValue().getValue()).doubleValue()));
								else
									queueFromTypeVariable.add(
											deviceId,
											variableId,
											evt.getPrimitiveValue().getValue()
											);
							}
						}
					}
				}
	    	}
	    }
	});
}


	@Override
	public void onDeleteService() {
		// Deleting the service also removes the queue from disk.
		deleteQueue();
	}
	
	
	/**
	 * Cancella la coda su disco.
	 */
	public void deleteQueue() {
		if (queue != null) {
			queue.deleteFromDisk();
		}
	}
}
