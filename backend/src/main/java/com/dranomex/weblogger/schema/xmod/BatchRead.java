/*
 * Binds the batchRead root element to a single boolean flag; equals, hashCode and toString
 * compare, hash and print just that flag.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element batchRead, with the child element enabled. A device without it reads one variable
 * per request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "enabled"
})
@XmlRootElement(name = "batchRead")
public class BatchRead implements ToString {

    // Primitive, so a missing enabled element leaves it false.
    protected boolean enabled;

    // Returns false both when the element was false and when it was missing, and callers cannot
    // tell the two cases apart.
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof BatchRead)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final BatchRead that = ((BatchRead) object);
        {
            boolean lhsEnabled;
            lhsEnabled = this.isEnabled();
            boolean rhsEnabled;
            rhsEnabled = that.isEnabled();
            // Two instances are equal exactly when their flags match; there is nothing else to
            // compare.
            if (lhsEnabled != rhsEnabled) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            boolean theEnabled;
            theEnabled = this.isEnabled();
            // These are the same constants Boolean.hashCode uses: true gives 31 + 1231 = 1262 and
            // false gives 31 + 1237 = 1268.
            currentHashCode += (theEnabled? 1231 : 1237);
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
            boolean theEnabled;
            theEnabled = this.isEnabled();
            // Always printed, even when false, because a primitive flag has no absent state.
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        return buffer;
    }

}
