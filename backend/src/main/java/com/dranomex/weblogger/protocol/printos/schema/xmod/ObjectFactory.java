/*
 * JAXB registry for this package's factory methods; hands out new PrintosVariable instances with
 * every attribute unset.
 */
package com.dranomex.weblogger.protocol.printos.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	public PrintosVariable createPrintosVariable() {
		return new PrintosVariable();
	}
}
