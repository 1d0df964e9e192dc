/*
 * Six constants: root, domain, user, password, server address and server port.
 */
package com.dranomex.weblogger.partprogrammanager;

public enum XMOD_REQUIRED_PARAM {
	ROOT,DOMAIN,USER,PASSWORD,SERVER_ADDRESS,SERVER_PORT
}
