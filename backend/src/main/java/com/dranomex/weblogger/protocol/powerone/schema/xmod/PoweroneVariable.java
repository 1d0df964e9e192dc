/*
 * Holds one variable entry for the powerone namespace as a JAXB-bound subtype of Variable: a
 * required int commandCode, six optional int data slots data0 to data5, and optional responseByte
 * and responseBit values. The data slots and the response values follow two different null rules
 * that every method keeps: an absent data slot reads as 0 through its getter and counts as 0 in
 * equals, hashCode and toString, while an absent responseByte or responseBit stays null and
 * differs from 0 in equals. equals, hashCode and appendFields each start from the Variable
 * superclass and then walk the nine attributes in the same order, so a change to one must be
 * mirrored in the others.
 */
package com.dranomex.weblogger.protocol.powerone.schema.xmod;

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
 * <p>Java class for poweroneVariable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "poweroneVariable")
public class PoweroneVariable
    extends Variable
    implements ToString
{

    /**
     * Primitive int, so a commandCode never set leaves 0 and absence cannot be told apart from an
     * explicit 0.
     */
    @XmlAttribute(name = "commandCode", required = true)
    protected int commandCode;
    /**
     * Stored boxed so JAXB can leave it null when the attribute is omitted and then leaves it out
     * when marshalling; callers only ever see an int through getData0.
     */
    @XmlAttribute(name = "data0")
    protected Integer data0;
    @XmlAttribute(name = "data1")
    protected Integer data1;
    @XmlAttribute(name = "data2")
    protected Integer data2;
    @XmlAttribute(name = "data3")
    protected Integer data3;
    @XmlAttribute(name = "data4")
    protected Integer data4;
    @XmlAttribute(name = "data5")
    protected Integer data5;
    /**
     * Unlike the data slots, the getter hands back the boxed value, so null reaches callers
     * unchanged and they must check it before unboxing.
     */
    @XmlAttribute(name = "responseByte")
    protected Integer responseByte;
    /**
     * Handled the same nullable way as responseByte; no range is enforced on either value.
     */
    @XmlAttribute(name = "responseBit")
    protected Integer responseBit;

    /**
     * Gets the value of the commandCode property.
     * 
     */
    public int getCommandCode() {
        return commandCode;
    }

    /**
     * Sets the value of the commandCode property.
     * 
     */
    public void setCommandCode(int value) {
        this.commandCode = value;
    }

    /**
     * Gets the value of the data0 property.
     * 
     */
    public int getData0() {
        // An absent slot defaults to 0 here, so getData0 never returns null and never fails on
        // unboxing; data1 through data5 follow the same pattern.
        if (data0 == null) {
            return  0;
        } else {
            return data0;
        }
    }

    /**
     * Sets the value of the data0 property.
     * 
     */
    public void setData0(Integer value) {
        // Passing null clears the slot back to absent, after which the getter again reports 0.
        this.data0 = value;
    }

    /**
     * Gets the value of the data1 property.
     * 
     */
    public int getData1() {
        if (data1 == null) {
            return  0;
        } else {
            return data1;
        }
    }

    /**
     * Sets the value of the data1 property.
     * 
     */
    public void setData1(Integer value) {
        this.data1 = value;
    }

    /**
     * Gets the value of the data2 property.
     * 
     */
    public int getData2() {
        if (data2 == null) {
            return  0;
        } else {
            return data2;
        }
    }

    /**
     * Sets the value of the data2 property.
     * 
     */
    public void setData2(Integer value) {
        this.data2 = value;
    }

    /**
     * Gets the value of the data3 property.
     * 
     */
    public int getData3() {
        if (data3 == null) {
            return  0;
        } else {
            return data3;
        }
    }

    /**
     * Sets the value of the data3 property.
     * 
     */
    public void setData3(Integer value) {
        this.data3 = value;
    }

    /**
     * Gets the value of the data4 property.
     * 
     */
    public int getData4() {
        if (data4 == null) {
            return  0;
        } else {
            return data4;
        }
    }

    /**
     * Sets the value of the data4 property.
     * 
     */
    public void setData4(Integer value) {
        this.data4 = value;
    }

    /**
     * Gets the value of the data5 property.
     * 
     */
    public int getData5() {
        if (data5 == null) {
            return  0;
        } else {
            return data5;
        }
    }

    /**
     * Sets the value of the data5 property.
     * 
     */
    public void setData5(Integer value) {
        this.data5 = value;
    }

    /**
     * Gets the value of the responseByte property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getResponseByte() {
        return responseByte;
    }

    /**
     * Sets the value of the responseByte property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setResponseByte(Integer value) {
        this.responseByte = value;
    }

    /**
     * Gets the value of the responseBit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getResponseBit() {
        return responseBit;
    }

    /**
     * Sets the value of the responseBit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setResponseBit(Integer value) {
        this.responseBit = value;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so null and any object that is not a PoweroneVariable
        // return false before the identity shortcut.
        if (!(object instanceof PoweroneVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The Variable superclass must report equality before any powerone attribute is compared.
        if (!super.equals(object)) {
            return false;
        }
        final PoweroneVariable that = ((PoweroneVariable) object);
        {
            int lhsCommandCode;
            lhsCommandCode = this.getCommandCode();
            int rhsCommandCode;
            rhsCommandCode = that.getCommandCode();
            // commandCode compares by value; two instances that never had it set both match as 0.
            if (lhsCommandCode!= rhsCommandCode) {
                return false;
            }
        }
        {
            int lhsData0;
            // The null check gives the same result as the getter's own default, so an absent data0
            // equals an explicit 0: data0 null against data0 = 0 yields 0 == 0 and the comparison
            // moves on.
            lhsData0 = (this.data0 != null)?this.getData0(): 0;
            int rhsData0;
            rhsData0 = (that.data0 != null)?that.getData0(): 0;
            if (lhsData0!= rhsData0) {
                return false;
            }
        }
        {
            int lhsData1;
            // data1 through data5 follow exactly the data0 rule, so absence and 0 are
            // interchangeable for every data slot.
            lhsData1 = (this.data1 != null)?this.getData1(): 0;
            int rhsData1;
            rhsData1 = (that.data1 != null)?that.getData1(): 0;
            if (lhsData1!= rhsData1) {
                return false;
            }
        }
        {
            int lhsData2;
            lhsData2 = (this.data2 != null)?this.getData2(): 0;
            int rhsData2;
            rhsData2 = (that.data2 != null)?that.getData2(): 0;
            if (lhsData2!= rhsData2) {
                return false;
            }
        }
        {
            int lhsData3;
            lhsData3 = (this.data3 != null)?this.getData3(): 0;
            int rhsData3;
            rhsData3 = (that.data3 != null)?that.getData3(): 0;
            if (lhsData3!= rhsData3) {
                return false;
            }
        }
        {
            int lhsData4;
            lhsData4 = (this.data4 != null)?this.getData4(): 0;
            int rhsData4;
            rhsData4 = (that.data4 != null)?that.getData4(): 0;
            if (lhsData4!= rhsData4) {
                return false;
            }
        }
        {
            int lhsData5;
            lhsData5 = (this.data5 != null)?this.getData5(): 0;
            int rhsData5;
            rhsData5 = (that.data5 != null)?that.getData5(): 0;
            if (lhsData5!= rhsData5) {
                return false;
            }
        }
        {
            Integer lhsResponseByte;
            lhsResponseByte = this.getResponseByte();
            Integer rhsResponseByte;
            rhsResponseByte = that.getResponseByte();
            // The response values use a null-aware comparison instead, so null against 0 returns
            // false here, unlike the data slots.
            if (lhsResponseByte!= null) {
                if (rhsResponseByte == null) {
                    return false;
                }
                if (!lhsResponseByte.equals(rhsResponseByte)) {
                    return false;
                }
            } else {
                if (rhsResponseByte != null) {
                    return false;
                }
            }
        }
        {
            Integer lhsResponseBit;
            lhsResponseBit = this.getResponseBit();
            Integer rhsResponseBit;
            rhsResponseBit = that.getResponseBit();
            // Same null-aware rule as responseByte: both null is equal, exactly one null is not,
            // otherwise Integer.equals decides.
            if (lhsResponseBit!= null) {
                if (rhsResponseBit == null) {
                    return false;
                }
                if (!lhsResponseBit.equals(rhsResponseBit)) {
                    return false;
                }
            } else {
                if (rhsResponseBit != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeded with 1 and the superclass hash, then each attribute in equals order is folded in
        // with the 31 multiplier, letting int overflow wrap. Example with super hash 0,
        // commandCode 3 and everything else absent: 1*31+0=31, 31*31+3=964, then eight more steps
        // that each multiply by 31 and add 0.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            int theCommandCode;
            theCommandCode = this.getCommandCode();
            currentHashCode = ((currentHashCode* 31)+ theCommandCode);
        }
        {
            int theData0;
            // An absent slot adds 0, just as equals treats it as 0, so instances that are equal
            // under equals keep equal hashes.
            theData0 = (this.data0 != null)?this.getData0(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData0);
        }
        {
            int theData1;
            theData1 = (this.data1 != null)?this.getData1(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData1);
        }
        {
            int theData2;
            theData2 = (this.data2 != null)?this.getData2(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData2);
        }
        {
            int theData3;
            theData3 = (this.data3 != null)?this.getData3(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData3);
        }
        {
            int theData4;
            theData4 = (this.data4 != null)?this.getData4(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData4);
        }
        {
            int theData5;
            theData5 = (this.data5 != null)?this.getData5(): 0;
            currentHashCode = ((currentHashCode* 31)+ theData5);
        }
        {
            Integer theResponseByte;
            theResponseByte = this.getResponseByte();
            // A null responseByte adds 0, the same as Integer 0, so the two collide in hash even
            // though equals separates them; only equal objects are required to share a hash.
            currentHashCode = ((currentHashCode* 31)+((theResponseByte!= null)?theResponseByte.hashCode():0));
        }
        {
            Integer theResponseBit;
            theResponseBit = this.getResponseBit();
            currentHashCode = ((currentHashCode* 31)+((theResponseBit!= null)?theResponseBit.hashCode():0));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB toString strategy with no locator, since this object is the root
        // being printed.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append writes the start marker, the fields and the end marker into the same buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets a caller embed this object's text in a larger structure through its own locator and
     * buffer; the buffer is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written before the powerone attributes, so they lead the
        // output.
        super.appendFields(locator, buffer, strategy);
        {
            int theCommandCode;
            theCommandCode = this.getCommandCode();
            strategy.appendField(locator, this, "commandCode", buffer, theCommandCode);
        }
        {
            int theData0;
            // An absent data slot prints as 0 rather than null, so the text cannot show whether
            // the attribute was given.
            theData0 = (this.data0 != null)?this.getData0(): 0;
            strategy.appendField(locator, this, "data0", buffer, theData0);
        }
        {
            int theData1;
            theData1 = (this.data1 != null)?this.getData1(): 0;
            strategy.appendField(locator, this, "data1", buffer, theData1);
        }
        {
            int theData2;
            theData2 = (this.data2 != null)?this.getData2(): 0;
            strategy.appendField(locator, this, "data2", buffer, theData2);
        }
        {
            int theData3;
            theData3 = (this.data3 != null)?this.getData3(): 0;
            strategy.appendField(locator, this, "data3", buffer, theData3);
        }
        {
            int theData4;
            theData4 = (this.data4 != null)?this.getData4(): 0;
            strategy.appendField(locator, this, "data4", buffer, theData4);
        }
        {
            int theData5;
            theData5 = (this.data5 != null)?this.getData5(): 0;
            strategy.appendField(locator, this, "data5", buffer, theData5);
        }
        {
            Integer theResponseByte;
            theResponseByte = this.getResponseByte();
            // responseByte and responseBit are passed boxed, so an absent value reaches the
            // strategy as null rather than 0.
            strategy.appendField(locator, this, "responseByte", buffer, theResponseByte);
        }
        {
            Integer theResponseBit;
            theResponseBit = this.getResponseBit();
            strategy.appendField(locator, this, "responseBit", buffer, theResponseBit);
        }
        return buffer;
    }

}
