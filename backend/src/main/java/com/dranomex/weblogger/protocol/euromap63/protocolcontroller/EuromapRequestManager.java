package com.dranomex.weblogger.protocol.euromap63.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class builds Euromap 63 job and session request files, moves them into the shared folder
 * and checks the device's responses. Each instance holds one session id and the freshness state of
 * the polling output.
 */
public class EuromapRequestManager {

	/** Logger di classe */
	private static final Logger logger = LoggerFactory.getLogger(EuromapRequestManager.class);

	/** File usati per il polling e per la scrittura */
	public static String POLLING_OUT = "POLLING.OUT";
	public static String POLLING_RSP = "POLLING.RSP";
	public static String POLLING_JOB = "POLLING.JOB";
	public static String SET_JOB = "SET.JOB";
	public static String SET_RSP = "SET.RSP";

	/** File di richiesta che ferma il polling di output */
	public static String ABORT_JOB = "ABORT_POLLING.JOB";
	public static String ABORT_RSP = "ABORT_POLLING.RSP";

	/** SessionId relativo alla macchina */
	public int sessionId;

	/**
	 * This counts consecutive polling checks that saw an unchanged timestamp.
	 */
	public int retries = 0;

	/**
	 * This is the timestamp of the last POLLING.OUT row that was accepted as new; it is null until
	 * the first successful read.
	 */
	public Date lastTimestamp;

	public File pollingOut;

	/**
	 * Restituisce il primo numero sessione disponibile sfogliando la cartella condivisa
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @return
	 */
	public static int getFirstAvailableSessionId(final File sharedFolder) {
		if (sharedFolder != null && sharedFolder.exists() && sharedFolder.isDirectory()) {
			// Recupero sessioni occupate
			final List<Integer> occupiedSessionsList = new ArrayList<Integer>();
			for (final File fileEntry : sharedFolder.listFiles()) {
				if (!fileEntry.isDirectory()) {
					String fileName = fileEntry.getName().toUpperCase();
					if (fileName.startsWith("SESS")) {
						// For example, SESS0003.REQ and SESS0003.RSP both reduce to "0003" and
						// mark session 3 as occupied. Names that do not reduce to a number are
						// ignored.
						fileName = fileName.replace("SESS", "");
						fileName = fileName.replace(".REQ", "");
						fileName = fileName.replace(".RSP", "");
						try {
							occupiedSessionsList.add(Integer.parseInt(fileName));
						} catch (final Exception e) {
						}
					}
				}
			}
			// Only ids 1 to 8 are offered. If all of them are taken, or the folder is missing, 1
			// is returned anyway.
			for (int i = 1; i < 9; i++) {
				if (!occupiedSessionsList.contains(i)) {
					return i;
				}
			}
		}
		return 1;
	}

	/**
	 * The file is written in the current working directory, not in the shared folder, and any
	 * existing file of that name is overwritten. Callers move it into the shared folder
	 * afterwards.
	 */
	private static File getSessionFile(final int sessionId, final String toWrite) throws IOException {
		final String fileName = getSessionRequestFileName(sessionId);
		final File connectFile = new File(fileName);
		final FileWriter wr = new FileWriter(connectFile);
		wr.write(toWrite);
		wr.flush();
		wr.close();
		return connectFile;
	}

	/**
	 * Crea nella directory corrente il file di richiesta della sessione (SESSxxxx.REQ) che esegue POLLING.JOB.
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output (non utilizzata)
	 * @return Il file creato, null in caso di problemi nella scrittura
	 */
	public static File getJobRequestFile(final File sharedFolder, final int sessionId) {
		try {
			// Every session request uses the same request tag, REQ_0000; only the job name
			// changes.
			final String toWrite = "REQ_0000\t" + "EXECUTE \"POLLING.JOB\";";
			return getSessionFile(sessionId, toWrite);
		} catch (final IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Crea nella directory corrente il file di richiesta della sessione (SESSxxxx.REQ) che esegue SET.JOB.
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output (non utilizzata)
	 * @return Il file creato, null in caso di problemi nella scrittura
	 */
	public static File getSetJobRequestFile(final File sharedFolder, final int sessionId) {
		try {
			final String toWrite = "REQ_0000\t" + "EXECUTE \"SET.JOB\";";
			return getSessionFile(sessionId, toWrite);
		} catch (final IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Crea nella directory corrente il file di richiesta della sessione (SESSxxxx.REQ) che esegue ABORT_POLLING.JOB.
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output (non utilizzata)
	 * @return Il file creato, null in caso di problemi nella scrittura
	 */
	public static File getJobAbortRequestFile(final File sharedFolder, final int sessionId) {
		try {
			final String toWrite = "REQ_0000\t" + "EXECUTE \"ABORT_POLLING.JOB\";";
			return getSessionFile(sessionId, toWrite);
		} catch (final IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Create the job file to close the reporting polling
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File getAbortJobFile() throws IOException {
		final String fileName = "ABORT_POLLING.JOB";
		final File abortFile = new File(fileName);
		final FileWriter wr = new FileWriter(abortFile);
		wr.write("JOB ABORT_POLLING.JOB RESPONSE \"ABORT_POLLING.RSP\";\r\n" + "ABORT REPORT POLLING;");
		wr.flush();
		wr.close();
		return abortFile;
	}

	/**
	 * Create the job file to read with polling
	 * 
	 * @param varList
	 * @return
	 * @throws IOException
	 */
	public static File getPollingJobFile(final List<Variable> varList) throws IOException {
		final String fileName = "POLLING.JOB";
		final File pollingFile = new File(fileName);
		final FileWriter wr = new FileWriter(pollingFile);
		// The report rewrites POLLING.OUT every 5 seconds, always with TIME and DATE as its first
		// two columns.
		wr.write("JOB POLLING.JOB RESPONSE \"POLLING.RSP\";\r\n" + "REPORT POLLING REWRITE \"POLLING.OUT\"\r\n" + "START IMMEDIATE\r\n"
				+ "STOP NEVER\r\n" + "CYCLIC TIME 00:00:05\r\n" + "PARAMETERS\r\n" + "TIME,\r\n" + "DATE,\r\n");
		for (int idx = 0; idx < varList.size(); idx++) {
			final Variable var = varList.get(idx);
			// Every element must be a Euromap63Variable, otherwise the cast throws.
			final Euromap63Variable euro = (Euromap63Variable) var;
			wr.write(euro.getVarName());
			if (idx < varList.size() - 1) {
				wr.write(",\r\n");
			} else {
				wr.write(";\r\n");
			}
		}
		wr.flush();
		wr.close();
		return pollingFile;
	}

	/**
	 * Create the job file to write in the machine
	 * 
	 * @param varList
	 *            Mappa di varEuro e valori da scrivere nella macchina
	 * @return
	 * @throws IOException
	 */
	public static File getWriteJobFile(final Map<Euromap63Variable, Object> varList) throws IOException {
		final String fileName = "SET.JOB";
		final File pollingFile = new File(fileName);
		final FileWriter wr = new FileWriter(pollingFile);
		wr.write("JOB set RESPONSE \"SET.RSP\";\r\n");
		int idx = 0;
		for (final Euromap63Variable euroVar : varList.keySet()) {
			Object value = varList.get(euroVar);
			if (value instanceof BigDecimal) {
				// A non-negative scale drops trailing zeros, e.g. 12.500 becomes 12.5. A negative
				// scale is written in plain form, e.g. 1.2E+3 (unscaled 12, scale -2) becomes
				// 1200.
				value = ((BigDecimal) value).scale() >= 0 ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : ((BigDecimal) value).toPlainString();
			}

			// Values of STRING type are written between double quotes; all other types are written
			// bare.
			final boolean stringValue = euroVar.getReturnDataType().compareTo(ReturnDataType.STRING) == 0;

			if (idx < varList.size() - 1) {
				wr.write("SET " + euroVar.getVarName() + " " + (stringValue ? "\"" + value + "\";" : value + ";\r\n"));
			} else {
				wr.write("SET " + euroVar.getVarName() + " " + (stringValue ? "\"" + value + "\";" : value + ";\r\n"));
			}
			idx++;
		}
		wr.flush();
		wr.close();
		return pollingFile;
	}

	// -------------------------------------------------------------------------------------------//
	// METODI SUI NOMI DEI FILE //
	// -------------------------------------------------------------------------------------------//

	/**
	 * Restituisce il nome del file di richiesta della sessione (SESSxxxx.REQ).
	 * 
	 * @param sessionId
	 *            Numero della sessione
	 * @return Restituisce la stringa correttamente formattata che contiene il nome del file
	 * 
	 */
	public static String getSessionRequestFileName(final int sessionId) {
		// The id is left-padded to four digits, e.g. 7 gives SESS0007.REQ. Longer ids are kept
		// whole.
		return "SESS" + StringUtils.leftPad(String.valueOf(sessionId), 4, '0') + ".REQ";
	}

	/**
	 * Restituisce il nome del file di risposta della sessione (SESSxxxx.RSP).
	 * 
	 * @param sessionId
	 *            Numero della sessione
	 * @return Restituisce la stringa correttamente formattata che contiene il nome del file
	 * 
	 */
	public static String getSessionResponseFileName(final int sessionId) {
		return "SESS" + StringUtils.leftPad(String.valueOf(sessionId), 4, '0') + ".RSP";
	}

	// -------------------------------------------------------------------------------------------//
	// METODI SUI FILES //
	// -------------------------------------------------------------------------------------------//

	/**
	 * Clear the session. I'll remove the two files that are used for session communication.
	 * 
	 * @param sharedFolder
	 * @param sessionId
	 */
	public static void clearSession(final File sharedFolder, final int sessionId) {
		deleteFileSilent(sharedFolder, getSessionRequestFileName(sessionId));
		deleteFileSilent(sharedFolder, getSessionResponseFileName(sessionId));
	}

	/**
	 * Verify if the response file reports a success.
	 * 
	 * @param responseFile
	 *            .RSP File
	 * @return True if the file does not contain "ERROR". False otherwise or if it cannot be read.
	 */
	public static boolean isCorrectResponse(final File responseFile) {
		if (responseFile != null) {
			try {
				final BufferedReader br = new BufferedReader(new FileReader(responseFile));
				String st;
				final StringBuilder responseString = new StringBuilder();
				while ((st = br.readLine()) != null) {
					responseString.append(st);
				}
				br.close();
				st = responseString.toString();
				// Lines are joined without separators, and "ERROR" anywhere in the text marks a
				// failure. A null or unreadable file also gives false.
				if (st.contains("ERROR")) {
					return false;
				} else {
					return true;
				}
			} catch (final Exception e) {
				logger.error(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Return the instance of a file if the file exists in the passed path otherwise null;
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @param filename
	 *            Nome del file da cercare all'interno della cartella condivisa
	 * @return Se il file è trovato viene restituito una instance, altrimento null
	 */
	public static File getFileIfExists(final File sharedFolder, final String filename) {
		if (sharedFolder != null && sharedFolder.isDirectory()) {
			for (final File file : sharedFolder.listFiles()) {
				// Names are matched ignoring case, so polling.out matches POLLING.OUT.
				if (file.getName().equalsIgnoreCase(filename)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Check if the response file read an unknown variable
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @param rspFile
	 * @return Il contenuto del file se contiene l'errore di variabile sconosciuta, null altrimenti
	 */
	public static String getUnknowVariableIfExists(final File sharedFolder, final File rspFile) {
		// A response containing this code is returned whole as an unknown-variable error.
		final String unknowVarError = "00000006";
		if (rspFile != null) {

			try {
				final FileReader fr = new FileReader(rspFile);
				final BufferedReader br = new BufferedReader(fr);
				final StringBuilder fileContent = new StringBuilder();

				String responseStr = "";
				while ((responseStr = br.readLine()) != null) {
					fileContent.append(responseStr);
				}
				br.close();
				if (!fileContent.toString().contains(unknowVarError)) {
					return null;
				} else {
					return fileContent.toString();
				}
			} catch (final Exception e) {
				logger.error(e.getMessage());
			}

		}

		return null;
	}

	/**
	 * Check the if the passed filename exists in the shared folder
	 * 
	 * @param sharedFolder
	 *            Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @param fileName
	 *            Nome del file da verificare
	 * @return TRUE se il file è presente nella directory, FALSE in tutti gli altri casi
	 */
	public static boolean existsFile(final File sharedFolder, final String fileName) {
		if (sharedFolder != null && sharedFolder.isDirectory()) {
			for (final File file : sharedFolder.listFiles()) {
				if (file.getName().equalsIgnoreCase(fileName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the fileName exists in the shared folder delete it. Logger is invoked in case of Exceptions.
	 * 
	 * @param sharedFolder
	 *            Directory di input/output condivisa
	 * @param fileName
	 * @return true if the file was found and deletion was attempted. False otherwise
	 */
	public static boolean deleteFileSilent(final File sharedFolder, final String fileName) {
		if (sharedFolder != null && sharedFolder.isDirectory()) {
			try {
				for (final File file : sharedFolder.listFiles()) {
					if (file.getName().equalsIgnoreCase(fileName)) {
						// The result of delete is not checked, so true means deletion was
						// attempted, not that it succeeded.
						file.delete();
						return true;
					}
				}
				return false;
			} catch (final Exception e) {
				logger.error(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Utility to parse date
	 * 
	 * @param time
	 * @param date
	 * @return A {@link Date} if the parsing is successful, null otherwise
	 */
	public static Date parseDate(final String time, final String date) {
		final String fulldate = time + " " + date;
		// The time comes first, then the date, joined by a space, in the format "HH:mm:ss
		// yyyyMMdd". Any parse failure gives null.
		final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss yyyyMMdd");
		try {
			return format.parse(fulldate);
		} catch (final Exception e) {
			return null;
		}

	}

	/**
	 * Controlla se il file relativo al polling esiste e se è aggiornato.
	 * @param sharedFolder
	 * 	Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @return True se il file è aggiornato, false altrimenti.
	 */
	public boolean checkPollingActive(final File sharedFolder) {
		// This makes five lookups with a one-second pause after each miss, so a missing or empty
		// file costs about five seconds. Only the last lookup decides, and interruptions are
		// ignored.
		for (int i = 0; i < 5; i++) {
			pollingOut = getFileIfExists(sharedFolder, EuromapRequestManager.POLLING_OUT);
			if (pollingOut == null || pollingOut.length() == 0L) {
				logger.error("Effettuato il check una prima volta non trovando il file, lo effettuo una seconda volta");
				try {
					Thread.sleep(1000L);
				} catch (final InterruptedException e) {
				}
			}
		}
		if (pollingOut == null || pollingOut.length() == 0L) {
			logger.error("File POLLING.OUT non trovato");
			return false;
		}

		// pollingOut keeps the file found here for getPollingOutFile.
		final boolean isUpdated = isPollingFileUpdated(pollingOut);
		logger.error("Stato del file POLLING.OUT: " + (isUpdated ? "Aggiornato" : "Non aggiornato"));
		return isUpdated;
	}

	/** Inizializza i file di request coerenti al funzionamento del protocollo euromap63 */
	public boolean initFiles(final File sharedFolder, final List<Variable> variables) throws ProtocolInitException {
		// Stale session and polling files are removed before choosing a session, so an old .RSP is
		// not read as the device's answer, the ids are not seen as occupied, and the later move
		// does not hit an existing file.
		for (int i = 0; i < 9; i++) {
			deleteFileSilent(sharedFolder, getSessionRequestFileName(i));
			deleteFileSilent(sharedFolder, getSessionResponseFileName(i));
		}
		deleteFileSilent(sharedFolder, POLLING_JOB);
		deleteFileSilent(sharedFolder, POLLING_RSP);
		sessionId = getFirstAvailableSessionId(sharedFolder);
		try {
			// If the request file cannot be written it is null, the move then fails, and the
			// failure surfaces as ProtocolInitException.
			final File requestFile = getJobRequestFile(sharedFolder, sessionId);
			final File pollingFile = getPollingJobFile(variables);
			moveFileInShared(sharedFolder, Arrays.asList(requestFile, pollingFile));
			return true;
		} catch (final Exception e) {
			logger.error("Problemi nella copia dei file di richiesta euromap63:" + e.getMessage());
			throw new ProtocolInitException("Problemi nella copia dei file di richiesta euromap63:" + e.getMessage());
		}
	}

	/**
	 * Controlla la correttezza del file di response ed effettua i controlli sul polling
	 * @param sharedFolder Cartella condivisa di input e output dove leggere/scrivere i dati
	 * @return true se la procedura è andata a buon fine
	 * @throws ProtocolInitException
	 */
	public boolean checkResponseForActivatedPolling(final File sharedFolder) throws ProtocolInitException {
		// The session response must exist and contain no ERROR. On either failure both session
		// files are deleted so the id can be reused. A failing POLLING.RSP is not cleaned up.
		File sessRsp = getFileIfExists(sharedFolder, getSessionResponseFileName(sessionId));
		if (sessRsp == null) {
			clearSession(sharedFolder, sessionId);
			throw new ProtocolInitException("Nessuna risposta dal dispositivo");
		} else if (!isCorrectResponse(sessRsp)) {
			clearSession(sharedFolder, sessionId);
			throw new ProtocolInitException("Problemi nella sessione con il device");
		}

		final File polling = getFileIfExists(sharedFolder, POLLING_RSP);
		// Controlla il file del polling
		if (polling == null || !isCorrectResponse(polling)) {
			// POLLING.RSP is looked up again here. When it is missing, the lookup yields null and
			// the error becomes "Errore sconosciuto".
			final String unknowVar = getUnknowVariableIfExists(sharedFolder, getFileIfExists(sharedFolder, POLLING_RSP));
			if (!StringUtils.isEmpty(unknowVar)) {
				throw new ProtocolInitException("Errore lettura variabile: " + unknowVar);
			} else {
				throw new ProtocolInitException("Errore sconosciuto");
			}
		}
		return true;
	}

	/**
	 * Controlla se il file di output del polling è aggiornato a seconda del timestamp.
	 * @param pollingResponseFile
	 * @return true se il file è considerato aggiornato, false altrimenti.
	 */
	public boolean isPollingFileUpdated(final File pollingResponseFile) {
		if (pollingResponseFile != null) {
			Date dateOnFile = null;
			try {
				final FileReader fr = new FileReader(pollingResponseFile);
				final BufferedReader br = new BufferedReader(fr);
				String valuesRow = null;
				String[] values = null;
				// The first line of POLLING.OUT holds variable names and the second holds values.
				// TIME and DATE are the first two parameters written by getPollingJobFile, so
				// values[0] is the time and values[1] the date. More than two values are required,
				// so the row must also carry at least one variable.
				br.readLine(); // legge i nomi delle variabili
				valuesRow = br.readLine();
				br.close();
				logger.error("valuesRow: " + valuesRow);
				if (!StringUtils.isEmpty(valuesRow)) {
					values = valuesRow.split(",(?![^\\\\[\\\\]]*(?:\\\\[[^()]*\\\\])?\\\\])");
				}
				logger.error("values: " + (values != null ? values.length : "null"));
				if ((values != null) && (values.length > 2)) {
					dateOnFile = parseDate(values[0], values[1]);
				}
				logger.error("dateOnFile: " + dateOnFile.toLocaleString());
				// Controllo se ci sono stati errori di scrittura del file
				if (dateOnFile == null) {
					return false;
				}
				// Controllo che sia la prima lettura
				if (lastTimestamp == null) {
					// The first readable timestamp only sets the baseline and is always reported
					// as updated.
					lastTimestamp = dateOnFile;
					return true;
				} else {
					logger.error("difference betweeen dates: " + (dateOnFile.getTime() - lastTimestamp.getTime()));
					// Controllo se c'è stato un avanzamento temporale
					if (dateOnFile.getTime() - lastTimestamp.getTime() != 0L) {
						retries = 0;
						lastTimestamp = dateOnFile;
						return true;
					} else {
						// Secondo controllo: Le date sono uguali allora mi rifermo al numero di tentativi
						if (retries < 5) {
							retries++;
							return true;
						}
						retries = 0;
						return false;
					}
				}
			} catch (final FileNotFoundException e) {
				logger.error(e.getMessage());
			} catch (final Exception e) {
				logger.error(e.getMessage());
			}
		}
		return false;
	}

	void moveFileInShared(final File sharedFolder, final List<File> files) throws IOException {
		for (final File file : files) {
			// With createDestDir false the shared folder must already exist. commons-io also
			// refuses to move onto an existing file of the same name, which is why initFiles
			// deletes the old job and session files first.
			FileUtils.moveFileToDirectory(file, sharedFolder, false);
		}
	}

	public File getPollingOutFile(final File sharedFolder) {
		// The folder argument is not used. This returns the file found by the last
		// checkPollingActive, or null before the first call.
		return pollingOut;
	}
}
