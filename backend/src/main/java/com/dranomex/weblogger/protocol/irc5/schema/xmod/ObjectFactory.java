/*
 * Factory that JAXB uses to create empty Irc5Variable objects for this package.
 */
package com.dranomex.weblogger.protocol.irc5.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Irc5Variable createIrc5Variable() {
        return new Irc5Variable();
    }

}
