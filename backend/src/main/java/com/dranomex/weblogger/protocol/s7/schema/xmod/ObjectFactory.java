/*
 * JAXB registry whose single factory method hands out an empty S7Variable for unmarshalling.
 */
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public S7Variable createS7Variable() {
		return new S7Variable();
	}
}
