package com.dranomex.weblogger.backup;

import com.dranomex.weblogger.backup.operations.CatalogBuilder;
import com.dranomex.weblogger.backup.operations.DigestWriter;
import com.dranomex.weblogger.backup.operations.ExcelDataDescriptionBuilder;
import com.dranomex.weblogger.backup.operations.WLConfigCopier;
import com.dranomex.weblogger.backup.operations.ZipArchiveBuilder;
import com.dranomex.weblogger.backup.operations.db.DataExportContext;
import com.dranomex.weblogger.backup.operations.db.dataselector.FixedNameTableDataSelector;
import com.dranomex.weblogger.backup.operations.db.dataselector.LogTableDataSelector;
import com.dranomex.weblogger.backup.operations.db.exportformat.CSVExportStrategy;
import com.dranomex.weblogger.constants.AuditOpCodes;
import com.dranomex.weblogger.constants.BackupTypes;
import com.dranomex.weblogger.crypto.Cripter;
import com.dranomex.weblogger.crypto.WebLoggerSigner;
import com.dranomex.weblogger.dao.OperationAuditDAO;
import com.dranomex.weblogger.model.entity.BackupData;
import com.dranomex.weblogger.util.FileSplitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di backend dedicata alla creazione di archivi di backup della configurazione, delle varie tipologie di dati/log
 * prodotti dal sistema, e di combinazioni di esse.
 */
public class BackupBuilder {

    private static final Logger logger = LoggerFactory.getLogger(BackupBuilder.class);
    
    private static final String WORK_DIR = "work";
    
    /** directory di lavoro */
    private final String tempDirPath;

    private final BackupFileNameUtil fileNameUtil;

    public BackupBuilder() {
        // Resolves to WEBLOGGER_HOME/backup/work/ with a trailing separator. Finished files are
        // later moved one level up, into backup.
        this.tempDirPath
            = new StringBuilder().append(
                    System.getProperty("WEBLOGGER_HOME"))
                    .append(File.separator).append("backup")
                    .append(File.separator).append(WORK_DIR).append(File.separator)
                    .toString();

        this.fileNameUtil = new BackupFileNameUtil();
    }

    /**
     * A chunk size of -1 disables splitting of the archive.
     */
    public List<BackupData> build(short backupType, boolean backupDatabase) throws Exception {
        return build(backupType, -1, backupDatabase);
    }
    
    /**
     * Costruisce l'archivio di backup della configurazione, della tipologia di dati/log richiesta, e di combinazioni di
     * esse.
     * Dopo la creazione e in base alle configurazioni:
     *     - firma digitale del backup
     *     - creazione di backup diluiti (split in piu' archivi)
     * Al termine di ogni tipo di backup viene registrato l'esito (OK/KO) dell'operazione.
     * 
     * @param backupType
     * @return elenco dei dati esportati dal database
     * @throws Exception
     */
    public List<BackupData> build(short backupType, int maxZipChunkSize, boolean backupDatabase) throws Exception {
        logger.info("Creazione backup del sistema");
        
        File tempDir = new File(tempDirPath);
        
        // creato il context per l'audit delle operazioni
        short auditOpCode = getOpCode(backupType);
        // The start record is written before the try. If it or getOpCode throws, no KO record is
        // written and the work directory is not touched.
        long auditEventId = OperationAuditDAO.insertStart(auditOpCode, new Date());
                
        try {
            // creazione directory di lavoro
            prepareWorkDir(tempDir);
            
            // copiata la configurazione su file per il backup
            logger.debug("Backup della configurazione WebLogger");
            WLConfigCopier.copy(tempDir);
            
            File configBackupFile = new File(tempDir, "config.zip");
            // At this point the work directory holds only the copied configuration, so config.zip
            // contains nothing else.
            ZipArchiveBuilder.buildArchive(tempDir, configBackupFile, true);
            
            // encrypt zip file contenente la configurazione
            logger.debug("Encryption file di backup configurazione");
            // After encryption the plain config.zip and the copied files are removed. Only the
            // encrypted file stays, and it goes into the final archive.
            Cripter cripter = new Cripter();
            File encryptedConfigBackupFile = cripter.crypt(configBackupFile);

            // alla fine resta solo il file encryptato di configurazione
            cleanDirFileApart(tempDir, encryptedConfigBackupFile);
            
            // construzione del file di backup del database alla data      
            List<BackupData> backupDataList = new ArrayList<BackupData>();
            
            // Exports are written into the work directory so that the archive built below picks
            // them up.
            if (backupDatabase) {
                DataExportContext exportCtx = new DataExportContext();
                exportCtx.setTableExportStrategy(new CSVExportStrategy());

                // esportazione tabelle fisse del DB 
                exportCtx.setTableDataSelector(new FixedNameTableDataSelector(backupType));
                logger.debug("Esportazione tabelle sempre presenti");
                // The same context is reused; only the table selector is swapped between the two
                // exports.
                backupDataList.addAll(exportCtx.export(this.tempDirPath));
                
                // esportazione tabelle dati di logging
                exportCtx.setTableDataSelector(new LogTableDataSelector(backupType));
                logger.debug("Esportazione tabelle dati di logging");
                backupDataList.addAll(exportCtx.export(this.tempDirPath));
            }
            
            
            // installazione file di documentazione del DB
            CatalogBuilder.build(this.tempDirPath);
            // The documentation files must be in the work directory before zipping so they are
            // included.
            ExcelDataDescriptionBuilder.build(this.tempDirPath);
           
            // creazione zip file       
            String backupFileName = fileNameUtil.createBackupFileName();
            logger.debug("Creazione file di backup {}", backupFileName);
            
            File backupArchiveFile = new File(this.tempDirPath, backupFileName);
            // The archive is built inside the directory it zips. The line below then deletes
            // everything else, leaving only this file.
            ZipArchiveBuilder.buildArchive(tempDir, backupArchiveFile, true);
            
            cleanDirFileApart(tempDir, backupArchiveFile);
            
            // creazione digest
            logger.debug("Creazione digest MD5 per file di backup");
            // The digest and the signature cover the whole archive, not the individual chunks.
            DigestWriter.writeMd5Digest(backupArchiveFile);
            
            // creazione firma digitale
            logger.debug("Creazione firma digitale file di backup");
            WebLoggerSigner signer = new WebLoggerSigner();
            signer.sign(backupArchiveFile);
           
            // se richiesto, creazione dei backup diluiti
            if (maxZipChunkSize > 0) {
                FileSplitter fs = new FileSplitter(backupArchiveFile);
                
                if (fs.isSplitNeeded(maxZipChunkSize)) {
                    fs.split(tempDir, maxZipChunkSize);
                    // The whole archive is deleted only after splitting, so either it or its
                    // chunks get moved, never both.
                    FileUtils.deleteQuietly(backupArchiveFile);
                }
                
            }
            
            // sposta i file di backup da work a backup
            Collection<File> backupFiles = FileUtils.listFiles(tempDir, null, false);
            
            for (File backupFile : backupFiles) {
                // createDestDir is false because the parent already exists: mkdirs created work
                // inside it.
                FileUtils.moveFileToDirectory(backupFile, tempDir.getParentFile(), false);
            }
            
            // The OK record is written only after all files have been moved.
            OperationAuditDAO.insertEndOK(auditEventId, new Date());

            // ritorna l'elenco dei dati di backup
            return backupDataList;
        } catch (Exception e) {
            logger.error("Backup dati non effettuato", e);
            OperationAuditDAO.insertEndKO(auditEventId, new Date(), e);
            // The exception is rethrown after the KO record, so callers still see the failure.
            throw e;
        } finally {
            try {
                logger.debug("Rimozione directory temporanea {}", tempDirPath);
                // This runs after a successful return as well, removing the now-empty work
                // directory.
                FileUtils.deleteDirectory(tempDir);
            } catch (IOException e) {
                logger.error("Clean finale della directory temporanea non effettuato", e);
            }
        }
    }

    /**
     * Maps backup type to audit code: 1→1, 2→3, 3→5. Any other type throws before the audit start
     * record exists.
     */
    private short getOpCode(short backupType) {
        switch (backupType) {
        case BackupTypes.FTP:
            return AuditOpCodes.BACKUP_FTP;
        case BackupTypes.DBX:
            return AuditOpCodes.BACKUP_DBX;
        case BackupTypes.ONEDRIVE_BUSINESS:
            return AuditOpCodes.BACKUP_ONEDRIVE_BUSINESS;
        default:
            logger.error("AuditOpCode non gestito per il tipo di backup {}", backupType);
            throw new IllegalStateException("AuditOpCode non gestito per il tipo di backup " + backupType);
        }
    }

    /**
     * cancella i file presenti nella directory tranne il file indicato
     */
    private void cleanDirFileApart(File dirToClean, File fileToLeave) {
        
        logger.debug("Pulizia directory {} a meno del file {}", dirToClean.getAbsolutePath(), fileToLeave.getAbsolutePath());
        
        // The result includes the directory itself, its subdirectories and every file not named
        // like fileToLeave. Matching is by name only.
        Collection<File> files = 
                FileUtils.listFilesAndDirs(dirToClean, FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(fileToLeave.getName())), 
                		FileFilterUtils.trueFileFilter());

        for (File fileToDelete : files) {
            // The root directory is skipped so that it survives the cleanup.
            if (!dirToClean.getAbsolutePath().equals(fileToDelete.getAbsolutePath())) {
                logger.debug("Eliminazione file {}", fileToDelete.getAbsolutePath());
                // deleteQuietly removes directories recursively and ignores failures.
                FileUtils.deleteQuietly(fileToDelete);
            }
        }
    }
    
     /**
     * Crea se necessario la directory di lavoro e ne esegue il clean se contiene elementi
     */
    private void prepareWorkDir(File workDirectory) throws IOException {
        logger.debug("Creazione directory temporanea {}", tempDirPath);
        
        // The mkdirs result is ignored. If the directory cannot be created, cleanDirectory throws.
        workDirectory.mkdirs();
        
        try {
            // Leftovers from an earlier interrupted run would otherwise end up in the new
            // archives.
            FileUtils.cleanDirectory(workDirectory);
        } catch (IOException e) {
            logger.error("Clean iniziale della directory temporanea non effettuato", e);
            throw e;
        }
    }

}
