/*
 * Maps an XML element of the selca namespace onto a Variable subclass that carries nine extra
 * attributes, and gives it value semantics. JAXB fills the annotated fields directly, and the
 * getters and setters only read and write those same fields. equals checks the type and the
 * inherited state through Variable.equals, then compares each added field in declaration order.
 * hashCode folds Variable's hash and the same fields in the same order, so objects that are equal
 * under equals hash alike. toString hands a JAXBToStringStrategy to append, which wraps
 * appendFields, and appendFields writes the inherited fields before the nine declared here.
 */
package com.dranomex.weblogger.protocol.selca.schema.xmod;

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
 * FIELD access makes JAXB read and write the fields below directly, so logic added to the setters
 * would not run during unmarshalling. The type name ties the class to the selcaVariable type in
 * this package's namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "selcaVariable")
public class SelcaVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required for the schema mapping, yet it is an ordinary reference that can still be
     * null, and equals, hashCode and the string form all allow for that.
     */
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * param0, param1 and writeEndpoint are optional attributes, and an absent one stays null.
     */
    @XmlAttribute(name = "param0")
    protected String param0;
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;
    @XmlAttribute(name = "varName", required = true)
    protected String varName;
    /**
     * Primitive short, so a missing attribute leaves the default 0 and an absent value cannot be
     * told apart from an explicit 0.
     */
    @XmlAttribute(name = "familyType", required = true)
    protected short familyType;
    /**
     * Also primitive, with the same default of 0 when absent, and it only holds values from -32768
     * to 32767.
     */
    @XmlAttribute(name = "address", required = true)
    protected short address;
    /**
     * Unlike the two fields above, this is a boxed Short, so an absent bit stays null and equals
     * and hashCode keep it distinct from a bit of 0.
     */
    @XmlAttribute(name = "bit")
    protected Short bit;
    /**
     * Required like endpoint and varName but held as free text, and nothing in this class checks
     * its content.
     */
    @XmlAttribute(name = "dataType", required = true)
    protected String dataType;

    /**
     * Gets the value of the endpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndpoint() {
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
        this.endpoint = value;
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
        this.writeEndpoint = value;
    }

    /**
     * Gets the value of the varName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVarName() {
        return varName;
    }

    /**
     * Sets the value of the varName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVarName(String value) {
        this.varName = value;
    }

    /**
     * Gets the value of the familyType property.
     * 
     */
    public short getFamilyType() {
        return familyType;
    }

    /**
     * Sets the value of the familyType property.
     * 
     */
    public void setFamilyType(short value) {
        this.familyType = value;
    }

    /**
     * Gets the value of the address property.
     * 
     */
    public short getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     */
    public void setAddress(short value) {
        this.address = value;
    }

    /**
     * Gets the value of the bit property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getBit() {
        return bit;
    }

    /**
     * Sets the value of the bit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setBit(Short value) {
        this.bit = value;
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
     * Returns false for null and for any object that is not a SelcaVariable or a subclass of it,
     * before any field is read.
     */
    public boolean equals(Object object) {
        if (!(object instanceof SelcaVariable)) {
            return false;
        }
        // Identity shortcut that runs after the type test, so the same instance skips the
        // inherited and per-field comparisons.
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match first, and the fields of this class are compared
        // only when it does.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail because of the instanceof test above.
        SelcaVariable that = ((SelcaVariable) object);
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            // This is the null-safe pattern used for every reference field: both null counts as
            // equal, exactly one null as unequal, and otherwise String.equals decides. The null
            // tests read the fields while the compared values come from the getters, which return
            // those same fields.
            if (this.endpoint!= null) {
                if (that.endpoint!= null) {
                    if (!lhsEndpoint.equals(rhsEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.endpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if (this.param0 != null) {
                if (that.param0 != null) {
                    if (!lhsParam0 .equals(rhsParam0)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param0!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if (this.param1 != null) {
                if (that.param1 != null) {
                    if (!lhsParam1 .equals(rhsParam1)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param1 != null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            if (this.writeEndpoint != null) {
                if (that.writeEndpoint != null) {
                    if (!lhsWriteEndpoint .equals(rhsWriteEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.writeEndpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsVarName;
            lhsVarName = this.getVarName();
            String rhsVarName;
            rhsVarName = that.getVarName();
            if (this.varName != null) {
                if (that.varName != null) {
                    if (!lhsVarName .equals(rhsVarName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.varName!= null) {
                    return false;
                }
            }
        }
        {
            short lhsFamilyType;
            lhsFamilyType = this.getFamilyType();
            short rhsFamilyType;
            rhsFamilyType = that.getFamilyType();
            // Primitive shorts are compared by value with !=, and a missing attribute on either
            // side compares as 0.
            if (lhsFamilyType != rhsFamilyType) {
                return false;
            }
        }
        {
            short lhsAddress;
            lhsAddress = this.getAddress();
            short rhsAddress;
            rhsAddress = that.getAddress();
            if (lhsAddress != rhsAddress) {
                return false;
            }
        }
        {
            Short lhsBit;
            lhsBit = this.getBit();
            Short rhsBit;
            rhsBit = that.getBit();
            if (this.bit!= null) {
                if (that.bit!= null) {
                    // Boxed values go through equals rather than !=, which would compare object
                    // identity, so two distinct Short objects that both hold 3 still match.
                    if (!lhsBit.equals(rhsBit)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.bit!= null) {
                    return false;
                }
            }
        }
        {
            String lhsDataType;
            lhsDataType = this.getDataType();
            String rhsDataType;
            rhsDataType = that.getDataType();
            if (this.dataType != null) {
                if (that.dataType != null) {
                    if (!lhsDataType .equals(rhsDataType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.dataType != null) {
                    return false;
                }
            }
        }
        // Reached only when the inherited state and all nine added fields agree.
        return true;
    }

    /**
     * Builds the hash in the same field order that equals uses, so two objects that are equal
     * produce the same value.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Seeds the value with 1 and mixes in Variable's hash, so a super hash of 0 leaves 31
        // here.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field multiplies the running value by 31 before adding its own hash, so field
            // position matters and a null field adds 0. For example, a running value of 31 with
            // endpoint "a" (hash 97) gives 31 * 31 + 97 = 1058. The int arithmetic wraps silently
            // on overflow.
            currentHashCode *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (this.endpoint!= null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (this.param0 != null) {
                currentHashCode += theParam0 .hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (this.param1 != null) {
                currentHashCode += theParam1 .hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (this.writeEndpoint != null) {
                currentHashCode += theWriteEndpoint .hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theVarName;
            theVarName = this.getVarName();
            if (this.varName != null) {
                currentHashCode += theVarName .hashCode();
            }
        }
        {
            currentHashCode *= 31;
            short theFamilyType;
            theFamilyType = this.getFamilyType();
            // The short is widened to int and added as it is, so a negative family type lowers the
            // running value, and address is handled the same way.
            currentHashCode += theFamilyType;
        }
        {
            currentHashCode *= 31;
            short theAddress;
            theAddress = this.getAddress();
            currentHashCode += theAddress;
        }
        {
            currentHashCode *= 31;
            Short theBit;
            theBit = this.getBit();
            if (this.bit!= null) {
                // Short.hashCode is the numeric value itself, so a bit of 5 adds 5, just as a
                // primitive field would.
                currentHashCode += theBit.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theDataType;
            theDataType = this.getDataType();
            if (this.dataType != null) {
                currentHashCode += theDataType .hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // Uses the shared strategy instance and fills a new StringBuilder on each call.
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        // Passes no locator, so the strategy receives no path for this object.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start marker, the fields and the end marker go into one buffer in this order,
        // producing a single enclosed block, and the same buffer is returned so callers can chain.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so Variable's values come before the nine declared
        // here in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            // Each field is passed with its attribute name, and null values go to the strategy
            // unchanged for it to render.
            strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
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
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        {
            String theVarName;
            theVarName = this.getVarName();
            strategy.appendField(locator, this, "varName", buffer, theVarName);
        }
        {
            short theFamilyType;
            theFamilyType = this.getFamilyType();
            strategy.appendField(locator, this, "familyType", buffer, theFamilyType);
        }
        {
            short theAddress;
            theAddress = this.getAddress();
            strategy.appendField(locator, this, "address", buffer, theAddress);
        }
        {
            Short theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        return buffer;
    }

}
