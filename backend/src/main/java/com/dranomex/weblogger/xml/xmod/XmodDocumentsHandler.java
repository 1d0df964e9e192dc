/*
 * Stores the documents uploaded for an xmod: each file gets a row through XmodDocumentsDAO and is
 * then moved, renamed to "<docId>.pdf", into the xmod_documents directory under the WEBLOGGER_HOME
 * system property. A BRIDGES_FILE entry gets no row; it is parsed into a disabled template
 * Ethernet bridge that replaces the xmod's earlier template through BridgeManager. The public add
 * and update walk a map from document type to uploaded file, and both use the private add or
 * update, which share moveFile. Failures are logged and reported as a false result instead of
 * being thrown.
 */
package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.XmodDocumentsConstants;
import com.dranomex.weblogger.dao.XmodDocumentsDAO;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.model.entity.XmodDocuments;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmodDocumentsHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(XmodDocumentsHandler.class);
	
	/**
	 * Stops with false at the first non-bridge document that fails, so documents handled earlier,
	 * in the map's iteration order, stay stored. A bridge file that cannot be parsed is skipped
	 * without making the call fail.
	 */
	public static boolean add(long xmodId, Map<Short, File> xmodDocuments){
		
		for(Short docType: xmodDocuments.keySet()){
			if(docType == XmodDocumentsConstants.BRIDGES_FILE){
				ABridgeConfiguration bridgeTemplate = parseBridgeFromFile(xmodDocuments.get(docType), xmodId);
				
				if(bridgeTemplate != null){
					bridgeTemplate.setXmodId(xmodId);
					// The old template of this xmod is deleted before the new one is saved.
					WebLoggerRegistry.get(BridgeManager.class).deleteTemplateBridgeByXmodId(xmodId);
					WebLoggerRegistry.get(BridgeManager.class).saveTemplateBridge(bridgeTemplate);
				}
			}
			else
				if(!XmodDocumentsHandler.add(xmodDocuments.get(docType), xmodId, docType))
					return false;
		}
		
		return true;
	}
	
	/**
	 * Each line is expected as "<protocol>,<int>,<int>": for example "<P>,502,503" becomes new
	 * SocketPair(502, 503, P), where P must name a TransportProtocol constant. Fields are not
	 * trimmed and any malformed line, including an empty one that splits into a single field,
	 * throws inside the try. The whole file then yields null and never a partial bridge. A null
	 * file also yields null.
	 */
	private static ABridgeConfiguration parseBridgeFromFile(File bridgeConfigFile, long xmodId){
		if(bridgeConfigFile != null){
			try{			
				EthernetBridgeConfiguration bridge = new EthernetBridgeConfiguration();
				
				bridge.setTemplateBridge(true);
				bridge.setEnabled(false);
				bridge.setCustomBridge(false);
				bridge.setActive(false);
				bridge.setDescription("Template Bridge");
				
				List<String> bridgelines = FileUtils.readLines(bridgeConfigFile);
				
				for(String line: bridgelines){
					String[] entries = line.split(",");
					bridge.getSocketsPairs().add(new SocketPair(Integer.valueOf(entries[1]), Integer.valueOf(entries[2]), SocketPair.TransportProtocol.valueOf(entries[0])));
				}
				
				return bridge;
			}
			catch(Exception e){
				logger.error("Error during reading file bridges.config " + bridgeConfigFile.getName() + " : " + e.getMessage());
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * The record is inserted first because its generated id names the file. If the move fails,
	 * only the record just inserted is deleted.
	 */
	private static boolean add(File uploadedFile, long xmodId, short docType){
		// The IOException branch can only run after insert has returned, so by then docId holds
		// the generated id rather than this initial 0.
		long docId = 0;
		try{
			logger.debug("Inserimento record nel db");
			docId = XmodDocumentsDAO.insert(xmodId, docType);
			
			// The generated id gives the stored name, e.g. id 42 is kept as "42.pdf".
			moveFile(uploadedFile, docId);
							
			return true;
		}
		catch(SQLException e){
			logger.error("Fallito l'inserimento dei dati del documento nel db", e);
			return false;
		}
		catch(IOException e){
			logger.error("Fallito lo spostamento del file nella directory dei documenti", e);
			
			try {
				XmodDocumentsDAO.deleteXmodDocument(docId);
			} catch (SQLException e1) {
				// A failed rollback is only logged, and the method still returns false.
				logger.warn("Fallita l'eliminazione dei dati del documento nel db", e1);
			}
			
			return false;
		}
	}
	
	/**
	 * The list is read before the rows are deleted because the ids are needed afterward to build
	 * the file names. Files are removed quietly, so a missing or undeletable file does not change
	 * the result; only an SQLException gives false.
	 */
	public static boolean deleteAllDocuments(long xmodId){
		try{
			List<XmodDocuments> existingDocs = XmodDocumentsDAO.getAllXmodDocuments(xmodId);
			
			logger.debug("Eliminazione di tutti i documenti dell'xmod {} dal db", xmodId);
			XmodDocumentsDAO.deleteAllXmodDocuments(xmodId);
			
			String docDirPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_documents";
			
			for(XmodDocuments doc: existingDocs){
				logger.debug("Eliminazione file {} dal file system", doc.getDocumentId() + ".pdf");
				FileUtils.deleteQuietly(new File(docDirPath, String.valueOf(doc.getDocumentId()) + ".pdf"));
			}
			
			return true;
		}
		catch(SQLException e){
			logger.error("Fallita l'eliminazione dei dati del documento dal db", e);
			return false;
		}
	}
	
	/**
	 * The row is removed before the file, and a file already missing on disk still gives true.
	 */
	public static boolean deleteDocument(long docId){
		try{			
			logger.debug("Eliminazione documento {} dal db", docId);
			XmodDocumentsDAO.deleteXmodDocument(docId);
			
			String docDirPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_documents";
			
			logger.debug("Eliminazione file {} dal file system", docId + ".pdf");
			FileUtils.deleteQuietly(new File(docDirPath, String.valueOf(docId) + ".pdf"));
			
			return true;
		}
		catch(SQLException e){
			logger.error("Fallita l'eliminazione dei dati del documento dal db", e);
			return false;
		}
	}
	
	/**
	 * Records whose type is absent from the map are removed first, and the results of those
	 * deletions are ignored. Each remaining type is then added when no record exists for (xmodId,
	 * docType), or has its file replaced under the existing id. The bridge entry is handled as in
	 * add, and the first failing document ends the call with false.
	 */
	public static boolean update(long xmodId, Map<Short, File> xmodDocuments){
		try{
			List<XmodDocuments> existingDocs = XmodDocumentsDAO.getAllXmodDocuments(xmodId);
			
			logger.debug("Eliminazioen documenti non pi\u00f9 presenti fra quelli forniti dall'utente");
			for(XmodDocuments doc: existingDocs){
				if(xmodDocuments.containsKey(doc.getDocumentType()) == false){
					deleteDocument(doc.getDocumentId());
				}
			}
			
			for(Short docType: xmodDocuments.keySet()){
				// Se è presente il file con la configurazione dei bridge, creo il bridge modello
				if(docType==XmodDocumentsConstants.BRIDGES_FILE){
					ABridgeConfiguration bridgeTemplate = parseBridgeFromFile(xmodDocuments.get(docType), xmodId);
					
					if(bridgeTemplate != null){
						bridgeTemplate.setXmodId(xmodId);
						WebLoggerRegistry.get(BridgeManager.class).deleteTemplateBridgeByXmodId(xmodId);
						WebLoggerRegistry.get(BridgeManager.class).saveTemplateBridge(bridgeTemplate);
					}
				}else{
					boolean result;
					// Se il documento del tipo specificato non esiste, effettuo l'add, altrimenti l'update
					if(XmodDocumentsDAO.getDocument(xmodId, docType) == null)
						result = XmodDocumentsHandler.add(xmodDocuments.get(docType), xmodId, docType);
					else
						result = XmodDocumentsHandler.update(xmodDocuments.get(docType), xmodId, docType);
					// Se una delle suddette operazioni va male, restituisco false
					if(result == false)
						return false;
				}				
			}
			// Tutto ha avuto successo, restituisco true
			return true;
		}
		catch(SQLException e){
			logger.error("Fallita l'eliminazione dei dati del documento dal db", e);
			return false;
		}
	}
	
	/**
	 * Keeps the existing record and its id and swaps only the file on disk. The SQLException can
	 * come only from getDocument.
	 */
	private static boolean update(File uploadedFile, long xmodId, short docType){
		try{
			// Recupero i dati del documento esistente
			XmodDocuments existingDoc = XmodDocumentsDAO.getDocument(xmodId, docType);
			
			/*
			 * Nuovo upload
			 * Elimino il vecchio file fisico
			 * Sostituisco con il nuovo file
			 */
			String docDirPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_documents";
			
			logger.debug("Eliminazione vecchio file {} sul file system", existingDoc.getDocumentId());
			// Deleting first matters because FileUtils.moveFileToDirectory inside moveFile fails
			// when a file with the same name already exists in the target directory.
			FileUtils.deleteQuietly(new File(docDirPath, String.valueOf(existingDoc.getDocumentId()) + ".pdf"));
			
			logger.debug("Aggiornamento file {} sul file system", existingDoc.getDocumentId());
			moveFile(uploadedFile, existingDoc.getDocumentId());
			
			return true;
		}
		catch(SQLException e){
			logger.error("Fallito l'aggiornamento del documento nel db", e);
			return false;
		}
		catch(IOException e){
			logger.error("Fallito l'aggiornamento del documento nella directory dei documenti", e);
			return false;
		}
	}
	
	/**
	 * Sposta un file con nuovo ID nella directory dei documenti.
	 * 
	 * @param uploadedFile File da spostare.
	 * @param docId ID da attribuire al nuovo file.
	 * @throws IOException Errore durante la rinominazione o lo spostamento del file.
	 */
	private static void moveFile(File uploadedFile, long docId) throws IOException{
		// Works in two steps: it renames the upload inside its own directory, then moves it into
		// the documents directory, creating that directory if it is missing because the last
		// argument is true.
		logger.debug("Rinominazione file in {}", docId);
		File renamedFile = new File(uploadedFile.getParent(), String.valueOf(docId) + ".pdf");
		FileUtils.moveFile(uploadedFile, renamedFile);
		
		logger.debug("Spostamento file nella directory dei documenti");
		String docDirPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_documents";
		FileUtils.moveFileToDirectory(renamedFile, new File(docDirPath), true);
	}
}
