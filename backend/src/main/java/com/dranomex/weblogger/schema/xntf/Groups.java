/*
 * Binds the groups root element: a required alarm group, a required general group, and two integer
 * attributes, notificationPeriod and maxRetry. Values arrive through JAXB unmarshalling or the
 * setters and are read back through the getters, and nothing here interprets the two integers.
 * equals, hashCode and appendFields each walk the four fields in the same order and delegate to
 * AlarmGroup and GeneralGroup for the nested parts. As a result, a whole configuration tree can be
 * compared, hashed or printed from this one object.
 */
package com.dranomex.weblogger.schema.xntf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * With FIELD access JAXB binds these fields directly and ignores the getters; propOrder puts
 * alarmGroup before generalGroup, and the two attributes are not listed because they are not
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "alarmGroup",
    "generalGroup"
})
@XmlRootElement(name = "groups")
public class Groups
    implements ToString
{

    // Marked required in the mapping, yet the field can still be null on an object built in code,
    // and every method below handles that case.
    @XmlElement(required = true)
    protected AlarmGroup alarmGroup;
    @XmlElement(required = true)
    protected GeneralGroup generalGroup;
    // Primitive int, so an attribute missing during unmarshalling leaves it at 0 rather than null,
    // and equals cannot tell an absent value from an explicit 0.
    @XmlAttribute(name = "notificationPeriod", required = true)
    protected int notificationPeriod;
    // Follows the same rules as notificationPeriod: a primitive that defaults to 0, with no range
    // check anywhere in this class.
    @XmlAttribute(name = "maxRetry", required = true)
    protected int maxRetry;

    /**
     * Gets the value of the alarmGroup property.
     * 
     * @return
     *     possible object is
     *     {@link AlarmGroup }
     *     
     */
    public AlarmGroup getAlarmGroup() {
        return alarmGroup;
    }

    /**
     * Sets the value of the alarmGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link AlarmGroup }
     *     
     */
    public void setAlarmGroup(AlarmGroup value) {
        this.alarmGroup = value;
    }

    /**
     * Gets the value of the generalGroup property.
     * 
     * @return
     *     possible object is
     *     {@link GeneralGroup }
     *     
     */
    public GeneralGroup getGeneralGroup() {
        return generalGroup;
    }

    /**
     * Sets the value of the generalGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link GeneralGroup }
     *     
     */
    public void setGeneralGroup(GeneralGroup value) {
        this.generalGroup = value;
    }

    /**
     * Gets the value of the notificationPeriod property.
     * 
     */
    public int getNotificationPeriod() {
        return notificationPeriod;
    }

    /**
     * Sets the value of the notificationPeriod property.
     * 
     */
    public void setNotificationPeriod(int value) {
        this.notificationPeriod = value;
    }

    /**
     * Gets the value of the maxRetry property.
     * 
     */
    public int getMaxRetry() {
        return maxRetry;
    }

    /**
     * Sets the value of the maxRetry property.
     * 
     */
    public void setMaxRetry(int value) {
        this.maxRetry = value;
    }

    @Override
    public boolean equals(Object object) {
        // Rejects null and other types before casting; the identity check that follows skips the
        // field walk when an object is compared with itself.
        if (!(object instanceof Groups)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Groups that = ((Groups) object);
        {
            // Nested groups compare through their own equals, so the result depends on Mail and
            // Sms equality further down the tree.
            AlarmGroup lhsAlarmGroup;
            lhsAlarmGroup = this.getAlarmGroup();
            AlarmGroup rhsAlarmGroup;
            rhsAlarmGroup = that.getAlarmGroup();
            if (lhsAlarmGroup!= null) {
                if (rhsAlarmGroup == null) {
                    return false;
                }
                if (!lhsAlarmGroup.equals(rhsAlarmGroup)) {
                    return false;
                }
            } else {
                if (rhsAlarmGroup!= null) {
                    return false;
                }
            }
        }
        {
            GeneralGroup lhsGeneralGroup;
            lhsGeneralGroup = this.getGeneralGroup();
            GeneralGroup rhsGeneralGroup;
            rhsGeneralGroup = that.getGeneralGroup();
            if (lhsGeneralGroup!= null) {
                if (rhsGeneralGroup == null) {
                    return false;
                }
                if (!lhsGeneralGroup.equals(rhsGeneralGroup)) {
                    return false;
                }
            } else {
                if (rhsGeneralGroup!= null) {
                    return false;
                }
            }
        }
        {
            // The integers compare by value, and a difference in either attribute makes the
            // objects unequal even when both groups match.
            int lhsNotificationPeriod;
            lhsNotificationPeriod = this.getNotificationPeriod();
            int rhsNotificationPeriod;
            rhsNotificationPeriod = that.getNotificationPeriod();
            if (lhsNotificationPeriod!= rhsNotificationPeriod) {
                return false;
            }
        }
        {
            int lhsMaxRetry;
            lhsMaxRetry = this.getMaxRetry();
            int rhsMaxRetry;
            rhsMaxRetry = that.getMaxRetry();
            if (lhsMaxRetry!= rhsMaxRetry) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: with both groups null, notificationPeriod 60 and maxRetry 3, the steps
        // give 31, then 961, then 29791 + 60 = 29851, then 29851 * 31 + 3 = 925384; larger values
        // overflow int and wrap without error.
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            AlarmGroup theAlarmGroup;
            theAlarmGroup = this.getAlarmGroup();
            if (theAlarmGroup!= null) {
                currentHashCode += theAlarmGroup.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            GeneralGroup theGeneralGroup;
            theGeneralGroup = this.getGeneralGroup();
            if (theGeneralGroup!= null) {
                currentHashCode += theGeneralGroup.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theNotificationPeriod;
            theNotificationPeriod = this.getNotificationPeriod();
            currentHashCode += theNotificationPeriod;
        }
        {
            currentHashCode *= 31;
            int theMaxRetry;
            theMaxRetry = this.getMaxRetry();
            currentHashCode += theMaxRetry;
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Fields are appended in the same order that equals and hashCode use; the integers go through
    // the strategy's int overload, and the nested groups are passed as objects for the strategy to
    // render.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            AlarmGroup theAlarmGroup;
            theAlarmGroup = this.getAlarmGroup();
            strategy.appendField(locator, this, "alarmGroup", buffer, theAlarmGroup);
        }
        {
            GeneralGroup theGeneralGroup;
            theGeneralGroup = this.getGeneralGroup();
            strategy.appendField(locator, this, "generalGroup", buffer, theGeneralGroup);
        }
        {
            int theNotificationPeriod;
            theNotificationPeriod = this.getNotificationPeriod();
            strategy.appendField(locator, this, "notificationPeriod", buffer, theNotificationPeriod);
        }
        {
            int theMaxRetry;
            theMaxRetry = this.getMaxRetry();
            strategy.appendField(locator, this, "maxRetry", buffer, theMaxRetry);
        }
        return buffer;
    }

}
