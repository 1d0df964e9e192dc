/*
 * Holds the fixed paths of the per-interface configuration files and the network switch script,
 * plus the marker character that opens comment lines.
 */
package com.dranomex.weblogger.web.client.api.lan;

public class InterfacesFilesConstants {

    /**
     * InterfacesFilesManager writes this before the start and end lines and before the address
     * lines of a DHCP interface, and strips it again when reading them.
     */
    public static final String COMMENT = "#";
    public static final String ETH0_FILE = "/usr/local/bin/interfaces.eth0";
    public static final String WLAN0AP_FILE = "/usr/local/bin/interfaces.wlan0AP";
    public static final String WLAN0CL_FILE = "/usr/local/bin/interfaces.wlan0Cl";
    public static final String ETH1_FILE = "/usr/local/bin/interfaces.eth1";
    public static final String NET_SWITCH_SCRIPT_FILE = "/usr/local/bin/net_switch.sh";
    
}
