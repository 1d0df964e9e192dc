package com.dranomex.weblogger.web.client;

import com.dranomex.weblogger.constants.XmodDocumentsConstants;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.dao.XmodDocumentsDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.model.entity.XmodDocuments;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Listcell;

/**
 * Classe di utilità per la creazione dei bottoni per il download dei manuali
 */
public class XmodManualsUIUtil {
	/** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(XmodManualsUIUtil.class);
    
	/**
	 * Paths to web resources, used as button images.
	 */
	private static final String IMAGE_USER_MANUAL = "/images/user_manual.png";
	private static final String IMAGE_INSTALL_GUIDE = "/images/install_guide.png";
	
	/**
	 * Crea un set di bottoni in base al tipo di documenti disponibili
	 * @param xmodId id dell'xmod univoco
	 * @return cella per componente 
	 */
    public static Listcell createManualsButtons(long xmodId) {
    	
		// Returned empty when there are no documents or the query fails.
		Listcell manualsCell = new Listcell();
    	
		try {
			// recupero la lista dei documenti per il device
			List<XmodDocuments> deviceDocs = XmodDocumentsDAO.getAllXmodDocuments(xmodId);
			
			// One button is created per document, in the order the DAO returns them.
			for (final XmodDocuments doc : deviceDocs) {
				
				String imagePath = "";
				String tooltipText = "";
				
				// Only types 1 and 2 are mapped. Any other type still gets a working download
				// button, but with an empty image and tooltip.
				switch (doc.getDocumentType()) {
					case XmodDocumentsConstants.USER_MANUAL:
						imagePath = IMAGE_USER_MANUAL;
						tooltipText = Labels.getLabel("userManual.tooltip");
						break;
					case XmodDocumentsConstants.INSTALL_GUIDE:
						imagePath = IMAGE_INSTALL_GUIDE;
						tooltipText = Labels.getLabel("installGuide.tooltip");
						break;
					default:
						break;
				}

				// Creo il bottone
				Button button = new Button();
				button.setImage(imagePath);
				button.setTooltiptext(tooltipText);
				// Aggiungo il listener
				button.addEventListener("onClick", new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						// recupero il file PDF dal filesystem
						Filedownload.save(
								new FileInputStream(
										new File(
												System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_documents",
												doc.getDocumentId() + ".pdf") ),
										"application/pdf",
										getFileName(doc.getDocumentType()) ); // apro il file per il download
					}
					
					// Mirrors the switch above. The user sees a name chosen by type, never the
					// document id.
					private String getFileName(short documentType) {
						switch (documentType) {
							case XmodDocumentsConstants.USER_MANUAL:
								return "userManual.pdf";
							case XmodDocumentsConstants.INSTALL_GUIDE:
								return "installGuide.pdf";
							default:
								return "document.pdf";			
						}
					}
				});
				// Aggiungo il bottone alla cella
				manualsCell.appendChild(button);
			}
		} catch (SQLException e) {
			// Only the document query throws SQLException, so on failure the cell is returned with
			// no buttons.
			logger.error("Errore nel recupero dati dei manuali dal db", e);
		}
		return manualsCell;
    }
    
	/**
	 * Crea un set di bottoni in base al tipo di documenti disponibili a partire da device
	 * @return cella per componente 
	 */
    public static Listcell createManualsButtons(Device device) {
    	
    	try {
    		// The lookup is by supplier, model and version. A SQL failure yields an empty cell.
    		XmodData xmodData = XmodDataDAO.get(device.getSupplier(), device.getModel(), device.getVersion());
			return createManualsButtons(xmodData.getXmodId());
		} catch (SQLException e) {
			Logger logger = LoggerFactory.getLogger(XmodManualsUIUtil.class);
			logger.error("Errore nel recupero dati dei manuali dal db", e);
			return new Listcell();
		}
    	
    }
    
}
