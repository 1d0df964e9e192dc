package com.dranomex.weblogger.schema.xvar;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}customAlarm" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "customAlarm"
})
@XmlRootElement(name = "customAlarms")
public class CustomAlarms implements ToString {

    // Stays null until getCustomAlarm is first called or JAXB fills it during unmarshalling.
    // equals, hashCode and appendFields read the field directly, so comparing or printing never
    // creates the list.
    protected List<CustomAlarm> customAlarm;

    /**
     * Gets the value of the customAlarm property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customAlarm property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomAlarm().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CustomAlarm }
     * 
     * 
     */
    public List<CustomAlarm> getCustomAlarm() {
        // Lazy creation means this getter never returns null. Callers add and remove alarms on the
        // returned list itself, since there is no setter.
        if (customAlarm == null) {
            customAlarm = new ArrayList<CustomAlarm>();
        }
        return this.customAlarm;
    }

    // The instanceof test comes first and also rejects null. A subclass instance can pass it, so
    // keep any override symmetric.
    public boolean equals(Object object) {
        if (!(object instanceof CustomAlarms)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final CustomAlarms that = ((CustomAlarms) object);
        {
            List<CustomAlarm> lhsCustomAlarm;
            // A null list and an empty list count as the same state. An object whose list was only
            // touched by the getter still equals a fresh one.
            lhsCustomAlarm = ((this.customAlarm == null)||this.customAlarm.isEmpty())?null:this.getCustomAlarm();
            List<CustomAlarm> rhsCustomAlarm;
            rhsCustomAlarm = ((that.customAlarm == null)||that.customAlarm.isEmpty())?null:that.getCustomAlarm();
            if (lhsCustomAlarm!= null) {
                if (rhsCustomAlarm == null) {
                    return false;
                }
                // List equality is order-sensitive and uses each CustomAlarm's equals, so the same
                // alarms in another order are unequal.
                if (!lhsCustomAlarm.equals(rhsCustomAlarm)) {
                    return false;
                }
            } else {
                if (rhsCustomAlarm!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<CustomAlarm> theCustomAlarm;
        // Uses the same null-or-empty rule as equals, so equal objects hash alike. With no alarms
        // the result is 1 * 31 = 31; otherwise it is 31 plus the list's hash.
        theCustomAlarm = ((this.customAlarm == null)||this.customAlarm.isEmpty())?null:this.getCustomAlarm();
        if (theCustomAlarm!= null) {
            currentHashCode += theCustomAlarm.hashCode();
        }
        return currentHashCode;
    }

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
            List<CustomAlarm> theCustomAlarm;
            // An empty list prints the same as an absent one.
            theCustomAlarm = ((this.customAlarm == null)||this.customAlarm.isEmpty())?null:this.getCustomAlarm();
            strategy.appendField(locator, this, "customAlarm", buffer, theCustomAlarm);
        }
        return buffer;
    }

}
