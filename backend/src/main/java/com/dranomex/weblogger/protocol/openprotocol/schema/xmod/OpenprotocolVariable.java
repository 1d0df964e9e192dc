package com.dranomex.weblogger.protocol.openprotocol.schema.xmod;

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
 * Java class for openprotocolVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="openprotocolVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="MID" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="MID_to_ack">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="MID_to_request">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="MID_to_subscribe">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="paramStartIdx" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="paramEndIdx" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;pattern value="\d\d\d"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="requestPayload" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="bit" type="{http://www.w3.org/2001/XMLSchema}short" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "openprotocolVariable")
public class OpenprotocolVariable extends Variable implements ToString {

    /**
     * The schema limits MID values to exactly four digits, but they are stored as plain String and
     * nothing here checks the pattern. Leading zeros survive, so "0061" and "61" stay different
     * values.
     */
    @XmlAttribute(name = "MID", required = true)
    protected String mid;
    /**
     * The three MID_to_* attributes are optional. Null means the attribute was absent, and no
     * value is derived from MID.
     */
    @XmlAttribute(name = "MID_to_ack")
    protected String midToAck;
    @XmlAttribute(name = "MID_to_request")
    protected String midToRequest;
    @XmlAttribute(name = "MID_to_subscribe")
    protected String midToSubscribe;
    /**
     * The schema expects three digits for both indexes, but they are kept as strings. No numeric
     * ordering between start and end is checked here.
     */
    @XmlAttribute(name = "paramStartIdx", required = true)
    protected String paramStartIdx;
    @XmlAttribute(name = "paramEndIdx", required = true)
    protected String paramEndIdx;
    /**
     * This is free text with no pattern, and it is optional, so null means absent.
     */
    @XmlAttribute(name = "requestPayload")
    protected String requestPayload;
    /**
     * This is a boxed Short because the attribute is optional. Null means absent, which is
     * distinct from 0.
     */
    @XmlAttribute(name = "bit")
    protected Short bit;

    /**
     * Gets the value of the mid property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMID() {
        return mid;
    }

    /**
     * Sets the value of the mid property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMID(String value) {
        this.mid = value;
    }

    /**
     * Gets the value of the midToAck property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMIDToAck() {
        return midToAck;
    }

    /**
     * Sets the value of the midToAck property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMIDToAck(String value) {
        this.midToAck = value;
    }

    /**
     * Gets the value of the midToRequest property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMIDToRequest() {
        return midToRequest;
    }

    /**
     * Sets the value of the midToRequest property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMIDToRequest(String value) {
        this.midToRequest = value;
    }

    /**
     * Gets the value of the midToSubscribe property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMIDToSubscribe() {
        return midToSubscribe;
    }

    /**
     * Sets the value of the midToSubscribe property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMIDToSubscribe(String value) {
        this.midToSubscribe = value;
    }

    /**
     * Gets the value of the paramStartIdx property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParamStartIdx() {
        return paramStartIdx;
    }

    /**
     * Sets the value of the paramStartIdx property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParamStartIdx(String value) {
        this.paramStartIdx = value;
    }

    /**
     * Gets the value of the paramEndIdx property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParamEndIdx() {
        return paramEndIdx;
    }

    /**
     * Sets the value of the paramEndIdx property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParamEndIdx(String value) {
        this.paramEndIdx = value;
    }

    /**
     * Gets the value of the requestPayload property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRequestPayload() {
        return requestPayload;
    }

    /**
     * Sets the value of the requestPayload property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRequestPayload(String value) {
        this.requestPayload = value;
    }

    /**
     * Gets the value of the bit property.
     * 
     * @return possible object is {@link Short }
     * 
     */
    public Short getBit() {
        return bit;
    }

    /**
     * Sets the value of the bit property.
     * 
     * @param value
     *            allowed object is {@link Short }
     * 
     */
    public void setBit(Short value) {
        this.bit = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null, before the identity shortcut.
        if (!(object instanceof OpenprotocolVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match before any Open Protocol field is looked at.
        if (!super.equals(object)) {
            return false;
        }
        final OpenprotocolVariable that = ((OpenprotocolVariable) object);
        {
            // String equality is exact: case, whitespace and leading zeros all count. "0061" and
            // "61" are unequal here, even though both are numerically 61.
            String lhsMID;
            lhsMID = this.getMID();
            String rhsMID;
            rhsMID = that.getMID();
            if (lhsMID != null) {
                if (rhsMID == null) {
                    return false;
                }
                if (!lhsMID.equals(rhsMID)) {
                    return false;
                }
            } else {
                if (rhsMID != null) {
                    return false;
                }
            }
        }
        {
            String lhsMIDToAck;
            lhsMIDToAck = this.getMIDToAck();
            String rhsMIDToAck;
            rhsMIDToAck = that.getMIDToAck();
            if (lhsMIDToAck != null) {
                if (rhsMIDToAck == null) {
                    return false;
                }
                if (!lhsMIDToAck.equals(rhsMIDToAck)) {
                    return false;
                }
            } else {
                if (rhsMIDToAck != null) {
                    return false;
                }
            }
        }
        {
            String lhsMIDToRequest;
            lhsMIDToRequest = this.getMIDToRequest();
            String rhsMIDToRequest;
            rhsMIDToRequest = that.getMIDToRequest();
            if (lhsMIDToRequest != null) {
                if (rhsMIDToRequest == null) {
                    return false;
                }
                if (!lhsMIDToRequest.equals(rhsMIDToRequest)) {
                    return false;
                }
            } else {
                if (rhsMIDToRequest != null) {
                    return false;
                }
            }
        }
        {
            String lhsMIDToSubscribe;
            lhsMIDToSubscribe = this.getMIDToSubscribe();
            String rhsMIDToSubscribe;
            rhsMIDToSubscribe = that.getMIDToSubscribe();
            if (lhsMIDToSubscribe != null) {
                if (rhsMIDToSubscribe == null) {
                    return false;
                }
                if (!lhsMIDToSubscribe.equals(rhsMIDToSubscribe)) {
                    return false;
                }
            } else {
                if (rhsMIDToSubscribe != null) {
                    return false;
                }
            }
        }
        {
            // The indexes are compared as text, so "005" and "5" are unequal.
            String lhsParamStartIdx;
            lhsParamStartIdx = this.getParamStartIdx();
            String rhsParamStartIdx;
            rhsParamStartIdx = that.getParamStartIdx();
            if (lhsParamStartIdx != null) {
                if (rhsParamStartIdx == null) {
                    return false;
                }
                if (!lhsParamStartIdx.equals(rhsParamStartIdx)) {
                    return false;
                }
            } else {
                if (rhsParamStartIdx != null) {
                    return false;
                }
            }
        }
        {
            String lhsParamEndIdx;
            lhsParamEndIdx = this.getParamEndIdx();
            String rhsParamEndIdx;
            rhsParamEndIdx = that.getParamEndIdx();
            if (lhsParamEndIdx != null) {
                if (rhsParamEndIdx == null) {
                    return false;
                }
                if (!lhsParamEndIdx.equals(rhsParamEndIdx)) {
                    return false;
                }
            } else {
                if (rhsParamEndIdx != null) {
                    return false;
                }
            }
        }
        {
            String lhsRequestPayload;
            lhsRequestPayload = this.getRequestPayload();
            String rhsRequestPayload;
            rhsRequestPayload = that.getRequestPayload();
            if (lhsRequestPayload != null) {
                if (rhsRequestPayload == null) {
                    return false;
                }
                if (!lhsRequestPayload.equals(rhsRequestPayload)) {
                    return false;
                }
            } else {
                if (rhsRequestPayload != null) {
                    return false;
                }
            }
        }
        {
            // Short.equals compares by value, so boxed instances from different sources still
            // match.
            Short lhsBit;
            lhsBit = this.getBit();
            Short rhsBit;
            rhsBit = that.getBit();
            if (lhsBit != null) {
                if (rhsBit == null) {
                    return false;
                }
                if (!lhsBit.equals(rhsBit)) {
                    return false;
                }
            } else {
                if (rhsBit != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All eight fields compared in equals are folded in, in the same order, keeping equal
        // objects' hashes equal. Eight multiplications by 31 exceed the int range (31^8 is about
        // 8.5e11), and the wrap-around is harmless.
        int currentHashCode = 1;
        currentHashCode = currentHashCode * 31 + super.hashCode();
        {
            String theMID;
            // The multiplication happens even when the field is null, so a value keeps its slot.
            // Without it, the same string in MID and MID_to_ack would hash alike.
            currentHashCode *= 31;
            theMID = this.getMID();
            if (theMID != null) {
                // String.hashCode depends on every character. For example, "0001" gives 48*29791 +
                // 48*961 + 48*31 + 49 = 1477633.
                currentHashCode += theMID.hashCode();
            }
        }
        {
            String theMIDToAck;
            currentHashCode *= 31;
            theMIDToAck = this.getMIDToAck();
            if (theMIDToAck != null) {
                currentHashCode += theMIDToAck.hashCode();
            }
        }
        {
            String theMIDToRequest;
            currentHashCode *= 31;
            theMIDToRequest = this.getMIDToRequest();
            if (theMIDToRequest != null) {
                currentHashCode += theMIDToRequest.hashCode();
            }
        }
        {
            String theMIDToSubscribe;
            currentHashCode *= 31;
            theMIDToSubscribe = this.getMIDToSubscribe();
            if (theMIDToSubscribe != null) {
                currentHashCode += theMIDToSubscribe.hashCode();
            }
        }
        {
            String theParamStartIdx;
            currentHashCode *= 31;
            theParamStartIdx = this.getParamStartIdx();
            if (theParamStartIdx != null) {
                currentHashCode += theParamStartIdx.hashCode();
            }
        }
        {
            String theParamEndIdx;
            currentHashCode *= 31;
            theParamEndIdx = this.getParamEndIdx();
            if (theParamEndIdx != null) {
                currentHashCode += theParamEndIdx.hashCode();
            }
        }
        {
            String theRequestPayload;
            currentHashCode *= 31;
            theRequestPayload = this.getRequestPayload();
            if (theRequestPayload != null) {
                currentHashCode += theRequestPayload.hashCode();
            }
        }
        {
            Short theBit;
            currentHashCode *= 31;
            theBit = this.getBit();
            if (theBit != null) {
                currentHashCode += theBit.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // A null locator starts the path at the root. The output layout is decided by the JAXB
        // strategy.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * The fields are wrapped between the strategy's start and end markers. The same buffer is
     * returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields are written first. The labels below are Java field names ("mid",
        // "midToAck"), not the XML attribute names ("MID", "MID_to_ack").
        super.appendFields(locator, buffer, strategy);
        {
            String theMID;
            theMID = this.getMID();
            strategy.appendField(locator, this, "mid", buffer, theMID);
        }
        {
            String theMIDToAck;
            theMIDToAck = this.getMIDToAck();
            strategy.appendField(locator, this, "midToAck", buffer, theMIDToAck);
        }
        {
            String theMIDToRequest;
            theMIDToRequest = this.getMIDToRequest();
            strategy.appendField(locator, this, "midToRequest", buffer, theMIDToRequest);
        }
        {
            String theMIDToSubscribe;
            theMIDToSubscribe = this.getMIDToSubscribe();
            strategy.appendField(locator, this, "midToSubscribe", buffer, theMIDToSubscribe);
        }
        {
            String theParamStartIdx;
            theParamStartIdx = this.getParamStartIdx();
            strategy.appendField(locator, this, "paramStartIdx", buffer, theParamStartIdx);
        }
        {
            String theParamEndIdx;
            theParamEndIdx = this.getParamEndIdx();
            strategy.appendField(locator, this, "paramEndIdx", buffer, theParamEndIdx);
        }
        {
            String theRequestPayload;
            theRequestPayload = this.getRequestPayload();
            strategy.appendField(locator, this, "requestPayload", buffer, theRequestPayload);
        }
        {
            Short theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        return buffer;
    }

}
