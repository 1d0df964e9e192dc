package com.dranomex.weblogger.protocol.siemens.requests;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;

import com.hierynomus.smbj.auth.AuthenticationContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class Test {
	/**
	 * Returns the text before the first "://", e.g. "opc.tcp" for the sample URL, and null when
	 * there is no such separator.
	 */
	public static String getProtocol(String url) {
		if(url != null) {
			if(url.contains("://")) {
				return url.substring(0, url.indexOf("://"));
			}
		}
		return null;
	}
	
	public static String getHost(String url) {
		if(url != null) {
			if(url.contains("://")) {
				url = url.substring(url.indexOf("://") + 3);
			}
			// The literal "\\\\" is two backslashes, so a UNC-style "\\host\share" is stripped
			// down to "host".
			if(url.contains("\\\\")) {
				url = url.substring(url.indexOf("\\\\") + 2);
				if(url.contains("\\")) {
					url = url.substring(0, url.indexOf("\\"));
				}
			}
			String domain = (url.indexOf("/") >= 0)? url.substring(0,url.indexOf("/")) : url;
			if(domain.contains(":")) {
				domain =  domain.substring(0, domain.indexOf(":"));
			}
			return domain;
		}
		return null;
	}
	
	public static int getPort(String url, Integer defaultPort) {
		// Starts from defaultPort, or 80 when it is null; text after ":" that does not parse keeps
		// this value, so "host:abc" gives 80.
		int port = (defaultPort != null)? defaultPort: 80;
		if(url != null) {
			if(url.contains("://")) {
				url = url.substring(url.indexOf("://") + 3);
			}
			// Unlike getHost, text after a single backslash is not cut here, so only a ":" before
			// the first "/" is read as the port.
			if(url.contains("\\\\")) {
				url = url.substring(url.indexOf("\\\\") + 2);
			}
			String domain = (url.indexOf("/") >= 0)? url.substring(0,url.indexOf("/")) : url;
			if(domain.contains(":")) {
				try{
					port = Integer.parseInt(domain.substring(domain.indexOf(":") + 1));
				}catch(Exception e) {}
			}
		}
		return port;
	}
	
	/**
	 * Returns everything after the first "/" following the host, e.g. "prova/prova2/"; null when
	 * there is no "/" or nothing follows it.
	 */
	public static String getUri(String url) {
		if(url != null) {
			if(url.contains("://")) {
				url = url.substring(url.indexOf("://") + 3);
			}
			if(url.contains("\\\\")) {
				url = url.substring(url.indexOf("\\\\") + 2);
			}
			if(url.contains("/")) {
				// A URL ending right after the "/", such as "host/", gives null rather than an
				// empty string.
				return (!StringUtils.isEmpty(url.substring(url.indexOf("/") + 1)))? url.substring(url.indexOf("/") + 1): null;
			}
		}
		return null;
	}
	
	public static String getShareFolder(String url) {
		if(url != null) {
			String uri = getUri(url);
			if(uri != null) {
				// Only the first path segment is kept, so "prova/prova2/" gives "prova".
				return (uri.contains("/"))? uri.substring(0, uri.indexOf("/")): uri;
			}
		}
		return null;
	}
	
	/**
	 * Does a name lookup and returns the address as text; an unresolvable host returns null
	 * instead of throwing.
	 */
	public static String resolveHostname(String url) {
		if(url != null) {
			if(url.contains("://")) {
				url = url.substring(url.indexOf("://") + 3);
			}
			if(url.contains("\\\\")) {
				url = url.substring(url.indexOf("\\\\") + 2);
			}
			// This applies the same host cuts as getHost, so the lookup gets a name without
			// scheme, path, share or port.
			String host = (url.indexOf("/") >= 0)? url.substring(0,url.indexOf("/")) : url;
			if(host.contains("\\")) {
				host = host.substring(0, host.indexOf("\\"));
			}
			if(host.contains(":")) {
				host =  host.substring(0, host.indexOf(":"));
			}
			InetAddress address = null;
			try {
				System.out.println(host);
				address = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return null;
			}
			System.out.println(address.getHostAddress());
			return address.getHostAddress();
		}
		return null;
	}
	
	public static void main(String[] args) throws IOException, URISyntaxException {
		String url = "opc.tcp://www.google.com:88/prova/prova2/";
		System.out.println("PROTOCOL:" + getProtocol(url));
		System.out.println("HOST:" + getHost(url));
		System.out.println("PORT:" + getPort(url, null));
		System.out.println("URI:" + getUri(url));
		System.out.println("SHARENAME:" + getShareFolder(url));
		System.out.println("RESOLVE:" + resolveHostname(url));
		
		
		
		AuthenticationContext authenticationContext = null;
		authenticationContext = new AuthenticationContext("demo_user", "<password>".toCharArray(), "");
		SmbConnection sharedConnection = new SmbConnection("192.168.1.150", "Users",authenticationContext);
		// The directory path is given relative to the share named in the connection.
		SmbDirectory dir = new SmbDirectory(sharedConnection, "demo_user\\Postman");
		System.out.println(dir.getName());
		// Each subdirectory's SMB path is printed first, then each file's, so the two kinds stay
		// grouped in the output.
		dir.getDirectories().forEach(subdir -> {
			System.out.println(subdir.getSmbPath());
		});
		dir.getFiles().forEach(file -> {
			System.out.println(file.getSmbPath());
		});
		
	}
}
