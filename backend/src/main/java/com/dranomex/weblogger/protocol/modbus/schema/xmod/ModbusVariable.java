/*
 * Holds one Modbus variable definition read from XML. It adds to the shared Variable type a
 * required address, area and data type, plus optional settings for sign, bit, word and byte
 * swapping, reading, a pre-write step and string length. JAXB binds attributes straight to the
 * fields, so the Boolean fields stay null when an attribute is absent and the is-getters supply
 * the defaults. equals and hashCode check the inherited state first, then every field in the same
 * order, and they treat an unset signed, swapWord or swapByte flag as false. toString goes through
 * append and appendFields, which print Variable's fields before this type's.
 */
package com.dranomex.weblogger.protocol.modbus.schema.xmod;

import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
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
 * <p>Java class for modbusVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modbusVariable")
public class ModbusVariable
    extends Variable
    implements ToString
{

    /**
     * A primitive int, so a missing attribute leaves it at 0 rather than null; required=true marks
     * it in the schema but does not stop loading unless schema validation is enabled.
     */
    @XmlAttribute(name = "address", required = true)
    protected int address;
    /**
     * Boxed, so an absent attribute stays distinguishable from an explicit false; isSigned maps
     * null to false.
     */
    @XmlAttribute(name = "signed")
    protected Boolean signed;
    /**
     * Optional and nullable; as a Byte it can only hold -128 to 127.
     */
    @XmlAttribute(name = "bit")
    protected Byte bit;
    /**
     * Required enum value; if it is left unset the field is null, which equals, hashCode and
     * appendFields all accept.
     */
    @XmlAttribute(name = "area", required = true)
    protected ModbusAreaType area;
    /**
     * Boxed flag, null when absent; isSwapWord maps that to false, and swapByte below works the
     * same way.
     */
    @XmlAttribute(name = "swapWord")
    protected Boolean swapWord;
    @XmlAttribute(name = "swapByte")
    protected Boolean swapByte;
    @XmlAttribute(name = "dataType", required = true)
    protected ModbusDataType dataType;
    /**
     * Boxed flag whose getter defaults the other way: isRead returns true when the attribute is
     * absent.
     */
    @XmlAttribute(name = "read")
    protected Boolean read;
    /**
     * Optional; null when absent, and compared by value through Integer.equals.
     */
    @XmlAttribute(name = "preWriteVariableId")
    protected Integer preWriteVariableId;
    /**
     * Optional string, kept exactly as read, with no parsing here.
     */
    @XmlAttribute(name = "preWriteValue")
    protected String preWriteValue;
    /**
     * Optional; null means no value was given, which is distinct from 0.
     */
    @XmlAttribute(name = "maxStringLength")
    protected Integer maxStringLength;

    /**
     * Gets the value of the address property.
     * 
     */
    public int getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     */
    public void setAddress(int value) {
        this.address = value;
    }

    /**
     * Gets the value of the signed property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSigned() {
        // Null means the attribute was never set and reads as false; calling setSigned(null)
        // restores that default.
        if (signed == null) {
            return false;
        } else {
            return signed;
        }
    }

    /**
     * Sets the value of the signed property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSigned(Boolean value) {
        this.signed = value;
    }

    /**
     * Gets the value of the bit property.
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
     * Sets the value of the bit property.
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
     * Gets the value of the area property.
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
     * Sets the value of the area property.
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
     * Gets the value of the swapWord property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSwapWord() {
        if (swapWord == null) {
            return false;
        } else {
            return swapWord;
        }
    }

    /**
     * Sets the value of the swapWord property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSwapWord(Boolean value) {
        this.swapWord = value;
    }

    /**
     * Gets the value of the swapByte property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSwapByte() {
        if (swapByte == null) {
            return false;
        } else {
            return swapByte;
        }
    }

    /**
     * Sets the value of the swapByte property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSwapByte(Boolean value) {
        this.swapByte = value;
    }

    /**
     * Gets the value of the dataType property.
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
     * Sets the value of the dataType property.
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
     * Gets the value of the read property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRead() {
        // Unlike the other flags, an unset read flag reads as true here, so only an explicit false
        // turns it off through this getter.
        if (read == null) {
            return true;
        } else {
            return read;
        }
    }

    /**
     * Sets the value of the read property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRead(Boolean value) {
        this.read = value;
    }

    /**
     * Gets the value of the preWriteVariableId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPreWriteVariableId() {
        return preWriteVariableId;
    }

    /**
     * Sets the value of the preWriteVariableId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPreWriteVariableId(Integer value) {
        this.preWriteVariableId = value;
    }

    /**
     * Gets the value of the preWriteValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreWriteValue() {
        return preWriteValue;
    }

    /**
     * Sets the value of the preWriteValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreWriteValue(String value) {
        this.preWriteValue = value;
    }

    /**
     * Gets the value of the maxStringLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxStringLength() {
        return maxStringLength;
    }

    /**
     * Sets the value of the maxStringLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxStringLength(Integer value) {
        this.maxStringLength = value;
    }

    /**
     * A null or foreign argument fails the instanceof test, identity short-cuts to true, and
     * Variable's fields must match before this type's eleven fields are checked in declaration
     * order.
     */
    public boolean equals(Object object) {
        if (!(object instanceof ModbusVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final ModbusVariable that = ((ModbusVariable) object);
        {
            int lhsAddress;
            // The address is a primitive, so it is always compared, including when both sides
            // still hold the default 0.
            lhsAddress = (true?this.getAddress(): 0);
            int rhsAddress;
            rhsAddress = (true?that.getAddress(): 0);
            if (lhsAddress != rhsAddress) {
                return false;
            }
        }
        {
            boolean lhsSigned;
            // Tests the raw field for null and only then calls the getter, so an unset flag and an
            // explicit false compare equal; swapWord and swapByte below follow the same rule.
            lhsSigned = ((this.signed!= null)?this.isSigned(): false);
            boolean rhsSigned;
            rhsSigned = ((that.signed!= null)?that.isSigned(): false);
            if (lhsSigned != rhsSigned) {
                return false;
            }
        }
        {
            Byte lhsBit;
            lhsBit = this.getBit();
            Byte rhsBit;
            rhsBit = that.getBit();
            // Null matches only null; otherwise Byte.equals compares the numeric values.
            if ((lhsBit == null) ? (rhsBit != null) : !lhsBit.equals(rhsBit)) {
                return false;
            }
        }
        {
            ModbusAreaType lhsArea;
            lhsArea = this.getArea();
            ModbusAreaType rhsArea;
            rhsArea = that.getArea();
            // For enum constants equals is identity, and null matches only null.
            if ((lhsArea == null) ? (rhsArea != null) : !lhsArea.equals(rhsArea)) {
                return false;
            }
        }
        {
            boolean lhsSwapWord;
            lhsSwapWord = ((this.swapWord!= null)?this.isSwapWord(): false);
            boolean rhsSwapWord;
            rhsSwapWord = ((that.swapWord!= null)?that.isSwapWord(): false);
            if (lhsSwapWord != rhsSwapWord) {
                return false;
            }
        }
        {
            boolean lhsSwapByte;
            lhsSwapByte = ((this.swapByte!= null)?this.isSwapByte(): false);
            boolean rhsSwapByte;
            rhsSwapByte = ((that.swapByte!= null)?that.isSwapByte(): false);
            if (lhsSwapByte != rhsSwapByte) {
                return false;
            }
        }
        {
            ModbusDataType lhsDataType;
            lhsDataType = this.getDataType();
            ModbusDataType rhsDataType;
            rhsDataType = that.getDataType();
            if ((lhsDataType == null) ? (rhsDataType != null) : !lhsDataType.equals(rhsDataType)) {
                return false;
            }
        }
        {
            boolean lhsRead;
            lhsRead = ((this.read!= null)?this.isRead(): false);
            boolean rhsRead;
            rhsRead = ((that.read!= null)?that.isRead(): false);
            if (lhsRead != rhsRead) {
                return false;
            }
        }
        {
            Integer lhsPreWriteVariableId;
            lhsPreWriteVariableId = this.getPreWriteVariableId();
            Integer rhsPreWriteVariableId;
            rhsPreWriteVariableId = that.getPreWriteVariableId();
            // Integer.equals compares values, not object identity, so two separately parsed equal
            // ids match.
            if ((lhsPreWriteVariableId == null) ? (rhsPreWriteVariableId != null) : !lhsPreWriteVariableId.equals(rhsPreWriteVariableId)) {
                return false;
            }
        }
        {
            String lhsPreWriteValue;
            lhsPreWriteValue = this.getPreWriteValue();
            String rhsPreWriteValue;
            rhsPreWriteValue = that.getPreWriteValue();
            if ((lhsPreWriteValue == null) ? (rhsPreWriteValue != null) : !lhsPreWriteValue.equals(rhsPreWriteValue)) {
                return false;
            }
        }
        {
            Integer lhsMaxStringLength;
            lhsMaxStringLength = this.getMaxStringLength();
            Integer rhsMaxStringLength;
            rhsMaxStringLength = that.getMaxStringLength();
            if ((lhsMaxStringLength == null) ? (rhsMaxStringLength != null) : !lhsMaxStringLength.equals(rhsMaxStringLength)) {
                return false;
            }
        }
        // Reached only when the inherited check and all eleven fields matched.
        return true;
    }

    /**
     * Folds in the same fields, with the same null and unset-as-false rules, as equals, so equal
     * objects get equal hashes.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            int theAddress;
            theAddress = (true?this.getAddress(): 0);
            // Each step is previous times 31 plus the field's value. If the inherited step left 31
            // (super.hashCode() returning 0), then address 5 gives 31 × 31 + 5 = 966.
            currentHashCode = ((currentHashCode * 31) + theAddress);
        }
        {
            boolean theSigned;
            theSigned = ((this.signed!= null)?this.isSigned(): false);
            // true adds 1231 and false adds 1237, the same values Boolean.hashCode uses, and unset
            // counts as false, matching equals. An unset flag continues the example as 966 × 31 +
            // 1237 = 31183.
            currentHashCode = ((currentHashCode * 31) + (theSigned ? 1231 : 1237));
        }
        {
            Byte theBit;
            theBit = this.getBit();
            // A null field adds 0 instead of its own hash.
            currentHashCode = ((currentHashCode * 31) + ((theBit == null) ? 0 : theBit.hashCode()));
        }
        {
            ModbusAreaType theArea;
            theArea = this.getArea();
            currentHashCode = ((currentHashCode * 31) + ((theArea == null) ? 0 : theArea.hashCode()));
        }
        {
            boolean theSwapWord;
            theSwapWord = ((this.swapWord!= null)?this.isSwapWord(): false);
            currentHashCode = ((currentHashCode * 31) + (theSwapWord ? 1231 : 1237));
        }
        {
            boolean theSwapByte;
            theSwapByte = ((this.swapByte!= null)?this.isSwapByte(): false);
            currentHashCode = ((currentHashCode * 31) + (theSwapByte ? 1231 : 1237));
        }
        {
            ModbusDataType theDataType;
            theDataType = this.getDataType();
            currentHashCode = ((currentHashCode * 31) + ((theDataType == null) ? 0 : theDataType.hashCode()));
        }
        {
            boolean theRead;
            theRead = ((this.read!= null)?this.isRead(): false);
            currentHashCode = ((currentHashCode * 31) + (theRead ? 1231 : 1237));
        }
        {
            Integer thePreWriteVariableId;
            thePreWriteVariableId = this.getPreWriteVariableId();
            currentHashCode = ((currentHashCode * 31) + ((thePreWriteVariableId == null) ? 0 : thePreWriteVariableId.hashCode()));
        }
        {
            String thePreWriteValue;
            thePreWriteValue = this.getPreWriteValue();
            currentHashCode = ((currentHashCode * 31) + ((thePreWriteValue == null) ? 0 : thePreWriteValue.hashCode()));
        }
        {
            Integer theMaxStringLength;
            theMaxStringLength = this.getMaxStringLength();
            currentHashCode = ((currentHashCode * 31) + ((theMaxStringLength == null) ? 0 : theMaxStringLength.hashCode()));
        }
        // Any int overflow along the way wraps around, and the result is still a usable hash.
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance and a null locator for a top-level object; the
     * strategy handles the formatting.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Puts the fields between the strategy's start and end markers and returns the caller's
     * buffer, so nested printing can keep appending to it.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, then this type's fields in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            int theAddress;
            theAddress = (true?this.getAddress(): 0);
            // The address goes in as a plain int, so the text shows 0 rather than null when it was
            // never set.
            strategy.appendField(locator, this, "address", buffer, theAddress);
        }
        {
            boolean theSigned;
            theSigned = ((this.signed!= null)?this.isSigned(): false);
            // The effective value is printed, so an unset signed flag shows as false, the same as
            // for swapWord and swapByte.
            strategy.appendField(locator, this, "signed", buffer, theSigned);
        }
        {
            Byte theBit;
            theBit = this.getBit();
            // Nullable fields are passed as they are, and the strategy decides how null is shown.
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        {
            ModbusAreaType theArea;
            theArea = this.getArea();
            strategy.appendField(locator, this, "area", buffer, theArea);
        }
        {
            boolean theSwapWord;
            theSwapWord = ((this.swapWord!= null)?this.isSwapWord(): false);
            strategy.appendField(locator, this, "swapWord", buffer, theSwapWord);
        }
        {
            boolean theSwapByte;
            theSwapByte = ((this.swapByte!= null)?this.isSwapByte(): false);
            strategy.appendField(locator, this, "swapByte", buffer, theSwapByte);
        }
        {
            ModbusDataType theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        {
            boolean theRead;
            theRead = ((this.read!= null)?this.isRead(): false);
            strategy.appendField(locator, this, "read", buffer, theRead);
        }
        {
            Integer thePreWriteVariableId;
            thePreWriteVariableId = this.getPreWriteVariableId();
            strategy.appendField(locator, this, "preWriteVariableId", buffer, thePreWriteVariableId);
        }
        {
            String thePreWriteValue;
            thePreWriteValue = this.getPreWriteValue();
            strategy.appendField(locator, this, "preWriteValue", buffer, thePreWriteValue);
        }
        {
            Integer theMaxStringLength;
            theMaxStringLength = this.getMaxStringLength();
            strategy.appendField(locator, this, "maxStringLength", buffer, theMaxStringLength);
        }
        // Returns the same buffer that was passed in, so callers can keep appending.
        return buffer;
    }

}
