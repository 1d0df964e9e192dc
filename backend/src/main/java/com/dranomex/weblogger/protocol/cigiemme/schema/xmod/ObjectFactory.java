package com.dranomex.weblogger.protocol.cigiemme.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each class contained in package.
 * 
 * <p>An ObjectFactory allows you to programatically create instances of the Java representation for XML content. The method
 * of this class are used to create new instances of the Java representation for the XML content. The Java representation
 * of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions,
 * element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create instance of {@link CigiemmeVariable}.
     * 
     * @return
     *         possible object is
     *         {@link CigiemmeVariable }
     *
     */
    public CigiemmeVariable createCigiemmeVariable() {
        // JAXB finds this @XmlRegistry class when a context is built from the package and uses
        // this method to instantiate the type. Every field starts out null, so getIndex reads 0.
        return new CigiemmeVariable();
    }

}
