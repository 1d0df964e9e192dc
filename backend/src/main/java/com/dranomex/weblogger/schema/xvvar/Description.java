/*
 * Binds a description XML element with JAXB: the element's text is kept in value and its key
 * attribute in key, and JAXB reads and writes both fields directly. equals and hashCode work field
 * by field, with null treated as a value of its own, so instances behave consistently as keys in
 * sets and maps. toString prints both fields through a jaxb2-commons ToStringStrategy, going
 * through append and then appendFields.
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
 * FIELD access makes JAXB use the fields rather than the getters. propOrder names only value
 * because key is an attribute, and attributes have no place in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "description")
public class Description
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

    // The instanceof test also rejects null, and it lets a subclass instance compare equal when
    // both fields match. Each of value and key matches when both sides are null or both strings
    // are equal, and the first mismatch returns false.
    public boolean equals(Object object) {
        if (!(object instanceof Description)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Description that = ((Description) object);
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

    // Starts at 1, then for each field multiplies by 31 and adds the field's hash, with null
    // adding 0. For value "a" (hash 97) and key null this gives (31 + 97) * 31 = 3968; with both
    // fields null it gives 961.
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

    // Passes a null locator because printing starts at this object with no enclosing path. The
    // output format comes from the shared JAXBToStringStrategy instance.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Lets an enclosing object print this one into its own buffer: the strategy writes the
    // opening, appendFields adds the fields, and the strategy writes the close. It returns the
    // same buffer so calls can be chained.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes value first and then key, handing the raw values to the strategy, which decides how a
    // null is shown.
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
