/*
 * Turns a list of interface settings into the lines of a wpa_supplicant configuration, one network
 * block per wireless adapter in client mode. createConfig walks the list in order and passes each
 * quoted value through checkQuotedValue before writing it. The lines are returned to the caller,
 * not written to disk.
 */
package com.dranomex.weblogger.web.client.api.lan.wpa;

import com.dranomex.weblogger.web.client.api.lan.NetInterfaceData;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpaSupplicantFileCreator {
    private static final Logger logger = LoggerFactory
        .getLogger(WpaSupplicantFileCreator.class);

    private static final String WPA_KEY_MGMT = "WPA-PSK";
    private static final String WEP_KEY_MGMT = "NONE";

    public static List<String> createConfig(List<NetInterfaceData> netConfig) {
        logger.debug("Creazione contenuto nuovo file wpa supplicant");
        List<String> textContent = Lists.newArrayList();
        for (NetInterfaceData netData : netConfig) {
            // Other adapters add nothing, so a list without a wireless client yields an empty
            // list.
            if (netData.isWirelessAdapter() && netData.isWirelessAdapterInClientMode()) {
                textContent.add("network={");
                textContent.add(WpaSupplicantConstants.SSID_LINE_START + checkQuotedValue(netData.getSsid()) + "\"");
                textContent.add(WpaSupplicantConstants.KEY_MGMT_LINE_START + netData.getKeyManagement());
                // WPA-PSK adds a psk line and NONE adds a wep_key0 line; any other key management
                // leaves the block without a key. getKeyManagement must not be null here, because
                // equals is called on it.
                if (netData.getKeyManagement().equals(WPA_KEY_MGMT)) {
                    textContent.add(WpaSupplicantConstants.WPA_KEY_LINE_START + checkQuotedValue(netData.getWifiPassword()) + "\"");
                } else if (netData.getKeyManagement().equals(WEP_KEY_MGMT)) {
                    textContent.add(WpaSupplicantConstants.WEP_KEY_LINE_START + checkQuotedValue(netData.getWifiPassword()) + "\"");
                }
                textContent.add("}");
            }

        }
        return textContent;

    }

    private static String checkQuotedValue(String value) {
        // A newline or carriage return would end the quoted value and start a new configuration
        // line, so such values are refused with IllegalArgumentException; null passes through and
        // is written as the text null.
        if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
            throw new IllegalArgumentException("Valore non valido per il file wpa supplicant");
        }
        return value;
    }

}
