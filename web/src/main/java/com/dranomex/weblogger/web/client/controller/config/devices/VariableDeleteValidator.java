package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validatori che verificano l'eliminazione di variabili/device rispetto ai riferimenti che la bloccherebbero (es. utilizzo in var virtuali).
 */
public abstract class VariableDeleteValidator {

	private final static Logger logger = LoggerFactory.getLogger(VariableDeleteValidator.class);

	public static boolean canDeleteDevice(final int deviceId) {
		/*
		 * le variabili del device non devono essere utilizzate in var virtuali, allarmi custom, eventi o sinottici
		 */
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Set<String> deviceGlobalIds = xvarService.getGlobalIds(deviceId, false);
		// Checks stop at the first failure, so the user sees only one kind of reference per
		// attempt.
		if (!validateVirtualVarReferences(deviceGlobalIds, "config.devices.deleteDevices.usedInVvar.errMsg"))
			return false;

		if (!validateCustomAlarmsReferences(deviceGlobalIds, "config.devices.deleteDevices.usedInAlarms.errMsg"))
			return false;

		if (!validateEventsReferences(deviceGlobalIds, "config.devices.deleteDevices.usedInEvents.errMsg"))
			return false;

		if (!validateSynopticsReferences(deviceGlobalIds, "config.devices.deleteDevices.usedInSynoptics.errMsg"))
			return false;

		return true;
	}

	public static boolean canDeleteVariable(final String globalIdToDelete) {
		/*
		 * la variabile non deve essere utilizzata in var virtuali, allarmi custom, eventi o sinottici
		 */
		Set<String> tmp = new HashSet<String>(1);
		tmp.add(globalIdToDelete);
		if (!validateVirtualVarReferences(tmp, "config.xvvar.delete.usedInVvar.errMsg"))
			return false;

		if (!validateCustomAlarmsReferences(tmp, "config.xvvar.delete.usedInAlarms.errMsg"))
			return false;

		if (!validateEventsReferences(tmp, "config.xvvar.delete.usedInEvents.errMsg"))
			return false;

		if (!validateSynopticsReferences(tmp, "config.xvvar.deleteDevices.usedInSynoptics.errMsg"))
			return false;

		return true;
	}

	/**
	 * Verifica se le Global ID delle variabili elencate non siano referenziate da variabili virtuali.
	 * 
	 * @param globalIdsToDelete
	 *          le Global ID da eliminare
	 * @param errMsgKey
	 *          chiave della localizzazione per l'errore di utilizzo se sono referenziate
	 * @return true se le variabili possono essere eliminate; false altrimenti
	 */
	private static boolean validateVirtualVarReferences(final Set<String> globalIdsToDelete, final String errMsgKey) {
		logger.debug("Verifico che non ci siano variabili referenziate da variabili virtuali");

		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		Set<String> lockingVvars = new HashSet<String>();
		for (String vvarGlobalId : xvvarService.getGlobalIds(false)) {
			Set<String> referencedGlobalIds = xvvarService.getReferencedGlobalIds(vvarGlobalId);
			// le GID di vvar riportano come prefisso $, lo tolgo per comodità di confronto
			Set<String> referencedGlobalIdsTrimmed = new HashSet<String>();
			// A null reference set is treated as no references.
			if (referencedGlobalIds != null) {
				for (String glbId : referencedGlobalIds) {
					// replace strips every "$", not just the prefix. A reference written as $X is
					// compared as X.
					referencedGlobalIdsTrimmed.add(glbId.replace("$", ""));
				}
			}

			// The intersection is a live view, used here only to test emptiness.
			Sets.SetView<String> intersection = Sets.intersection(globalIdsToDelete, referencedGlobalIdsTrimmed);
			if (!intersection.isEmpty()) {
				logger.debug("Le variabili {} sono usate nella variabile virtuale {}", intersection, vvarGlobalId);

				String name = VirtualVariableUtils.getLabel(vvarGlobalId);
				// Labels go into a set, so each virtual variable is listed once and in no fixed
				// order.
				lockingVvars.add(name);
			}
		}

		if (!lockingVvars.isEmpty()) {
			// The blocking names are shown one per line in the localized error.
			MessageBoxUtil.showError(errMsgKey, new Object[] {Joiner.on("\n").join(lockingVvars)});
			return false;
		}

		return true;
	}

	/**
	 * Verifica se le Global ID delle variabili elencate non siano referenziate da allarmi custom.
	 * 
	 * @param globalIdsToDelete
	 *          le global ID da eliminare
	 * @param errMsgKey
	 *          chiave della localizzazione per l'errore di utilizzo se sono referenziate
	 * @return true se le variabili possono essere eliminate; false altrimenti
	 */
	private static boolean validateCustomAlarmsReferences(Set<String> globalIdsToDelete, final String errMsgKey) {
		logger.debug("Verifico che non ci siano variabili referenziate da allarmi custom");

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Set<String> lockingAlarmNames = new HashSet<>();
		for (Alarm alarm : xvarService.getCustomAlarms()) {
			// Ids taken from alarm conditions are compared as parsed, without stripping "$".
			Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
			Sets.SetView<String> intersection = Sets.intersection(globalIdsToDelete, referencedGlobalIds);
			if (!intersection.isEmpty()) {
				logger.debug("Le variabili {} sono usate nell'allarme custom {}", intersection, alarm.getAlarmId());
				lockingAlarmNames.add(alarm.getName());
			}
		}
		if (!lockingAlarmNames.isEmpty()) {
			MessageBoxUtil.showError(errMsgKey, new Object[] {Joiner.on("\n").join(lockingAlarmNames)});
			return false;
		}

		return true;
	}

	/**
	 * Verifica se le Global ID delle variabili elencate non siano referenziate da eventi.
	 * 
	 * @param globalIdsToDelete
	 *          le global ID da eliminare
	 * @param errMsgKey
	 *          chiave della localizzazione per l'errore di utilizzo se sono referenziate
	 * @return true se le variabili possono essere eliminate; false altrimenti
	 */
	private static boolean validateEventsReferences(Set<String> globalIdsToDelete, final String errMsgKey) {
		logger.debug("Verifico che non ci siano variabili referenziate da eventi");

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Set<String> lockingEventNames = new HashSet<>();
		for (Event event : xvarService.getAllEvents(false)) {
			// Ids taken from event conditions are compared as parsed, without stripping "$".
			Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(event.getCondition());
			Sets.SetView<String> intersection = Sets.intersection(globalIdsToDelete, referencedGlobalIds);
			if (!intersection.isEmpty()) {
				logger.debug("Le variabili {} sono usate nell'evento {}", intersection, event.getEventId());
				lockingEventNames.add(event.getName());
			}
		}
		if (!lockingEventNames.isEmpty()) {
			MessageBoxUtil.showError(errMsgKey, new Object[] {Joiner.on("\n").join(lockingEventNames)});
			return false;
		}

		return true;
	}

	/**
	 * Verifica se le Global ID delle variabili elencate non siano referenziate da sinottici.
	 * 
	 * @param deviceGlobalIds
	 *          le global ID da eliminare
	 * @param errMsgKey
	 *          chiave della localizzazione per l'errore di utilizzo se sono referenziate
	 * @return true se le variabili possono essere eliminate; false altrimenti
	 */
	private static boolean validateSynopticsReferences(Set<String> deviceGlobalIds, final String errMsgKey) {
		logger.debug("Verifico che non ci siano variabili referenziate da sinottici");

		// The DAO is fetched from the Spring context on every call.
		IASynopticDAO synDAO = AppContext.getApplicationContext().getBean(XMLDAOFactory.class).newIASynopticDAO();
		List<String> synNames = Lists.newArrayList();
		for (Synoptic syn : synDAO.getSynoptics()) {
			for (Panel panel : synDAO.getPanels(syn.getId())) {
				// Only the global id shown by each panel is checked. The names go into a list, so
				// a synoptic with several matching panels is listed more than once.
				if (deviceGlobalIds.contains(panel.getDisplay().getGlobalId())) {
					logger.debug("La variabile {} è usata nel sinottico {}", panel.getDisplay().getGlobalId(), syn.getName());
					synNames.add(syn.getName());
				}
			}
		}

		if (!synNames.isEmpty()) {
			MessageBoxUtil.showError(errMsgKey, new Object[] {Joiner.on("\n").join(synNames)});
			return false;
		}

		return true;
	}

}
