package com.dranomex.weblogger.job;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownCheckJob {

    private static final Logger logger = LoggerFactory.getLogger(ShutdownCheckJob.class);

    /**
     * Each run touches the file, creating it if needed and setting its modification time to now.
     * That timestamp is the last moment the process was known to be running.
     */
    public void doJob() {
        logger.debug("Aggiornamento timestamp file di controllo shutdown irregolare del MaxBox");

        // This path must stay identical to the one read in getLastOnline. If WEBLOGGER_HOME is
        // unset, the concatenation uses the text "null" as the directory.
        File onlineTestFile = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", "shutdownCheck.dat");
        try {
            FileUtils.touch(onlineTestFile);
        } catch (IOException e) {
            logger.error("Errore nella creazione del file di controllo shutdown irregolare del MaxBox", e);
        }
    }

    /**
     * Legge il file di controllo shutdown irregolare e ritorna la data del suo ultimo aggiornamento.
     *
     * @return  Data di ultimo aggiornamento del file, null se il file non esiste.
     */
    public static Date getLastOnline() {

        File onlineTestFile = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", "shutdownCheck.dat");
        if (onlineTestFile.exists()) {
            // lastModified is in milliseconds since the epoch, which is what Date expects.
            return new Date(onlineTestFile.lastModified());
        }

        return null;
    }
}
