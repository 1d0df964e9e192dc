/*
 * Holds the ordered value entries of a decode element as a list of Value objects. The list is
 * created on first use by the getter, and callers fill it directly. equals, hashCode and
 * appendFields read the field without creating it and treat a null list the same as an empty one.
 * Every entry is compared and hashed through Value's own methods, and duplicate entries are kept
 * as given.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element decode: the table that turns a raw variable value (in) into its text (out).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "decode")
public class Decode implements ToString {

    // JAXB adds each value element here in document order. Required shapes the schema only, so a
    // decode without value children leaves this null.
    @XmlElement(required = true)
    protected List<Value> value;

    // Creates the list on first call and returns the live list; there is no setter.
    public List<Value> getValue() {
        if (value == null) {
            value = new ArrayList<Value>();
        }
        return this.value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Decode)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Decode that = ((Decode) object);
        {
            List<Value> lhsValue;
            // An empty list maps to null, so a Decode with no entries equals one whose list was
            // never created.
            lhsValue = ((this.value!= null)&&(!this.value.isEmpty())?this.getValue(): null);
            List<Value> rhsValue;
            rhsValue = ((that.value!= null)&&(!that.value.isEmpty())?that.getValue(): null);
            if (lhsValue!= null) {
                if (rhsValue!= null) {
                    // Order matters: the same entries in another order make two tables unequal.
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
        // Null or empty gives 1 * 31 = 31. A filled list adds its List hash, built from each
        // Value.hashCode, to 31.
        currentHashCode *= 31;
        {
            List<Value> theValue;
            theValue = ((this.value!= null)&&(!this.value.isEmpty())?this.getValue(): null);
            if (theValue!= null) {
                currentHashCode += theValue.hashCode();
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
        {
            List<Value> theValue;
            // Empty prints as null, matching equals and hashCode.
            theValue = ((this.value!= null)&&(!this.value.isEmpty())?this.getValue(): null);
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
