/*
 * Maps a "catalog" XML element with three required string children (hw, sw, activationCode) to a
 * mutable bean that JAXB fills and writes through its fields. Equality and hashing are value-based
 * over the same three strings, and each comparison treats null as a value of its own. Text output
 * goes through the jaxb2-commons ToString contract: toString starts append with a shared strategy,
 * and append wraps appendFields between the strategy's start and end markers.
 */
package com.dranomex.weblogger.schema.synccatalog;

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
 * FIELD access makes JAXB bind the protected fields directly rather than the getter/setter pairs,
 * and propOrder fixes the child element order as hw, sw, activationCode.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hw",
    "sw",
    "activationCode"
})
@XmlRootElement(name = "catalog")
public class Catalog implements ToString
{
    // required=true marks the element mandatory in the bound schema, yet the setters still accept
    // null; equals and hashCode both allow for that.
    @XmlElement(required = true)
    protected String hw;
    @XmlElement(required = true)
    protected String sw;
    @XmlElement(required = true)
    protected String activationCode;

    /**
     * Ottiene il valore della proprietà hw.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHw() {
        return hw;
    }

    /**
     * Imposta il valore della proprietà hw.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHw(String value) {
        this.hw = value;
    }

    /**
     * Ottiene il valore della proprietà sw.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSw() {
        return sw;
    }

    /**
     * Imposta il valore della proprietà sw.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSw(String value) {
        this.sw = value;
    }

    /**
     * Ottiene il valore della proprietà activationCode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActivationCode() {
        return activationCode;
    }

    /**
     * Imposta il valore della proprietà activationCode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActivationCode(String value) {
        this.activationCode = value;
    }

    // Any Catalog subclass also passes the instanceof test, and a null argument fails it and
    // returns false.
    public boolean equals(Object object) {
        if (!(object instanceof Catalog)) {
            return false;
        }
        // The identity shortcut only runs after the type check, so a null argument never reaches
        // it.
        if (this == object) {
            return true;
        }
        final Catalog that = ((Catalog) object);
        {
            String lhsHw;
            lhsHw = this.getHw();
            String rhsHw;
            rhsHw = that.getHw();
            // Null-safe comparison: two nulls count as a match, and exactly one null is a
            // mismatch; the same pattern repeats for sw and activationCode.
            if (lhsHw!= null) {
                if (rhsHw == null) {
                    return false;
                }
                if (!lhsHw.equals(rhsHw)) {
                    return false;
                }
            } else {
                if (rhsHw!= null) {
                    return false;
                }
            }
        }
        {
            String lhsSw;
            lhsSw = this.getSw();
            String rhsSw;
            rhsSw = that.getSw();
            if (lhsSw!= null) {
                if (rhsSw == null) {
                    return false;
                }
                if (!lhsSw.equals(rhsSw)) {
                    return false;
                }
            } else {
                if (rhsSw!= null) {
                    return false;
                }
            }
        }
        {
            String lhsActivationCode;
            lhsActivationCode = this.getActivationCode();
            String rhsActivationCode;
            rhsActivationCode = that.getActivationCode();
            if (lhsActivationCode!= null) {
                if (rhsActivationCode == null) {
                    return false;
                }
                if (!lhsActivationCode.equals(rhsActivationCode)) {
                    return false;
                }
            } else {
                if (rhsActivationCode!= null) {
                    return false;
                }
            }
        }
        // Reached only when all three fields matched, so this stays consistent with hashCode,
        // which reads the same three fields.
        return true;
    }

    // Polynomial hash with base 31 and seed 1, in which a null field adds 0. With all fields null:
    // 1*31=31, then 31*31=961, then 961*31=29791.
    public int hashCode() {
        int currentHashCode = 1;
        {
            // Multiplying before adding makes the position matter, so swapping the hw and sw
            // values usually changes the hash; int overflow wraps without error.
            currentHashCode *= 31;
            String theHw;
            theHw = this.getHw();
            if (theHw!= null) {
                currentHashCode += theHw.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theSw;
            theSw = this.getSw();
            if (theSw!= null) {
                currentHashCode += theSw.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theActivationCode;
            theActivationCode = this.getActivationCode();
            if (theActivationCode!= null) {
                currentHashCode += theActivationCode.hashCode();
            }
        }
        return currentHashCode;
    }

    // Uses the shared JAXBToStringStrategy singleton and a null locator, because this object is
    // the root of the rendering.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Returns the same buffer it was given, so a containing object can chain calls and pass its
    // own locator and strategy.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes each field under its property name in propOrder order, passing the getter value to
    // the strategy even when it is null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theHw;
            theHw = this.getHw();
            strategy.appendField(locator, this, "hw", buffer, theHw);
        }
        {
            String theSw;
            theSw = this.getSw();
            strategy.appendField(locator, this, "sw", buffer, theSw);
        }
        {
            String theActivationCode;
            theActivationCode = this.getActivationCode();
            strategy.appendField(locator, this, "activationCode", buffer, theActivationCode);
        }
        return buffer;
    }

}
