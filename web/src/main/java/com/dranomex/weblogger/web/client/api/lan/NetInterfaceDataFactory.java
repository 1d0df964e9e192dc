/*
 * Builds a NetInterfaceData snapshot from a live NetworkInterface: up state and its label, one
 * chosen address, a description, the wireless flag, the MAC text and the netmask. The address and
 * netmask both come from the same entry picked by getAddress, which prefers the first IPv4 one.
 * Where a value can't be read, the field gets a localized placeholder label instead of an
 * exception.
 */
package com.dranomex.weblogger.web.client.api.lan;

import com.dranomex.weblogger.web.client.api.lan.interfaces.InterfaceFileConstants;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.zkoss.util.resource.Labels;

public class NetInterfaceDataFactory {

	public static NetInterfaceData create(NetworkInterface networkInterface) {
		NetInterfaceData data = new NetInterfaceData();
		// A SocketException from isUp is swallowed, leaving active and the state label as
		// NetInterfaceData starts them.
		try {
			boolean up = networkInterface.isUp();
			data.setActive(up);
			data.setStateLabel(up ? Labels.getLabel("config.communication.stateActive") : Labels.getLabel("config.communication.stateInactive"));
		} catch (SocketException e) {
		}
		data.setAddress(getAddressString(networkInterface));
		// On Linux the description comes from name prefixes, and a name that matches no prefix
		// list gets an empty description. On other systems the OS display name is used.
		if (SystemUtils.IS_OS_LINUX) {
			String description = "";
			String interfaceName = networkInterface.getName();
			if (containsStartsWith(interfaceName, InterfaceFileConstants.WIRED_INTERFACE_NAMES)) {
				description = Labels.getLabel("config.communication.wired") + " - " + interfaceName;
			} else if (containsStartsWith(interfaceName, InterfaceFileConstants.VPN_INTERFACE_NAMES)) {
				description = Labels.getLabel("config.communication.vpn") + " - " + interfaceName;
			} else if (containsStartsWith(interfaceName, InterfaceFileConstants.WIRELESS_INTERFACE_NAMES)) {
				description = Labels.getLabel("config.communication.wireless") + " - " + interfaceName;
			}
			data.setDescription(description);
		} else {
			data.setDescription(networkInterface.getDisplayName());
		}
		data.setName(networkInterface.getName());
		// The wireless flag is taken from the name prefix on every OS, not only on Linux.
		data.setWirelessAdapter(containsStartsWith(networkInterface.getName(), InterfaceFileConstants.WIRELESS_INTERFACE_NAMES));
		data.setMacAddress(getMacString(networkInterface));
		data.setNetmask(getNetmaskString(networkInterface));
		return data;
	}

	private static boolean containsStartsWith(String word, List<String> prefixes) {
		for (String prefix : prefixes) {
			if (word.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first IPv4 entry, otherwise the first entry of any kind, otherwise null when the
	 * interface lists no addresses.
	 */
	private static InterfaceAddress getAddress(NetworkInterface networkInterface) {
		List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
		for (InterfaceAddress ia : addresses) {
			if (ia.getAddress() instanceof Inet4Address) {
				return ia;
			}
		}
		return addresses.size() > 0 ? addresses.get(0) : null;
	}

	private static String getAddressString(NetworkInterface networkInterface) {
		InterfaceAddress ia = getAddress(networkInterface);
		if ((ia != null) && (ia.getAddress() != null)) {
			InetAddress address = ia.getAddress();
			if (address instanceof Inet4Address) {
				return ((Inet4Address) address).getHostAddress();
			} else if (address instanceof Inet6Address) {
				return ((Inet6Address) address).getHostAddress();
			} else {
				// Reached only for an address that is neither IPv4 nor IPv6; its raw bytes are
				// printed dotted by toString.
				return toString(address.getAddress());
			}
		} else {
			// The same label is used both when no address entry exists and when the entry has no
			// InetAddress.
			return Labels.getLabel("config.communication.noAddress");
		}
	}

	private static String getNetmaskString(NetworkInterface networkInterface) {
		InterfaceAddress ia = getAddress(networkInterface);
		if ((ia != null) && (ia.getAddress() != null)) {
			try {
				return new SubnetUtils(ia.getAddress().getHostAddress() + "/" + ia.getNetworkPrefixLength()).getInfo().getNetmask();
			} catch (Exception ex) {
				// La subnet puo' essere uno IPv6, la gestione e' diversa
				return Labels.getLabel("config.communication.noMask");
			}
		} else {
			return Labels.getLabel("config.communication.noMask");
		}
	}

	private static String getMacString(NetworkInterface networkInterface) {
		// Estrazione del MAC address della scheda di rete
		byte[] mac = null;
		try {
			mac = networkInterface.getHardwareAddress();
		} catch (SocketException e) {
		}
		// A null MAC, whether none was reported or the read failed, gives the noMAC label.
		if (mac == null) {
			return Labels.getLabel("config.communication.noMAC");
		}
		// Stampo il mac address
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			// Each byte becomes two uppercase hex digits and every byte after the first is
			// preceded by a colon, so bytes 0, 26 and -1 print as 00:1A:FF.
			sb.append(String.format("%s%02X", (i > 0) ? ":" : "", mac[i]));
		}
		return sb.toString();
	}

	/**
	 * Trasforma in stringa un IP V4
	 */
	private static String toString(byte[] segments) {
		// Joins each byte's value with dots and adds no dot after the last one.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			// Prende i singoli segmenti e li consideriamo come dipendenti da un
			// numero a 8 bit paar ad un byte
			int value = segments[i];
			if (value < 0) {
				value = 255 + value;
			}
			sb.append(value);
			if (i < segments.length - 1) {
				// Aggiunga del punto ai indirizzi ip
				sb.append(".");
			}
		}
		return sb.toString();
	}
}
