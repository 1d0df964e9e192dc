/*
 * Binds the mail element, whose attributes give the recipient values to, cc and bcc plus an
 * enabled flag. AlarmGroup and GeneralGroup both hold this class, so a change to its fields or to
 * its equals and hashCode affects both groups and, through them, Groups. equals, hashCode and
 * appendFields visit to, cc, bcc and enabled in that order, compare strings by value and treat two
 * nulls as equal.
 */
package com.dranomex.weblogger.schema.xntf;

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
 * No propOrder is given because the class maps only attributes and has no child elements; FIELD
 * access binds the protected fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "mail")
public class Mail
    implements ToString
{

    /**
     * The recipient strings are stored exactly as read, with no splitting, trimming or checking in
     * this class, so a value and the same value with a trailing space are different to equals.
     */
    @XmlAttribute(name = "to", required = true)
    protected String to;
    /**
     * Optional attribute that is null when absent; cc and bcc follow the same null rules as to in
     * every method.
     */
    @XmlAttribute(name = "cc")
    protected String cc;
    @XmlAttribute(name = "bcc")
    protected String bcc;
    /**
     * Primitive, so an element without the enabled attribute unmarshals with this set to false.
     */
    @XmlAttribute(name = "enabled", required = true)
    protected boolean enabled;

    /**
     * Gets the value of the to property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTo() {
        return to;
    }

    /**
     * Sets the value of the to property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTo(String value) {
        this.to = value;
    }

    /**
     * Gets the value of the cc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCc() {
        return cc;
    }

    /**
     * Sets the value of the cc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCc(String value) {
        this.cc = value;
    }

    /**
     * Gets the value of the bcc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBcc() {
        return bcc;
    }

    /**
     * Sets the value of the bcc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBcc(String value) {
        this.bcc = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    @Override
    public boolean equals(Object object) {
        // A null or non-Mail argument fails the type test and yields false before any cast.
        if (!(object instanceof Mail)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Mail that = ((Mail) object);
        {
            String lhsTo;
            lhsTo = this.getTo();
            String rhsTo;
            rhsTo = that.getTo();
            // Strings compare with String.equals, so case and whitespace matter, and a null on
            // only one side counts as a difference.
            if (lhsTo!= null) {
                if (rhsTo == null) {
                    return false;
                }
                if (!lhsTo.equals(rhsTo)) {
                    return false;
                }
            } else {
                if (rhsTo!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCc;
            lhsCc = this.getCc();
            String rhsCc;
            rhsCc = that.getCc();
            if (lhsCc!= null) {
                if (rhsCc == null) {
                    return false;
                }
                if (!lhsCc.equals(rhsCc)) {
                    return false;
                }
            } else {
                if (rhsCc!= null) {
                    return false;
                }
            }
        }
        {
            String lhsBcc;
            lhsBcc = this.getBcc();
            String rhsBcc;
            rhsBcc = that.getBcc();
            if (lhsBcc!= null) {
                if (rhsBcc == null) {
                    return false;
                }
                if (!lhsBcc.equals(rhsBcc)) {
                    return false;
                }
            } else {
                if (rhsBcc!= null) {
                    return false;
                }
            }
        }
        {
            // The flag is compared last, so two Mail objects with identical recipients but
            // opposite enabled values are still unequal.
            boolean lhsEnabled;
            lhsEnabled = this.isEnabled();
            boolean rhsEnabled;
            rhsEnabled = that.isEnabled();
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: with to, cc and bcc all null and enabled true, the value goes 31, 961,
        // 29791, then 29791 * 31 + 1231 = 924752; with enabled false the last term is 1237, giving
        // 924758.
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theTo;
            theTo = this.getTo();
            if (theTo!= null) {
                currentHashCode += theTo.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theCc;
            theCc = this.getCc();
            if (theCc!= null) {
                currentHashCode += theCc.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theBcc;
            theBcc = this.getBcc();
            if (theBcc!= null) {
                currentHashCode += theBcc.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            boolean theEnabled;
            theEnabled = this.isEnabled();
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so the
            // flag hashes the same way a Boolean would.
            currentHashCode += (theEnabled? 1231 : 1237);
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

    /**
     * All four attributes are appended even when null, and the strategy decides how a null value
     * is shown.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theTo;
            theTo = this.getTo();
            strategy.appendField(locator, this, "to", buffer, theTo);
        }
        {
            String theCc;
            theCc = this.getCc();
            strategy.appendField(locator, this, "cc", buffer, theCc);
        }
        {
            String theBcc;
            theBcc = this.getBcc();
            strategy.appendField(locator, this, "bcc", buffer, theBcc);
        }
        {
            boolean theEnabled;
            theEnabled = this.isEnabled();
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        return buffer;
    }

}
