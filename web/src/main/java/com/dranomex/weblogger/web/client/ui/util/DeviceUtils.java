package com.dranomex.weblogger.web.client.ui.util;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xcfg.Device;

import org.apache.commons.lang3.StringUtils;

/**
 * Utili riguardanti l'ambito degli apparati.
 *
 */
public abstract class DeviceUtils {

    /**
     * Restituisce un'etichetta facilmente presentabile all'utente, per un modello di dispositivi.
     * 
     * @param deviceType    descrittore del tipo di dispositivo
     * @return              vedi {@link DeviceUtils#getDeviceLabel(Device)}
     */
    public static String getDeviceLabel(XmodData deviceType) {
        // The format is supplier - model (version). For example, S, M and V give "S - M (V)". A
        // blank version drops the parentheses, and a null supplier or model shows as the text
        // null.
        StringBuilder sb = new StringBuilder();
        sb.append(deviceType.getSupplier()).append(" - ").append(deviceType.getModel());
        if (!StringUtils.isBlank(deviceType.getDeviceVersion())) {
            sb.append(" (").append(deviceType.getDeviceVersion()).append(")");
        }
        return sb.toString();
    }

    /**
     * Restituisce un'etichetta facilmente presentabile all'utente e unicamente identificativa di
     * un {@code Device}.
     * 
     * @param device    dispositivo di configurazione
     * @return          la stringa formata da <i>supplier</i> - <i>model</i> [(<i>version</i>)]
     */
    public static String getDeviceLabel(Device device) {
        // Same format as the XmodData overload, except that the version is read from getVersion.
        StringBuilder sb = new StringBuilder();
        sb.append(device.getSupplier()).append(" - ").append(device.getModel());
        if (!StringUtils.isBlank(device.getVersion())) {
            sb.append(" (").append(device.getVersion()).append(")");
        }
        return sb.toString();
    }

}
