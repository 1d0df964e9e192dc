/*
 * Holds one variable definition that extends the inherited Variable with a numeric namespace, an
 * identifier and its type, a data type name, optional array and event indexes, a monitored-item
 * flag and a bit number, each bound to an XML attribute of opcVariable. namespace is a primitive
 * int and so always has a value, while every other local field is an object that may be null when
 * its attribute is missing. With FIELD access, JAXB bypasses the setters, so any logic added to a
 * setter would not run during unmarshalling. equals, hashCode and the toString chain all start
 * from the superclass and then walk the ten local fields in the same order.
 */
package com.dranomex.weblogger.protocol.opc.schema.xmod;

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
 * OPC variable definition
 * 
 * <p>Java class for opcVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="opcVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="namespace" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="identifierType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="identifier" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="arrayDimension" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="arrayIndexes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="arrayIdx" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="eventIdx" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="monitoredItem" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="bit" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "opcVariable")
public class OpcVariable
    extends Variable
    implements ToString
{

    /**
     * A primitive int cannot be null and is 0 on a new instance; equals compares it with != and
     * hashCode adds it directly without a null check.
     */
    @XmlAttribute(name = "namespace", required = true)
    protected int namespace;
    /**
     * Required by the XML contract together with identifier and dataType, but these Java fields
     * still start as null and accept null.
     */
    @XmlAttribute(name = "identifierType", required = true)
    protected String identifierType;
    @XmlAttribute(name = "identifier", required = true)
    protected String identifier;
    @XmlAttribute(name = "dataType", required = true)
    protected String dataType;
    /**
     * A boxed Integer rather than an int, so an absent optional attribute stays distinguishable
     * from 0.
     */
    @XmlAttribute(name = "arrayDimension")
    protected Integer arrayDimension;
    /**
     * Kept as one string; no code here parses it into numbers or checks it against arrayDimension.
     */
    @XmlAttribute(name = "arrayIndexes")
    protected String arrayIndexes;
    /**
     * arrayIdx, eventIdx and bit are independent optional integers; this class applies no range
     * check, so negative values are stored as given.
     */
    @XmlAttribute(name = "arrayIdx")
    protected Integer arrayIdx;
    @XmlAttribute(name = "eventIdx")
    protected Integer eventIdx;
    /**
     * A boxed Boolean with three states: true, false, or null when the attribute is absent.
     */
    @XmlAttribute(name = "monitoredItem")
    protected Boolean monitoredItem;
    @XmlAttribute(name = "bit")
    protected Integer bit;

    /**
     * Gets the value of the namespace property.
     * 
     */
    public int getNamespace() {
        // Returns the primitive value, which is 0 when never set, so callers cannot tell an unset
        // namespace from namespace 0.
        return namespace;
    }

    /**
     * Sets the value of the namespace property.
     * 
     */
    public void setNamespace(int value) {
        // Any int is accepted, including negative values.
        this.namespace = value;
    }

    /**
     * Gets the value of the identifierType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentifierType() {
        return identifierType;
    }

    /**
     * Sets the value of the identifierType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentifierType(String value) {
        this.identifierType = value;
    }

    /**
     * Gets the value of the identifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentifier(String value) {
        this.identifier = value;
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
     * Gets the value of the arrayDimension property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArrayDimension() {
        // May return null; unboxing the result into an int without a check throws
        // NullPointerException.
        return arrayDimension;
    }

    /**
     * Sets the value of the arrayDimension property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArrayDimension(Integer value) {
        this.arrayDimension = value;
    }

    /**
     * Gets the value of the arrayIndexes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArrayIndexes() {
        return arrayIndexes;
    }

    /**
     * Sets the value of the arrayIndexes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArrayIndexes(String value) {
        this.arrayIndexes = value;
    }

    /**
     * Gets the value of the arrayIdx property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArrayIdx() {
        // Returns null when the attribute was absent; like the other Integer getters, it hands
        // back the stored object itself.
        return arrayIdx;
    }

    /**
     * Sets the value of the arrayIdx property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArrayIdx(Integer value) {
        this.arrayIdx = value;
    }

    /**
     * Gets the value of the eventIdx property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEventIdx() {
        return eventIdx;
    }

    /**
     * Sets the value of the eventIdx property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEventIdx(Integer value) {
        this.eventIdx = value;
    }

    /**
     * Gets the value of the monitoredItem property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMonitoredItem() {
        // Named with the is prefix but returns a nullable Boolean, so code such as if
        // (v.isMonitoredItem()) throws NullPointerException when the attribute was absent.
        return monitoredItem;
    }

    /**
     * Sets the value of the monitoredItem property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMonitoredItem(Boolean value) {
        this.monitoredItem = value;
    }

    /**
     * Gets the value of the bit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBit() {
        return bit;
    }

    /**
     * Sets the value of the bit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBit(Integer value) {
        // Accepts null, which removes the bit attribute from the next marshalled output.
        this.bit = value;
    }

    /**
     * Two instances are equal only when the superclass agrees, the namespace ints match, and the
     * nine object fields match with null equal only to null.
     */
    @Override
    public boolean equals(Object object) {
        // Runs first and also rejects null, since instanceof is false for null; an instance of any
        // subclass passes this check.
        if (!(object instanceof OpcVariable)) {
            return false;
        }
        // Identity short-cut after the type check; it skips the field walk when both references
        // are the same object.
        if (this == object) {
            return true;
        }
        // Inherited state must match before any local field is read; a mismatch returns false
        // immediately.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail because the instanceof test has already passed.
        final OpcVariable that = ((OpcVariable) object);
        {
            int lhsNamespace;
            lhsNamespace = this.getNamespace();
            int rhsNamespace;
            rhsNamespace = that.getNamespace();
            // A plain int comparison; both sides always hold a value, so no null branch is needed,
            // unlike in the blocks below.
            if (lhsNamespace!= rhsNamespace) {
                return false;
            }
        }
        {
            String lhsIdentifierType;
            lhsIdentifierType = this.getIdentifierType();
            String rhsIdentifierType;
            rhsIdentifierType = that.getIdentifierType();
            // Null-safe pattern used for every object field: both null counts as equal, exactly
            // one null is unequal, and otherwise equals decides. For example, identifierType "s"
            // against null returns false at the inner null test.
            if (lhsIdentifierType!= null) {
                if (rhsIdentifierType == null) {
                    return false;
                }
                if (!lhsIdentifierType.equals(rhsIdentifierType)) {
                    return false;
                }
            } else {
                if (rhsIdentifierType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsIdentifier;
            lhsIdentifier = this.getIdentifier();
            String rhsIdentifier;
            rhsIdentifier = that.getIdentifier();
            if (lhsIdentifier!= null) {
                if (rhsIdentifier == null) {
                    return false;
                }
                if (!lhsIdentifier.equals(rhsIdentifier)) {
                    return false;
                }
            } else {
                if (rhsIdentifier!= null) {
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
                if (rhsDataType == null) {
                    return false;
                }
                if (!lhsDataType.equals(rhsDataType)) {
                    return false;
                }
            } else {
                if (rhsDataType!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsArrayDimension;
            lhsArrayDimension = this.getArrayDimension();
            Integer rhsArrayDimension;
            rhsArrayDimension = that.getArrayDimension();
            if (lhsArrayDimension!= null) {
                if (rhsArrayDimension == null) {
                    return false;
                }
                // Integer.equals compares values, not references. A == test here would report 1000
                // and 1000 as different whenever the two boxes are separate objects.
                if (!lhsArrayDimension.equals(rhsArrayDimension)) {
                    return false;
                }
            } else {
                if (rhsArrayDimension!= null) {
                    return false;
                }
            }
        }
        {
            String lhsArrayIndexes;
            lhsArrayIndexes = this.getArrayIndexes();
            String rhsArrayIndexes;
            rhsArrayIndexes = that.getArrayIndexes();
            if (lhsArrayIndexes!= null) {
                if (rhsArrayIndexes == null) {
                    return false;
                }
                if (!lhsArrayIndexes.equals(rhsArrayIndexes)) {
                    return false;
                }
            } else {
                if (rhsArrayIndexes!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsArrayIdx;
            lhsArrayIdx = this.getArrayIdx();
            Integer rhsArrayIdx;
            rhsArrayIdx = that.getArrayIdx();
            if (lhsArrayIdx!= null) {
                if (rhsArrayIdx == null) {
                    return false;
                }
                if (!lhsArrayIdx.equals(rhsArrayIdx)) {
                    return false;
                }
            } else {
                if (rhsArrayIdx!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsEventIdx;
            lhsEventIdx = this.getEventIdx();
            Integer rhsEventIdx;
            rhsEventIdx = that.getEventIdx();
            if (lhsEventIdx!= null) {
                if (rhsEventIdx == null) {
                    return false;
                }
                if (!lhsEventIdx.equals(rhsEventIdx)) {
                    return false;
                }
            } else {
                if (rhsEventIdx!= null) {
                    return false;
                }
            }
        }
        {
            Boolean lhsMonitoredItem;
            lhsMonitoredItem = this.isMonitoredItem();
            Boolean rhsMonitoredItem;
            rhsMonitoredItem = that.isMonitoredItem();
            if (lhsMonitoredItem!= null) {
                if (rhsMonitoredItem == null) {
                    return false;
                }
                // Boolean.equals compares the wrapped values, so two separate Boolean objects
                // holding true compare equal.
                if (!lhsMonitoredItem.equals(rhsMonitoredItem)) {
                    return false;
                }
            } else {
                if (rhsMonitoredItem!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsBit;
            lhsBit = this.getBit();
            Integer rhsBit;
            rhsBit = that.getBit();
            if (lhsBit!= null) {
                if (rhsBit == null) {
                    return false;
                }
                if (!lhsBit.equals(rhsBit)) {
                    return false;
                }
            } else {
                if (rhsBit!= null) {
                    return false;
                }
            }
        }
        // Reached only when all ten local fields and the superclass comparison agree.
        return true;
    }

    /**
     * Combines the superclass hash and each field with multiplier 31, in the same order as equals,
     * so objects that equals treats as equal get the same hash.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // The superclass hash goes in first. For example, if super.hashCode() returns 0, then
        // 1*31+0 gives 31.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            int theNamespace;
            theNamespace = this.getNamespace();
            // The raw int is added with no null check. Continuing the example, namespace 2 gives
            // 31*31+2 = 963, and an unset namespace adds 0.
            currentHashCode += theNamespace;
        }
        {
            currentHashCode *= 31;
            String theIdentifierType;
            theIdentifierType = this.getIdentifierType();
            // A null field adds nothing after the multiply, so an absent optional attribute shifts
            // the hash only through the extra multiplications.
            if (theIdentifierType!= null) {
                currentHashCode += theIdentifierType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theIdentifier;
            theIdentifier = this.getIdentifier();
            if (theIdentifier!= null) {
                currentHashCode += theIdentifier.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theDataType;
            theDataType = this.getDataType();
            if (theDataType!= null) {
                currentHashCode += theDataType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theArrayDimension;
            theArrayDimension = this.getArrayDimension();
            if (theArrayDimension!= null) {
                currentHashCode += theArrayDimension.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theArrayIndexes;
            theArrayIndexes = this.getArrayIndexes();
            if (theArrayIndexes!= null) {
                currentHashCode += theArrayIndexes.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theArrayIdx;
            theArrayIdx = this.getArrayIdx();
            if (theArrayIdx!= null) {
                currentHashCode += theArrayIdx.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theEventIdx;
            theEventIdx = this.getEventIdx();
            if (theEventIdx!= null) {
                currentHashCode += theEventIdx.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Boolean theMonitoredItem;
            theMonitoredItem = this.isMonitoredItem();
            if (theMonitoredItem!= null) {
                // Boolean.hashCode gives 1231 for true and 1237 for false, so null, false and true
                // each contribute differently.
                currentHashCode += theMonitoredItem.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theBit;
            theBit = this.getBit();
            if (theBit!= null) {
                currentHashCode += theBit.hashCode();
            }
        }
        // Overflow wraps silently, as Java int arithmetic does, so the result may be negative.
        return currentHashCode;
    }

    /**
     * Prints through the shared JAXBToStringStrategy instance with a null locator, treating this
     * object as the root of the output.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Start, fields and end must run in this order for the output to nest; the same buffer is
     * returned so callers can chain further appends.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Inherited fields are written before the ten local attributes, which follow in declaration
     * order; the strategy decides how null values appear.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Called first so the superclass output precedes this class's fields in the text.
        super.appendFields(locator, buffer, strategy);
        {
            int theNamespace;
            theNamespace = this.getNamespace();
            // The primitive is boxed for the call; unlike the other fields, it always has a value
            // to pass, which is 0 on a new instance.
            strategy.appendField(locator, this, "namespace", buffer, theNamespace);
        }
        {
            String theIdentifierType;
            theIdentifierType = this.getIdentifierType();
            strategy.appendField(locator, this, "identifierType", buffer, theIdentifierType);
        }
        {
            String theIdentifier;
            theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        {
            Integer theArrayDimension;
            theArrayDimension = this.getArrayDimension();
            strategy.appendField(locator, this, "arrayDimension", buffer, theArrayDimension);
        }
        {
            String theArrayIndexes;
            theArrayIndexes = this.getArrayIndexes();
            strategy.appendField(locator, this, "arrayIndexes", buffer, theArrayIndexes);
        }
        {
            Integer theArrayIdx;
            theArrayIdx = this.getArrayIdx();
            strategy.appendField(locator, this, "arrayIdx", buffer, theArrayIdx);
        }
        {
            Integer theEventIdx;
            theEventIdx = this.getEventIdx();
            strategy.appendField(locator, this, "eventIdx", buffer, theEventIdx);
        }
        {
            Boolean theMonitoredItem;
            theMonitoredItem = this.isMonitoredItem();
            // The literal "monitoredItem" is the label in the output and must be edited by hand if
            // the field is renamed.
            strategy.appendField(locator, this, "monitoredItem", buffer, theMonitoredItem);
        }
        {
            Integer theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        // Returns the caller's buffer so append can go on to write the closing part into it.
        return buffer;
    }

}
