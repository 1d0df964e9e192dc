package com.dranomex.weblogger.backup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility per lavorare con i nomi dei file di backup
 * 
 *
 */
public class BackupFileNameUtil {

    private static final Logger logger = LoggerFactory.getLogger(BackupFileNameUtil.class);

    /**
     * SimpleDateFormat keeps mutable state, so one instance must not be used by several threads at
     * once.
     */
    private final DateFormat formatter;

    public BackupFileNameUtil() {
        // Names use UTC, so they do not depend on the host time zone. The full pattern is
        // backup_yyyyMMddTHHmmss.zip.
        this.formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        this.formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        
    }
    
    /**
     * Genera il nome del file di backup
     * 
     * @return nome del file di backup da generare
     */
    public String createBackupFileName() {
        return new StringBuilder()
            .append("backup_")
            .append(formatter.format(new Date()))
            .append('.')
            .append("zip")
            .toString();
    }
    
    /**
     * Genera la data estratta dal nome del file di backup
     * 
     * @return data del file di backup
     */
    public Date getBackupFileDate(String fileName) {
        // The name must start with "backup_", and only the last extension is removed. A shorter
        // name makes substring throw. The parse ignores trailing characters after a valid date.
        String datePart = FilenameUtils.removeExtension(fileName).substring("backup_".length());
        
        try {
            return formatter.parse(datePart);
        } catch (ParseException e) {
            // lancio eccezione se malformatta il nome del file
            logger.error("Formato del nome del file di backup non valido", e);
            // Parse failures are turned into an unchecked exception.
            throw new RuntimeException("Formato del nome del file di backup non valido");
        }
    }
    
}
