/*
 * Extends the shared Variable XML binding with one required requestType attribute, which JAXB
 * reads and writes directly through the field. equals, hashCode and the toString family each
 * handle the Variable base first and then requestType. toString builds its text through append,
 * which wraps appendFields between the strategy's start and end markers.
 */
package com.dranomex.weblogger.protocol.froniussc.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "froniusSCVariable")
public class FroniusSCVariable extends Variable implements ToString {

    @XmlAttribute(name = "requestType", required = true)
    protected RequestType requestType;

    /*
     * Getters and setters
     */

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType value) {
        this.requestType = value;
    }

    /*
     * Equality methods
     */

    public boolean equals(final Object object) {
        // Runs before the identity check, so null and objects that are not FroniusSCVariable or a
        // subclass of it return false without consulting the base class.
        if (!(object instanceof FroniusSCVariable)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        // Base-class state must match before requestType is compared, and a mismatch there ends
        // the check.
        if (!super.equals(object)) {
            return false;
        }

        final FroniusSCVariable that = ((FroniusSCVariable) object);
        {
            RequestType lhsrequestType;
            lhsrequestType = this.getRequestType();
            RequestType rhsrequestType;
            rhsrequestType = that.getRequestType();
            // Null-safe comparison: two absent request types are equal, while one absent and one
            // present are not.
            if (lhsrequestType != null) {
                if (rhsrequestType == null) {
                    return false;
                }
                if (!lhsrequestType.equals(rhsrequestType)) {
                    return false;
                }
            } else {
                if (rhsrequestType != null) {
                    return false;
                }
            }
        }

        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Seeds with the base hash, then mixes in requestType, where null adds 0; e.g. a base hash
        // of 5 with no requestType gives (31 + 5) * 31 = 1116.
        currentHashCode = currentHashCode * 31 + super.hashCode();
        {
            currentHashCode *= 31;
            RequestType theRequestType;
            theRequestType = this.getRequestType();
            if (theRequestType != null) {
                currentHashCode += theRequestType.hashCode();
            }
        }

        return currentHashCode;
    }

    /*
     * ToString methods
     */

    public String toString() {
        // Formats with the shared JAXB strategy and a null locator, collecting the output of
        // append in a fresh buffer.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        this.append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Brackets the field list with the strategy's start and end markers and returns the same
     * buffer, so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are written first, so requestType appears after them in the output.
        super.appendFields(locator, buffer, strategy);
        {
            RequestType theRequestType;
            theRequestType = this.getRequestType();
            strategy.appendField(locator, this, "requestType", buffer, theRequestType);
        }

        return buffer;
    }
}
