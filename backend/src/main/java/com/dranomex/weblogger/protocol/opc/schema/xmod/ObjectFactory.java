package com.dranomex.weblogger.protocol.opc.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * generated in the com.dranomex.weblogger.protocol.opc.schema.xmod package. 
 * <p>
 * An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.protocol.opc.schema.xmod
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OpcVariable }
     *
     */
    public OpcVariable createOpcVariable() {
        // Each call returns a new instance with wrapper attributes null and namespace 0;
        // @XmlRegistry lets a JAXB context built for this package discover the opcVariable type.
        return new OpcVariable();
    }

}
