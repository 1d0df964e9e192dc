/*
 * Registry that JAXB consults to create FroniusSCVariable instances when unmarshalling this
 * package's XML.
 */
package com.dranomex.weblogger.protocol.froniussc.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public FroniusSCVariable createFroniusSCVariable() {
        return new FroniusSCVariable();
    }
}
