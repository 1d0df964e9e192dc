/*
 * JAXB binding for the identifier element, whose text content becomes one string field; equals,
 * hashCode and toString all depend only on it.
 */
package com.dranomex.weblogger.protocol.comau.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element identifier: one text value that tells a message or a record apart, e.g.
 * key=value. The variables of this package hold a list of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "identifier")
public class Identifier implements ToString {

    // @XmlValue binds the element's text content, not an attribute or a child, to this field; it
    // stays null until set.
    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object object) {
        // Null and objects of other types fail the instanceof test before the identity check.
        if (!(object instanceof Identifier)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Identifier that = ((Identifier) object);
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            // Null-safe: both null counts as equal, exactly one null as unequal, and otherwise
            // String.equals compares the two exactly.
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

    public int hashCode() {
        int currentHashCode = 1;
        // Starts from 31 and adds the value's hash when present: value "id" (hash 3355) gives
        // 3386, and a null value gives 31.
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

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Uses the JAXB strategy with a null locator for the root; append brackets appendFields
        // between the strategy's start and end markers.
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
            // Appended even when null; the strategy chooses how a missing value is shown.
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
