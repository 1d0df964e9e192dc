/*
 * Report maps a report element whose five properties are all XML attributes, and JAXB reads and
 * writes the fields directly because access is by field. Accessors are plain, except that
 * isEnabled reads an unset enabled as true. The equals, hashCode and appendFields methods visit
 * the same five properties in the same order. All three read an unset enabled as false, so they
 * stay consistent with each other but not with isEnabled. toString feeds append with the JAXB
 * string strategy, and append wraps the output of appendFields.
 */
package com.dranomex.weblogger.web.client.schema.reports;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "report")
public class Report
    implements ToString
{

    /**
     * Marked required in the binding, but the setter accepts null and nothing in this class checks
     * it.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "type", required = true)
    protected ReportType type;
    @XmlAttribute(name = "frequency", required = true)
    protected SendFrequency frequency;
    /**
     * Kept as one raw string; this class does no splitting or parsing of the ids.
     */
    @XmlAttribute(name = "globalIds", required = true)
    protected String globalIds;
    /**
     * A Boolean rather than a primitive, so that a missing attribute stays null and is not
     * confused with an explicit false.
     */
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link ReportType }
     *     
     */
    public ReportType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportType }
     *     
     */
    public void setType(ReportType value) {
        this.type = value;
    }

    /**
     * Gets the value of the frequency property.
     * 
     * @return
     *     possible object is
     *     {@link SendFrequency }
     *     
     */
    public SendFrequency getFrequency() {
        return frequency;
    }

    /**
     * Sets the value of the frequency property.
     * 
     * @param value
     *     allowed object is
     *     {@link SendFrequency }
     *     
     */
    public void setFrequency(SendFrequency value) {
        this.frequency = value;
    }

    /**
     * Gets the value of the globalIds property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlobalIds() {
        return globalIds;
    }

    /**
     * Sets the value of the globalIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlobalIds(String value) {
        this.globalIds = value;
    }

    /**
     * Gets the value of the enabled property; true when it is not set.
     * 
     */
    public boolean isEnabled() {
        // A null field means the attribute was absent, and absence reads as enabled.
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Compares the five properties in declaration order and returns at the first mismatch; for
     * each reference property, two nulls count as equal.
     */
    public boolean equals(Object object) {
        // The instanceof test also rejects null before the cast.
        if (!(object instanceof Report)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Report that = ((Report) object);
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (lhsName!= null) {
                if (rhsName == null) {
                    return false;
                }
                if (!lhsName.equals(rhsName)) {
                    return false;
                }
            } else if (rhsName!= null) {
                return false;
            }
        }
        {
            ReportType lhsType;
            lhsType = this.getType();
            ReportType rhsType;
            rhsType = that.getType();
            if (lhsType!= null) {
                if (rhsType == null) {
                    return false;
                }
                if (!lhsType.equals(rhsType)) {
                    return false;
                }
            } else if (rhsType!= null) {
                return false;
            }
        }
        {
            SendFrequency lhsFrequency;
            lhsFrequency = this.getFrequency();
            SendFrequency rhsFrequency;
            rhsFrequency = that.getFrequency();
            if (lhsFrequency!= null) {
                if (rhsFrequency == null) {
                    return false;
                }
                if (!lhsFrequency.equals(rhsFrequency)) {
                    return false;
                }
            } else if (rhsFrequency!= null) {
                return false;
            }
        }
        {
            String lhsGlobalIds;
            lhsGlobalIds = this.getGlobalIds();
            String rhsGlobalIds;
            rhsGlobalIds = that.getGlobalIds();
            if (lhsGlobalIds!= null) {
                if (rhsGlobalIds == null) {
                    return false;
                }
                if (!lhsGlobalIds.equals(rhsGlobalIds)) {
                    return false;
                }
            } else if (rhsGlobalIds!= null) {
                return false;
            }
        }
        {
            // Unset maps to false here, not to true as in isEnabled. So a report with enabled null
            // equals one with enabled FALSE and differs from one with enabled TRUE, although
            // isEnabled returns true for both the null and the TRUE cases.
            boolean lhsEnabled;
            lhsEnabled = ((this.enabled!= null)?this.isEnabled():false);
            boolean rhsEnabled;
            rhsEnabled = ((that.enabled!= null)?that.isEnabled():false);
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at 1, then for each property multiplies by 31 and adds that property's hash,
     * following the same null and enabled rules as equals. With everything unset, the trace is 1,
     * 31, 961, 29791, 923521, then 28629151 + 1237 = 28630388.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theName;
            theName = this.getName();
            // A null property adds nothing, but the value is still scaled by 31, so field position
            // still matters.
            if (theName!= null) {
                currentHashCode += theName.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            ReportType theType;
            theType = this.getType();
            if (theType!= null) {
                // An enum's hashCode is Object's identity hash, so this total can differ between
                // JVM runs and should not be stored.
                currentHashCode += theType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            SendFrequency theFrequency;
            theFrequency = this.getFrequency();
            if (theFrequency!= null) {
                currentHashCode += theFrequency.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theGlobalIds;
            theGlobalIds = this.getGlobalIds();
            if (theGlobalIds!= null) {
                currentHashCode += theGlobalIds.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            boolean theEnabled;
            theEnabled = ((this.enabled!= null)?this.isEnabled():false);
            // These are the same constants Boolean.hashCode uses for true and false.
            currentHashCode += (theEnabled?1231:1237);
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this report as the root of the printed object graph.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Returns the buffer it was given, so a containing object's strategy can nest this report's
     * text inside its own.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Appends the fields in a fixed order, which is name, type, frequency, globalIds, enabled.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            ReportType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            SendFrequency theFrequency;
            theFrequency = this.getFrequency();
            strategy.appendField(locator, this, "frequency", buffer, theFrequency);
        }
        {
            String theGlobalIds;
            theGlobalIds = this.getGlobalIds();
            strategy.appendField(locator, this, "globalIds", buffer, theGlobalIds);
        }
        {
            boolean theEnabled;
            // An unset enabled prints as false, matching equals, even though isEnabled would
            // return true.
            theEnabled = ((this.enabled!= null)?this.isEnabled():false);
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        return buffer;
    }

}
