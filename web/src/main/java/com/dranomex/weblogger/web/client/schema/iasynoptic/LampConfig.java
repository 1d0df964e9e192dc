/*
 * Carries the two image names of a lamp display, one for the true state and one for the false
 * state. JAXB binds them from the required trueImage and falseImage attributes of a lampConfig
 * element. equals and hashCode compare and mix both strings, and toString prints them through the
 * jaxb2_commons strategy. Display's own equals, hashCode and toString reach down into these two
 * values.
 */
package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * The empty XmlType name makes this an anonymous type. Field access means JAXB sets the two
 * strings directly rather than through the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "lampConfig")
public class LampConfig
    implements ToString
{

    /**
     * The attribute values are kept as the raw strings from the XML; nothing here checks what they
     * name.
     */
    @XmlAttribute(name = "trueImage", required = true)
    protected String trueImage;
    @XmlAttribute(name = "falseImage", required = true)
    protected String falseImage;

    /**
     * Gets the value of the trueImage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrueImage() {
        return trueImage;
    }

    /**
     * Sets the value of the trueImage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrueImage(String value) {
        this.trueImage = value;
    }

    /**
     * Gets the value of the falseImage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFalseImage() {
        return falseImage;
    }

    /**
     * Sets the value of the falseImage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFalseImage(String value) {
        this.falseImage = value;
    }

    /**
     * A null argument fails the instanceof test. Each image name matches if both are null or both
     * are equal strings, and the first mismatch returns false.
     */
    public boolean equals(Object object) {
        if (!(object instanceof LampConfig)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final LampConfig that = ((LampConfig) object);
        {
            String lhsTrueImage;
            lhsTrueImage = this.getTrueImage();
            String rhsTrueImage;
            rhsTrueImage = that.getTrueImage();
            if (lhsTrueImage!= null) {
                if (rhsTrueImage!= null) {
                    // String.equals is case-sensitive, so "A.png" and "a.png" count as different.
                    if (!lhsTrueImage.equals(rhsTrueImage)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTrueImage!= null) {
                    return false;
                }
            }
        }
        {
            String lhsFalseImage;
            lhsFalseImage = this.getFalseImage();
            String rhsFalseImage;
            rhsFalseImage = that.getFalseImage();
            if (lhsFalseImage!= null) {
                if (rhsFalseImage!= null) {
                    if (!lhsFalseImage.equals(rhsFalseImage)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsFalseImage!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the 31-multiply-then-add scheme, over the fields in the same order as equals. Example:
     * trueImage "a" (hash 97) with falseImage null gives 1*31+97 = 128, then 128*31 = 3968. With
     * both null the result is 961.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theTrueImage;
            theTrueImage = this.getTrueImage();
            if (theTrueImage!= null) {
                currentHashCode += theTrueImage.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theFalseImage;
            theFalseImage = this.getFalseImage();
            if (theFalseImage!= null) {
                currentHashCode += theFalseImage.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Returns the strategy's text for the two attributes, starting from a null root locator.
     */
    public String toString() {
        final org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Writes the start text, the fields and the end text, in that order, into the caller's buffer,
     * and returns that buffer.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * The order and the literal names match the two fields, so keep them in step if either field
     * is renamed.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        {
            String theTrueImage;
            theTrueImage = this.getTrueImage();
            strategy.appendField(locator, this, "trueImage", buffer, theTrueImage);
        }
        {
            String theFalseImage;
            theFalseImage = this.getFalseImage();
            strategy.appendField(locator, this, "falseImage", buffer, theFalseImage);
        }
        return buffer;
    }

}
