/*
 * Purely textual check of dotted-decimal IPv4 strings, with no network access.
 */
package com.dranomex.weblogger.web.client.util;

/**
 * Utility per gli indirizzi IP.
 */
public class IPUtils {

	private IPUtils() { }

	/**
	 * Verifica che la stringa sia un indirizzo IPv4 in notazione decimale puntata
	 * (quattro numeri 0-255 separati da punti, es. "192.168.1.10"). Non viene fatta
	 * alcuna risoluzione DNS.
	 * @param ip indirizzo da verificare
	 * @return true se l'indirizzo e' ben formato
	 */
	public static boolean isValidIP(String ip) {
		if (ip == null) {
			return false;
		}
		// The limit -1 keeps trailing empty strings. For example, "1.2.3.4." splits into five
		// parts and is refused, whereas the default split would drop the last empty part and
		// accept it.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// Up to three digits allows leading zeros: "010" parses as 10. Signs and spaces fail
			// the digit loop, so parseInt never sees them and cannot throw.
			if (part.isEmpty() || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (part.charAt(i) < '0' || part.charAt(i) > '9') {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
