/*
 * Reads NMEA sentences from a serial port and turns chosen fields into DeviceData values. init
 * opens the port when needed and resets it after repeated calls that find no input. readData
 * drains the port into a text buffer and cuts that buffer into checksum-checked sentences. It
 * joins the fragments of VDO and VDM sentences into complete messages, then reads each variable
 * either from a comma-separated field or from the AIS message decoded by the aismessages library.
 * The buffer, a partial sentence and unfinished AIS fragments are kept in fields between calls, so
 * data split across reads is not lost.
 */
package com.dranomex.weblogger.protocol.nmea.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.nmea.protocolcontroller.bean.NMeaCompleteMessage;
import com.dranomex.weblogger.protocol.nmea.schema.xmod.NmeaVariable;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NmeaProtocolController extends ProtocolController {
	
	private static final Logger logger = LoggerFactory.getLogger(NmeaProtocolController.class);
	
	private SerialPort serialPort;
	/**
	 * Unfinished VDO/VDM messages keyed by their sequential id field; entries stay across readData
	 * calls until they complete or are dropped.
	 */
	private Map<String, NMeaCompleteMessage> multiFragmentSentenceMap=new HashMap<String, NMeaCompleteMessage>();
	/**
	 * Received text not yet split into sentences.
	 */
	private String buffer = "";
	/**
	 * Characters of the sentence being assembled; it is not empty between calls when a read ended
	 * before that sentence's CR.
	 */
	private String sentence = "";
	private static String VDO_SENTENCE = "VDO";
	private static String VDM_SENTENCE = "VDM";
	private int noReadCyclesCount = 0;
	
	public NmeaProtocolController(Port portSettings, Device deviceConfig, int requestDelay) {
		
		super(portSettings, deviceConfig, requestDelay);
	}
	
	@Override
	public void init() throws ProtocolInitException {

		try {
			
			// On the first call the port is created and opened here, so the isOpened check below
			// only reopens a port closed later, for example by resetPort.
			if (serialPort == null) {
				serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName());
				serialPort.openPort();
				
				serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
			}
			
			if (!serialPort.isOpened()) {
				serialPort.openPort();
				serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
			}
						
			int available = serialPort.getInputBufferBytesCount();
			if (available == 0 || available == -1) {
				// Because of the post-increment, the sixth consecutive call with no pending bytes,
				// -1 included, resets the port and fails. Any received byte restarts the count.
				// After the reset serialPort stays set, so the next call reopens it with its parameters.
				if (noReadCyclesCount++ >= 5) {
					noReadCyclesCount = 0;
					this.resetPort();					
					throw new ProtocolInitException("Nessun messaggio dal talker");
				}	
			} else {
				noReadCyclesCount = 0;
			}
			
			
		} catch (Exception e) {
			// The ProtocolInitException from the idle check also lands here, so resetPort runs a
			// second time and that exception is wrapped in another one.
			logger.error(e.getMessage());
			this.resetPort();	
			throw new ProtocolInitException(e);
		}
	}
	
	/**
	 * Each purge and the close sit in their own try, so a failure in one step still lets the port
	 * be closed.
	 */
	private void resetPort() {
		
		logger.error("Reset della porta com " + serialPort.getPortName());
		
		try {
			this.serialPort.purgePort(1);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		try {
			this.serialPort.purgePort(2);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		try {
			this.serialPort.closePort();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
	}

	@Override
	public void cleanup() {
		
	}
	/**
	 * Unlike resetPort, one try covers all three steps, so the first SerialPortException skips the
	 * close.
	 */
	@Override
	public void onWebloggerRestart() {
		try {
			serialPort.purgePort(1);
			serialPort.purgePort(2);
			serialPort.closePort();
			
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as onWebloggerRestart, under the same single try.
	 */
	@Override
	public void shutdown() {	
		try {
			serialPort.purgePort(1);
			serialPort.purgePort(2);
			serialPort.closePort();
			
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Effettua la raccolta dei dati inviati dal talker NMEA.
	 * 
	 * @param : List<Variable> variablesToRead
	 * @return : List<DeviceData> returnData
	 * @exception : IOException
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {	
		
		// Waits requestDelay milliseconds first, so more bytes can arrive before the port is
		// drained.
		Thread.sleep(requestDelay);
		
		List<DeviceData> returnData = new ArrayList<DeviceData>();		
		List<String> completedSentences = readSentencesFromBuffer();
		List<NMeaCompleteMessage> completedMessages = manageSingleMultiLineSentences(completedSentences);
		
		for (NMeaCompleteMessage completeMess : completedMessages) {
			
			// Variables are matched by substring: a variable with sentence VTG is filled from any
			// message whose sentence name contains VTG.
			List<Variable> varToPopulate = getVariablesBySentence(variablesToRead, completeMess.getNmeaSentence());
			
			for (Variable variable : varToPopulate) {
				
				try {
					NmeaVariable nmeaVar	= (NmeaVariable)variable;
					
					Object obj = null;
					// AIS sentences are decoded as a whole message, and param then selects a
					// decoded field rather than a field position.
					if (completeMess.getNmeaSentence().contains(VDO_SENTENCE) || completeMess.getNmeaSentence().contains(VDM_SENTENCE)) {
						obj = parseFromAISMessage(completeMess, (nmeaVar.getParam()));
					}
					else {
						String sentence = completeMess.getFragments().get(0);
						List<String> sentenceAsList = parseListFromSentence(sentence);
						
						// The last list element is the text after the asterisk, so it is excluded;
						// for $GPGLL,4916.45,N*2D the list has 4 elements, param 1 and 2 give the
						// data fields and param 0 gives the sentence name.
						if(nmeaVar.getParam() < sentenceAsList.size() - 1) {							
							obj = parseTypedObject(sentenceAsList.get(nmeaVar.getParam()), nmeaVar.getReturnDataType(), nmeaVar.isCoordinate());
						}
					}
					
					// Values that parse to null add nothing; each value gets its own timestamp,
					// and a sentence received twice in one read adds the variable twice.
					if(obj != null) returnData.add(new DeviceData(nmeaVar.getVariableId(), new Date(), obj));
					
				} catch (Exception e) {					
					logger.error("Errore durante la lettura della variabile: " + variable.getVariableId() + e.getMessage());
				}
			}			
		}		
		
		return returnData;
	}

	/**
	 * Sentences that are not VDO/VDM, or whose fragment fields cannot be read, become one-fragment
	 * messages at once; the others are gathered in multiFragmentSentenceMap until every fragment
	 * is present.
	 */
	private List<NMeaCompleteMessage> manageSingleMultiLineSentences(List<String> sentences) {
		List<NMeaCompleteMessage> toReturn = new ArrayList<NMeaCompleteMessage>();
		
		if(sentences == null || sentences.isEmpty()) return toReturn;
		
		for(String sentence : sentences) {
			List<String> sentenceAsList = parseListFromSentence(sentence);
			String nmeaSentence = sentenceAsList.get(0);
			
			
			if(nmeaSentence.contains(VDO_SENTENCE) || nmeaSentence.contains(VDM_SENTENCE)) { //se è VDO siamo di fronte ad un AIS contenente informazioni riguardanti la nave che lo invia
				String idx = null;
				Integer msgNo = null;
				Integer maxMsg = null;
				
				try {
					// Fields 1, 2 and 3 are read as total count, fragment number and sequential
					// id; the field that fails to parse and those after it stay null, and the
					// sentence is then passed on alone.
					maxMsg = sentenceAsList.size() >= 4 ? Integer.parseInt(sentenceAsList.get(1)) : null;
					msgNo = sentenceAsList.size() >= 4 ? Integer.parseInt(sentenceAsList.get(2)) : null;
					idx = sentenceAsList.size() >= 4 ? sentenceAsList.get(3) : null;
				}
				catch (Exception e) {
					//do nothing
				}
					
				// An empty sequential id takes the else branch, so such a sentence is returned as
				// a complete message by itself.
				if(!StringUtils.isEmpty(idx) && msgNo != null &&  maxMsg != null) {
					if(!multiFragmentSentenceMap.containsKey(idx)) {
						NMeaCompleteMessage temp = new NMeaCompleteMessage(idx, maxMsg, msgNo);
						multiFragmentSentenceMap.put(idx, temp);
					}
					
					multiFragmentSentenceMap.get(idx).getFragments().add(sentence);
					
					// When the last fragment arrives but fewer than the total are stored, the
					// message is dropped. Example: !AIVDM,2,1,3,... stores one fragment, then
					// !AIVDM,2,2,3,... brings it to two of two, and the message is returned with
					// both fragments in arrival order.
					if(maxMsg == msgNo && multiFragmentSentenceMap.get(idx).getFragments().size() < maxMsg) {
						multiFragmentSentenceMap.remove(idx);
					}
					else if(multiFragmentSentenceMap.get(idx).getFragments().size() == maxMsg) {
						toReturn.add(multiFragmentSentenceMap.remove(idx));
					}					
				}
				else {
					toReturn.add(new NMeaCompleteMessage(sentence));
				}
			}
			else {
				toReturn.add(new NMeaCompleteMessage(sentence));
			}
		}
		
		return toReturn;
	}

	/**
	 * Splits on commas, then splits the last part at its first asterisk, so the checksum is the
	 * final element: $GPGLL,4916.45,N*2D gives $GPGLL, 4916.45, N and 2D. Without an asterisk the
	 * last field is the final element.
	 */
	private List<String> parseListFromSentence(String sentence) {
		List<String> toReturn = new ArrayList<String>();
		int comaIdx = sentence.indexOf(",");
		
		while(!sentence.isEmpty() && comaIdx != -1) {
			toReturn.add(sentence.substring(0, comaIdx));
			sentence = sentence.substring(comaIdx + 1);
			comaIdx = sentence.indexOf(",");
		}
		
		int starIdx = sentence.indexOf("*");
		if(starIdx != -1) {
			toReturn.add(sentence.substring(0, starIdx));
			sentence = sentence.substring(starIdx + 1);
		}
		
		toReturn.add(sentence);
		
		return toReturn;
	}

	private Object parseTypedObject(String string, ReturnDataType returnType, boolean isCoordinate) {
		
		try {
			if(StringUtils.isEmpty(string)) return null;
			
			switch (returnType) {
				case BOOLEAN:
					// parseBoolean gives true only for the text true in any letter case.
					return Boolean.parseBoolean(string);
					
				case NUMERIC:					
					double d= 0.0d;
					try {
						string.replace(".", ",");
						
						// Double.parseDouble expects a dot as the decimal separator; the value is
						// returned as a Double.
						d=Double.parseDouble(string);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return null;
					}
					return d;
					
				case STRING:
					// Coordinate text moves the point two places and then turns it into a degree
					// sign, so 4807.038 becomes 48°07038; text that is not a number throws and
					// yields null.
					if(isCoordinate) {
						// Decimal arithmetic, so "4807.038" gives 48.07038 rather than 48.07037999999999.
						return new BigDecimal(string).movePointLeft(2).stripTrailingZeros().toPlainString().replace(".", "°");
					}
					
					return string;
				
				default:
					return null;		
			}
		} catch (Exception e) {
			logger.error("Errore durante il parsing della stringa: " + string);
			e.printStackTrace();
			
			return null;
		}
	}

	/**
	 * Decodes all fragments, in stored order, into one AISMessage; param 1 to 8 read Class A
	 * position reports and 9 to 20 read ship and voyage data. Any other message type, a param
	 * outside its group, or a decoding error gives null.
	 */
	private Object parseFromAISMessage(NMeaCompleteMessage message, int param) {
		
		if(message == null || message.getFragments().isEmpty()) return null;
		
		try {
			AISMessage aisMessage;
			PositionReport pMsg = null;
			ShipAndVoyageData svMsg = null;
			List<NMEAMessage> messagesList = new ArrayList<NMEAMessage>();
			
			for(String sentence : message.getFragments()) {
				messagesList.add(NMEAMessage.fromString(sentence));
			}
			
			NMEAMessage[] array = messagesList.toArray(new NMEAMessage[messagesList.size()]);
			
			aisMessage = AISMessage.create(array);
			
			if (AISMessageType.PositionReportClassAScheduled.compareTo(aisMessage.getMessageType()) == 0)
			{
				pMsg = (PositionReportClassAScheduled)aisMessage;
			}
			else if(AISMessageType.PositionReportClassAResponseToInterrogation.compareTo(aisMessage.getMessageType()) == 0)
			{
				pMsg = (PositionReportClassAResponseToInterrogation)aisMessage;
			}
			else if(AISMessageType.ShipAndVoyageRelatedData.compareTo(aisMessage.getMessageType()) == 0)
			{
				svMsg = (ShipAndVoyageData)aisMessage;
			}
			
			switch(param)
			{				
				case 1: //Latitude
					return pMsg!=null?pMsg.getLatitude():null; 
				case 2: //Longitude
					return pMsg!=null?pMsg.getLongitude():null;
				case 3: //SpeedOverGround
					return pMsg!=null?pMsg.getSpeedOverGround():null;
				case 4: //TrueHeading
					return pMsg!=null?pMsg.getTrueHeading():null;
					
				case 5: //CourseOverGround
					return pMsg!=null?pMsg.getCourseOverGround():null;
				case 6: //RateOfTurn
					return pMsg!=null?pMsg.getRateOfTurn():null;
				case 7: //NavigationStatus
					// Enum fields are returned as their getValue result rather than as the enum
					// itself.
					return pMsg!=null && pMsg.getNavigationStatus() !=null?pMsg.getNavigationStatus().getValue():null;
				case 8://PositionAccuracy
					return pMsg!=null?pMsg.getPositionAccuracy():null;
					
				case 9://callSign
					return svMsg!=null?svMsg.getCallsign():null;
				case 10: //shipName	
					return svMsg!=null?svMsg.getShipName():null;
				case 11: //shipType
					return svMsg!=null && svMsg.getShipType() != null? svMsg.getShipType().getValue():null;
				case 12: //toBow
					return svMsg!=null?svMsg.getToBow():null;
				case 13: //toStern
					return svMsg!=null?svMsg.getToStern():null;
					
				case 14://toStarboard
					return svMsg!=null?svMsg.getToStarboard():null;
				case 15: //toPort
					return svMsg!=null?svMsg.getToPort():null;
				case 16: //positionFixingDevice
					return svMsg!=null && svMsg.getPositionFixingDevice() != null? svMsg.getPositionFixingDevice().getValue():null;
				case 17: //eta
					return svMsg!=null?svMsg.getEta():null;
				case 18: //draught
					return svMsg!=null?svMsg.getDraught():null;
				case 19: //destination					
					return svMsg!=null?svMsg.getDestination():null;
				case 20: //dataTerminalReady
					return svMsg!=null?svMsg.getDataTerminalReady():null;
									
				default: 
					return null;
			}			
			
		}catch(Exception e) {
			logger.error("Errore nel parsing sentence AIS: " + e.getMessage());
			return null;
		}
	}						

	/**
	 * Seleziona, da inviare come parametro al metodo "readData" costituente l'interfaccia pubblica del protocontroller, 
	 * solo le variabili appartenenti al messaggio Nmea di riferimento.
	 * 
	 * @param : List<Variable>, List di variabili non filtrato.
	 * @param : String sentence, contiene la stringa del tipo di dato (GPS, VTG, etc...)
	 * @return : List<Variable>, List di variabili filtrato.
	 */
	private List<Variable> getVariablesBySentence(List<Variable> variablesList, String sentence) {
		List<Variable> toReturn = new ArrayList<Variable>();
		
		if(StringUtils.isEmpty(sentence) || variablesList == null) return toReturn;
		
		for (Variable var : variablesList) {
			// Every variable must be an NmeaVariable; this runs outside readData's per-variable
			// try, so a failed cast ends readData with an exception.
			NmeaVariable nmeaVar     = (NmeaVariable)var;
			
			if(sentence.contains(nmeaVar.getSentence())) toReturn.add(nmeaVar);
		}
		
		return toReturn;		
	}
	
	/**
	 * Recupera i bytes in ingresso dalla porta e li va a salvare in un buffer interno al driver.
	 * Dopodiche verifica se all'interno di questo buffer sono presenti una o piu sentenze Nmea complete.
	 */
	private List<String> readSentencesFromBuffer() {
		List<String> completedSentences = new ArrayList<String>();
		
		if (serialPort != null) {
			try {
				int available = serialPort.getInputBufferBytesCount();
				
				if ( available > 0) {	
					// Each byte becomes one char directly, with no charset decoding.
					byte[] temp = serialPort.readBytes(available);
					String s = "";
					for(byte b : temp) s+=(char)b;
					buffer = buffer.concat(s);
				}
					
			} catch (SerialPortException e) {
				logger.error(e.getMessage());				
			}
		}
		
		// Characters before a $ or ! start marker are dropped only while no sentence is in
		// progress; when a CR ends one read and its LF begins the next, this loop drops that LF.
		while(!StringUtils.isEmpty(buffer) && sentence.isEmpty() && buffer.charAt(0) != '$' && buffer.charAt(0) != '!') {
			buffer = buffer.substring(1);
		}
		
		while(!StringUtils.isEmpty(buffer)) {
			char car = buffer.charAt(0);
			buffer = buffer.substring(1);
			
			// Every character other than CR, LF included, is added to the sentence; the CR ends
			// the sentence and is not stored.
			if(car != '\r') {
				sentence += car;
			}
			else {
				// Sentences that fail the checksum are discarded without logging.
				if(checkChecksum(sentence)){
					completedSentences.add(sentence);
				}
				
				sentence = "";
				
				if(!StringUtils.isEmpty(buffer) && buffer.charAt(0) == '\n') {
					buffer = buffer.substring(1);
				}
			}
			
		}
		
		return completedSentences;
	}
	
	private boolean checkChecksum(String s)
	{
		if(s != null)
		{
			try {
				// Sentences containing KPM or PSTKTSX5 are accepted without any checksum check.
				if(s.contains("KPM") || s.contains("PSTKTSX5"))
				{
					return true;
				}
				
				String checksumValue = s.substring(s.indexOf("*") + 1);
				// Removing the leading marker shifts positions by one, so cutting at the asterisk
				// index minus one keeps exactly the text between marker and asterisk. Example:
				// $AB*03 gives AB, and 0x41 XOR 0x42 is 0x03, which matches.
				String s2 = s.replace("$", "").replace("!", "").substring(0, s.indexOf("*") - 1);
				int sum = 0;
				
				for (int i = 0; i < s2.length(); i++)
				{
					int temp = s2.charAt(i);
					sum = sum ^ (byte)temp;
				}
				
				// Compared as two uppercase hex digits, ignoring case; a sentence with no asterisk
				// throws above and returns false.
				return String.format("%02X", sum).equalsIgnoreCase(checksumValue);
			} catch (Exception e) {
				return false;
			}
		}
		
		return false;
	}
}
