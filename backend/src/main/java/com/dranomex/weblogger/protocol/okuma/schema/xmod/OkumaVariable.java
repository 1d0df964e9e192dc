/*
 * Holds one variable definition that adds eight string attributes to the inherited Variable fields
 * and maps them to the XML attributes of the okumaVariable type. Access is FIELD-based, so the
 * JAXB runtime reads and writes the fields directly when marshalling and unmarshalling, while
 * application code goes through the getters and setters. equals, hashCode and the toString chain
 * all read the fields through the getters and defer to the superclass first, so inherited state
 * takes part in every comparison, hash and printout. No method here validates or normalises a
 * value; any string, including null, is stored as given.
 */
package com.dranomex.weblogger.protocol.okuma.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for okumaVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="okumaVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="objectclass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param0" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param3" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param4" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeEndpoint" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "okumaVariable")
public class OkumaVariable
    extends Variable
    implements ToString
{

    /**
     * This is the only attribute marked required. The flag describes the XML contract, and Java
     * code can still leave the field null, which equals, hashCode and appendFields all handle.
     */
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Optional; it stays null when the attribute is absent from the XML, and a null value is left
     * out when marshalling.
     */
    @XmlAttribute(name = "objectclass")
    protected String objectclass;
    /**
     * param0 through param4 are five independent optional strings; nothing in this class relates
     * one to another or requires them to be filled in order.
     */
    @XmlAttribute(name = "param0")
    protected String param0;
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "param2")
    protected String param2;
    @XmlAttribute(name = "param3")
    protected String param3;
    @XmlAttribute(name = "param4")
    protected String param4;
    /**
     * Kept apart from endpoint; no code here falls back to endpoint when this is null.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    /**
     * Gets the value of the endpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndpoint() {
        // Returns the stored reference as is, possibly null. equals and hashCode read through this
        // getter, so a subclass that overrides it changes both.
        return endpoint;
    }

    /**
     * Sets the value of the endpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndpoint(String value) {
        // Stores the value without checks. Changing it after the object is placed in a hash-based
        // collection changes hashCode and can make that entry unreachable.
        this.endpoint = value;
    }

    /**
     * Gets the value of the objectclass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectclass() {
        return objectclass;
    }

    /**
     * Sets the value of the objectclass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectclass(String value) {
        // Accepts null, which clears the attribute so it is omitted on the next marshal.
        this.objectclass = value;
    }

    /**
     * Gets the value of the param0 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam0() {
        // Returns null when param0 was never set or was absent from the unmarshalled XML.
        return param0;
    }

    /**
     * Sets the value of the param0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam0(String value) {
        this.param0 = value;
    }

    /**
     * Gets the value of the param1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam1() {
        return param1;
    }

    /**
     * Sets the value of the param1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam1(String value) {
        this.param1 = value;
    }

    /**
     * Gets the value of the param2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam2() {
        return param2;
    }

    /**
     * Sets the value of the param2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam2(String value) {
        this.param2 = value;
    }

    /**
     * Gets the value of the param3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam3() {
        return param3;
    }

    /**
     * Sets the value of the param3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam3(String value) {
        this.param3 = value;
    }

    /**
     * Gets the value of the param4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam4() {
        return param4;
    }

    /**
     * Sets the value of the param4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam4(String value) {
        this.param4 = value;
    }

    /**
     * Gets the value of the writeEndpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteEndpoint() {
        return writeEndpoint;
    }

    /**
     * Sets the value of the writeEndpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteEndpoint(String value) {
        // Like the other setters, this is not called by JAXB during unmarshalling, because the
        // FIELD access type writes the field directly.
        this.writeEndpoint = value;
    }

    /**
     * Two instances are equal only when the superclass agrees and all eight strings match, with
     * null equal only to null. String.equals is case-sensitive, so endpoint values that differ
     * only in case are unequal.
     */
    @Override
    public boolean equals(Object object) {
        // Runs first and also covers null, since instanceof is false for null; an instance of any
        // subclass passes this check.
        if (!(object instanceof OkumaVariable)) {
            return false;
        }
        // Identity short-cut placed after the type check; it skips the field-by-field walk when
        // both references are the same object.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared by the superclass before any local field, so a mismatch
        // there returns false without reading the attributes declared here.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above has already passed.
        final OkumaVariable that = ((OkumaVariable) object);
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            // This null-safe pattern repeats for each field: both null counts as equal, exactly
            // one null is unequal, and otherwise String.equals decides. For example, "a" against
            // null returns false at the inner null test, while null against null falls through to
            // the next block.
            if (lhsEndpoint!= null) {
                if (rhsEndpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (rhsEndpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsObjectclass;
            lhsObjectclass = this.getObjectclass();
            String rhsObjectclass;
            rhsObjectclass = that.getObjectclass();
            if (lhsObjectclass!= null) {
                if (rhsObjectclass == null) {
                    return false;
                }
                if (!lhsObjectclass.equals(rhsObjectclass)) {
                    return false;
                }
            } else {
                if (rhsObjectclass!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if (lhsParam0!= null) {
                if (rhsParam0 == null) {
                    return false;
                }
                if (!lhsParam0.equals(rhsParam0)) {
                    return false;
                }
            } else {
                if (rhsParam0!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if (lhsParam1!= null) {
                if (rhsParam1 == null) {
                    return false;
                }
                if (!lhsParam1.equals(rhsParam1)) {
                    return false;
                }
            } else {
                if (rhsParam1!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam2;
            lhsParam2 = this.getParam2();
            String rhsParam2;
            rhsParam2 = that.getParam2();
            if (lhsParam2!= null) {
                if (rhsParam2 == null) {
                    return false;
                }
                if (!lhsParam2.equals(rhsParam2)) {
                    return false;
                }
            } else {
                if (rhsParam2!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam3;
            lhsParam3 = this.getParam3();
            String rhsParam3;
            rhsParam3 = that.getParam3();
            if (lhsParam3!= null) {
                if (rhsParam3 == null) {
                    return false;
                }
                if (!lhsParam3.equals(rhsParam3)) {
                    return false;
                }
            } else {
                if (rhsParam3!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam4;
            lhsParam4 = this.getParam4();
            String rhsParam4;
            rhsParam4 = that.getParam4();
            if (lhsParam4!= null) {
                if (rhsParam4 == null) {
                    return false;
                }
                if (!lhsParam4.equals(rhsParam4)) {
                    return false;
                }
            } else {
                if (rhsParam4!= null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            // This is the last field compared; reaching the final return means every block found
            // its pair equal.
            if (lhsWriteEndpoint!= null) {
                if (rhsWriteEndpoint == null) {
                    return false;
                }
                if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                    return false;
                }
            } else {
                if (rhsWriteEndpoint!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Folds the superclass hash and each field into a running value with multiplier 31, in the
     * same field order as equals, so objects that equals treats as equal get the same hash.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Mixes in the superclass hash first. For example, if super.hashCode() returns 0, then
        // 1*31+0 gives 31.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field multiplies by 31 before adding, so field position matters. Continuing the
            // example, endpoint "a" (hash 97) gives 31*31+97 = 1058, and each later field
            // multiplies again.
            currentHashCode *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (theEndpoint!= null) {
                // A null field adds nothing, so null and an empty string (hash 0) contribute alike
                // here; equals still tells them apart.
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theObjectclass;
            theObjectclass = this.getObjectclass();
            if (theObjectclass!= null) {
                currentHashCode += theObjectclass.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (theParam0!= null) {
                currentHashCode += theParam0.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (theParam1!= null) {
                currentHashCode += theParam1.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam2;
            theParam2 = this.getParam2();
            if (theParam2!= null) {
                currentHashCode += theParam2.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam3;
            theParam3 = this.getParam3();
            if (theParam3!= null) {
                currentHashCode += theParam3.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam4;
            theParam4 = this.getParam4();
            if (theParam4!= null) {
                currentHashCode += theParam4.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (theWriteEndpoint!= null) {
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }
        // Overflow wraps silently, as Java int arithmetic does, so the result may be negative.
        return currentHashCode;
    }

    /**
     * Builds the text with the shared JAXBToStringStrategy instance and a null locator, since this
     * object is printed as a root rather than as a field of another object.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps the field list in the strategy's start and end output; the three calls must stay in
     * this order for the text to nest correctly. Returns the same buffer it was given so callers
     * can keep appending.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Appends the inherited fields first, then this class's eight attributes in declaration order;
     * the strategy, not this method, decides how a null value is rendered.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Called before the local fields so the superclass output comes first in the text.
        super.appendFields(locator, buffer, strategy);
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            // The string passed here is the label shown in the output; renaming the Java field
            // does not change it unless this literal is edited too.
            strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
        }
        {
            String theObjectclass;
            theObjectclass = this.getObjectclass();
            strategy.appendField(locator, this, "objectclass", buffer, theObjectclass);
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
            strategy.appendField(locator, this, "param0", buffer, theParam0);
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            strategy.appendField(locator, this, "param1", buffer, theParam1);
        }
        {
            String theParam2;
            theParam2 = this.getParam2();
            strategy.appendField(locator, this, "param2", buffer, theParam2);
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            strategy.appendField(locator, this, "param3", buffer, theParam3);
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            strategy.appendField(locator, this, "param4", buffer, theParam4);
        }
        {
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        // Returns the caller's buffer so append can go on to write the closing part into it.
        return buffer;
    }

}
