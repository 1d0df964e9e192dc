/*
 * Drives a ZK home page with three tabs: energy and time charts for the operating state, power and
 * energy charts for the tool, and a consumption synoptic of positioned labels and live variable
 * values. Settings come from a Context held as a single instance in WebLoggerRegistry. That
 * Context also supplies the data providers read by the chart builders and the trend calculator.
 * Three timers and tab selection all call per-tab update methods, and each of these works only
 * when its own tab is selected. An application-scoped "homeQueue" listener reloads the custom
 * message and background, and it is unsubscribed when the component detaches.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.ClientInfo;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.xml.VariableUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.encoders.EncoderUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

@Controller
@ZkController(name = "mhomev2Ctl")
public class MachineHomeV2Controller extends DLComposer {
	
	private static final Logger logger = LoggerFactory.getLogger(MachineHomeV2Controller.class);
	
	@ZkComponent
	private Image operatingEnergyChartImage;
	@ZkComponent
	private Image operatingEnergyPieChartImage;
	@ZkComponent
	private Image operatingTimePieChartImage;
	
	@ZkComponent
	private Image toolEnergyPieChartImage;
	@ZkComponent
	private Image toolPowerChartImage;
	@ZkComponent
	private Image toolEnergyDeltaChartImage;

	@ZkComponent
	private Image trendImageGreen;
	
	@ZkComponent
	private Image trendImageRed;

  @ZkComponent
  private Label trendLabel;
  
  @ZkComponent
  private Label trendLabelTitle;
  
	@Autowired
	private LicenseValidations licenseValidations;
	
	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration propConfig;

	@ZkComponent
	private Timer synConsumptionUpdateTimer;
	@ZkComponent
	private Timer operatingUpdateTimer;
	@ZkComponent
	private Timer toolUpdateTimer;
	
	@ZkComponent
	private Tabpanel operatingTabpanel;
	@ZkComponent
	private Tabpanel toolTabpanel;
	@ZkComponent
	private Tabpanel synConsumptionTabpanel;
	
	@ZkComponent
	private Tabbox machineV2Tabbox;

	@ZkComponent
	private Vbox synConsumptionBox1;
	
	@Autowired
	private ClientInfo clientInfo;
	
	@Autowired
	private TimerUtil timerUtil;
	
	/**
	 * Built in doAfterCompose from the Context's providers and sized once from their target Image
	 * components; they keep that size for the controller's lifetime.
	 */
	private OperatingEnergyChartBuilder operatingEnergyChartBuilder;
	private OperatingEnergyPieChartBuilder operatingEnergyPieChartBuilder;
	private OperatingTimePieChartBuilder operatingTimePieChartBuilder;
	private ToolPowerChartBuilder toolPowerChartBuilder;
	private ToolEnergyPieChartBuilder toolEnergyPieChartBuilder;
	private ToolEnergyDeltaChartBuilder toolEnergyDeltaChartBuilder;
	
	/**
	 * Reads the same operating provider as the operating charts, so it sees the data that
	 * updateOperating refreshed just before it calls updateTrend.
	 */
	private OperatingTrendCalculator operatingTrendCalculator;
	
	/**
	 * Kept in a field so onDetach can unsubscribe the same instance that addEventHandling
	 * subscribed.
	 */
	private HomeQueueEventsListener queueListener;
	
	private static final String M1 = "M1";
	private static final String M2 = "M2";
	private static final String UT1 = "UT1";
	private static final String X1 = "X1";
	private static final String Y1 = "Y1";
	private static final String Z1 = "Z1";
	private static final String Ref1 = "Ref1";
	private static final String Ref2 = "Ref2";
	
	private final Map<String, String> synGlobalIds = new HashMap<>();
	
	/**
	 * Taken from WebLoggerRegistry in doBeforeCompose, so every instance of this controller shares
	 * the one registered Context.
	 */
	private Context context;
	
	/**
	 * Creates the Context and reads the user properties into it only when none is registered yet,
	 * so later pages reuse that first configuration; the field is then always read back from the
	 * registry, whichever instance registered it.
	 */
	@Override
	public ComponentInfo doBeforeCompose(Page page, Component parent,
			ComponentInfo compInfo) {
		if(!WebLoggerRegistry.contains(Context.class)) {
			context = new Context();
			context.readProperties(propConfig);
			WebLoggerRegistry.register(context);
		}
		context = WebLoggerRegistry.get(Context.class);
		return super.doBeforeCompose(page, parent, compInfo);
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		// Runs before the builders are constructed, so the providers they receive come from a
		// Context whose caches have already been created.
		context.createCaches();
		
		operatingEnergyChartBuilder = new OperatingEnergyChartBuilder(context.getOperatingDataProvider());
		operatingEnergyPieChartBuilder = new OperatingEnergyPieChartBuilder(context.getOperatingDataProvider());
		operatingTimePieChartBuilder = new OperatingTimePieChartBuilder(context.getOperatingDataProvider());
		toolPowerChartBuilder = new ToolPowerChartBuilder(context.getToolDataProvider());
		toolEnergyPieChartBuilder = new ToolEnergyPieChartBuilder(context.getToolDataProvider());
		toolEnergyDeltaChartBuilder = new ToolEnergyDeltaChartBuilder(context.getToolDataProvider());
		operatingTrendCalculator = new OperatingTrendCalculator(context.getOperatingDataProvider());
		
		// Chart pixel sizes come from the width and height attributes of the target Image
		// components, so the rendered PNGs match the space the page gives them.
		operatingEnergyChartBuilder.setWidth(getWidth(operatingEnergyChartImage));
		operatingEnergyChartBuilder.setHeight(getHeight(operatingEnergyChartImage));
		operatingEnergyPieChartBuilder.setWidth(getWidth(operatingEnergyPieChartImage));
		operatingEnergyPieChartBuilder.setHeight(getHeight(operatingEnergyPieChartImage));
		operatingTimePieChartBuilder.setWidth(getWidth(operatingTimePieChartImage));
		operatingTimePieChartBuilder.setHeight(getHeight(operatingTimePieChartImage));
		
		toolPowerChartBuilder.setWidth(getWidth(toolPowerChartImage));
		toolPowerChartBuilder.setHeight(getHeight(toolPowerChartImage));
		toolEnergyPieChartBuilder.setWidth(getWidth(toolEnergyPieChartImage));
		toolEnergyPieChartBuilder.setHeight(getHeight(toolEnergyPieChartImage));
		toolEnergyDeltaChartBuilder.setWidth(getWidth(toolEnergyDeltaChartImage));
		toolEnergyDeltaChartBuilder.setHeight(getHeight(toolEnergyDeltaChartImage));
		
		addEventHandling();

		// Selecting a tab calls update(), which refreshes the newly selected tab at once; without
		// this, the tab would show stale content until its timer next fired.
		machineV2Tabbox.addEventListener("onSelect", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				update();
			}
		});
		
		loadCustomMessage();
		loadCustomBackground();
		// First fill of whichever tab is selected when the page loads.
		update();
		
		// A non-blank license validation message produces an informational dialog once the page is
		// built.
		if(!StringUtils.isBlank(licenseValidations.getLicenseValidationMsg())) {
			MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
		}
	}
	
	/**
	 * Used to show or hide parts of the page; each of these four methods inverts a hide flag held
	 * in the shared Context.
	 */
	public boolean operatingTabVisible() {
		return !context.isOperatingHide();
	}
	
	public boolean toolTabVisible() {
		return !context.isToolHide();
	}
	
	public boolean synConsumptionTabVisible() {
		return !context.isSynConsumptionHide();
	}
	
	public boolean operatingTrendVisible() {
		return !context.isOperatingTrendHide();
	}
	
	/**
	 * Parses a pixel size by dropping the last two characters, e.g. "640px" gives 640; a null
	 * attribute, or one that is not a number before that suffix, makes this throw and aborts
	 * doAfterCompose.
	 */
	private static int getWidth(Image image) {
		String w = image.getWidth();
		return Integer.parseInt(w.substring(0, w.length() - "px".length()));
	}
	
	private static int getHeight(Image image) {
		String h = image.getHeight();
		return Integer.parseInt(h.substring(0, h.length() - "px".length()));
	}
	
	/**
	 * Subscribes the listener to the application-wide homeQueue, creating the queue if absent.
	 * Sets up one timer per tab with a refresh interval from the Context. Each tick calls only its
	 * own tab's update method, which returns early unless that tab is selected.
	 */
	private void addEventHandling() {
		logger.debug("Registrazione observer su coda eventi {}", "homeQueue");
		queueListener = new HomeQueueEventsListener();
		final EventQueue que = EventQueues.lookup("homeQueue", EventQueues.APPLICATION, true);
    que.subscribe(queueListener);
    
    logger.debug("Inizializzazione timers machine pack");
    
    int synRefreshTimeMillis = context.getSynConsumptionRefreshTimeMillis();
    this.timerUtil.initTimer(synConsumptionUpdateTimer, synRefreshTimeMillis);
    synConsumptionUpdateTimer.addEventListener("onTimer", new EventListener(){
      @Override
      public void onEvent(Event evt) throws Exception{
        logger.debug("Refresh dati sinottico machine pack");
        updateSynConsumption();
      }
    });
    
    int operatingChartRefreshTimeMillis = context.getOperatingEnergyPlotRefreshTimeMillis();
    this.timerUtil.initTimer(operatingUpdateTimer, operatingChartRefreshTimeMillis);
    operatingUpdateTimer.addEventListener("onTimer", new EventListener(){
      @Override
      public void onEvent(Event evt) throws Exception{
        logger.debug("Refresh grafici machine pack operating");
        updateOperating();
      }
    });

    int toolChartRefreshTimeMillis = context.getToolPowerPlotRefreshTimeMillis();
    this.timerUtil.initTimer(toolUpdateTimer, toolChartRefreshTimeMillis);
    toolUpdateTimer.addEventListener("onTimer", new EventListener(){
      @Override
      public void onEvent(Event evt) throws Exception{
        logger.debug("Refresh grafici machine pack tool");
        updateTool();
      }
    });
    
	}
	
	/**
	 * Calls all three tab updates in turn; each returns early unless its panel's index equals the
	 * selected tab index.
	 */
	private void update() {
	  updateOperating();
	  updateTool();
	  updateSynConsumption();
	}
	
	private void updateOperating() {
    logger.debug("Aggiornamento contenuti machine pack operating");
    if (machineV2Tabbox.getSelectedIndex() != operatingTabpanel.getIndex()) {
      logger.debug("Pannello machine pack operating non attivo");
      return;
    }
    // The provider cache is refreshed first so the three charts and the trend read the same data.
    // An exception from the refresh or the trend is logged and leaves the earlier images in place.
    // A failing single chart is caught inside rebuildChart and does not stop the others.
    try {
      // cache data update
      context.getOperatingDataProvider().update();
      // chart update
      operatingEnergyChartBuilder.setEnergyGraph(true);
      rebuildChart(operatingEnergyChartBuilder, operatingEnergyChartImage, "operatingEnergyChartImage");
      rebuildChart(operatingEnergyPieChartBuilder, operatingEnergyPieChartImage, "operatingEnergyPieChartImage");
      rebuildChart(operatingTimePieChartBuilder, operatingTimePieChartImage, "operatingTimePieChartImage");
      
      updateTrend();
    } catch (Exception e) {
      logger.error("Errore durante l'aggiornamento del pannello machine pack operating", e);
    }
  }

  private void updateTool() {
    logger.debug("Aggiornamento contenuti machine pack tool");
    if (machineV2Tabbox.getSelectedIndex() != toolTabpanel.getIndex()) {
      logger.debug("Pannello machine pack tool non attivo");
      return;
    }
    // Same order as the operating tab: refresh the tool provider cache, then rebuild its three
    // charts.
    try {
      // cache data update
      context.getToolDataProvider().update();
      // chart update
      rebuildChart(toolPowerChartBuilder, toolPowerChartImage, "toolPowerChartImage");
      rebuildChart(toolEnergyPieChartBuilder, toolEnergyPieChartImage, "toolEnergyPieChartImage");
      rebuildChart(toolEnergyDeltaChartBuilder, toolEnergyDeltaChartImage, "toolEnergyDeltaChartImage");
    } catch (Exception e) {
      logger.error("Errore durante l'aggiornamento del pannello machine pack tool", e);
    }
  }

	@SuppressWarnings("rawtypes")
	private void updateSynConsumption() {
		logger.debug("Aggiornamento contenuti machine pack sinottico consumi");
		if (machineV2Tabbox.getSelectedIndex() != synConsumptionTabpanel.getIndex()) {
			logger.debug("Pannello machine pack sinottico consumi non attivo");
			return;
		}
		
		// Content is rebuilt from scratch on every refresh; clearing the children first keeps
		// labels from piling up across timer ticks, and captions are added before parameter boxes.
		List boxChildren = synConsumptionBox1.getChildren();
		boxChildren.clear();
		 
		createSynConsumptionCaptions(boxChildren);
		createSynConsumptionParams(boxChildren);
	}
	
	@SuppressWarnings("unchecked")
	private void createSynConsumptionCaptions(List boxChildren) {
	  int count = context.getSynConsumptionCaptionNames().length;
	  for(int i = 0; i < count; i++) {
	    int x = context.getSynConsumptionCaptionPosX()[i];
	    int y = context.getSynConsumptionCaptionPosY()[i];
	    
	    Label label = new Label();
	    label.setStyle(context.getSynConsumptionCaptionStyle(x, y));
	    label.setValue(context.getSynConsumptionCaptionNames()[i]);
	    
	    boxChildren.add(label);
	  }
	}
	
	@SuppressWarnings("unchecked")
  private void createSynConsumptionParams(List boxChildren) {
    int count = context.getSynConsumptionParamGlobalIds().length;
    for(int i = 0; i < count; i++) {
      String globalId = context.getSynConsumptionParamGlobalIds()[i];
      int x = context.getSynConsumptionParamPosX()[i];
      int y = context.getSynConsumptionParamPosY()[i];
      
      Hbox hbox = new Hbox();
      hbox.setAlign("center");
      hbox.setStyle(context.getSynConsumptionParamStyle(x, y));
      
      Label label = new Label();
      label.setStyle(context.getSynConsumptionParamLabelStyle());
      label.setValue(context.getSynConsumptionParamNames()[i]);
      hbox.getChildren().add(label);
      
      Label value = new Label();
      value.setStyle(context.getSynConsumptionParamValueStyle());
      value.setValue(getVariableValue(globalId));
      hbox.getChildren().add(value);
      
      boxChildren.add(hbox);
    }
	}

  /**
   * Reads the current sample from the registered DataBuffer; a sample whose quality flag is false
   * shows the UI's empty-cell placeholder, otherwise the value is formatted with its engineering
   * unit and last valid update time.
   */
  private String getVariableValue(String globalId)
  {
    Data varData = WebLoggerRegistry.get(DataBuffer.class).getData(globalId);
    if (!varData.isQuality()) {
      return UIUtils.getEmptyCellValue();
    }
    String engUnit = VariableUtil.getEngUnit(globalId);

    String formattedValue = UIUtils.getFormattedVariableValue(globalId, varData.getValue(), varData.getLastValidUpdateTime(), engUnit);
    return formattedValue; 
  }
  
	/**
	 * Renders the builder to a BufferedImage, encodes it as PNG with alpha and replaces the image
	 * content under the given name; errors are logged per chart, so one bad chart does not block
	 * the rest of the panel.
	 */
	private void rebuildChart(ChartBuilder chartBuilder, Image image, String name) {
		try {
			logger.debug("Creazione grafico {} in machine pack", name);
			BufferedImage bi = chartBuilder.toBufferedImage();
			byte[] bytes = EncoderUtil.encode(bi, "png", true);
			image.setContent(new AImage(name, bytes));
		} catch (Exception e) {
			logger.error("Errore durante la generazione del grafico " + name, e);
		}
	}
	
	/**
	 * A hidden trend skips the calculation entirely, and a null trend hides both arrows and clears
	 * the label.
	 */
	private void updateTrend() throws SQLException {
    if(!operatingTrendVisible()) {
      return;
    }
	  Double trend = operatingTrendCalculator.getTrend();
		if(trend == null) {
			trendImageGreen.setVisible(false);
			trendImageRed.setVisible(false);
			trendLabel.setValue("");
		} else {
			// trend in per mille, clamped to [-1000, 1000]
			int perm = (int) Math.round(trend * 1000);
			perm = Math.max(perm, -1000);
			perm = Math.min(perm, 1000);
			
			// Zero or negative counts as good and shows the green arrow. E.g. trend 0.0234 gives
			// perm 23, the red arrow and "+2.3%"; trend -0.05 gives -50 and "-5%"; trend 1.5 is
			// clamped to 1000 and shows "+100%".
			trendImageGreen.setVisible(perm <= 0);
			trendImageRed.setVisible(perm > 0);
			BigDecimal bd = BigDecimal.valueOf(perm);
			// Dividing by ten turns per mille into percent with at most one decimal, e.g. 23
			// becomes 2.3; an integer divided by ten always terminates, so no rounding mode is
			// needed.
			bd = bd.divide(BigDecimal.valueOf(10));
			trendLabel.setValue((perm > 0 ? "+" : "") + bd.toString() + "%");
		}
	}
	
	/**
	 * Applied only when the image file exists and useCustomHomeBackground is true (default false).
	 * The style is rewritten only when it differs. Any other case clears the window style
	 * entirely.
	 */
	private void loadCustomBackground() {
		logger.debug("loadCustomBackground home");
		File bgImageFile = new File(pathUtil.getHomePageBgImagePath());
		if(bgImageFile.exists() && propConfig.getBoolean("useCustomHomeBackground", false)) {
			logger.debug("Impostazione immagine di sfondo");
			
			String style = "background-image: url('/userData/images/homePage-bgImage.png'); background-repeat: no-repeat;   background-position: center center;";
			Window homeWindow = (Window) self.getFellow("homeWindow");
			if(!style.equals(homeWindow.getStyle())) {
				homeWindow.setStyle(style);
			}
		} else {
			logger.debug("Rimozione immagine di sfondo");
			((Window) self.getFellow("homeWindow")).setStyle("");
		}
	}
	
	/**
	 * Checks the file and the showCustomHomeMessage flag (default false) as the background does;
	 * when both hold the file is opened, an open failure is logged, and the stream is closed
	 * quietly either way.
	 */
	private void loadCustomMessage() {
		logger.debug("loadCustomMessage");
		File customMsgFile = new File(pathUtil.getHomePageCustomMessagePath());
		if(customMsgFile.exists() && propConfig.getBoolean("showCustomHomeMessage", false)) {
			logger.debug("Caricamento messaggio custom");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(customMsgFile);
			} catch(Exception e) {
				logger.error("Errore durante il caricamento del messaggio custom da file system", e);
			} finally {
				IOUtils.closeQuietly(fis);
			}
		} else {
			logger.debug("Rimozione messaggio custom");
		}
	}
	
	/**
	 * Stops this page's listener from receiving application-wide queue events after detach; the
	 * subscription check makes a repeated detach do nothing.
	 */
	@ZkEvent(event="onDetach")
  public void onDetach() {
	  logger.debug("onDetach home");
	  final EventQueue que = EventQueues.lookup(
      "homeQueue", EventQueues.APPLICATION, true);
    if(que.isSubscribed(queueListener)) {
      logger.debug("Rimozione observer");
      que.unsubscribe(queueListener);
    }
  }

	/**
	 * Reacts only to onCustomizationUpdateEvent, reloading the message and then the background;
	 * every other event on the queue is only logged.
	 */
	private final class HomeQueueEventsListener implements EventListener {
		@Override
		public void onEvent(Event evt) {
		  logger.debug("Evento {} ricevuto", evt.getName());
		  if(evt.getName().equals("onCustomizationUpdateEvent")) {
        loadCustomMessage();
        loadCustomBackground();
      }
		}
	}
}
