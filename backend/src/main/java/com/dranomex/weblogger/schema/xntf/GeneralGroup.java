/*
 * Binds the generalGroup XML element, which holds at most one mail child, and gives it value
 * semantics by delegating equals, hashCode and text rendering to that Mail. toString starts a
 * fresh buffer and calls append, which wraps appendFields between the strategy's start and end
 * markers. A parent can render this group inline by calling append with its own buffer and
 * locator.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mail"
})
@XmlRootElement(name = "generalGroup")
public class GeneralGroup
    implements ToString
{

    // May be null because no required flag is set; an element without a mail child leaves it null,
    // and equals, hashCode and appendFields all accept that.
    protected Mail mail;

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

    @Override
    public boolean equals(Object object) {
        // A null or foreign argument fails the instanceof test and returns false before any field
        // is read.
        if (!(object instanceof GeneralGroup)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final GeneralGroup that = ((GeneralGroup) object);
        {
            Mail lhsMail;
            lhsMail = this.getMail();
            Mail rhsMail;
            rhsMail = that.getMail();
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
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and multiplies by 31 before adding the mail hash, so a group with no mail
        // hashes to 31 and one with mail m hashes to 31 + m.hashCode().
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            Mail theMail;
            theMail = this.getMail();
            if (theMail!= null) {
                currentHashCode += theMail.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // The library's shared strategy instance decides the layout, and the null locator passed
        // to append marks this object as the root of the rendering.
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

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Mail theMail;
            theMail = this.getMail();
            strategy.appendField(locator, this, "mail", buffer, theMail);
        }
        return buffer;
    }

}
