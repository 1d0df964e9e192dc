/*
 * Holds one variable definition read from XML through JAXB and adds six attributes to the shared
 * Variable base: hexCommand, phase, subId, bytePosition, length and bit. Access is by field, so
 * JAXB reads and writes the fields directly and does not use the getters and setters. equals and
 * hashCode both start from Variable and then visit the six fields in the same order, so two
 * objects match only when the base part and every attribute match. toString renders through the
 * jaxb2-commons strategy: append frames the output, and appendFields lists the base fields before
 * these ones.
 */
package com.dranomex.weblogger.protocol.mastervolt.schema.xmod;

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
 * Mapping per xVariable specifico del protocollo Mastervolt
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mastervoltVariable")
public class MastervoltVariable
    extends Variable
    implements ToString
{

    // informazioni generiche
    @XmlAttribute(name = "hexCommand", required = true)
    protected String hexCommand;
    /**
     * phase is a boxed Integer, so a missing phase attribute stays null rather than 0, and equals
     * and hashCode treat null as a separate value from any number, 0 included.
     */
    @XmlAttribute(name = "phase")
    protected Integer phase;
    /**
     * subId is a primitive int, so when JAXB reads an element without this attribute the field
     * keeps its default of 0, and a missing subId and an explicit 0 cannot be told apart.
     */
    @XmlAttribute(name = "subId", required = true)
    protected int subId;
    /**
     * bytePosition and length, like subId, are plain ints kept as parsed from the attribute text,
     * and their setters accept any int, negatives included.
     */
    @XmlAttribute(name = "bytePosition", required = true)
    protected int bytePosition;
    @XmlAttribute(name = "length", required = true)
    protected int length;
    // parametri bit
    @XmlAttribute(name = "bit")
    protected Integer bit;

    public String getHexCommand() {
        return hexCommand;
    }

    public void setHexCommand(String value) {
        this.hexCommand = value;
    }

    /**
     * Returns null when the phase attribute was missing, and unboxing that null to an int throws
     * NullPointerException, so callers check it first.
     */
    public Integer getPhase() {
        return phase;
    }

    /**
     * Passing null clears phase, and it then counts as missing in equals, hashCode and marshalled
     * XML.
     */
    public void setPhase(Integer value) {
        this.phase = value;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int value) {
        this.subId = value;
    }

    public int getBytePosition() {
        return bytePosition;
    }

    public void setBytePosition(int value) {
        this.bytePosition = value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int value) {
        this.length = value;
    }

    public Integer getBit() {
        return bit;
    }

    public void setBit(Integer value) {
        this.bit = value;
    }

    /**
     * Compares the base Variable part and then all six attributes in declaration order, and
     * returns false at the first mismatch.
     */
    public boolean equals(Object object) {
        // The instanceof test also makes equals(null) false, and it runs before the identity test,
        // which only skips the remaining work.
        if (!(object instanceof MastervoltVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Variable.equals decides the inherited fields, and if it fails none of the fields below
        // are compared.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot throw, because the instanceof test above has already passed.
        final MastervoltVariable that = ((MastervoltVariable) object);
        {
            String lhsHexCommand;
            lhsHexCommand = this.getHexCommand();
            String rhsHexCommand;
            rhsHexCommand = that.getHexCommand();
            // Null-aware comparison: two nulls match, null against non-null fails, and otherwise
            // String.equals decides, so equals is never called on a null reference.
            if (this.hexCommand!= null) {
                if (that.hexCommand!= null) {
                    if (!lhsHexCommand.equals(rhsHexCommand)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.hexCommand!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsPhase;
            lhsPhase = this.getPhase();
            Integer rhsPhase;
            rhsPhase = that.getPhase();
            // phase uses the same scheme, and Integer.equals compares numeric values, so two
            // separate Integer objects holding 3 are equal.
            if (this.phase!= null) {
                if (that.phase!= null) {
                    if (!lhsPhase.equals(rhsPhase)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.phase!= null) {
                    return false;
                }
            }
        }
        {
            // Primitive fields need no null handling and are compared directly with !=.
            int lhsSubId;
            lhsSubId = this.getSubId();
            int rhsSubId;
            rhsSubId = that.getSubId();
            if (lhsSubId!= rhsSubId) {
                return false;
            }
        }
        {
            int lhsBytePosition;
            lhsBytePosition = this.getBytePosition();
            int rhsBytePosition;
            rhsBytePosition = that.getBytePosition();
            if (lhsBytePosition!= rhsBytePosition) {
                return false;
            }
        }
        {
            int lhsLength;
            lhsLength = this.getLength();
            int rhsLength;
            rhsLength = that.getLength();
            if (lhsLength!= rhsLength) {
                return false;
            }
        }
        {
            Integer lhsBit;
            lhsBit = this.getBit();
            Integer rhsBit;
            rhsBit = that.getBit();
            // bit follows the phase scheme, so a null bit differs from a bit of 0.
            if (this.bit!= null) {
                if (that.bit!= null) {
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
        // Reached only when the base part and every attribute matched.
        return true;
    }

    /**
     * Combines the base hash and each attribute with the 31-multiplier pattern, over the same
     * fields equals compares, so equal objects get equal hashes, and int arithmetic wraps on
     * overflow without error.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Starts from the base Variable hash, so a super.hashCode() of 0 gives 1*31+0 = 31.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field first multiplies the running value by 31, so equal values in different
            // fields still change the hash differently; a null hexCommand then adds nothing, and
            // 31 becomes 961.
            currentHashCode *= 31;
            String theHexCommand;
            theHexCommand = this.getHexCommand();
            if (this.hexCommand!= null) {
                currentHashCode += theHexCommand.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer thePhase;
            thePhase = this.getPhase();
            if (this.phase!= null) {
                currentHashCode += thePhase.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theSubId;
            theSubId = this.getSubId();
            // Primitive ints are added unchanged, so a running value of 100 with a subId of 2
            // gives 100*31+2 = 3102.
            currentHashCode += theSubId;
        }
        {
            currentHashCode *= 31;
            int theBytePosition;
            theBytePosition = this.getBytePosition();
            currentHashCode += theBytePosition;
        }
        {
            currentHashCode *= 31;
            int theLength;
            theLength = this.getLength();
            currentHashCode += theLength;
        }
        {
            currentHashCode *= 31;
            Integer theBit;
            theBit = this.getBit();
            if (this.bit!= null) {
                currentHashCode += theBit.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Renders the object with the shared JAXBToStringStrategy instance and passes a null locator,
     * so this object is the root of the output.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Places the field list between the strategy's start and end markers and returns the same
     * buffer, so nested objects can render into one builder.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The base Variable fields are written first, so the text lists the inherited attributes
        // before the six here, in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theHexCommand;
            theHexCommand = this.getHexCommand();
            // Null values, such as a missing hexCommand, phase or bit, go straight to the
            // strategy, which decides how they appear.
            strategy.appendField(locator, this, "hexCommand", buffer, theHexCommand);
        }
        {
            Integer thePhase;
            thePhase = this.getPhase();
            strategy.appendField(locator, this, "phase", buffer, thePhase);
        }
        {
            int theSubId;
            theSubId = this.getSubId();
            strategy.appendField(locator, this, "subId", buffer, theSubId);
        }
        {
            int theBytePosition;
            theBytePosition = this.getBytePosition();
            strategy.appendField(locator, this, "bytePosition", buffer, theBytePosition);
        }
        {
            int theLength;
            theLength = this.getLength();
            strategy.appendField(locator, this, "length", buffer, theLength);
        }
        {
            Integer theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        return buffer;
    }

}
