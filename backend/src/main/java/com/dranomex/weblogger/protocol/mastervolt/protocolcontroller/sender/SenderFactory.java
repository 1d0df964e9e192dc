package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.protocol.SerialDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class SenderFactory {

	/**
	 * Fornito il serial device e la tempistica di attesa tra messaggi
	 * li utilizza per instanziare tutti i sender
	 * 
	 * @param serialDevice
	 * @param requestDelay
	 */
	public static List<RequestSender> createAllSenders(SerialDevice serialDevice, int requestDelay) {
		
		// Each call builds new senders that share one serialDevice and delay. A variable whose
		// command matches neither sender is never read.
		List<RequestSender> senders = new ArrayList<>();
		
		// aggiunge tutti i sender
		senders.add(new CurrentMonitorDataRequestSender(serialDevice, requestDelay));
		senders.add(new DailyProfitRequestSender(serialDevice, requestDelay));
		
		return senders;
	}
}
