package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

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
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="condition" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="delayOn" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="delayOff" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="level" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "alarm")
public class Alarm implements ToString {

    // This field holds the element's text content, and the other fields map to attributes. JAXB
    // binds the fields directly, bypassing the getters.
    @XmlValue
    protected String value;
    // The schema requires this attribute, but the field can still be null in Java. equals,
    // hashCode and toString all accept null here.
    @XmlAttribute(name = "condition", required = true)
    protected String condition;
    // None of these three attributes has a schema default, so null means absent. The getters
    // return that null, and callers must check before unboxing.
    @XmlAttribute(name = "delayOn")
    protected Integer delayOn;
    @XmlAttribute(name = "delayOff")
    protected Integer delayOff;
    @XmlAttribute(name = "level")
    protected Integer level;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the condition property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCondition(String value) {
        this.condition = value;
    }

    /**
     * Gets the value of the delayOn property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getDelayOn() {
        return delayOn;
    }

    /**
     * Sets the value of the delayOn property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setDelayOn(Integer value) {
        this.delayOn = value;
    }

    /**
     * Gets the value of the delayOff property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getDelayOff() {
        return delayOff;
    }

    /**
     * Sets the value of the delayOff property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setDelayOff(Integer value) {
        this.delayOff = value;
    }

    /**
     * Gets the value of the level property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setLevel(Integer value) {
        this.level = value;
    }

    @Override
    public boolean equals(Object object) {
        // Null is rejected here too, because instanceof is false for null.
        if (!(object instanceof Alarm)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Alarm that = ((Alarm) object);
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            // Two nulls are equal, and a null against a value is unequal. Every field below
            // follows this same rule.
            if (this.value != null) {
                if (that.value == null) {
                    return false;
                }
                if (!lhsValue.equals(rhsValue)) {
                    return false;
                }
            } else {
                if (that.value != null) {
                    return false;
                }
            }
        }
        {
            String lhsCondition;
            lhsCondition = this.getCondition();
            String rhsCondition;
            rhsCondition = that.getCondition();
            if (this.condition != null) {
                if (that.condition == null) {
                    return false;
                }
                if (!lhsCondition.equals(rhsCondition)) {
                    return false;
                }
            } else {
                if (that.condition != null) {
                    return false;
                }
            }
        }
        {
            Integer lhsDelayOn;
            lhsDelayOn = this.getDelayOn();
            Integer rhsDelayOn;
            rhsDelayOn = that.getDelayOn();
            if (this.delayOn != null) {
                if (that.delayOn == null) {
                    return false;
                }
                // Integer.equals compares by value, so two separately boxed equal numbers still
                // match.
                if (!lhsDelayOn.equals(rhsDelayOn)) {
                    return false;
                }
            } else {
                if (that.delayOn != null) {
                    return false;
                }
            }
        }
        {
            Integer lhsDelayOff;
            lhsDelayOff = this.getDelayOff();
            Integer rhsDelayOff;
            rhsDelayOff = that.getDelayOff();
            if (this.delayOff != null) {
                if (that.delayOff == null) {
                    return false;
                }
                if (!lhsDelayOff.equals(rhsDelayOff)) {
                    return false;
                }
            } else {
                if (that.delayOff != null) {
                    return false;
                }
            }
        }
        {
            Integer lhsLevel;
            lhsLevel = this.getLevel();
            Integer rhsLevel;
            rhsLevel = that.getLevel();
            if (this.level != null) {
                if (that.level == null) {
                    return false;
                }
                if (!lhsLevel.equals(rhsLevel)) {
                    return false;
                }
            } else {
                if (that.level != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Each field is folded in as hash * 31 + fieldHash, so the order of the steps matters.
        // With every field null the result is 31^5 = 28629151.
        currentHashCode *= 31;
        {
            String theValue;
            theValue = this.getValue();
            if (this.value != null) {
                // A null field adds 0 after the multiply, which keeps equal objects, nulls
                // included, at equal hashes.
                currentHashCode += theValue.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theCondition;
            theCondition = this.getCondition();
            if (this.condition != null) {
                currentHashCode += theCondition.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer theDelayOn;
            theDelayOn = this.getDelayOn();
            if (this.delayOn != null) {
                currentHashCode += theDelayOn.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer theDelayOff;
            theDelayOff = this.getDelayOff();
            if (this.delayOff != null) {
                currentHashCode += theDelayOff.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer theLevel;
            theLevel = this.getLevel();
            if (this.level != null) {
                currentHashCode += theLevel.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theValue;
            theValue = this.getValue();
            // Unlike in LoggingGroup, no field is replaced by a default here, so nulls print
            // exactly as they are stored.
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        {
            String theCondition;
            theCondition = this.getCondition();
            strategy.appendField(locator, this, "condition", buffer, theCondition);
        }
        {
            Integer theDelayOn;
            theDelayOn = this.getDelayOn();
            strategy.appendField(locator, this, "delayOn", buffer, theDelayOn);
        }
        {
            Integer theDelayOff;
            theDelayOff = this.getDelayOff();
            strategy.appendField(locator, this, "delayOff", buffer, theDelayOff);
        }
        {
            Integer theLevel;
            theLevel = this.getLevel();
            strategy.appendField(locator, this, "level", buffer, theLevel);
        }
        return buffer;
    }

}
