/*
 * JAXB registry for this package's factory methods; hands out new ProgloveVariable instances with
 * all attributes unset.
 */
package com.dranomex.weblogger.protocol.proglove.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	public ProgloveVariable createProgloveVariable() {
		return new ProgloveVariable();
	}
}
