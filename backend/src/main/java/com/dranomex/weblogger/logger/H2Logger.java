/*
 * Takes a snapshot of the current buffered value of each logged variable in the default group and
 * writes all of them to the database as one batch per run call. The constructor fixes the set of
 * global ids once. run reads each id from the shared DataBuffer, builds a log entry and hands the
 * whole list to LogDataHelper.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.commonbeans.H2Log;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che effettua il logging dei dati passati all'interno del gruppo di dati.
 */
public class H2Logger implements Runnable {
	
	private static final Logger logger = LoggerFactory.getLogger(H2Logger.class);
	
	/**
	 * Built once in the constructor and only read by run afterwards.
	 */
	private final Set<String> enabledGlobalIds;

	public H2Logger() throws Exception {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		enabledGlobalIds = xvarService.getLoggedGlobalIds("default", true);
		// An explicit iterator allows removal while traversing; variables whose device has no port
		// id are dropped.
		for (Iterator <String> it = enabledGlobalIds.iterator(); it.hasNext();) {
			String globalId = it.next();
			XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
			int variableDeviceId = xvarElem.getDeviceId();
			if (xcfgService.getDevice(variableDeviceId).getPortId() == null) {
				it.remove();
			}
		}
		// Ids from XvvarService are added after the filter, so they skip the port check.
		enabledGlobalIds.addAll(xvvarService.getLoggedGlobalIds("default", true));

	}
	
	@Override
	public void run() {
		logger.debug("Log dei dati per il gruppo {}", "default");
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		List<H2Log> logsList = new ArrayList<>();
		for (String globalId : enabledGlobalIds) {			
			try {
				Data data = dataBuffer.getData(globalId);
				// Falls back to the current time when the buffered value has no update time.
				Date logDate = data.getLastUpdateTime() != null ? data.getLastUpdateTime() : new Date();
				int devId = VariableUtil.getDeviceId(globalId);
				int varId = VariableUtil.getVariableId(globalId);
				logsList.add(new H2Log(devId, varId, logDate, data.isQuality(), data.getValue(), null, null));
			} catch (Throwable e) {
				logger.error("Errore imprevisto durante l'inserimento dei dati nel DB", e);
			}			
		}
		
		try {
			// All entries go in a single call; on failure the error is only logged at debug level
			// and this run's list is discarded.
			LogDataHelper.insertData(logsList);
		} catch (Exception e) {
			logger.debug("Errore durante l'inserimento dei dati nel DB", e);
		}
	}

}
