/*
 * Holds one IO-point entry of the gateway mapping as a JAXB-bound object whose twelve fields each
 * map to one XML attribute. They are filled by unmarshalling or through the setters. Every field
 * is a nullable reference, so an attribute absent from the XML stays null, except that isSigned
 * reports a missing signed flag as false. equals, hashCode and toString walk the same twelve
 * fields in declaration order and all treat a null signed flag as false, which keeps them
 * consistent with each other. Device compares its variable lists with List.equals, which calls
 * this equals pair by pair, so two devices match only when their variables match in the same
 * order.
 */
package com.dranomex.weblogger.schema.modbusgw;

import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Define a single IO point mapped to a Modbus Tag
 * 
 * <p>Classe Java per anonymous complex type.
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="variableId" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="block" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="area" type="modbusAreaType" />
 *       &lt;attribute name="address" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="dataType" type="modbusDataType" />
 *       &lt;attribute name="bit" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="signed" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="engUnit" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="scaleFactor" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="offset" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="returnDataType" use="required" type="returnDataType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "variable")
public class Variable implements ToString {

    /**
     * Boxed rather than int, so a missing variableId attribute stays null instead of becoming 0;
     * equals, hashCode and toString all have to allow for that null.
     */
    @XmlAttribute(name = "variableId")
    protected Integer variableId;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "block")
    protected String block;
    @XmlAttribute(name = "area")
    protected ModbusAreaType area;
    @XmlAttribute(name = "address")
    protected Integer address;
    @XmlAttribute(name = "dataType")
    protected ModbusDataType dataType;
    /**
     * Typed Byte to match the schema's xs:byte, so a stored bit value lies between -128 and 127.
     */
    @XmlAttribute(name = "bit")
    protected Byte bit;
    /**
     * Kept as a Boolean so the attribute can be left out; isSigned turns the missing case into
     * false.
     */
    @XmlAttribute(name = "signed")
    protected Boolean signed;
    @XmlAttribute(name = "engUnit")
    protected String engUnit;
    /**
     * scaleFactor and offset are compared with BigDecimal.equals, which counts scale, so a
     * scaleFactor read as 1.0 differs from one read as 1.00.
     */
    @XmlAttribute(name = "scaleFactor")
    protected BigDecimal scaleFactor;
    @XmlAttribute(name = "offset")
    protected BigDecimal offset;
    /**
     * Marked required for the schema, yet no code in this class gives it a value, so it is null
     * until unmarshalling or setReturnDataType sets it.
     */
    @XmlAttribute(name = "returnDataType", required = true)
    protected ReturnDataType returnDataType;

    /**
     * Gets the value of the variableId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getVariableId() {
        return variableId;
    }

    /**
     * Imposta il valore della proprietÓ variableId.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setVariableId(Integer value) {
        this.variableId = value;
    }

    /**
     * Readable name of IO point
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Imposta il valore della proprietÓ name.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the block property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBlock() {
        return block;
    }

    /**
     * Sets the value of the block property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBlock(String value) {
        this.block = value;
    }

    /**
     * Modbus Entity
     * 
     * @return
     *     possible object is
     *     {@link ModbusAreaType }
     *     
     */
    public ModbusAreaType getArea() {
        return area;
    }

    /**
     * Imposta il valore della proprietÓ area.
     * 
     * @param value
     *     allowed object is
     *     {@link ModbusAreaType }
     *     
     */
    public void setArea(ModbusAreaType value) {
        this.area = value;
    }

    /**
     * Recupera il valore della proprietÓ address.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAddress() {
        return address;
    }

    /**
     * Imposta il valore della proprietÓ address.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAddress(Integer value) {
        this.address = value;
    }

    /**
     * Recupera il valore della proprietÓ dataType.
     * 
     * @return
     *     possible object is
     *     {@link ModbusDataType }
     *     
     */
    public ModbusDataType getDataType() {
        return dataType;
    }

    /**
     * Imposta il valore della proprietÓ dataType.
     * 
     * @param value
     *     allowed object is
     *     {@link ModbusDataType }
     *     
     */
    public void setDataType(ModbusDataType value) {
        this.dataType = value;
    }

    /**
     * Recupera il valore della proprietÓ bit.
     * 
     * @return
     *     possible object is
     *     {@link Byte }
     *     
     */
    public Byte getBit() {
        return bit;
    }

    /**
     * Imposta il valore della proprietÓ bit.
     * 
     * @param value
     *     allowed object is
     *     {@link Byte }
     *     
     */
    public void setBit(Byte value) {
        this.bit = value;
    }

    /**
     * Recupera il valore della proprietÓ signed.
     * 
     */
    public boolean isSigned() {
        // A missing signed attribute leaves the field null, and this method answers false for it,
        // so callers cannot tell an absent flag from an explicit false.
        if (signed == null) {
            return false;
        } else {
            // Unboxes the stored Boolean; the null check above keeps this line from throwing
            // NullPointerException.
            return signed;
        }
    }

    /**
     * Imposta il valore della proprietÓ signed.
     * 
     */
    public void setSigned(Boolean value) {
        // Accepts null, which restores the absent state that isSigned reports as false.
        this.signed = value;
    }

    /**
     * Unit descriptor
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEngUnit() {
        return engUnit;
    }

    /**
     * Imposta il valore della proprietÓ engUnit.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEngUnit(String value) {
        this.engUnit = value;
    }

    /**
     * Recupera il valore della proprietÓ scaleFactor.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Imposta il valore della proprietÓ scaleFactor.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setScaleFactor(BigDecimal value) {
        this.scaleFactor = value;
    }

    /**
     * Recupera il valore della proprietÓ offset.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Imposta il valore della proprietÓ offset.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setOffset(BigDecimal value) {
        this.offset = value;
    }

    /**
     * Recupera il valore della proprietÓ returnDataType.
     * 
     * @return
     *     possible object is
     *     {@link ReturnDataType }
     *     
     */
    public ReturnDataType getReturnDataType() {
        return returnDataType;
    }

    /**
     * Imposta il valore della proprietÓ returnDataType.
     * 
     * @param value
     *     allowed object is
     *     {@link ReturnDataType }
     *     
     */
    public void setReturnDataType(ReturnDataType value) {
        this.returnDataType = value;
    }

    /**
     * Compares field by field in declaration order and stops with false at the first mismatch. A
     * reference field matches when both sides are null, or when both are non-null and their equals
     * agrees.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false before any field is read; an
        // instance of a subclass also passes this test.
        if (!(object instanceof Variable)) {
            return false;
        }
        // Identity shortcut placed after the type check; for the same object every field
        // comparison below would succeed anyway.
        if (this == object) {
            return true;
        }
        final Variable that = ((Variable) object);
        Integer lhsVariableId;
        lhsVariableId = this.getVariableId();
        Integer rhsVariableId;
        rhsVariableId = that.getVariableId();
        // Pattern repeated for each reference field. A non-null left side needs a non-null, equal
        // right side, and a null left side needs a null right side. For example, variableId 5
        // against null returns false here, while null against null falls through to the name
        // check.
        if (lhsVariableId!= null) {
            if (rhsVariableId == null) {
                return false;
            }
            if (!lhsVariableId.equals(rhsVariableId)) {
                return false;
            }
        } else {
            if (rhsVariableId!= null) {
                return false;
            }
        }
        String lhsName;
        lhsName = this.getName();
        String rhsName;
        rhsName = that.getName();
        if (lhsName!= null) {
            if (rhsName == null) {
                return false;
            }
            if (!lhsName.equals(rhsName)) {
                return false;
            }
        } else {
            if (rhsName!= null) {
                return false;
            }
        }
        String lhsBlock;
        lhsBlock = this.getBlock();
        String rhsBlock;
        rhsBlock = that.getBlock();
        if (lhsBlock!= null) {
            if (rhsBlock == null) {
                return false;
            }
            if (!lhsBlock.equals(rhsBlock)) {
                return false;
            }
        } else {
            if (rhsBlock!= null) {
                return false;
            }
        }
        ModbusAreaType lhsArea;
        lhsArea = this.getArea();
        ModbusAreaType rhsArea;
        rhsArea = that.getArea();
        if (lhsArea!= null) {
            if (rhsArea == null) {
                return false;
            }
            if (!lhsArea.equals(rhsArea)) {
                return false;
            }
        } else {
            if (rhsArea!= null) {
                return false;
            }
        }
        Integer lhsAddress;
        lhsAddress = this.getAddress();
        Integer rhsAddress;
        rhsAddress = that.getAddress();
        if (lhsAddress!= null) {
            if (rhsAddress == null) {
                return false;
            }
            if (!lhsAddress.equals(rhsAddress)) {
                return false;
            }
        } else {
            if (rhsAddress!= null) {
                return false;
            }
        }
        ModbusDataType lhsDataType;
        lhsDataType = this.getDataType();
        ModbusDataType rhsDataType;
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
        // Byte.equals compares the numeric values, so two separately boxed Bytes holding 3 match.
        Byte lhsBit;
        lhsBit = this.getBit();
        Byte rhsBit;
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
        // Reads the field directly and folds null into false, the same rule isSigned applies. A
        // Variable with no signed attribute therefore equals one with signed set to false.
        boolean lhsSigned;
        if (this.signed!= null) {
            lhsSigned = this.isSigned();
        } else {
            lhsSigned = false;
        }
        boolean rhsSigned;
        if (that.signed!= null) {
            rhsSigned = that.isSigned();
        } else {
            rhsSigned = false;
        }
        // Plain boolean comparison, done only after both sides have been folded from Boolean.
        if (lhsSigned!= rhsSigned) {
            return false;
        }
        String lhsEngUnit;
        lhsEngUnit = this.getEngUnit();
        String rhsEngUnit;
        rhsEngUnit = that.getEngUnit();
        if (lhsEngUnit!= null) {
            if (rhsEngUnit == null) {
                return false;
            }
            if (!lhsEngUnit.equals(rhsEngUnit)) {
                return false;
            }
        } else {
            if (rhsEngUnit!= null) {
                return false;
            }
        }
        // BigDecimal.equals also requires equal scale: 2.5 and 2.50 compare unequal here, although
        // compareTo would rank them the same. hashCode uses the equally scale-sensitive
        // BigDecimal.hashCode, so the two methods stay in step.
        BigDecimal lhsScaleFactor;
        lhsScaleFactor = this.getScaleFactor();
        BigDecimal rhsScaleFactor;
        rhsScaleFactor = that.getScaleFactor();
        if (lhsScaleFactor!= null) {
            if (rhsScaleFactor == null) {
                return false;
            }
            if (!lhsScaleFactor.equals(rhsScaleFactor)) {
                return false;
            }
        } else {
            if (rhsScaleFactor!= null) {
                return false;
            }
        }
        BigDecimal lhsOffset;
        lhsOffset = this.getOffset();
        BigDecimal rhsOffset;
        rhsOffset = that.getOffset();
        if (lhsOffset!= null) {
            if (rhsOffset == null) {
                return false;
            }
            if (!lhsOffset.equals(rhsOffset)) {
                return false;
            }
        } else {
            if (rhsOffset!= null) {
                return false;
            }
        }
        // returnDataType gets the same null-tolerant check as the optional fields, so two
        // Variables that both lack it still compare equal.
        ReturnDataType lhsReturnDataType;
        lhsReturnDataType = this.getReturnDataType();
        ReturnDataType rhsReturnDataType;
        rhsReturnDataType = that.getReturnDataType();
        if (lhsReturnDataType!= null) {
            if (rhsReturnDataType == null) {
                return false;
            }
            if (!lhsReturnDataType.equals(rhsReturnDataType)) {
                return false;
            }
        } else {
            if (rhsReturnDataType!= null) {
                return false;
            }
        }
        // Reached only when all twelve fields matched.
        return true;
    }

    /**
     * Builds a polynomial over the same twelve fields and in the same order as equals. Each step
     * multiplies by 31 and then adds the field's hash, and a null field adds 0. int overflow wraps
     * around, as Java defines, so the result stays deterministic.
     */
    @Override
    public int hashCode() {
        // With every field null the result is 31^12 + 1237 * 31^4, wrapped to 32 bits. The 1237
        // comes from the signed step below, and four more multiplications follow it.
        int currentHashCode = 1;
        currentHashCode *= 31;
        Integer theVariableId;
        theVariableId = this.getVariableId();
        // A null field adds nothing, so it hashes like a field whose hash is 0; equals still tells
        // those two cases apart.
        if (theVariableId!= null) {
            currentHashCode += theVariableId.hashCode();
        }
        currentHashCode *= 31;
        String theName;
        theName = this.getName();
        if (theName!= null) {
            currentHashCode += theName.hashCode();
        }
        currentHashCode *= 31;
        String theBlock;
        theBlock = this.getBlock();
        if (theBlock!= null) {
            currentHashCode += theBlock.hashCode();
        }
        currentHashCode *= 31;
        ModbusAreaType theArea;
        theArea = this.getArea();
        if (theArea!= null) {
            currentHashCode += theArea.hashCode();
        }
        currentHashCode *= 31;
        Integer theAddress;
        theAddress = this.getAddress();
        if (theAddress!= null) {
            currentHashCode += theAddress.hashCode();
        }
        currentHashCode *= 31;
        ModbusDataType theDataType;
        theDataType = this.getDataType();
        if (theDataType!= null) {
            currentHashCode += theDataType.hashCode();
        }
        currentHashCode *= 31;
        Byte theBit;
        theBit = this.getBit();
        if (theBit!= null) {
            currentHashCode += theBit.hashCode();
        }
        currentHashCode *= 31;
        boolean theSigned;
        // Folds null into false exactly as equals does. A Variable with signed unset and one with
        // signed false are equal, so they also get the same hash.
        if (this.signed!= null) {
            theSigned = this.isSigned();
        } else {
            theSigned = false;
        }
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
        currentHashCode += (theSigned?1231 :1237);
        currentHashCode *= 31;
        String theEngUnit;
        theEngUnit = this.getEngUnit();
        if (theEngUnit!= null) {
            currentHashCode += theEngUnit.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theScaleFactor;
        theScaleFactor = this.getScaleFactor();
        if (theScaleFactor!= null) {
            currentHashCode += theScaleFactor.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theOffset;
        theOffset = this.getOffset();
        if (theOffset!= null) {
            currentHashCode += theOffset.hashCode();
        }
        currentHashCode *= 31;
        ReturnDataType theReturnDataType;
        theReturnDataType = this.getReturnDataType();
        if (theReturnDataType!= null) {
            currentHashCode += theReturnDataType.hashCode();
        }
        return currentHashCode;
    }

    /**
     * Renders through the shared JAXBToStringStrategy instance, passing null as the locator
     * because no enclosing object is being rendered.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Writes the opening text, then the fields, then the closing text, all through the strategy
     * into the caller's buffer. It returns that same buffer so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Emits all twelve fields in declaration order, null ones included, and hands each value to
     * the strategy to format.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Integer theVariableId;
            theVariableId = this.getVariableId();
            strategy.appendField(locator, this, "variableId", buffer, theVariableId);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theBlock;
            theBlock = this.getBlock();
            strategy.appendField(locator, this, "block", buffer, theBlock);
        }
        {
            ModbusAreaType theArea;
            theArea = this.getArea();
            strategy.appendField(locator, this, "area", buffer, theArea);
        }
        {
            Integer theAddress;
            theAddress = this.getAddress();
            strategy.appendField(locator, this, "address", buffer, theAddress);
        }
        {
            ModbusDataType theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        {
            Byte theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        {
            boolean theSigned;
            // signed is written as false when absent, in line with isSigned, equals and hashCode,
            // so the printed form never shows null for it.
            if (this.signed!= null) {
                theSigned = this.isSigned();
            } else {
                theSigned = false;
            }
            strategy.appendField(locator, this, "signed", buffer, theSigned);
        }
        {
            String theEngUnit;
            theEngUnit = this.getEngUnit();
            strategy.appendField(locator, this, "engUnit", buffer, theEngUnit);
        }
        {
            BigDecimal theScaleFactor;
            theScaleFactor = this.getScaleFactor();
            strategy.appendField(locator, this, "scaleFactor", buffer, theScaleFactor);
        }
        {
            BigDecimal theOffset;
            theOffset = this.getOffset();
            strategy.appendField(locator, this, "offset", buffer, theOffset);
        }
        {
            ReturnDataType theReturnDataType;
            theReturnDataType = this.getReturnDataType();
            strategy.appendField(locator, this, "returnDataType", buffer, theReturnDataType);
        }
        // Returns the buffer that was passed in, not a copy.
        return buffer;
    }

}
