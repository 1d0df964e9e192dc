/*
 * Applies a new xmod device definition over one already in the catalogue and brings the dependent
 * configuration in line with it. run first asks XmodAnalyzer for three sets of globalIds:
 * variables gone from the new xmod, variables whose alarm goes away, and variables whose xvar
 * description differs from the catalogue xmod. preCheck then refuses the update if any virtual
 * variable or custom alarm still references a vanishing globalId. Otherwise the catalogue file and
 * record are replaced, the xvar items of every configured device on this xmod key are rewritten,
 * and database alarms for the affected globalIds are deleted.
 */
package com.dranomex.weblogger.xml.xmod.action.update;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.CustomAlarmUtil;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xmod.action.BaseXmodAction;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Sets;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateXmodAction extends BaseXmodAction {
	
	private final Logger logger = LoggerFactory.getLogger(UpdateXmodAction.class);	
	
	/**
	 * Returns true only when the pre-check passes and all three update steps complete; any
	 * exception from them is logged and turned into false, and steps already done before the
	 * failure are not undone.
	 */
	public boolean run(File xmodFile, String dstFileName, Device newXmodDevice) {											
		
		logger.debug("Aggiorno file xmod nel catalogo");

		XmodAnalyzer analyzer = new XmodAnalyzer();		
		// All three sets are computed before anything is changed, so they compare the current xvar
		// items and catalogue xmod against the new device rather than a partly updated state.
		Set<String> obsoleteAlarmVariables = analyzer.getVariablesWithObsoleteAlarm(newXmodDevice);
		Set<String> obsoleteVariables = analyzer.getObsoleteVariables(newXmodDevice);		
		Set<String> renamedVariables = analyzer.getRenamedVariables(newXmodDevice);				
				
		if (!preCheck(obsoleteVariables)) {
			return false;
		}								
		
		try {						
						
			// The file and record update comes first, then the xvar rewrite, then the alarm
			// deletion; if an earlier step throws, the later ones are skipped.
			updateXmod(xmodFile, dstFileName, newXmodDevice);			
			
			updateXfiles(obsoleteVariables, renamedVariables, newXmodDevice);
			
			removeAlarmsFromDb(obsoleteAlarmVariables);

			logger.debug("Operazioni di aggiornamento file xmod completate con successo");
			return true;			
			
		} catch (Exception e) {
			logger.error("Errore durante l'aggiornamento del dispositivo nel catalogo", e);								
			return false;
		}		
	}		
	
	/**
	 * Eseguo controlli preliminari per controllare l'integrità della configurazione
	 * @param obsoleteVariables
	 * @return
	 */
	private boolean preCheck(Set<String> obsoleteVariables) {
		
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);		
		
		logger.debug("Controllo se le variabili virtuali referenziano un globalId che non sarebbe più presente dopo l'aggiornamento xmod");
		// The flag is only ever cleared and both loops run to the end, so every conflicting
		// virtual variable and custom alarm is logged before the method reports failure.
		boolean checkOk = true;
		
		for (Xvvar xvvar : xvvarService.getVirtualVars()) {
			
			Set<String> virtualVarRefGlobalIds = xvvarService.getReferencedGlobalIds(xvvar.getGlobalId());
			// Example: a virtual variable referencing {G1, G2} with obsolete {G2, G9} yields {G2},
			// which blocks the update; an empty intersection lets it pass.
			Sets.SetView<String> commonGlobalIds = Sets.intersection(virtualVarRefGlobalIds, obsoleteVariables);
			if (!commonGlobalIds.isEmpty()) {
				logger.debug("La variabile virtuale {} referenzia i globalId {} relativi a variabili che non sono più presenti nel nuovo xmod", xvvar.getGlobalId(), StringUtils.join(commonGlobalIds, ","));
				checkOk = false;
			}
			
		}
		
		logger.debug("Controllo se gli allarmi custom referenziano un globalId che non sarebbe più presente dopo l'aggiornamento xmod");
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		for (CustomAlarm customAlarm : xvarService.getCustomAlarms()) {
			Set<String> referencedGlobalIds = CustomAlarmUtil.splitGlobalIds(customAlarm.getAlarmedGlobalIds());
			Sets.SetView<String> commonGlobalIds = Sets.intersection(referencedGlobalIds, obsoleteVariables);
			if (!commonGlobalIds.isEmpty()) {
				logger.debug("L'allarme custom {} referenzia i globalId {} relativi a variabili che non sono più presenti nel nuovo xmod", customAlarm.getAlarmId(), StringUtils.join(commonGlobalIds, ","));
				checkOk = false;
			}
		}	
		
		if (!checkOk) {
			logger.error("Alcune variabili usate nella configurazione attuale non sono più presenti nel nuovo xmod importato, impossibile procedere con l'importazione");
		}		
		return checkOk;
	}
	
	/**
	 * Aggiornamento della lista delle variabili in xvar
	 * @param obsoleteVariables
	 * @param renamedVariables
	 * @param newXmodDevice
	 * @throws InvalidXmlConfigException 
	 */
	private void updateXfiles(Set<String> obsoleteVariables, Set<String> renamedVariables, Device newXmodDevice) throws InvalidXmlConfigException  {
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		XvarUpdater xvarUpdater = new XvarUpdater(xvarService);
		
		Collection<Variable> xmodVariables = newXmodDevice.getVariableList().getVariable();
		XmodKey xmodKey = XmodService.getDeviceXmodKey(newXmodDevice);
		
		boolean xvarFileModifications = false;
		
		// Only xcfg devices using this xmod's key are touched; for each, unused items are removed,
		// new ones added and renamed ones updated against the new variable list.
		for (com.dranomex.weblogger.schema.xcfg.Device device : xcfgService.getDevices(xmodKey)) {
			
			logger.debug("Aggiornamento variabili xvar per il deviceId {}", device.getDeviceId());			
			
			xvarUpdater.removeUnusedItems(device.getDeviceId(), xmodVariables);			
			xvarUpdater.addNewItems(device.getDeviceId(), xmodVariables);
			xvarUpdater.updateItems(device.getDeviceId(), renamedVariables, xmodVariables);		
			xvarFileModifications = true;
		}
		
		// The flag becomes true once any device was processed, so xvar is written once after all
		// devices, and not at all when no device uses this xmod.
		if (xvarFileModifications) {
			xvarService.persist();			
		}
		
	}
	
	/**
	 * Aggiornamento del file XMOD presente nella directory utilizzata dal sistema
	 * @param xmodFile
	 * @param dstFileName
	 * @param newXmodDevice
	 * @throws Exception
	 */
	private void updateXmod(File xmodFile, String dstFileName, Device newXmodDevice) throws Exception {
		
		logger.debug("Aggiorno il file xmod {} già presente nel catalogo", xmodFile.getName());
		
		XmodData previousXmodData = getDbXmodData(newXmodDevice); 
		
		// Nothing below runs unless the major or minor release differs between the stored record
		// and the new device; with equal releases neither the file nor the record changes.
		XmodData newXmodData = createXmodData(dstFileName, newXmodDevice);				
		
		// se la versione/release del file xmod è cambiata sostituisco il file
		if ((previousXmodData.getReleaseMajor() != newXmodData.getReleaseMajor()) ||
				 (previousXmodData.getReleaseMinor() != newXmodData.getReleaseMinor())) {									


			// elimino il file xmod precedentemente presente nel catalogo
			File previousXmodFile = new File(getXmodDirPath(), previousXmodData.getFileName());
			// deleteQuietly reports failure by returning false instead of throwing, so this check
			// turns a failed deletion into an exception that stops the update before the record is
			// changed.
			boolean deletedOk = FileUtils.deleteQuietly(previousXmodFile);									
			
			if (!deletedOk) {
				
				logger.error("Errore durante l'eliminazione del file xmod {}", previousXmodFile.getName());
				throw new Exception("Errore durante l'eliminazione del file xmod");				
			}									
			
			// If the new file name is taken, a numeric suffix is tried from 1 upward until free;
			// e.g. with dev.xmod and dev_1.xmod present the record gets dev_2.xmod, and
			// dstFileName follows it so the move uses the same name.
			if (FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), newXmodData.getFileName()))) {
				
				int increment = 1;
				String prefix = newXmodData.getFileName().split(".xmod")[0];
				
				while (FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), 
					prefix + "_"+ increment + ".xmod"))) {
					
					increment++;
				}

				newXmodData.setFileName(prefix + "_"+ increment + ".xmod");
				dstFileName = newXmodData.getFileName();
			}
			
			// The record is written before the file is moved into the catalogue directory.
			XmodDataDAO.update(newXmodData);																			

			logger.debug("Spostamento del file {} nella directory del catalogo, cone nome di destinazione", 
					xmodFile.getName(), dstFileName);					
			
			// il nome di destinazione è già presente, aggiungo un suffisso
			if (FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), dstFileName))) {
				
				// A second collision check appends _1, _2 and so on to the full destination name
				// until no file with that name exists in the catalogue directory.
				int increment = 1;
				while (FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), dstFileName + "_" + increment))) {
					increment++;
				}	
				FileUtils.moveFile(xmodFile, new File(getXmodDirPath(), dstFileName + "_" + increment));
			}
			else {
				FileUtils.moveFile(xmodFile, new File(getXmodDirPath(), dstFileName));
			}						
		}
	}
	
	
	/**
	 * Cancellazione degli allarmi eliminati dall'aggiornamento dell'xmod
	 * @param removedGlobalIds
	 * @throws SQLException 
	 */
	private static void removeAlarmsFromDb(Set<String> removedGlobalIds) throws SQLException {						
		
		// An empty set skips the database entirely.
		if (!removedGlobalIds.isEmpty()) {											
			
			Set<Long> deviceAlarmPKs = VarAlarmsDAO.getAlarmPKsByGlobalIds(removedGlobalIds);						
			
			// Notifications are deleted first, by the same alarm primary keys, before the alarm
			// rows they refer to.
			VarAlarmsNotificationsDAO.deleteWhereAlarmPKIn(deviceAlarmPKs);				
			VarAlarmsDAO.deleteWhereAlarmPKIn(deviceAlarmPKs);								
		}					
	}
	
	/**
	 * Looks up the stored catalogue record by the supplier, model and version of the device's xmod
	 * key.
	 */
	private XmodData getDbXmodData(Device xmodDevice) throws SQLException {
		
		XmodKey xmodKey = XmodService.getDeviceXmodKey(xmodDevice);
		
		return XmodDataDAO.get(xmodKey.getSupplier(), xmodKey.getModel(), xmodKey.getVersion());		
	}
}
