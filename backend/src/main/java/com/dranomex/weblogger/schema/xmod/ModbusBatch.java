/*
 * Binds the modbusBatch root element, which holds an enabled flag and an optional maximum length
 * as child elements in that order. enabled is a primitive, so it is false until set and has no
 * unset state, while maxLength stays null when absent. equals, hashCode and appendFields cover
 * both fields and handle null the same way.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "enabled",
    "maxLength"
})
@XmlRootElement(name = "modbusBatch")
public class ModbusBatch implements ToString {

    // As a primitive, an absent element leaves this false, and a batch that was disabled
    // explicitly cannot be told apart from one that never said.
    protected boolean enabled;
    // Null means no length was given. No bound or sign check is applied.
    protected Integer maxLength;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof ModbusBatch)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        ModbusBatch that = ((ModbusBatch) object);
        {
            boolean lhsEnabled;
            lhsEnabled = this.isEnabled();
            boolean rhsEnabled;
            rhsEnabled = that.isEnabled();
            // A primitive compare is enough here, since enabled can never be null.
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        {
            Integer lhsMaxLength;
            lhsMaxLength = this.getMaxLength();
            Integer rhsMaxLength;
            rhsMaxLength = that.getMaxLength();
            // Two null lengths match, and a null against a value fails. Otherwise Integer.equals
            // compares the numbers.
            if (lhsMaxLength!= null) {
                if (rhsMaxLength!= null) {
                    if (!lhsMaxLength.equals(rhsMaxLength)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMaxLength!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Example: enabled true and maxLength null give 1*31 = 31, plus 1231 = 1262, times 31 =
        // 39122, plus 0 for the null length, so the hash is 39122. With maxLength 5 it becomes
        // 39127.
        currentHashCode *= 31;
        {
            boolean theEnabled;
            theEnabled = this.isEnabled();
            currentHashCode += ((theEnabled? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            if (theMaxLength!= null) {
                currentHashCode += theMaxLength.hashCode();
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

    // Returns the buffer it was given, so a parent object's append can nest this output inside its
    // own.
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
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        {
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            strategy.appendField(locator, this, "maxLength", buffer, theMaxLength);
        }
        return buffer;
    }

}
