/*
 * Runs the synoptics configuration screen, where each synoptic is a tab holding a grid of display
 * panels. All edits go to synopticDAO in memory and are written out only on save. Adding or
 * modifying a synoptic opens a modal properties popup, and its OK callback updates the DAO, the
 * tab and the rendering; closing a tab asks for confirmation and then deletes the synoptic. Empty
 * cells carry two shared listeners, for drops and double clicks, which are removed when a panel
 * takes the cell and put back when it is freed. Every edit marks the button bar dirty. Undo
 * restores resized backgrounds and rebuilds the tabs; save persists the synoptics, deletes the
 * backgrounds of removed synoptics and stores the rotation settings.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Data;
import com.dranomex.weblogger.web.client.schema.iasynoptic.GridSize;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.google.common.collect.Lists;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.awt.Point;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

@Controller
@ZkController(name="configIASynopticsCtl")
public class ConfigIASynopticsController extends SynopticsBaseComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfigIASynopticsController.class);
	
	/**
	 * The dirty flag on this bar is set by every edit and cleared only by undo.
	 */
	@ZkComponent private ButtonBar buttonBar;
	/**
	 * Shows the rotation time in seconds, while the property stores milliseconds;
	 * initAnimationValues and onSave convert between the two.
	 */
	@ZkComponent private Intbox rotationTimeBox;
	@ZkComponent private Checkbox enableRotationCbx;

	/**
	 * Kept as strings and parsed with Integer.parseInt in createNewSynoptic, so a non-numeric
	 * value fails there with NumberFormatException.
	 */
	@Value("${synoptic.grid.width}")
	private String synopticGridWidth;
	 
	@Value("${synoptic.grid.height}")
	private String synopticGridHeight;
	
	@Autowired private SynopticBackgroundUtil bgUtil;
	@Autowired private LicenseValidations licenseValidations;
	/**
	 * User properties that hold the rotation settings and the nextSynopticId counter.
	 */
	@Autowired @Qualifier("wlWebclientUserProperties") private PropertiesConfiguration wlClientPropConfig;
	@Autowired private WLWebClientPathUtil pathUtil;
	@Autowired private LicenseInfoModelFactory licenseInfoModelFactory;

	/**
	 * Ids of synoptics whose background was resized this session; onUndo resizes each one back. An
	 * id is added on every modification, so it can appear more than once.
	 */
	private final List<Integer> modifiedSynIdBackgroundList = Lists.newArrayList();
	/**
	 * Ids deleted since the page was loaded. Their background files are removed only in onSave, so
	 * an undo leaves them in place.
	 */
	private final List<Integer> deletedSynopticList = Lists.newArrayList();
	
	// eventlistener da riutilizzare quando un display viene inserito o spostato
	private final EventListener insertOrMoveDisplayListener = new InsertOrMoveDisplayListener(this);
	/**
	 * Shared by tabs and empty cells. The target must carry an Integer SYNOPTIC_ID attribute,
	 * because a null would fail when unboxed for modifySynoptic.
	 */
	private final EventListener modifySynopticListener = new EventListener() {
		public void onEvent(Event event) throws Exception {
			modifySynoptic((Integer) event.getTarget().getAttribute("SYNOPTIC_ID"));
		}
	};
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Fills the rotation controls from the stored properties once the base composer has
		// finished composing.
		initAnimationValues();
	}

	
	
	
	/**
	 * The license check comes first. The new synoptic gets its id before the popup opens, so a
	 * cancelled popup still uses up an id. The synoptic reaches the DAO, and gets its tab, only
	 * when OK is pressed.
	 */
	public void addSynoptic(Event e) {
		logger.debug("Richiesto inserimento nuovo sinottico");
		if (!checkLicense())
			return;
		
		final Map<String, Object> args = new HashMap<String, Object>();
		
		final Synoptic newSyn = createNewSynoptic();
		args.put("existingSynoptic", newSyn);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			public void onOkPressed(java.util.Map<String,Object> returnParams ) {
				logger.debug("Visualizzazione nuovo sinottico {}",newSyn.getId());

				synopticDAO.addSynoptic(newSyn);
				
				// resize immagine sfondo del sinottico se richiesto
				if (returnParams.containsKey("modifiedBackground")) {
					try {
						bgUtil.resizeBgImageFromCatalog(newSyn);
					} catch (IOException ex) {
						logger.error("Errore nel resize dello sfondo del sinottico",ex);
					}
				}
				// The tab is built before it is selected, so selectSynoptic can find it by id.
				addTab(newSyn);
				selectSynoptic(newSyn.getId());
				
				buttonBar.setDirty(true);
			}
		});
		
		openSynPropertiesPopup(args);
	}
	
	/**
	 * A null limit from the license means no limit. Otherwise the limit must be greater than the
	 * current count: with a limit of 3 and 3 existing synoptics, 3 > 3 is false and the license
	 * popup is shown. Any exception also returns false, which blocks the insertion.
	 */
	private boolean checkLicense() {
		try {
			//numero di sinottici consentito da licenza
			Integer iaSynCount = ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getSynopticCount();
			
			boolean validLicense = ( iaSynCount == null || iaSynCount > synopticDAO.getNumSynoptics());
			logger.debug("Controllo licenza {}",(validLicense? "OK" : "KO"));
			if (validLicense)
				return true;
			else {
				
				//imposto i messaggi della licenza instanziando il model
				licenseValidations.showLicensePopup(
						this.licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), null, null, null, null, synopticDAO),
						Labels.getLabel("config.errMsg.licenseLimit"));
				
				logger.debug("Inserimento sinottico non effettuato causa superamento limiti licenza");
				return false;
			}
		} catch (Exception e) {
			logger.error("Errore nel controllo della licenza",e);
			return false;
		}
	}

	/**
	 * Asks for confirmation first; the deletion runs only if the answer is onOK.
	 */
	private void deleteSynoptic(final int synopticId) {
		logger.debug("Richiesta eliminazione sinottico {}",synopticId);
		MessageBoxUtil.showWarningQuestion("config.synoptics.deleteSynoptic.confirmMsg", new Object[] { synopticDAO.getSynoptic(synopticId).getName() }, new EventListener() {
			
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					// Selection moves off the synoptic before it is deleted, so the view is not
					// left on a removed synoptic.
					if (renderedSynoptic.getId() == synopticId) {
						selectNextSynoptic();
					}
					logger.debug("Eliminazione sinottico {}",synopticId);
					synopticDAO.deleteSynoptic(synopticId);
					deletedSynopticList.add(synopticId);
					// With no synoptics left there is nothing to render, so renderedSynoptic is
					// cleared.
					if (synopticDAO.getNumSynoptics() == 0) 
						renderedSynoptic = null;
					
					// The tab and its panel are looked up by the ids the base class builds from
					// the synoptic id, and both are detached.
					self.getFellow(getTabId(synopticId)).detach();
					self.getFellow(getTabpanelId(synopticId)).detach();
					buttonBar.setDirty(true);
				}
			}
		});
	}
	
	/**
	 * The popup receives the DAO's own Synoptic object. On OK that object is registered again
	 * under the same id by deleting and re-adding it.
	 */
	private void modifySynoptic(final int synopticId) {
		logger.debug("Richiesta modifica sinottico {}",synopticId);
		final Synoptic synToModify = synopticDAO.getSynoptic(synopticId);
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("existingSynoptic", synToModify);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			public void onOkPressed(java.util.Map<String,Object> returnParams) {
				logger.debug("Aggiornamento sinottico {}",synopticId);
				
				synopticDAO.deleteSynoptic(synopticId);
				synopticDAO.addSynoptic(synToModify);
				// The popup returns the smallerSize key when the window now holds fewer cells, so
				// panels that no longer fit are moved into free cells first.
				if (returnParams.containsKey("smallerSize"))
					moveDisplays();

				if (returnParams.containsKey("modifiedBackground")) {
					modifiedSynIdBackgroundList.add(synopticId);
					//resize dello sfondo richiesto
					try {
						bgUtil.resizeBgImageFromCatalog(synToModify);
					} catch (IOException ex) {
						logger.error("Errore nel resize dello sfondo del sinottico",ex);
						MessageBoxUtil.showError("errMsg.genericError");
					}
				}
				final Tab tabObj = (Tab) self.getFellow(getTabId(synopticId));
				tabObj.setLabel(synToModify.getName());
				renderSynopticWindow(synopticId);
				buttonBar.setDirty(true);
			}

			// sposta i display che si troverebbero al di fuori del sinottico
			private void moveDisplays() {
				// Integer division gives the number of cells. A 600-pixel height with a 100-pixel
				// grid gives 6 rows, and any panel whose row is greater than 6 is moved.
				int numRowsNew = synToModify.getWindowSize().getHeight()  / synToModify.getGridSize().getHeight();
				int numColsNew = synToModify.getWindowSize().getWidth() / synToModify.getGridSize().getWidth();
				List<com.dranomex.weblogger.web.client.schema.iasynoptic.Panel> panelsToMove = Lists.newArrayList();
					
				for (com.dranomex.weblogger.web.client.schema.iasynoptic.Panel synPanel : synToModify.getData().getPanel()) {
					if (synPanel.getColNum() > numColsNew || synPanel.getRowNum() > numRowsNew) {
						logger.debug("Il display della cella {}x{} va spostato",synPanel.getRowNum(),synPanel.getColNum());
						panelsToMove.add(synPanel);
					}
				}
				// Each free cell is a Point whose x is the row and y is the column, as the setters
				// below use them.
				List<Point> freeCells = synopticDAO.getFreeCells(synopticId);
				
				Iterator<Point> itFreeCells = freeCells.iterator();
				for (com.dranomex.weblogger.web.client.schema.iasynoptic.Panel panelToMove : panelsToMove) {
					Point freeCellCoord = itFreeCells.next();
					logger.debug("Spostamento display da {}x{} a {}x{}",new Object[] {panelToMove.getRowNum(),panelToMove.getColNum(),(int)freeCellCoord.getX(),(int)freeCellCoord.getY()});
					// The panel is removed while it still has its old coordinates, then re-added
					// with the free cell's coordinates.
					synopticDAO.deletePanel(synopticId, panelToMove);
					panelToMove.setRowNum((int)freeCellCoord.getX());
					panelToMove.setColNum((int)freeCellCoord.getY());
					// Takes the used cell out of the list so the next panel cannot get it.
					itFreeCells.remove();
					synopticDAO.addPanel(synopticId, panelToMove);
				}
				
			}
			
		});
		
		openSynPropertiesPopup(args);
	}

	private void openSynPropertiesPopup(final Map<String, Object> args) {
		// Builds the popup from the zul page with args as its arguments. The popup reports back
		// only through the popupCloseNotifier in that map.
		final Window window = (Window) Executions.createComponents("/config/ia/synPropertiesPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di inserimento/modifica sinottico",e);
			MessageBoxUtil.showError("errMsg.genericError");
		} 
	}
	
	/**
	 * Creates an empty synoptic with a fresh id, the configured grid size and an empty Data, so it
	 * starts with no panels. It is not added to the DAO here.
	 */
	private Synoptic createNewSynoptic() {
		int newSynId = generateNextSynopticId(); 
		logger.debug("Creazione nuovo sinottico vuoto con id {}",newSynId);
		
		Synoptic newSyn = new Synoptic();
		newSyn.setId(newSynId);
		GridSize gridSize = new GridSize();
		gridSize.setWidth(Integer.parseInt(synopticGridWidth));
		gridSize.setHeight(Integer.parseInt(synopticGridHeight));
		newSyn.setGridSize(gridSize);
		newSyn.setData(new Data());
		return newSyn;
	}
	
	@ZkEvent(id="buttonBar",event="onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		
		// annullo eventuali modifiche sfondo
		for (int synId : modifiedSynIdBackgroundList) {
			// reload della config da backend per prendere la size di partenza
			bgUtil.resizeBgImageFromCatalog(xmlDAOFactory.newIASynopticDAO().getSynoptic(synId));
		}
		modifiedSynIdBackgroundList.clear();
		// elimino eventuali liste di sinottici da cancellare
		deletedSynopticList.clear();
		// reloado l'interfaccia utente
		synTabbox.getTabpanels().getChildren().clear();
		synTabbox.getTabs().getChildren().clear();
		initAnimationValues();
		initUI();
		buttonBar.setDirty(false);
	}

	/**
	 * The synoptics are persisted before any background file is deleted. The rotation time is
	 * converted from seconds to milliseconds, so 30 becomes 30000. The redirect to the current
	 * page reloads the screen, which starts the tracking lists again.
	 */
	@ZkEvent(id="buttonBar",event="onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");
		
		// salvataggio dell'xml dei sinottici
		synopticDAO.persist();
		
		// elimino eventuali sfondi di sinottici cancellati
		for (int synId : deletedSynopticList) 
			bgUtil.deleteBackground(synId);
			
		wlClientPropConfig.setProperty("synopticsCyclingTime", rotationTimeBox.getValue()*1000);
		wlClientPropConfig.setProperty("synopticsCycling", enableRotationCbx.isChecked());
		Executions.sendRedirect(null);
	}

	
	

	
	/**
	 * Callback richiamato dalla popup di editing del {@link Panel}, cliccando su OK. Inserisce il {@link Panel} nell'xml
	 * e rimuove i listener di drag & drop dalla cella utilizzata 
	 */
	public void insertDisplayAndRender(com.dranomex.weblogger.web.client.schema.iasynoptic.Panel editedPanel) {
		// Used both for new displays and for edited ones. Any panel already at the same cell is
		// deleted first, so the cell never ends up with two panels.
		logger.debug("Cella {}x{} sinottico {} modificata",new Object[] { editedPanel.getRowNum(), editedPanel.getColNum(), renderedSynoptic.getId() });
		
		logger.debug("Inserimento Panel nell'xml");
		if (synopticDAO.existsPanel(renderedSynoptic.getId(), editedPanel))
			synopticDAO.deletePanel(renderedSynoptic.getId(), editedPanel);
		synopticDAO.addPanel(renderedSynoptic.getId(), editedPanel);
		
		// An occupied cell must no longer accept drops or open the synoptic editor.
		deleteCellListeners(editedPanel.getRowNum(),editedPanel.getColNum());

		// render del sinottico renderizzato
		renderSynopticWindow(renderedSynoptic.getId());
		buttonBar.setDirty(true);
	}
	
	public void moveDisplayAndRender(int srcRowNum, int srcColNum, int dstRowNum, int dstColNum) {
		// modifico le coordinate nell'xml
		com.dranomex.weblogger.web.client.schema.iasynoptic.Panel panelToMove = synopticDAO.getPanel(renderedSynoptic.getId(), srcRowNum, srcColNum);
		// The panel is removed under its source coordinates before they are changed, then added
		// back under the destination.
		synopticDAO.deletePanel(renderedSynoptic.getId(), panelToMove);
		panelToMove.setColNum(dstColNum);
		panelToMove.setRowNum(dstRowNum);
		synopticDAO.addPanel(renderedSynoptic.getId(), panelToMove);
		
		// rimetto il drop target nella cella del display spostata
		addCellListeners(srcRowNum,srcColNum);
		// tolgo il drop target nella nuova cella del display spostata
		deleteCellListeners(dstRowNum, dstColNum);
		// render del sinottico renderizzato
		renderSynopticWindow(renderedSynoptic.getId());
		buttonBar.setDirty(true);
	}
	
	/**
	 * Deletes the panel at the cell only after confirmation, then turns the cell back into an
	 * empty drop target.
	 */
	private void deleteDisplay(final int rowNum, final int colNum, String title) {
		MessageBoxUtil.showWarningQuestion("config.synoptics.deletePanel.confirmMsg", new Object[]{ title }, new EventListener() {
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					logger.debug("Eliminazione Panel cella {}x{} dall'xml",rowNum,colNum);
					synopticDAO.deletePanel(renderedSynoptic.getId(), rowNum, colNum);
					addCellListeners(rowNum,colNum);
					renderSynopticWindow(renderedSynoptic.getId());
					buttonBar.setDirty(true);
				}
			}
		});
	}
	
	private void deleteCellListeners(int rowNum, int colNum) {
		// tolgo il drop target nella cella
		Component cellComp = self.getFellow(getSynopticWindowId(renderedSynoptic.getId())).getFellow(getCellId(rowNum, colNum));
		// Removal matches the shared listener instances, and the returned flag only records in the
		// log whether the listener was present.
		boolean deleted = cellComp.removeEventListener("onDrop",insertOrMoveDisplayListener);
		logger.debug("Rimozione drop listener cella {}x{} {}",new Object[] {rowNum, colNum, (deleted ? "OK" : "KO")});
		deleted = cellComp.removeEventListener("onDoubleClick",modifySynopticListener);
		logger.debug("Rimozione double click listener cella {}x{} {}",new Object[] {rowNum, colNum, (deleted ? "OK" : "KO")});
	}

	/**
	 * Inserisce i drag & drop listener nella cella
	 */
	private void addCellListeners(int rowNum, int colNum) {
		// rimetto il drop target nella cella
		Component cellComp = self.getFellow(getSynopticWindowId(renderedSynoptic.getId())).getFellow(getCellId(rowNum, colNum));
		logger.debug("Inserimento drop listener nella cella {}x{}",rowNum, colNum);
		cellComp.addEventListener("onDrop",insertOrMoveDisplayListener);
		logger.debug("Inserimento double click listener nella cella {}x{}",rowNum, colNum);
		cellComp.addEventListener("onDoubleClick",modifySynopticListener);
	}
	
	@Override
	protected void decorateViewCell(HtmlBasedComponent comp, boolean hasData) {
		// Only cells without data become drop targets and open the synoptic editor on double
		// click.
		if (!hasData) {
			comp.setDroppable("true");
			comp.addEventListener("onDrop",insertOrMoveDisplayListener);
			comp.addEventListener("onDoubleClick",modifySynopticListener);
		}
	}

	@Override
	protected void decorateDisplayPanel(final org.zkoss.zul.Panel comp) {
		// Each display panel opens the panel editing popup on double click. OK inserts the edited
		// panel again, while delete asks for confirmation using the panel's DISPLAY_TITLE
		// attribute.
		comp.setStyle("cursor: pointer");
		comp.addEventListener("onDoubleClick", new EventListener() {
			public void onEvent(Event event) throws Exception {
				// recupero coordinate display e popup aperta
				final int colNum = (Integer)event.getTarget().getAttribute("CELL_COLNUM");
				final int rowNum = (Integer)event.getTarget().getAttribute("CELL_ROWNUM");
				logger.debug("Modifica Panel display nella cella {}x{}",rowNum,colNum);
				final Map<String, Object> args = new HashMap<String, Object>();
				final com.dranomex.weblogger.web.client.schema.iasynoptic.Panel panelToEdit = synopticDAO.getPanel(renderedSynoptic.getId(), rowNum, colNum);
				args.put("sourcePanel", panelToEdit);
				args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
					public void onOkPressed() {
						logger.debug("Aggiungo il display al model");
						insertDisplayAndRender(panelToEdit);
					}

					public void onDeletePressed() {
						logger.debug("Elimino il display dal model");
						deleteDisplay(rowNum, colNum, (String)comp.getAttribute("DISPLAY_TITLE"));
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
		});
	}
	
	@Override
	protected void decorateTab(Tab tab) {
		tab.setClosable(true);
		tab.addEventListener("onClose", new EventListener() {
            public void onEvent(Event event) throws Exception {
                // Stops the default close handling, so the tab is removed only after the
                // confirmation in deleteSynoptic.
                event.stopPropagation();
                deleteSynoptic((Integer)event.getTarget().getAttribute("SYNOPTIC_ID"));
            }
        });
		tab.addEventListener("onDoubleClick",modifySynopticListener);
	}
	
	
	// ***** servizi di supporto
	
	public void setDirty() {
		buttonBar.setDirty(true);
	}
	
	private void initAnimationValues() {
		// The default of 30000 milliseconds shows as 30 seconds. Integer division drops the
		// remainder, so 45500 shows as 45.
		rotationTimeBox.setValue(wlClientPropConfig.getInt("synopticsCyclingTime",30000)/1000);
		enableRotationCbx.setChecked(wlClientPropConfig.getBoolean("synopticsCycling",false));
	}
	
	private int generateNextSynopticId() {
		// Reads the counter and stores it increased by one. The first call returns 1 and leaves 2
		// stored.
		int synId = wlClientPropConfig.getInt("nextSynopticId",1);
		wlClientPropConfig.setProperty("nextSynopticId", synId+1);
		return synId;
	}

}
