/*
 * JAXB registry that lets the binding context create empty MtconnectVariable instances.
 */
package com.dranomex.weblogger.protocol.mtconnect.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public MtconnectVariable createMtconnectVariable() {
        return new MtconnectVariable();
    }

}
