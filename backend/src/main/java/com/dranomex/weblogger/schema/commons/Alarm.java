/*
 * Binds an alarm element of the commons schema to a Java object through JAXB. The element text
 * holds the trigger expression, and the attributes hold the condition, the on and off delays, the
 * ID, the name and two flags. Getters and setters are plain field access, except the two Boolean
 * flag getters, which turn an absent attribute into a default. equals, hashCode and the toString
 * chain walk the same nine fields in the same order and treat a null Boolean flag as false, so two
 * instances that compare equal produce the same hash. toString passes each field to the JAXB2
 * Basics string strategy through append and appendFields.
 */
package com.dranomex.weblogger.schema.commons;

import com.dranomex.weblogger.schema.xvar.CustomAlarm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * With field access, JAXB reads and writes the fields directly rather than through the getters.
 * The defaults in isEnabled and isDisableNotifications therefore never reach the XML, and a null
 * flag is left out when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alarm", propOrder = {
        "value"
})
@XmlSeeAlso({
    // Adds CustomAlarm to any JAXB context built from this class, so that type can be bound
    // without being listed separately.
    CustomAlarm.class
})
public class Alarm
    implements ToString
{

    // The element's text content, holding the trigger expression. With @XmlValue the element
    // carries no child elements, only this text and the attributes below.
    @XmlValue
    protected String value;
    // The required flag shapes the schema, but unless a schema is set for validation, input
    // without this attribute still unmarshals and leaves the field null.
    @XmlAttribute(name = "condition", required = true)
    protected String condition;
    // Primitive int, so an absent attribute reads back as 0 rather than null; the same holds for
    // delayOff and alarmId.
    @XmlAttribute(name = "delayOn", required = true)
    protected int delayOn;
    @XmlAttribute(name = "delayOff", required = true)
    protected int delayOff;
    // Boxed so that an absent attribute stays null and is left out when marshalling; isEnabled
    // maps that null to true.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "alarmId", required = true)
    protected int alarmId;
    @XmlAttribute(name = "name")
    protected String name;
    // Boxed like enabled; isDisableNotifications maps null to false.
    @XmlAttribute(name = "disableNotifications")
    protected Boolean disableNotifications;
    // Kept as one raw string; nothing in this class splits the comma separated IDs.
    @XmlAttribute(name = "snapshotGlobalIds")
    protected String snapshotGlobalIds;

    /**
     * A variable expression which will trigger the alarm when evaluated as true.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A condition which is NOT verified or NOT-verified and triggers the alarm.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCondition(String value) {
        this.condition = value;
    }

    /**
     * Time to wait before triggering alarm activation once the logic condition is verified.
     * 
     */
    public int getDelayOn() {
        return delayOn;
    }

    /**
     * Sets the value of the delayOn property.
     * 
     */
    public void setDelayOn(int value) {
        this.delayOn = value;
    }

    /**
     * Time to wait before triggering alarm deactivation once the logic condition is not verified anymore.
     * 
     */
    public int getDelayOff() {
        return delayOff;
    }

    /**
     * Sets the value of the delayOff property.
     * 
     */
    public void setDelayOff(int value) {
        this.delayOff = value;
    }

    /**
     * Is the alarm enabled?
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
        // An alarm with no enabled attribute counts as enabled; only an explicit false turns it
        // off.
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
     * The alarm ID, which is a progressive number.  This identifies every alarm.
     * 
     */
    public int getAlarmId() {
        return alarmId;
    }

    /**
     * Sets the value of the alarmId property.
     * 
     */
    public void setAlarmId(int value) {
        this.alarmId = value;
    }

    /**
     * Arbitrary name of the alarm, used for display purposes.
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
     * Disable notification triggering by this alarm?
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isDisableNotifications() {
        // Absent means notifications stay on; only an explicit true disables them.
        if (disableNotifications == null) {
            return false;
        } else {
            return disableNotifications;
        }
    }

    /**
     * Sets the value of the disableNotifications property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisableNotifications(Boolean value) {
        this.disableNotifications = value;
    }

    /**
     * A comma separated list of global IDs to add when activating this alarm
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSnapshotGlobalIds() {
        return snapshotGlobalIds;
    }

    /**
     * Sets the value of the snapshotGlobalIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSnapshotGlobalIds(String value) {
        this.snapshotGlobalIds = value;
    }

    @Override
    public boolean equals(final Object object) {
        // The instanceof test also returns false for a null argument, so no separate null check is
        // needed.
        if (!(object instanceof Alarm)) {
            return false;
        }

        // Identity shortcut placed after the type check, which has already handled null.
        if (this == object) {
            return true;
        }

        final Alarm that = ((Alarm) object);

        {
            // Each string field is compared null-safely: both null match, one null fails, and
            // otherwise String.equals decides. The first mismatch returns false at once.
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
            }
            else {
                if (rhsValue!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCondition;
            lhsCondition = this.getCondition();
            String rhsCondition;
            rhsCondition = that.getCondition();
            if (lhsCondition!= null) {
                if (rhsCondition == null) {
                    return false;
                }
                if (!lhsCondition.equals(rhsCondition)) {
                    return false;
                }
            }
            else {
                if (rhsCondition!= null) {
                    return false;
                }
            }
        }
        {
            // Primitive int fields compare with !=; an absent attribute is 0 on both sides.
            int lhsDelayOn;
            lhsDelayOn = this.getDelayOn();
            int rhsDelayOn;
            rhsDelayOn = that.getDelayOn();
            if (lhsDelayOn != rhsDelayOn) {
                return false;
            }
        }
        {
            int lhsDelayOff;
            lhsDelayOff = this.getDelayOff();
            int rhsDelayOff;
            rhsDelayOff = that.getDelayOff();
            if (lhsDelayOff != rhsDelayOff) {
                return false;
            }
        }
        {
            boolean lhsEnabled;
            // Reads the field directly rather than only calling isEnabled. A null enabled compares
            // as false here, the same value that hashCode and appendFields use, which keeps equals
            // and hashCode consistent. Under this rule a null and an explicit false compare equal,
            // while a null and an explicit true do not.
            lhsEnabled = (this.enabled!= null)?this.isEnabled():false;
            boolean rhsEnabled;
            rhsEnabled = (that.enabled!= null)?that.isEnabled():false;
            if (lhsEnabled != rhsEnabled) {
                return false;
            }
        }
        {
            int lhsAlarmId;
            lhsAlarmId = this.getAlarmId();
            int rhsAlarmId;
            rhsAlarmId = that.getAlarmId();
            if (lhsAlarmId != rhsAlarmId) {
                return false;
            }
        }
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
            }
            else {
                if (rhsName!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsDisableNotifications;
            // Same null-as-false rule as enabled. Because isDisableNotifications also maps null to
            // false, the value here matches that getter in every case.
            lhsDisableNotifications = (this.disableNotifications!= null)?this.isDisableNotifications():false;
            boolean rhsDisableNotifications;
            rhsDisableNotifications = (that.disableNotifications!= null)?that.isDisableNotifications():false;
            if (lhsDisableNotifications != rhsDisableNotifications) {
                return false;
            }
        }
        {
            String lhsSnapshotGlobalIds;
            lhsSnapshotGlobalIds = this.getSnapshotGlobalIds();
            String rhsSnapshotGlobalIds;
            rhsSnapshotGlobalIds = that.getSnapshotGlobalIds();
            if (lhsSnapshotGlobalIds!= null) {
                if (rhsSnapshotGlobalIds == null) {
                    return false;
                }
                if (!lhsSnapshotGlobalIds.equals(rhsSnapshotGlobalIds)) {
                    return false;
                }
            }
            else {
                if (rhsSnapshotGlobalIds!= null) {
                    return false;
                }
            }
        }
        // Reached only when all nine fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 31 and adds that field's hash, in the
        // same field order as equals. Null strings add 0 and ints add their own value. Overflow
        // wraps silently under int arithmetic, which does no harm for a hash. Reordering the
        // blocks changes every hash value.
        int currentHashCode = 1;
        {
            currentHashCode*= 31;
            String theValue;
            theValue = this.getValue();
            if (theValue!= null) {
                currentHashCode += theValue.hashCode();
            }
        }
        {
            currentHashCode*= 31;
            String theCondition;
            theCondition = this.getCondition();
            if (theCondition!= null) {
                currentHashCode += theCondition.hashCode();
            }
        }
        {
            currentHashCode*= 31;
            int theDelayOn;
            theDelayOn = this.getDelayOn();
            currentHashCode += theDelayOn;
        }
        {
            currentHashCode*= 31;
            int theDelayOff;
            theDelayOff = this.getDelayOff();
            currentHashCode += theDelayOff;
        }
        {
            currentHashCode*= 31;
            boolean theEnabled;
            theEnabled = (this.enabled!= null)?this.isEnabled():false;
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false; a null
            // flag hashes as false, matching equals.
            currentHashCode += (theEnabled?1231:1237);
        }
        {
            currentHashCode*= 31;
            int theAlarmId;
            theAlarmId = this.getAlarmId();
            currentHashCode += theAlarmId;
        }
        {
            currentHashCode*= 31;
            String theName;
            theName = this.getName();
            if (theName!= null) {
                currentHashCode += theName.hashCode();
            }
        }
        {
            currentHashCode*= 31;
            boolean theDisableNotifications;
            theDisableNotifications = (this.disableNotifications!= null)?this.isDisableNotifications():false;
            currentHashCode += (theDisableNotifications?1231:1237);
        }
        {
            currentHashCode*= 31;
            String theSnapshotGlobalIds;
            theSnapshotGlobalIds = this.getSnapshotGlobalIds();
            if (theSnapshotGlobalIds!= null) {
                currentHashCode += theSnapshotGlobalIds.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds the text through append with a null locator, since this object is the root of the
    // output.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd wrap the field list in the strategy's opening and closing text,
    // and the same buffer is returned so calls can chain.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Lists the fields in declaration order. The Boolean flags are shown with the same
    // null-as-false value that equals uses, so an unset enabled prints as false even though
    // isEnabled returns true for it.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            String theCondition;
            theCondition = this.getCondition();
            strategy.appendField(locator, this, "condition", buffer, theCondition);
        }
        {
            int theDelayOn;
            theDelayOn = this.getDelayOn();
            strategy.appendField(locator, this, "delayOn", buffer, theDelayOn);
        }
        {
            int theDelayOff;
            theDelayOff = this.getDelayOff();
            strategy.appendField(locator, this, "delayOff", buffer, theDelayOff);
        }
        {
            boolean theEnabled;
            theEnabled = (this.enabled!= null)?this.isEnabled():false;
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        {
            int theAlarmId;
            theAlarmId = this.getAlarmId();
            strategy.appendField(locator, this, "alarmId", buffer, theAlarmId);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            boolean theDisableNotifications;
            theDisableNotifications = (this.disableNotifications!= null)?this.isDisableNotifications():false;
            strategy.appendField(locator, this, "disableNotifications", buffer, theDisableNotifications);
        }
        {
            String theSnapshotGlobalIds;
            theSnapshotGlobalIds = this.getSnapshotGlobalIds();
            strategy.appendField(locator, this, "snapshotGlobalIds", buffer, theSnapshotGlobalIds);
        }
        return buffer;
    }

}
