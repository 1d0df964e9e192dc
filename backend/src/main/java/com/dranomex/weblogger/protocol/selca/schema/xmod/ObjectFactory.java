/*
 * Registry that JAXB uses to create SelcaVariable instances for this package.
 */
package com.dranomex.weblogger.protocol.selca.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public SelcaVariable createSelcaVariable() {
		return new SelcaVariable();
	}

}
