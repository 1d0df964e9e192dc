/*
 * Binds a label XML element with JAXB: the element's text goes to value and its key attribute to
 * key, and both are read and written through the fields. equals and hashCode compare and mix the
 * same two fields, with null treated as a value of its own, which keeps the two methods consistent
 * for use in sets and maps. toString, append and appendFields print value and then key through a
 * jaxb2-commons ToStringStrategy.
 */
package com.dranomex.weblogger.schema.xvvar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * With FIELD access JAXB binds the two fields directly. Only value appears in propOrder, since the
 * key attribute has no position among elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "label")
public class Label
    implements ToString
{

    @XmlValue
    protected String value;
    @XmlAttribute(name = "key")
    protected String key;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    // Null fails the instanceof test and returns false. A field pair matches when both sides are
    // null or both strings are equal, and the first mismatch ends the check.
    public boolean equals(Object object) {
        if (!(object instanceof Label)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Label that = ((Label) object);
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            if (lhsValue!= null) {
                if (rhsValue == null) {
                    return false;
                }
                if (!lhsValue.equals(rhsValue)) {
                    return false;
                }
            } else {
                if (rhsValue!= null) {
                    return false;
                }
            }
        }
        {
            String lhsKey;
            lhsKey = this.getKey();
            String rhsKey;
            rhsKey = that.getKey();
            if (lhsKey!= null) {
                if (rhsKey == null) {
                    return false;
                }
                if (!lhsKey.equals(rhsKey)) {
                    return false;
                }
            } else {
                if (rhsKey!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Folds the fields with a multiplier of 31, starting from 1, with null adding 0. For value
    // null and key "k" (hash 107) the result is 31 * 31 + 107 = 1068.
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theValue;
            theValue = this.getValue();
            if (theValue!= null) {
                currentHashCode += theValue.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theKey;
            theKey = this.getKey();
            if (theKey!= null) {
                currentHashCode += theKey.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds a new buffer and starts printing with no parent locator, using the shared
    // JAXBToStringStrategy instance.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the opening, the fields and the close into the caller's buffer, then returns that
    // buffer so callers can chain.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // value is written before key, and null values go to the strategy unchanged.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            String theKey;
            theKey = this.getKey();
            strategy.appendField(locator, this, "key", buffer, theKey);
        }
        return buffer;
    }

}
