/*
 * Binds the cloudportal element, whose single required child carries the product id as a string,
 * and gives it value equality and a text form. equals, hashCode and appendFields all read through
 * getCloudportalProductId. They therefore agree on the one property that defines the object.
 */
package com.dranomex.weblogger.schema.xmod;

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
 * Root element cloudportal: the product id of the device on the cloud portal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cloudportalProductId"
})
@XmlRootElement(name = "cloudportal")
public class Cloudportal implements ToString {

    // Bound as a child element, not an attribute. Required shapes the schema only, so the field is
    // null when a read document lacks the element.
    @XmlElement(required = true)
    protected String cloudportalProductId;

    public String getCloudportalProductId() {
        return cloudportalProductId;
    }

    public void setCloudportalProductId(String value) {
        this.cloudportalProductId = value;
    }

    public boolean equals(Object object) {
        // instanceof rejects null and other types in one step.
        if (!(object instanceof Cloudportal)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Cloudportal that = ((Cloudportal) object);
        {
            String lhsCloudportalProductId;
            lhsCloudportalProductId = this.getCloudportalProductId();
            String rhsCloudportalProductId;
            rhsCloudportalProductId = that.getCloudportalProductId();
            // Null matches only null. Two non-null ids must be equal strings, so letter case and
            // surrounding spaces both count.
            if (lhsCloudportalProductId!= null) {
                if (rhsCloudportalProductId!= null) {
                    if (!lhsCloudportalProductId.equals(rhsCloudportalProductId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCloudportalProductId!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // A null id gives 1 * 31 = 31; otherwise the id's String.hashCode is added to 31, and int
        // overflow wraps.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theCloudportalProductId;
            theCloudportalProductId = this.getCloudportalProductId();
            if (theCloudportalProductId!= null) {
                currentHashCode += theCloudportalProductId.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // The shared JAXB strategy instance sets the text layout; this method only supplies an
        // empty buffer and no locator.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Returns the buffer it was given so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Prints the id even when it is null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theCloudportalProductId;
            theCloudportalProductId = this.getCloudportalProductId();
            strategy.appendField(locator, this, "cloudportalProductId", buffer, theCloudportalProductId);
        }
        return buffer;
    }

}
