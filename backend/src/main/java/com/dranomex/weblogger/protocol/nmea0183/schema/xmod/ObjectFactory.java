package com.dranomex.weblogger.protocol.nmea0183.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.dranomex.weblogger.protocol.nmea0183.schema.xmod package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of
 * the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.protocol.nmea0183.schema.xmod
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Nmea0183Variable }
     * 
     */
    public Nmea0183Variable createNmea0183Variable() {
        // Returns a fresh instance each time, with every attribute unset. The @XmlRegistry mark
        // lets a JAXB context built from this package find the type.
        return new Nmea0183Variable();
    }

}
