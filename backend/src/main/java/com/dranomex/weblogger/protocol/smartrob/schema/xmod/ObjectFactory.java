/*
 * Registry JAXB uses to create the package's one bound type, Identifier, while unmarshalling
 * smartrob documents.
 */
package com.dranomex.weblogger.protocol.smartrob.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds the bound classes of this package through this registry. Each call returns a new,
 * empty instance.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Identifier createIdentifier() {
        return new Identifier();
    }

}
