package com.dranomex.weblogger.protocol.similtext.schema.xmod;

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
 * Describe a generic byte packet. Bytes are in hexadecimal format
 * where values must be separated with the '-' character (i.e.: 06-C2-ED-D9-7A-...). Letters
 * might be upper or lower case so 'a1' and 'A1' are handled equally.
 * 
 * <p>
 * Java class for stBytePacketVariable type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stBytePacketVariable")
@SuppressWarnings("all")
public class StBytePacketVariable extends Variable
    implements ToString
{

    /**
     * The required attributes have no default in their getters. A missing start byte, end byte or
     * dataType stays null.
     */
    @XmlAttribute(name = "packetStartByte", required = true)
    protected String packetStartByte;
    @XmlAttribute(name = "packetEndByte", required = true)
    protected String packetEndByte;
    /**
     * Boxed so an absent attribute stays null. The getter reports that as 0, so callers cannot
     * tell "unset" from an explicit position 0.
     */
    @XmlAttribute(name = "packetCodeBytePos")
    protected Integer packetCodeBytePos;
    /**
     * Optional hexadecimal code byte. When absent, the getter returns "" rather than null.
     */
    @XmlAttribute(name = "packetCodeByte")
    protected String packetCodeByte;
    /**
     * A primitive int, so an absent attribute leaves 0 and is indistinguishable from an explicit
     * 0.
     */
    @XmlAttribute(name = "packetLengthBytePos", required = true)
    protected int packetLengthBytePos;
    /**
     * A primitive int, counted from 0 at the start of the packet. An absent attribute reads as 0.
     */
    @XmlAttribute(name = "dataBytePos", required = true)
    protected int dataBytePos;
    @XmlAttribute(name = "dataType", required = true)
    protected StDataType dataType;
    /**
     * Optional hexadecimal mask. When absent, the getter returns "" rather than null.
     */
    @XmlAttribute(name = "dataBitMask")
    protected String dataBitMask;
    /**
     * Only meaningful for STRING data. The getter reports an absent value as 0.
     */
    @XmlAttribute(name = "dataStringLength")
    protected Integer dataStringLength;
    /**
     * Optional. When absent, the getter returns "", so callers can test with isEmpty().
     */
    @XmlAttribute(name = "activationCmd")
    protected String activationCmd;

    /**
     * Bytes at the beginning of the packet.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPacketStartByte() {
        return packetStartByte;
    }

    /**
     * Sets the value of the packetStartByte property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setPacketStartByte(String value) {
        this.packetStartByte = value;
    }

    /**
     * Bytes at the end of the packet.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPacketEndByte() {
        return packetEndByte;
    }

    /**
     * Sets the value of the packetEndByte property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setPacketEndByte(String value) {
        this.packetEndByte = value;
    }

    /**
     * Position of byte that indicates the packet type (the
     * command in most cases). Add position of first byte of packet ( start
     * byte, start delimiter ).
     * 
     * @return the position, or 0 if not set
     * 
     */
    public int getPacketCodeBytePos() {
        // Unset maps to 0. Code that needs to know whether the position was configured must read
        // the field, as equals does.
        if (packetCodeBytePos == null) {
            return  0;
        } else {
            return packetCodeBytePos;
        }
    }

    /**
     * Sets the value of the packetCodeBytePos property.
     * 
     * @param value
     *     allowed object is {@link Integer }
     * 
     */
    public void setPacketCodeBytePos(Integer value) {
        this.packetCodeBytePos = value;
    }

    /**
     * Byte indicating the packet type (hexadecimal).
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPacketCodeByte() {
        // Never returns null. An absent code byte and an explicit empty string look the same to
        // callers.
        if (packetCodeByte == null) {
            return "";
        } else {
            return packetCodeByte;
        }
    }

    /**
     * Sets the value of the packetCodeByte property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setPacketCodeByte(String value) {
        this.packetCodeByte = value;
    }

    /**
     * Position of byte that indicates how much bytes are expected in the packet
     * checked against the real number of bytes. Add position of first byte of
     * packet ( start byte, start delimiter ).
     * 
     */
    public int getPacketLengthBytePos() {
        return packetLengthBytePos;
    }

    /**
     * Sets the value of the packetLengthBytePos property.
     * 
     */
    public void setPacketLengthBytePos(int value) {
        this.packetLengthBytePos = value;
    }

    /**
     * Position of first data byte, starting at 0 and
     * calculated from the start of the packet.
     * 
     */
    public int getDataBytePos() {
        return dataBytePos;
    }

    /**
     * Sets the value of the dataBytePos property.
     * 
     */
    public void setDataBytePos(int value) {
        this.dataBytePos = value;
    }

    /**
     * Data representation in the packet. Data might be treated as
     * a single number (unsigned), string or a bit.
     * 
     * @return possible object is {@link StDataType }
     * 
     */
    public StDataType getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *     allowed object is {@link StDataType }
     * 
     */
    public void setDataType(StDataType value) {
        this.dataType = value;
    }

    /**
     * Bit mask (in hexadecimal) we want to get from the data
     * byte.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDataBitMask() {
        // Never returns null. An absent mask and an explicit empty mask look the same to callers.
        if (dataBitMask == null) {
            return "";
        } else {
            return dataBitMask;
        }
    }

    /**
     * Sets the value of the dataBitMask property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setDataBitMask(String value) {
        this.dataBitMask = value;
    }

    /**
     * String length if dataType is STRING. Must be known
     * length.
     * 
     */
    public int getDataStringLength() {
        // Unset maps to 0, the same as an explicit length of 0.
        if (dataStringLength == null) {
            return  0;
        } else {
            return dataStringLength;
        }
    }

    /**
     * Sets the value of the dataStringLength property.
     * 
     */
    public void setDataStringLength(Integer value) {
        this.dataStringLength = value;
    }

    /**
     * Command to send for starting value sending.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getActivationCmd() {
        // Never returns null. An empty result means no activation command is configured.
        if (activationCmd == null) {
            return "";
        } else {
            return activationCmd;
        }
    }

    /**
     * Sets the value of the activationCmd property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setActivationCmd(String value) {
        this.activationCmd = value;
    }

    /**
     * Value equality over the inherited state plus every attribute. The optional Strings are read
     * through their getters, so null and "" count as equal. Unset Integer attributes count as 0.
     * hashCode applies the same mappings, so equal objects hash alike.
     */
    public boolean equals(Object object) {
        // This test also rejects null. A subclass instance can still compare equal.
        if (!(object instanceof StBytePacketVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match before any field of this class is compared.
        if (!super.equals(object)) {
            return false;
        }
        final StBytePacketVariable that = ((StBytePacketVariable) object);
        {
            String lhsPacketStartByte;
            lhsPacketStartByte = this.getPacketStartByte();
            String rhsPacketStartByte;
            rhsPacketStartByte = that.getPacketStartByte();
            if (lhsPacketStartByte!= null) {
                if (rhsPacketStartByte == null) {
                    return false;
                }
                if (!lhsPacketStartByte.equals(rhsPacketStartByte)) {
                    return false;
                }
            } else {
                if (rhsPacketStartByte!= null) {
                    return false;
                }
            }
        }
        {
            String lhsPacketEndByte;
            lhsPacketEndByte = this.getPacketEndByte();
            String rhsPacketEndByte;
            rhsPacketEndByte = that.getPacketEndByte();
            if (lhsPacketEndByte!= null) {
                if (rhsPacketEndByte == null) {
                    return false;
                }
                if (!lhsPacketEndByte.equals(rhsPacketEndByte)) {
                    return false;
                }
            } else {
                if (rhsPacketEndByte!= null) {
                    return false;
                }
            }
        }
        {
            int lhsPacketCodeBytePos;
            // The field is checked directly, but both branches give the same value the getter
            // would return.
            if (this.packetCodeBytePos!= null) {
                lhsPacketCodeBytePos = this.getPacketCodeBytePos();
            } else {
                lhsPacketCodeBytePos = 0;
            }
            int rhsPacketCodeBytePos;
            if (that.packetCodeBytePos!= null) {
                rhsPacketCodeBytePos = that.getPacketCodeBytePos();
            } else {
                rhsPacketCodeBytePos = 0;
            }
            if (lhsPacketCodeBytePos!= rhsPacketCodeBytePos) {
                return false;
            }
        }
        {
            String lhsPacketCodeByte;
            // The getter maps null to "", so a variable without a code byte equals one whose code
            // byte is "".
            lhsPacketCodeByte = this.getPacketCodeByte();
            String rhsPacketCodeByte;
            rhsPacketCodeByte = that.getPacketCodeByte();
            if (lhsPacketCodeByte!= null) {
                if (rhsPacketCodeByte == null) {
                    return false;
                }
                if (!lhsPacketCodeByte.equals(rhsPacketCodeByte)) {
                    return false;
                }
            } else {
                if (rhsPacketCodeByte!= null) {
                    return false;
                }
            }
        }
        {
            int lhsPacketLengthBytePos;
            lhsPacketLengthBytePos = this.getPacketLengthBytePos();
            int rhsPacketLengthBytePos;
            rhsPacketLengthBytePos = that.getPacketLengthBytePos();
            if (lhsPacketLengthBytePos!= rhsPacketLengthBytePos) {
                return false;
            }
        }
        {
            int lhsDataBytePos;
            lhsDataBytePos = this.getDataBytePos();
            int rhsDataBytePos;
            rhsDataBytePos = that.getDataBytePos();
            if (lhsDataBytePos!= rhsDataBytePos) {
                return false;
            }
        }
        {
            StDataType lhsDataType;
            lhsDataType = this.getDataType();
            StDataType rhsDataType;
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
            String lhsDataBitMask;
            // The getter maps null to "", so an absent mask equals an empty mask.
            lhsDataBitMask = this.getDataBitMask();
            String rhsDataBitMask;
            rhsDataBitMask = that.getDataBitMask();
            if (lhsDataBitMask!= null) {
                if (rhsDataBitMask == null) {
                    return false;
                }
                if (!lhsDataBitMask.equals(rhsDataBitMask)) {
                    return false;
                }
            } else {
                if (rhsDataBitMask!= null) {
                    return false;
                }
            }
        }
        {
            int lhsDataStringLength;
            // An absent string length equals an explicit 0, in line with the getter.
            if (this.dataStringLength!= null) {
                lhsDataStringLength = this.getDataStringLength();
            } else {
                lhsDataStringLength = 0;
            }
            int rhsDataStringLength;
            if (that.dataStringLength!= null) {
                rhsDataStringLength = that.getDataStringLength();
            } else {
                rhsDataStringLength = 0;
            }
            if (lhsDataStringLength!= rhsDataStringLength) {
                return false;
            }
        }
        {
            String lhsActivationCmd;
            // The getter maps null to "", so an absent command equals an empty one.
            lhsActivationCmd = this.getActivationCmd();
            String rhsActivationCmd;
            rhsActivationCmd = that.getActivationCmd();
            if (lhsActivationCmd!= null) {
                if (rhsActivationCmd == null) {
                    return false;
                }
                if (!lhsActivationCmd.equals(rhsActivationCmd)) {
                    return false;
                }
            } else {
                if (rhsActivationCmd!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Classic 31-multiplier hash in field order: each step multiplies by 31, then adds the field's
     * hash, with null adding 0. Arithmetic wraps silently on int overflow. Any field added to
     * equals must be added here too, at the same place, or equal objects may hash differently.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Worked example: if super.hashCode() returned 5, the value becomes 1*31+5 = 36. After the
        // next line it is 1116, before packetStartByte is added.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        currentHashCode *= 31;
        {
            String theStPacketStartByte;
            theStPacketStartByte = this.getPacketStartByte();
            if (theStPacketStartByte!= null) {
                currentHashCode += theStPacketStartByte.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theStPacketEndByte;
            theStPacketEndByte = this.getPacketEndByte();
            if (theStPacketEndByte!= null) {
                currentHashCode += theStPacketEndByte.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theStPacketCodeBytePos;
            // Null and 0 both add 0, matching equals treating them as equal.
            if (this.packetCodeBytePos!= null) {
                theStPacketCodeBytePos = this.getPacketCodeBytePos();
            } else {
                theStPacketCodeBytePos = 0;
            }
            currentHashCode += theStPacketCodeBytePos;
        }
        currentHashCode *= 31;
        {
            String theStPacketCodeByte;
            // Empty and absent code bytes hash identically. This is required because equals treats
            // them as equal.
            theStPacketCodeByte = this.getPacketCodeByte();
            if (theStPacketCodeByte!= null) {
                currentHashCode += theStPacketCodeByte.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theStPacketLengthBytePos;
            theStPacketLengthBytePos = this.getPacketLengthBytePos();
            currentHashCode += theStPacketLengthBytePos;
        }
        currentHashCode *= 31;
        {
            int theStDataBytePos;
            theStDataBytePos = this.getDataBytePos();
            currentHashCode += theStDataBytePos;
        }
        currentHashCode *= 31;
        {
            StDataType theStDataType;
            theStDataType = this.getDataType();
            if (theStDataType!= null) {
                currentHashCode += theStDataType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theStDataBitMask;
            theStDataBitMask = this.getDataBitMask();
            if (theStDataBitMask!= null) {
                currentHashCode += theStDataBitMask.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theStDataStringLength;
            // Null and 0 add the same amount, consistent with equals.
            if (this.dataStringLength!= null) {
                theStDataStringLength = this.getDataStringLength();
            } else {
                theStDataStringLength = 0;
            }
            currentHashCode += theStDataStringLength;
        }
        currentHashCode *= 31;
        {
            String theStActivationCmd;
            theStActivationCmd = this.getActivationCmd();
            if (theStActivationCmd!= null) {
                currentHashCode += theStActivationCmd.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Output comes from the JAXB-style ToStringStrategy. A null locator marks this object as the
     * root of the rendering.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Writes the whole object, including the start and end markers, into the buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes an opening marker, then the fields, then a closing marker. Changing
        // the order breaks the rendered structure.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then this class's fields in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theStPacketStartByte;
            theStPacketStartByte = this.getPacketStartByte();
            strategy.appendField(locator, this, "packetStartByte", buffer, theStPacketStartByte);
        }
        {
            String theStPacketEndByte;
            theStPacketEndByte = this.getPacketEndByte();
            strategy.appendField(locator, this, "packetEndByte", buffer, theStPacketEndByte);
        }
        {
            int theStPacketCodeBytePos;
            // An unset position is printed as 0, the same as an explicit 0.
            if (this.packetCodeBytePos!= null) {
                theStPacketCodeBytePos = this.getPacketCodeBytePos();
            } else {
                theStPacketCodeBytePos = 0;
            }
            strategy.appendField(locator, this, "packetCodeBytePos", buffer, theStPacketCodeBytePos);
        }
        {
            String theStPacketCodeByte;
            theStPacketCodeByte = this.getPacketCodeByte();
            strategy.appendField(locator, this, "packetCodeByte", buffer, theStPacketCodeByte);
        }
        {
            int theStPacketLengthBytePos;
            theStPacketLengthBytePos = this.getPacketLengthBytePos();
            strategy.appendField(locator, this, "packetLengthBytePos", buffer, theStPacketLengthBytePos);
        }
        {
            int theStDataBytePos;
            theStDataBytePos = this.getDataBytePos();
            strategy.appendField(locator, this, "dataBytePos", buffer, theStDataBytePos);
        }
        {
            StDataType theStDataType;
            theStDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theStDataType);
        }
        {
            String theStDataBitMask;
            theStDataBitMask = this.getDataBitMask();
            strategy.appendField(locator, this, "dataBitMask", buffer, theStDataBitMask);
        }
        {
            int theStDataStringLength;
            // An unset string length is printed as 0.
            if (this.dataStringLength!= null) {
                theStDataStringLength = this.getDataStringLength();
            } else {
                theStDataStringLength = 0;
            }
            strategy.appendField(locator, this, "dataStringLength", buffer, theStDataStringLength);
        }
        {
            String theStActivationCmd;
            theStActivationCmd = this.getActivationCmd();
            strategy.appendField(locator, this, "activationCmd", buffer, theStActivationCmd);
        }
        return buffer;
    }

}
