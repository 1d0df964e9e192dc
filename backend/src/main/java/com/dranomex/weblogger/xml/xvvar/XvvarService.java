package com.dranomex.weblogger.xml.xvvar;

import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XvvarService {

	private final Logger logger = LoggerFactory.getLogger(XvvarService.class);

	private final XvvarDAO xvvarDAO;

	public XvvarService(XvvarDAO xvvarDAO) {
		this.xvvarDAO = xvvarDAO;
	}

	/**
	 * Ritorna la lista di tutte le variabili virtuali.
	 * 
	 * @return Lista di tutte le variabili virtuali.
	 */
	public List<Xvvar> getVirtualVars() {
		return this.xvvarDAO.getVirtualVars();
	}

	/**
	 * Ritorna la variabile virtuale con il globalId passato se esiste, altrimenti
	 * lancia IllegalArgumentException.
	 * 
	 * @param globalId
	 * @return
	 */
	public Xvvar getVirtualVar(String globalId) {
		return this.xvvarDAO.getVirtualVar(globalId);
	}

	public boolean exists(String globalId) {
		return this.xvvarDAO.exists(globalId);
	}

	/**
	 * Ritorna true se la variabile virtuale con il globalId passato è attiva.
	 * 
	 * @param globalId Chiave della variabile da ricercare
	 * @return True o False
	 */
	public boolean isEnabled(String globalId) {
		return this.xvvarDAO.getVirtualVar(globalId).isEnabled();
	}

	/**
	 * Changes made through this service stay in memory until this is called.
	 */
	public void persist() throws InvalidXmlConfigException {
		this.xvvarDAO.persist();
	}

	/**
	 * Verifica se il globalId appartiene a una variabile virtuale
	 * 
	 * @param globalId
	 * @return
	 */
	public boolean isVirtualVar(String globalId) {
		return this.exists(globalId);
	}

	/**
	 * Recupera i global id delle variabili referenziate
	 * 
	 * @param globalId
	 * @return
	 */
	public Set<String> getReferencedGlobalIds(String globalId) {
		final Set<String> globalIds = new HashSet<String>();
		// An unknown globalId throws IllegalArgumentException from getVirtualVar.
		final HashMap<String, String> strategyParams = this.getVirtualVar(globalId).getStrategyParams();
		final String param = strategyParams == null ? null : strategyParams.get("referencedGlobalIds");
		if (!StringUtils.isBlank(param)) {
			// Pieces are not trimmed, and blank ones are skipped. For example, "a, b,,c" gives
			// "a", " b" and "c".
			for (final String tmpGlobalId : param.split(",")) {
				if (!tmpGlobalId.trim().isEmpty()) {
					globalIds.add(tmpGlobalId);
				}
			}
		}
		return globalIds;
	}

	public String getReferencedCondition(String globalId) {

		final HashMap<String, String> strategyParams = this.getVirtualVar(globalId).getStrategyParams();
		final String param = strategyParams == null ? null : strategyParams.get("referencedCondition");

		// A blank value is reported as null, the same as a missing one.
		if (!StringUtils.isBlank(param)) {
			return param;
		}
		return null;
	}

	/**
	 * Imposta i global id delle variabili referenziate, rimuovendoli se la
	 * collezione è nulla o vuota
	 * 
	 * @param globalId
	 * @param referencedGlobalIds
	 */
	public void setReferencedGlobalIds(String globalId, Collection<String> referencedGlobalIds) {
		final Xvvar xvvar = this.getVirtualVar(globalId);
		HashMap<String, String> strategyParams = xvvar.getStrategyParams();
		if (strategyParams == null) {
			strategyParams = new HashMap<String, String>();
		}
		if (referencedGlobalIds == null || referencedGlobalIds.isEmpty()) {
			strategyParams.remove("referencedGlobalIds");
		} else {
			// Joined with commas, so ["a","b"] becomes "a,b". getReferencedGlobalIds reads it back
			// only if no id contains a comma.
			final String param = StringUtils.join(referencedGlobalIds, ",");
			strategyParams.put("referencedGlobalIds", param);

		}
		xvvar.setStrategyParams(strategyParams);
	}

	/**
	 * Disabled variables and variables without DbLogging are never returned. When
	 * loggingEnabledOnly is true, DB logging must also be enabled. Order follows getVirtualVars.
	 */
	public Set<String> getLoggedGlobalIds(String loggingGroupName, boolean loggingEnabledOnly) {
		this.logger.debug("Recupero i globalId delle variabili con il logging configurato per il gruppo {}",
				loggingGroupName);
		final Set<String> globalIds = new LinkedHashSet<String>();
		for (final Xvvar xvvar : this.xvvarDAO.getVirtualVars()) {
			if (!xvvar.isEnabled()) {
				continue;
			}
			final DbLogging dblogging = xvvar.getDbLogging();
			if (dblogging != null && dblogging.getLoggingGroup().equals(loggingGroupName)) {
				if (loggingEnabledOnly) {
					if (dblogging.isEnabled()) {
						globalIds.add(xvvar.getGlobalId());
					}
				} else {
					globalIds.add(xvvar.getGlobalId());
				}
			}
		}
		return globalIds;
	}

	public Set<String> getGlobalIds(boolean enabledOnly) {
		this.logger.debug("Recupero i globalId delle variabili virtuali");
		final Set<String> globalIds = new LinkedHashSet<String>();
		for (final Xvvar xvvar : this.xvvarDAO.getVirtualVars()) {
			if (enabledOnly && !xvvar.isEnabled()) {
				continue;
			}
			globalIds.add(xvvar.getGlobalId());
		}
		return globalIds;
	}

	public Xvvar addGlobalId(String globalId, int variableId) {
		this.logger.debug("Aggiungo una variabile virtuale con globalId {}", globalId);
		return this.xvvarDAO.addGlobalId(globalId, variableId);
	}

	public void add(Xvvar virtualVar) {
		this.logger.debug("Aggiungo una variabile virtuale con globalId {}", virtualVar.getGlobalId());
		this.xvvarDAO.add(virtualVar);
	}

	public void enableGlobalId(String globalId, boolean enabled) {
		this.logger.debug("Abilitazione variabile virtuale con globalId {}", globalId);
		// Throws IllegalArgumentException for an unknown globalId.
		this.xvvarDAO.getVirtualVar(globalId).setEnabled(enabled);
	}

	/**
	 * Verifica se esiste almeno una variabile abilitata
	 * 
	 * @return True se esiste. False altrimenti
	 */
	public boolean enabledXvvarPresents() {
		for (final Xvvar xvvar : this.xvvarDAO.getVirtualVars()) {
			if (xvvar.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void remove(String globalId) {
		this.xvvarDAO.remove(globalId);
	}

	public void removeAll() {

		// Iterates over a copy because each remove changes the DAO cache. An undeletable variable
		// throws partway through, and the variables already removed stay removed.
		final List<Xvvar> virtuals = new ArrayList<Xvvar>(this.xvvarDAO.getVirtualVars());
		for (final Xvvar virt : virtuals) {
			this.xvvarDAO.remove(virt.getGlobalId());
		}
	}
}
