/*
 * Validates MongoDB connection parameters and, on request, copies the local variable, event and
 * device configuration into three MongoDB collections. The constructor normalizes its inputs,
 * takes credentials either from its arguments or from a remote lookup keyed by wallixAccount,
 * builds an SRV connection string and creates the client. When copyConfig is true it calls
 * copyConfig before closing the client, so that copy runs on the client the constructor opened.
 * copyConfig gathers per-variable metadata from XvarService into maps keyed by global id and
 * passes them, with items, events and devices, to copyVarsEventsDevicesConfig, which serializes
 * each group with Gson and inserts it as one document. Every constructor failure closes the client
 * and is rethrown as a plain Exception carrying code and message.
 */
package com.dranomex.weblogger.services.mongodb;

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
import com.mongodb.connection.ClusterSettings;
import com.mongodb.connection.SocketSettings;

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

public class MongodbService {
	
	public static int DUPLICATE_KEY_ERROR_CODE = 2627;
	
	private static final Logger logger = LoggerFactory.getLogger(MongodbService.class);

	private String address;
	private String user;
	private String password;
	private String wallixAccount;
	private MongoClient client = null;
	private MongoDatabase database = null;
	/**
	 * Host name from SystemUtils.getSystemName(), stamped on every variable, event and device
	 * record that copyVarsEventsDevicesConfig writes.
	 */
	private String machineId;
	private String dbName;
	
	/**
	 * Names of the three collections that copyVarsEventsDevicesConfig creates and fills.
	 */
	public static final String COLLATION_CONFIG_VAR_EVENTS = "CONFIG_EVENTS";
	public static final String COLLATION_CONFIG_VARIABLES = "CONFIG_VARIABLES";
	public static final String COLLATION_CONFIG_DEVICE = "CONFIG_DEVICE";
	/**
	 * Database used by copyVarsEventsDevicesConfig when dbName is blank.
	 */
	public static final String DEFAULT_DB_NAME = "dranomex";

	
	public final static String COLLATION_ALARMS = "ALARMS";
	public final static String COLLATION_EVENTS = "EVENTS";
	public final static String COLLATION_TELEMETRY = "TELEMETRY";
	public final static String COLLATION_OTHERS = "OTHERS";
	
	
	/**
	 * Preconditions: address must be non-blank. user must be non-blank unless wallixAccount is
	 * set, in which case the lookup must return a non-empty user. copyConfig must be non-null.
	 */
	public MongodbService(String address, String dbName, String user, String password, String wallixAccount, Boolean copyConfig) throws Exception {
		
		 this.address = stripToEmpty(address);
		 this.wallixAccount = stripToEmpty(wallixAccount);
		 this.dbName = stripToEmpty(dbName);
		 this.machineId = SystemUtils.getSystemName();
		 
		 // Tested on the raw argument, so in this branch the remote lookup replaces any user and
		 // password passed in.
		 if(!StringUtils.isEmpty(wallixAccount)) { // Recupero le credenziali di Mongodb tramite il wallix		 	
			this.user = Wall4iotRequests.retrieveUserFromWallixServer(wallixAccount);
		 	this.password = Wall4iotRequests.retrievePasswordFromWallixServer(wallixAccount);
		 	if(StringUtils.isEmpty(this.user)) {
		 		throw new IllegalArgumentException("Impossibile raggiungere il servizio Wallix per ottenere le credenziali");
		 	}
		 } else { // utilizzo le credenziali di Mongodb passate come parametri
		     this.user = stripToEmpty(user);
		     this.password = stripToEmpty(password);
			
		 }
		 
		 if (this.address.isEmpty()) {
	            throw new IllegalArgumentException("Il parametro 'Indirizzo' non può essere vuoto");
	        }

		if (this.user.isEmpty() && StringUtils.isEmpty(this.wallixAccount)) {
			throw new IllegalArgumentException("Il parametro 'Nome utente' non può essere vuoto");
		}

        try {
        	// User and password are percent-encoded, so ':', '@' or '/' in them do not change how
        	// the string is parsed.
        	ConnectionString connectionString = new ConnectionString("mongodb+srv://" + URLEncoder.encode(this.user, "UTF-8").replace("+", "%20") + ":" + URLEncoder.encode(this.password, "UTF-8").replace("+", "%20") + "@" + this.address + "/?retryWrites=true&w=majority");
        	// versione senza password, usata nei log e nei messaggi di errore
        	String redactedConnectionString = "mongodb+srv://" + this.user + ":****@" + this.address + "/?retryWrites=true&w=majority";
        	
        	logger.error("Testo la connessione Mongodb");
        	
        	// Connect, read and server-selection timeouts are all two minutes, which bounds how
        	// long a driver operation waits for the cluster.
        	MongoClientSettings s = MongoClientSettings.builder().applyToSocketSettings(builder ->
            { builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES); }).

            applyToClusterSettings(builder ->
            builder.serverSelectionTimeout(2, TimeUnit.MINUTES)).
            applyConnectionString(connectionString).build();
        	
			client = MongoClients.create(s);
			
			if(client!=null) {
				// With an empty dbName no database is selected here; copyVarsEventsDevicesConfig
				// selects its own and falls back to DEFAULT_DB_NAME.
				if(!StringUtils.isEmpty(dbName)) {
					database = client.getDatabase(dbName);
					if(database==null) {
						throw new Exception("La stringa di connessione è corretta. Il database non esiste, verrà creato un nuovo database con questo nome e sarà utilizzato questo!");
					}
				}
			} else {
				throw new Exception("Il client Mongo non può essere istanziato. Controllare la stringa di connessione! connectionString="+redactedConnectionString);
			}
			logger.error("Connessione al db Mongodb, connectionString='{}', user='{}'", redactedConnectionString, this.user);
			
			// A null copyConfig fails on unboxing and ends in the generic catch below. The client is
			// closed before returning, after the copy when true, so when false the instance only
			// validates the parameters.
			if(copyConfig) {
				copyConfig();
				client.close();
			} else {
				if(client!=null) client.close();
			}
			
		} catch (MongoSecurityException e) {
			// Each catch below closes the client and rethrows a plain Exception, so callers get
			// only text. MongoSecurityException covers rejected credentials,
			// MongoConfigurationException covers bad configuration such as an unresolvable SRV
			// host, and MongoCommandException covers an error reply from the server.
			int errorCode = e.getCode();
			String errorMessage = e.getMessage();

			logger.error("code="+errorCode+", message="+errorMessage);
			if(client!=null) client.close();
			throw new Exception("code="+errorCode+", message="+errorMessage);
		} catch (MongoConfigurationException e) {		
			int errorCode = e.getCode();
			String errorMessage = e.getMessage();

			logger.error("code="+errorCode+", message="+errorMessage);
			if(client!=null) client.close();
			throw new Exception("code="+errorCode+", message="+errorMessage);
		} catch (MongoCommandException e) {			
			int errorCode = e.getErrorCode();
			String errorMessage = e.getErrorMessage();

			logger.error("code="+errorCode+", message="+errorMessage);
			if(client!=null) client.close();
			throw new Exception("code="+errorCode+", message="+errorMessage);
		} catch (Exception e) {
			logger.error("ERROR="+e);
			String errorMessage = e.getMessage();
			logger.error("message="+errorMessage);
			if(client!=null) client.close();
			throw new Exception("message="+errorMessage);
		}
	}

	/**
	 * Reads XcfgService and XvarService from WebLoggerRegistry, so both must be registered before
	 * the call; it also needs the client that the constructor opens.
	 */
	public void copyConfig() throws Exception {
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		// Copia configurazione file xvar su Mongodb
		Map<String, String> engUnits = new HashMap<String, String>();
		Map<String, String> blockNames = new HashMap<String, String>();
		Map<String, String> decodes = new HashMap<String, String>();
		Map<String, String> categories = new HashMap<String, String>();
		// Only ids returned by getGlobalIds(false) get map entries; an item whose global id is not
		// listed gets null block, unit, category and decode when it is looked up later.
		for (String globalId : xvarService.getGlobalIds(false)) {
			 Set<String> category = xvarService.getVariableCategories(globalId);
		        String concatCategoria = "";
		        if (category != null && !category.isEmpty()) {
		            
		            for (String s: category) {
		                concatCategoria += s + ",";
		            }
		            // Drops the trailing comma: categories {A, B} give "A,B," and then "A,B", in
		            // the Set's iteration order. A null or empty set leaves "".
		            concatCategoria = concatCategoria.substring(0, concatCategoria.length() - 1);

		        }
			try {
				 categories.put(globalId,concatCategoria);
				engUnits.put(globalId, xvarService.getVariableEngUnit(globalId));
				blockNames.put(globalId, xvarService.getVariableBlockName(globalId));
				Decode decode = xvarService.getXmodVariable(xvarService.getItem(globalId)).getDecode();
				if (decode != null) {
					StringBuilder sb = new StringBuilder();
					// Pairs are joined as in=out with commas, so values 0→OFF and 1→ON give
					// "0=OFF,1=ON"; a null decode stores null instead.
					for (Value value: decode.getValue()) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(value.getIn()).append("=").append(value.getOut());
					}
					decodes.put(globalId, sb.toString());
				} else {
					decodes.put(globalId, null);
				}
			}  catch (Throwable t) {
				logger.error("Errore durante la richiesta info variabile", t);
				throw new Exception("message="+t.getMessage());
			}
		}

		// Each variable record later reads these maps using its own global id.
		copyVarsEventsDevicesConfig(machineId, xvarService.getItems(), engUnits, blockNames, categories, decodes, xvarService.getAllEvents(false), xcfgService.getDevices());
	}

	//Aggiunge la config delle variabili xvar, eventi xvar ed impianto su Mongodb
	private void copyVarsEventsDevicesConfig(String machineId, List<Item> variables, Map<String, String> engUnits, Map<String, String> blockNames, Map<String, String> categories, Map<String, String> decodes, List<Event> events, List<Device> devices) throws Exception {

    	Gson gson = new Gson();

    	logger.error("Copia variabili xvar config su Mongodb ");
    	// The three loops only build in-memory aggregates; nothing reaches the database until all
    	// of them are complete.
    	ConfigVariable configVariables = new ConfigVariable();
    	for (Item item : variables) {
    		XvarElement variable = item.getXvarElement();
			String id = variable.getGlobalId();			
				// The variable's description is stored in the variableName field.
				configVariables.addVariable(new Variables(machineId, variable.getDeviceId(), blockNames.get(id), categories.get(id), variable.getVariableId(), variable.getDescription(), engUnits.get(id), variable.isEnabled(), decodes.get(id)));					
		}
    	
    	logger.error("Copia eventi xvar config su Mongodb");
    	ConfigEvent configEvents = new ConfigEvent();
		for (Event e : events) {
			configEvents.addEvents(new Events(machineId, e.getEventId(),e.getName(), e.getType(), e.getCondition(),e.getSnapshotGlobalIds()));
		}

    	logger.error("Copia devices xcfg config su Mongodb");
		ConfigDevice configDevices = new ConfigDevice();
		for (Device d : devices) {
			configDevices.addDevice(new Devices(machineId, d.getDeviceId(), d.getSupplier(), d.getModel(), d.getVersion()));
		}

		logger.error("client.getDatabase="+(StringUtils.isBlank(dbName) ? DEFAULT_DB_NAME : dbName));
		// Replaces any database selected in the constructor; a blank dbName maps to "dranomex".
		database = client.getDatabase(StringUtils.isBlank(dbName) ? DEFAULT_DB_NAME : dbName);
		logger.error("OK!");
		// Any exception while checking or creating the collections is rethrown with a fixed
		// message that does not carry the driver's error.
		try {
			if(database.getCollection(COLLATION_CONFIG_VARIABLES)==null) {
				logger.error("creo "+COLLATION_CONFIG_VARIABLES);
				database.createCollection(COLLATION_CONFIG_VARIABLES);
				logger.error("ok!");
			}
			if(database.getCollection(COLLATION_CONFIG_VAR_EVENTS)==null) {
				logger.error("creo "+COLLATION_CONFIG_VAR_EVENTS);
				database.createCollection(COLLATION_CONFIG_VAR_EVENTS);
				logger.error("ok!");
			}
			if(database.getCollection(COLLATION_CONFIG_DEVICE)==null) {
				logger.error("creo "+COLLATION_CONFIG_DEVICE);
				database.createCollection(COLLATION_CONFIG_DEVICE);
				logger.error("ok!");
			}
		} catch(Exception e) {
			throw new Exception("La stringa di connessione è corretta. Il database non esiste, verrà creato un nuovo database con questo nome e sarà utilizzato questo!");
		}
		logger.error("Database "+ database.getName()+" OK!");


		// Counts are only logged. The inserts below add to the documents already present and do
		// not replace them.
		MongoCollection<Document> collectionConfigVariables = database.getCollection(COLLATION_CONFIG_VARIABLES);
		logger.error("collectionConfigVariables="+collectionConfigVariables.countDocuments());
		MongoCollection<Document> collectionConfigVarEvents = database.getCollection(COLLATION_CONFIG_VAR_EVENTS);
		logger.error("collectionConfigVarEvents="+collectionConfigVarEvents.countDocuments());
		MongoCollection<Document> collectionConfigDevice = database.getCollection(COLLATION_CONFIG_DEVICE);
		logger.error("collectionConfigDevice="+collectionConfigDevice.countDocuments());


		logger.error("Inserisco configVariables");
		logger.error(gson.toJson(configVariables));
		// The whole aggregate becomes one document: Gson serializes it to JSON and Document.parse
		// turns that into BSON, so each call adds one new snapshot per collection.
		collectionConfigVariables.insertOne(Document.parse(gson.toJson(configVariables)));

		logger.error("Inserisco configEvents");
		logger.error(gson.toJson(configEvents));
		collectionConfigVarEvents.insertOne(Document.parse(gson.toJson(configEvents)));

		logger.error("Inserisco configDevices");
		logger.error(gson.toJson(configDevices));
		collectionConfigDevice.insertOne(Document.parse(gson.toJson(configDevices)));

	}
    
    /**
     * Blank or null gives "", anything else is trimmed: "  host " becomes "host".
     */
    protected static String stripToEmpty(final String str) {
        return StringUtils.isBlank(str) ? "" : str.trim();
    }
}
