/*
 * JAXB-bound Variable subtype that adds one part attribute, with value-based equals and hashCode
 * and a toString that lists the inherited fields followed by part. equals and hashCode both chain
 * to Variable first, so two instances match only when the inherited fields and part all match.
 */
package com.dranomex.weblogger.protocol.kern.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Java class for the kernVariable complex type: the part of the balance reading (part)
 * this variable takes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "kernVariable")
public class KernVariable
    extends Variable
    implements ToString
{

    /**
     * The attribute is required in the schema, yet the field may still be null; equals and
     * hashCode treat null as a distinct value.
     */
    @XmlAttribute(name = "part", required = true)
    protected String part;

    public String getPart() {
        return part;
    }

    public void setPart(String value) {
        this.part = value;
    }

    public boolean equals(Object object) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(object instanceof KernVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final KernVariable that = ((KernVariable) object);
        {
            String lhsPart;
            lhsPart = this.getPart();
            String rhsPart;
            rhsPart = that.getPart();
            // Two nulls count as equal; exactly one null counts as different.
            if (lhsPart!= null) {
                if (rhsPart!= null) {
                    if (!lhsPart.equals(rhsPart)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPart!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Worked example: with super.hashCode() = h and part null, the result is (31 + h) * 31 =
        // 961 + 31h; a non-null part adds its String hash, and int overflow wraps.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String thePart;
            thePart = this.getPart();
            if (thePart!= null) {
                currentHashCode += thePart.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, so the text reads as the Variable fields and then part.
        super.appendFields(locator, buffer, strategy);
        {
            String thePart;
            thePart = this.getPart();
            strategy.appendField(locator, this, "part", buffer, thePart);
        }
        return buffer;
    }

}
