package com.dranomex.weblogger.protocol.s7.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.s7.bean.S7Batch;
import com.dranomex.weblogger.protocol.s7.bean.S7BatchMapper;
import com.dranomex.weblogger.protocol.s7.bean.S7Request;
import com.dranomex.weblogger.protocol.s7.bean.S7Response;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7VariableCmd;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moka7.S7Client;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller di protocollo s7.
 * In modalità batch. Raccoglie gli indirizzi delle variabili definite nel modello (utilizzando
 * la classe S7BatchMapper) e li ottimizza in liste (S7Batch) utilizzando il minor
 * numero di richieste possibili.
 */
public class S7ProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(S7ProtocolController.class);
	private boolean useBatch = false;
	private S7BatchMapper mapper = null;
	private S7Client s7Client;

	/**
	 * Cache key. All PLC_STATUS requests share one key. AREA keys leave out the bit, so BOOL
	 * variables on different bits of one address share a response, and each is parsed with its own
	 * bit.
	 */
	private static final class RequestKey {
		String request="";

		public RequestKey(S7Request request) {
			if (request == null) {
				throw new IllegalArgumentException();
			}

			S7Variable variable = request.getVariable();
			S7VariableCmd cmd=variable.getCmd();
			switch (cmd) {
			case PLC_STATUS:
				this.request=cmd.toString();
				break;
			case AREA:
				String dataType = variable.getDataType().toString();
				String area = variable.getArea().toString();
				int dbNumber=variable.getDbNumber();
				int address=variable.getAddress();
				this.request = cmd.toString()+"_"+area+"_"+dbNumber+"_"+address+"_"+dataType;
				break;
			default:
				logger.error("Tipo di variabile S7 sconosciuta {}", cmd);
				throw new IllegalArgumentException("Tipo di variabile S7 sconosciuta: " + cmd);
			}
		}

		@Override
		public int hashCode() {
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
			return request.equals(other.request);
		}
	}

	/**
	 * Lives for one readData call: it is cleared at the end and on every error, so it only merges
	 * duplicate requests within a cycle.
	 */
	private final Map<RequestKey, S7Response> cachedResponsePackets = new HashMap<>();

	/**
	 * Costruttore del controllore di protocollo s7.
	 * @param portSettings: object containing port settings (e.g. ethernet, serial)
	 * @param device: device configuration
	 * @param requestDelay: the delay between 2 consecutive requests 
	 */
	public S7ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		// Read once at construction, so the mode is fixed for the controller's lifetime.
		useBatch = this.deviceConfig.getConfig().isUseBatchRead();
	}

	/**
	 * Initialization of the protocol
	 * @throws ProtocolInitException
	 */
	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione s7");

		// verifico porta tcp/ip
		if (!(portSettings instanceof EthernetPort)) {
			String error = "Il protocollo s7 supporta solo connessioni ethernet (deviceId="
					+ deviceConfig.getConfig().getDeviceId() +", portId=" + deviceConfig.getConfig().getPort() + ")";
			logger.error(error);
			throw new ProtocolInitException(error);
		}

		// creo driver
		try {
			// Rack 0 and slot 2 are the defaults when the device config gives none.
			int rack = 0;
			int slot = 2;
			String ipAddress = deviceConfig.getConfig().getIpAddress();
			int ipPort = deviceConfig.getConfig().getPort();
			if (deviceConfig.getConfig().getS7Rack() != null) {
				rack = deviceConfig.getConfig().getS7Rack();
			}
			if (deviceConfig.getConfig().getS7Slot() != null) {
				slot = deviceConfig.getConfig().getS7Slot();
			}
			// An existing client is kept and only reconnected if it is not connected.
			if (s7Client == null) {
				logger.debug("Connessione verso ip {}, porta {}, rack {}, slot {}", new Object[] {ipAddress, ipPort, rack, slot});
				s7Client = new S7Client();
				s7Client.SetConnectionType((short) 2);
			}
			if (!s7Client.Connected) {
				int result = s7Client.ConnectTo(ipAddress, ipPort, rack,slot);
				if (result != 0) {
					logger.error("Connessione fallita, PDU negotiated: {} bytes", s7Client.PDULength());
					// Dropping the failed client makes the next init build a new one.
					s7Client = null;
					throw new RuntimeException ("Connessione fallita");
				}
			}

		} catch(Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * Disconnessione dai dati impostati (device, porta) terminando la connessione e la sessione.
	 */
	private void disconnect() {
		cleanup();
	}

	/**
	 * Disconnessione dai dati impostati (device, porta) terminando la connessione e la sessione.
	 * Svuota la cache dei batch e azzera il canale di comunicazione s7Client.
	 */
	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione s7");

		// Only the batch cache is cleared; the mapper itself is kept.
		if (useBatch) {
			if (mapper != null) {
				mapper.clearBatchCache();
			}
		}
		if(s7Client!=null) {
			try {
				s7Client.Disconnect();
			}finally{
				s7Client=null;
			}
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		int deviceId=deviceConfig.getConfig().getDeviceId();

		logger.debug("Lettura in corso dal device s7 con id {}", deviceId);

		List<DeviceData> returnData = new ArrayList<DeviceData>();

		if(useBatch) {

			// Built from the first call's variable list. Later calls reuse these batches even if
			// their list differs.
			if (mapper == null) {
				// Costruisce la mappa solo una volta.
				mapper = new S7BatchMapper(variablesToRead);
			}

			List<S7Batch> batches = mapper.getBatches();

			for (S7Batch batch : batches) {

				// A failed batch is logged and disconnects, and the remaining batches are still
				// attempted.
				try {
					batch.readArea(s7Client);
					Thread.sleep(requestDelay);
				} catch (InterruptedException e) {
					throw e;
				} catch(Exception e) {
					logger.error(e.getMessage());
					disconnect();
				}

			}
			// Itero sulle variabili una alla volta per ricercare il batch
			// relativo e, una volta trovato, salvo il risultato
			// Salvo il risultato soltanto per quei valori per cui il batch ha avuto
			// successo

			for (Variable v : variablesToRead) {
				S7Variable var = (S7Variable) v;

				// Le variabili escluse dal batch vengono lette singolarmente più avanti
				if (
						(mapper.getExcludedVariables() != null) && (mapper.getExcludedVariables().contains(var))
						){
					continue;
				}

				for (S7Batch batch : batches) {

					// A variable counts only for a batch of the same area that lists it. The first
					// successful retrieve wins, and a failure moves on to the next batch.
					if
					(
							(batch.getArea() != var.getArea()) || !(batch.getVariables().contains(var))
							) {
						continue;
					}

					try {
						Object value;
						value = batch.retrieveVariableValue(s7Client, var);

						returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						break; // in quanto una variabile non può essere contenuta in più
						// pacchetti

					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}

			}


		}
		// le variabili non gestite in batch vengono richieste singolarmente


		for (Variable variable : useBatch ? mapper.getExcludedVariables() : variablesToRead) {

			// In batch mode only the excluded variables reach this loop, otherwise all of them do.
			// Each one goes through the request cache.
			try {
				S7Variable s7Variable=(S7Variable)variable;
				S7Request request = new S7Request(s7Client, s7Variable);
				logger.debug("s7Client "+s7Client);
				logger.debug("s7Variable "+s7Variable);
				final S7Response response = sendRequest(request);
				returnData.add(new DeviceData(variable.getVariableId(), new Date(), response.getData(request)));
				Thread.sleep(requestDelay);
			} catch (InterruptedException e) {
				// in caso di interruzione utente, svuoto la cache e interrompo il thread
				cachedResponsePackets.clear();
				// Interruption ends the read without disconnecting.
				throw e;
			} catch (IOException e) {
				// in caso di errore irreversibile, svuoto la cache, disconnetto e interrompo il thread
				cachedResponsePackets.clear();
				disconnect();
				throw e;
			} catch (TransportException e) {
				logger.error("Errore durante la lettura dati", e);
				// in caso di errore di trasporto, svuoto la cache e disconnetto, restituendo
				// comunque i dati disponibili e dati di tipo deviceDataNull per le
				// variabili per i quali non è stato letto un valore
				cachedResponsePackets.clear();
				disconnect();
				// Transport errors and unexpected errors do not end the loop: the variable gets a
				// null entry and the next variable is tried, unlike IOException, which ends the
				// read.
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, new Date());
			} catch (Exception e) {
				logger.error("Eccezione imprevista: ", e);
				cachedResponsePackets.clear();
				disconnect();
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, new Date());
			}
		}
		// arrivati qui svuoto la cache
		cachedResponsePackets.clear();
		return returnData;
	}

	/**
	 * @param request
	 * @return risposta alla request passata
	 * @throws Exception
	 */
	private S7Response sendRequest(S7Request request) throws Exception {
		// caching per non inviare più richieste identiche
		final RequestKey cacheKey = new RequestKey(request);
		S7Response response = cachedResponsePackets.get(cacheKey);
		final boolean cachedResponse = response != null;
		if (cachedResponse) {
			logger.debug("Trovata risposta nella cache per la richiesta s7");
		} else {
			response = new S7Response();
			logger.debug("Invio richiesta s7 per la variabile con id {}", request.getVariable().getVariableId());
			response.read(request);
		}
		logger.debug("Parsing della risposta alla richiesta per la variabile con id {}", request.getVariable().getVariableId());
		final Object data = response.getData(request); 
		logger.debug("Letto valore {} per la variabile con id {}", data, request.getVariable().getVariableId());
		if (!cachedResponse) {
			// Cached only after getData succeeds, so a response that fails to parse is never
			// reused.
			cachedResponsePackets.put(cacheKey, response);
		}
		return response;
	}
}
