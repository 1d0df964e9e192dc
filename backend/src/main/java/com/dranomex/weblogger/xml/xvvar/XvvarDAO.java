/*
 * Keeps the virtual variables of the loaded XML root in a map keyed by globalId, alongside the
 * root's own list. The constructor loads the file through the base class and then fills the map.
 * Each add or remove changes both the root list and the map, so lookups and the list stay in step.
 */
package com.dranomex.weblogger.xml.xvvar;

import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.xvvar.Label;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.schema.xvvar.Xvvars;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XvvarDAO extends BaseXfileDAO<Xvvars> {

	private final transient Logger logger = LoggerFactory.getLogger(XvvarDAO.class);

	/**
	 * If the file holds two entries with the same globalId, the later one wins here while both
	 * stay in the root list.
	 */
	private final Map<String, Xvvar> byKeyCache = new HashMap<String, Xvvar>();

	public XvvarDAO(String xvvarFilePath) throws InvalidXmlConfigException {
		super(xvvarFilePath);
		this.populateCache();
	}

	/**
	 * Popola la cache delle variabili virtuali indicizzate per globalId
	 */
	private void populateCache() {
		this.logger.debug("Popolamento cache");
		for (final Xvvar xvvar : this.getRoot().getXvvar()) {
			this.byKeyCache.put(xvvar.getGlobalId(), xvvar);
		}
	}

	/**
	 * Ritorna la lista di tutte le variabili virtuali.
	 * 
	 * @return Lista di tutte le variabili virtuali.
	 */
	public List<Xvvar> getVirtualVars() {
		// Returns a snapshot in HashMap order, not file order; later adds or removes do not show
		// in it.
		return ImmutableList.copyOf(this.byKeyCache.values());
	}

	/**
	 * Ritorna la variabile virtuale con il globalId passato se esiste, altrimenti
	 * lancia IllegalArgumentException.
	 * 
	 * @param globalId
	 * @return
	 */
	public Xvvar getVirtualVar(String globalId) {
		// The explicit check makes an unknown key throw rather than return null.
		if (!this.byKeyCache.containsKey(globalId)) {
			throw new IllegalArgumentException("La key " + globalId + " non è stata trovata");
		}
		return this.byKeyCache.get(globalId);
	}

	public boolean exists(String globalId) {
		return this.byKeyCache.containsKey(globalId);
	}

	public void add(Xvvar virtualVar) {
		if (this.byKeyCache.containsKey(virtualVar.getGlobalId())) {
			throw new IllegalArgumentException("La variabile virtuale " + virtualVar.getGlobalId() + " è già presente");
		}
		this.getRoot().getXvvar().add(virtualVar);
		this.byKeyCache.put(virtualVar.getGlobalId(), virtualVar);
	}

	public Xvvar addGlobalId(String globalId, int variableId) {

		if (this.byKeyCache.containsKey(globalId)) {
			throw new IllegalArgumentException("La variabile virtuale " + globalId + " è già presente");
		}
		Xvvar virtualVar = new Xvvar();
		virtualVar.setGlobalId(globalId);
		virtualVar.setVariableId(variableId);
		// New variables start disabled, with database logging off in the "default" group, no
		// strategy params and an empty label.
		virtualVar.setEnabled(false);
		virtualVar.setStrategyParams(new HashMap<String, String>());
		final DbLogging logging = new DbLogging();
		logging.setEnabled(false);
		logging.setLoggingGroup("default");
		virtualVar.setDbLogging(logging);
		final Label label = new Label();
		label.setValue("");
		virtualVar.setLabel(label);

		this.getRoot().getXvvar().add(virtualVar);

		this.byKeyCache.put(globalId, virtualVar);

		return virtualVar;
	}

	public void remove(String globalId) {
		// An unknown globalId throws here, before the undeletable check is reached.
		final Xvvar xvvarToRemove = this.getVirtualVar(globalId);

		if (xvvarToRemove.isUndeletable()) {
			this.logger.error("Tentata eliminazione di variabile virtuale non eliminabile: {}", globalId);
			throw new IllegalArgumentException(
					"Tentata eliminazione di variabile virtuale non eliminabile: " + globalId);
		}

		final Iterator<Xvvar> iterator = this.getRoot().getXvvar().iterator();
		while (iterator.hasNext()) {
			final Xvvar xvvar = iterator.next();
			// Only the first matching entry in the list is removed, because of the break.
			if (xvvar.getGlobalId().equals(globalId)) {
				iterator.remove();
				break;
			}
		}

		this.byKeyCache.remove(globalId);
	}
}
