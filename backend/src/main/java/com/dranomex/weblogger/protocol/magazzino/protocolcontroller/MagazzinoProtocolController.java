/*
 * Polls a Siemens CNC and its tool store for one device. init checks that the port is Ethernet,
 * then reuses or creates a CAP client and a tool service under per-device registry keys, and
 * connects the client if needed. readData walks the variables in order. It sends a read function
 * starting with "/" to the CAP client and one starting with "." to the tool service, then turns
 * each result into DeviceData. Responses are cached by request text, and readData clears that
 * cache after every routed read and on any failure.
 */
package com.dranomex.weblogger.protocol.magazzino.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.magazzino.bean.MagazzinoRequest;
import com.dranomex.weblogger.protocol.magazzino.bean.MagazzinoResponse;
import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.PlCapClient;
import com.mcmspa.jfmx.siemens.cnc.SlCapClient;

import it.mce.jfmx.cnc.service.ToolService4J;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagazzinoProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(MagazzinoProtocolController.class);

	private Device device = null;

	/**
	 * Taken from the registry when one is already there for this device id, so the same instance
	 * is shared by every init for that id.
	 */
	private CapClient client;
	
	private ToolService4J ts;
	
	/**
	 * Flag di errore
	 */
	private boolean errorFlag;

	/**
	 * Classe utilizzata per decidere se due richieste sono uguali oppure no:
	 * due richieste sono uguali se corrispondono alla medesima funzione o variable
	 */
	private static final class RequestKey {

		/**
		 * Stays empty when the read function starts with neither "/" nor "."; such keys then all
		 * compare equal.
		 */
		String request = "";

		public RequestKey( MagazzinoRequest magazzinoRequest ) {
			if ( magazzinoRequest == null )
				throw new IllegalArgumentException();
			
			MagazzinoVariable variable = magazzinoRequest.getVariable();
			
			if ( variable.getReadfunc().startsWith("/") ) {
				logger.debug("CONTENUTO READFUNC /tool/...");
				
				// The parameter is part of the key, so one path with different parameters gives
				// different keys: "/a" with "1" becomes "/a[1]", and with a null or empty
				// parameter "/a[]".
				request = variable.getReadfunc() + "[" + orEmpty( variable.getReadParam() ) + "]";
				
			}if (variable.getReadfunc().startsWith(".")){
				logger.debug("CONTENUTO READFUNC .getTool");
				
				// For the "." form the key is the call text alone, and readParam is ignored.
				request = variable.getReadfunc();
			}
			

		}

		/**
		 * Ritorna la stringa in ingresso o la stringa vuota (se la stringa passata in ingresso è null)
		 * @param param
		 * @return
		 */
		private static String orEmpty( String param ) {
			if ( param == null || param.isEmpty() )
				return "";
			else 
				return param;

		}

		@Override
		public int hashCode() {
			// Hash and equality both depend only on request, which keeps them consistent for the
			// HashMap.
			return request.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RequestKey other = (RequestKey) obj;
			return request.equals( other.request );

		}

	}

	private final Map<RequestKey, MagazzinoResponse> cachedResponsePackets = new HashMap<RequestKey, MagazzinoResponse>();

	/**
	 * @param portSettings impostazioni comunicazione del device
	 * @param device il device
	 * @param requestDelay il delay tra le richieste
	 */
	public MagazzinoProtocolController(final Port portSettings, final Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.device = device;
	}
	
	@Override
	public void init() throws ProtocolInitException {

		logger.debug("Inizializzazione comunicazione siemens");

		String indirizzo = "";
		
		// A non-Ethernet port fails before any client or service is created.
		if (!(portSettings instanceof EthernetPort)) {
			String error = "Il protocollo siemens e il protocollo magazzino supportano solo connessioni ethernet (deviceId=" + device.getConfig().getDeviceId() + ", portId=" + device.getConfig().getPort() + ")";
			logger.error(error);
			throw new ProtocolInitException(error);
		}

		try {
			final String ip = device.getConfig().getIpAddress();
			final Integer port = device.getConfig().getPort();
			// Lowercasing makes the "powerline" and "solutionline" checks case-insensitive; an
			// empty version becomes null.
			final String version = !StringUtils.isEmpty(device.getVersion()) ? device.getVersion().toLowerCase() : null;
			
			int deviceId = device.getDeviceId();
			
			// The version is checked only when a new client has to be created. powerline is tested
			// first, so a version naming both gets a PlCapClient.
			if ( WebLoggerRegistry.contains( "SIEMENS_CNC_CONN_" + deviceId ) ) {
				client = (CapClient) WebLoggerRegistry.get("SIEMENS_CNC_CONN_" + deviceId);
			} else {
				if ( !StringUtils.isEmpty(version) && version.contains("powerline") )
					client = new PlCapClient(ip, port);
				else if ( !StringUtils.isEmpty(version) && version.contains("solutionline") )
					client = new SlCapClient(ip, port);
				else {
					// Thrown inside the try, so the catch below wraps it in a second
					// ProtocolInitException.
					throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
				}
				WebLoggerRegistry.register( "SIEMENS_CNC_CONN_" + deviceId, client);
			}
			
			String ipMag = device.getConfig().getIpAddress();
			String portMag = String.valueOf(device.getConfig().getPort());
			String modelMag = "";

			
			// A lookup for a service not yet registered may throw. That is treated as absent, and the
			// service is created below.
			try {
				ts = (ToolService4J) WebLoggerRegistry.get("MAGAZZINO_TOOL_SERVICE_" + deviceId);
			}catch(Exception e) {
				// servizio non ancora registrato: viene creato sotto
			}
			
			
			if(ts == null) {
				if( !StringUtils.isEmpty(version) && version.contains("powerline") ) {
					 modelMag = "pl";
					
				}else if( !StringUtils.isEmpty(version) && version.contains("solutionline")) {
					modelMag = "sl";
				}
				indirizzo = "S840D" + modelMag + "://" + ipMag + ":" +portMag;
				ts = new ToolService4J(indirizzo);
				WebLoggerRegistry.register("MAGAZZINO_TOOL_SERVICE_" + deviceId, ts);
			}
			
			
			
			
			// Connects only when needed, because the client may come from the registry already
			// connected.
			if ( !client.checkConnection() ) {
				logger.info( "HMIClient not connected. Try to connect..." );
				client.connect();
				logger.info( "HMIClient connected" );
			}
			
			
			
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			
			// The client may be the shared registry instance. It is disconnected but stays
			// registered.
			if (client != null) {
				
				client.disconnect();
				
			}
			
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {

	}

	@Override
	public void shutdown() {
		logger.debug("Disconnessione comunicazione siemens");

		
		// The registry entries are not removed, so the next init reuses this client and reconnects
		// it through checkConnection.
		if ( client != null ) {
			client.disconnect();
			client = null;
		}
		
		ts = null;
		
	}

	/**
	 * Lettura dei dati dal device
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		final int deviceId = device.getConfig().getDeviceId();

		logger.debug("Lettura in corso dal device Magazzino con id {}", deviceId);

		final List<DeviceData> returnData = new ArrayList<DeviceData>( variablesToRead.size() );

		// With the CAP client disconnected, nothing is read, tool-service variables included, and
		// an empty list is returned.
		if ( client.checkConnection() ) {

			for (Variable variable : variablesToRead) {

				// The timestamp is taken before the request, so it marks when the read started.
				final Date requestDate = new Date(); // memorizzazione della data di richiesta

				try {
					MagazzinoVariable magazzinoVariable = (MagazzinoVariable) variable;
					
					// Both requests carry the same variable, so getData gives the same result
					// whichever one it receives; only the routing decides which handle is used.
					MagazzinoRequest requestMagazzino = new MagazzinoRequest( ts, magazzinoVariable );
					MagazzinoRequest requestSiemens = new MagazzinoRequest( client, magazzinoVariable );



					MagazzinoResponse response = null;
					
					if(magazzinoVariable.getReadfunc().startsWith("/")) {
						response = sendRequestSiemensRead( requestSiemens );
						cachedResponsePackets.clear();
					}
					
					if(magazzinoVariable.getReadfunc().startsWith(".")) {
						response = sendRequestMagazzinoRead( requestMagazzino );
						cachedResponsePackets.clear();
					}


					if (response.isValid()) {
						// getData parses the response a second time; the send method already
						// parsed it once for logging.
						returnData.add( new DeviceData( variable.getVariableId(), requestDate, response.getData( requestMagazzino ) ) );
						
					}
					else {
						logger.warn("Ottenuta risposta di errore per la variabile {}: {}", variable.getVariableId(), response.getData( requestMagazzino ));
						ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate); // risposta di errore
					}


					// The delay follows each variable inside the try, so an interruption during it
					// propagates like a failed read.
					Thread.sleep( requestDelay );

				} catch ( InterruptedException e ) {
					cachedResponsePackets.clear();

					// Interruption and IO errors end the whole poll and discard the data collected
					// so far. Any other exception only records null data for this variable, and
					// the loop continues.
					throw e;
				}
				catch ( IOException e ) {
					cachedResponsePackets.clear();

					throw e;
				}
				catch ( Exception e ) {
					logger.error("Eccezione imprevista: ", e);

					cachedResponsePackets.clear();

					ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate); // errore generico
				}

			}

			cachedResponsePackets.clear();
		}

		return returnData;
	}

	/**
	 * Invia la richiesta di lettura al magazzino oppure usa quella Cached (se presente)
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private MagazzinoResponse sendRequestMagazzinoRead( MagazzinoRequest request ) throws Exception {

		// The key is built from the read function alone for the "." form, so variables sharing one
		// call text map to the same entry.
		RequestKey cacheKey = new RequestKey( request );

		MagazzinoResponse response = cachedResponsePackets.get( cacheKey );

		final boolean cachedResponse = response != null; //se true recupera i dati da quelli già letti

		if (cachedResponse) {
			logger.debug("Trovata risposta nella cache per la richiesta Magazzino");
		}
		else {
			response = new MagazzinoResponse();

			logger.debug("Invio richiesta Magazzino per la variabile con id {}", request.getVariable().getVariableId());

			response.readMagazzino( request );

		}
		
		logger.debug("Parsing della risposta...");
		
		// If parsing throws, the put below never runs, so a response that cannot be decoded is not
		// cached.
		final Object data = response.getData( request );

		logger.debug("Letto valore {}", data );

		// Salvo la risposta in cache
		if ( !cachedResponse )
			cachedResponsePackets.put( cacheKey, response );

		return response;
	}
	
	/**
	 * Invia la richiesta di lettura al CNC Siemens oppure usa quella Cached (se presente)
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private MagazzinoResponse sendRequestSiemensRead( MagazzinoRequest request ) throws Exception {

		RequestKey cacheKey = new RequestKey( request );

		MagazzinoResponse response = cachedResponsePackets.get( cacheKey );

		final boolean cachedResponse = response != null; //se true recupera i dati da quelli già letti

		if (cachedResponse) {
			logger.debug("Trovata risposta nella cache per la richiesta Magazzino");
		}
		else {
			response = new MagazzinoResponse();

			logger.debug("Invio richiesta Magazzino per la variabile con id {}", request.getVariable().getVariableId());

			// The same lookup, read and cache flow as the tool-service path, but the read goes
			// through the CAP client.
			response.readSiemens( request, getDeviceIdVal() );

		}
		
		logger.debug("Parsing della risposta...");
		
		final Object data = response.getData( request );

		logger.debug("Letto valore {}", data );

		// Salvo la risposta in cache
		if ( !cachedResponse )
			cachedResponsePackets.put( cacheKey, response );

		return response;
	}
	
	
	/**
	 * Id dello strumento
	 */
	public int deviceIdVal;
	
	/**
	 * Restituisce l'id dello strumento
	 * @return
	 */
	public int getDeviceIdVal() {
		// Passed to readSiemens on every CAP read; it is 0 until setDeviceIdVal is called.
		return deviceIdVal;
	}

	/**
	 * Definisce l'id dello strumento
	 * @param deviceIdVal
	 */
	public void setDeviceIdVal(int deviceIdVal) {
		this.deviceIdVal = deviceIdVal;
	}
	
	/**
	 * Ritorna lo stato del flag di errore
	 * @return
	 */
	public boolean errorFlag() {
		return this.errorFlag;
	}

}
