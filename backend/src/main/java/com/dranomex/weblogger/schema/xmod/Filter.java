/*
 * Binds an element whose whole text content is the value, and gives it null-safe value equality
 * and a readable toString through the JAXB commons strategy. The type has no root element
 * annotation, so it is only read and written nested inside another element.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Java class for the filter complex type: a file name pattern (text content), e.g. *.nc.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filter", propOrder = {
    "value"
})
public class Filter implements ToString {

    // @XmlValue maps the element's text content to this field, and JAXB then allows only
    // attributes beside it, no child elements.
    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Equal when both values are equal strings or both are null; a null argument or an object of
    // any other type gives false.
    public boolean equals(Object object) {
        if (!(object instanceof Filter)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Filter that = ((Filter) object);
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            if (lhsValue!= null) {
                if (rhsValue!= null) {
                    if (!lhsValue.equals(rhsValue)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsValue!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Gives 31 plus the value's hash, or exactly 31 when the value is null, so equal filters hash
    // alike.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theValue;
            theValue = this.getValue();
            if (theValue!= null) {
                currentHashCode += theValue.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds the text with the shared JAXBToStringStrategy, starting with no locator.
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
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
