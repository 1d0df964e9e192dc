/*
 * Defines a flat set of public static final constants, almost all String literals whose text reads
 * as a lookup key, so that code elsewhere can refer to one shared spelling of each key instead of
 * retyping it. The class has no methods and no instance state, and one nested class adds a further
 * key. Each String constant here is initialised from a literal and so is a compile-time constant:
 * Java copies its text into every class that reads it, and a changed value reaches those classes
 * only when they are recompiled. Nothing checks that values are unique, so two names with the same
 * text would both compile and silently refer to the same key.
 */
package com.dranomex.weblogger.constants;

/**
 * Declared abstract, so it cannot be created with new; it can still be subclassed, and a subclass
 * would inherit every constant by its simple name.
 */
public abstract class Constants {

	
	
	/**
	 * The first group mixes key styles: dotted lower-case paths such as "modbusGW.enabled" sit
	 * next to plain camel-case words. Changing any value changes the key itself, so anything
	 * looked up by the old text no longer matches, while renaming the Java constant alone changes
	 * nothing at run time.
	 */
	public static  final String DEFAULT_CSS="defaultCSS";
	public static  final String MODBUS_GW_ENABLED="modbusGW.enabled";
	public static  final String REGISTERED_PROTOCOLS = "registeredProtocols";	
	public static final String APP_VERSION = "app.version";	
	public static final String CLIENT_VERSION = "client.version";	
	public static final String SN = "sn";
	public static final String HW_MODEL = "hw.model";
	public static final String LAST_DEVICES_MOD_DATE = "devices.lastDeviceModificationDate";	
	/**
	 * Holds only the name of a key, not a password; the same is true of every PASSWORD, SECRET,
	 * TOKEN and KEY constant in this class.
	 */
	public static final String ZIP_PASSWORD = "zipfile.password";	
	public static final String EVENT = "event";	
	public static final String EVENT_ACTION = "event_action";	
	/**
	 * These keys share the "remoteBackup.ftp." prefix in their values; keeping that prefix on new
	 * entries keeps them grouped with the rest when keys are listed or searched by text.
	 */
	public static final String REMOTE_BACKUP_FTP_ENABLE = "remoteBackup.ftp.enable";
	public static final String REMOTE_BACKUP_FTP_SERVERNAME = "remoteBackup.ftp.serverName";
	public static final String REMOTE_BACKUP_FTP_PORT = "remoteBackup.ftp.port";
	public static final String REMOTE_BACKUP_FTP_USERNAME = "remoteBackup.ftp.username";
	public static final String REMOTE_BACKUP_FTP_PASSWORD = "remoteBackup.ftp.password";	
	/**
	 * PASSWORD and PASSWORD_CRYPT are two distinct keys with different text, so a value stored
	 * under one is not found by a lookup using the other.
	 */
	public static final String REMOTE_BACKUP_FTP_PASSWORD_CRYPT = "remoteBackup.ftp.passwordCrypt";
	public static final String REMOTE_BACKUP_FTP_STARTTIME = "remoteBackup.ftp.starttime";
	/**
	 * The three STARTTIME and LAST_ROWID_BACKUPPED pairs follow one pattern,
	 * "remoteBackup.<target>.starttime" and "remoteBackup.<target>.lastRowIdBackupped". A new
	 * target that copies the pattern stays consistent with these three.
	 */
	public static final String REMOTE_BACKUP_FTP_LAST_ROWID_BACKUPPED = "remoteBackup.ftp.lastRowIdBackupped";
	public static final String REMOTE_BACKUP_DROPBOX_STARTTIME = "remoteBackup.dropbox.starttime";
	public static final String REMOTE_BACKUP_DROPBOX_LAST_ROWID_BACKUPPED = "remoteBackup.dropbox.lastRowIdBackupped";
	public static final String REMOTE_BACKUP_ONEDRIVE_STARTTIME = "remoteBackup.onedrive.starttime";
	public static final String REMOTE_BACKUP_ONEDRIVE_LAST_ROWID_BACKUPPED = "remoteBackup.onedrive.lastRowIdBackupped";
	public static final String REMOTE_BACKUP_FTP_ENABLE_LOG_DATA = "remoteBackup.ftp.enableLogData";
	/**
	 * The only member whose type is not String: a boxed Boolean set to true, holding a value
	 * rather than a key name. Because it is not a compile-time constant it is not inlined into
	 * callers; it is read when this class is initialised. Unboxing it yields true.
	 */
	public static final Boolean REMOTE_BACKUP_FTP_ENABLE_LOG_DATA_DEFAULT = true;
	
	/**
	 * Its value starts with "ftpBackup." rather than the "remoteBackup.ftp." prefix used above, so
	 * a search by that prefix does not find it.
	 */
	public static final String BACKUP_MAX_RECORDS = "ftpBackup.maxRecords";
	public static final String ALARM_THREADS = "alarm.threads";
	public static final String ONLINESCAN_INITIALDELAY = "onlineScan.initialDelay";
	public static final String LICENSE_EXP_CHECK_DELAY = "licenseExpCheck.delay";
	
	public static final String DROPBOX_APP_KEY = "dropbox.appKey";
	public static final String DROPBOX_APP_SECRET = "dropbox.appSecret";
	public static final String DROPBOX_AUTH_TOKEN = "dropbox.authToken";
	public static final String REMOTE_BACKUP_DBX_FOLDER = "remoteBackup.dbx.folder";
	public static final String REMOTE_BACKUP_DBX_ENABLED = "remoteBackup.dbx.enabled";
	public static final String REMOTE_BACKUP_DBX_PART_PROGRAMS_SYNC_ENABLED = "remoteBackup.dbx.partprograms.enabled";
	/**
	 * The value sits under "remoteBackup.dbx." even though the constant name has no DBX part; the
	 * same holds for the two constants after it. Go by the value text when tracing where these
	 * keys are stored.
	 */
	public static final String REMOTE_BACKUP_FANUC_PART_PROGRAMS_ENABLED = "remoteBackup.dbx.fanuc.partProgramSync.enabled";
	public static final String REMOTE_BACKUP_HEIDENHAIN_PART_PROGRAMS_ENABLED= "remoteBackup.dbx.heidenhain.partProgramSync.enabled";
	public static final String REMOTE_BACKUP_SIEMENS_PART_PROGRAMS_ENABLED= "remoteBackup.dbx.siemens.partProgramSync.enabled";
	public static final String MS_LOGIN_ROOT = "ms.login.root";
	
	/**
	 * The MSGRAPH_ names and their "msgraph." values line up one to one, including separate keys
	 * for the access token and the refresh token.
	 */
	public static final String MSGRAPH_APP_KEY = "msgraph.appKey";
	public static final String MSGRAPH_CLIENT_SECRET = "msgraph.clientSecret";
	public static final String MSGRAPH_REDIRECT_URI = "msgraph.redirectUri";
	public static final String MSGRAPH_PART_PROGRAM_SYNC_ENABLED = "msgraph.partProgramSyncEnabled";
	public static final String MSGRAPH_ROOT = "msgraph.root";
	public static final String MSGRAPH_ACCESS_TOKEN = "msgraph.accessToken";
	public static final String MSGRAPH_REFRESH_TOKEN= "msgraph.refreshToken";
	/**
	 * The three ONEDRIVE_BUSINESS keys use "remoteBackup.onedrive.business.", a deeper path than
	 * REMOTE_BACKUP_ONEDRIVE_STARTTIME, so the two families do not share one prefix.
	 */
	public static final String REMOTE_BACKUP_ONEDRIVE_BUSINESS_FOLDER = "remoteBackup.onedrive.business.folder";
	public static final String REMOTE_BACKUP_ONEDRIVE_BUSINESS_DEFAULT_FOLDER_TEMPLATE = "remoteBackup.onedrive.business.default.folder.template";
	public static final String REMOTE_BACKUP_ONEDRIVE_BUSINESS_ENABLED = "remoteBackup.onedrive.business.enabled";
	
	public static final String APP_TITLE = "app.title";
	/**
	 * From here the IOTHUB_ names map to values under "azure." rather than "iothub.", so a text
	 * search for the name prefix will not find the stored keys.
	 */
	public static final String IOTHUB_SERVICE_ENABLED = "azure.serviceEnabled";
	public static final String IOTHUB_CONNECTION_STRING = "azure.connectionString";
	public static final String IOTHUB_HOST_NAME = "azure.hostName";
	public static final String IOTHUB_DEVICE_ID = "azure.deviceID";
	public static final String IOTHUB_DEVICE_PRIMARY_KEY = "azure.devicePrimaryKey";
	public static final String IOTHUB_LOG_TIME = "azure.logTime";
	public static final String IOTHUB_SEND_TIME = "azure.sendTime";
	public static final String IOTHUB_DATA_SAVER_MOD = "azure.dataSaverModEnabled";
	public static final String IOTHUB_CONNECTION_STR_TO_HUB = "azure.connectionStringToHub";
	public static final String IOTHUB_ALARM_TIME_DELAY = "azure.alarmTimeDelay";
	public static final String IOTHUB_PREF_MESSAGE_SIZE = "azure.preferredMessageSize";
	public static final String IOTHUB_SHORT_TELEMETRY_MESSAGE = "azure.shortTelemetryMessage";
	public static final String IOTHUB_SEND_JSON_TIME_SERIES = "azure.sendJsonTimeSeriesEnabled";
	public static final String IOTHUB_ONLY_STREAMING_MESSAGES = "azure.onlyStreamingMessagesEnabled";
	/**
	 * The "InMB" suffix puts the unit in the key text; any code that reads this key treats its
	 * number as megabytes.
	 */
	public static final String IOTHUB_MAX_TABLE_SIZE_IN_MB = "azure.maxTableSizeInMB";
	
	/**
	 * FANUC and SIEMENS each get a FOLDER_ON_ISS key whose value ends in "parProgramsFolderOnISS",
	 * plus ON_CNC and SYNC_TIMER keys; HEIDENHAIN has WORKING_DIRECTORY keys for both sides but no
	 * FOLDER_ON_ISS.
	 */
	public static final String FANUC_FOLDER_ON_ISS = "fanuc.parProgramsFolderOnISS";
	public static final String FANUC_WORKING_DIRECTORY_ON_CNC = "fanuc.workingDirectoryOnCNC";
	public static final String FANUC_SYNC_TIMER = "fanuc.syncTimer";
	public static final String HEIDENHAIN_WORKING_DIRECTORY_ON_ISS = "heidenhain.workingDirectoryOnISS";
	public static final String HEIDENHAIN_WORKING_DIRECTORY_ON_CNC = "heidenhain.workingDirectoryOnCNC";
	public static final String HEIDENHAIN_SYNC_TIMER = "heidenhain.syncTimer";
	
	public static final String SIEMENS_WORKING_DIRECTORY_ON_ISS = "siemens.workingDirectoryOnISS";
	public static final String SIEMENS_WORKING_DIRECTORY_ON_CNC = "siemens.workingDirectoryOnCNC";
	/**
	 * Placed among the SIEMENS keys, but its value "iss.sharedfolder" has no siemens prefix.
	 */
	public static final String ISS_SHARED_FOLDER = "iss.sharedfolder";
	public static final String SIEMENS_SYNC_TIMER = "siemens.syncTimer";
	public static final String SIEMENS_FOLDER_ON_ISS = "siemens.parProgramsFolderOnISS";
	public static final String FANUC_ONEDRIVE_REMOTE_UPLOAD_FOLDER = "fanuc.onedriveUploadFolder";
	/**
	 * Uses its own "siemenscn." prefix, separate from the "siemens." keys above.
	 */
	public static final String SIEMENS_CN_SYNC_ENABLE = "siemenscn.sync.enable";
	

	/**
	 * From here the values drop the dotted form and become single camel-case words.
	 */
	public static final String FIRST_AVAILABLE_SERVICE_INDEX = "firstAvailableServiceIdx";
	public static final String DIRTY_LISTENER = "dirtyListener";
	public static final String AUTHORIZATION_SET = "authorizationSet";
	public static final String SELECTOR_TYPE = "selectorType";
	public static final String SERVICE_TYPE = "serviceType";
	public static final String SERVICE_REST_API = "serviceRestApi";
	public static final String EXCHANGE_FORMAT_REST_API = "exchangeFormatRestApi";
	/**
	 * The constant name says AWS but the value is "mqttMaxBufferSize"; the value is what matters
	 * at run time.
	 */
	public static final String AWS_MAX_BUFFER_SIZE = "mqttMaxBufferSize"; 
	
	/**
	 * IOTHUB, THINGWORX and VODAFONE each get the same four keys: MAX_BUFFER_SIZE,
	 * MAX_SENDABLE_MESSAGES, MSG_EXPIRE_TIMEOUT and CHECK_SPACE_ON_DB_TIMER. These IOTHUB values
	 * begin with "iothub", unlike the "azure." IOTHUB keys above.
	 */
	public static final String IOTHUB_MAX_BUFFER_SIZE = "iothubMaxBufferSize";
	public static final String IOTHUB_MAX_SENDABLE_MESSAGES = "iothubMaxSendableMessages";
	public static final String IOTHUB_MSG_EXPIRE_TIMEOUT = "iothubMsgExpireTimeout";
	public static final String IOTHUB_CHECK_SPACE_ON_DB_TIMER = "iothubCheckSpaceOnDbTimer";
	
	public static final String THINGWORX_MAX_BUFFER_SIZE = "thingworxMaxBufferSize";
	public static final String THINGWORX_MAX_SENDABLE_MESSAGES = "thingworxMaxSendableMessages";
	public static final String THINGWORX_MSG_EXPIRE_TIMEOUT = "thingworxMsgExpireTimeout";
	public static final String THINGWORX_CHECK_SPACE_ON_DB_TIMER = "thingworxCheckSpaceOnDbTimer";
	
	public static final String VODAFONE_MAX_BUFFER_SIZE = "vodafoneMaxBufferSize";
	public static final String VODAFONE_MAX_SENDABLE_MESSAGES = "vodafoneMaxSendableMessages";
	public static final String VODAFONE_MSG_EXPIRE_TIMEOUT = "vodafoneMsgExpireTimeout";
	public static final String VODAFONE_CHECK_SPACE_ON_DB_TIMER = "vodafoneCheckSpaceOnDbTimer";
		
	public static final String REST_WRITE_SLEEP_DELAY = "restWriteSleepDelay";
	
	/**
	 * FANUC, OPC and HEIDENHAIN each have SOCKET_ADDR, SOCKET_PORT, PATH_WIN and ROOT_FOLDER keys;
	 * MELDAS below has the first three but no ROOT_FOLDER.
	 */
	public static final String FANUC_COMMUNICATOR_SOCKET_ADDR = "fanucCommunicatorSocketAddr";
	public static final String FANUC_COMMUNICATOR_SOCKET_PORT = "fanucCommunicatorSocketPort";
	public static final String FANUC_COMMUNICATOR_PATH_WIN = "fanucCommunicatorPathWin";	
	public static final String FANUC_ROOT_FOLDER = "fanucRootFolder";
	/**
	 * Holds a literal address value rather than the name of a key, unlike the constants around it.
	 */
	public static final String LOCALHOST_ADDR = "127.0.0.1";
	
	public static final String OPC_COMMUNICATOR_SOCKET_ADDR = "opcCommunicatorSocketAddr";
	public static final String OPC_COMMUNICATOR_SOCKET_PORT = "opcCommunicatorSocketPort";
	public static final String OPC_COMMUNICATOR_PATH_WIN = "opcCommunicatorPathWin";
	public static final String OPC_ROOT_FOLDER = "opcRootFolder";
	
	public static final String HEIDENHAIN_COMMUNICATOR_SOCKET_ADDR = "heidenhainCommunicatorSocketAddr";
	public static final String HEIDENHAIN_COMMUNICATOR_SOCKET_PORT = "heidenhainCommunicatorSocketPort";
	public static final String HEIDENHAIN_COMMUNICATOR_PATH_WIN = "heidenhainCommunicatorPathWin";	
	public static final String HEIDENHAIN_ROOT_FOLDER = "heidenhainRootFolder";
	
	public static final String MELDAS_COMMUNICATOR_SOCKET_ADDR = "meldasCommunicatorSocketAddr";
	public static final String MELDAS_COMMUNICATOR_SOCKET_PORT = "meldasCommunicatorSocketPort";
	public static final String MELDAS_COMMUNICATOR_PATH_WIN = "meldasCommunicatorPathWin";	
	
	/**
	 * HEIDENHAINDNC has SERVER_SOCKET_HOST and SERVER_SOCKET_ADDR here, COMMUNICATOR keys just
	 * below, and SERVER_HOST and SERVER_PORT further down. All five carry different text, so pick
	 * the one that matches the key being read.
	 */
	public static final String HEIDENHAINDNC_SERVER_SOCKET_HOST = "heidenhaindncServerSocketHost";
	public static final String HEIDENHAINDNC_SERVER_SOCKET_ADDR = "heidenhaindncServerSocketAddr";
	public static final String HEIDENHAINDNC_COMMUNICATOR_SOCKET_ADDR = "heidenhaindncCommunicatorSocketAddr";
	public static final String HEIDENHAINDNC_COMMUNICATOR_SOCKET_PORT = "heidenhaindncCommunicatorSocketPort";
	public static final String HEIDENHAINDNC_COMMUNICATOR_PATH_WIN = "heidenhaindncCommunicatorPathWin";	
	
	/**
	 * Each SERVER_HOST and SERVER_PORT pair here has its own prefix, and some prefixes also have a
	 * SERVICE_PATH_WIN key.
	 */
	public static final String FOCAS_SERVER_HOST = "focasServerHost";
	public static final String FOCAS_SERVER_PORT = "focasServerPort";
	
	public static final String NIDAQMX_SERVER_HOST = "nidaqmxServerHost";
	public static final String NIDAQMX_SERVER_PORT = "nidaqmxServerPort";
	
	public static final String PVI_SERVER_HOST = "pviServerHost";
	public static final String PVI_SERVER_PORT = "pviServerPort";
	
	public static final String SELCA_SERVER_HOST = "selcaServerHost";
	public static final String SELCA_SERVER_PORT = "selcaServerPort";

	/**
	 * The FOCAS service path key stands apart from its host and port pair but follows the same
	 * "<prefix>ServicePathWin" form.
	 */
	public static final String FOCAS_SERVICE_PATH_WIN = "focasServicePathWin";
	
	public static final String MELDAS_SERVER_HOST = "meldasServerHost";	
	public static final String MELDAS_SERVER_PORT = "meldasServerPort";
	public static final String MELDAS_SERVICE_PATH_WIN = "meldasServicePathWin";
	
	public static final String HEIDENHAINDNC_SERVER_HOST = "heidenhaindncServerHost";
	public static final String HEIDENHAINDNC_SERVER_PORT = "heidenhaindncServerPort";
	public static final String HEIDENHAINDNC_SERVICE_PATH_WIN = "heidenhaindncServicePathWin";
	
	public static final String IRC5_SERVER_HOST = "irc5ServerHost";
	public static final String IRC5_SERVER_PORT = "irc5ServerPort";
	public static final String IRC5_SERVICE_PATH_WIN = "irc5ServicePathWin";
	

	/**
	 * Another HOST and ADDR pair, with the same form as the HEIDENHAINDNC socket keys.
	 */
	public static final String NGC_SERVER_SOCKET_HOST = "ngcServerSocketHost";
	public static final String NGC_SERVER_SOCKET_ADDR = "ngcServerSocketAddr";
	
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	
	/**
	 * The constant name and its value use different words: "PLACEHOLDERS" in the name,
	 * "sobstitutionParams" in the value.
	 */
	public static final String SOBSTITUTION_PLACEHOLDERS = "sobstitutionParams";
	
	
	//params
	public static final String URL = "genericUrl";
	/**
	 * These parameter keys, starting from URL, are short lower-case words such as "domain",
	 * "username" and "password". Being that generic, a map that also holds keys from elsewhere
	 * could contain the same word for a different meaning. URL is the exception: its value is
	 * "genericUrl".
	 */
	public static final String DOMAIN = "domain";
	public static final String PROGID = "progid";
	public static final String CLSID = "clsid";	
	public static final String SHARED_FOLDER = "sharedFolder";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String KEY = "key";
	public static final String SECRET = "secret";
	public static final String ENCRYPT = "encrypt";
	public static final String USE_MILO_READ = "useMiloRead";
	
	
	//params
			public static final String PATH = "path";
			/**
			 * The backup keys use snake_case ("backup_path"), while PATH itself is just "path".
			 * The two styles must be matched exactly when reading a stored parameter.
			 */
			public static final String BACKUP_PATH = "backup_path";
			public static final String BACKUP_ENABLED = "backup_enabled";
			public static final String BACKUP_USER = "backup_user";
			public static final String BACKUP_PASS = "backup_pass";
			public static final String BACKUP_PORT = "backup_port";
			public static final String BACKUP_DOMAIN = "backup_domain";
			public static final String REMOVE_ENABLED = "remove_enabled";
			public static final String EXTENSION = "extension";
			public static final String ONLINE_ENABLED = "online_enabled";
			public static final String IP = "ip";
			/**
			 * PORT and FTP_PORT are separate keys, so a value stored under "port" is not returned
			 * for "ftpPort".
			 */
			public static final String PORT = "port";
			public static final String FTP_PORT = "ftpPort";
			public static final String TOKEN = "token";
			/**
			 * TOKEN and TOKEN_OR_AUTHENTICATION differ in text, so code that finds one does not
			 * implicitly find the other.
			 */
			public static final String TOKEN_OR_AUTHENTICATION = "token_or_authentication";
			public static final String POLLER_CONFIG = "pollerConfig";
			
			
			//MELSEC
			public static final String MELSEC_MCASCIINET="melsecMcAsciiNet";
			
			/**
			 * The MELSEC keys, from MCASCIINET onward, all begin with "melsec" in camel case.
			 */
			public static final String MELSEC_1E="melsecMc1ENET";
			public static final String MELSEC_RACK="melsecRack";
			public static final String MELSEC_SLOT="melsecSlot";
			
			// Modbus
			public static final String MODBUS_INCAP = "modbusIncap";
			/**
			 * The two Modbus keys share the "modbus" value prefix.
			 */
			public static final String MODBUS_KEEPACTIVE = "modbusKeepactive";

			//javab-dnc params
			public static final String MACHINENAME= "machineName";
			/**
			 * These DNC keys, from MACHINENAME onward, are plain camel-case words without a
			 * protocol prefix.
			 */
			public static final String	TOMACHINE= "toMachine";
			public static final String	TOHOST= "toHost";
			public static final String   ENCRYPTIONPASSWORD = "encryptionPassword";
			public static final String   ENCRYPTIONPROTOCOL = "encryptionProtocol";
			public static final String	HASHPROTOCOL = "hashProtocol";
			public static final String	TRANSPORT = "transport";
			public static final String	PROTOCOLVERSION = "protocolVersion";
			
			/**
			 * Two numbered server-name keys; any further server would need a new constant, since
			 * nothing here builds the name from an index.
			 */
			public static final String SERVERNAME1 = "servername1";
			public static final String SERVERNAME2= "servername2";
			
			//Euromap
			 public static final String EUROMAP_SHARED_FOLDER   = "euromapConfig";
			 /**
			  * EUROMAP_SHARED_FOLDER has the value "euromapConfig" and EUROMAP_THROUGHT_FTP has
			  * "isFtp", so the values do not repeat the constant names. The two PART_PROGRAMS keys
			  * that follow have no euromap prefix.
			  */
			 public static final String EUROMAP_THROUGHT_FTP    = "isFtp";
			 public static final String PART_PROGRAMS_CONFIG    = "partProgramsConfig";
			 public static final String PART_PROGRAMS_DEVICE    = "partProgramsDevice";
			 
			//acoustic insight
		   public static final String ACOUSTIC_INSIGHT_FOLDER_NAME  = "acousticInsight_samples";
		   /**
		    * A path value with a leading slash, not a key; the folder-name constant just above is
		    * likewise a value. The keys after it are plain camel-case names.
		    */
		   public static final String ACOUSTIC_INSIGHT_DOWNLOAD_ENDPOINT  = "/acoustic_insight/download";
		   public static final String ACOUSTIC_INSIGHT_MIC_SAMPLERATE = "acousticInsightSampleRate";
		   public static final String ACOUSTIC_INSIGHT_MIC_BITDEPTH = "acousticInsightBitdepth";
		   public static final String ACOUSTIC_INSIGHT_MIC_CHANNELS = "acousticInsightMicChannels";
		   public static final String ACOUSTIC_INSIGHT_MAX_REC_SECONDS  = "acousticInsightMaxRecSeconds";
		   public static final String ACOUSTIC_INSIGHT_MAX_SIZE_ON_DISK_IN_MB  = "acousticInsightMaxSizeOnDiskInMB";

		   
			 public static final String CLOUDPORTAL_HOST  = "cloudportalHost";
			 public static final String CLOUDPORTAL_PORT  = "cloudportalPort";
		
			 /**
			  * These values are the constant names themselves in upper case, unlike the camel-case
			  * keys above them.
			  */
			 public static final String SAMPLING_PERIOD="SAMPLING_PERIOD";
			 public static final String MAX_OCCUPATION_DISK="MAX_OCCUPATION_DISK";
		
			 public static final String CLOUD_PORTAL_AUTH_API="CLOUD_PORTAL_AUTH_API";
			 /**
			  * Unlike its neighbours this holds a full web address, not a key. It ends with a
			  * query parameter name followed by "=", so whatever string is concatenated after it
			  * becomes that parameter's value. The constant does no encoding, so any text with
			  * reserved characters has to be encoded before it is appended.
			  */
			 public static final String CLOUD_PORTAL_URL_AUTH_API= "https://cloud.vendor.example/ws/rest/api/v2/manageuser/getAuthorizationMachineId?machineid=";
			 /**
			  * The values carry an extra "_INVENT" part that the constant names leave out, for
			  * example VODAFONE_HOST holds "VODAFONE_INVENT_HOST".
			  */
			 public static final String VODAFONE_HOST  = "VODAFONE_INVENT_HOST";
			 public static final String VODAFONE_PORT  = "VODAFONE_INVENT_PORT";
			 public static final String VODAFONE_APPKEY = "VODAFONE_INVENT_APPKEY";
			 
			 //leonardo-dnc params
			 public static final String LEONARDO_DNC_TRANSPORT  = "LEONARDO_DNC_TRANSPORT";
			 /**
			  * The LEONARDO keys are upper-case values identical to their names, following the
			  * same style as SAMPLING_PERIOD.
			  */
			 public static final String LEONARDO_DNC_HOST  = "LEONARDO_DNC_HOST";
			 public static final String LEONARDO_DNC_PORT  = "LEONARDO_DNC_PORT";
			 public static final String LEONARDO_CLIENT_ID  = "LEONARDO_CLIENT_ID";
			 public static final String LEONARDO_CLIENT_SECRET  = "LEONARDO_CLIENT_SECRET";
			 
			 /**
			  * Upper-case keys identical to their names.
			  */
			 public static final String SAVE_BUTTON = "SAVE_BUTTON";
			 public static final String FILE_NAME = "FILE_NAME";
			 
			 
			 //Local 
			 public static final String WRITTEN_DRIVER = "WRITTEN_DRIVER";
			 /**
			  * MODE, and WRITTEN_DRIVER before it, are upper-case keys identical to their names.
			  */
			 public static final String MODE = "MODE";
			 
			 /**
			  * "final static" is the same as "static final" in Java. These WRITE_ values run the
			  * words together with no separator, so "WRITEUSER" and "WRITE_USER" are different
			  * keys.
			  */
			 public final static  String WRITE_USER="WRITEUSER";
			 public final static String WRITE_PASS="WRITEPASS";
			 public final static String WRITE_DOMAIN="WRITEDOMAIN";
			 
			 public final static String WRITE_PROTOCOLVERSION="WRITEPROTOCOLVERSION";
			 /**
			  * It sits among the WRITE keys but is distinct from the snake_case BACKUP_ keys
			  * above, such as "backup_port".
			  */
			 public final static String BACKUP_PROTOCOLVERSION="BACKUPPROTOCOLVERSION";
			 public final static String WRITE_PATH="WRITEPATH";
			 public final static String WRITE_PORT="WRITEPORT";
			 public final static String WRITE_EXTENSION="WRITEEXTENSION";
			 public final static String WRITE_TEMPLATE="WRITETEMPLATE";
			 
			 public final static String READ_ENABLED="READ_ENABLED";
			 
			 /**
			  * The value drops the underscores that the constant name has.
			  */
			 public final static String REMEMBER_LAST_RAW_READ="REMEMBERLASTRAWREAD";
			 
			 /**
			  * A camel-case key in the middle of upper-case neighbours; match its case exactly.
			  */
			 public final static String FILE_POLLER_CONFIG_SERIALIZED="filePollerConfigSerialized";
			 
			 
			 
			 /**
			  * A dotted lower-case key, in the style of the first group rather than its
			  * neighbours.
			  */
			 public final static String RIGHTS_LABEL="cloud.service.rights";
			 /**
			  * The part-program keys follow "<prefix>PartProgramConfig", each with a different
			  * prefix; a new one that keeps the pattern stays distinguishable from the rest.
			  */
			 public final static String FANUC_PART_PROGRAM="fanucPartProgramConfig";
			 public final static String MELDAS_PART_PROGRAM="meldasPartProgramConfig";
			 public final static String NETFOLDER_PART_PROGRAM="netfolderPartProgramConfig";
			 public final static String OPCUA_PART_PROGRAM="opcuaPartProgramConfig";
			 public final static String ISAC_PART_PROGRAM="isacPartProgramConfig";
			 public final static String HEIDENHAIN_PART_PROGRAM="heidenhainPartProgramConfig";
			 public final static String HEIDENHAIN_DNC_PART_PROGRAM="heidenhaindncPartProgramConfig";			 
			 public final static String FTP_PART_PROGRAM="ftpPartProgramConfig";
			 public final static String SFTP_PART_PROGRAM="sftpPartProgramConfig";
			 public final static String MITSUBISHIDNC_PART_PROGRAM="mitsubishidncPartProgramConfig";
			 public final static String SIEMENS_PART_PROGRAM="siemensPartProgramConfig";
			 public static final String FOCAS_PART_PROGRAM = "focasPartProgramConfig";
			 public static final String IRC5_PART_PROGRAM = "irc5PartProgramConfig";
			 
			 /**
			  * IOTHUB sets the seven-key pattern shared by most groups below: TAB_ID,
			  * SERVICE_CONFIG, DIRTY_LISTENER, BUTTON_BAR, REMOVE_NOTIFIER, NEW_PANEL and
			  * USED_PORTS. Each value is its group prefix followed by the suffix in camel case.
			  */
			 public static final String IOTHUB_TAB_ID  = "iothubTabId";
			 public static final String IOTHUB_SERVICE_CONFIG  = "iothubServiceConfig";
			 public static final String IOTHUB_DIRTY_LISTENER  = "iothubDirtyListener";
			 public static final String IOTHUB_BUTTON_BAR  = "iothubButtonBar";
			 public static final String IOTHUB_REMOVE_NOTIFIER  = "iothubRemoveNotifier";
			 public static final String IOTHUB_NEW_PANEL  = "iothubNewPanel";
			 public static final String IOTHUB_USED_PORTS  = "iothubUsedPorts";
			 
			 public static final String MQTT_TAB_ID  = "mqttTabId";
			 public static final String MQTT_SERVICE_CONFIG  = "mqttServiceConfig";
			 public static final String MQTT_DIRTY_LISTENER  = "mqttDirtyListener";
			 public static final String MQTT_BUTTON_BAR  = "mqttButtonBar";
			 public static final String MQTT_REMOVE_NOTIFIER  = "mqttRemoveNotifier";
			 public static final String MQTT_NEW_PANEL  = "mqttNewPanel";
			 public static final String MQTT_USED_PORTS  = "mqttUsedPorts";
			 /**
			  * An eighth key that only the MQTT group has.
			  */
			 public static final String MQTT_QOS  = "mqttQos";
			 
			 public static final String TEAMVIEWER_TAB_ID  = "teamviewerTabId";
			 public static final String TEAMVIEWER_SERVICE_CONFIG  = "teamviewerServiceConfig";
			 public static final String TEAMVIEWER_DIRTY_LISTENER  = "teamviewerDirtyListener";
			 public static final String TEAMVIEWER_BUTTON_BAR  = "teamviewerButtonBar";
			 public static final String TEAMVIEWER_REMOVE_NOTIFIER  = "teamviewerRemoveNotifier";
			 public static final String TEAMVIEWER_NEW_PANEL  = "teamviewerNewPanel";
			 public static final String TEAMVIEWER_USED_PORTS  = "teamviewerUsedPorts";
			 
			 public static final String CUMULOCITY_MQTT_TAB_ID  = "cumulocityMqttTabId";
			 public static final String CUMULOCITY_MQTT_SERVICE_CONFIG  = "cumulocityMqttServiceConfig";
			 public static final String CUMULOCITY_MQTT_DIRTY_LISTENER  = "cumulocityMqttDirtyListener";
			 public static final String CUMULOCITY_MQTT_BUTTON_BAR  = "cumulocityMqttButtonBar";
			 public static final String CUMULOCITY_MQTT_REMOVE_NOTIFIER  = "cumulocityMqttRemoveNotifier";
			 public static final String CUMULOCITY_MQTT_NEW_PANEL  = "cumulocityMqttNewPanel";
			 public static final String CUMULOCITY_MQTT_USED_PORTS  = "cumulocityMqttUsedPorts";
			 
			 public static final String IOTCENTRAL_TAB_ID  = "iotcentralTabId";
			 public static final String IOTCENTRAL_SERVICE_CONFIG  = "iotcentralServiceConfig";
			 public static final String IOTCENTRAL_DIRTY_LISTENER  = "iotcentralDirtyListener";
			 public static final String IOTCENTRAL_BUTTON_BAR  = "iotcentralButtonBar";
			 public static final String IOTCENTRAL_REMOVE_NOTIFIER  = "iotcentralRemoveNotifier";
			 public static final String IOTCENTRAL_NEW_PANEL  = "iotcentralNewPanel";
			 public static final String IOTCENTRAL_USED_PORTS  = "iotcentralUsedPorts";

			 public static final String SPLUNK_TAB_ID  = "splunkTabId";
			 public static final String SPLUNK_SERVICE_CONFIG  = "splunkServiceConfig";
			 public static final String SPLUNK_DIRTY_LISTENER  = "splunkDirtyListener";
			 public static final String SPLUNK_BUTTON_BAR  = "splunkButtonBar";
			 public static final String SPLUNK_REMOVE_NOTIFIER  = "splunkRemoveNotifier";
			 public static final String SPLUNK_NEW_PANEL  = "splunkNewPanel";
			 public static final String SPLUNK_USED_PORTS  = "splunkUsedPorts";
			 
			 public static final String AWS_TAB_ID  = "awsTabId";
			 /**
			  * An extra key placed inside the AWS seven-key pattern; the group also gains the
			  * keystore, trigger, policy and thing keys below.
			  */
			 public static final String AWS_ACCOUNT_ID = "awsAccountId";
			 public static final String AWS_SERVICE_CONFIG  = "awsServiceConfig";
			 public static final String AWS_DIRTY_LISTENER  = "awsDirtyListener";
			 public static final String AWS_BUTTON_BAR  = "awsButtonBar";
			 public static final String AWS_REMOVE_NOTIFIER  = "awsRemoveNotifier";
			 public static final String AWS_NEW_PANEL  = "awsNewPanel";
			 public static final String AWS_USED_PORTS  = "awsUsedPorts";
			 public static final String AWS_KEYSTORE = "awsKeystore";
             /**
              * Its value "trigger" has no aws prefix, unlike the other AWS keys.
              */
             public static final String AWS_TRIGGER = "trigger";
			 public static final String AWS_IOT_SCADA_POLICY = "iotscadapolicy";
			 public static final String AWS_IOT_SCADA_THING= "iotscadathing";
			 /**
			  * A resource path ending in ".zul", not a key.
			  */
			 public static final String AWS_ZUL_SOURCE_CERTIFICATE = "/config/cloud/awsAddCertificate.zul";
			 /**
			  * These three values carry no aws prefix and end in "String".
			  */
			 public static final String AWS_SECRET_KEY_STRING = "SecretKeyString";
			 public static final String AWS_ACCESS_KEY_STRING = "AccessKeyString";
			 public static final String AWS_REGION_STRING = "RegionString";
			 
			 /**
			  * The OPC_UA group has six of the seven pattern keys; it has no TAB_ID.
			  */
			 public static final String OPC_UA_SERVICE_CONFIG = "opcuaServiceConfig";
			 public static final String OPC_UA_DIRTY_LISTENER = "opcuaDirtyListener";
			 public static final String OPC_UA_BUTTON_BAR = "opcuaButtonBar";
			 public static final String OPC_UA_REMOVE_NOTIFIER = "opcuaRemoveNotifier";
			 public static final String OPC_UA_NEW_PANEL = "opcuaNewPanel";
			 public static final String OPC_UA_USED_PORTS = "opcuaUsedPorts";			 
			 
			 /**
			  * Only the service-config and remove-notifier keys exist for this group.
			  */
			 public static final String ZENDESK_SERVICE_CONFIG  = "zendeskServiceConfig";
			 public static final String ZENDESK_REMOVE_NOTIFIER  = "zendeskRemoveNotifier";
			 
			 /**
			  * Short literal codes, not key names; they have different text, so equals tells the
			  * two kinds apart.
			  */
			 public static final String VIRTUAL_VARIABLE_ID_TYPE = "TV";
			 public static final String VARIABLE_ID_TYPE = "G";
			 
			  
			 /**
			  * The values here begin with an upper-case letter, "ThingworxTabId" for example.
			  * String comparison with equals is case-sensitive, so "thingworxTabId" would not
			  * match.
			  */
			 public static final String THINGWORX_TAB_ID  = "ThingworxTabId";
			 public static final String THINGWORX_SERVICE_CONFIG  = "ThingworxServiceConfig";
			 public static final String THINGWORX_DIRTY_LISTENER  = "ThingworxDirtyListener";
			 public static final String THINGWORX_BUTTON_BAR  = "ThingworxButtonBar";
			 public static final String THINGWORX_REMOVE_NOTIFIER  = "ThingworxRemoveNotifier";
			 public static final String THINGWORX_NEW_PANEL  = "ThingworxNewPanel";
			 public static final String THINGWORX_USED_PORTS  = "ThingworxUsedPorts";
			 
			 public static final String VODAFONE_TAB_ID  = "VodafoneTabId";
			 public static final String VODAFONE_SERVICE_CONFIG  = "VodafoneServiceConfig";
			 public static final String VODAFONE_DIRTY_LISTENER  = "VodafoneDirtyListener";
			 public static final String VODAFONE_BUTTON_BAR  = "VodafoneButtonBar";
			 public static final String VODAFONE_REMOVE_NOTIFIER  = "VodafoneRemoveNotifier";
			 public static final String VODAFONE_NEW_PANEL  = "VodafoneNewPanel";
			 public static final String VODAFONE_USED_PORTS  = "VodafoneUsedPorts";

			 
			 
			 /**
			  * The SQL, MONGODB and HONO values keep their prefix fully upper case, for example
			  * "SQLTabId".
			  */
			 public static final String SQL_TAB_ID  = "SQLTabId";
			 public static final String SQL_SERVICE_CONFIG  = "SQLServiceConfig";
			 public static final String SQL_DIRTY_LISTENER  = "SQLDirtyListener";
			 public static final String SQL_BUTTON_BAR  = "SQLButtonBar";
			 public static final String SQL_REMOVE_NOTIFIER  = "SQLRemoveNotifier";
			 public static final String SQL_NEW_PANEL  = "SQLNewPanel";
			 public static final String SQL_USED_PORTS  = "SQLUsedPorts";
			 
			 public static final String MONGODB_TAB_ID  = "MONGODBTabId";
			 public static final String MONGODB_SERVICE_CONFIG  = "MONGODBServiceConfig";
			 public static final String MONGODB_DIRTY_LISTENER  = "MONGODBDirtyListener";
			 public static final String MONGODB_BUTTON_BAR  = "MONGODBButtonBar";
			 public static final String MONGODB_REMOVE_NOTIFIER  = "MONGODBRemoveNotifier";
			 public static final String MONGODB_NEW_PANEL  = "MONGODBNewPanel";
			 public static final String MONGODB_USED_PORTS  = "MONGODBUsedPorts";
			 
			 public static final String HONO_TAB_ID  = "HONOTabId";
			 public static final String HONO_SERVICE_CONFIG  = "HONOServiceConfig";
			 public static final String HONO_DIRTY_LISTENER  = "HONODirtyListener";
			 public static final String HONO_BUTTON_BAR  = "HONOButtonBar";
			 public static final String HONO_REMOVE_NOTIFIER  = "HONORemoveNotifier";
			 public static final String HONO_NEW_PANEL  = "HONONewPanel";
			 public static final String HONO_USED_PORTS  = "HONOUsedPorts";
			 
			 /**
			  * An upper-case key identical to its name.
			  */
			 public static final String TASK  = "TASK";
			 

			 
					 
	/**
	 * A static nested class, so its constant is reached as
	 * Constants.ProtocolConfig.PROTOCOL_XMOD_XSD_FILE without any instance. It is public and not
	 * abstract, so it can be created with new, though it holds no instance state.
	 */
	public static class ProtocolConfig {
		/**
		 * A dotted key under the "protocol." prefix, the only one in this class.
		 */
		public static final String PROTOCOL_XMOD_XSD_FILE = "protocol.xmodXsdFile";
	}	

}
