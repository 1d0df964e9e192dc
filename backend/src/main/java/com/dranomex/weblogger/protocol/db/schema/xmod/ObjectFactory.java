/*
 * Registry that JAXB uses to make new, empty DbVariable objects before filling them from this
 * package's dbVariable elements.
 */
package com.dranomex.weblogger.protocol.db.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds the bound classes of this package through this registry. Each call returns a new,
 * empty instance.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public DbVariable createDbVariable() {
        return new DbVariable();
    }

}
