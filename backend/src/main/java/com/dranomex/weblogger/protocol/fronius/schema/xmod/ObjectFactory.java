package com.dranomex.weblogger.protocol.fronius.schema.xmod;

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
     * com.dranomex.weblogger.protocol.fronius.schema.xmod
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FroniusVariable }
     * 
     */
    public FroniusVariable createFroniusVariable() {
	// Each call returns a fresh variable whose hexCommand is null until set.
	return new FroniusVariable();
    }

}
