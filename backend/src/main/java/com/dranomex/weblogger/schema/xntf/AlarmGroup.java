/*
 * Binds the alarmGroup XML element, which holds an optional mail child and an optional sms child,
 * and gives it value semantics. equals and hashCode compare and mix the two children in one fixed
 * order and delegate to Mail and Sms, so two groups match only when each child matches or is
 * absent on both sides. toString builds its text through append and appendFields with a
 * ToStringStrategy, and an enclosing object such as Groups can call the same pair to nest this
 * group's text inside its own.
 */
package com.dranomex.weblogger.schema.xntf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * FIELD access makes JAXB read and write the protected fields directly rather than through the
 * getters, and propOrder puts mail before sms when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mail",
    "sms"
})
@XmlRootElement(name = "alarmGroup")
public class AlarmGroup
    implements ToString
{

    // Either child may be null because neither is marked required, and every method below treats
    // null as a valid value.
    protected Mail mail;
    protected Sms sms;

    /**
     * Gets the value of the mail property.
     * 
     * @return
     *     possible object is
     *     {@link Mail }
     *     
     */
    public Mail getMail() {
        return mail;
    }

    /**
     * Sets the value of the mail property.
     * 
     * @param value
     *     allowed object is
     *     {@link Mail }
     *     
     */
    public void setMail(Mail value) {
        this.mail = value;
    }

    /**
     * Gets the value of the sms property.
     * 
     * @return
     *     possible object is
     *     {@link Sms }
     *     
     */
    public Sms getSms() {
        return sms;
    }

    /**
     * Sets the value of the sms property.
     * 
     * @param value
     *     allowed object is
     *     {@link Sms }
     *     
     */
    public void setSms(Sms value) {
        this.sms = value;
    }

    @Override
    public boolean equals(Object object) {
        // The type test comes first, so a null argument or any non-AlarmGroup returns false before
        // the cast; subclasses also pass this test.
        if (!(object instanceof AlarmGroup)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AlarmGroup that = ((AlarmGroup) object);
        {
            Mail lhsMail;
            lhsMail = this.getMail();
            Mail rhsMail;
            rhsMail = that.getMail();
            // Null-aware comparison: two null children count as equal, but one null and one set do
            // not.
            if (lhsMail!= null) {
                if (rhsMail == null) {
                    return false;
                }
                if (!lhsMail.equals(rhsMail)) {
                    return false;
                }
            } else {
                if (rhsMail!= null) {
                    return false;
                }
            }
        }
        {
            Sms lhsSms;
            lhsSms = this.getSms();
            Sms rhsSms;
            rhsSms = that.getSms();
            if (lhsSms!= null) {
                if (rhsSms == null) {
                    return false;
                }
                if (!lhsSms.equals(rhsSms)) {
                    return false;
                }
            } else {
                if (rhsSms!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field multiplies the running value by 31 and then adds its own hash, or 0 when
        // null; with both children null the result is 961, with only mail set it is (31 +
        // mail.hashCode()) * 31, and int overflow wraps without error.
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            Mail theMail;
            theMail = this.getMail();
            if (theMail!= null) {
                currentHashCode += theMail.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Sms theSms;
            theSms = this.getSms();
            if (theSms!= null) {
                currentHashCode += theSms.hashCode();
            }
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

    // Returns the same buffer it was given, so a caller can keep appending after this group's
    // text.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Mail theMail;
            theMail = this.getMail();
            strategy.appendField(locator, this, "mail", buffer, theMail);
        }
        {
            Sms theSms;
            theSms = this.getSms();
            strategy.appendField(locator, this, "sms", buffer, theSms);
        }
        return buffer;
    }

}
