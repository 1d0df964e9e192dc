/*
 * JAXB registry whose factory method returns a new, empty MecmaticaVariable.
 */
package com.dranomex.weblogger.protocol.mecmatica.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * The new instance has every field null, so getIdx returns -1, getPath 1 and getChannel 0.
     */
    public MecmaticaVariable createMecmaticaVariable() {
        return new MecmaticaVariable();
    }

}
