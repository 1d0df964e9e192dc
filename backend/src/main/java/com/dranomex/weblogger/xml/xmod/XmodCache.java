/*
 * Lazily builds and keeps XmodDeviceInfo objects keyed by XmodKey. A get that misses the in-memory
 * HashMap asks XmodDataDAO for the catalog entry matching the key's supplier, model and version.
 * It then parses that entry's file from the catalog folder with an XmodParseService built from the
 * given keystore and decryption key, and stores the result so later lookups skip both the database
 * and the parse. Every other Map method is forwarded unchanged to the internal map.
 */
package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xvar.CustomVariablesInjector;
import com.google.common.collect.ForwardingMap;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Effettua il parsing dei file xmod quando richiesto. Mantiene in memoria le informazioni già riciclabili per la generazione 
 * delle pagine di visualizzazione/editing dei dispositivi.
 */
class XmodCache extends ForwardingMap<XmodKey, XmodDeviceInfo> {
    private final Logger logger = LoggerFactory.getLogger(XmodCache.class);
    
    private final Map<XmodKey, XmodDeviceInfo> internalCache = new HashMap<XmodKey, XmodDeviceInfo>(); //xmodKey => deviceInfo
    private final XmodParseService xmodParser;
    private final String catalogPath;
    
    public XmodCache(KeyStore signatureValidationKeystore, Key decryptKey, String catalogPath) throws XMLEncryptionException {
        this.catalogPath = catalogPath;
        xmodParser = new XmodParseService(signatureValidationKeystore, decryptKey);
    }
    
    @Override
    protected Map<XmodKey, XmodDeviceInfo> delegate() {
        return internalCache;
    }

    @Override
    public XmodDeviceInfo get(Object key) {
        // Only a miss triggers loading; a key absent from the catalog, or one whose file fails to
        // load, is never stored, so each later get for it repeats the query and the parse.
        if(!super.containsKey(key)) { //recupera info xmod
            final XmodKey catalogKey = (XmodKey) key;
            
            try {
                XmodData xmodData = XmodDataDAO.get(catalogKey.getSupplier(), catalogKey.getModel(), catalogKey.getVersion());
                if(xmodData == null) {
                    logger.debug("Dispositivo xmod non trovato nel catalogo");
                    return null;
                }
                
                final Device xmodDevice = xmodParser.parse(new File(catalogPath, xmodData.getFileName()), false);
                // put reaches the internal map through ForwardingMap, so the super.get at the end
                // returns the info stored here.
                put(catalogKey, createXmodDeviceInfo(xmodDevice));
            }
            catch(InvalidXmodException e) {
                logger.error("Il file xmod non è valido", e);
            }
            catch(SQLException e) {
                logger.error("Errore durante il recupero delle informazioni dell'xmod dal db", e);
            }
            catch(Exception e) {
                logger.error("Il file xmod contiene degli errori", e);
            }
        }
        
        return super.get(key);
    }
    
    /**
     * Indexes the parsed variables by id. When CustomVariablesInjector supplies any variables, it
     * adds the custom blocks to the device and puts those variables after the parsed ones, so a
     * custom variable reusing an id replaces the parsed one.
     */
    private XmodDeviceInfo createXmodDeviceInfo(Device xmodDevice) {
        final XmodDeviceInfo info = new XmodDeviceInfo(xmodDevice, XmodService.getDeviceXmodKey(xmodDevice));
        
        for(Variable variable : xmodDevice.getVariableList().getVariable()) {
            info.putVariable(variable);
        }
        
        //Aggiungiamo variabili custom
        
        if(CustomVariablesInjector.getVariablesToInject() != null
        && !CustomVariablesInjector.getVariablesToInject().isEmpty()) {
            info.injectCustomBlocks();
            
            for(Variable customInjectedVar : CustomVariablesInjector.getVariablesToInject()) {
                info.putVariable(customInjectedVar);
            }
        }
        
        info.setFilesFolders(xmodDevice.getFileFolderList() != null ? xmodDevice.getFileFolderList().getFilesFolders() : null);
        info.setPartProgramManager(xmodDevice.getPartProgramManager());
        info.setFileFolderManager(xmodDevice.getFileFolderList() != null ? xmodDevice.getFileFolderList().getPartProgramManager() : null);
        
        return info;
    }
}
