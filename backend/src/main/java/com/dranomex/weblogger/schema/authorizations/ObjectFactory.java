package com.dranomex.weblogger.schema.authorizations;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for this package.
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AuthorizationSet }
     * 
     */
    public AuthorizationSet createAuthorizationSet() {
        // JAXB finds this package's classes through this @XmlRegistry class. The new set has every
        // field null, and its lists are created only when their getters are first called.
        return new AuthorizationSet();
    }

    public AuthorizationList createAuthorizationList() {
        return new AuthorizationList();
    }
}
