/*
 * Drives a ZK page that shows formatted totals and a rendered chart, or alternatively cycles
 * through catalog images as a slideshow. doAfterCompose configures the chart builder from the
 * enabled virtual variables, subscribes a listener to the application-wide "homeQueue", wires two
 * timers and performs a first update(false). update chooses between the chart-and-data view
 * (showGraphAndData, which pulls a HomeData from HomeDataCalculator, refreshes the labels and
 * re-renders the chart) and an image slide, tracking position in slideCounter. The totals timer
 * and queue events call update(false), while only the slideshow timer calls update(true) and so
 * advances the slide; onDetach removes the queue subscription.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.pvmodule.constants.SlideshowConstants;
import com.dranomex.weblogger.web.client.ui.ClientInfo;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.chart.AxisInfo;
import com.dranomex.weblogger.web.client.ui.chart.VariableChartBuilder;
import com.dranomex.weblogger.web.client.ui.chart.VariableChartBuilderException;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.encoders.EncoderUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Div;
import org.zkoss.zul.Html;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

@Controller
public class HomeController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(HomeController.class);
    /**
     * Container styles applied by updateTotals: the first marks a value whose quality flag is
     * false, the second a value whose quality flag is true.
     */
    private static final String GROUPBOX_NOQUALITY_STYLE = "background: rgba(204, 51, 255, 1)";
    private static final String GROUPBOX_QUALITY_STYLE = "background: rgba(255, 255, 255, 1)";
    @ZkComponent
    private Component dailyEnergyDiv;
    @ZkComponent
    private Label dailyEnergyBig;
    @ZkComponent
    private Label totalPowerBig;
    @ZkComponent
    private Label totalEnergyBig;
    @ZkComponent
    private Label savedCO2Big;
    
    
    @ZkComponent
    private Label irradianceBig;
    @ZkComponent
    private Vbox dailyEnergyBigContainer;
    @ZkComponent
    private Vbox totalPowerBigContainer;
    @ZkComponent
    private Vbox totalEnergyBigContainer;
    @ZkComponent
    private Vbox savedCO2BigContainer;
    
    
    @ZkComponent
    private Vbox irradianceBigContainer;
    @ZkComponent
    private Image homeChartImage;
    
    @ZkComponent
    private Cell irradianceCell;
    @ZkComponent
    private Cell co2Cell;
    
    @ZkComponent
    private Component gridboxesContainer;
    
    @Autowired
    private HomeDataCalculator dataCalc;
    @Autowired
    private LicenseValidations licenseValidations;
    @Autowired
    private WLWebClientPathUtil pathUtil;
    @Autowired
    @Qualifier("wlWebclientUserProperties")
    private PropertiesConfiguration propConfig;
    @Value("${powerChartJob.startTime}")
    private String startTime;
    @Value("${powerChartJob.endTime}")
    private String endTime;
    @Value("${powerChartJob.fixedDelay}")
    private String chartRefreshTimeMillis;
    @ZkComponent
    private Timer updateTotalsTimer;
    @ZkComponent
    private Timer slideshowTimer;
    @ZkComponent
    private Component graphAndDataContainer;
    @ZkComponent
    private Component slideshowContainer;
    @ZkComponent
    private Image imgSlide;
    @Autowired
    private ClientInfo clientInfo;
    /**
     * Fractions of the client desktop size, for example a 1920x1080 desktop gives a 1728x540 px
     * chart and 648 px tall slides.
     */
    private static final double CHART_WIDTH_PERCENT = 0.90;
    private static final double CHART_HEIGHT_PERCENT = 0.50;
    private static final double SLIDE_HEIGHT_PERCENT = 0.60;
    @Autowired
    private TimerUtil timerUtil;
    private VariableChartBuilder homeChartBuilder;
    private HomeQueueEventsListener queueListener;
    /**
     * Counts slideshow timer ticks; only update(true) increments it and it returns to 0 whenever
     * the slideshow is disabled.
     */
    private int slideCounter = 0;

    /**
     * Runs once after the page is composed; the chart builder must exist before addEventHandling
     * and update use it.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");

        homeChartBuilder = new VariableChartBuilder();
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        if (xvvarService.isEnabled("G_TV5")) {
            homeChartBuilder.addVariable("G_TV5");
        }

        // At startup the irradiance cell replaces the CO2 cell only when G_TV30 is enabled;
        // otherwise the visibility set in the page markup is kept.
        if (xvvarService.isEnabled("G_TV30")) {
            homeChartBuilder.addVariable("G_TV30");
            co2Cell.setVisible(false);
            irradianceCell.setVisible(true);
        }
        // Forces the grid to re-render after the cell visibility changes.
        gridboxesContainer.invalidate();
        String w = homeChartImage.getWidth();
        String h = homeChartImage.getHeight();
        // Requires the image size to be a pixel string, e.g. "800px" loses its two-character
        // suffix and becomes 800; any other format makes parseInt throw and aborts composition.
        homeChartBuilder.setWidth(Integer.parseInt(w.substring(0, w.length() - "px".length())));
        homeChartBuilder.setHeight(Integer.parseInt(h.substring(0, h.length() - "px".length())));

        addEventHandling();
        loadCustomMessage();
        loadCustomBackground();
        // Initial render, treated as a non-timer update so the slide counter does not move.
        update(false);

        if (!StringUtils.isBlank(licenseValidations.getLicenseValidationMsg())) {
            MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
        }
    }

    private void addEventHandling() {
        logger.debug("Registrazione observer su coda eventi {}", "homeQueue");
        queueListener = new HomeQueueEventsListener();
        // The queue has application scope and is created if absent, so customization events
        // published anywhere in the application reach this page until onDetach unsubscribes.
        EventQueue que = EventQueues.lookup("homeQueue", EventQueues.APPLICATION, true);
        que.subscribe(queueListener);

        logger.debug("Inizializzazione timer di refresh dei totali");
        // The totals refresh period comes from the same property that sets the chart job delay.
        timerUtil.initTimer(updateTotalsTimer, chartRefreshTimeMillis);
        updateTotalsTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                logger.debug("Refresh dati energia, potenza e co2 in home");
                update(false);
            }
        });

        logger.debug("Inizializzazione timer di refresh slideshow");
        // No delay is set here; update configures and starts this timer only when the slideshow is
        // enabled.
        slideshowTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                logger.debug("Refresh slideshow in home");
                update(true);
            }
        });
    }

    /**
     * Both the enable flag and a non-empty image list are needed, so an enabled slideshow with no
     * images behaves as disabled.
     */
    private boolean isSlideshowEnabled() {
        return propConfig.getBoolean("homePageSlideShowEnable", false) && propConfig.getStringArray("homePageSlideShowImages").length > 0;
    }

    /**
     * Sets the chart range to today between the configured HH:mm times, e.g. startTime "06:00" and
     * endTime "21:00" give today 06:00 to today 21:00.
     */
    private void updateTimeInterval() {
        Date now = Calendar.getInstance().getTime();
        try {
            Date startTimeDate = DateUtils.parse(startTime, "HH:mm");
            homeChartBuilder.setStartDate(DateUtils.compose(now, startTimeDate).getTime());

            Date endTimeDate = DateUtils.parse(endTime, "HH:mm");
            homeChartBuilder.setEndDate(DateUtils.compose(now, endTimeDate).getTime());

        } catch (Exception e) {
            // On any parse failure the range falls back to the whole current day.
            logger.error("Formato di startTime o endTime errato, il grafico sarà calcolato tra le 00:00 le 23:59", e);
            homeChartBuilder.setStartDate(DateUtils.floorByDay(now));
            homeChartBuilder.setEndDate(DateUtils.endOfDay(now));
        }
        logger.debug("Estremi temporali grafico home: da {} a {}", homeChartBuilder.getStartDate(), homeChartBuilder.getEndDate());
    }

    /**
     * Aggiorna il grafico scalandolo in base alla risoluzione del monitor del client.
     */
    private void updateChart() {
        logger.debug("Aggiornamento grafico potenze");
        // A desktop width of 0 means the client size is not known yet, so the sizes from
        // composition are kept; otherwise chart, image and message width are scaled together.
        if (clientInfo.getDesktopWidth() != 0) {
            int chartW = (int) (clientInfo.getDesktopWidth() * CHART_WIDTH_PERCENT);
            homeChartImage.setWidth(String.valueOf(chartW) + "px");
            homeChartBuilder.setWidth(chartW);
            int chartH = (int) (clientInfo.getDesktopHeight() * CHART_HEIGHT_PERCENT);
            homeChartImage.setHeight(String.valueOf(chartH) + "px");
            homeChartBuilder.setHeight(chartH);
            ((Div) self.getFellow("customMessageDiv")).setWidth(String.valueOf(chartW) + "px");
        }

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

        // Removing and re-adding rebuilds the chart variables from the current enabled flags on
        // every refresh.
        homeChartBuilder.removeVariable("G_TV5");
        if (xvvarService.isEnabled("G_TV5")) {
            homeChartBuilder.addVariable("G_TV5");
        }

        homeChartBuilder.removeVariable("G_TV30");
        if (xvvarService.isEnabled("G_TV30")) {
            homeChartBuilder.addVariable("G_TV30");
        }

        // When a maximum is configured the axis for that engineering unit is fixed to 0..max, e.g.
        // homePageIrrAxisMax=1200 gives 0.0..1200.0; without the key null axis info is passed for
        // that unit.
        if (propConfig.containsKey("homePageIrrAxisMax")) {
            Integer irrMax = propConfig.getInteger("homePageIrrAxisMax", 0);
            AxisInfo irrAxisInfo = new AxisInfo(0.0, irrMax.doubleValue());
            homeChartBuilder.setAxisInfo(xvvarService.getVirtualVar("G_TV30").getEngUnit(), irrAxisInfo);
        } else {
            homeChartBuilder.setAxisInfo(xvvarService.getVirtualVar("G_TV30").getEngUnit(), null);
        }

        if (propConfig.containsKey("homePagePowerAxisMax")) {
            Integer powerMax = propConfig.getInteger("homePagePowerAxisMax", 0);
            AxisInfo powerAxisInfo = new AxisInfo(0.0, powerMax.doubleValue());
            homeChartBuilder.setAxisInfo(xvvarService.getVirtualVar("G_TV5").getEngUnit(), powerAxisInfo);
        } else {
            homeChartBuilder.setAxisInfo(xvvarService.getVirtualVar("G_TV5").getEngUnit(), null);
        }
    }

    /**
     * Slideshow ticks pass true, every other caller passes false.
     */
    private void update(boolean isASlideTimerUpdate) {
        logger.debug("Aggiornamento contenuti home page");
        if (isSlideshowEnabled()) {
            logger.debug("Slideshow abilitata in home page");

            // The configured cycling time is in seconds, e.g. 10 gives a 10000 ms delay; the timer
            // is reinitialized only when stopped or when the configured value changed.
            int timerDelay = propConfig.getInt("homePageSlideShowCyclingTime", SlideshowConstants.DEFAULT_SLIDESHOW_CYCLING_TIME);
            // the timer delay is in milliseconds, the configured cycling time in seconds
            if (!slideshowTimer.isRunning() || slideshowTimer.getDelay() != timerDelay * 1000) {
                timerUtil.initTimer(slideshowTimer, timerDelay * 1000);
            }

            // The cycle has one more position than there are images. With 2 images and counter 2 a
            // tick shows index 2, i.e. imageIds[1], and the counter becomes 3; the next tick gives
            // 3 % 3 = 0, the chart view. A non-timer call uses counter - 1, the slide shown by the
            // latest tick, so a totals refresh redraws the current slide instead of skipping
            // ahead.
            String[] imageIds = propConfig.getStringArray("homePageSlideShowImages");
            // slide 0 is the chart and data page, the following ones are the catalog images
            int slideIndex = (isASlideTimerUpdate ? slideCounter : Math.max(0, slideCounter - 1)) % (imageIds.length + 1);
            logger.debug("Slide da visualizzare {}", slideIndex);
            if (slideIndex == 0) {
                showGraphAndData();
                imgSlide.setSrc(null);
            } else {
                // Slide height is rescaled only once the client height is known.
                if (clientInfo.getDesktopWidth() != 0) {
                    int height = (int) (clientInfo.getDesktopHeight() * SLIDE_HEIGHT_PERCENT);
                    imgSlide.setHeight(String.valueOf(height) + "px");
                    logger.debug("Altezza slide reimpostata a {}", height);
                }

                ((Window) self.getFellow("homeWindow")).setStyle("");
                // The window background is cleared just above, and showGraphAndData restores it
                // through loadCustomBackground when the cycle returns to index 0.
                graphAndDataContainer.setVisible(false);
                slideshowContainer.setVisible(true);
                String imageId = imageIds[slideIndex - 1];
                imgSlide.setSrc("/userData/images/catalog/" + imageId + ".png");
            }
            // Advancing after display keeps the counter one ahead of the slide on screen, which
            // the counter - 1 case above relies on.
            if (isASlideTimerUpdate) {
                slideCounter++;
            }
        } else {
            logger.debug("Grafico e dati abilitati in home page");
            // Resetting here means re-enabling the slideshow starts from the chart view.
            slideCounter = 0;
            slideshowTimer.stop();
            showGraphAndData();
        }
    }

    /**
     * Shared by the no-slideshow path and slide 0; it recomputes the totals and rebuilds the chart
     * image on each call.
     */
    private void showGraphAndData() {
        loadCustomBackground();
        graphAndDataContainer.setVisible(true);
        slideshowContainer.setVisible(false);
        updateTotals(dataCalc.createHomeUIData());
        createHomeChart();
    }

    /**
     * Size and variables are updated before the time interval, and both before rendering, so the
     * image always reflects the current settings.
     */
    private void createHomeChart() {
        logger.debug("createChart");
        updateChart();
        updateTimeInterval();
        try {
            BufferedImage bi = homeChartBuilder.toBufferedImage();
            // The rendered chart is encoded as PNG with its alpha channel and handed to the image
            // component as in-memory content.
            byte[] bytes = EncoderUtil.encode(bi, "png", true);

            homeChartImage.setContent(new AImage("homeChartImage", bytes));

        } catch (VariableChartBuilderException vcbe) {
            logger.error("Errore nell'elaborazione del grafico", vcbe);
            // Any rendering failure leaves the image empty instead of showing a stale chart.
            homeChartImage.setContent((AImage) null);
        } catch (Exception e) {
            logger.error("Errore nell'elaborazione del grafico", e);
            homeChartImage.setContent((AImage) null);
        }
    }

    /**
     * The background is applied only when the file exists and useCustomHomeBackground is true;
     * otherwise the window style is cleared.
     */
    private void loadCustomBackground() {
        logger.debug("loadCustomBackground home");
        File bgImageFile = new File(pathUtil.getHomePageBgImagePath());
        if (bgImageFile.exists() && propConfig.getBoolean("useCustomHomeBackground", false)) {
            logger.debug("Impostazione immagine di sfondo");
            String style = "background-image: url('/userData/images/homePage-bgImage.png'); background-repeat: no-repeat;"
                    + "   background-position: center center;";
            Window homeWindow = ((Window) self.getFellow("homeWindow"));
            // The setter is skipped when the style already matches, since this runs on every
            // chart-view refresh.
            if (!style.equals(homeWindow.getStyle())) {
                homeWindow.setStyle(style);
            }
        } else {
            logger.debug("Rimozione immagine di sfondo");
            ((Window) self.getFellow("homeWindow")).setStyle("");
        }
    }

    /**
     * The message div is shown only after the file content loads; on a read error the error is
     * logged and the div's visibility is left as it was.
     */
    private void loadCustomMessage() {
        logger.debug("loadCustomMessage");
        File customMsgFile = new File(pathUtil.getHomePageCustomMessagePath());
        if (customMsgFile.exists() && propConfig.getBoolean("showCustomHomeMessage", false)) {
            logger.debug("Caricamento messaggio custom");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(customMsgFile);
                ((Html) self.getFellow("customMessage")).setContent(IOUtils.toString(fis));
                self.getFellow("customMessageDiv").setVisible(true);
            } catch (Exception e) {
                logger.error("Errore durante il caricamento del messaggio custom da file system", e);
            } finally {
                // Closing in finally releases the file handle on both the success and the error
                // path.
                IOUtils.closeQuietly(fis);
            }
        } else {
            logger.debug("Rimozione messaggio custom");

            self.getFellow("customMessageDiv").setVisible(false);
        }
    }

    /**
     * A null StringData leaves its label and style as they were, so values that are disabled or
     * never valid keep the previous text.
     */
    private void updateTotals(HomeData data) {
        logger.debug("Aggiornamento Groupbox totali");
        dailyEnergyDiv.setVisible(data.isDailyEnergyReadEnabled());
        // Visibility of the daily energy box follows the enabled flag even when no value is
        // available.
        if (data.getDailyEnergy() != null) {
            dailyEnergyBig.setValue(data.getDailyEnergy().getValue());
            if (!data.getDailyEnergy().isQuality()) {
                dailyEnergyBigContainer.setStyle(GROUPBOX_NOQUALITY_STYLE);
            } else {
                dailyEnergyBigContainer.setStyle(GROUPBOX_QUALITY_STYLE);
            }
        }

        if (data.getTotalPower() != null) {
            totalPowerBig.setValue(data.getTotalPower().getValue());
            if (!data.getTotalPower().isQuality()) {
                totalPowerBigContainer.setStyle(GROUPBOX_NOQUALITY_STYLE);
            } else {
                totalPowerBigContainer.setStyle(GROUPBOX_QUALITY_STYLE);
            }
        }
        if (data.getTotalEnergy() != null) {
            totalEnergyBig.setValue(data.getTotalEnergy().getValue());
            if (!data.getTotalEnergy().isQuality()) {
                totalEnergyBigContainer.setStyle(GROUPBOX_NOQUALITY_STYLE);
            } else {
                totalEnergyBigContainer.setStyle(GROUPBOX_QUALITY_STYLE);
            }
        }
        if (data.getSavedCO2() != null) {
            
            savedCO2Big.setValue(data.getSavedCO2().getValue());
            if (!data.getSavedCO2().isQuality()) {
                savedCO2BigContainer.setStyle(GROUPBOX_NOQUALITY_STYLE);
            } else {
                savedCO2BigContainer.setStyle(GROUPBOX_QUALITY_STYLE);
            }
        }
        
        if (data.getIrradiance() != null) {
            irradianceBig.setValue(data.getIrradiance().getValue());
            if (!data.getIrradiance().isQuality()) {
                irradianceBigContainer.setStyle(GROUPBOX_NOQUALITY_STYLE);
            } else {
                irradianceBigContainer.setStyle(GROUPBOX_QUALITY_STYLE);
            }
        }

    }

    /**
     * Without this, the application-scoped queue would keep calling a listener of a page that is
     * gone.
     */
    @ZkEvent(event = "onDetach")
    public void onDetach() {
        logger.debug("onDetach home");
        EventQueue que = EventQueues.lookup("homeQueue", EventQueues.APPLICATION, true);
        if (que.isSubscribed(queueListener)) {
            logger.debug("Rimozione observer");
            que.unsubscribe(queueListener);
        }
    }

    /**
     * Inner class so that events can call the controller's private refresh methods.
     */
    private final class HomeQueueEventsListener implements EventListener {

        @Override
        public void onEvent(Event evt) {
            logger.debug("Evento {} ricevuto", evt.getName());
            // Only customization updates are handled; other event names are logged and ignored.
            if (evt.getName().equals("onCustomizationUpdateEvent")) {
                loadCustomMessage();
                loadCustomBackground();
                XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
                boolean hasIrradiance = xvvarService.isEnabled("G_TV30");
                // The CO2 and irradiance cells are mutually exclusive, driven by whether G_TV30 is
                // currently enabled.
                co2Cell.setVisible(!hasIrradiance);
                irradianceCell.setVisible(hasIrradiance);
                gridboxesContainer.invalidate();
                update(false);

            }
        }
    }
}
