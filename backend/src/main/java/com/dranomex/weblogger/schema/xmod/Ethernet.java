/*
 * Binds an "ethernet" element that carries a single required boolean attribute, "supported", and
 * gives it value-based equals and hashCode plus a toString built through the JAXB to-string
 * strategy, following the same pattern as the other schema classes in the package.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ethernet")
public class Ethernet implements ToString
{

    /**
     * As a primitive the flag defaults to false, so an element with no supported attribute
     * unmarshals to an object equal to one with supported set to false.
     */
    @XmlAttribute(name = "supported", required = true)
    protected boolean supported;

    public boolean isSupported()
    {
        return supported;
    }

    public void setSupported(boolean value)
    {
        this.supported = value;
    }

    /**
     * The instanceof test also rejects null; with one primitive field, equality reduces to both
     * objects having the same supported flag.
     */
    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof Ethernet))
        {
            return false;
        }
        if (this == object)
        {
            return true;
        }
        final Ethernet that = ((Ethernet) object);
        {
            boolean lhsSupported;
            lhsSupported = this.isSupported();
            boolean rhsSupported;
            rhsSupported = that.isSupported();
            if (lhsSupported != rhsSupported) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int currentHashCode = 1;
        {
            // Uses the same 1231 and 1237 constants as Boolean.hashCode: true gives 1*31+1231 =
            // 1262 and false gives 1*31+1237 = 1268.
            currentHashCode = (currentHashCode* 31);
            boolean theSupported;
            theSupported = this.isSupported();
            currentHashCode += (theSupported? 1231 : 1237);
        }
        return currentHashCode;
    }

    @Override
    public String toString()
    {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        {
            boolean theSupported;
            theSupported = this.isSupported();
            // The primitive is autoboxed into a Boolean for the strategy's generic appendField
            // overload.
            strategy.appendField(locator, this, "supported", buffer, theSupported);
        }
        return buffer;
    }

}
