/*
 * Prints the host, share and sub-folder that UrlUtils extracts from a fixed UNC path, then a fixed
 * message; it opens no connection.
 */
package com.dranomex.weblogger.protocol.rcitrubend.protocolcontroller;

import com.dranomex.weblogger.util.UrlUtils;

import java.io.IOException;

public class RemoteTest {
	public static void main(String[] args) throws IOException {
		String url="\\\\share-host.example\\TruBend_5170_B23_RCI";
		// Adesso cerco di deserializzare l'indirizzo della share folder
		String host = UrlUtils.getHost(url);
		String sharename = UrlUtils.getShareFolder(url);
		String subSharedDir = UrlUtils.getSubShareFolder(url);
		
		System.out.println("HOST:"+host);
		System.out.println("SHARE:"+sharename);
		System.out.println("SUB:"+subSharedDir);
		System.out.println("Connesso");
	}

	
}
