/*
 * Registers with JAXB, through the XmlRegistry marker, one factory method for each of the four
 * element classes here; each method returns a new empty instance.
 */
package com.dranomex.weblogger.schema.xvvar;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Xvvars createXvvars() {
        return new Xvvars();
    }

    public Xvvar createXvvar() {
        return new Xvvar();
    }

    public Label createLabel() {
        return new Label();
    }

    public Description createDescription() {
        return new Description();
    }

}
