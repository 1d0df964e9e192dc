/*
 * Registry through which JAXB creates SerialVariable objects for this package.
 */
package com.dranomex.weblogger.protocol.serial.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


 public SerialVariable createSerialVariable() {
        return new SerialVariable();
    }

}
