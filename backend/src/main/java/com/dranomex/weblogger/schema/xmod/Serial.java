/*
 * Maps the serial XML element to an object with one required boolean attribute, supported. The
 * field is a primitive, so it holds false until it is set or unmarshalled and can never be null.
 * For that reason equals and hashCode compare and hash it directly, with no null checks. toString
 * goes through the JAXB toString strategy, which calls back into append and appendFields.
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

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute ref="{}supported use="required""/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "serial")
public class Serial implements ToString {

    /**
     * A primitive boolean, so a newly constructed instance reports false before setSupported is
     * called.
     */
    @XmlAttribute(name = "supported", required = true)
    protected boolean supported;

    /**
     * Gets the value of the supported property.
     * 
     */
    public boolean isSupported() {
        return supported;
    }

    /**
     * Sets the value of the supported property.
     * 
     */
    public void setSupported(boolean value) {
        this.supported = value;
    }

    /**
     * Rejects non-Serial objects, including null, before the identity check, then compares the
     * single flag.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Serial)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Serial that = ((Serial) object);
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

    /**
     * Uses the same constants as Boolean.hashCode: true gives 1*31+1231 = 1262 and false gives
     * 1*31+1237 = 1268, so the two states always hash differently.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            boolean theSupported;
            theSupported = this.isSupported();
            currentHashCode += (theSupported ? 1231 : 1237);
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Surrounds the field output with the strategy's start and end markers and returns the same
     * buffer it was given.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            boolean theSupported;
            theSupported = this.isSupported();
            // Labels the flag with its XML attribute name.
            strategy.appendField(locator, this, "supported", buffer, theSupported);
        }
        return buffer;
    }

}
