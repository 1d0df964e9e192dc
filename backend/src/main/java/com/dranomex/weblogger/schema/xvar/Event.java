/*
 * Binds one event element from XML: the element's text goes into value, and each XML attribute
 * goes into its own field, which is read and written through plain getters and setters. Two
 * getters fill in defaults when the attribute is absent: isEnabled returns true and getType
 * returns "boolean". The equals, hashCode and appendFields methods all read fields through these
 * getters, not directly, so an unset enabled or type behaves exactly like the explicit default
 * everywhere. toString builds its text with the JAXBToStringStrategy singleton, through append and
 * appendFields.
 */
package com.dranomex.weblogger.schema.xvar;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for event complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="event">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="condition" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="delayOn" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="delayOff" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="eventId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="snapshotGlobalIds" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="eventONWriteActions" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="eventOFFWriteActions" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="comparisonOperator" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="numericCompareValue" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="booleanCompareValue" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="eventONExecScript" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="eventOFFExecScript" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "event", propOrder = {
    "value"
})
public class Event implements ToString
{

    // Holds the element's text content rather than an attribute, because of @XmlValue; it takes
    // part in equals, hashCode and toString like any other field.
    @XmlValue
    protected String value;
    // Marked required, yet held as a nullable String, so an instance built in code can still carry
    // null here; equals and hashCode treat null as a distinct value instead of failing.
    @XmlAttribute(name = "condition", required = true)
    protected String condition;
    // A primitive int, so when the attribute is absent the field keeps Java's default of 0, which
    // cannot be told apart from an explicit delayOn="0".
    @XmlAttribute(name = "delayOn", required = true)
    protected int delayOn;
    // Same as delayOn: a primitive int whose unset state reads as 0.
    @XmlAttribute(name = "delayOff", required = true)
    protected int delayOff;
    // Kept as a Boolean wrapper so that an absent attribute stays null; isEnabled turns that null
    // into true, and setEnabled(null) brings the default back.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    // A primitive int like the delays, so an instance that was never given an id reports 0.
    @XmlAttribute(name = "eventId", required = true)
    protected int eventId;
    @XmlAttribute(name = "name")
    protected String name;
    // Null here means the attribute was absent; getType reports it as "boolean", so storing null
    // and storing "boolean" behave the same for every reader in this class.
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "snapshotGlobalIds")
    protected String snapshotGlobalIds;
    @XmlAttribute(name = "eventONWriteActions")
    protected String eventONWriteActions;
    @XmlAttribute(name = "eventOFFWriteActions")
    protected String eventOFFWriteActions;
    @XmlAttribute(name = "comparisonOperator")
    protected String comparisonOperator;
    // Compared with BigDecimal.equals, which also compares scale, so values such as 2.5 and 2.50
    // make two events unequal.
    @XmlAttribute(name = "numericCompareValue")
    protected BigDecimal numericCompareValue;
    // Nullable with no default; unlike enabled, its getter returns the wrapper, so callers must
    // handle null themselves.
    @XmlAttribute(name = "booleanCompareValue")
    protected Boolean booleanCompareValue;
    @XmlAttribute(name = "eventONExecScript")
    protected String eventONExecScript;
    @XmlAttribute(name = "eventOFFExecScript")
    protected String eventOFFExecScript;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        // Returns the raw text content, so null comes back unchanged when none was set.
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
     * Gets the value of the condition property.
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
     * Gets the value of the delayOn property.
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
     * Gets the value of the delayOff property.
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
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
        // An absent enabled attribute counts as enabled.
        if (enabled == null) {
            return true;
        } else {
            // Auto-unboxes the wrapper; this line is reached only when enabled is not null.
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
        // Passing null does not disable the event; it makes isEnabled return true again.
        this.enabled = value;
    }

    /**
     * Gets the value of the eventId property.
     * 
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * Sets the value of the eventId property.
     * 
     */
    public void setEventId(int value) {
        this.eventId = value;
    }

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
     *     {@link String }
     *     
     */
    public String getType() {
        if (type == null) {
            // This default is what equals, hashCode and toString see for an unset type, since all
            // of them call this getter.
            return "boolean";
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        // Passing null restores the "boolean" default that getType reports.
        this.type = value;
    }

    /**
     * Gets the value of the snapshotGlobalIds property.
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

    /**
     * Gets the value of the eventONWriteActions property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventONWriteActions() {
        return eventONWriteActions;
    }

    /**
     * Sets the value of the eventONWriteActions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventONWriteActions(String value) {
        this.eventONWriteActions = value;
    }

    /**
     * Gets the value of the eventOFFWriteActions property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventOFFWriteActions() {
        return eventOFFWriteActions;
    }

    /**
     * Sets the value of the eventOFFWriteActions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventOFFWriteActions(String value) {
        this.eventOFFWriteActions = value;
    }

    /**
     * Gets the value of the comparisonOperator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComparisonOperator() {
        return comparisonOperator;
    }

    /**
     * Sets the value of the comparisonOperator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComparisonOperator(String value) {
        this.comparisonOperator = value;
    }

    /**
     * Gets the value of the numericCompareValue property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getNumericCompareValue() {
        return numericCompareValue;
    }

    /**
     * Sets the value of the numericCompareValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setNumericCompareValue(BigDecimal value) {
        this.numericCompareValue = value;
    }

    /**
     * Gets the value of the booleanCompareValue property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isBooleanCompareValue() {
        // Returns the stored wrapper as is, so null flows to the caller; equals and hashCode check
        // it for null before use.
        return booleanCompareValue;
    }

    /**
     * Sets the value of the booleanCompareValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBooleanCompareValue(Boolean value) {
        this.booleanCompareValue = value;
    }

    /**
     * Gets the value of the eventONExecScript property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventONExecScript() {
        return eventONExecScript;
    }

    /**
     * Sets the value of the eventONExecScript property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventONExecScript(String value) {
        this.eventONExecScript = value;
    }

    /**
     * Gets the value of the eventOFFExecScript property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventOFFExecScript() {
        return eventOFFExecScript;
    }

    /**
     * Sets the value of the eventOFFExecScript property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventOFFExecScript(String value) {
        this.eventOFFExecScript = value;
    }

    // Compares all sixteen fields in the order they are declared, and stops at the first
    // difference. Each field is read through its getter, so the defaults in isEnabled and getType
    // count as values: an event with enabled unset equals one with enabled TRUE, and one with type
    // unset equals one with type "boolean".
    public boolean equals(Object object) {
        // The instanceof test also rejects null, since null is never an instance, so no separate
        // null check is needed.
        if (!(object instanceof Event)) {
            return false;
        }
        // Two references to the same object are equal; this shortcut comes after the type test,
        // and either order gives the same result.
        if (this == object) {
            return true;
        }
        final Event that = ((Event) object);
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            // Null-safe pattern repeated below: two nulls match, null against non-null does not,
            // and two non-null values are compared with equals.
            if (lhsValue!= null) {
                if (rhsValue == null) {
                    return false;
                }
                if (!lhsValue.equals(rhsValue)) {
                    return false;
                }
            } else {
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
            } else {
                if (rhsCondition!= null) {
                    return false;
                }
            }
        }
        {
            int lhsDelayOn;
            lhsDelayOn = this.getDelayOn();
            int rhsDelayOn;
            rhsDelayOn = that.getDelayOn();
            // The primitive ints are compared with != because they can never be null.
            if (lhsDelayOn!= rhsDelayOn) {
                return false;
            }
        }
        {
            int lhsDelayOff;
            lhsDelayOff = this.getDelayOff();
            int rhsDelayOff;
            rhsDelayOff = that.getDelayOff();
            if (lhsDelayOff!= rhsDelayOff) {
                return false;
            }
        }
        {
            boolean lhsEnabled;
            // Uses the defaulted getter, so a null enabled compares as true here; for example,
            // null against Boolean.FALSE gives true != false and returns false.
            lhsEnabled = this.isEnabled();
            boolean rhsEnabled;
            rhsEnabled = that.isEnabled();
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        {
            int lhsEventId;
            lhsEventId = this.getEventId();
            int rhsEventId;
            rhsEventId = that.getEventId();
            if (lhsEventId!= rhsEventId) {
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
            } else {
                if (rhsName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsType;
            // getType substitutes "boolean" for null, so an unset type on one side matches an
            // explicit "boolean" on the other.
            lhsType = this.getType();
            String rhsType;
            rhsType = that.getType();
            if (lhsType!= null) {
                if (rhsType == null) {
                    return false;
                }
                if (!lhsType.equals(rhsType)) {
                    return false;
                }
            } else {
                if (rhsType!= null) {
                    return false;
                }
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
            } else {
                if (rhsSnapshotGlobalIds!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEventONWriteActions;
            lhsEventONWriteActions = this.getEventONWriteActions();
            String rhsEventONWriteActions;
            rhsEventONWriteActions = that.getEventONWriteActions();
            if (lhsEventONWriteActions!= null) {
                if (rhsEventONWriteActions == null) {
                    return false;
                }
                if (!lhsEventONWriteActions.equals(rhsEventONWriteActions)) {
                    return false;
                }
            } else {
                if (rhsEventONWriteActions!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEventOFFWriteActions;
            lhsEventOFFWriteActions = this.getEventOFFWriteActions();
            String rhsEventOFFWriteActions;
            rhsEventOFFWriteActions = that.getEventOFFWriteActions();
            if (lhsEventOFFWriteActions!= null) {
                if (rhsEventOFFWriteActions == null) {
                    return false;
                }
                if (!lhsEventOFFWriteActions.equals(rhsEventOFFWriteActions)) {
                    return false;
                }
            } else {
                if (rhsEventOFFWriteActions!= null) {
                    return false;
                }
            }
        }
        {
            String lhsComparisonOperator;
            lhsComparisonOperator = this.getComparisonOperator();
            String rhsComparisonOperator;
            rhsComparisonOperator = that.getComparisonOperator();
            if (lhsComparisonOperator!= null) {
                if (rhsComparisonOperator == null) {
                    return false;
                }
                if (!lhsComparisonOperator.equals(rhsComparisonOperator)) {
                    return false;
                }
            } else {
                if (rhsComparisonOperator!= null) {
                    return false;
                }
            }
        }
        {
            BigDecimal lhsNumericCompareValue;
            lhsNumericCompareValue = this.getNumericCompareValue();
            BigDecimal rhsNumericCompareValue;
            rhsNumericCompareValue = that.getNumericCompareValue();
            if (lhsNumericCompareValue!= null) {
                if (rhsNumericCompareValue == null) {
                    return false;
                }
                // BigDecimal.equals depends on scale, so 1.0 against 1.00 returns false here even
                // though the numbers are the same.
                if (!lhsNumericCompareValue.equals(rhsNumericCompareValue)) {
                    return false;
                }
            } else {
                if (rhsNumericCompareValue!= null) {
                    return false;
                }
            }
        }
        {
            Boolean lhsBooleanCompareValue;
            // The raw wrapper is compared, so an unset booleanCompareValue equals only another
            // unset one, never FALSE.
            lhsBooleanCompareValue = this.isBooleanCompareValue();
            Boolean rhsBooleanCompareValue;
            rhsBooleanCompareValue = that.isBooleanCompareValue();
            if (lhsBooleanCompareValue!= null) {
                if (rhsBooleanCompareValue == null) {
                    return false;
                }
                if (!lhsBooleanCompareValue.equals(rhsBooleanCompareValue)) {
                    return false;
                }
            } else {
                if (rhsBooleanCompareValue!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEventONExecScript;
            lhsEventONExecScript = this.getEventONExecScript();
            String rhsEventONExecScript;
            rhsEventONExecScript = that.getEventONExecScript();
            if (lhsEventONExecScript!= null) {
                if (rhsEventONExecScript == null) {
                    return false;
                }
                if (!lhsEventONExecScript.equals(rhsEventONExecScript)) {
                    return false;
                }
            } else {
                if (rhsEventONExecScript!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEventOFFExecScript;
            lhsEventOFFExecScript = this.getEventOFFExecScript();
            String rhsEventOFFExecScript;
            rhsEventOFFExecScript = that.getEventOFFExecScript();
            if (lhsEventOFFExecScript!= null) {
                if (rhsEventOFFExecScript == null) {
                    return false;
                }
                if (!lhsEventOFFExecScript.equals(rhsEventOFFExecScript)) {
                    return false;
                }
            } else {
                if (rhsEventOFFExecScript!= null) {
                    return false;
                }
            }
        }
        // Reached only after every field has matched.
        return true;
    }

    // Builds the hash as 31 times the running total plus the next field's hash, starting from 1
    // and going through the fields in the same order as equals. A null field adds nothing after
    // the multiply. int arithmetic wraps around silently on overflow, which is expected for hash
    // values. Because the same getters are used as in equals, objects that equal each other also
    // get the same hash.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        String theValue;
        theValue = this.getValue();
        if (theValue!= null) {
            // Example: with value and condition both null the total is 1*31 = 31 and then 31*31 =
            // 961; a delayOn of 5 then gives 961*31 + 5 = 29796.
            currentHashCode += theValue.hashCode();
        }
        currentHashCode *= 31;
        String theCondition;
        theCondition = this.getCondition();
        if (theCondition!= null) {
            currentHashCode += theCondition.hashCode();
        }
        currentHashCode *= 31;
        int theDelayOn;
        theDelayOn = this.getDelayOn();
        // An int field is added as its own value, with no extra mixing.
        currentHashCode += theDelayOn;
        currentHashCode *= 31;
        int theDelayOff;
        theDelayOff = this.getDelayOff();
        currentHashCode += theDelayOff;
        currentHashCode *= 31;
        boolean theEnabled;
        theEnabled = this.isEnabled();
        // 1231 and 1237 are the constants Boolean.hashCode uses; an unset enabled hashes as true,
        // to match equals.
        currentHashCode += (theEnabled? 1231 : 1237);
        currentHashCode *= 31;
        int theEventId;
        theEventId = this.getEventId();
        currentHashCode += theEventId;
        currentHashCode *= 31;
        String theName;
        theName = this.getName();
        if (theName!= null) {
            currentHashCode += theName.hashCode();
        }
        currentHashCode *= 31;
        String theType;
        theType = this.getType();
        // getType never returns null, so an unset type always adds the hash of "boolean", just as
        // an explicit "boolean" does.
        if (theType!= null) {
            currentHashCode += theType.hashCode();
        }
        currentHashCode *= 31;
        String theSnapshotGlobalIds;
        theSnapshotGlobalIds = this.getSnapshotGlobalIds();
        if (theSnapshotGlobalIds!= null) {
            currentHashCode += theSnapshotGlobalIds.hashCode();
        }
        currentHashCode *= 31;
        String theEventONWriteActions;
        theEventONWriteActions = this.getEventONWriteActions();
        if (theEventONWriteActions!= null) {
            currentHashCode += theEventONWriteActions.hashCode();
        }
        currentHashCode *= 31;
        String theEventOFFWriteActions;
        theEventOFFWriteActions = this.getEventOFFWriteActions();
        if (theEventOFFWriteActions!= null) {
            currentHashCode += theEventOFFWriteActions.hashCode();
        }
        currentHashCode *= 31;
        String theComparisonOperator;
        theComparisonOperator = this.getComparisonOperator();
        if (theComparisonOperator!= null) {
            currentHashCode += theComparisonOperator.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theNumericCompareValue;
        theNumericCompareValue = this.getNumericCompareValue();
        if (theNumericCompareValue!= null) {
            // BigDecimal.hashCode also depends on scale, so it stays in step with the
            // scale-sensitive comparison in equals.
            currentHashCode += theNumericCompareValue.hashCode();
        }
        currentHashCode *= 31;
        Boolean theBooleanCompareValue;
        theBooleanCompareValue = this.isBooleanCompareValue();
        if (theBooleanCompareValue!= null) {
            // Null adds nothing, so an unset booleanCompareValue hashes differently from FALSE,
            // just as equals tells them apart.
            currentHashCode += theBooleanCompareValue.hashCode();
        }
        currentHashCode *= 31;
        String theEventONExecScript;
        theEventONExecScript = this.getEventONExecScript();
        if (theEventONExecScript!= null) {
            currentHashCode += theEventONExecScript.hashCode();
        }
        currentHashCode *= 31;
        String theEventOFFExecScript;
        theEventOFFExecScript = this.getEventOFFExecScript();
        if (theEventOFFExecScript!= null) {
            currentHashCode += theEventOFFExecScript.hashCode();
        }
        // Any change to the fields or their order here must also be made in equals, so that equal
        // objects keep equal hashes.
        return currentHashCode;
    }

    // Uses the shared JAXBToStringStrategy singleton and a null locator, because this object is
    // the root of the text being built.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The return value is ignored because append writes into the same buffer it was given.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening and closing text around the fields, and the same buffer is
    // returned so that an enclosing object's strategy can go on appending to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends every field in declared order through the getters, so the text shows the effective
    // values rather than the raw ones.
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
            theEnabled = this.isEnabled();
            // An unset enabled appears as true here, because isEnabled fills in the default.
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        {
            int theEventId;
            theEventId = this.getEventId();
            strategy.appendField(locator, this, "eventId", buffer, theEventId);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theType;
            theType = this.getType();
            // An unset type appears as "boolean", not null, because of the default in getType.
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theSnapshotGlobalIds;
            theSnapshotGlobalIds = this.getSnapshotGlobalIds();
            strategy.appendField(locator, this, "snapshotGlobalIds", buffer, theSnapshotGlobalIds);
        }
        {
            String theEventONWriteActions;
            theEventONWriteActions = this.getEventONWriteActions();
            strategy.appendField(locator, this, "eventONWriteActions", buffer, theEventONWriteActions);
        }
        {
            String theEventOFFWriteActions;
            theEventOFFWriteActions = this.getEventOFFWriteActions();
            strategy.appendField(locator, this, "eventOFFWriteActions", buffer, theEventOFFWriteActions);
        }
        {
            String theComparisonOperator;
            theComparisonOperator = this.getComparisonOperator();
            strategy.appendField(locator, this, "comparisonOperator", buffer, theComparisonOperator);
        }
        {
            BigDecimal theNumericCompareValue;
            theNumericCompareValue = this.getNumericCompareValue();
            strategy.appendField(locator, this, "numericCompareValue", buffer, theNumericCompareValue);
        }
        {
            Boolean theBooleanCompareValue;
            theBooleanCompareValue = this.isBooleanCompareValue();
            // Passed as the raw wrapper, so the strategy receives null when no value was set.
            strategy.appendField(locator, this, "booleanCompareValue", buffer, theBooleanCompareValue);
        }
        {
            String theEventONExecScript;
            theEventONExecScript = this.getEventONExecScript();
            strategy.appendField(locator, this, "eventONExecScript", buffer, theEventONExecScript);
        }
        {
            String theEventOFFExecScript;
            theEventOFFExecScript = this.getEventOFFExecScript();
            strategy.appendField(locator, this, "eventOFFExecScript", buffer, theEventOFFExecScript);
        }
        // Returns the same buffer it was given, which lets append chain the start, field and end
        // steps on one builder.
        return buffer;
    }

}
