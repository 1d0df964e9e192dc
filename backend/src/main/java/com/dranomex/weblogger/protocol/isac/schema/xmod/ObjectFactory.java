/*
 * Factory that JAXB uses to create empty IsacVariable objects for this package.
 */
package com.dranomex.weblogger.protocol.isac.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public IsacVariable createIsacVariable() {
        return new IsacVariable();
    }

}
