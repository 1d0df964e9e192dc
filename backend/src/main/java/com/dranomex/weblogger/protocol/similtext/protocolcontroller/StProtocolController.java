package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.similtext.schema.xmod.StBytePacketVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.serotonin.io.serial.CommPortConfigException;
import com.serotonin.io.serial.CommPortProxy;
import com.serotonin.io.serial.SerialUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serial reader for the St protocol. The parser pushes each complete packet to receive(), which
 * stores it in the cache by packet id. readData() then maps each requested variable to the latest
 * cached packet.
 */
public class StProtocolController extends ProtocolController implements StPacketParserListener {

	private static final Logger logger = LoggerFactory.getLogger(StProtocolController.class);
	
	private SerialPort serialPort;
	private StPacketIdPool idPool;
	private StPacketCache cache;
	private StPacketParser parser;
	private long packetCount = 0;
	private ArrayList<String> cmds = new ArrayList<>();
	
	/* Controllo vecchiaia porta seriale per chiusura forzata */
	private static final long OLD_PORT_MILLIS = 1000l * 5l; // 5 secondi
	private Date lastPortActiveDate = new Date();
	
	public StProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		logger.debug("Creazione StProtocolController");
	}

	@Override
	public void init() throws ProtocolInitException {
		
		logger.debug("Inizializzazione StProtocolController.");
		
		try {
			
			/* Inizializzo il parser */
			if (parser == null) {
				logger.debug("Creazione nuovo StPacketParser");
				// The listener is registered only when the parser is created, so repeated init()
				// calls do not register this controller twice.
				parser = new StPacketParser();
				parser.addListener(this);
			}
			
			/* Inizializzo la cache dei pacchetti in base a quali pacchetti sono richiesti da questo dispositivo */
			initCache();
			// initCache runs first because it hands the id pool to the parser, so the parser must
			// already exist.
			initPort();
			logger.debug("Inizializzazione StProtocolController terminata correttamente.");
		
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}
	
	/** inizializza la cache dei pacchetti e la pool degli ID pacchetto */
	protected void initCache() throws ProtocolInitException {
		/* Solleva eccezione se non riesce a inizializzare la cache */
		
		/* Se tutto è già stato istanziato, ritorna */
		if (idPool != null && cache != null) {
			// After initPort or shutdown resets the cache, idPool is still set but cache is null.
			// Both are then rebuilt together.
			return;
		}
		
		/* Variabili */
		if (deviceConfig == null) {
			logger.debug("Device null");
			// Missing configuration is not an init failure: the cache stays unset and init still
			// goes on to open the port.
			return;
		}
		
		try { 
			/* Ottiene le variabili del device */
			logger.debug("Inizializzazione cache");
			XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
			XmodKey key = XcfgService.getDeviceXmodKey(deviceConfig);
			if (key == null) {
				logger.debug("Key null");
				return;
			}
			
			/* XmodDevice dal modello */
			com.dranomex.weblogger.schema.xmod.Device xmodDevice = xmodService.getDevice(key);
			if (xmodDevice == null) {
				logger.debug("XmodDevice null");
				return;
			}
			
			/* Lista variabili dal modello */
			List<Variable> xmodVariables = xmodDevice.getVariableList().getVariable();
			
			if (xmodVariables == null || xmodVariables.isEmpty()) {
				logger.debug("Variabili null o empty");
				return;
			}
			
			// The cache and the parser must share this same pool so that parsed packet ids match
			// cache keys.
			idPool = new StPacketIdPool(xmodVariables);
			cache = new StPacketCache(idPool);
			
			/* Aggiorno l'ID pool nel parser */
			parser.setIdPool(idPool);

			logger.debug("Cache St inizializzata, {} tipi di pacchetto", cache.size());
			
		} catch (Exception e) {
			logger.error("Errore nell'init cache", e);
			throw new ProtocolInitException(e);
		}
	}
	
	/** inizializza la porta seriale */
	protected void initPort() throws ProtocolInitException {
		/* Solleva eccezione se non è disponibile la porta seriale */
		List<CommPortProxy> comPortList = null;
		try {
			comPortList = SerialUtils.getCommPorts();
		} catch (CommPortConfigException e) {
			logger.error("Errore durante l'init port del proto St", e);
		}

		// A failed port listing is only logged. Both a null list and an empty list end in
		// ProtocolInitException.
		if (comPortList == null || comPortList.isEmpty()) {
			throw new ProtocolInitException("Nessuna COM disponibile");
		}
		
		/* Creo la porta */
		try {
			/* E' la prima inizializzazione */
			if (serialPort == null) {
				logger.debug("Creazione nuova serialport");
				// portSettings must be the xcfg SerialPort type. Any other type throws here and
				// ends in the Throwable handler below.
				serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
			}
			
			/* Se la porta non è aperta, la apro e imposto i parametri */
			if (!serialPort.isOpened()) {
				logger.debug("Apertura serialport");
				serialPort.openPort();
				serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
				// Opening counts as activity, so a freshly opened port gets the full 5000 ms grace
				// period before it can be closed.
				lastPortActiveDate = new Date();
			}
			
			/* Nessun byte disponibile: la porta è considerata in errore */
			int available = serialPort.getInputBufferBytesCount();
			// The device sends without being polled, so an empty input buffer means no traffic.
			// After more than OLD_PORT_MILLIS without bytes, for example 6000 ms > 5000 ms, the
			// port is closed and reset.
			if (available <= 0) {
				logger.error("Errore apertura porta, avail={}", available);
				
				/* Se è da troppo tempo che la porta è scollegata, la chiudo */
				Date now = new Date();
				if ((now.getTime() - lastPortActiveDate.getTime()) > OLD_PORT_MILLIS) {
					try {
						if (serialPort != null && serialPort.isOpened()) {
							logger.debug("Chiusura forzata serialport");
							serialPort.closePort();
						}
					} catch (Exception e) {
						logger.error("Errore durante la chiusura della porta seriale", e);	
					}
					
					/* la porta verrà ricreata al prossimo avvio */
					serialPort = null;
					cache = null;
					// The parser is dropped too, so partial bytes from the old port are not mixed
					// with the new one. No exception is thrown: init still returns normally.
					parser = null;
				}
				
				/* La porta è connessa, aggiorno la data di attività */
			} else {
				lastPortActiveDate = new Date();
			}
			
			logger.debug("Porta seriale inizializzata correttamente");
		} catch (Throwable t) {
			logger.error("Init port fallita", t);
			
			/* Chiusura della porta */
			try {
				// serialPort may still be null here. Any error while closing is ignored so that
				// the init failure below is what gets reported.
				serialPort.closePort();
			} catch (Throwable e) { }
			
			serialPort = null;
			cache = null;
			parser = null;
			throw new ProtocolInitException(t);
		}
	}

	@Override
	public void cleanup() { }

	@Override
	public void onWebloggerRestart() {
		try {
			this.parser = null;
			this.cache = null;
			if (this.serialPort != null) {
				this.serialPort.closePort();
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shutdown() {
		/* chiudo la seriale */
		try {
			this.parser = null;
			this.cache = null;
			if (this.serialPort != null) {
				this.serialPort.closePort();
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>();
		
		// A closed or reset port is not an error: the poll simply returns no values.
		if (serialPort == null || parser == null || !serialPort.isOpened()) {
			logger.debug("Porta seriale chiusa");
			return returnData;
		}
		
		logger.debug("Lettura variabili protocollo St in corso...");
		
		/* Consumo la seriale e ottengo i pacchetti */
		if (!consumeNewData()) {
			return returnData;
		}
		
		for (Variable v : variablesToRead) {
			
			/* Filtro solo le variabili di questo protocollo */
			if (!(v instanceof StBytePacketVariable)) {
				continue;
			}
			StBytePacketVariable bpv = (StBytePacketVariable) v;
			
			StPacketId id = idPool.getIdOf(bpv);
			
			/* Se nessun pacchetto corrisponde all'ID, salto la variabile */
			if (id == null) {
				continue;
			}
			
			/* Estraggo il pacchetto corretto dalla cache */
			StPacket packet = null;
			
			try {
				/* Aggiunge i comandi sollecito linea alla lista */
				if (cache.isOld(id)) {
					// A stale packet queues its activation command. The value read below still
					// comes from the cached packet.
					addCmd(bpv);
				}
				
				packet = cache.get(id);
				returnData.add(readData(packet, bpv));
			} catch (Exception e) {
				logger.error("Err reading St var data", e);
			}
		}
		
		/* Invio i comandi sollecito linea alla fine della lettura */		
		solicitCmds();
		
		return returnData;		
	}

	private void addCmd(StBytePacketVariable bpv) {
		/* Aggiunge eventuali comandi sollecito linea, inviati solo dopo la
		 * lettura completa dei pacchetti
		 */
		String cmd = bpv.getActivationCmd();
		
		
		if (cmd == null || cmd.trim().isEmpty()) {
			return;
		}
		
		cmd.trim();
		
		
		try {
			// Each command is sent once per poll, even when several variables share it.
			if (!cmds.contains(cmd)) {
				cmds.add(cmd);
			}
		} catch (Exception e) {
			logger.error("Eccezione durante il solicit data", e);
		}
	}
	
	/**
	 * Commands go out only after every variable has been read. The list is cleared even when a
	 * write fails, so failed commands are not retried.
	 */
	private void solicitCmds() {
		/* Invia i comandi sollecito linea accumulati */
		for (String cmd : cmds) {
			try {
				logger.debug("Sollecito: " + cmd);
				serialPort.writeString(cmd);
			} catch (Exception e) {
				logger.error("Eccezione durante il solicit data", e);
			}
		}
		cmds.clear();
	}
	
	private boolean consumeNewData() {
		try {
			/* Legge i byte presenti nel buffer di ingresso della porta seriale */
			int available = serialPort.getInputBufferBytesCount();
			
			// Reads exactly the bytes already buffered, which may be zero.
			byte [] data = serialPort.readBytes(available);
			logger.debug("Letti " + data.length + " bytes");
			
			/* Conteggio pacchetti nuovi */
			packetCount = 0;
			
			/* Il parser consumerà questo array di byte 
			 * e ritornerà al receiver ogni nuovo pacchetto */
			parser.consumeAll(data);
			
			// receive() increments packetCount during consumeAll, so the count covers only this
			// batch.
			logger.debug("Ricevuti {} nuovi pacchetti", packetCount);
			
		} catch (Exception e) {
			logger.error("Errore durante la lettura dei dati da seriale", e);
			return false;
		}
		
		return true;
	}
	
	private DeviceData readData(StPacket packet, StBytePacketVariable bpv) throws Exception {
		if (packet == null) {
			// No packet for this id yet: the value is reported as null.
			return new DeviceData(bpv.getVariableId(), new Date(), null);
		}
		
		/* Ricava la bit mask */
		String biteMaskText = bpv.getDataBitMask();
		// -1 means "no mask": the masking steps below are skipped.
		long bitMask = -1L;
		if (biteMaskText != null && !biteMaskText.trim().isEmpty()) {
			bitMask = StPacketUtils.convertMask(biteMaskText);
		}
		
		/* Quanti bit è shiftato utile a sinistra */
		int shift;
		// shift is the number of trailing zero bits in the mask. For example, mask 0x0F00 gives
		// shift 8. A mask of 0 gives shift 0.
		for (shift = 0; bitMask != 0L && (bitMask & (1L << shift)) == 0; shift++)
			;

		int pos = bpv.getDataBytePos();
		// Absolute reads do not move the buffer position. A pos past the limit throws, which the
		// caller's loop logs and skips.
		ByteBuffer packetData = packet.asByteBuffer();
		
		Object deviceData = null;
		
		switch (bpv.getDataType()) {
			case BOOL:
				deviceData = packetData.get(pos) != 0;
				break;
			case CHAR:
				deviceData = (char) (packetData.get(pos) & 0xFF);
				break;
			case DOUBLE:
				deviceData = packetData.getDouble(pos);
				break;
			case FLOAT:
				try {
					deviceData = packetData.getFloat(pos);
				} catch (Exception e) {
					logger.error("pl=" + packetData.limit() + ", pos=" + pos);
					throw e;
				}
				
				break;
			case INT_16:
				deviceData = packetData.getShort(pos);
				if (bitMask != -1) {
					deviceData = ((short) deviceData & (short) bitMask) >> shift;
				}
				break;
			case INT_32:
				deviceData = packetData.getInt(pos);
				if (bitMask != -1) {
					deviceData = (int) deviceData & (int) bitMask;
					deviceData = (int) deviceData >> shift;
				}
				break;
			case INT_8:
				deviceData = packetData.get(pos);
				if (bitMask != -1) {
					deviceData = ((byte) deviceData & (byte) bitMask) >> shift;
				}
				break;
			case STRING:
				int len = bpv.getDataStringLength();
				StringBuilder sb = new StringBuilder(len);
				for (int i = 0; i < len; i++) {
					// Each byte maps to a char in the range 0-255. Exactly len bytes are taken,
					// with no stop at a zero byte.
					char c = (char) (packetData.get(pos + i) & 0xFF);
					sb.append(c);
				}
				deviceData = sb.toString();
				break;
			case UINT_16:
				int i = packetData.getShort(pos);
                // Widens to unsigned: raw 0xFFFE is read as -2 and becomes 65534.
                deviceData = (i >= 0 ? i : i & 0xFFFF);
				if (bitMask != -1) {
					deviceData = (int) deviceData & (int) bitMask;
					deviceData = (int) deviceData >> shift;
				}
				break;
			case UINT_32:
				long unsignedValue = packetData.getInt(pos);
				// Raw 0xFFFFFFFF is read as -1 and becomes 4294967295L.
				deviceData = (unsignedValue >= 0 ? unsignedValue : unsignedValue & 0xFFFFFFFFL);
				if (bitMask != -1) {
					deviceData = (long) deviceData & bitMask;
					deviceData = (long) deviceData >> shift;
				}
				break;
			case UINT_8:
				short unsignedVal = packetData.get(pos);
				// Raw 0x80 is read as -128 and becomes 128.
				deviceData = (unsignedVal >= 0 ? unsignedVal : unsignedVal & 0xFF);
				if (bitMask != -1) {
					deviceData = ((int) deviceData & (int) bitMask) >> shift;
				}
				break;
			default:
				// Unknown data types yield a null value.
				break;
		}

		return new DeviceData(bpv.getVariableId(), new Date(), deviceData);
	}

	@Override
	public void receive(StPacket packet) {
		packetCount += 1;		
		// A newer packet with the same id replaces the older one, so only the latest is kept.
		cache.put(packet.getId(), packet);
	}
}
