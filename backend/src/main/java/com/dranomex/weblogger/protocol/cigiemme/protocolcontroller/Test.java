/*
 * Parses a fixed GET_STATUS request, prints its command, type, command parameters and entries, and
 * then prints the raw text serialised again without the continuation flag.
 */
package com.dranomex.weblogger.protocol.cigiemme.protocolcontroller;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Classe di test per il parsing e la stampa di messaggi Cigiemme
 */
public class Test {

	public static void main(String[] args) {
		
	String raw = "<GET_STATUS><END_GET_STATUS>";
			
			CigiemmeMessage msg = CigiemmeMessage.parse(raw);
			
			System.out.println("Command:\t" + msg.getCommand());
			System.out.println("Type:\t\t" + (msg.isRequest() ? "Request" : "Response"));
			
			System.out.println("Command params:\t" + StringUtils.join(msg.getCommandParams(), ","));
			
			for (String key : msg.getEntries().keySet()) {
				// Each entry prints as "key = v1,v2", or just the key when its list is empty.
				System.out.println("Entry:\t\t" + key + (!((List) msg.getEntries().get(key)).isEmpty() ? " = " + StringUtils.join((Collection) msg.getEntries().get(key), ",") : ""));
			}
			
			System.out.println("-----------");
			
			System.out.println(CigiemmeMessage.getRawText(msg, false));
			
		
	}

}
