/*
 * Reads NMEA 0183 lines from a serial port and turns them into timestamped values for configured
 * variables. init opens or reuses the port, drains its input into a buffer kept between calls, and
 * stores the lines that pass the checksum in completedFragments. readData must follow init: it
 * groups those lines into complete messages, reassembles multi-fragment VDM/VDO messages across
 * calls, and picks the variables whose sentence identifier matches each message. Values come from
 * the AIS decoder, from four-field groups in ERX messages, or from a field position in the line.
 * Port objects are shared by name through a static map, and resetPort closes a port and forgets
 * it, together with any pending fragments.
 */
package com.dranomex.weblogger.protocol.nmea0183.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.nmea0183.protocolcontroller.bean.NMea0183CompleteMessage;
import com.dranomex.weblogger.protocol.nmea0183.schema.xmod.Nmea0183Variable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import dk.tbsalling.aismessages.ais.messages.AISMessage;
import dk.tbsalling.aismessages.ais.messages.PositionReport;
import dk.tbsalling.aismessages.ais.messages.PositionReportClassAResponseToInterrogation;
import dk.tbsalling.aismessages.ais.messages.PositionReportClassAScheduled;
import dk.tbsalling.aismessages.ais.messages.ShipAndVoyageData;
import dk.tbsalling.aismessages.ais.messages.types.AISMessageType;
import dk.tbsalling.aismessages.nmea.messages.NMEAMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Nmea0183ProtocolController extends ProtocolController{

	// Costanti
	private static final Logger logger = LoggerFactory.getLogger(Nmea0183ProtocolController.class);
	
	/**
	 * Maps a port name to its SerialPort and is shared by every instance, so controllers on the
	 * same port name use one object. The first constructor call creates it.
	 */
	private static Map<String, SerialPort> comList;
	
	private  SerialPort comPort;
	
	/**
	 * Partial VDM/VDO messages, keyed by sentence identifier and sequential message id. They are
	 * kept across readData calls until all fragments arrive, and resetPort clears them.
	 */
	private MultiKeyMap<String, NMea0183CompleteMessage> multiFragmentSentence = new MultiKeyMap<>();
	
	// Buffer per i dati ricevuti dalla seriale
	private String buffer = "";
	
	// Frase da inizializzare, dopo il riconoscimento, con il contenuto NMEA del buffer  
	private String sentence = "";
	
	// Costanti
	private static String VDO_SENTENCE = "VDO";
	private static String VDM_SENTENCE = "VDM";
	/**
	 * Counts consecutive init calls that yielded no complete line. statusOnline stays true from
	 * the first data until ten such empty cycles in a row.
	 */
	private int noReadCyclesCount = 0;
	private boolean statusOnline = false;
	
	/**
	 * Lines read by the latest init and consumed by the next readData. Each init replaces the
	 * list, so every line is handled once.
	 */
	List<String> completedFragments = null;
	
	
	public Nmea0183ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		if(comList == null)comList = new HashMap<>();
	}

	@Override
	public void init() throws ProtocolInitException {
		// The field is null after resetPort, so the next call fetches or creates the port again.
		// After another controller reset the port, the shared map holds a new instance (taken
		// here) or none (this one goes back into it), so both keep one object per port.
		String comName = ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName();
		if(comPort == null || (comList.containsKey(comName) && comList.get(comName) != comPort)){
			if(comList.containsKey(comName)){
				comPort = comList.get(comName);
			}
			else{
				comPort = new SerialPort(comName); 
				comList.put(comName, comPort);
			}
			
		}
		else if(!comList.containsKey(comName)){
			comList.put(comName, comPort);
		}
		// The port is opened and configured only when it is closed, so on a port shared by several
		// controllers the settings of the controller that opens it apply.
		if(!comPort.isOpened()){
			try {
				comPort.openPort();
				comPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(), ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(), ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(), ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
				this.noReadCyclesCount = 0;
			} catch (SerialPortException e) {
				// il nome va letto prima del reset, che azzera la porta
				String portName = comPort.getPortName();
				resetPort();
				logger.error(e.getMessage());
				throw new ProtocolInitException("Error opening serial port " + portName);
			}
		}

		// With data the counter restarts. Before any data has been seen, every empty cycle throws
		// at once. An online talker may stay silent for nine cycles, and the tenth resets the port
		// and marks it offline.
		completedFragments = readFragmentsFromBuffer();
		if(completedFragments != null && !completedFragments.isEmpty()){
			// resetta il contatore dei cicli
			this.noReadCyclesCount = 0;
			// stato online
			this.statusOnline = true;
		}
		else{
			this.noReadCyclesCount++;
			if(noReadCyclesCount >= 10){
				// resetta il contatore dei cicli
				this.noReadCyclesCount = 0;
				// chiude la porta per resettarla per il riavvio
				resetPort();
				// stato offline
				this.statusOnline = false;
				throw new ProtocolInitException("Nessun messaggio dal talker");
			}
			else{
				if(!this.statusOnline){
					throw new ProtocolInitException("Nessun messaggio dal talker");	
				}
			}
		}
	}
	
	
	/**
	 * Drops pending fragments, purges and closes the port if it is open, and removes its name from
	 * the shared map. The next init then creates a new SerialPort, and other controllers still
	 * holding the old object switch to the map's instance.
	 */
	private void resetPort(){
		multiFragmentSentence.clear();
		if(comPort != null && comPort.isOpened()){
			logger.error("Reset della porta " + comPort.getPortName());
			// Each purge and the close sit in their own try, so one failing step does not skip the
			// rest.
			try{comPort.purgePort(1);}catch(Exception e){logger.error(e.getMessage());};
			try{comPort.purgePort(2);}catch(Exception e){logger.error(e.getMessage());};
			try{comPort.purgePort(4);}catch(Exception e){logger.error(e.getMessage());};
			try{comPort.purgePort(8);}catch(Exception e){logger.error(e.getMessage());};
			try{comPort.closePort();}catch(Exception e){logger.error(e.getMessage());};
		}
		if(comPort != null){
			comList.remove(comPort.getPortName());
		}
		comPort = null;
	}

	@Override
	public void cleanup() {
	
	}
	
	@Override
	public void onWebloggerRestart(){
		resetPort();
	}

	@Override
	public void shutdown() {
		onWebloggerRestart();
	}

	/**
	 * The first token of each variable's identifierValues is matched as a substring of the
	 * message's sentence, so "RMC" matches "$GPRMC". An empty sentence or a null list gives an
	 * empty result.
	 */
	private List<Variable> getVariablesBySentence(List<Variable> variablesList, String sentence){
		List<Variable> toReturn = new ArrayList<>();
		if(!StringUtils.isEmpty(sentence) && variablesList != null){
			for(Variable var : variablesList){
				Nmea0183Variable nmeaVar = (Nmea0183Variable)var;
				String varSentence = nmeaVar.getIdentifierValues().split(",")[0];
				if(sentence.contains(varSentence)){
					toReturn.add(nmeaVar);
				}
			}
		}
		return toReturn;
	}
	
	private List<Variable> getVariablesBySentences(List<Variable> variablesList, List<String> sentences){
		List<Variable> toReturn = new ArrayList<>();
		if(variablesList != null){
			for(Variable var : variablesList){
				Nmea0183Variable nmeaVar = (Nmea0183Variable)var;
				String varSentence = nmeaVar.getIdentifierValues().split(",")[0];
				if(sentences.contains(varSentence)){
					toReturn.add(nmeaVar);
				}
			}
		}
		return toReturn;
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<>();
			
		try{
				// Lista di singoli messaggi NMea completi
				List<NMea0183CompleteMessage> completedMessagesList = manageSingleMultiLineSentences(completedFragments);

		
			for(NMea0183CompleteMessage completeNmeaMessage : completedMessagesList){
				String nmeaSentence = completeNmeaMessage.getNmeaListSentence();
				List<Variable> variablesBySentence = getVariablesBySentence(variablesToRead, nmeaSentence);
				// The expected size comes from the first matching variable. The split uses limit
				// -1 so that trailing empty fields count: "$GPGLL,a,," gives 4 fields. A first
				// fragment without '*' throws here, and the outer catch ends the call with the
				// data collected so far.
				if(variablesBySentence != null && !variablesBySentence.isEmpty() && ((Nmea0183Variable)variablesBySentence.get(0)).getExpectedSentenceSize() != null){
					List<String> splitted = Arrays.asList(completeNmeaMessage.getFragments().get(0).substring(0, completeNmeaMessage.getFragments().get(0).indexOf("*")).split(",",-1));
					// scarta le frasi più corte della dimensione attesa
					if(splitted != null && splitted.size() < ((Nmea0183Variable)variablesBySentence.get(0)).getExpectedSentenceSize().shortValue()){
						continue;
					}
				}
				// Each variable's failure is caught and logged on its own, so the other variables
				// of the same message are still read.
				for(Variable variable : variablesBySentence){
					Object obj = null;
					try{
						Nmea0183Variable nmeaVar = (Nmea0183Variable) variable;
						if(completeNmeaMessage.isAISSentence()){
							obj = parseFromAISMessage(completeNmeaMessage, nmeaVar.getIdentifierValueIdx());
						}
						else if(completeNmeaMessage.isERXSentence()){
							obj = parseFromERXMessage(completeNmeaMessage, nmeaVar);
						}
						else{
							// Positions and values are parallel lists. Index 0 holds the sentence
							// identifier, already matched, and is skipped. Every later position
							// must hold its value, e.g. positions "0,2" with values "RMC,A"
							// require field 2 to equal "A".
							List<String> identifierPositionList = Arrays.asList(nmeaVar.getIdentifierPos().split(","));
							List<String> identifierValuesList = Arrays.asList(nmeaVar.getIdentifierValues().split(","));
							
							// getFragment() is 1-based.
							String fragment = completeNmeaMessage.getFragments().get(nmeaVar.getFragment() - 1);
							
							// This split drops trailing empty fields, so an index past the last
							// non-empty field throws. The error is logged and the variable gets no
							// value.
							List<String> splittedFragment = Arrays.asList(fragment.substring(0, fragment.indexOf("*")).split(","));
							
							boolean finded = true;
							
							if(!identifierPositionList.isEmpty()){
								for(int idx = 1; idx < identifierPositionList.size(); idx++){
									int id = Integer.parseInt(identifierPositionList.get(idx));
									if(!splittedFragment.get(id).equals(identifierValuesList.get(idx))){
										finded = false;
									}
								}
							}
							if(finded){
								obj = parseTypedObject(splittedFragment.get(nmeaVar.getIdentifierValueIdx()), nmeaVar.getReturnDataType(), nmeaVar.isCoordinate());
							}
						}
						if(obj != null){
							// Every value is stamped with the current time. The empty strings
							// returned by parseFromAISMessage are non-null, so they are recorded
							// too.
							returnData.add(new DeviceData(nmeaVar.getVariableId(), new Date(), obj));
						}
					}
					catch(Exception e){
						logger.error(e.getMessage());
					}
				}
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
		}
		return returnData;
	}
	
	/**
	 * Single lines become one-fragment messages. VDM/VDO lines with a numeric count, a numeric
	 * number and a non-empty id are collected in multiFragmentSentence and returned only once all
	 * their fragments have arrived.
	 */
	private List<NMea0183CompleteMessage> manageSingleMultiLineSentences(List<String> sentences){
		List<NMea0183CompleteMessage> toReturn = new ArrayList<>();
		if(sentences != null && !sentences.isEmpty()){
			for(String sentence : sentences){
				List<String> sentenceAsList = Arrays.asList(sentence.split(","));
				String nmeaSentence = sentenceAsList.get(0);
				if(nmeaSentence.contains(VDO_SENTENCE) || nmeaSentence.contains(VDM_SENTENCE)){
					String sent = null, idx = null;
					Integer msgNo = null, maxMsg = null;
					try{
						// Fields: 0 is the sentence identifier, 1 the total fragment count, 2 this
						// fragment's number, 3 the sequential id. Fewer than four fields leaves
						// them all null.
						sent = sentenceAsList.size() >= 4? sentenceAsList.get(0) : null;
						maxMsg = sentenceAsList.size() >= 4? Integer.parseInt(sentenceAsList.get(1)) : null;
						msgNo = sentenceAsList.size() >= 4? Integer.parseInt(sentenceAsList.get(2)) : null;
						idx = sentenceAsList.size() >= 4? sentenceAsList.get(3) : null;
					}
					catch(Exception e){}
					if(StringUtils.isEmpty(idx) || msgNo == null || maxMsg == null){
						toReturn.add(new NMea0183CompleteMessage(sentence));

					}
					else{
						// A new id discards any pending message of the same sentence identifier,
						// so only one message per identifier is in progress at a time.
						if(!multiFragmentSentence.containsKey(sent, idx)){
							multiFragmentSentence.removeAll(sent);
							multiFragmentSentence.put(sent, idx, new NMea0183CompleteMessage(idx, maxMsg, msgNo));
						}
						multiFragmentSentence.get(sent, idx).getFragments().add(sentence);
						// The last fragment arriving while fewer are stored drops the message.
						// With count 2, a lone "2 of 2" line is discarded, while "1 of 2" followed
						// by "2 of 2" reaches size 2 and is returned.
						if(maxMsg == msgNo && multiFragmentSentence.get(sent, idx).getFragments().size() < maxMsg){
							multiFragmentSentence.remove(sent, idx);
						}
						else if(multiFragmentSentence.get(sent, idx).getFragments().size() == maxMsg){
							toReturn.add(multiFragmentSentence.get(sent, idx));
							multiFragmentSentence.remove(sent, idx);
						}
					}
				}
				else{
					toReturn.add(new NMea0183CompleteMessage(sentence));
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * An empty input gives null, and so does any exception, after logging.
	 */
	private Object parseTypedObject(String string, ReturnDataType returnType, boolean isCoordinate){
		try{
			if(StringUtils.isEmpty(string)){
				return null;
			}
			switch(returnType){
				case BOOLEAN:
					// Gives true only for "true", in any letter case; any other text gives false.
					return Boolean.parseBoolean(string);
				case NUMERIC:
					try {
						string.replace(".", ",");
						return Double.parseDouble(string);
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
						return null;
					}
				case STRING:
					if(isCoordinate){
						// Decimal arithmetic, so "4807.038" gives 48.07038 rather than 48.07037999999999.
						return new BigDecimal(string).movePointLeft(2).stripTrailingZeros().toPlainString().replace(".", "\u00B0");
					}
					return string;
				default:
					return null;
			}
		}
		catch(Exception e){
			logger.error("Errore durante il parsing della stringa: " + string);
			return null;
		}
	}
	
	
	/**
	 * The sentence before '*' is read as groups of four fields. The first group whose fourth field
	 * equals, ignoring case, the second token of identifierValues returns its second field as a
	 * float, e.g. field 4 matching gives field 2 and field 8 matching gives field 6. No match or
	 * an error gives null.
	 */
	private Object parseFromERXMessage(NMea0183CompleteMessage message, Nmea0183Variable nmeaVar){
		if(message!= null){
			try{
				String sentence = message.getFragments().get(0);
				if(!StringUtils.isEmpty(sentence) && sentence.contains("*")){
					sentence = sentence.substring(0, sentence.indexOf("*"));
				}
				String[] splittedSentence = sentence.split(",");
				String nmeaIdentifierValue =  nmeaVar.getIdentifierValues().split(",")[1];
				if(splittedSentence.length >= 5 && splittedSentence[4].equalsIgnoreCase(nmeaIdentifierValue)){
					return Float.parseFloat(splittedSentence[2]);
				}
				else if(splittedSentence.length >= 9 && splittedSentence[8].equalsIgnoreCase(nmeaIdentifierValue)){
					return Float.parseFloat(splittedSentence[6]);
				}
				else if(splittedSentence.length >= 13 && splittedSentence[12].equalsIgnoreCase(nmeaIdentifierValue)){
					return Float.parseFloat(splittedSentence[10]);
				}
				else if(splittedSentence.length >= 17 && splittedSentence[16].equalsIgnoreCase(nmeaIdentifierValue)){
					return Float.parseFloat(splittedSentence[14]);
				}
			}
			catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		return null;
	}
	
	private Object parseFromAISMessage(NMea0183CompleteMessage message, int param){
		if(message!= null && !message.getFragments().isEmpty()){
			try{
					List<NMEAMessage> messagesList = new ArrayList<>();
					for(String sentence : message.getFragments()){
						// Lines that lack a leading '!' get one before the decoder parses them.
						messagesList.add(NMEAMessage.fromString((sentence.startsWith("!"))?sentence:"!" + sentence));
					}
					NMEAMessage[] array = messagesList.toArray(new NMEAMessage[messagesList.size()]);
					AISMessage aisMessage = AISMessage.create(array);
					
					PositionReport positionReport = null;
					ShipAndVoyageData svMsg = null;
					if(AISMessageType.PositionReportClassAScheduled.compareTo(aisMessage.getMessageType()) == 0){
						positionReport = (PositionReportClassAScheduled) aisMessage;
					}
					else if(AISMessageType.PositionReportClassAResponseToInterrogation.compareTo(aisMessage.getMessageType()) == 0){
						positionReport = (PositionReportClassAResponseToInterrogation) aisMessage;
					}
					else if(AISMessageType.ShipAndVoyageRelatedData.compareTo(aisMessage.getMessageType()) == 0){
						svMsg = (ShipAndVoyageData) aisMessage;
					}
					// Codes 1 to 8 read position reports, 9 to 21 read ship-and-voyage data, and
					// 22 reads the MMSI from whichever of the two was decoded. A message of the
					// wrong type gives "", and a code outside 1 to 22 gives null.
					switch(param){
					case 1:
						return positionReport != null? positionReport.getLatitude() : "";
					case 2:
						return positionReport != null? positionReport.getLongitude() : "";
					case 3:
						return positionReport != null? positionReport.getSpeedOverGround() : "";
					case 4:
						return positionReport != null? positionReport.getTrueHeading() : "";
					case 5:
						return positionReport != null? positionReport.getCourseOverGround() : "";
					case 6:
						return positionReport != null? positionReport.getRateOfTurn() : "";
					case 7:
						return positionReport != null && positionReport.getNavigationStatus() != null ? positionReport.getNavigationStatus().getValue() : "";
					case 8:
						return positionReport != null? positionReport.getPositionAccuracy() : "";
					case 9:
						return svMsg != null? (svMsg.getCallsign()) : "";
					case 10:
						return svMsg != null? svMsg.getShipName() : "";
					case 11:
						return svMsg!=null && svMsg.getShipType() != null? svMsg.getShipType().getValue() : "";
					case 12:
						return svMsg != null? svMsg.getToBow() : "";
					case 13:
						return svMsg != null? svMsg.getToStern() : "";
					case 14:
						return svMsg != null? svMsg.getToStarboard() : "";
					case 15:
						return svMsg != null? svMsg.getToPort() : "";
					case 16:
						return svMsg != null && svMsg.getPositionFixingDevice() != null ? svMsg.getPositionFixingDevice().getValue() : "";
					case 17:
						return svMsg != null? svMsg.getEta() : "";
					case 18:
						return svMsg != null? svMsg.getDraught() : "";
					case 19:
						return svMsg != null? svMsg.getDestination() : "";
					case 20:
						return svMsg != null? svMsg.getDataTerminalReady() : "";
					case 21:
						return svMsg != null && svMsg.getImo() != null? svMsg.getImo().getIMO() : "";
					case 22:
						return positionReport != null && positionReport.getSourceMmsi() != null ? positionReport.getSourceMmsi().getMMSI() : svMsg != null && svMsg.getSourceMmsi() != null ? svMsg.getSourceMmsi().getMMSI() : "";
					}
			}
			catch (Exception e) {
				logger.error("Errore nel parsing sentence AIS: " + e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Appends the port's available bytes to buffer and cuts complete lines out of it. An
	 * unfinished line stays in sentence, so a line split across two reads is completed on a later
	 * call.
	 */
	private List<String> readFragmentsFromBuffer(){
		
		List<String> completedSentences = new ArrayList<>();
		if(this.comPort != null){
			// Prende tutti i byte disponibili sulla seriale
			try{
				
				int available = this.comPort.getInputBufferBytesCount();
				
				if(available> 0){
					byte[] temp = this.comPort.readBytes(available);
					// Each byte becomes one char, with no charset decoding.
					String s=""; for(byte b:temp){s += (char) b;}
					buffer = buffer.concat(s);
				}
			}
			catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		
		// Elimina fino al primo carattere valido di inizio messaggio (! o $)
		while(!StringUtils.isEmpty(buffer)&& sentence.isEmpty() && buffer.charAt(0) != '$' && buffer.charAt(0) != '!'){
			buffer = buffer.substring(1);
		}
		// Crea le frasi NMEA recuperate dal buffer se il buffer è popolato
		while(!StringUtils.isEmpty(buffer)){
			char car = buffer.charAt(0);
			buffer = buffer.substring(1);
			// A line ends only at '\r'. Lines that fail the checksum are dropped silently.
			if(car == '\r'){
				// Salva la frase se è integra
				if(checkChecksum(sentence))completedSentences.add(sentence);
				// Riporta il buffer ad uno stato pulito
				sentence = "";
				// Elimina il new line che segue un cr se è presente
				if(!StringUtils.isEmpty(buffer) && buffer.charAt(0) == '\n'){
					buffer = buffer.substring(1);
				}
			}
			else{
				sentence = sentence + car;
			}
		}
		for(String sentence : completedSentences){
			logger.debug(sentence);
		}
		return completedSentences;
	}
	
	/**
	 * XORs the characters between the start character and '*', then compares the result as two hex
	 * digits, ignoring case, with the text after '*'. A line without '*' throws and gives false.
	 */
	private boolean checkChecksum(String str){
		if(str!=null){
			try{
				// Lines containing these identifiers are accepted without a checksum.
				if(str.contains("KPM") || str.contains("PSTKTSX5")){
					return true;
				}
				
				//ottengo il valore di checksum della frase nmea
				String checksumValue = str.substring(str.indexOf("*")+1);
				// The end index is taken from the original line minus one, which accounts for the
				// one leading '$' or '!' removed.
				String stringToCheck = str.replace("$", "").replace("!", "").substring(0, str.indexOf("*")-1);
				int sum = 0;
				for(int i = 0; i < stringToCheck.length();i++){
					sum ^= (byte) stringToCheck.charAt(i);
				}
				// For "$A*41", the XOR of "A" is 0x41, which formats to "41" and matches.
				return String.format("%02X", sum).equalsIgnoreCase(checksumValue);
			}
			catch(Exception e){
				
			}
		}
		return false;
	}
}
