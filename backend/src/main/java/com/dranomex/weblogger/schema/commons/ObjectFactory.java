/*
 * Registry that JAXB consults to create empty instances of this package's bound classes, including
 * the nested map entry, before filling them from XML.
 */
package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public XmlHashMapType createXmlHashMapType() {
        return new XmlHashMapType();
    }

    public DbLogging createDbLogging() {
        return new DbLogging();
    }

    public Alarm createAlarm() {
        return new Alarm();
    }

    public XmlHashMapType.Entry createXmlHashMapTypeEntry() {
        return new XmlHashMapType.Entry();
    }

}
