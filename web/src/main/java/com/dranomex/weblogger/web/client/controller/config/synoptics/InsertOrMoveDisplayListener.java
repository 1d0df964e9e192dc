/*
 * Handles drops on empty synoptic cells. An image dragged onto a cell starts a new display whose
 * type comes from its displayType attribute, while a panel already on the grid is moved. A new
 * display goes through a modal editing popup and reaches the controller only when OK is pressed; a
 * move goes straight to moveDisplayAndRender. Row and column come from the CELL_ROWNUM and
 * CELL_COLNUM attributes of the target cell and of any dragged panel.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Display;
import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Image;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Window;

/**
 * A single instance is shared by all cells, and it forwards every change to the controller that
 * created it.
 */
class InsertOrMoveDisplayListener implements EventListener {
	private final static Logger logger = LoggerFactory.getLogger(InsertOrMoveDisplayListener.class);
	private final ConfigIASynopticsController configIASynopticsController; 
	
	InsertOrMoveDisplayListener(ConfigIASynopticsController configIASynopticsController) {
		this.configIASynopticsController = configIASynopticsController;
	}
	
	public void onEvent(Event event) throws Exception {
		// recupero informazioni del drop event
		DropEvent dropEvt = (DropEvent)event;
		Component draggedComp = dropEvt.getDragged();
		Component targetCell = dropEvt.getTarget();
		int targetRowNum = (Integer)targetCell.getAttribute("CELL_ROWNUM");
		int targetColNum = (Integer)targetCell.getAttribute("CELL_COLNUM");

		// Dragged components that are neither an Image nor a Panel are ignored.
		if (draggedComp instanceof Image) {
			// inserimento di un nuovo display
			insertNewDisplay(DisplayType.valueOf((String) draggedComp.getAttribute("displayType")), targetRowNum, targetColNum);
		} else if (draggedComp instanceof Panel) {
			// spostamento di un display esistente
			int srcRowNum = (Integer)draggedComp.getAttribute("CELL_ROWNUM");
			int srcColNum = (Integer)draggedComp.getAttribute("CELL_COLNUM");

			moveDisplay(srcRowNum,srcColNum,targetRowNum,targetColNum);
		}
	}

	private void moveDisplay(int srcRowNum, int srcColNum, int dstRowNum, int dstColNum) {
		logger.debug("Spostamento display esistente dalla cella {}x{} alla cella {}x{}", new Object[] {srcRowNum, srcColNum, dstRowNum, dstColNum });
		configIASynopticsController.moveDisplayAndRender(srcRowNum, srcColNum, dstRowNum, dstColNum);
	}
	
	
	/**
	 * Builds a panel that holds only its coordinates and a display of the given type. If the popup
	 * is cancelled the panel is simply dropped; on OK the controller inserts it and removes the
	 * cell's listeners.
	 */
	private void insertNewDisplay(DisplayType displayType, final int rowNum, final int colNum) {
		logger.debug("Inserimento nuovo display nella cella {}x{}", rowNum, colNum);		
		
		logger.debug("Apertura popup di editing");
		final Map<String, Object> args = new HashMap<String, Object>();
		final com.dranomex.weblogger.web.client.schema.iasynoptic.Panel panelToEdit = new com.dranomex.weblogger.web.client.schema.iasynoptic.Panel();
		panelToEdit.setColNum(colNum);
		panelToEdit.setRowNum(rowNum);
		Display display = new Display();
		display.setType(displayType);
		panelToEdit.setDisplay(display);
		args.put("sourcePanel", panelToEdit);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			public void onOkPressed() {
				logger.debug("Aggiungo il display al model");
				configIASynopticsController.insertDisplayAndRender(panelToEdit);
			}
		});
		final Window window = (Window) Executions.createComponents("/config/ia/synPanelPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di editing Panel",e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
}
