/*
 * JAXB-bound settings for database logging: a required group name plus an optional enabled flag,
 * both read and written as XML attributes. isEnabled reports an absent flag as true, while equals,
 * hashCode and toString treat the same null as false, so equal objects hash alike. toString runs
 * through append and appendFields with the JAXB2 Basics string strategy.
 */
package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbLogging")
public class DbLogging
    implements ToString
{

    @XmlAttribute(name = "loggingGroup", required = true)
    protected String loggingGroup;
    /**
     * Boxed so that an unset attribute stays null and is left out of marshalled XML.
     */
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Database logging group
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLoggingGroup() {
        return loggingGroup;
    }

    /**
     * Sets the value of the loggingGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLoggingGroup(String value) {
        this.loggingGroup = value;
    }

    /**
     * Is this logging enabled?
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
        // No enabled attribute means logging is on.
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

    @Override
    public boolean equals(final Object object) {
        // Also rejects null, since instanceof is false for it.
        if (!(object instanceof DbLogging)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        final DbLogging that = ((DbLogging) object);

        {
            String lhsLoggingGroup;
            lhsLoggingGroup = this.getLoggingGroup();
            String rhsLoggingGroup;
            rhsLoggingGroup = that.getLoggingGroup();
            // Null-safe compare: both null match, one null fails, and otherwise String.equals
            // decides.
            if (lhsLoggingGroup!= null) {
                if (rhsLoggingGroup == null) {
                    return false;
                }
                if (!lhsLoggingGroup.equals(rhsLoggingGroup)) {
                    return false;
                }
            }
            else {
                if (rhsLoggingGroup!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsEnabled;
            // A null flag compares as false, matching hashCode, so an unset flag equals an
            // explicit false but not an explicit true.
            lhsEnabled = (this.enabled!= null)?this.isEnabled():false;
            boolean rhsEnabled;
            rhsEnabled = (that.enabled!= null)?that.isEnabled():false;
            if (lhsEnabled != rhsEnabled) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example with both fields null: 1*31 = 31 with no string hash added, then 31*31 = 961
        // plus 1237 for the false flag gives 2198. 1231 and 1237 match Boolean.hashCode for true
        // and false.
        int currentHashCode = 1;
        {
            currentHashCode*= 31;
            String theLoggingGroup;
            theLoggingGroup = this.getLoggingGroup();
            if (theLoggingGroup!= null) {
                currentHashCode += theLoggingGroup.hashCode();
            }
        }
        {
            currentHashCode*= 31;
            boolean theEnabled;
            theEnabled = (this.enabled!= null)?this.isEnabled():false;
            currentHashCode += (theEnabled?1231:1237);
        }
        return currentHashCode;
    }

    /**
     * Starts the strategy output with a null locator because this object is the root.
     */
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
            String theLoggingGroup;
            theLoggingGroup = this.getLoggingGroup();
            strategy.appendField(locator, this, "loggingGroup", buffer, theLoggingGroup);
        }
        {
            boolean theEnabled;
            // Prints the null-as-false value, so an unset flag shows as false.
            theEnabled = (this.enabled!= null)?this.isEnabled():false;
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        return buffer;
    }

}
