package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.XmodDocumentsConstants;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.xml.xmod.action.add.AddXmodAction;
import com.dranomex.weblogger.xml.xmod.action.update.UpdateXmodAction;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmodCatalogHandler {
    private final Logger logger = LoggerFactory.getLogger(XmodCatalogHandler.class);
    private final XmodParseService xmodParser;
    
    //Only for internal usage
    private Device importedDevice;
    private boolean importedDeviceIsNew;
    
    public XmodCatalogHandler(KeyStore signatureValidationKeystore, Key decryptKey) throws XMLEncryptionException {
        xmodParser = new XmodParseService(signatureValidationKeystore, decryptKey);
    }
    
    /**
     * Returns false when the directory is missing. Returns true once any file was processed
     * without throwing, even if importZipOrXmod returned false for it.
     */
    public boolean importFromDir(File xmodDir) {
        if(xmodDir.exists()) {
            logger.debug("Controllo se ci sono nuovi dispositivi da caricare");
            
            boolean imported = false;
            
            // Only the directory itself is scanned, not its subdirectories.
            Collection<File> files = FileUtils.listFiles(xmodDir, new String[]{"xmod", "zip"}, false);
            for(File file : files) {
                try {
                    logger.debug("Importazione file {}", file.getName());
                    importZipOrXmod(file);
                    imported = true;
                }
                catch(Exception e) {
                    logger.error("Errore durante l'importazione del file xmod {}", file.getAbsolutePath());
                    logger.error("", e);
                }
            }
            
            return imported;
        }

        return false;
    }
    
    /**
     * Esegue l'estrazione del file xmod in caso di file zip o prosegue direttamente con l'import in caso di file xmod
     * @param file File zip o xmod
     * @return true L'import è avvenuto con successo
     */
    public boolean importZipOrXmod(File file) {
        // Extension check is case-insensitive. The destination name is the file's own name.
        if(FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("xmod")) {
            return importXmod(file, file.getName());
        }
        else if(FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("zip")) {
            return importZip(file);
        }
        else {
            logger.error("Tipo di file da importare sconosciuto");
            return false;
        }
    }
    
    /**
     * Estrae il contenuto dello zip e prova ad importare il file xmod contenuto. 
     * <b>Se l'estrazione riesce, il file zip verrà eliminato al termine dell'operazione a prescindere dall'esito del tentativo.</b>
     * @param zipFile File zip da cui estrarre il dispositivo.
     * @return true L'importazione del file è avvenuta con successo, false altrimenti.
     */
    public boolean importZip(File zipFile) {
        logger.debug("Importazione file zip {}", zipFile.getAbsolutePath());
        
        XmodZipExtractor extractor = null;
        try {
            //Estrai documenti
            extractor = new XmodZipExtractor(zipFile);
        }
        catch(Exception e) {
            logger.error("Errore durante l'estrazione del contenuto dal file zip \"{}\"", zipFile.getAbsoluteFile());
            return false; //abortito
        }
        
        try {
            //Carica xmod
            final Map<Short, File> documents = new HashMap<Short, File>();
            //registra i file da importare
            if(extractor.getUserManualFile() != null)
                documents.put(XmodDocumentsConstants.USER_MANUAL, extractor.getUserManualFile());
            if(extractor.getInstallGuideFile() != null)
                documents.put(XmodDocumentsConstants.INSTALL_GUIDE, extractor.getInstallGuideFile());
            if(extractor.getBridgesPortsFile() != null)
                documents.put(XmodDocumentsConstants.BRIDGES_FILE, extractor.getBridgesPortsFile());
            
            // Documents are linked only when the zip carried at least one of them.
            if(!documents.isEmpty()) {
                return importXmodAndDocuments(extractor.getDeviceFile(), extractor.getDeviceFileName(), documents);
            }
            else {
                return importXmod(extractor.getDeviceFile(), extractor.getDeviceFileName());
            }
        }
        finally {
            logger.debug("Eliminazione files temporanei");
            if(!extractor.clean()) {
                logger.warn("Impossibile eliminare i files temporanei estratti dallo zip \"{}\"", zipFile.getAbsolutePath());
            }
            
            logger.debug("Eliminazione file zip");
            if(!FileUtils.deleteQuietly(zipFile)) {
                logger.warn("Impossibile eliminare il file temporaneo dello zip \"{}\"", zipFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Prova ad importare il file xmod specificato nel catalogo del Weblogger
     * @param xmodFile File da importare.
     * @param dstFileName Nome file destinazione
     * @return true Il dispositivo è stato importato correttamente, false altrimenti.
     */
    public boolean importXmod(File xmodFile, String dstFileName) {
        logger.debug("Importazione file xmod {}", xmodFile.getAbsolutePath());
        
        try {
            importedDevice = xmodParser.parse(xmodFile, true);
            {
                final XmodKey xmodKey = XmodService.getDeviceXmodKey(importedDevice);
                // New or existing is decided from the key derived from the parsed content, not
                // from the file name.
                importedDeviceIsNew = !WebLoggerRegistry.get(XmodService.class).deviceExists(xmodKey);
            }
            
            if(importedDeviceIsNew) {
                return new AddXmodAction().run(xmodFile, dstFileName, importedDevice);
            }
            else {
                return new UpdateXmodAction().run(xmodFile, dstFileName, importedDevice);
            }
        }
        catch (Exception e) {
            logger.error("Errore nell'importazione del file xmod {}", xmodFile.getName());
            logger.error("", e);

            // On any failure the source file is deleted. When called from importZip, this is the
            // extracted copy.
            if(!FileUtils.deleteQuietly(xmodFile)) {
                logger.warn("Impossibile eliminare il file xmod {}", xmodFile.getName());
            }

            return false;
        }
    }
    
    /*This xmod is intended to be used for restore only */
    public boolean importRestoreXmod(File xmodFile, String dstFileName) {
        logger.debug("Importazione file xmod {}", xmodFile.getAbsolutePath());
        
        try {
            importedDevice = xmodParser.parse(xmodFile, true);
            {
                final XmodKey xmodKey = XmodService.getDeviceXmodKey(importedDevice);
                importedDeviceIsNew = !WebLoggerRegistry.get(XmodService.class).deviceExists(xmodKey);
            }
            
            
            //Copy file into 'xmod_update' path.
            if(importedDeviceIsNew) {
                FileUtils.copyFileToDirectory(xmodFile, new File(System.getProperty("WEBLOGGER_HOME") + File.separator +  "xmod_update"));
                return true;
            }
            else {
                return new UpdateXmodAction().run(xmodFile, dstFileName, importedDevice);
            }
            
        }
        catch (Exception e) {
            logger.error("Errore nell'importazione del file xmod {}", xmodFile.getName());
            logger.error("", e);

            if(!FileUtils.deleteQuietly(xmodFile)) {
                logger.warn("Impossibile eliminare il file xmod {}", xmodFile.getName());
            }

            return false;
        }
    }
    
    /**
     * Esegue la cancellazione dell'xmod identificato dall'id specificato. 
     * Vengono eliminati il file xmod, i documenti collegati e i dati dell'xmod. 
     * @param xmodId Id dell'xmod
     * @return true in caso di successo, false altrimenti.
     */
    public boolean delete(long xmodId) {
        try {
            final XmodData xmodData = XmodDataDAO.get(xmodId);
            
            logger.debug("Eliminazione file xmod {}", xmodData.getFileName());
            String xmodDir = System.getProperty("WEBLOGGER_HOME")+File.separator+"xmod";
            // The file is deleted first. deleteQuietly also returns false for a file that does not
            // exist, and either way documents and database data stay untouched.
            if(!FileUtils.deleteQuietly(new File(xmodDir, xmodData.getFileName()))) {
                logger.error("Impossibile cancellare il file del dispositivo {}", xmodData.getFileName());
                return false;
            }
            
            logger.debug("Eliminazione documenti collegati");
            XmodDocumentsHandler.deleteAllDocuments(xmodId);
            
            logger.debug("Eliminazione xmod con id {}", xmodId);
            XmodDataDAO.delete(xmodId);

            return true;
        }
        catch(SQLException e) {
            logger.error("Fallita l'eliminazione dei dati del dispositivo dal db", e);
            return false;
        }
    }
    
    /**
     * Importa il file xmod e registra i documenti specificati.
     * @param xmodFile File xmod di origine.
     * @param xmodDocuments Documenti da collegare al dispositivo.
     * @return true in caso di successo, false altrimenti.
     */
    public boolean importXmodAndDocuments(File xmodFile, Map<Short, File> xmodDocuments) {
        // The destination name defaults to the source file's name.
        return importXmodAndDocuments(xmodFile, xmodFile.getName(), xmodDocuments);
    }
    
    /**
     * Importa il file xmod e registra i documenti specificati.
     * @param xmodFile File xmod da importare.
     * @param dstFileName Nome file destinazione.
     * @param xmodDocuments Documenti da collegare al dispositivo.
     * @return true in caso di successo, false altrimenti.
     */
    public boolean importXmodAndDocuments(File xmodFile, String dstFileName, Map<Short, File> xmodDocuments) {
        // Must run first: it sets importedDevice and importedDeviceIsNew, which the steps below
        // read. On failure no documents are touched.
        if(!importXmod(xmodFile, dstFileName)) {
            return false; //fallito import
        }
        
        logger.debug("Ricerca id xmod inserito");
        
        try {
            // The row is found by supplier, model and version from the parsed description to
            // obtain the id assigned during import.
            final XmodData xmodData = XmodDataDAO.get(importedDevice.getDescription().getSupplier(), importedDevice.getDescription().getModel(), importedDevice.getDescription().getVersion());
            
            if(importedDeviceIsNew) {
                logger.debug("Inserimento nuovi documenti");
                return XmodDocumentsHandler.add(xmodData.getXmodId(), xmodDocuments);
            }
            else {
                logger.debug("Aggiornamento documenti");
                return XmodDocumentsHandler.update(xmodData.getXmodId(), xmodDocuments);
            }
        }
        catch(SQLException e) {
            logger.error("Fallita il recupero dei dati del dispositivo dal db", e);
            return false;
        }
    }
}
