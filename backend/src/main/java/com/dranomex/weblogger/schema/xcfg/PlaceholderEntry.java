/*
 * Carries three text values, a placeholder, its converted value and a description, as child
 * elements that JAXB writes in the fixed propOrder sequence. Equality and hashing cover all three
 * strings and handle null explicitly. toString renders them through the jaxb2-commons strategy via
 * append and appendFields. Instances are mutable holders with no defaults: each getter returns
 * exactly what was last set or unmarshalled.
 */
package com.dranomex.weblogger.schema.xcfg;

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
 * <p>Java class for anonymous complex type, bound to the root element "placeholderEntry".
 * 
 * <p>Holds the required elements placeholder, convertedValue and description, in that order.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "placeholder",
    "convertedValue",
    "description"
})
@XmlRootElement(name = "placeholderEntry")
public class PlaceholderEntry implements ToString {

    // required = true marks each element as required in the binding, but the setters accept null
    // and nothing in this class checks the flag, so any of the three may be null at run time.
    @XmlElement(required = true)
    protected String placeholder;
    @XmlElement(required = true)
    protected String convertedValue;
    @XmlElement(required = true)
    protected String description;

    /**
     * Gets the value of the placeholder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Sets the value of the placeholder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPlaceholder(String value) {
        this.placeholder = value;
    }

    /**
     * Gets the value of the convertedValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConvertedValue() {
        return convertedValue;
    }

    /**
     * Sets the value of the convertedValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConvertedValue(String value) {
        this.convertedValue = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    // Two entries are equal only when each of the three strings is equal or null on both sides; an
    // instance of a subclass also passes the type test.
    public boolean equals(Object object) {
        if (!(object instanceof PlaceholderEntry)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final PlaceholderEntry that = ((PlaceholderEntry) object);
        {
            String lhsPlaceholder;
            lhsPlaceholder = this.getPlaceholder();
            String rhsPlaceholder;
            rhsPlaceholder = that.getPlaceholder();
            // equals is called on the left value only when that value is non-null; otherwise the
            // right value must be null too, so a null on either side never throws.
            if ((lhsPlaceholder!= null)?(!lhsPlaceholder.equals(rhsPlaceholder)):(rhsPlaceholder!= null)) {
                return false;
            }
        }
        {
            String lhsConvertedValue;
            lhsConvertedValue = this.getConvertedValue();
            String rhsConvertedValue;
            rhsConvertedValue = that.getConvertedValue();
            if ((lhsConvertedValue!= null)?(!lhsConvertedValue.equals(rhsConvertedValue)):(rhsConvertedValue!= null)) {
                return false;
            }
        }
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if ((lhsDescription!= null)?(!lhsDescription.equals(rhsDescription)):(rhsDescription!= null)) {
                return false;
            }
        }
        return true;
    }

    // Starts from 1 and applies h = h * 31 + part for placeholder, convertedValue and description
    // in turn, where a null string adds 0. For example, placeholder "a" with the other two null
    // gives 31 + 97 = 128, then 128 * 31 = 3968, then 3968 * 31 = 123008. All three null gives
    // 29791.
    public int hashCode() {
        int currentHashCode = 1;
        {
            String thePlaceholder;
            thePlaceholder = this.getPlaceholder();
            currentHashCode = ((currentHashCode * 31) + ((thePlaceholder!= null)?thePlaceholder.hashCode(): 0));
        }
        {
            String theConvertedValue;
            theConvertedValue = this.getConvertedValue();
            currentHashCode = ((currentHashCode * 31) + ((theConvertedValue!= null)?theConvertedValue.hashCode(): 0));
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = ((currentHashCode * 31) + ((theDescription!= null)?theDescription.hashCode(): 0));
        }
        return currentHashCode;
    }

    // Starts a fresh rendering with the shared strategy instance and a null locator, leaving the
    // layout to append.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's opening, then the fields, then its closing into the caller's buffer,
    // and returns that same buffer so a parent object can embed this entry in its own text.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Fields are written in the same order as the XML elements, and null values are passed to the
    // strategy unchanged.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String thePlaceholder;
            thePlaceholder = this.getPlaceholder();
            strategy.appendField(locator, this, "placeholder", buffer, thePlaceholder);
        }
        {
            String theConvertedValue;
            theConvertedValue = this.getConvertedValue();
            strategy.appendField(locator, this, "convertedValue", buffer, theConvertedValue);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        return buffer;
    }

}
