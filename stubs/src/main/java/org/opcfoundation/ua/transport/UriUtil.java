/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * scheme and message format of an endpoint URL.
 */

package org.opcfoundation.ua.transport;

public final class UriUtil {

	public enum MessageFormat {
		Binary, Xml, Json
	}

	private UriUtil() {
	}

	/** the scheme, lower case ("opc.tcp", "https", ...) */
	public static String getTransportProtocol(String url) {
		int i = url.indexOf("://");
		return (i < 0 ? url : url.substring(0, i)).toLowerCase();
	}

	/** the binary encoding for the known schemes, else null */
	public static MessageFormat getMessageFormat(String url) {
		switch (getTransportProtocol(url)) {
		case "opc.tcp":
		case "opc.https":
		case "https":
		case "http":
			return MessageFormat.Binary;
		default:
			return null;
		}
	}
}
