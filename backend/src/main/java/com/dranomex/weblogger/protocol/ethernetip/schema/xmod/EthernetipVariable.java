/*
 * Maps the ethernetipVariable XML type onto a Java bean that extends the shared Variable type with
 * three string attributes; because access is by field, JAXB reads and writes the fields directly.
 * Equality, hashing and text output each run Variable's logic first and then handle tagName,
 * dataType and writeParam in that fixed order, so the three methods stay in step. toString builds
 * its text through the jaxb2-commons ToString strategy. Its append and appendFields methods let an
 * enclosing object print this one as a nested part.
 */
package com.dranomex.weblogger.protocol.ethernetip.schema.xmod;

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
 * <p>Java class for ethernetipVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ethernetipVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="tagName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeParam" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ethernetipVariable")
public class EthernetipVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required in the schema, yet the field holds null until unmarshalling or setTagName
     * assigns it; equals, hashCode and appendFields all accept that null.
     */
    @XmlAttribute(name = "tagName", required = true)
    protected String tagName;
    /**
     * Optional, like writeParam below; each stays null when the XML leaves the attribute out.
     */
    @XmlAttribute(name = "dataType")
    protected String dataType;
    @XmlAttribute(name = "writeParam")
    protected String writeParam;

    /**
     * Gets the value of the tagName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Sets the value of the tagName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTagName(String value) {
        this.tagName = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

    /**
     * Gets the value of the writeParam property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteParam() {
        return writeParam;
    }

    /**
     * Sets the value of the writeParam property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteParam(String value) {
        this.writeParam = value;
    }

    /**
     * Null or any object that is not an EthernetipVariable fails the instanceof test before the
     * identity shortcut; after that, Variable's equals must agree before any local field is
     * compared.
     */
    public boolean equals(Object object) {
        if (!(object instanceof EthernetipVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is checked first; if it differs, the three local fields are never read.
        if (!super.equals(object)) {
            return false;
        }
        final EthernetipVariable that = ((EthernetipVariable) object);
        {
            String lhsTagName;
            lhsTagName = this.getTagName();
            String rhsTagName;
            rhsTagName = that.getTagName();
            // Null-safe comparison used for all three fields: two nulls match, a null against a
            // value fails, and otherwise String.equals decides. The first mismatch returns false
            // at once.
            if (lhsTagName!= null) {
                if (rhsTagName!= null) {
                    if (!lhsTagName.equals(rhsTagName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTagName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsDataType;
            lhsDataType = this.getDataType();
            String rhsDataType;
            rhsDataType = that.getDataType();
            if (lhsDataType!= null) {
                if (rhsDataType!= null) {
                    if (!lhsDataType.equals(rhsDataType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDataType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteParam;
            lhsWriteParam = this.getWriteParam();
            String rhsWriteParam;
            rhsWriteParam = that.getWriteParam();
            if (lhsWriteParam!= null) {
                if (rhsWriteParam!= null) {
                    if (!lhsWriteParam.equals(rhsWriteParam)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsWriteParam!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts at 1, folds in Variable's hash, then for each field multiplies by 31 and adds the
     * field's hash, or adds nothing when it is null. Example with a super hash of 5, tagName "a"
     * and the other two fields null: 1*31+5=36, 36*31+97=1213, 1213*31=37603, 37603*31=1165693.
     * Large values wrap silently in int arithmetic.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31)+super.hashCode();
        currentHashCode *= 31;
        {
            String theTagName;
            theTagName = this.getTagName();
            // A null field still receives the multiply above it, so its position keeps shifting
            // the weight of later fields.
            if (theTagName!= null) {
                currentHashCode += theTagName.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theDataType;
            theDataType = this.getDataType();
            if (theDataType!= null) {
                currentHashCode += theDataType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theWriteParam;
            theWriteParam = this.getWriteParam();
            if (theWriteParam!= null) {
                currentHashCode += theWriteParam.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy with a null locator because this object is printed as
     * the root.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Surrounds the field text with the strategy's start and end markers. The order start, fields,
     * end must hold for the output to nest correctly when a parent calls this. The caller's buffer
     * is returned.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields go first, so the output lists Variable's fields before tagName, dataType
        // and writeParam.
        super.appendFields(locator, buffer, strategy);
        {
            String theTagName;
            theTagName = this.getTagName();
            strategy.appendField(locator, this, "tagName", buffer, theTagName);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        {
            String theWriteParam;
            theWriteParam = this.getWriteParam();
            strategy.appendField(locator, this, "writeParam", buffer, theWriteParam);
        }
        return buffer;
    }

}
