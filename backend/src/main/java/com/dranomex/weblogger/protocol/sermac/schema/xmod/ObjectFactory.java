/*
 * Registry that JAXB uses to build Identifier and SermacVariable instances for the sermac package.
 */
package com.dranomex.weblogger.protocol.sermac.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public Identifier createIdentifier() {
		return new Identifier();
	}

	public SermacVariable createSermacVariable() {
		return new SermacVariable();
	}
}
