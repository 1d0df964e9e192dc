package com.dranomex.weblogger.protocol.daqnavi.protocolcontroller;

import Automation.BDaq.ByteByRef;
import Automation.BDaq.DaqException;
import Automation.BDaq.DeviceInformation;
import Automation.BDaq.DoubleByRef;
import Automation.BDaq.ErrorCode;
import Automation.BDaq.EventCounterCtrl;
import Automation.BDaq.InstantAiCtrl;
import Automation.BDaq.InstantAoCtrl;
import Automation.BDaq.InstantDoCtrl;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.daqnavi.schema.xmod.DaqnaviVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqnaviProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(DaqnaviProtocolController.class);
	private InstantDoCtrl dio;
	private InstantAiCtrl ai;
	private InstantAoCtrl ao;
	private EventCounterCtrl event;
	private DeviceInformation devInfo;
	/** errore di apertura/configurazione del device, riportato da init */
	private Exception setupError;

	/**
	 * Costruttore del controller.
	 * 
	 * Esso si occupa di richiamare il costruttore della super classe e quindi di:
	 * - memorizzare la variabile deviceconfig del tipo Device dove sono contenute le informazioni del device
	 * - memorizzare la variabile port del tipo Port dove sono contenute le informazioni sull'istanza Connector
	 * - memorizzare la variabile reqDelay del tipo int dove vengono memorizzati i ms di attesa tra le richieste
	 * 
	 * In più crea i controlli DAQNavi (DIO, AI, AO, contatore eventi) sul device indicato dall'url della configurazione
	 * 
	 * Le eccezioni vengono registrate nel log e conservate, così che init fallisca
	 * 
	 * @param port 				è l'oggetto descritto in precedenza
	 * @param deviceconfig 		è l'oggetto descritto in precedenza
	 * @param reqDelay 			è il campo descritto in precedenza
	 */
	public DaqnaviProtocolController(Port port, Device deviceconfig, int reqDelay) {
		super(port, deviceconfig, reqDelay);
		
		try {
			devInfo = new DeviceInformation(deviceconfig.getConfig().getUrl());
			ai = new InstantAiCtrl();
			ao = new InstantAoCtrl();
			dio = new InstantDoCtrl();
			event = new EventCounterCtrl();
		    
			dio.setSelectedDevice(devInfo);
			ai.setSelectedDevice(devInfo);
			ao.setSelectedDevice(devInfo);
			event.setSelectedDevice(devInfo);
	    
			event.setChannelStart(0);
			event.setChannelCount(event.getChannelCount());
	        event.setEnabled(true);
	        
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			setupError = ex;
		}
		
	}

	/**
	 * Il metodo init registra nel log l'inizializzazione della comunicazione con il device e fallisce
	 * se il device non è stato aperto o configurato nel costruttore
	 * 
	 * 	@throws ProtocolInitException solleva un'eccezione in caso di errore
	 */
	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione daqnavi device");
		if (setupError != null) {
			throw new ProtocolInitException(setupError);
		}
	}

	@Override
	public void cleanup() {

	}

	/**
	 * Il metodo readData legge dal device le variabili richieste (DIO, AI, EVTCTR);
	 * in caso di errore di lettura il valore restituito è null
	 *
	 * 	@throws IOException solleva un'eccezione in caso di errore
	 * 	@throws InterruptedException 
	 * @return un object di tipo da restituire al weblogger
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variableToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		
		Date dt = new Date();
		for (Variable var: variableToRead)
		{
			try
			{
				DaqnaviVariable daq = (DaqnaviVariable)var;
				switch (daq.getPinType().toString())
				{
					case "DIO":
						{
						ByteByRef byr = new ByteByRef();
				        ErrorCode errorCode = dio.ReadBit(daq.getChannel(), daq.getBit(), byr);
				        if(errorCode.compareTo(ErrorCode.Success)==0)
						{
							returnData.add(new DeviceData(daq.getVariableId(),dt,Boolean.valueOf(byr.value > 0)));
						}
						else {returnData.add(new DeviceData(daq.getVariableId(),dt,null));}
				        break;
						}
					case "AI":
						{
						DoubleByRef doubleByRef = new DoubleByRef();
						ErrorCode errorCode= ai.Read(daq.getChannel(), doubleByRef);
						if(errorCode.compareTo(ErrorCode.Success)==0)
						{
							returnData.add(new DeviceData(daq.getVariableId(),dt,Double.valueOf(doubleByRef.value)));
						}
						else {returnData.add(new DeviceData(daq.getVariableId(),dt,null));}
				        break;
						}
					case "AO":
						break;
					case "EVTCTR":
						{
				        int[] buffer = new int[event.getChannelCount()];
				        ErrorCode errorCode = event.Read(buffer.length, buffer);
				        if(errorCode.compareTo(ErrorCode.Success)==0 && daq.getChannel() < buffer.length) {returnData.add(new DeviceData(daq.getVariableId(),dt,Integer.valueOf(buffer[daq.getChannel()])));}
						else {returnData.add(new DeviceData(daq.getVariableId(),dt,null));}
				        break;
						}
				}
			} catch(Exception e)
			{
				logger.error(e.getMessage());
			}
		}
		return returnData;
	}

	/******************************************************
	 * Metodo shutdown
	 * 
	 * Dalla libreria superclasse ProtocolController
	 * 
	 * Rilascia i controlli DAQNavi e disabilita il contatore eventi
	 *****************************************************/
	@Override
	public void shutdown()
	{
		dio.Dispose();
		ai.Dispose();
		ao.Dispose();
		try {
			event.setEnabled(false);
		} catch (DaqException e) {
			logger.error(e.getMessage());
		}
		event.Dispose();
	}
	
	/*****************************************************
	 * Metodo onWebloggerRestart
	 * 
	 * Dalla libreria superclasse ProtocolController
	 * 
	 * Rilascia i controlli DAQNavi e disabilita il contatore eventi
	 *****************************************************/
	@Override
	public void onWebloggerRestart()
	{
		dio.Dispose();
		ai.Dispose();
		ao.Dispose();
		try {
			event.setEnabled(false);
		} catch (DaqException e) {
			e.printStackTrace();
		}
		event.Dispose();
	}

}
