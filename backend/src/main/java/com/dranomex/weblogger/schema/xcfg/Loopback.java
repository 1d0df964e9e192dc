/*
 * JAXB class for the loopback netport variant. It declares no fields, so equals, hashCode and
 * toString defer to Netport after a type check, and the text form uses the JAXB string strategy.
 */
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Binds the XML type loopback, the port of the devices that have no real connection: their
 * writes go to the dummy write queue. It adds no attribute to netport.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loopback")
public class Loopback
    extends Netport
    implements ToString
{

    public boolean equals(Object object) {
        // The instanceof test runs first, so an EthernetPort or Simulation with the same Netport
        // values is still unequal to a Loopback.
        if (!(object instanceof Loopback)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Starting from 1, the hash is 31 plus Netport's hash, which keeps it consistent with
        // equals as long as Netport's methods agree.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        return currentHashCode;
    }

    public String toString() {
        // Builds the text through append with a null locator, so the result is start marker,
        // Netport fields, end marker.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The order of the three calls sets the layout of the text; appendFields must stay between
        // the markers.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Only Netport's fields are written, since this class has none.
        super.appendFields(locator, buffer, strategy);
        return buffer;
    }

}
