/*
 * Path and line prefixes for the wpa_supplicant configuration, shared by its creator and parser;
 * the quoted prefixes expect the value to end with a double quote.
 */
package com.dranomex.weblogger.web.client.api.lan.wpa;

public class WpaSupplicantConstants {

    public static final String WPA_CONFIG_FILE = "/etc/wpa_supplicant.conf";
    public static final String SSID_LINE_START = "ssid=\"";
    public static final String WEP_KEY_LINE_START = "wep_key0=\"";
    public static final String WPA_KEY_LINE_START = "psk=\"";
    public static final String KEY_MGMT_LINE_START = "key_mgmt=";
}
