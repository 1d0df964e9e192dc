/*
 * Drives a ZK machine home page that shows live energy charts, a trend arrow and current readings,
 * or rotates a slideshow of catalog images in their place. On compose it reads the energy
 * variables, tools and current channels from the user properties, creates five chart builders
 * sized from their image components, and wires three timers plus an application-wide event queue.
 * Every refresh goes through update, which either shows the next slide or redraws the charts.
 * Redrawing repopulates the variables, sets the time windows, renders each builder to PNG and then
 * sets the trend arrow. Radio, window-select and customization events all end in update(false).
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.web.client.pvmodule.constants.SlideshowConstants;
import com.dranomex.weblogger.web.client.ui.ClientInfo;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Div;
import org.zkoss.zul.Html;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

/**
 * Controller per la home page.
 */
@Controller
public class MachineHomeController extends DLComposer {
    private static final Logger logger = LoggerFactory.getLogger(MachineHomeController.class);
    private static final String GROUPBOX_NOQUALITY_STYLE = "background: rgba(204, 51, 255, 1)";
    private static final String GROUPBOX_QUALITY_STYLE = "background: rgba(255, 255, 255, 1)";

    /**
     * Each chart image receives PNG bytes rendered in createHomeChart, and its declared width and
     * height in "px" size the matching builder.
     */
    @ZkComponent
    private Image homeChartImage;
    @ZkComponent
    private Image homeEnergyPieChartImage;
    @ZkComponent
    private Image homeTimePieChartImage;
    @ZkComponent
    private Image homeToolEnergyPieChartImage;
    @ZkComponent
    private Image homeToolEnergyDeltaChartImage;
    /**
     * At most one of the green and red trend images is visible at a time; updateArrow hides both
     * when no trend can be computed.
     */
    @ZkComponent
    private Image trendImageGreen;
    @ZkComponent
    private Image trendImageRed;
    @ZkComponent
    private Label trendLabel;
    @ZkComponent
    private Label trendLabelTitle;
    /**
     * Each item's value is a number of seconds, parsed in changeLogLevel into the chart window.
     */
    @ZkComponent
    private Listbox homeChartWindowSelect;

    //Spring components
    @Autowired private MachineHomeDataCalculator dataCalc;
    @Autowired private LicenseValidations licenseValidations;
    @Autowired private WLWebClientPathUtil pathUtil;
    @Autowired
    @Qualifier("wlWebclientUserProperties")
    private PropertiesConfiguration propConfig;

    /**
     * Fires the periodic full refresh; its delay comes from energyChart.refreshTime, defaulting to
     * 60000 ms.
     */
    @ZkComponent
    private Timer updateTotalsTimer;
    /**
     * Not started during compose; update starts or re-arms it only while the slideshow is enabled,
     * and stops it otherwise.
     */
    @ZkComponent
    private Timer slideshowTimer;
    @ZkComponent
    private Timer updateCurrentsTimer;
    @ZkComponent
    private Component graphAndDataContainer;
    @ZkComponent
    private Component slideshowContainer;
    @ZkComponent
    private Image imgSlide;
    @ZkComponent
    private Radio radioEnergy;

    @ZkComponent
    private Label labelM1;
    @ZkComponent
    private Label labelM2;
    @ZkComponent
    private Label labelUT1;
    @ZkComponent
    private Label labelX1;
    @ZkComponent
    private Label labelY1;
    @ZkComponent
    private Label labelZ1;
    @ZkComponent
    private Label labelRef1;
    @ZkComponent
    private Label labelRef2;

    @Autowired
    private ClientInfo clientInfo;

    private static final double CHART_WIDTH_PERCENT = 0.9;
    private static final double CHART_HEIGHT_PERCENT = 0.5;
    private static final double SLIDE_HEIGHT_PERCENT = 0.6;
	@Autowired private TimerUtil timerUtil;

    /**
     * The builders are created once in doAfterCompose and reused; their variables and series are
     * cleared and re-added on every redraw.
     */
    private EnergyChartBuilder homeChartBuilder;
    private EnergyPieChartBuilder homeEnergyPieChartBuilder;
    private TimePieChartBuilder homeTimePieChartBuilder;
    private ToolEnergyPieChartBuilder homeToolEnergyPieChartBuilder;
    private ToolEnergyDeltaChartBuilder homeToolEnergyDeltaChartBuilder;
    /**
     * Kept so onDetach can unsubscribe the same listener instance it subscribed.
     */
    private HomeQueueEventsListener queueListener;
    /**
     * Counts timer-driven slideshow steps; it is only incremented on slide timer ticks and reset
     * to zero when the slideshow is disabled.
     */
    private int slideCounter = 0;
    /**
     * Width of the main chart window in seconds, ending at the current time; replaced on each
     * listbox selection.
     */
    private int homeChartWindowSeconds = 600;

    /**
     * The op, idle and per-tool variables all share the configured energy global id and differ
     * only in alarm pk.
     */
    private SnapshotVariable vEnergyOp;
    private SnapshotVariable vEnergyIdle;
    private int toolCount;
    /**
     * Parallel to toolsNames: entry i is plotted under name i in both tool charts.
     */
    private SnapshotVariable[] vEnergyTool;
    private String[] toolsNames;

    private static final String M1 = "M1";
    private static final String M2 = "M2";
    private static final String UT1 = "UT1";
    private static final String X1 = "X1";
    private static final String Y1 = "Y1";
    private static final String Z1 = "Z1";
    private static final String Ref1 = "Ref1";
    private static final String Ref2 = "Ref2";
    /**
     * Maps a display name such as M1 to its buffer global id; filled once from the paired
     * synCurrent properties.
     */
    private final Map<String, String> currentGlobalIds = new HashMap<String, String>();

    private boolean energyGraph = true;
    /**
     * Length of the statistics window in seconds, used for the main chart's stat range and the
     * delta chart's query period.
     */
    private int statPeriodSeconds;

    /**
     * The current labels are refreshed every second, independently of the slower chart refresh.
     */
    private final int UPDATE_CURRENTS_TIME_MILLIS = 1000;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        logger.debug("doAfterCompose");

        String energyGlobalId = StringUtils.stripToEmpty(propConfig.getString("energyChart.energyGlobalId"));
        // The alarm pk properties must be present and parse as shorts, otherwise compose aborts
        // with an exception.
        short idleAlarmPk = Short.valueOf(propConfig.getString("energyChart.idleAlarmPk")).shortValue();
        short opAlarmPk = Short.valueOf(propConfig.getString("energyChart.opAlarmPk")).shortValue();

        String[] toolsAlarmPkStrings = propConfig.getStringArray("energyChart.toolsAlarmPk");
        // The number of tool alarm pks fixes the tool count; energyChart.toolsNames must have at
        // least that many entries because both tool loops index it up to toolCount.
        toolCount = toolsAlarmPkStrings.length;
        vEnergyTool = new SnapshotVariable[toolCount];
        toolsNames = new String[toolCount];

        // Replaces the array allocated just above with the configured names, so its length follows
        // the property, not toolCount.
        toolsNames = propConfig.getStringArray("energyChart.toolsNames");

        short[] toolsAlarmPks = new short[toolsAlarmPkStrings.length];
        for (int i = 0; i < toolCount; i++) {
            toolsAlarmPks[i] = Short.valueOf(toolsAlarmPkStrings[i]).shortValue();
            vEnergyTool[i] = new SnapshotVariable(energyGlobalId, toolsAlarmPks[i]);
        }

        vEnergyOp = new SnapshotVariable(energyGlobalId, opAlarmPk);
        vEnergyIdle = new SnapshotVariable(energyGlobalId, idleAlarmPk);

        String[] synCurrentsIds = propConfig.getStringArray("synCurrent.globalIds");
        String[] synCurrentsNames = propConfig.getStringArray("synCurrent.globalIdNames");
        // Iterates over the ids, so the names list needs at least as many entries; a repeated name
        // keeps the id that comes last.
        for (int i = 0; i < synCurrentsIds.length; i++) {
            currentGlobalIds.put(synCurrentsNames[i], synCurrentsIds[i]);
        }

        statPeriodSeconds = Integer.valueOf(propConfig.getString("energyChart.statPeriodSecond"));

        homeChartBuilder = new EnergyChartBuilder();
        homeEnergyPieChartBuilder = new EnergyPieChartBuilder();
        homeTimePieChartBuilder = new TimePieChartBuilder();
        homeToolEnergyPieChartBuilder = new ToolEnergyPieChartBuilder();
        homeToolEnergyDeltaChartBuilder = new ToolEnergyDeltaChartBuilder();
        // The statistics period is stored in seconds and converted here to milliseconds, e.g. 3600
        // s becomes 3600000 ms.
        homeToolEnergyDeltaChartBuilder.setQueryPeriodMillis(1000L * statPeriodSeconds);
        // Must run after the builders exist and before the first update, so that every chart
        // already has its series.
        populateChartVariables();

        //settiamo altezza e larghezza del chart come da parametri
        String w = homeChartImage.getWidth();
        String h = homeChartImage.getHeight();
        // Cuts the last two characters off the width, so it must be written in pixels such as
        // "800px", which gives 800; a missing or non-pixel size makes parsing fail.
        homeChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        w = homeEnergyPieChartImage.getWidth();
        h = homeEnergyPieChartImage.getHeight();
        homeEnergyPieChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeEnergyPieChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        w = homeTimePieChartImage.getWidth();
        h = homeTimePieChartImage.getHeight();
        homeTimePieChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeTimePieChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        w = homeToolEnergyPieChartImage.getWidth();
        h = homeToolEnergyPieChartImage.getHeight();
        homeToolEnergyPieChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeToolEnergyPieChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        w = homeToolEnergyDeltaChartImage.getWidth();
        h = homeToolEnergyDeltaChartImage.getHeight();
        homeToolEnergyDeltaChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeToolEnergyDeltaChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        // Only selects the first item in the list; the window stays at the 600-second default
        // until the user makes a selection.
        homeChartWindowSelect.setSelectedIndex(0);
        addEventHandling();
        loadCustomMessage();
        loadCustomBackground();

        // First draw, not driven by the slide timer, so it shows whatever the slide counter points
        // to, which is the chart at start.
        update(false);

        // A non-blank license message means validation failed, so an informational box is raised
        // after the page is drawn.
        if (!StringUtils.isBlank(licenseValidations.getLicenseValidationMsg())){
        	MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
        }
    }

    private void populateChartVariables() {
        // Reads the radio directly, so each rebuild labels the main chart series as energy or as
        // power according to the current selection.
        boolean energyGraph = radioEnergy.isChecked();

        // Clearing before adding keeps repeated refreshes from stacking duplicate series in the
        // reused builders.
        homeChartBuilder.removeAllVariables();
        homeChartBuilder.addVariable(Labels.getLabel(energyGraph?"mhome.opEnergy":"mhome.opPower"), vEnergyOp);
        homeChartBuilder.addVariable(Labels.getLabel(energyGraph?"mhome.idleEnergy":"mhome.idlePower"), vEnergyIdle);
        // The op variable drives the main chart statistics that updateArrow later reads as mean
        // and last differential.
        homeChartBuilder.setStatVariable(vEnergyOp);

    	List<SnapshotVariable> idle = new ArrayList<SnapshotVariable>();
    	idle.add(vEnergyIdle);

    	List<SnapshotVariable> op = new ArrayList<SnapshotVariable>();
    	op.add(vEnergyOp);

        // The energy and time pies always use energy labels for op and idle, whatever the radio
        // selection.
        homeEnergyPieChartBuilder.removeAllSeries();
        homeEnergyPieChartBuilder.setOpSerie(Labels.getLabel("mhome.opEnergy"), op);
        homeEnergyPieChartBuilder.setIdleSerie(Labels.getLabel("mhome.idleEnergy"), idle);

        homeTimePieChartBuilder.removeAllSeries();
        homeTimePieChartBuilder.setOpSerie(Labels.getLabel("mhome.opTime"), op);
        homeTimePieChartBuilder.setIdleSerie(Labels.getLabel("mhome.idleTime"), idle);

        // Both tool charts are given the op variable besides the per-tool series.
        homeToolEnergyPieChartBuilder.setvEnergyOp(vEnergyOp);
        homeToolEnergyPieChartBuilder.removeAllSeries();
        for (int i = 0; i < toolCount; i++) {
            homeToolEnergyPieChartBuilder.addSerie(toolsNames[i],vEnergyTool[i]);
        }

        homeToolEnergyDeltaChartBuilder.setvEnergyOp(vEnergyOp);
        homeToolEnergyDeltaChartBuilder.removeAllSeries();
        for (int i = 0; i < toolCount; i++) {
            homeToolEnergyDeltaChartBuilder.addSerie(toolsNames[i],vEnergyTool[i]);
        }
    }

    /**
     * Gestisce la registrazione di eventi attraverso le code
     */
    private void addEventHandling() {
        //Gestione registrazione e de-registrazione della view all'observer delle code degli eventi
        logger.debug("Registrazione observer su coda eventi {}", "homeQueue");
        queueListener = new HomeQueueEventsListener();
        // The application scope shares the queue among all desktops of the web app, and passing
        // true creates the queue if it does not exist yet.
        EventQueue que = EventQueues.lookup("homeQueue", "application", true);
        que.subscribe(queueListener);

        logger.debug("Inizializzazione timer di refresh dei totali");
        int chartRefreshTimeMillis = propConfig.getInt("energyChart.refreshTime", 60000);
        // The timer is initialized before its listener is added, and each tick redraws the page
        // without advancing the slideshow.
        timerUtil.initTimer(updateTotalsTimer,chartRefreshTimeMillis);

        updateTotalsTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                logger.debug("Refresh dati energia, potenza e co2 in home");
                update(false);
            }
        });

        timerUtil.initTimer(updateCurrentsTimer,UPDATE_CURRENTS_TIME_MILLIS);

        updateCurrentsTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                updateCurrents();
            }
        });

        logger.debug("Inizializzazione timer di refresh slideshow");

        slideshowTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                logger.debug("Refresh slideshow in home");
                // Slide ticks pass true, which is the only path that advances slideCounter.
                update(true);
            }
        });
    }

    /**
     * Called every second by updateCurrentsTimer; each name must be mapped in currentGlobalIds to
     * a global id known to the buffer.
     */
    protected void updateCurrents() {
        updateCurrentLabel(labelM1,M1);
        updateCurrentLabel(labelM2,M2);
        updateCurrentLabel(labelUT1,UT1);
        updateCurrentLabel(labelX1,X1);
        updateCurrentLabel(labelY1,Y1);
        updateCurrentLabel(labelZ1,Z1);
        updateCurrentLabel(labelRef1,Ref1);
        updateCurrentLabel(labelRef2,Ref2);
    }

    protected void updateCurrentLabel(Label label, String name) {
        // The buffer comes from the global registry on each call rather than being held as a
        // field.
        DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

        String globalId = currentGlobalIds.get(name);
        Data data = buffer.getData(globalId);
        Object v = data.getValue();
        double value = 0;
        // Any non-numeric value is shown as zero.
        if (v instanceof Number)
            value = ((Number)v).doubleValue();

        // Rounds to two decimals through an integer count of hundredths: 12.345 gives 1235, which
        // divided by 100 prints "12.35 A"; 12.0 gives 1200 and prints "12 A".
        long lvalue = Math.round(value * 100);
        BigDecimal bd = BigDecimal.valueOf(lvalue);
        bd = bd.divide(BigDecimal.valueOf(100));
        label.setValue(bd.toString() + " A");
    }


    /**
     * The slideshow counts as enabled only when its flag is true and at least one image id is
     * configured.
     */
    private boolean isSlideshowEnabled() {
        return propConfig.getBoolean("homePageSlideShowEnable", false)
                && propConfig.getStringArray("homePageSlideShowImages").length > 0;
    }

    private void updateTimeInterval() {

        Calendar c = Calendar.getInstance();

        try {
            Date endChartTime = new Date();
            c.setTime(endChartTime);
            // With the default 600-second window, the chart spans the ten minutes before now.
            c.add(Calendar.SECOND, -homeChartWindowSeconds);
            Date startChartTime = c.getTime();

            // The statistics range shares the chart's end time but reaches back statPeriodSeconds,
            // e.g. 3600 s gives the last hour.
            Date endStatTime = endChartTime;
            c.setTime(endStatTime);
            c.add(Calendar.SECOND, -statPeriodSeconds);
            Date startStatTime = c.getTime();

            homeChartBuilder.setStartDate(startChartTime);
            homeChartBuilder.setEndDate(endChartTime);
            homeChartBuilder.setStartStatDate(startStatTime);
            homeChartBuilder.setEndStatDate(endStatTime);

            homeEnergyPieChartBuilder.setStartDate(startChartTime);
            homeEnergyPieChartBuilder.setEndDate(endChartTime);
            homeEnergyPieChartBuilder.setPeriod("shortp");

            homeTimePieChartBuilder.setStartDate(startChartTime);
            homeTimePieChartBuilder.setEndDate(endChartTime);
            homeTimePieChartBuilder.setPeriod("shortp");
        } catch (Exception e){
            // On any failure while computing the ranges, every builder falls back to one whole
            // fixed day.
            logger.error("Formato di startTime o endTime errato, il grafico sar\u00e0 calcolato tra le 00:00 le 23:59", e);
            Calendar cDay = Calendar.getInstance();
            cDay.set(2015, 8, 21);
            Date day = cDay.getTime();
            homeChartBuilder.setStartDate(DateUtils.floorByDay(day));
            homeChartBuilder.setEndDate(DateUtils.endOfDay(day));
            homeEnergyPieChartBuilder.setStartDate(DateUtils.floorByDay(day));
            homeEnergyPieChartBuilder.setEndDate(DateUtils.endOfDay(day));
            homeTimePieChartBuilder.setStartDate(DateUtils.floorByDay(day));
            homeTimePieChartBuilder.setEndDate(DateUtils.endOfDay(day));

        }
        logger.debug("Estremi temporali grafico home: da {} a {}", homeChartBuilder.getStartDate(), homeChartBuilder.getEndDate());
    }

    private void updateChart() {
        logger.debug("Aggiornamento grafico potenze");
        //Calcolo le nuove dimensioni del grafico in base agli offset della pagina web
        if (clientInfo.getDesktopWidth()!=0){
        	// The message div gets 90% of the browser width, e.g. 1280 px becomes 1152 px.
        	int chartW = (int) (clientInfo.getDesktopWidth() * CHART_WIDTH_PERCENT);
        	int chartH = (int) (clientInfo.getDesktopHeight() * CHART_HEIGHT_PERCENT);

        	((Div)self.getFellow("customMessageDiv")).setWidth(String.valueOf(chartW)+"px");
        }

        // Rebuilds the series so that label changes from the radio take effect before the time
        // windows are set.
        populateChartVariables();

    }

    private void update(boolean isASlideTimerUpdate) {
        logger.debug("Aggiornamento contenuti home page");
        if (isSlideshowEnabled()){
            logger.debug("Slideshow abilitata in home page");
            int timerDelay = propConfig.getInt("homePageSlideShowCyclingTime", SlideshowConstants.DEFAULT_SLIDESHOW_CYCLING_TIME);
            // The property is in seconds and the timer in milliseconds; the timer is re-armed only
            // if it is stopped or its delay changed, so a regular refresh does not restart the
            // cycle.
            if(!slideshowTimer.isRunning() || slideshowTimer.getDelay() != timerDelay*1000){
            	timerUtil.initTimer(slideshowTimer,timerDelay*1000);
            }

            String[] imageIds = propConfig.getStringArray("homePageSlideShowImages");
            // Slot 0 is the chart and slots 1..n are the n images. A timer tick uses the counter
            // as is, while other refreshes use counter-1 to redraw the slide on screen. With 2
            // images, ticks show chart, image 0, image 1, chart, and a refresh after the second
            // tick computes max(0,1)%3=1 and shows image 0 again.
            int slideIndex = (isASlideTimerUpdate?slideCounter:Math.max(0,slideCounter-1)) % (imageIds.length+1);
            logger.debug("Slide da visualizzare {}", slideIndex);
            if (slideIndex==0){
                showGraphAndData();
                // Clearing the source stops the hidden slide image from holding its last picture.
                imgSlide.setSrc(null);
            } else {
                //Imposto le dimensioni (l'altezza)
                if (clientInfo.getDesktopWidth()!=0){
                    // Slides are sized to 60% of the browser height, e.g. 900 px gives 540 px.
                    int height = (int) (clientInfo.getDesktopHeight() * SLIDE_HEIGHT_PERCENT);
                    imgSlide.setHeight(String.valueOf(height)+"px");
                    logger.debug("Altezza slide reimpostata a {}", height);
                }
                Window homeWindow = (Window)self.getFellow("homeWindow");
                // Drops any custom background while a slide is shown; showGraphAndData restores
                // it.
                homeWindow.setStyle("");
                graphAndDataContainer.setVisible(false);
                slideshowContainer.setVisible(true);
                String imageId = imageIds[slideIndex-1];
                //Imposta la slide
                imgSlide.setSrc("/userData/images/catalog/"+imageId+".png");
            }
            if (isASlideTimerUpdate){
                slideCounter++;
            }
        } else {
            logger.debug("Grafico e dati abilitati in home page");
            // Resetting the counter means that re-enabling the slideshow starts again from the
            // chart slot.
            slideCounter = 0;
            slideshowTimer.stop();
            showGraphAndData();
        }
    }

    private void showGraphAndData() {
        // Reapplies the custom background that slide display clears.
        loadCustomBackground();

        graphAndDataContainer.setVisible(true);
        slideshowContainer.setVisible(false);

        // The totals are computed by the data calculator before the charts are rendered.
        updateTotals(dataCalc.createHomeUIData());
        createHomeChart();
    }

    private void createHomeChart(){
        logger.debug("createChart");
        // Variables are rebuilt first and then the time windows are set, so every builder renders
        // current series over current ranges.
        updateChart();
        updateTimeInterval();
        try {
        	logger.debug("Creazione grafico energie op/idle");
        	homeChartBuilder.setEnergyGraph(radioEnergy.isChecked());
        	BufferedImage bi = homeChartBuilder.toBufferedImage();
        	// Each chart is encoded as PNG with alpha and wrapped in a named AImage for its
        	// component.
        	byte[] bytes = EncoderUtil.encode(bi, "png", true);
        	homeChartImage.setContent(new AImage("homeChartImage", bytes));
        	logger.debug("Creazione torta energie op/idle");
        	bi = homeEnergyPieChartBuilder.toBufferedImage();
        	bytes = EncoderUtil.encode(bi, "png", true);
        	homeEnergyPieChartImage.setContent(new AImage("homeEnergyPieChartImage", bytes));
        	logger.debug("Creazione torta tempi op/idle");
        	bi = homeTimePieChartBuilder.toBufferedImage();
        	bytes = EncoderUtil.encode(bi, "png", true);
        	homeTimePieChartImage.setContent(new AImage("homeTimePieChartImage", bytes));
        	logger.debug("Creazione torta energie per utensile");
        	bi = homeToolEnergyPieChartBuilder.toBufferedImage();
        	bytes = EncoderUtil.encode(bi, "png", true);
        	homeToolEnergyPieChartImage.setContent(new AImage("homeToolEnergyPieChartImage", bytes));
        	logger.debug("Creazione grafico energie per utensile");
        	bi = homeToolEnergyDeltaChartBuilder.toBufferedImage();
        	bytes = EncoderUtil.encode(bi, "png", true);
        	homeToolEnergyDeltaChartImage.setContent(new AImage("homeToolEnergyDeltaChartImage", bytes));
        } catch (ChartBuilderException cbe) {
            logger.error("Errore nell'elaborazione del grafico", cbe);
            homeChartImage.setContent((AImage)null);
        } catch (Exception e) {
            logger.error("Errore nell'elaborazione del grafico", e);
            homeChartImage.setContent((AImage)null);
        }

        // Runs whether or not rendering succeeded, reading the main builder's mean and its last op
        // differential.
        updateArrow();
    }

    private void updateArrow() {
        double mean = homeChartBuilder.getMean();
        double last = homeChartBuilder.getLastEnergyDifferential(vEnergyOp);

        // No arrow or text when the mean is zero or negative, the last value is negative, or the
        // two are exactly equal.
        if (mean<=0 || last < 0 || last - mean == 0){
            trendImageGreen.setVisible(false);
            trendImageRed.setVisible(false);
            trendLabel.setValue("");
            return;
        }

        // The change is taken in tenths of a percent: mean 200 and last 230 give 0.15*1000 = 150,
        // shown as "+15%" in red; last 170 gives -150, shown as "-15%" in green. A tiny nonzero
        // change that rounds to 0 shows red with "0%".
        int perm = (int) Math.round((last - mean) / mean * 1e3);
        trendImageGreen.setVisible(perm < 0);
        trendImageRed.setVisible(perm >= 0);

        BigDecimal bd = BigDecimal.valueOf(perm);
        bd = bd.divide(BigDecimal.valueOf(10));
        trendLabel.setValue((perm > 0 ? "+" : "")+bd.toString()+"%");
    }

    private void loadCustomBackground() {
        logger.debug("loadCustomBackground home");
        File bgImageFile = new File(pathUtil.getHomePageBgImagePath());
        // Both the image file and the useCustomHomeBackground flag are needed; otherwise the
        // window style is emptied.
        if (bgImageFile.exists() && propConfig.getBoolean("useCustomHomeBackground", false)) {
            logger.debug("Impostazione immagine di sfondo");
            // The CSS points at a fixed web path rather than at the file-system path checked
            // above.
            String style = "background-image: url('/userData/images/homePage-bgImage.png');"
                    + " background-repeat: no-repeat;"
                    + "   background-position: center center;"
                    + "";
            Window homeWindow = (Window)self.getFellow("homeWindow");
            // The style is set only when it differs, so repeated refreshes do not resend an
            // identical style.
            if (!style.equals(homeWindow.getStyle())){
                homeWindow.setStyle(style);
            }
        } else {
            logger.debug("Rimozione immagine di sfondo");
            Window homeWindow = (Window)self.getFellow("homeWindow");
            homeWindow.setStyle("");
        }
    }

    private void loadCustomMessage() {
        logger.debug("loadCustomMessage");
        File customMsgFile = new File(pathUtil.getHomePageCustomMessagePath());
        // The message is shown only when its file exists and the showCustomHomeMessage flag is
        // true; otherwise its div is hidden.
        if (customMsgFile.exists() && propConfig.getBoolean("showCustomHomeMessage", false)) {
            logger.debug("Caricamento messaggio custom");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(customMsgFile);
                ((Html)self.getFellow("customMessage")).setContent(IOUtils.toString(fis));
                self.getFellow("customMessageDiv").setVisible(true);
            } catch (Exception e) {
                // On a read failure the error is logged and the div keeps its previous visibility.
                logger.error("Errore durante il caricamento del messaggio custom da file system", e);
            } finally {
                // Closes the stream on every path; closeQuietly accepts the null left when opening
                // failed.
                IOUtils.closeQuietly(fis);
            }
        } else {
            logger.debug("Rimozione messaggio custom");
            self.getFellow("customMessageDiv").setVisible(false);
        }
    }



    /**
     * Aggiorna le tre group box in alto
     */
    private void updateTotals(MachineHomeData data) {
        logger.debug("Aggiornamento Groupbox totali");
    }

    /**
     * On detach annullo la registrazione al listener della coda degli eventi
     */
    @ZkEvent(event = "onDetach")
    public void onDetach() {
        logger.debug("onDetach home");
        // Looked up with create true, so detaching always gets a queue even if none was made
        // before.
        EventQueue que = EventQueues.lookup("homeQueue", "application", true);
        //cancellazione registrazione observer
        if (que.isSubscribed(queueListener)) {
            logger.debug("Rimozione observer");
            que.unsubscribe(queueListener);
        }
    }

    /**
     * Applica modifiche alla pagina in base ai messaggi ricevuti
     */
    private final class HomeQueueEventsListener implements EventListener {
        @Override
        public void onEvent(Event evt) {
            logger.debug("Evento {} ricevuto", evt.getName());
            // Only customization updates act; every other event is just logged.
            if (evt.getName().equals("onCustomizationUpdateEvent")){
                //update
                loadCustomMessage();
                loadCustomBackground();
                update(false);
            }
        }
    }

    @ZkEvent(id = "homeChartWindowSelect", event = "onSelect")
    public void changeLogLevel(SelectEvent event) {
        Listitem selectedItem = (Listitem) event.getReference();
        // A selection event with no referenced item is ignored.
        if (selectedItem == null) {
            return;
        }
        // The item value must be an integer number of seconds, e.g. "3600" for one hour, or
        // parsing throws.
        homeChartWindowSeconds = Integer.parseInt(selectedItem.getValue().toString());
        logger.debug("L'utente vuole cambiare la finestra dei dati visualizzati a {} secondi",homeChartWindowSeconds);

        update(false);
    }

    @ZkEvent(id = "radioEnergy", event = "onCheck")
    public void onRadioEnergyCheck() {
    	energyGraph = true;
    	update(false);
    	trendLabelTitle.setValue(Labels.getLabel("mhome.trend"));
    }

    @ZkEvent(id = "radioPower", event = "onCheck")
    public void onRadioPowerCheck() {
    	energyGraph = false;
    	update(false);
    	trendLabelTitle.setValue(Labels.getLabel("mhome.trendPower"));
    }
}
