/*
 * Maps the smaNetVariable XML type to a Variable subclass with five attributes, bound straight to
 * fields. equals, hashCode and appendFields all handle the Variable part first and then the five
 * own fields in declaration order, which keeps them consistent with one another. The two channel
 * values stay as text and are never parsed here. toString runs the same chain as the other bound
 * types, with the shared JAXB strategy and a null locator.
 */
package com.dranomex.weblogger.protocol.smanet.schema.xmod;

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
 * Java class for the smaNetVariable complex type: a SMA-Net channel (index and type in
 * hexadecimal), its data format and the position of its value in the data frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smaNetVariable")
public class SmaNetVariable
    extends Variable
    implements ToString
{

    /**
     * Kept as text, so "0A" and "a" are different values to equals and hashCode even though they
     * name the same number.
     */
    @XmlAttribute(name = "hexChannelIndex", required = true)
    protected String hexChannelIndex;
    @XmlAttribute(name = "hexChannelType", required = true)
    protected String hexChannelType;
    /**
     * Holds one of the DataFormatType constants, matched by their lower-case XML names.
     */
    @XmlAttribute(name = "dataFormat", required = true)
    protected DataFormatType dataFormat;
    /**
     * Boxed because the attribute is optional: null when absent, and a null is left out when
     * marshalling.
     */
    @XmlAttribute(name = "arraySize")
    protected Integer arraySize;
    /**
     * Primitive, so an object that was never given a position holds 0, which cannot be told apart
     * from an explicit position 0.
     */
    @XmlAttribute(name = "frameBytePosition", required = true)
    protected int frameBytePosition;

    /**
     * Returns the raw attribute text; no hexadecimal parsing is done here.
     */
    public String getHexChannelIndex() {
        return hexChannelIndex;
    }

    public void setHexChannelIndex(String value) {
        this.hexChannelIndex = value;
    }

    public String getHexChannelType() {
        return hexChannelType;
    }

    public void setHexChannelType(String value) {
        this.hexChannelType = value;
    }

    public DataFormatType getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatType value) {
        this.dataFormat = value;
    }

    public Integer getArraySize() {
        return arraySize;
    }

    public void setArraySize(Integer value) {
        this.arraySize = value;
    }

    public int getFrameBytePosition() {
        return frameBytePosition;
    }

    public void setFrameBytePosition(int value) {
        this.frameBytePosition = value;
    }

    /**
     * Returns false at the first difference. Reference fields treat two nulls as equal. arraySize
     * compares boxed values with equals, so two Integers of 300 match even when they are different
     * objects.
     */
    public boolean equals(Object object) {
        if (!(object instanceof SmaNetVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final SmaNetVariable that = ((SmaNetVariable) object);
        {
            String lhsHexChannelIndex;
            lhsHexChannelIndex = this.getHexChannelIndex();
            String rhsHexChannelIndex;
            rhsHexChannelIndex = that.getHexChannelIndex();
            if (lhsHexChannelIndex!= null) {
                if (rhsHexChannelIndex!= null) {
                    if (!lhsHexChannelIndex.equals(rhsHexChannelIndex)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsHexChannelIndex!= null) {
                    return false;
                }
            }
        }
        {
            String lhsHexChannelType;
            lhsHexChannelType = this.getHexChannelType();
            String rhsHexChannelType;
            rhsHexChannelType = that.getHexChannelType();
            if (lhsHexChannelType!= null) {
                if (rhsHexChannelType!= null) {
                    if (!lhsHexChannelType.equals(rhsHexChannelType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsHexChannelType!= null) {
                    return false;
                }
            }
        }
        {
            DataFormatType lhsDataFormat;
            lhsDataFormat = this.getDataFormat();
            DataFormatType rhsDataFormat;
            rhsDataFormat = that.getDataFormat();
            if (lhsDataFormat!= null) {
                if (rhsDataFormat!= null) {
                    if (!lhsDataFormat.equals(rhsDataFormat)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDataFormat!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsArraySize;
            lhsArraySize = this.getArraySize();
            Integer rhsArraySize;
            rhsArraySize = that.getArraySize();
            if (lhsArraySize!= null) {
                if (rhsArraySize!= null) {
                    if (!lhsArraySize.equals(rhsArraySize)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsArraySize!= null) {
                    return false;
                }
            }
        }
        {
            int lhsFrameBytePosition;
            lhsFrameBytePosition = this.getFrameBytePosition();
            int rhsFrameBytePosition;
            rhsFrameBytePosition = that.getFrameBytePosition();
            // Plain int comparison; a field never set is 0 on both sides and compares equal.
            if (lhsFrameBytePosition != rhsFrameBytePosition) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds each part in as h = h*31 + part, using 0 for a null field, starting from 1 and taking
     * the Variable hash S, then index, type, format, arraySize and frameBytePosition in turn. With
     * every reference field null and frameBytePosition 4, h = (31 + S)*31^5 + 4, wrapping on int
     * overflow. Reordering these steps changes the value but keeps it consistent with equals.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String theHexChannelIndex;
            theHexChannelIndex = this.getHexChannelIndex();
            if (theHexChannelIndex!= null) {
                currentHashCode += theHexChannelIndex.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theHexChannelType;
            theHexChannelType = this.getHexChannelType();
            if (theHexChannelType!= null) {
                currentHashCode += theHexChannelType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            DataFormatType theDataFormat;
            theDataFormat = this.getDataFormat();
            if (theDataFormat!= null) {
                // An enum's hashCode is its identity hash, so this result can change from one JVM
                // run to the next; it is not a stable value to store.
                currentHashCode += theDataFormat.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer theArraySize;
            theArraySize = this.getArraySize();
            if (theArraySize!= null) {
                currentHashCode += theArraySize.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theFrameBytePosition;
            theFrameBytePosition = this.getFrameBytePosition();
            // The int is added as is, so positions 4 and 5 give hashes exactly one apart when
            // everything else matches.
            currentHashCode += theFrameBytePosition;
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes the Variable fields before the own ones, in the same order as equals and hashCode;
     * null values are handed to the strategy unchanged.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theHexChannelIndex;
            theHexChannelIndex = this.getHexChannelIndex();
            strategy.appendField(locator, this, "hexChannelIndex", buffer, theHexChannelIndex);
        }
        {
            String theHexChannelType;
            theHexChannelType = this.getHexChannelType();
            strategy.appendField(locator, this, "hexChannelType", buffer, theHexChannelType);
        }
        {
            DataFormatType theDataFormat;
            theDataFormat = this.getDataFormat();
            strategy.appendField(locator, this, "dataFormat", buffer, theDataFormat);
        }
        {
            Integer theArraySize;
            theArraySize = this.getArraySize();
            strategy.appendField(locator, this, "arraySize", buffer, theArraySize);
        }
        {
            int theFrameBytePosition;
            theFrameBytePosition = this.getFrameBytePosition();
            strategy.appendField(locator, this, "frameBytePosition", buffer, theFrameBytePosition);
        }
        return buffer;
    }

}
