/*
 * Holds one display element of a synoptic document: an optional lampConfig child, an optional
 * buttonConfig child, and the required type and globalId attributes. JAXB fills and writes the
 * four fields directly. The other methods give the class value semantics over exactly those
 * fields. equals, hashCode and the toString path all visit the fields in the same order, so a
 * field added to the class must be added to each of them, or equal objects may hash differently or
 * print only in part. A Panel holds one Display and compares, hashes and prints it through these
 * methods.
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
 * Field access means JAXB reads and writes the fields themselves and skips the getters and
 * setters, so logic added to a setter will not run during unmarshalling. propOrder fixes the child
 * order on output: lampConfig comes before buttonConfig.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "lampConfig",
    "buttonConfig"
})
@XmlRootElement(name = "display")
public class Display
    implements ToString
{

    // Neither child element carries a required flag, so either may be absent from the XML, and its
    // field then stays null.
    protected LampConfig lampConfig;
    protected ButtonConfig buttonConfig;
    // The attribute text is matched to a DisplayType constant through that enum's @XmlEnumValue
    // strings, so type="lamp" becomes LAMP.
    @XmlAttribute(name = "type", required = true)
    protected DisplayType type;
    // The attribute is marked required for the schema, yet the setter accepts null, and the
    // methods below treat null as an ordinary value.
    @XmlAttribute(name = "globalId", required = true)
    protected String globalId;

    /**
     * Gets the value of the lampConfig property.
     * 
     * @return
     *     possible object is
     *     {@link LampConfig }
     *     
     */
    public LampConfig getLampConfig() {
        return lampConfig;
    }

    /**
     * Sets the value of the lampConfig property.
     * 
     * @param value
     *     allowed object is
     *     {@link LampConfig }
     *     
     */
    public void setLampConfig(LampConfig value) {
        this.lampConfig = value;
    }

    /**
     * Gets the value of the buttonConfig property.
     * 
     * @return
     *     possible object is
     *     {@link ButtonConfig }
     *     
     */
    public ButtonConfig getButtonConfig() {
        return buttonConfig;
    }

    /**
     * Sets the value of the buttonConfig property.
     * 
     * @param value
     *     allowed object is
     *     {@link ButtonConfig }
     *     
     */
    public void setButtonConfig(ButtonConfig value) {
        this.buttonConfig = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link DisplayType }
     *     
     */
    public DisplayType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link DisplayType }
     *     
     */
    public void setType(DisplayType value) {
        this.type = value;
    }

    /**
     * Gets the value of the globalId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlobalId() {
        return globalId;
    }

    /**
     * Sets the value of the globalId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlobalId(String value) {
        this.globalId = value;
    }

    // The instanceof test also returns false for a null argument, before any cast. The fields are
    // then compared in declaration order, and the first difference returns false. Two nulls match;
    // a null against a non-null does not.
    public boolean equals(Object object) {
        if (!(object instanceof Display)) {
            return false;
        }
        // The same instance needs no field-by-field walk.
        if (this == object) {
            return true;
        }
        final Display that = ((Display) object);
        {
            LampConfig lhsLampConfig;
            lhsLampConfig = this.getLampConfig();
            LampConfig rhsLampConfig;
            rhsLampConfig = that.getLampConfig();
            if (lhsLampConfig!= null) {
                if (rhsLampConfig!= null) {
                    // This runs LampConfig.equals, so two displays match only if both image names
                    // in their lamp configs match.
                    if (!lhsLampConfig.equals(rhsLampConfig)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsLampConfig!= null) {
                    return false;
                }
            }
        }
        {
            ButtonConfig lhsButtonConfig;
            lhsButtonConfig = this.getButtonConfig();
            ButtonConfig rhsButtonConfig;
            rhsButtonConfig = that.getButtonConfig();
            if (lhsButtonConfig!= null) {
                if (rhsButtonConfig!= null) {
                    // The comparison is handed to ButtonConfig's own equals.
                    if (!lhsButtonConfig.equals(rhsButtonConfig)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsButtonConfig!= null) {
                    return false;
                }
            }
        }
        {
            DisplayType lhsType;
            lhsType = this.getType();
            DisplayType rhsType;
            rhsType = that.getType();
            if (lhsType!= null) {
                if (rhsType!= null) {
                    // Enum constants are singletons, so this is an identity comparison.
                    if (!lhsType.equals(rhsType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsGlobalId;
            lhsGlobalId = this.getGlobalId();
            String rhsGlobalId;
            rhsGlobalId = that.getGlobalId();
            if (lhsGlobalId!= null) {
                if (rhsGlobalId!= null) {
                    if (!lhsGlobalId.equals(rhsGlobalId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsGlobalId!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Starts at 1, then for each field, in the same order as equals, multiplies by 31 and adds the
    // field's hash. A null field adds 0, and int overflow simply wraps. With every field null the
    // result is 1*31*31*31*31 = 923521.
    public int hashCode() {
        int currentHashCode = 1;
        {
            // The multiply happens before every field, null or not, so each value keeps its
            // position in the sum.
            currentHashCode *= 31;
            LampConfig theLampConfig;
            theLampConfig = this.getLampConfig();
            if (theLampConfig!= null) {
                currentHashCode += theLampConfig.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            ButtonConfig theButtonConfig;
            theButtonConfig = this.getButtonConfig();
            if (theButtonConfig!= null) {
                currentHashCode += theButtonConfig.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            DisplayType theType;
            theType = this.getType();
            if (theType!= null) {
                // An enum's hashCode is its identity hash, so this sum can differ between JVM runs
                // even for equal displays. It suits in-memory hash tables, not storage.
                currentHashCode += theType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theGlobalId;
            theGlobalId = this.getGlobalId();
            if (theGlobalId!= null) {
                currentHashCode += theGlobalId.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds the text with the shared JAXBToStringStrategy instance; the null locator marks this
    // object as the root of the output.
    public String toString() {
        final org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's opening text, then the fields, then its closing text, in that order.
    // It returns the buffer it was given, so a parent's strategy can embed this object while
    // passing its own locator.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Field names are passed as literal strings, so renaming a field means changing its string
    // here too. The order follows equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        {
            LampConfig theLampConfig;
            theLampConfig = this.getLampConfig();
            strategy.appendField(locator, this, "lampConfig", buffer, theLampConfig);
        }
        {
            ButtonConfig theButtonConfig;
            theButtonConfig = this.getButtonConfig();
            strategy.appendField(locator, this, "buttonConfig", buffer, theButtonConfig);
        }
        {
            DisplayType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theGlobalId;
            theGlobalId = this.getGlobalId();
            strategy.appendField(locator, this, "globalId", buffer, theGlobalId);
        }
        return buffer;
    }

}
