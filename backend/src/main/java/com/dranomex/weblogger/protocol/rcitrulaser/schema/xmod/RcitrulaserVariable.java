/*
 * A JAXB-bound variable that adds two attributes to the fields inherited from Variable: the string
 * message and the Integer idx. equals, hashCode and toString each handle the inherited fields
 * through the superclass first and then message and idx in that order, so equal objects always
 * give equal hashes.
 */
package com.dranomex.weblogger.protocol.rcitrulaser.schema.xmod;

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
 * Java class for the rcitrulaserVariable complex type: the pattern (message) that splits
 * the machine message and the position (idx) of the value among the parts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rcitrulaserVariable")
public class RcitrulaserVariable
    extends Variable
    implements ToString
{

    /**
     * Field access is used, so JAXB fills this field directly from the attribute.
     */
    @XmlAttribute(name = "message", required = true)
    protected String message;
    /**
     * idx is an Integer rather than an int, so an object that was never filled holds null; equals
     * and hashCode both treat null as a value of its own.
     */
    @XmlAttribute(name = "idx", required = true)
    protected Integer idx;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer value) {
        this.idx = value;
    }

    /**
     * The instanceof test makes null or another type unequal. After the superclass fields match,
     * message and then idx must each match, with null equal only to null.
     */
    public boolean equals(Object object) {
        if (!(object instanceof RcitrulaserVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final RcitrulaserVariable that = ((RcitrulaserVariable) object);
        {
            String lhsMessage;
            lhsMessage = this.getMessage();
            String rhsMessage;
            rhsMessage = that.getMessage();
            if (lhsMessage!= null) {
                if (rhsMessage!= null) {
                    if (!lhsMessage.equals(rhsMessage)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMessage!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsIdx;
            lhsIdx = this.getIdx();
            Integer rhsIdx;
            rhsIdx = that.getIdx();
            if (lhsIdx!= null) {
                if (rhsIdx!= null) {
                    if (!lhsIdx.equals(rhsIdx)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsIdx!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each field is folded in with a factor of 31: ((31 + super hash) * 31 + message hash) * 31 +
     * idx hash. Integer.hashCode is the value itself, so with a super hash of h, a null message
     * and idx 3, the result is (31 + h) * 961 + 3.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String theMessage;
            theMessage = this.getMessage();
            if (theMessage!= null) {
                currentHashCode += theMessage.hashCode();
            }
        }
        // Multiplying before each field makes the order of fields count, so swapping values
        // between fields changes the hash.
        currentHashCode *= 31;
        {
            Integer theIdx;
            theIdx = this.getIdx();
            if (theIdx!= null) {
                currentHashCode += theIdx.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * A null locator marks this object as the root of the printed text.
     */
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
     * Inherited fields are printed first, then message and idx; null values are still passed to
     * the strategy.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theMessage;
            theMessage = this.getMessage();
            strategy.appendField(locator, this, "message", buffer, theMessage);
        }
        {
            Integer theIdx;
            theIdx = this.getIdx();
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        return buffer;
    }

}
