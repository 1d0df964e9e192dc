/*
 * Builds the ZK page that shows configured synoptics as tabs, one tab and tabpanel per synoptic,
 * and renders only the selected synoptic as a Window holding a grid of cells. Each cell may carry
 * a display panel for one variable. A timer refreshes the values of the rendered synoptic from the
 * data buffer. Rendering a synoptic detaches the previous window, creates the new one, sizes the
 * grid from the DAO and fills values at once. Subclasses hook into tab, cell and panel creation
 * through the empty decorate methods.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Background;
import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Box;
import org.zkoss.zul.Caption;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panelchildren;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

@Component
public abstract class SynopticsBaseComposer extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(SynopticsBaseComposer.class);

	/**
	 * Attribute key under which tabs and grid cells store the numeric synoptic id;
	 * selectNextSynoptic reads it back from the tab to know which synoptic to render.
	 */
	protected static final String SYNOPTIC_ID_ATTR = "SYNOPTIC_ID";
	public static final String CELL_COLNUM = "CELL_COLNUM";
	public static final String CELL_ROWNUM = "CELL_ROWNUM";
	public static final String DISPLAY_TITLE = "DISPLAY_TITLE";

	/**
	 * The synoptic whose Window is currently in the page, or null before the first render; only
	 * one synoptic window exists at a time, and the timer refreshes this one.
	 */
	protected Synoptic renderedSynoptic;

	@ZkComponent
	private Timer updateTimer;

	@Autowired
	private TimerUtil timerUtil;

	@ZkComponent
	protected Tabbox synTabbox;

	@Autowired
	protected XMLDAOFactory xmlDAOFactory;
	/**
	 * Created anew by every initUI call; every lookup of synoptics, panels and grid sizes goes
	 * through this instance.
	 */
	protected IASynopticDAO synopticDAO;

	/**
	 * Grid size of the rendered synoptic, overwritten on each render and read by
	 * renderVariablePanels to build rows and columns.
	 */
	protected int numRows;
	protected int numCols;

	/**
	 * Resolved from the registry once, when the composer instance is constructed.
	 */
	protected final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	protected final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	protected final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

	@Override
	public void doAfterCompose(org.zkoss.zk.ui.Component comp) throws Exception {
		// The UI is built before the timer is wired, so by the first tick renderedSynoptic is
		// already set when at least one synoptic exists.
		super.doAfterCompose(comp);
		// UI
		initUI();

		logger.debug("Inizializzazione timer di refresh dati");
		timerUtil.initTimer(updateTimer);
		updateTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				logger.debug("Refresh dati");
				// Stays null when there are no synoptics, so ticks then do nothing.
				if (renderedSynoptic != null) {
					updateData(renderedSynoptic.getId());
				}
			}
		});

	}

	/**
	 * Crea interfaccia iniziale.
	 * 
	 * @throws IOException
	 */
	protected void initUI() throws IOException {
		// Reset so renderSynopticWindow does not try to detach a window from an earlier build.
		renderedSynoptic = null;
		synopticDAO = xmlDAOFactory.newIASynopticDAO();
		logger.debug("Creazione tab sinottici");
		// -1 marks that no tab is selected yet, so only the first synoptic in DAO order gets the
		// selected tab and the initial render.
		int firstSynopticId = -1;
		for (final Synoptic synoptic : synopticDAO.getSynoptics()) {
			final Tab synTab = addTab(synoptic);
			if (firstSynopticId == -1) {
				synTab.setSelected(true);
				firstSynopticId = synoptic.getId();
			}
		}
		// With no synoptics no window is rendered and the tabbox stays empty.
		if (!synopticDAO.getSynoptics().isEmpty()) {
			renderSynopticWindow(firstSynopticId);
		}
	}

	/**
	 * Aggiunge al tabbox dedicato una nuova tab contenente una finestra vuota
	 * con il nome del sinottico.
	 * 
	 * @param synoptic
	 *            sinottico
	 * @return Tab creata
	 */
	protected Tab addTab(final Synoptic synoptic) {
		logger.debug("Inserimento Tabbox per il sinottico {}", synoptic.getId());
		final Tab synTab = new Tab(synoptic.getName());
		// Tab, tabpanel and window ids all embed the synoptic id, which lets getFellow find them
		// later, e.g. synoptic 7 gives synTab_7, synTabpanel_7 and synWindow_7.
		synTab.setId(getTabId(synoptic.getId()));
		synTab.setAttribute(SYNOPTIC_ID_ATTR, synoptic.getId());
		synTab.addEventListener("onSelect", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Crea la ZUL Window del sinottico all'apertura della tabbox
				// corrispondente
				renderSynopticWindow(synoptic.getId());
			}
		});
		// Tabs are appended in the order they are created, so tab index matches the DAO's synoptic
		// order, which selectNextSynoptic relies on.
		synTabbox.getTabs().appendChild(synTab);
		// Genera il tabpanel corrispondente, in cui verrà inserita
		// la ZUL Window del sinottico.
		// NB: il synopticId sarà usato per interrogare il DAO e
		// ottenere il sinottico da renderizzare.
		final Tabpanel synTabpanel = new Tabpanel();
		synTabpanel.setId(getTabpanelId(synoptic.getId()));
		synTabpanel.setStyle("overflow: auto");
		synTabbox.getTabpanels().appendChild(synTabpanel);
		// Called after both tab and tabpanel are attached, so subclass code can reach them.
		decorateTab(synTab);

		return synTab;
	}

	/**
	 * Crea una ZUL Window "vuota" che sarà popolata delle ZUL componenti
	 * corrispondenti ai pannelli del sinottico. Il sinottico è renderizzato nel
	 * tabpanel dedicato.
	 * 
	 * @param synopticId
	 */
	protected void renderSynopticWindow(final int synopticId) {

		// The old window is detached before the new one is created, so re-rendering the same
		// synoptic does not put two components with the same id into the ID space.
		if (renderedSynoptic != null) {
			logger.debug("Rimozione sinottico precedente con id {}", renderedSynoptic.getId());
			self.getFellow(getSynopticWindowId(renderedSynoptic.getId())).detach();
		}

		final Synoptic synoptic = synopticDAO.getSynoptic(synopticId);

		logger.debug("Visualizzazione sinottico {}", synopticId);
		final Tabpanel synTabpanel = (Tabpanel) self.getFellow(getTabpanelId(synopticId));
		final Window synopticWindow = new Window();
		synopticWindow.setId(getSynopticWindowId(synopticId));
		final Background background = synoptic.getBackground();
		// The image URL is built from the synoptic id as <id>.png, the same name
		// SynopticBackgroundUtil writes the resized background under.
		if (background != null && background.isVisible()) {
			synopticWindow.setStyle("background-image: url('/userData/images/synBackgrounds/" + synopticId + ".png'); "
					+ "background-repeat: no-repeat; background-position: left top;");
		}
		synopticWindow.setWidth(synoptic.getWindowSize().getWidth() + "px");
		synopticWindow.setHeight(synoptic.getWindowSize().getHeight() + "px");
		synTabpanel.appendChild(synopticWindow);
		// Imposta numero righe e colonne
		this.numRows = synopticDAO.getNumRows(synopticId);
		this.numCols = synopticDAO.getNumCols(synopticId);

		renderedSynoptic = synoptic;

		// Renderizza visualizzazione variabili
		renderVariablePanels(synopticId);

	}

	protected void selectNextSynoptic() {
		logger.debug("Selezione sinottico successivo");
		// With a single synoptic there is nothing to cycle to, so the current window is kept as
		// is.
		if (synopticDAO.getSynoptics().size() == 1) {
			return; // Unico sinottico, evita di proseguire
		}
		// Wraps around the tab list, e.g. with 3 synoptics and tab index 2 selected, (2 + 1) % 3 =
		// 0 selects the first tab again.
		final int nextSynopticTabId = (synTabbox.getSelectedIndex() + 1) % synopticDAO.getSynoptics().size();
		synTabbox.setSelectedIndex(nextSynopticTabId);
		// Ricerca il sinottico della tab selezionata per renderizzarlo
		final List<Tab> allTabs = synTabbox.getTabs().getChildren();
		for (int i = 0; i < allTabs.size(); ++i) {
			if (i == nextSynopticTabId) {
				// The synoptic id stored on the tab is rendered explicitly, since setting the
				// selected index by code does not go through the tab's onSelect listener here.
				renderSynopticWindow((Integer) allTabs.get(i).getAttribute(SYNOPTIC_ID_ATTR));
			}
		}
	}

	protected void selectSynoptic(int synopticId) {
		logger.debug("Selezione sinottico {}", synopticId);
		// Looks the tab up by its id, so synopticId must belong to a tab created by addTab.
		synTabbox.setSelectedTab((Tab) self.getFellow(getTabId(synopticId)));
		renderSynopticWindow(synopticId);
	}

	/**
	 * Genera componenti di visualizzazione variabili nel sinottico.
	 * 
	 * @param synopticId
	 */
	private void renderVariablePanels(int synopticId) {
		logger.debug("Sinottico {} creato, inserimento componenti di visualizzazione dati", synopticId);
		// Window is an ID space in ZK, so cell and label ids such as gridCell_1_1 only need to be
		// unique inside one synoptic window and are looked up through it.
		final Window synopticWindow = (Window) self.getFellow(getSynopticWindowId(synopticId));
		final Synoptic synoptic = synopticDAO.getSynoptic(synopticId);
		// Rows and columns are 1-based, matching the rowNum and colNum the DAO uses for panels.
		for (int rowNum = 1; rowNum <= this.numRows; ++rowNum) {
			final Hlayout hLayout = new Hlayout();
			hLayout.setSpacing("0");
			synopticWindow.appendChild(hLayout);
			for (int colNum = 1; colNum <= this.numCols; ++colNum) {
				// Inserisce cella nella griglia
				final HtmlBasedComponent box = createViewCell(synopticId, rowNum, colNum, synoptic.getGridSize().getWidth(), synoptic.getGridSize().getHeight());
				hLayout.appendChild(box);
				// Controlla se esistono componenti da inserire nella
				// cella appena creata e li aggiunge
				boolean hasData = true;
				try {
					// An IllegalArgumentException from getPanel is taken to mean that no panel is
					// configured for this cell, which then stays empty.
					final Panel panel = synopticDAO.getPanel(synopticId, rowNum, colNum);
					logger.debug("Inserimento componenti nella cella {}x{}", rowNum, colNum);
					final org.zkoss.zul.Panel p = createDisplayPanel(panel,
							box.getWidth(), box.getHeight());
					decorateDisplayPanel(p);
					box.appendChild(p);
				} catch (IllegalArgumentException e) {
					// Non ci sono dati nel sinottico per la cella
					// rowNum*colNum
					hasData = false;
				}
				// Called for every cell, with hasData telling subclasses whether a display panel
				// was added.
				decorateViewCell(box, hasData);
			}
		}

		// Aggiorna valori
		updateData(synopticId);
	};

	/**
	 * 
	 * @param synopticId
	 * @param rowNum
	 * @param colNum
	 * @param width
	 *            larghezza cella
	 * @param height
	 *            altezza cella
	 * @return
	 */
	protected HtmlBasedComponent createViewCell(int synopticId, int rowNum, int colNum, int width, int height) {
		// The cell carries row, column and synoptic id as attributes so subclass handlers can tell
		// which grid position it stands for.
		final Box cell = new Vbox();
		cell.setAttribute(CELL_ROWNUM, rowNum);
		cell.setAttribute(CELL_COLNUM, colNum);
		cell.setAttribute(SYNOPTIC_ID_ATTR, synopticId);
		cell.setId(getCellId(rowNum, colNum));
		cell.setHeight(height + "px");
		cell.setWidth(width + "px");
		cell.setSpacing("0");
		return cell;
	}

	/**
	 * Crea pannello di visualizzazione variabile.
	 * 
	 * @param panel
	 *            pannello del sinottico
	 * @param panelWidth
	 *            larghezza
	 * @param panelHeight
	 *            altezza
	 * @return panel
	 */
	private org.zkoss.zul.Panel createDisplayPanel(Panel panel, String panelWidth, String panelHeight) {
		logger.debug("Creazione ZUL Panel di visualizzazione variabile, cella {}x{}", panel.getRowNum(), panel.getColNum());
		final org.zkoss.zul.Panel p = new org.zkoss.zul.Panel();
		p.setAttribute(CELL_COLNUM, panel.getColNum());
		p.setAttribute(CELL_ROWNUM, panel.getRowNum());
		p.setBorder("rounded");

		final Caption caption = new Caption();
		// Collects the plain title text for the DISPLAY_TITLE attribute, while the Labels show it
		// on two lines.
		final StringBuilder sb = new StringBuilder();

		// Crea due label con le due righe del titolo.
		final Vbox vBox = new Vbox();
		vBox.setHflex("true");

		Label title = new Label(panel.getTitle1());
		sb.append(panel.getTitle1());
		title.setStyle("text-align: left; font-weight:bold;");
		vBox.appendChild(title);
		if (!StringUtils.isBlank(panel.getTitle2())) {
			title = new Label(panel.getTitle2());
			sb.append(" ");
			sb.append(panel.getTitle2());
			title.setStyle("text-align: left; font-weight:bold;");
			vBox.appendChild(title);
		}

		caption.appendChild(vBox);
		p.appendChild(caption);
		p.setAttribute(DISPLAY_TITLE, sb.toString());
		p.setHeight(panelHeight);
		p.setWidth(panelWidth);

		// The panel is draggable in every synoptic view; what a drop does is left to subclasses.
		p.setDraggable("true");

		final Panelchildren panelChildren = new Panelchildren();
		p.appendChild(panelChildren);

		// Contenitore esterno
		final Hbox valueCell = new Hbox();
		valueCell.setWidth("100%");
		valueCell.setHeight("100%");
		valueCell.setAlign("center");
		valueCell.setPack("center");
		// The Hbox id is what updateData uses to colour the value area.
		valueCell.setId(getValueLabelCellId(panel.getRowNum(), panel.getColNum()));

		// Starts with the empty-cell text until the first updateData call sets a real value.
		final Label valueLabel = new Label(UIUtils.getEmptyCellValue());
		valueLabel.setStyle("font-weight:bold");
		// The same id is later reused by the Image that replaces this Label for lamp and button
		// displays.
		valueLabel.setId(getValueDisplayId(panel.getRowNum(), panel.getColNum()));
		valueCell.appendChild(valueLabel);
		panelChildren.appendChild(valueCell);

		return p;
	}

	/**
	 * Checks are ordered so that invalid quality wins over a pending Modbus write, and the
	 * configured colour is used only when neither applies.
	 */
	private String getPanelBackgroundColor(final Data varData, final Panel synPanel) {

		if (!varData.isQuality()) {
			// Misura non valida
			return "#CC33FF";
		}

		final ModbusWriteQueue modbusWriteQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
		// The global id is split into variable id and device id to ask whether a write for this
		// variable is still queued.
		if (modbusWriteQueue.isInQueue(VariableUtil.getVariableId(varData.getGlobalId()), VariableUtil.getDeviceId(varData.getGlobalId()))) {
			// Variabile in scrittura
			return "orange;";
		}

		// Colore scelto in configurazione
		return synPanel.getBgColor();
	}

	/**
	 * Aggiornamento valori visualizzati nei componenti di visualizzazione.
	 * 
	 * @param synopticId
	 */
	protected void updateData(int synopticId) {
		logger.debug("Aggiornamento dati del sinottico {}", synopticId);
		// Each panel is refreshed inside its own try, so one failing variable is logged and the
		// remaining panels are still updated.
		for (final Panel synPanel : synopticDAO.getPanels(synopticId)) {
			final String globalId = synPanel.getDisplay().getGlobalId();
			logger.debug("Aggiornamento variabile {}", globalId);
			try {
				final Data varData = WebLoggerRegistry.get(DataBuffer.class).getData(globalId);
				// Looks up the window again on each pass, so the lookup has to run after
				// renderSynopticWindow created it.
				final Window synopticWindow = (Window) self.getFellow(getSynopticWindowId(synopticId));
				((Hbox) synopticWindow.getFellow(getValueLabelCellId(synPanel.getRowNum(), synPanel.getColNum())))
						.setStyle("background-color: " + getPanelBackgroundColor(varData, synPanel));
				String trueStateImagePath = null;
				String falseStateImagePath = null;
				// Only lamp and button displays have true/false images; for other types both paths
				// stay null and are not used.
				if (synPanel.getDisplay().getType().equals(DisplayType.BUTTON)) {
					trueStateImagePath = synPanel.getDisplay().getButtonConfig().getTrueImage();
					falseStateImagePath = synPanel.getDisplay().getButtonConfig().getFalseImage();
				} else if (synPanel.getDisplay().getType().equals(DisplayType.LAMP)) {
					trueStateImagePath = synPanel.getDisplay().getLampConfig().getTrueImage();
					falseStateImagePath = synPanel.getDisplay().getLampConfig().getFalseImage();
				}
				switch (synPanel.getDisplay().getType()) {
				case LAMP:
				case BUTTON:
					final Boolean varValue = (Boolean) varData.getValue();
					org.zkoss.zk.ui.Component valueComp = synopticWindow.getFellow(getValueDisplayId(synPanel.getRowNum(), synPanel.getColNum()));
					// Without a valid update time or with a null value the component is left
					// unchanged, so it keeps showing its previous state.
					if (varData.getLastValidUpdateTime() != null && varValue != null) {
						// The first valid boolean replaces the placeholder Label with an Image
						// under the same id; the Label is removed first so the id stays unique,
						// and later ticks find the Image and only change its source.
						if (valueComp instanceof Label) {
							final org.zkoss.zk.ui.Component valueCell = synopticWindow.getFellow(getValueLabelCellId(synPanel.getRowNum(), synPanel.getColNum()));
							valueCell.removeChild(valueComp);
							final Image lampImage = new Image();
							lampImage.setId(getValueDisplayId(synPanel.getRowNum(), synPanel.getColNum()));
							lampImage.setTooltiptext(varValue ? "true" : "false");
							valueCell.appendChild(lampImage);
							valueComp = lampImage;
						}
						((Image) valueComp).setSrc(varValue ? trueStateImagePath : falseStateImagePath);
					}
					break;
				case NUMBER:
				case INPUT:
					// Number and input displays show text built from value, last valid update time
					// and engineering unit.
					final String engUnit = VariableUtil.getEngUnit(globalId);
					final String formattedValue = UIUtils.getFormattedVariableValue(globalId, varData.getValue(), varData.getLastValidUpdateTime(), engUnit);
					((Label) synopticWindow.getFellow(getValueDisplayId(synPanel.getRowNum(), synPanel.getColNum()))).setValue(formattedValue);
					break;
				// An unknown display type throws here and is caught below, so it is logged for
				// that panel only.
				default:
					throw new RuntimeException("Tipo display non gestito");
				}
			} catch (Exception e) {
				// Logs the global id first, then the stack trace in a separate entry.
				logger.error("Errore nell'aggiornamento della misura {} nel sinottico", synPanel.getDisplay().getGlobalId());
				logger.error("", e);
			}
		}
	}

	/**
	 * Row and column ids only need to be unique inside one synoptic window, which is its own ID
	 * space.
	 */
	protected String getCellId(int rowNum, int colNum) {
		return "gridCell_" + rowNum + "_" + colNum;
	}

	protected String getTabId(int synopticId) {
		return "synTab_" + synopticId;
	}

	protected String getTabpanelId(int synopticId) {
		return "synTabpanel_" + synopticId;
	}

	protected String getSynopticWindowId(int synopticId) {
		return "synWindow_" + synopticId;
	}

	/**
	 * Id of the value component; it first names a Label and, for lamps and buttons, later names
	 * the Image that replaces it.
	 */
	protected String getValueDisplayId(int rowNum, int colNum) {
		return "valueLabel_" + rowNum + "_" + colNum;
	}

	protected String getValueLabelCellId(int rowNum, int colNum) {
		return "valueLabelCell_" + rowNum + "_" + colNum;
	}

	/**
	 * Permette alle sottoclassi di impostare parametri addizionali sulla cella
	 * della griglia (es. header DnD).
	 * 
	 * @param box
	 *            cella 
	 * @param hasData
	 *            se ci sono display da rappresentare.
	 */
	protected void decorateViewCell(HtmlBasedComponent box, boolean hasData) {
		// Override da sottoclasse.
	}

	/**
	 * Permette alle sottoclassi di impostare parametri addizionali sul pannello
	 * del display della variabile (es. drag and drop)
	 * 
	 * @param p
	 *            pannello
	 */
	protected void decorateDisplayPanel(org.zkoss.zul.Panel p) {
		// Override da sottoclasse.
	}

	/**
	 * Permette alle sottoclassi di impostare parametri addizionali sul tab del
	 * sinottico. Esempio rendere droppabile il componente per la funzione di
	 * drag and drop, e proprieta' per la selezione con CTRL.
	 * 
	 * @param tab
	 *            tab.
	 */
	protected void decorateTab(Tab tab) {
		// Override da sottoclasse
	}

	/**
	 * @return se la scrittura modbus sia licenziata.
	 */
	@ZkModel
	public boolean modbusWriteLicensed() {
		// Any failure in the registry lookup or in the cast is reported as false, so the write
		// feature is treated as unlicensed.
		try {
			return ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).isModbusWrite();
		} catch (Exception e) {
			return false;
		}
	}

}
