/*
 * Binds one XML item element to a Java object through JAXB field access: a required xvarElement
 * followed by optional dbLogging and alarm children, written in that order. Equality and hashing
 * go through the getters and compare all three children by value, and two absent children count as
 * equal. toString passes a StringBuilder to append. append wraps the output of appendFields
 * between the strategy's start and end markers, and appendFields visits the children in the same
 * order as the XML.
 */
package com.dranomex.weblogger.schema.xvar;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DbLogging;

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
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "xvarElement",
    "dbLogging",
    "alarm"
})
@XmlRootElement(name = "item")
public class Item
    implements ToString
{

    // The required flag describes the schema only; setXvarElement stores whatever it is given,
    // including null.
    @XmlElement(required = true)
    protected XvarElement xvarElement;
    // Optional child; a null here means the element is left out when marshalling.
    protected DbLogging dbLogging;
    protected Alarm alarm;

    /**
     * Gets the value of the xvarElement property.
     * 
     * @return
     *     possible object is
     *     {@link XvarElement }
     *     
     */
    public XvarElement getXvarElement() {
        return xvarElement;
    }

    /**
     * Sets the value of the xvarElement property.
     * 
     * @param value
     *     allowed object is
     *     {@link XvarElement }
     *     
     */
    public void setXvarElement(XvarElement value) {
        this.xvarElement = value;
    }

    /**
     * Gets the value of the dbLogging property.
     * 
     * @return
     *     possible object is
     *     {@link DbLogging }
     *     
     */
    public DbLogging getDbLogging() {
        return dbLogging;
    }

    /**
     * Sets the value of the dbLogging property.
     * 
     * @param value
     *     allowed object is
     *     {@link DbLogging }
     *     
     */
    public void setDbLogging(DbLogging value) {
        this.dbLogging = value;
    }

    /**
     * Gets the value of the alarm property.
     * 
     * @return
     *     possible object is
     *     {@link Alarm }
     *     
     */
    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * Sets the value of the alarm property.
     * 
     * @param value
     *     allowed object is
     *     {@link Alarm }
     *     
     */
    public void setAlarm(Alarm value) {
        this.alarm = value;
    }

    // Compares the children in schema order and returns false at the first mismatch; each child is
    // compared with its own equals, so the depth of the comparison depends on those classes.
    public boolean equals(Object object) {
        // Also covers a null argument, since instanceof is false for null; the identity check
        // after it is only a shortcut.
        if (!(object instanceof Item)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Item that = ((Item) object);
        {
            XvarElement lhsXvarElement;
            lhsXvarElement = this.getXvarElement();
            XvarElement rhsXvarElement;
            rhsXvarElement = that.getXvarElement();
            // Null-safe comparison used for every child: both null counts as equal, exactly one
            // null as different, otherwise equals decides.
            if (lhsXvarElement!= null) {
                if (rhsXvarElement == null) {
                    return false;
                }
                if (!lhsXvarElement.equals(rhsXvarElement)) {
                    return false;
                }
            } else {
                if (rhsXvarElement!= null) {
                    return false;
                }
            }
        }
        {
            DbLogging lhsDbLogging;
            lhsDbLogging = this.getDbLogging();
            DbLogging rhsDbLogging;
            rhsDbLogging = that.getDbLogging();
            if (lhsDbLogging!= null) {
                if (rhsDbLogging == null) {
                    return false;
                }
                if (!lhsDbLogging.equals(rhsDbLogging)) {
                    return false;
                }
            } else {
                if (rhsDbLogging!= null) {
                    return false;
                }
            }
        }
        {
            Alarm lhsAlarm;
            lhsAlarm = this.getAlarm();
            Alarm rhsAlarm;
            rhsAlarm = that.getAlarm();
            if (lhsAlarm!= null) {
                if (rhsAlarm == null) {
                    return false;
                }
                if (!lhsAlarm.equals(rhsAlarm)) {
                    return false;
                }
            } else {
                if (rhsAlarm!= null) {
                    return false;
                }
            }
        }
        // Reached only when all three children match.
        return true;
    }

    // Folds the children in schema order as h = 31 * h + childHash, with an absent child adding 0;
    // with all three null the result is 1 * 31 * 31 * 31 = 29791. Int overflow wraps silently. Any
    // property that equals compares must also feed this hash, or equal items could land in
    // different hash buckets.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        XvarElement theXvarElement;
        theXvarElement = this.getXvarElement();
        if (theXvarElement!= null) {
            currentHashCode += theXvarElement.hashCode();
        }
        currentHashCode *= 31;
        DbLogging theDbLogging;
        theDbLogging = this.getDbLogging();
        if (theDbLogging!= null) {
            currentHashCode += theDbLogging.hashCode();
        }
        currentHashCode *= 31;
        Alarm theAlarm;
        theAlarm = this.getAlarm();
        if (theAlarm!= null) {
            currentHashCode += theAlarm.hashCode();
        }
        return currentHashCode;
    }

    // Uses the shared JAXBToStringStrategy and a null locator because this item is the root of the
    // rendered text.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Can be called with any buffer and strategy, so an enclosing object can render this item
    // inside its own text; returns the same buffer it was given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends each child under its property name and hands nulls to the strategy to render as it
    // chooses.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            XvarElement theXvarElement;
            theXvarElement = this.getXvarElement();
            strategy.appendField(locator, this, "xvarElement", buffer, theXvarElement);
        }
        {
            DbLogging theDbLogging;
            theDbLogging = this.getDbLogging();
            strategy.appendField(locator, this, "dbLogging", buffer, theDbLogging);
        }
        {
            Alarm theAlarm;
            theAlarm = this.getAlarm();
            strategy.appendField(locator, this, "alarm", buffer, theAlarm);
        }
        return buffer;
    }

}
