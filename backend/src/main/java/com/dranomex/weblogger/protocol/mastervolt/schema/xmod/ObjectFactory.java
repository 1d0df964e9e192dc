/*
 * JAXB registry whose factory method returns a new, empty MastervoltVariable for unmarshalling or
 * manual construction.
 */
package com.dranomex.weblogger.protocol.mastervolt.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * The new instance has hexCommand, phase and bit null and every int field 0.
     */
    public MastervoltVariable createMastervoltVariable() {
        return new MastervoltVariable();
    }

}
