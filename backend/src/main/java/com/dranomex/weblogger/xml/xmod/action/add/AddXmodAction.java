package com.dranomex.weblogger.xml.xmod.action.add;

import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.xml.xmod.action.BaseXmodAction;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Azione di aggiunta di un nuovo xmod nel catalogo.
 *
 */
public class AddXmodAction extends BaseXmodAction {

	private final Logger logger = LoggerFactory.getLogger(AddXmodAction.class);

	/**
	 * Effettua l'inserimento del file xmod passato come parametro nel catalogo
	 * di Weblogger
	 * @param xmodFile il file xmod da inserire
	 * @param dstFileName il nome che dovrà avere, una volta inserito nel catalogo
	 * @param xmodDevice l'oggetto del tipo <code>Device</code> utilizzato per l'aggiunta dei dati al db
	 * @return true se l'inserimento è riuscito, false altrimenti
	 */

	public boolean run(File xmodFile, String dstFileName, Device xmodDevice) {
		// Order: resolve a free file name, insert the database row, then move the file. A failed
		// move deletes the row again.
		logger.debug("Inserimento di un nuovo xmod nel catalogo");

		XmodData xmodData = null;
		try {
			// Compilo l'entity da inserire nel db
			xmodData = createXmodData(dstFileName, xmodDevice);

			// Cerco se gia' presente un file xmod con lo stesso nome nella cartella di destinazione.
			// Se si', procedo rinominando il file corrente
			if (FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), xmodData.getFileName()))) {
				// Picks the first free suffix: if dev.xmod and dev_1.xmod exist, the file becomes
				// dev_2.xmod.
				int increment = 1;

				// split takes a regex, so the dot matches any character. For "dev.xmod" the prefix
				// is "dev".
				String prefix = xmodData.getFileName().split(".xmod")[0];
				while(true) {
					if (!FileUtils.directoryContains(new File(getXmodDirPath()), new File(getXmodDirPath(), prefix + "_" + increment + ".xmod"))) {
						break;
					}
					increment += 1;
				}

				xmodData.setFileName(prefix + "_" + increment + ".xmod");
				// Keeps the moved file and the database record under the same new name.
				dstFileName = xmodData.getFileName();
			}

			// Inserisco le informazioni sul file nel db
			try {
				logger.debug("Inserimento xmod data nel db");
				// A constraint violation, meaning the record already exists, is only logged, and
				// the file is still moved.
				XmodDataDAO.insert(xmodData);
			} catch (SQLIntegrityConstraintViolationException e) {
				// Il file xmod è già presente, non importa
				logger.error("L'xmod " + xmodData.getFileName()
						+ " è già presente su db. Proseguo comunque nella copia dentro la cartella degli xmod");
			}

			// Sposto il file nella cartella di destinazione
			logger.debug("Spostamento del file {} nella directory del catalogo, cone nome di destinazione", xmodFile,dstFileName);
			// moveFile throws IOException if the destination already exists or the move fails.
			FileUtils.moveFile(xmodFile, new File(getXmodDirPath(), dstFileName));

			return true;

		} catch (IOException e) {
			logger.error("Fallito spostamento del file {} nella directory del catalogo", xmodFile.getName(), e);

			try {
				// Rollback dei dati sul db
				XmodDataDAO.delete(xmodData.getXmodId());
				logger.debug("Rollback effettuato con successo");
			} catch (SQLException e1) {
				// Il rollback è fallito
				logger.error("Fallito rollback inserimento dispositivo nel catalogo", e1);
			}

			return false;

		} catch (SQLException e) {
			// A database error happens before the move, so the source file stays where it was.
			logger.error("Errore durante l'inserimento dei dati del dispositivo nel db", e);
			return false;
		}
	}
}
