/*
 * Holds the fixed strings used to recognize and build lines of the system network interfaces file,
 * and the name prefixes that sort interfaces into wired, wireless and VPN groups. Each line-start
 * constant ends in a space, so a name or value can be appended directly.
 */
package com.dranomex.weblogger.web.client.api.lan.interfaces;

import com.google.common.collect.Lists;

import java.util.List;

public class InterfaceFileConstants {
	
	public static final List<String> WIRED_INTERFACE_NAMES = Lists.newArrayList("eth", "p1p", "bond","usb");
	public static final List<String> WIRELESS_INTERFACE_NAMES = Lists.newArrayList("wlan");
	public static final List<String> VPN_INTERFACE_NAMES = Lists.newArrayList("tap", "tun");
		
    public static final String COMMENT = "#";
    public static final String NAMESERVER_LINE_START = "dns-nameservers ";
    public static final String NETWORK_INTERFACES_TEMPLATE = "/network/interfaces.template";
    /**
     * Together with MODE_LINE_END it frames a mode line such as iface eth0 inet static, where the
     * last word is DHCP_MODE or STATIC_MODE.
     */
    public static final String MODE_LINE_START = "iface ";
    public static final String MODE_LINE_END = " inet ";
    public static final String AUTO_LINE_START = "auto ";
    public static final String ADDRESS_LINE_START = "address ";
    public static final String NETMASK_LINE_START = "netmask ";
    public static final String GATEWAY_LINE_START = "gateway ";
    public static final String WPA_LINE = "wpa-conf /etc/wpa_supplicant.conf";
    public static final String DHCP_MODE = "dhcp";
    public static final String STATIC_MODE = "static";
    
	public static final String NET_CONFIG_FILE = "/etc/network/interfaces";

}
