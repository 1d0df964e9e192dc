package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;

/**
 * Helper per la gestione dell'insieme di label nel caption bar dell'editor delle variabili.
 * <p>
 * Raggruppa i riferimenti ad ogni label e offre un metodi per l&rsquo;aggiornamento dei valori mostrati tramite un
 * unico riferimento condiviso.
 *
 */
public class DeviceCaptionBar {

    private static final Logger logger = LoggerFactory.getLogger(DeviceCaptionBar.class);

    /** Label per categoria dispositivo */
    private final Label lblDetailTitleName;
    /** Label per descrizione dispositivo */
    private final Label lblDetailTitleDevice;
    /** Label per modello dispositivo */
    private final Label lblDetailTitleModel;
    /** Label per orario dati */
    private final Label lblDetailTitleTime;
    /** Label per orario dati validi */
    private final Label lblDetailTitleLastValidTime;
    /** Label per stato dispositivo */
    private final Label lblDetailTitleStatus;

    /** Orario di ultima scansione del dispositivo */
    private Date lastUpdateTime;
    /** Orario di ultima scansione nella quale almeno una variabile ha avuto un valore valido (ci sono comunicazioni col dispositivo) */
    private Date lastValidUpdateTime;

    /**
     * Definisce l'elenco delle label che visualizzano informazioni di dettaglio
     *
     * @param lblDetailTitleName
     * @param lblDetailTitleDevice
     * @param lblDetailTitleModel
     * @param lblDetailTitleTime
     * @param lblDetailTitleLastValidTime
     * @param lblDetailTitleStatus
     */
    public DeviceCaptionBar(
            Label lblDetailTitleName,
            Label lblDetailTitleDevice,
            Label lblDetailTitleModel,
            Label lblDetailTitleTime,
            Label lblDetailTitleLastValidTime,
            Label lblDetailTitleStatus) {
        super();

        this.lblDetailTitleName = lblDetailTitleName;
        this.lblDetailTitleDevice = lblDetailTitleDevice;
        this.lblDetailTitleModel = lblDetailTitleModel;
        this.lblDetailTitleTime = lblDetailTitleTime;
        this.lblDetailTitleLastValidTime = lblDetailTitleLastValidTime;
        this.lblDetailTitleStatus = lblDetailTitleStatus;
    }

    /**
     * Imposta l'orario di ultima scansione del dispositivo
     *
     * @param lastUpdateTime
     */
    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Imposta l'orario di ultima scansione nella quale almeno una variabile ha avuto un valore valido (ci sono
     * comunicazioni col dispositivo)
     *
     * @param lastValidUpdateTime
     */
    public void setLastValidUpdateTime(Date lastValidUpdateTime) {
        this.lastValidUpdateTime = lastValidUpdateTime;
    }

    /**
     * Aggiorna i contenuti delle label del caption bar
     *
     * @param variableGrid
     *            Tabella la cui struttura definisce il set di dati da visualizzare
     * @param deviceId
     *            Identificativo del dispositivo a cui si riferisce la variabile
     */
    public void update(Grid variableGrid, int deviceId) {
        logger.debug("Aggiornamento labels nel dettaglio variabili/allarmi dei dispositivi");

        // Must run first: the time labels and the visibility check read the fields set here.
        updateTimes(deviceId);

        // Category and name are trimmed, the model text is not. For a negative id all three are
        // empty strings.
        String category = getDeviceCategory(deviceId).trim();
        String name = getDeviceName(deviceId).trim();
        String model = getDeviceModel(deviceId);
        String status = getStatusLabel(deviceId);
        String statusSclass = getStatusSclass(deviceId);
        String lastUpdateTime = getLastUpdateTimeLabel();
        String lastValidUpdateTime = getLastValidUpdateTimeLabel();

        lblDetailTitleName.setValue(category);
        lblDetailTitleDevice.setValue(name);
        // The model is shown after a localized title, e.g. "<title>: <model label>".
        lblDetailTitleModel.setValue(Labels.getLabel("config.xvar.device.title.model") + ": " + model);
        lblDetailTitleTime.setValue(lastUpdateTime);
        // The last valid time is hidden only when both times exist and are equal. If either is
        // missing, it is shown.
        lblDetailTitleLastValidTime.setVisible(shouldShowLastValidUpdateTime());
        lblDetailTitleLastValidTime.setValue(lastValidUpdateTime);
        lblDetailTitleStatus.setValue(status);
        lblDetailTitleStatus.setSclass(statusSclass);
    }

    private void updateTimes(int deviceId) {
        logger.debug("Determinazione tempi di scansione");

        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

        // Reset so a device with no readable variables shows the empty-cell placeholder rather
        // than the previous device's times.
        lastUpdateTime = null;
        lastValidUpdateTime = null;

        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        // prende in considerazione soltanto i riferimenti globali delle variabili di cui l'utente ha abilitate alla lettura
        for (String globalId : xvarService.getGlobalIds(deviceId, true)) {
            Data vd = dataBuffer.getData(globalId);

            // Keeps the latest time across all variables. A variable with a null time does not
            // lower the result.
            lastUpdateTime = mostRecent(lastUpdateTime, vd.getLastUpdateTime());
            lastValidUpdateTime = mostRecent(lastValidUpdateTime, vd.getLastValidUpdateTime());
        }
    }

    /**
     * Null-tolerant maximum: both null gives null, one null gives the other, and equal dates give
     * second.
     */
    private static Date mostRecent(Date first, Date second) {
        if (first == null) {
            return second;
        }
        return (second == null) ? first : ((first.after(second)) ? first : second);
    }

    private String getLastUpdateTimeLabel() {
        // A missing time shows the emptyCellValue label. Otherwise the date uses SHORT and the
        // time MEDIUM style.
        String time = (lastUpdateTime == null) ? Labels.getLabel("emptyCellValue") : DateUtils.toDateTimeString(
                lastUpdateTime,
                DateFormat.SHORT,
                DateFormat.MEDIUM);

        // The localized pattern must hold one specifier taking the time string, and any literal %
        // must be escaped, since it goes through String.format.
        String labelFormatter = Labels.getLabel("config.xvar.device.title.timeFormat");
        return String.format(labelFormatter, time);
    }

    private String getLastValidUpdateTimeLabel() {
        String time = (lastValidUpdateTime == null) ? Labels.getLabel("emptyCellValue") : DateUtils.toDateTimeString(
                lastValidUpdateTime,
                DateFormat.SHORT,
                DateFormat.MEDIUM);

        String labelFormatter = Labels.getLabel("config.xvar.device.title.lastValidTimeFormat");
        return String.format(labelFormatter, time);
    }

    /**
     * Returns true unless both times exist and are equal.
     */
    private boolean shouldShowLastValidUpdateTime() {
        if (lastValidUpdateTime != null &&
                lastUpdateTime != null &&
                lastValidUpdateTime.equals(lastUpdateTime)) {
            return false;
        }

        return true;
    }

    /**
     * A negative id means no device selected and gives an empty status.
     */
    private String getStatusLabel(int deviceId) {
        if (deviceId < 0) {
            return "";
        }

        boolean online = WebLoggerRegistry.get(DeviceStatus.class).getOnlineDeviceIds().contains(deviceId);
        return Labels.getLabel(online ? "config.xvar.device.title.deviceStatusOn" : "config.xvar.device.title.deviceStatusOff");
    }

    private String getStatusSclass(int deviceId) {
        if (deviceId < 0) {
            return "";
        }

        boolean online = WebLoggerRegistry.get(DeviceStatus.class).getOnlineDeviceIds().contains(deviceId);
        // Both attributes must be set on the status label, because the value is converted with
        // toString.
        return lblDetailTitleStatus.getAttribute(online ? "statusOnSClass" : "statusOffSClass").toString();
    }

    /**
     * Recupera la categoria del dispositivo associato alla variabile
     *
     * @param deviceId
     *            Identificativo del dispositivo a cui si riferisce la variabile
     * @return Categoria
     */
    public String getDeviceCategory(int deviceId) {
        if (deviceId < 0) {
            return "";
        }

        XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
        XmodService xmodCatalog = WebLoggerRegistry.get(XmodService.class);
        return xmodCatalog.getDeviceCategory(key);
    }

    /**
     * Recupera il modello del dispositivo associato alla variabile
     *
     * @param deviceId
     *            Identificativo del dispositivo a cui si riferisce la variabile
     * @return Modello
     */
    public String getDeviceModel(int deviceId) {
        if (deviceId < 0) {
            return "";
        }

        Device device = WebLoggerRegistry
                .get(XcfgService.class)
                .getDevice(deviceId);

        return DeviceUtils.getDeviceLabel(device);
    }

    /**
     * Recupera la descrizione del dispositivo associato alla variabile
     *
     * @param deviceId
     *            Identificativo del dispositivo a cui si riferisce la variabile
     * @return Descrizione
     */
    public String getDeviceName(int deviceId) {
        if (deviceId < 0) {
            return "";
        }

        // The id must name a device present in the configuration.
        return WebLoggerRegistry
                .get(XcfgService.class)
                .getDevice(deviceId)
                .getDescription();
    }
}
