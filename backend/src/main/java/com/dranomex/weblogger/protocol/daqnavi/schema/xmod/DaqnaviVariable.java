/*
 * Maps a daqnaviVariable element onto a Variable subclass with three attributes, pinType, channel
 * and bit, which JAXB reads straight into the fields. Equality and hashing both start with
 * Variable and then fold in these three attributes in declaration order. This keeps equal objects
 * on equal hashes, so a change to one method needs the same change to the other. toString builds
 * its text through the JAXB2 commons strategy and writes the parent's fields before this class's.
 */
package com.dranomex.weblogger.protocol.daqnavi.schema.xmod;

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
 * Java class for the daqnaviVariable complex type: a pin of a DAQNavi board (pinType DIO, AI,
 * AO or EVTCTR), its channel and, for digital pins, the bit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "daqnaviVariable")
public class DaqnaviVariable
    extends Variable
    implements ToString
{

    @XmlAttribute(name = "pinType", required = true)
    protected String pinType;
    @XmlAttribute(name = "channel", required = true)
    protected int channel;
    /**
     * Not required, so when the attribute is absent the int keeps its default of 0, which cannot
     * be told apart from an explicit bit 0.
     */
    @XmlAttribute(name = "bit")
    protected int bit;

    public String getPinType() {
        return pinType;
    }

    public void setPinType(String value) {
        this.pinType = value;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int value) {
        this.channel = value;
    }

    public int getBit() {
        return bit;
    }

    public void setBit(int value) {
        this.bit = value;
    }

    public boolean equals(Object object) {
        // The instanceof test also rejects null, so equals(null) is false without a separate
        // check.
        if (!(object instanceof DaqnaviVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable fields must match before the own attributes are compared.
        if (!super.equals(object)) {
            return false;
        }
        final DaqnaviVariable that = ((DaqnaviVariable) object);
        {
            String lhsPinType;
            lhsPinType = this.getPinType();
            String rhsPinType;
            rhsPinType = that.getPinType();
            // Two null pin types count as equal, and one null with one non-null does not.
            if (lhsPinType!= null) {
                if (rhsPinType!= null) {
                    if (!lhsPinType.equals(rhsPinType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPinType!= null) {
                    return false;
                }
            }
        }
        {
            int lhsChannel;
            lhsChannel = this.getChannel();
            int rhsChannel;
            rhsChannel = that.getChannel();
            if (lhsChannel != rhsChannel) {
                return false;
            }
        }
        {
            int lhsBit;
            lhsBit = this.getBit();
            int rhsBit;
            rhsBit = that.getBit();
            if (lhsBit != rhsBit) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Each step multiplies by 31 and adds the next value, a null pinType adding 0, and int
        // overflow simply wraps. With super.hashCode() 0, pinType null, channel 2 and bit 3 the
        // result is ((31*31+0)*31+2)*31+3 = 923586.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String thePinType;
            thePinType = this.getPinType();
            if (thePinType!= null) {
                currentHashCode += thePinType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theChannel;
            theChannel = this.getChannel();
            currentHashCode += theChannel;
        }
        currentHashCode *= 31;
        {
            int theBit;
            theBit = this.getBit();
            currentHashCode += theBit;
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root of the printed text.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields are written first, so the text lists Variable's attributes before pinType,
        // channel and bit.
        super.appendFields(locator, buffer, strategy);
        {
            String thePinType;
            thePinType = this.getPinType();
            strategy.appendField(locator, this, "pinType", buffer, thePinType);
        }
        {
            int theChannel;
            theChannel = this.getChannel();
            strategy.appendField(locator, this, "channel", buffer, theChannel);
        }
        {
            int theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        return buffer;
    }

}
