/*
 * Provides a deprecated command-line entry point that only assigns three local name strings, then
 * returns.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

public class StartScanner {

	@Deprecated
	public static void main(String[] args) throws Exception {
	
		//Plc name
		String methodPadre	=	"MyDevice";
		String methodName	=	"MyMethod";
		String valueVariantName = "EnabledState";
		
	}

}
