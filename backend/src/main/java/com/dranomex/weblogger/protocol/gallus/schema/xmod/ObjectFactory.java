/*
 * Registry that JAXB consults to create GallusVariable instances when unmarshalling this package's
 * XML.
 */
package com.dranomex.weblogger.protocol.gallus.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public GallusVariable createGallusVariable() {
        return new GallusVariable();
    }
}
