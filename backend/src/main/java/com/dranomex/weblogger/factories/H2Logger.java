package com.dranomex.weblogger.factories;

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
 * Thread che esegue il logging nel DB dei dati ottenuti
 * dal {@link DataBuffer} per le variabili del gruppo di logging "default".<br />
 *
 * Legge tutte le variabili abilitate in fase di creazione. <br />
 * TODO aggiornare se variabili abilitate/disabilitate, forse con un observer.<br>
 */
public class H2Logger implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(H2Logger.class);
	/** Insieme di GlobalId delle variabili da loggare */
	private final Set<String> enabledGlobalIds;

	/**
	 * Crea un nuovo logger.<br />
	 * Preleva come variabili da gestire l'insieme di globalId abilitate nello xvar
	 * @throws Exception se si sono verificati problemi durante la ricerca del globalId
	 */
	public H2Logger() throws Exception {
		// Ottengo servizi XVAR
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// The enabled set is read once here and never refreshed. This set is pruned and extended
		// in place, so it must be modifiable.
		enabledGlobalIds = xvarService.getLoggedGlobalIds("default", true);

		// escludo le variabili il cui device non ha una porta associata
		Iterator<String> it = enabledGlobalIds.iterator();
		while(it.hasNext()) {
			String globalId = it.next();
			// A globalId with no item or device makes the constructor throw, and no logger is
			// created.
			XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();

			int variableDeviceId = xvarElem.getDeviceId();
			// Devices without a port are dropped. The xvvar ids are added after this loop, so they
			// skip the port check.
			if (xcfgService.getDevice(variableDeviceId).getPortId() == null) {
				it.remove();
			}
		}

		enabledGlobalIds.addAll(xvvarService.getLoggedGlobalIds("default", true));
	}

	@Override
	public void run() {
		logger.debug("Log dei dati per il gruppo {}", "default");
		// Ottengo data buffer per i dati
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		List<H2Log> logsList = new ArrayList<>();

		for (String globalId : enabledGlobalIds) {
			// Per-variable catch, so one failing globalId does not drop the other rows of the
			// batch.
			try {
				Data data = dataBuffer.getData(globalId);

				// Variables never updated are stamped with the time of this run.
				Date logDate = data.getLastUpdateTime() != null ? data.getLastUpdateTime() : new Date();

				int devId = VariableUtil.getDeviceId(globalId);
				int varId = VariableUtil.getVariableId(globalId);

				logsList.add(new H2Log(devId, varId, logDate, data.isQuality(), data.getValue(), null, null));
			} catch (Throwable e) {
				logger.error("Errore imprevisto durante l'inserimento dei dati nel DB", e);
			}
		}

		try {
			// All rows go in one batch. On failure the batch is lost with no retry, and the error
			// is logged at error level.
			LogDataHelper.insertData(logsList);
		} catch (Exception e) {
			logger.error("Errore durante l'inserimento dei dati nel DB", e);
		}
	}
}
