package com.dranomex.weblogger.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

/**
 * Splits web URLs on "/" and network-drive paths on "\" into protocol, host, port and path by
 * plain string search; nothing is validated.
 */
public class UrlUtils {

	private static final String PROTOCOL_SEPARATOR = "://";
	private static final String PATH_SEPARATOR = "/";
	private static final String BACKPATH_SEPARATOR = "\\";
	private static final String NET_HOST_PREFIX = "\\\\";
	/**
	 * The colon between host and port.
	 */
	private static final String DOUBLE_DOTS = ":";

	public static String addHttpOrHttpsToUrl(Object urlParam) {
		String url = (urlParam != null ? String.valueOf(urlParam) : "");
		url = (!url.startsWith("http") ? (url.contains(":443") ? "https://" + url : "http://" + url) : url);
		return url;
	}

	private static boolean isWebUrl(String url) {
		if (url != null) {
			// Any "/", "www" or "://" marks a web URL, and everything else is parsed as a
			// network-drive path. So "\\srv\share/x" takes the web branch.
			return (url.contains(PATH_SEPARATOR) || url.contains("www") || url.contains(PROTOCOL_SEPARATOR));
		}
		return false;
	}

	/**
	 * Restituisce il protocollo della url <br/>
	 * (es.:<br/>
	 * http://www.test.com:443/myapp/index.html -> http<br/>
	 * https://www.test.com:443/myapp/index.html -> https<br/>
	 * www.test.com:443/myapp/index.html -> null)<br/>
	 * 
	 * @param url
	 * @return protocollo o null in caso di url malformata
	 */
	public static String getProtocol(String url) {
		if (url != null) {
			if (url.contains(PROTOCOL_SEPARATOR)) {
				return url.substring(0, url.indexOf(PROTOCOL_SEPARATOR));
			}
		}
		return null;
	}

	/**
	 * Restituisce l'host della url (es.: www.test.com)
	 * 
	 * @param url
	 * @return host oppure null se la url è null
	 */
	public static String getHost(String url) {
		if (url != null) {
			if (isWebUrl(url)) {
				if (url.contains(PROTOCOL_SEPARATOR)) {
					url = url.substring(url.indexOf(PROTOCOL_SEPARATOR) + PROTOCOL_SEPARATOR.length());
				}
				String domain = (url.indexOf(PATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(PATH_SEPARATOR)) : url);
				if (domain.contains(DOUBLE_DOTS)) {
					domain = domain.substring(0, domain.indexOf(DOUBLE_DOTS));
				}
				return domain;
			}
			// network drive
			if (url.contains(NET_HOST_PREFIX)) {
				url = url.substring(url.indexOf(NET_HOST_PREFIX) + NET_HOST_PREFIX.length());
			}
			String domain = (url.indexOf(BACKPATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(BACKPATH_SEPARATOR)) : url);
			if (domain.contains(DOUBLE_DOTS)) {
				domain = domain.substring(0, domain.indexOf(DOUBLE_DOTS));
			}
			return domain;
		}
		return null;
	}

	/**
	 * Restituisce la porta della url (es.: 9090 , null se la porta non è definita o la url è malformata)
	 * 
	 * @param url
	 * @return porta (numerica) oppure null se assente
	 */
	public static Integer getPort(String url) {
		if (url != null) {
			if (isWebUrl(url)) {
				if (url.contains(PROTOCOL_SEPARATOR)) {
					url = url.substring(url.indexOf(PROTOCOL_SEPARATOR) + PROTOCOL_SEPARATOR.length());
				}
				String domain = (url.indexOf(PATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(PATH_SEPARATOR)) : url);
				if (domain.contains(DOUBLE_DOTS)) {
					try {
						// Text after the first colon must parse as an int or null is returned, so
						// "h:abc" gives null. The value is not checked against the port range.
						return Integer.parseInt(domain.substring(domain.indexOf(DOUBLE_DOTS) + 1));
					} catch (Exception e) {
						return null;
					}
				}
			} else {
				// network drive
				if (url.contains(NET_HOST_PREFIX)) {
					url = url.substring(url.indexOf(NET_HOST_PREFIX) + NET_HOST_PREFIX.length());
				}
				String domain = (url.indexOf(BACKPATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(BACKPATH_SEPARATOR)) : url);
				if (domain.contains(DOUBLE_DOTS)) {
					try {
						return Integer.parseInt(domain.substring(domain.indexOf(DOUBLE_DOTS) + 1));
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Restituisce lo uri della url (es.: myapp/index.html , null se assente o la url è malformata)
	 * 
	 * @param url
	 * @return uri oppure null se assente
	 */
	public static String getUri(String url) {
		if (url != null) {
			if (isWebUrl(url)) {
				if (url.contains(PROTOCOL_SEPARATOR)) {
					url = url.substring(url.indexOf(PROTOCOL_SEPARATOR) + PROTOCOL_SEPARATOR.length());
				}
				if (url.contains(PATH_SEPARATOR)) {
					return (!StringUtils.isEmpty(url.substring(url.indexOf(PATH_SEPARATOR) + 1))) ? url.substring(url.indexOf(PATH_SEPARATOR) + 1) : null;
				}
			} else {
				// network drive
				if (url.contains(NET_HOST_PREFIX)) {
					url = url.substring(url.indexOf(NET_HOST_PREFIX) + NET_HOST_PREFIX.length());
				}
				if (url.contains(BACKPATH_SEPARATOR)) {
					// Same rule with "\": "\\srv\share\f" -> "share\f".
					return (!StringUtils.isEmpty(url.substring(url.indexOf(BACKPATH_SEPARATOR) + 1))) ? url.substring(url.indexOf(BACKPATH_SEPARATOR) + 1) : null;
				}
			}
		}
		return null;
	}

	/**
	 * In base all'host della url (es.: www.test.com) restituisce l'indirizzo IP (es.: 203.0.113.1) mediante un DNS query OPPURE null se la <br/>
	 * url è malformata. <br/>
	 * In caso di host IP ritorna l'IP stesso. <br/>
	 * Altre info su {@link InetAddress#getByName(String)}
	 * 
	 * @param url
	 * @return host address oppure null
	 */
	public static String resolveHostname(String url) {
		if (url != null) {
			String host = null;
			if (isWebUrl(url)) {
				if (url.contains(PROTOCOL_SEPARATOR)) {
					url = url.substring(url.indexOf(PROTOCOL_SEPARATOR) + PROTOCOL_SEPARATOR.length());
				}
				host = (url.indexOf(PATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(PATH_SEPARATOR)) : url);
				if (host.contains(DOUBLE_DOTS)) {
					host = host.substring(0, host.indexOf(DOUBLE_DOTS));
				}
			} else {
				// network drive
				if (url.contains(NET_HOST_PREFIX)) {
					url = url.substring(url.indexOf(NET_HOST_PREFIX) + NET_HOST_PREFIX.length());
				}
				host = (url.indexOf(BACKPATH_SEPARATOR) >= 0 ? url.substring(0, url.indexOf(BACKPATH_SEPARATOR)) : url);
				if (host.contains(DOUBLE_DOTS)) {
					host = host.substring(0, host.indexOf(DOUBLE_DOTS));
				}
			}
			InetAddress address;
			try {
				// A name triggers a DNS lookup that may block, and an IP literal comes back
				// unchanged. Only UnknownHostException maps to null.
				address = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				return null;
			}
			return address.getHostAddress();
		}
		return null;
	}

	/**
	 * Restutuisce il nome della cartella di share (primo elemento dello uri)
	 * 
	 * @param url
	 * @return nome della share oppure null se assente
	 */
	public static String getShareFolder(String url) {
		if (url != null) {
			String uri = getUri(url);
			if (isWebUrl(url)) {
				if (uri != null) {
					return uri.contains(PATH_SEPARATOR) ? uri.substring(0, uri.indexOf(PATH_SEPARATOR)) : uri;
				}
			} else {
				if (uri != null) {
					return uri.contains(BACKPATH_SEPARATOR) ? uri.substring(0, uri.indexOf(BACKPATH_SEPARATOR)) : uri;
				}
			}
		}
		return null;
	}

	/**
	 * Restituisce la sub-share (uri - share) (es.: bu/iw/ad/foo.zlc)
	 * 
	 * @param url
	 * @return sub-share oppure null se assente
	 */
	public static String getSubShareFolder(String url) {
		if (url != null) {
			String uri = getUri(url);
			String shareName = getShareFolder(url);
			if (isWebUrl(url)) {
				if (uri != null && shareName != null) {
					uri = uri.substring(shareName.length());
					// "share/a/b" -> "a/b"; a URI that is only the share gives null.
					uri = uri.startsWith(PATH_SEPARATOR) ? uri.substring(1) : uri;
					return !StringUtils.isEmpty(uri) ? uri : null;
				}
			} else {
				if (uri != null && shareName != null) {
					uri = uri.substring(shareName.length());
					uri = uri.startsWith(BACKPATH_SEPARATOR) ? uri.substring(1) : uri;
					return !StringUtils.isEmpty(uri) ? uri : null;
				}
			}
		}
		return null;
	}
}
