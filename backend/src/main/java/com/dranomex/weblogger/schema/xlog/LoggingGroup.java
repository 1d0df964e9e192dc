/*
 * Binds the loggingGroup XML element to a Java object through JAXB field access, with one field
 * per XML attribute. When an optional attribute is absent, the getters supply the schema defaults:
 * 5120 for maxOccupationDisk and true for enabled, while durationDays stays null. The equals,
 * hashCode and appendFields methods treat those two absent values as 0 and false instead of the
 * getter defaults, so the three methods agree with one another but not with the getters. toString
 * builds its text by passing the shared JAXB string strategy through append and appendFields.
 */
package com.dranomex.weblogger.schema.xlog;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="samplingMode" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="samplingPeriod" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="maxOccupationDisk" default="5120" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="durationDays" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="enabled" default="true" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "loggingGroup")
public class LoggingGroup implements ToString {

    /**
     * Null until set or read from XML; equals treats null as a distinct value and hashCode adds
     * nothing for it.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "samplingMode", required = true)
    protected String samplingMode;
    /**
     * A primitive int, so it cannot record that the attribute was absent and simply holds 0 until
     * set.
     */
    @XmlAttribute(name = "samplingPeriod", required = true)
    protected int samplingPeriod;
    /**
     * Null records an absent attribute; getMaxOccupationDisk then reports 5120, but equals,
     * hashCode and toString see 0.
     */
    @XmlAttribute(name = "maxOccupationDisk")
    protected Integer maxOccupationDisk;
    /**
     * Has no schema default, so its getter returns null when the attribute is absent.
     */
    @XmlAttribute(name = "durationDays")
    protected Integer durationDays;
    /**
     * Null records an absent attribute; isEnabled then reports true, but equals, hashCode and
     * toString see false.
     */
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSamplingMode() {
        return samplingMode;
    }

    public void setSamplingMode(String value) {
        this.samplingMode = value;
    }

    public int getSamplingPeriod() {
        return samplingPeriod;
    }

    public void setSamplingPeriod(int value) {
        this.samplingPeriod = value;
    }

    /**
     * Example: with the attribute absent the field is null and this returns 5120; an explicit 0 is
     * returned as 0.
     */
    public int getMaxOccupationDisk() {
        if (maxOccupationDisk == null) {
            return 5120;
        } else {
            return maxOccupationDisk;
        }
    }

    /**
     * Passing null clears an explicit value so the getter falls back to 5120 again.
     */
    public void setMaxOccupationDisk(Integer value) {
        this.maxOccupationDisk = value;
    }

    public Integer getDurationDays() {
        return durationDays;
    }

    public void setDurationDays(Integer value) {
        this.durationDays = value;
    }

    /**
     * Unboxes the stored value, or returns true when the attribute was absent.
     */
    public boolean isEnabled() {
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null, so the identity shortcut below runs only for
        // another LoggingGroup.
        if (!(object instanceof LoggingGroup)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final LoggingGroup that = ((LoggingGroup) object);
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            // Null-safe comparison: two nulls match, one null against a value fails, otherwise
            // String.equals decides; the same pattern covers samplingMode and durationDays.
            if (this.name != null) {
                if (that.name == null) {
                    return false;
                }
                if (!lhsName.equals(rhsName)) {
                    return false;
                }
            } else {
                if (that.name != null) {
                    return false;
                }
            }
        }
        {
            String lhsSamplingMode;
            lhsSamplingMode = this.getSamplingMode();
            String rhsSamplingMode;
            rhsSamplingMode = that.getSamplingMode();
            if (this.samplingMode != null) {
                if (that.samplingMode == null) {
                    return false;
                }
                if (!lhsSamplingMode.equals(rhsSamplingMode)) {
                    return false;
                }
            } else {
                if (that.samplingMode != null) {
                    return false;
                }
            }
        }
        {
            int lhsSamplingPeriod;
            lhsSamplingPeriod = this.getSamplingPeriod();
            int rhsSamplingPeriod;
            rhsSamplingPeriod = that.getSamplingPeriod();
            // Compared directly; an unset period and an explicit 0 cannot be told apart.
            if (lhsSamplingPeriod != rhsSamplingPeriod) {
                return false;
            }
        }
        {
            // An unset attribute compares as 0, not as its default value
            int lhsMaxOccupationDisk;
            // Example: an object without the attribute and one with an explicit 5120 give 0 and
            // 5120 here and are unequal, although both getters return 5120.
            lhsMaxOccupationDisk = ((this.maxOccupationDisk!= null)?this.getMaxOccupationDisk():0);
            int rhsMaxOccupationDisk;
            rhsMaxOccupationDisk = ((that.maxOccupationDisk!= null)?that.getMaxOccupationDisk():0);
            if (lhsMaxOccupationDisk != rhsMaxOccupationDisk) {
                return false;
            }
        }
        {
            Integer lhsDurationDays;
            lhsDurationDays = this.getDurationDays();
            Integer rhsDurationDays;
            rhsDurationDays = that.getDurationDays();
            if (this.durationDays!= null) {
                if (that.durationDays == null) {
                    return false;
                }
                if (!lhsDurationDays.equals(rhsDurationDays)) {
                    return false;
                }
            } else {
                if (that.durationDays!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsEnabled;
            // An absent flag counts as false here, so absent versus explicit false is equal and
            // absent versus explicit true is unequal, the opposite of what comparing isEnabled
            // results would give.
            lhsEnabled = ((this.enabled != null)?this.isEnabled():false);
            boolean rhsEnabled;
            rhsEnabled = ((that.enabled != null)?that.isEnabled():false);
            if (lhsEnabled != rhsEnabled) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in the same order as equals, multiplies by 31 and adds
        // that field's hash, wrapping on int overflow; a null String or Integer adds nothing.
        // Example: with nothing set the running value goes 31, 961, 29791, 923521, 28629151,
        // 887503681, then 887504918 after adding 1237 for enabled.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theName;
            theName = this.getName();
            if (this.name != null) {
                currentHashCode += theName.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theSamplingMode;
            theSamplingMode = this.getSamplingMode();
            if (this.samplingMode != null) {
                currentHashCode += theSamplingMode.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theSamplingPeriod;
            theSamplingPeriod = this.getSamplingPeriod();
            currentHashCode += theSamplingPeriod;
        }
        currentHashCode *= 31;
        {
            int theMaxOccupationDisk;
            // Uses 0 for an absent attribute, as equals does, so objects equal under equals also
            // hash alike.
            theMaxOccupationDisk = ((this.maxOccupationDisk!= null)?this.getMaxOccupationDisk():0);
            currentHashCode += theMaxOccupationDisk;
        }
        currentHashCode *= 31;
        {
            Integer theDurationDays;
            theDurationDays = this.getDurationDays();
            if (this.durationDays!= null) {
                currentHashCode += theDurationDays.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            boolean theEnabled;
            theEnabled = ((this.enabled != null)?this.isEnabled():false);
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false; an absent
            // flag hashes as false.
            currentHashCode += (theEnabled ? 1231 : 1237);
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Renders this as the root object with no locator, so the whole text comes from append.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening and closing markers around the field list; appendFields
        // alone omits them, so the fields can be embedded in another object's text.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theSamplingMode;
            theSamplingMode = this.getSamplingMode();
            strategy.appendField(locator, this, "samplingMode", buffer, theSamplingMode);
        }
        {
            int theSamplingPeriod;
            theSamplingPeriod = this.getSamplingPeriod();
            strategy.appendField(locator, this, "samplingPeriod", buffer, theSamplingPeriod);
        }
        {
            int theMaxOccupationDisk;
            // The text shows 0 here, and false below, for absent attributes, matching equals
            // rather than the getter defaults of 5120 and true.
            theMaxOccupationDisk = ((this.maxOccupationDisk!= null)?this.getMaxOccupationDisk():0);
            strategy.appendField(locator, this, "maxOccupationDisk", buffer, theMaxOccupationDisk);
        }
        {
            Integer theDurationDays;
            theDurationDays = this.getDurationDays();
            strategy.appendField(locator, this, "durationDays", buffer, theDurationDays);
        }
        {
            boolean theEnabled;
            theEnabled = ((this.enabled != null)?this.isEnabled():false);
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        // Returns the same buffer it was given, so calls can be chained.
        return buffer;
    }

}
