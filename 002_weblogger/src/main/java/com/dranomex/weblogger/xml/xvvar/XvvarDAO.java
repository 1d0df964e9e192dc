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

/**
 * Implementa le operazioni per accedere a xvvars.xml.
 *
 */
@SuppressWarnings("WeakerAccess")
public class XvvarDAO extends BaseXfileDAO<Xvvars> {

    /**
     * Logger.
     */
    private final transient Logger logger = LoggerFactory.getLogger(XvvarDAO.class);

    /**
     * Cache per le ricerche in base alla key.
     */
    private final Map<String, Xvvar> byKeyCache = new HashMap<>();

    /**
     * Costruttore.
     *
     * @param xvvarFilePath file path di xvvars.xml.
     * @throws InvalidXmlConfigException in caso di errori di accesso al file XML.
     */
    public XvvarDAO(String xvvarFilePath) throws InvalidXmlConfigException {
        // The cache is filled from the file right after loading, so every lookup below sees the
        // variables that are already on disk.
        super(xvvarFilePath);
        populateCache();
    }

    /**
     * Popola la cache.
     */
    private void populateCache() {
        logger.debug("Popolamento cache");
        // If the file holds the same globalId twice, the cache keeps only the last one.
        for (Xvvar xvvar : getRoot().getXvvar()) {
            byKeyCache.put(xvvar.getGlobalId(), xvvar);
        }
    }

    /**
     * Restituisce una lista delle variabili virtuali.
     *
     * @return la lista delle variabili virtuali.
     */
    public List<Xvvar> getVirtualVars() {
        // The list is an immutable copy, so callers cannot change the cache. Its order follows the
        // HashMap, not the file.
        return ImmutableList.copyOf(byKeyCache.values());
    }

    /**
     * Restituisce la variabile virtuale con la globalId indicata.
     * @param globalId la globalId della variabile virtuale.
     * @return la variabile virtuale indicata.
     */
    public Xvvar getVirtualVar(String globalId) {
        // An unknown globalId is an error here. Use exists() to test first.
        if (!byKeyCache.containsKey(globalId)) {
            throw new IllegalArgumentException("La key " + globalId + " non è stata trovata");
        }
        return byKeyCache.get(globalId);
    }

    /**
     * Dice se esiste una variabile virtuale con la globalId indicata.
     * @param globalId la globalId della variabile virtuale.
     */
    public boolean exists(String globalId) {
        return byKeyCache.containsKey(globalId);
    }

    /**
     * Aggiunge una variabile virtuale.
     *
     * @param virtualVar la variabile virtuale da aggiungere.
     */
    public void add(Xvvar virtualVar) {
        // The globalId must be unique, because the cache and remove() both rely on it as a key.
        if (byKeyCache.containsKey(virtualVar.getGlobalId())) {
            throw new IllegalArgumentException("La variabile virtuale " + virtualVar.getGlobalId() + " è già presente");
        }
        // The XML list and the cache are always changed together, so they stay in step.
        getRoot().getXvvar().add(virtualVar);
        // aggiorno la cache
        byKeyCache.put(virtualVar.getGlobalId(), virtualVar);
    }

    /**
     * Aggiunge una variabile virtualr a partire dalla globalId.
     * @param globalId la globalId della variabile virtuale.
     * @return la variabile virtuale aggiunta.
     */
    public Xvvar addGlobalId(String globalId, int variableId) {
        // This is the same uniqueness rule as add().
        if (byKeyCache.containsKey(globalId)) {
            throw new IllegalArgumentException("La variabile virtuale " + globalId + " è già presente");
        }
        Xvvar virtualVar = new Xvvar();
        virtualVar.setGlobalId(globalId);
        virtualVar.setVariableId(variableId);
        // A new variable starts disabled, with no strategy parameters, DB logging off in group
        // "default", and an empty label.
        virtualVar.setEnabled(false);
        virtualVar.setStrategyParams(new HashMap<>());
        // campo dbLogging compilato a vuoto di default
        DbLogging logging = new DbLogging();
        logging.setEnabled(false);
        logging.setLoggingGroup("default");
        virtualVar.setDbLogging(logging);
        // campo label compilato a vuoto di default
        Label label = new Label();
        label.setValue("");
        virtualVar.setLabel(label);

        getRoot().getXvvar().add(virtualVar);
        // aggiorno la cache
        byKeyCache.put(globalId, virtualVar);
        return virtualVar;
    }

    /**
     * Elimina la variabile virtuale con la globalId indicata.
     *
     * @param globalId la globalId della variabile virtuale da eliminare.
     */
    public void remove(String globalId) {
        // This lookup throws IllegalArgumentException when the globalId is missing, before
        // anything is changed.
        Xvvar xvvarToRemove = getVirtualVar(globalId);
        // Undeletable variables are rejected before either the list or the cache is touched.
        if (xvvarToRemove.isUndeletable()) {
            logger.error("Tentata eliminazione di variabile virtuale non eliminabile: {}", globalId);
            throw new IllegalArgumentException("Tentata eliminazione di variabile virtuale non eliminabile: " + globalId);
        }
        Iterator<Xvvar> iterator = getRoot().getXvvar().iterator();
        while (iterator.hasNext()) {
            Xvvar xvvar = iterator.next();
            if (xvvar.getGlobalId().equals(globalId)) {
                iterator.remove();
                // Only the first match is removed. That is enough because add methods keep
                // globalIds unique.
                break;
            }
        }
        byKeyCache.remove(globalId);
    }
}
