/*
 * Binds the XML complex type opcdaVariable to Java through JAXB field access, adding a data type,
 * a tag name and an optional array index as attributes on top of the shared Variable base. equals,
 * hashCode and appendFields each handle Variable's part first and then the three attributes in the
 * same order, so two instances match only when the base comparison and all three attributes agree.
 * toString builds its text through the jaxb2-commons ToStringStrategy: append brackets
 * appendFields between start and end markers.
 */
package com.dranomex.weblogger.protocol.opcda.schema.xmod;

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
 * <p>
 * Java class for opcdaVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="opcdaVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="opcdaDataType" use="required" type="opcda:opcdaDataType" />
 *       &lt;attribute name="tagName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="arrayIdx" type="{http://www.w3.org/2001/XMLSchema}short" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "opcdaVariable")
public class OpcdaVariable extends Variable implements ToString {

    /**
     * Required in the schema, but nothing in this class rejects null; equals, hashCode and
     * toString all accept a null value here.
     */
    @XmlAttribute(name = "opcdaDataType", required = true)
    protected OpcdaDataType opcdaDataType;
    @XmlAttribute(name = "tagName", required = true)
    protected String tagName;
    /**
     * Boxed Short, so an absent attribute stays null instead of becoming 0; the schema type short
     * limits set values to -32768 through 32767.
     */
    @XmlAttribute(name = "arrayIdx")
    protected Short arrayIdx;

    /**
     * Gets the value of the opcdaDataType property.
     * 
     * @return possible object is {@link OpcdaDataType }
     * 
     */
    public OpcdaDataType getOpcdaDataType() {
        return opcdaDataType;
    }

    /**
     * Sets the value of the opcdaDataType property.
     * 
     * @param value
     *            allowed object is {@link OpcdaDataType }
     * 
     */
    public void setOpcdaDataType(OpcdaDataType value) {
        this.opcdaDataType = value;
    }

    /**
     * Gets the value of the tagName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Sets the value of the tagName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTagName(String value) {
        this.tagName = value;
    }

    /**
     * Gets the value of the arrayIdx property.
     * 
     * @return possible object is {@link Short }
     * 
     */
    public Short getArrayIdx() {
        return arrayIdx;
    }

    /**
     * Sets the value of the arrayIdx property.
     * 
     * @param value
     *            allowed object is {@link Short }
     * 
     */
    public void setArrayIdx(Short value) {
        this.arrayIdx = value;
    }

    /**
     * Compares through the getters, so a subclass that overrides a getter changes what counts as
     * equal.
     */
    @Override
    public boolean equals(Object object) {
        // The instanceof test also turns a null argument into false before any field is read;
        // subclass instances pass this test.
        if (!(object instanceof OpcdaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Base Variable state is compared first, and a mismatch there returns before any attribute
        // of this class is read.
        if (!super.equals(object)) {
            return false;
        }
        final OpcdaVariable that = ((OpcdaVariable) object);
        {
            OpcdaDataType lhsOpcdaDataType;
            lhsOpcdaDataType = this.getOpcdaDataType();
            OpcdaDataType rhsOpcdaDataType;
            rhsOpcdaDataType = that.getOpcdaDataType();
            // Null-safe comparison: two nulls count as equal, while a null against a value does
            // not; the same pattern repeats for tagName and arrayIdx.
            if (lhsOpcdaDataType != null) {
                if (rhsOpcdaDataType == null) {
                    return false;
                }
                if (!lhsOpcdaDataType.equals(rhsOpcdaDataType)) {
                    return false;
                }
            } else {
                if (rhsOpcdaDataType != null) {
                    return false;
                }
            }
        }
        {
            String lhsTagName;
            lhsTagName = this.getTagName();
            String rhsTagName;
            rhsTagName = that.getTagName();
            if (lhsTagName != null) {
                if (rhsTagName == null) {
                    return false;
                }
                if (!lhsTagName.equals(rhsTagName)) {
                    return false;
                }
            } else {
                if (rhsTagName != null) {
                    return false;
                }
            }
        }
        {
            Short lhsArrayIdx;
            lhsArrayIdx = this.getArrayIdx();
            Short rhsArrayIdx;
            rhsArrayIdx = that.getArrayIdx();
            if (lhsArrayIdx != null) {
                if (rhsArrayIdx == null) {
                    return false;
                }
                if (!lhsArrayIdx.equals(rhsArrayIdx)) {
                    return false;
                }
            } else {
                if (rhsArrayIdx != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Follows the usual 31-multiplier scheme; with a base hash h and all three attributes null
        // the result is (31 + h) * 29791, and int arithmetic wraps on overflow.
        int currentHashCode = 1;
        currentHashCode = currentHashCode * 31 + super.hashCode();
        {
            OpcdaDataType theOpcdaDataType;
            // The multiply runs before the null check, so a null attribute still shifts later
            // attributes into their own position in the hash.
            currentHashCode *= 31;
            theOpcdaDataType = this.getOpcdaDataType();
            if (theOpcdaDataType != null) {
                currentHashCode += theOpcdaDataType.hashCode();
            }
        }
        {
            String theTagName;
            currentHashCode *= 31;
            theTagName = this.getTagName();
            if (theTagName != null) {
                currentHashCode += theTagName.hashCode();
            }
        }
        {
            Short theArrayIdx;
            currentHashCode *= 31;
            theArrayIdx = this.getArrayIdx();
            if (theArrayIdx != null) {
                currentHashCode += theArrayIdx.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared strategy instance and a null locator, then lets append write everything
        // into a fresh buffer.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers must surround the field output; calling appendFields alone gives
        // only the field list without the object wrapper.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are written first, so the text lists Variable's fields ahead of the three
        // attributes of this class.
        super.appendFields(locator, buffer, strategy);
        {
            OpcdaDataType theOpcdaDataType;
            theOpcdaDataType = this.getOpcdaDataType();
            strategy.appendField(locator, this, "opcdaDataType", buffer, theOpcdaDataType);
        }
        {
            String theTagName;
            theTagName = this.getTagName();
            strategy.appendField(locator, this, "tagName", buffer, theTagName);
        }
        {
            Short theArrayIdx;
            theArrayIdx = this.getArrayIdx();
            strategy.appendField(locator, this, "arrayIdx", buffer, theArrayIdx);
        }
        return buffer;
    }

}
