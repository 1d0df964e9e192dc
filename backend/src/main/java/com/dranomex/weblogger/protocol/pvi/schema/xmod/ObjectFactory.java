/*
 * JAXB registry for this package's factory methods; hands out new PviVariable instances with all
 * attributes unset.
 */
package com.dranomex.weblogger.protocol.pvi.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	public PviVariable createPviVariable() {
		return new PviVariable();
	}
}
