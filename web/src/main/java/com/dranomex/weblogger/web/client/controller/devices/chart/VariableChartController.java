package com.dranomex.weblogger.web.client.controller.devices.chart;

import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.chart.VariableChartBuilder;
import com.dranomex.weblogger.web.client.ui.chart.VariableChartBuilderException;
import com.dranomex.weblogger.web.client.util.DateUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jfree.chart.encoders.EncoderUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.image.AImage;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Image;
import org.zkoss.zul.Timebox;

/**
 * Controller della pagina per i grafici di variabili.
 */
@Controller
@ZkController(name="variableChartCtl")
public class VariableChartController extends DLComposer {

    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(VariableChartController.class);

    /**
     * Fattore di zoom.
     */
    private static final float ZOOM_FACTOR = 0.2f;
    /**
     * Fattore di spostamento.
     */
    private static final float FORWARD_BACKWARD_FACTOR = 0.4f;
    /**
     * Fattore di spostamento in modalita\' fast.
     */
    private static final float FAST_FORWARD_BACKWARD_FACTOR = 0.9f;

    /**
     * The date box and time box of each pair hold the same instant. The chart reads the day from
     * the date box and the clock time from the time box.
     */
    @ZkComponent private Datebox startDateBox;
    @ZkComponent private Datebox endDateBox;
    @ZkComponent private Timebox startTimeBox;
    @ZkComponent private Timebox endTimeBox;
    @ZkComponent private Image chartImage;

    /**
     * Larghezza minima del grafico.
     */
    private static final int MIN_WIDTH = 100;
    /**
     * Altezza minima del grafico.
     */
    private static final int MIN_HEIGHT = 100;

    /**
     * Costruttore del grafico.
     */
    private VariableChartBuilder chartBuilder;

    /**
     * Inizializza il controller.
     */
    @PostConstruct
    private void initialize() {
        // One builder per controller. Variables, size and dates build up in it across redraws and
        // exports.
        chartBuilder = new VariableChartBuilder();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs before any of the boxes are read or written below.
        super.doAfterCompose(comp);

        //Setta le proprieta\' iniziali dei DateBox e TimeBox.
        Date startDate = loadStartDate();
        Date endDate = loadEndDate();
        // Both saved dates are needed; if only one is present, both are reset to the defaults.
        // They are the composed start and end of the last drawn chart.
        if(startDate != null && endDate != null) {
            //Esistono date salvate nel desktop, quindi le ripristina.
            endDateBox.setValue(endDate);
            endTimeBox.setValue(endDate);
            startDateBox.setValue(startDate);
            startTimeBox.setValue(startDate);
        } else {
            //Le date non sono salvate, quindi imposta le date di default.
            resetDates(false);
        }

        //Listener per la validazione delle date.
        endDateBox.addEventListener("onChange",
            new EventListener() {

                @Override
                public void onEvent(Event evt) throws Exception {
                    // With true, a start date after the end date is corrected by copying it into
                    // the end date box. An equal or later start time on the same day still throws.
                    validateDateRange(true);
                }
            }
        );
        startDateBox.addEventListener("onChange",
            new EventListener() {

                @Override
                public void onEvent(Event evt) throws Exception {
                    validateDateRange(true);
                }
            }
        );
    }

    /**
     * Reimposta le date di start e end del grafico.
     * @param redraw true se va richiamato il comando redraw per ricostruire il grafico, false altrimenti.
     */
    private void resetDates(boolean redraw) {
        // The end is set to now. The start is 24 hours earlier, passed through
        // DateUtils.floorByDay.
        logger.debug("Reset date");

        //Reimposta le date alla data corrente e a un giorno prima.
        Date now = new Date();
        endDateBox.setValue(now);
        endTimeBox.setValue(now);

        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.HOUR_OF_DAY, -24);
        Date startDate = DateUtils.floorByDay(cal.getTime());
        startDateBox.setValue(startDate);
        startTimeBox.setValue(startDate);

        //Ricostruisce il grafico.
        if(redraw) {
            onCreateChart();
        }
    }

    /**
     * Reimposta le date e ricostruisce il grafico.
     */
    @ZkEvent(id = "resetDateButton")
    public void onResetDates() {
        //Le date vengono reimpostate alla data corrente e un giorno prima.
        resetDates(true);
    }

    /**
     * Aggiunge le variabili passate al grafico.
     * @param event Evento di aggiunta di nuovi dati al grafico.
     */
    @ZkEvent(event = "onAddVariable")
    public void addVariables(AddVariableEvent event) {
        List<String> vars = event.getData();
        // A null list counts as zero in the log and is ignored without a redraw.
        logger.debug("Aggiunta di {} nuove variabili al grafico", vars != null ? vars.size() : 0);
        if(vars == null) {
            return;
        }
        for(String globalId : vars) {
            chartBuilder.addVariable(globalId);
        }
        // One redraw for the whole batch, not one per variable.
        onCreateChart();
    }

    /**
     * Rimuove le variabili passate dal grafico.
     * @param event Evento di rimozione di una o piu\' variabili dal grafico.
     */
    @ZkEvent(event = "onRemoveVariable")
    public void removeVariables(RemoveVariableEvent event) {
        List<String> vars = event.getData();
        // A null list is ignored without a redraw, as in addVariables.
        logger.debug("Rimozione di {} nuove variabili al grafico", vars != null ? vars.size() : 0);
        if(vars == null) {
            return;
        }
        for(String globalId : vars) {
            chartBuilder.removeVariable(globalId);
        }
        onCreateChart();
    }

    /**
     * Imposta le dimensioni del grafico e crea il grafico.
     * @param event Evento di calcolo delle dimensioni del grafico.
     */
    @ZkEvent(id = "chartImage", event = "onGetChartSize")
    public void onGetChartSize(Event event) {
        // The event data is expected as "width height", each part with an optional px suffix in
        // any case. For example, "640px 480Px" gives 640 by 480.
        logger.debug("Ricevute dimensioni grafico: {}", event.getData());
        try {
            String data = event.getData().toString();
            String[] dataParts = data.split(" ");
            //Calcola la larghezza del grafico
            String w = dataParts[0].trim().toUpperCase();
            if(w.endsWith("PX")) {
                w = w.substring(0, w.length() - 2);
            }
            chartBuilder.setWidth(Integer.parseInt(w));
            //Calcola l'altezza del grafico
            String h = dataParts[1].trim().toUpperCase();
            if(h.endsWith("PX")) {
                h = h.substring(0, h.length() - 2);
            }
            chartBuilder.setHeight(Integer.parseInt(h));
        } catch(Exception e) {
            logger.error("Errore nel calcolo delle dimensioni del grafico", e);
            //Imposta dimensioni minime in caso di errore durante il calcolo delle dimensioni reali.
            chartBuilder.setWidth(MIN_WIDTH);
            chartBuilder.setHeight(MIN_HEIGHT);
        }
        // Drawing follows in both cases, so a size error still produces a chart at the minimum
        // size.
        createChart();
    }

    /**
     * Valida l'intervallo delle date.
     * @param setValue True se in caso di errore gli va impostato un valore, false altrimenti.
     * @throws WrongValueException L'intervallo delle date non e\' ammesso.
     */
    private void validateDateRange(Boolean setValue) throws WrongValueException {
        // Only the date box values are compared here. Clock times are checked only when both fall
        // on the same calendar day.
        Date startDate = startDateBox.getValue();
        Date endDate = endDateBox.getValue();
        if(startDate == null || endDate == null)
            return;
        if(startDate.compareTo(endDate) > 0) {
            if(!setValue) {
                throw new WrongValueException(endDateBox, Labels.getLabel("errMsg.invertedDates"));
            } else {
                endDateBox.setValue(startDate);
            }
        }
        // The day comparison uses the default time zone and ignores the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        if(sdf.format(startDate).equals(sdf.format(endDate))) {
            if( startTimeBox.getValue() != null && endTimeBox.getValue() != null &&
               (startTimeBox.getValue().compareTo(endTimeBox.getValue()) > 0 ||
                startTimeBox.getValue().compareTo(endTimeBox.getValue()) == 0)) {
                // Equal times on the same day are rejected as well, so the range is never empty.
                // This throws even when setValue is true.
                throw new WrongValueException(endTimeBox, Labels.getLabel("devices.chart.errMsg.invertedTimes"));
            }
        }
    }

    /**
     * Crea il grafico.
     */
    @ZkEvents(events = {@ZkEvent(id = "createChartButton"),
                        @ZkEvent(event = "onOK")} )
    public void onCreateChart() {
        // All four boxes must hold a value; otherwise an error is shown and nothing is drawn.
        if(startDateBox.getValue() == null || endDateBox.getValue() == null
        || startTimeBox.getValue() == null || endTimeBox.getValue() == null) {
            MessageBoxUtil.showError("devices.chart.errMsg.date");
            return;
        }
        // With false, inverted dates throw WrongValueException on the end date box before any
        // drawing request.
        validateDateRange(false);
        logger.debug("Richiesta creazione grafico tramite chiamata JS");
        // Nothing is drawn here. The drawing happens in createChart, reached through the
        // onGetChartSize event on chartImage.
        Clients.evalJavaScript("getChartSize('" + chartImage.getUuid() + "');");
    }

    /**
     * Esporta i dati del grafico in un file xlsx da scaricare.
     */
    @ZkEvent(id = "exportChartDataButton")
    public void onExportChartData() {
        logger.debug("Esportazione dati del grafico");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ExcelDataExporter exporter = new ExcelDataExporter();
        // The dates come from the builder, so the export covers the last drawn range, not unsaved
        // box edits.
        if(!exporter.export(output, chartBuilder.getVariables(),
                            chartBuilder.getStartDate(), chartBuilder.getEndDate())) {
            //Errore durante la costruzione del file xlsx.
            MessageBoxUtil.showError("devices.chart.export.errMsg");
        }
        //Scarica il file .xlsx.
        String xlsName = "dataExport.xlsx";
        // Standard MIME type for an xlsx workbook.
        Filedownload.save(output.toByteArray(), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsName);
    }

    /**
     * Salva il grafico.
     */
    @ZkEvent(id = "saveChartButton")
    public void onSaveChart() {
        logger.debug("Salvataggio del grafico");
        if(chartImage.getContent() == null) {
            MessageBoxUtil.showError("devices.chart.errMsg.generic");
            return;
        }
        Filedownload.save(chartImage.getContent().getByteData(), "image/png", "chart.png");
    }

    /**
     * Crea il grafico basandosi sui parametri in chartBuilder.
     */
    private void createChart() {
        logger.debug("Creazione grafico");

        //Imposta la data di partenza del grafico.
        Date startDate = calcStartCalendar().getTime();
        // The start is stored in the builder and in the desktop, so a recomposed page restores the
        // last drawn range.
        chartBuilder.setStartDate(startDate);
        saveStartDate(startDate);

        //Imposta la data di fine del grafico.
        Date endDate = calcEndCalendar().getTime();
        chartBuilder.setEndDate(endDate);
        saveEndDate(endDate);

        try {
            //Carica i dati del grafico ritornando un'immagine.
            BufferedImage bi = chartBuilder.toBufferedImage();
            // PNG encoding with the alpha channel kept.
            byte[] bytes = EncoderUtil.encode(bi, "png", true);
            //Mostra l'immagine creata.
            chartImage.setContent(new AImage("chartImage", bytes));
        } catch(VariableChartBuilderException vcbe) {
            logger.error("Errore nell'elaborazione del grafico", vcbe);
            MessageBoxUtil.showError(vcbe.getMessage());
            // The image is cleared on failure, so a chart from the previous range is not left on
            // screen.
            chartImage.setContent((AImage) null);
        } catch(Exception e) {
            logger.error("Errore nell'elaborazione del grafico", e);
            MessageBoxUtil.showError("devices.chart.errMsg.generic");
            chartImage.setContent((AImage) null);
        }
    }

    @ZkEvent(id = "forwardButton")
    public void onForwardButton() {
        // The same offset is added to start and end, so the window keeps its length and shifts
        // forward.
        calcNewDates(true, true, FORWARD_BACKWARD_FACTOR);
    }

    @ZkEvent(id = "fastForwardButton")
    public void onFastForwardButton() {
        calcNewDates(true, true, FAST_FORWARD_BACKWARD_FACTOR);
    }

    @ZkEvent(id = "backwardButton")
    public void onBackwardButton() {
        // The same offset is subtracted from start and end, so the window shifts backward.
        calcNewDates(false, false, FORWARD_BACKWARD_FACTOR);
    }

    @ZkEvent(id = "fastBackwardButton")
    public void onFastBackwardButton() {
        calcNewDates(false, false, FAST_FORWARD_BACKWARD_FACTOR);
    }

    @ZkEvent(id = "zoomPlusButton")
    public void onZoomPlusButton() {
        // The start moves forward and the end moves back, narrowing the window by twice the
        // factor. For example, 10 h with factor 0.2 becomes 6 h.
        calcNewDates(true, false, ZOOM_FACTOR);
    }

    @ZkEvent(id = "zoomMinusButton")
    public void onZoomMinusButton() {
        // The start moves back and the end forward, widening the window by twice the factor. For
        // example, 10 h becomes 14 h.
        calcNewDates(false, true, ZOOM_FACTOR);
    }

    /**
     * Calcola la data di partenza corrente (dipendentemente dalla data e dall'ora).
     * @return La data di partenza corrente del grafico.
     */
    private Calendar calcStartCalendar() {
        return DateUtils.compose(startDateBox.getValue(), startTimeBox.getValue());
    }

    /**
     * Calcola la data di fine corrente (dipendentemente dalla data e dall'ora).
     * @return La data di fine corrente del grafico.
     */
    private Calendar calcEndCalendar() {
        return DateUtils.compose(endDateBox.getValue(), endTimeBox.getValue());
    }

    /**
     * Calcola le nuove date di inizio e fine display basandosi su quelle correnti e aggiungendo/sottraendo la percentuale di tempo specificata.
     * @param incrementStart Indica se incrementare la data di partenza
     * @param incrementEnd Indica se incrementare la data di fine
     * @param intervalFactor Indica la percentuale con cui ricalcolare i valori.
     */
    private void calcNewDates(boolean incrementStart, boolean incrementEnd,
                              double intervalFactor) {
        logger.debug("Calcolo nuove date a seguito di uno zoom/FF/REW");

        //Recupera la data corrente di inizio e fine
        Calendar startCalendar = calcStartCalendar();
        Calendar endCalendar = calcEndCalendar();

        //Calcola quanti minuti spostarsi in avanti o indietro
        long interval = endCalendar.getTime().getTime() - startCalendar.getTime().getTime();
        logger.debug("Intervallo temporale attuale di {} minuti", (int)(interval / 1000.0 / 60.0));
        long move = (long)(interval * intervalFactor);
        // Truncated to whole minutes, so short windows may not move at all. For example, zooming a
        // 4-minute window gives 0.8 minutes, which becomes 0. A 24 h window with factor 0.4 moves
        // 576 minutes.
        int moveMinutes = (int) (move / 1000.0 / 60.0);
        logger.debug("Spostamento temporale di {} minuti", moveMinutes);

        //Sposta indietro/in avanti e salva la nuova data di partenza
        startCalendar.add(Calendar.MINUTE, incrementStart ? moveMinutes : -moveMinutes);
        startDateBox.setValue(startCalendar.getTime());
        startTimeBox.setValue(startCalendar.getTime());

        //Sposta indietro/in avanti e salva la nuova data di fine
        endCalendar.add(Calendar.MINUTE, incrementEnd ? moveMinutes : -moveMinutes);
        endDateBox.setValue(endCalendar.getTime());
        endTimeBox.setValue(endCalendar.getTime());

        // The redraw rereads the boxes just written and validates them again.
        onCreateChart();
    }

    /**
     * Salva la data di partenza per il grafico nel desktop.
     * @param date La data da salvare.
     */
    private void saveStartDate(Date date) {
        // Stored per desktop. The key must match the one in loadStartDate.
        self.getDesktop().setAttribute("varChartStartDate", date);
    }

    /**
     * Carica la data di partenza per il grafico dal desktop.
     * @return La data da caricare.
     */
    private Date loadStartDate() {
        // Null if no chart has been drawn on this desktop yet.
        return (Date) self.getDesktop().getAttribute("varChartStartDate");
    }

    /**
     * Salva la data di fine per il grafico nel desktop.
     * @param date La data da salvare.
     */
    private void saveEndDate(Date date) {
        // The key must match the one in loadEndDate.
        self.getDesktop().setAttribute("varChartEndDate", date);
    }

    /**
     * Carica la data di fine per il grafico dal desktop.
     * @return La data da caricare.
     */
    private Date loadEndDate() {
        return (Date) self.getDesktop().getAttribute("varChartEndDate");
    }
}
