/*
 * Checks connection parameters for a MongoDB deployment reached through a mongodb+srv connection
 * string and can seed it with the local configuration. The constructor resolves credentials,
 * builds a client with two-minute timeouts and, if asked, runs copyConfig before closing the
 * client. copyConfig depends on that open client field. It gathers per-variable metadata from
 * XvarService into maps keyed by global id. copyVarsEventsDevicesConfig then folds variables,
 * events and devices into one object per kind, stamps each record with machineId, and inserts each
 * object as a single document into its config collection.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.services.mongodb.Events;
import com.dranomex.weblogger.services.mongodb.Devices;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Value;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoConfigurationException;
import com.mongodb.MongoSecurityException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Questa classe è usata per verificare la connessione con la base di dati mongodb
 * e creare la struttura di base di db del servizio
 *    Nello specifico lo scopo è controllare se le collection di configurazione sono presenti e, in caso non esistano,
 *    crearle e copiarvi la configurazione di variabili, eventi e dispositivi
 */
public class MongodbService {
	
	/**
	 * Questa costante permette di identificare il codice errore del record duplicato 
	 */
	public static int DUPLICATE_KEY_ERROR_CODE = 2627;
	
	private final static Logger logger = LoggerFactory.getLogger(MongodbService.class);
	
	private String address;
	private String user;
	private String password;
	private String wallixAccount;
	
	private MongoClient client = null;
	private MongoDatabase database = null;
	/**
	 * System name stamped on every copied variable, event and device record, so documents from
	 * several machines can share the collections.
	 */
	private String machineId;
	private String dbName;
	
	// COLLAZIONI di default del servizio mongodb
	public static final String COLLATION_CONFIG_VAR_EVENTS 	= "CONFIG_EVENTS"; //configurazione eventi
	public static final String COLLATION_CONFIG_VARIABLES 	= "CONFIG_VARIABLES"; //configurazione variabili
	public static final String COLLATION_CONFIG_DEVICE 	= "CONFIG_DEVICE"; //configurazione dispositivi
	
	/**
	 * Used by copyVarsEventsDevicesConfig when dbName is blank.
	 */
	public static final String DEFAULT_DB_NAME	= "dranomex"; //nome database di default del sistema. 
	
	public static final String COLLATION_ALARMS = "ALARMS";
	public static final String COLLATION_EVENTS = "EVENTS";
	public static final String COLLATION_TELEMETRY = "TELEMETRY";
	public static final String COLLATION_OTHERS = "OTHERS";
	
	/**
	 * Resolves credentials, then builds a client and optionally copies the configuration. The
	 * client is closed again before returning, so without copyConfig the call only checks the
	 * parameters. On any failure inside the try, the client is closed and the error is rethrown as
	 * a plain Exception carrying the code and message.
	 */
	public MongodbService(String address, String dbName, String user, String password, String wallixAccount, Boolean copyConfig) throws Exception {
		// After these calls, address, wallixAccount and dbName are never null, so the isEmpty
		// checks below cannot throw.
		this.address = stripToEmpty(address);
		this.wallixAccount = stripToEmpty(wallixAccount);
		this.dbName = stripToEmpty(dbName);
		this.machineId = SystemUtils.getSystemName();
		
		// With an account, user and password come from Wall4iotRequests and the user and password
		// arguments are ignored. An empty remote user is rejected at once.
		if (!StringUtils.isEmpty(wallixAccount)) {
			 this.user = Wall4iotRequests.retrieveUserFromWallixServer(wallixAccount);
			 this.password = Wall4iotRequests.retrievePasswordFromWallixServer(wallixAccount);
			 
			 if(StringUtils.isEmpty(this.user))
				 throw new IllegalArgumentException("Impossibile raggiungere il servizio Wallix per ottenere le credenziali");
		} else {
			this.user = stripToEmpty(user);
			this.password = stripToEmpty(password);
		}
		
		if (this.address.isEmpty())
			throw new IllegalArgumentException("Il parametro 'Indirizzo' non può essere vuoto");
		
		// Only the user is required. An empty password still reaches the connection string.
		if (this.user.isEmpty() && StringUtils.isEmpty(this.wallixAccount))
			throw new IllegalArgumentException("Il parametro 'Nome utente' non può essere vuoto");
		
        try {
		        // URLEncoder turns spaces into '+', so each '+' is swapped for %20, while a
		        // literal '+' is already encoded as %2B. For example, "a b@c" becomes "a+b%40c"
		        // and then "a%20b%40c".
		        ConnectionString connectionString = new ConnectionString("mongodb+srv://"+ URLEncoder.encode(this.user, "UTF-8").replace("+", "%20") + ":" + URLEncoder.encode(this.password, "UTF-8").replace("+", "%20") + "@" + this.address + "/?retryWrites=true&w=majority");
		        logger.error("Testo la connessione Mongodb");
		        // Connect, read and server-selection timeouts are all two minutes, so an
		        // unreachable address can hold the caller that long before failing.
		        MongoClientSettings s=MongoClientSettings.builder().applyToSocketSettings(builder -> {
                    builder.connectTimeout(2, TimeUnit.MINUTES);
                    builder.readTimeout(2, TimeUnit.MINUTES);
                })
                .applyToClusterSettings(builder -> {
                    builder.serverSelectionTimeout(2, TimeUnit.MINUTES);
                })
                .applyConnectionString(connectionString)
                .build();
		        
		        client = MongoClients.create(s);
		        
		        if (client == null) {
		        		
		        		throw new Exception("Il client Mongo non può essere istanziato. Controllare la stringa di connessione! address="+ this.address);
		        }
		        // Tests the raw dbName argument rather than the stripped field.
		        // copyVarsEventsDevicesConfig fetches the database again.
		        if (!StringUtils.isEmpty(dbName)) {
		        		
		        		database = client.getDatabase(dbName);
		        		
		        		if (database == null) {
		        			
		        			
		        			throw new Exception("La stringa di connessione è corretta. Il database non esiste, verrà creato un nuovo database con questo nome e sarà utilizzato questo!");
		        		}
		        }
		        
		        logger.error("Connessione al db Mongodb, address='{}', user='{}'", this.address, this.user);
		        
		        // copyConfig is a Boolean: a null value fails on unboxing and is reported through
		        // the generic catch below.
		        if (copyConfig) {
		        		copyConfig();
		        		client.close();
		        } else {
		        		if (client != null) {
		        			
		        			client.close();  
		        		}
		        }
	            
        } catch (MongoSecurityException e) {
        		int errorCode = e.getCode();
        		String errorMessage = e.getMessage();
        		logger.error("code="+ errorCode +", message="+ errorMessage);
        		if (client != null) {
        			
        			client.close();  
        		}
        		throw new Exception("code="+ errorCode +", message="+ errorMessage);
        } catch (MongoConfigurationException e) {
        		int errorCode = e.getCode();
        		String errorMessage = e.getMessage();
        		logger.error("code="+ errorCode +", message="+ errorMessage);
        		if (client != null) {
        			
        			client.close();  
        		}
        		throw new Exception("code="+ errorCode +", message="+ errorMessage);
        } catch (MongoCommandException e) {
	        	// Command errors carry the server's own error code and message, read through
	        	// getErrorCode and getErrorMessage rather than getCode and getMessage.
	        	int errorCode = e.getErrorCode();
	    		String errorMessage = e.getErrorMessage();
	    		logger.error("code="+ errorCode +", message="+ errorMessage);
	    		if (client != null) {
	    			
	    			client.close();  
	    		}
	    		throw new Exception("code="+ errorCode +", message="+ errorMessage);
        } catch (Exception e) {
        		logger.error("ERROR=" + e);
        		String errorMessage = e.getMessage();
        		logger.error("message="+ errorMessage);
        		if (client != null) {
        			
        			client.close();  
        		}
        		throw new Exception("message="+ errorMessage);
        }
	}

	/**
	 * Reads every variable's categories, engineering unit, block name and decode table into four
	 * maps keyed by global id. It then hands them, with all items, events and devices, to
	 * copyVarsEventsDevicesConfig. A failure on any single variable aborts the whole copy, and
	 * nothing is written.
	 */
	public void copyConfig() throws Exception {
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		Map<String, String> engUnits = new HashMap<String, String>();
		Map<String, String> blockNames = new HashMap<String, String>();
		Map<String, String> decodes = new HashMap<String, String>();
		Map<String, String> categories = new HashMap<String, String>();
		
		for (String globalId : xvarService.getGlobalIds(false)) {
			Set<String> category = xvarService.getVariableCategories(globalId);
			String concatCategoria = "";
			
			// Categories are joined with commas and the trailing comma removed: {"A","B"} gives
			// "A,B," and then "A,B", in the set's iteration order. A null or empty set is stored
			// as "".
			if (category != null && category.isEmpty() == false) {
				for (String s : category)
					concatCategoria += s + ",";
			
				concatCategoria = concatCategoria.substring(0, concatCategoria.length()-1);
			}
			
				
			try {
				categories.put(globalId, concatCategoria);
				engUnits.put(globalId, xvarService.getVariableEngUnit(globalId));
				blockNames.put(globalId, xvarService.getVariableBlockName(globalId));
			
				Decode decode = xvarService.getXmodVariable(xvarService.getItem(globalId)).getDecode();
				
				if (decode != null) {
					StringBuilder sb = new StringBuilder();
					for (Value value : decode.getValue()) {
						if (sb.length() > 0)
							sb.append(",");
						// Each decode entry becomes in=out, and entries are comma-separated. For
						// example, values 0→OFF and 1→ON give "0=OFF,1=ON". A variable without a
						// decode is mapped to null.
						sb.append(value.getIn()).append("=").append(value.getOut());
					}
					decodes.put(globalId, sb.toString());
				} else
				decodes.put(globalId, null);
			
			} catch (Throwable t) {
				logger.error("Errore durante la richiesta info variabile", t);
				throw new Exception("message="+ t.getMessage());
	        }
		}
		
		// Variables come from getItems, not from the global id list. Any item whose global id has
		// no entry gets null block name, category, unit and decode.
		copyVarsEventsDevicesConfig(machineId,
				xvarService.getItems(),
				engUnits, 
				blockNames, 
				categories, 
				decodes, 
				xvarService.getAllEvents(false), 
				xcfgService.getDevices());

	}
	
	private void copyVarsEventsDevicesConfig(String machineId, List<Item> variables, Map<String, String> engUnits, Map<String, String> blockNames, Map<String, String> categories, Map<String, String> decodes, List<Event> events, List<Device> devices) throws Exception {
		Gson gson = new Gson();
		
		logger.error("Copia variabili xvar config su Mongodb ");
		
		// Every variable goes into one ConfigVariable object, which becomes a single document.
		// Events and devices are grouped the same way below.
		ConfigVariable configVariables = new ConfigVariable();
		for(Item item : variables) {
			XvarElement variable = item.getXvarElement();
			String id = variable.getGlobalId();
			configVariables.addVariable(new Variables(machineId, variable.getDeviceId(),
					blockNames.get(id), 
					categories.get(id), 
					variable.getVariableId(), variable.getDescription(), engUnits.get(id),
					variable.isEnabled(), 
					decodes.get(id)));
		}
		
		logger.error("Copia eventi xvar config su Mongodb");
		ConfigEvent configEvents = new ConfigEvent();
		for(Event e : events) {
			configEvents.addEvents(new Events(machineId, e.getEventId(),
					e.getName(),
					e.getType(),
					e.getCondition(),
					e.getSnapshotGlobalIds()
					));
		}

		logger.error("Copia devices xcfg config su Mongodb");
		ConfigDevice configDevices = new ConfigDevice();
		for(Device device : devices) {
			configDevices.addDevice(new Devices(machineId, device.getDeviceId(),
					device.getSupplier(),
					device.getModel(),
					device.getVersion()));	
		}
		
		logger.error("client.getDatabase="+ (StringUtils.isBlank(dbName) ? DEFAULT_DB_NAME : dbName));
		// Overwrites the database picked in the constructor, falling back to DEFAULT_DB_NAME when
		// dbName is blank.
		database = client.getDatabase(StringUtils.isBlank(dbName) ? DEFAULT_DB_NAME : dbName);
		
		logger.error("OK!");
	
		try {
			if (database.getCollection(COLLATION_CONFIG_VARIABLES) == null) {
				logger.error("creo "+ COLLATION_CONFIG_VARIABLES);
				database.createCollection(COLLATION_CONFIG_VARIABLES);
				logger.error("ok!");
			}
			if (database.getCollection(COLLATION_CONFIG_VAR_EVENTS) == null) {

				logger.error("creo "+ COLLATION_CONFIG_VAR_EVENTS);
				database.createCollection(COLLATION_CONFIG_VAR_EVENTS);
				logger.error("ok!");
			}
			if (database.getCollection(COLLATION_CONFIG_DEVICE) == null) {
				
				logger.error("creo "+ COLLATION_CONFIG_DEVICE);
				database.createCollection(COLLATION_CONFIG_DEVICE);
				logger.error("ok!");		
			}
		} catch (Exception e) {
			// Any exception from these collection checks is replaced by this fixed message, and
			// the original exception is not attached.
			throw new Exception("La stringa di connessione è corretta. Il database non esiste, verrà creato un nuovo database con questo nome e sarà utilizzato questo!");
		}
		
		logger.error("Database "+ database.getName() +" OK!");
		
		MongoCollection<Document> collectionConfigVariables = database.getCollection(COLLATION_CONFIG_VARIABLES);
		// countDocuments sends a command to the server for each collection, here only to log the
		// counts.
		logger.error("collectionConfigVariables="+ collectionConfigVariables.countDocuments());
		MongoCollection<Document> collectionConfigVarEvents = database.getCollection(COLLATION_CONFIG_VAR_EVENTS);
		logger.error("collectionConfigVarEvents="+ collectionConfigVarEvents.countDocuments());
		MongoCollection<Document> collectionConfigDevice = database.getCollection(COLLATION_CONFIG_DEVICE);
		logger.error("collectionConfigDevice="+ collectionConfigDevice.countDocuments());
		
		logger.error("Inserisco configVariables");
		logger.error(gson.toJson(configVariables));
		// insertOne adds a new document on every run, so repeated copies accumulate documents
		// instead of replacing earlier ones. The object goes through Gson JSON and Document.parse
		// to become BSON.
		collectionConfigVariables.insertOne(Document.parse(gson.toJson(configVariables)));
		
		logger.error("Inserisco configEvents");
		logger.error(gson.toJson(configEvents));
		collectionConfigVarEvents.insertOne(Document.parse(gson.toJson(configEvents)));
		
		logger.error("Inserisco configDevices");
		logger.error(gson.toJson(configDevices));
		collectionConfigDevice.insertOne(Document.parse(gson.toJson(configDevices)));
		
	}
	
	// UTILITY STRINGS
	
	/**
	 * Removes leading and trailing whitespaces, it is null safe.
	 * @param s string to be stripped
	 * @return "" if s parameter is null or blank, a trimmed string otherwise.
	 */
	protected static String stripToEmpty(String s) {
		// Examples: "  host " gives "host", while "   " and null both give "".
		return StringUtils.isBlank(s) ? "" : s.trim();
	}
	
}
