package com.dranomex.weblogger.protocol.focas.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the package.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.dranomex.weblogger.protocol.focas.schema.xmod
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FocasVariable }
     * 
     */
    public FocasVariable createFocasVariable() {
	// Each call returns a fresh variable with every attribute unset, so path reads 1, channel
	// reads 0 and the strings are null.
	return new FocasVariable();
    }

}
