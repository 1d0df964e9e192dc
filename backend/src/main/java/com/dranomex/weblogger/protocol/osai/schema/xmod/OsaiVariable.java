/*
 * Holds one variable entry for the osai namespace as a JAXB-bound subtype of Variable, carrying a
 * required string MID, an optional revision and a required pair of short parameter indices, each
 * mapped to an XML attribute. JAXB reads and writes the fields directly because of field access,
 * and the getters and setters only store and return values with no validation or range checks.
 * equals, hashCode and the toString chain each start from the Variable superclass and then handle
 * the four attributes in one fixed order, so an added attribute must be added to all three to keep
 * them consistent.
 */
package com.dranomex.weblogger.protocol.osai.schema.xmod;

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
 * <p>Java class for osaiVariable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "osaiVariable")
public class OsaiVariable
    extends Variable
    implements ToString
{

    /**
     * Bound to the MID attribute; as a String it stays null when the attribute is absent or on a
     * fresh instance, and equals and hashCode handle that null explicitly.
     */
    @XmlAttribute(name = "MID", required = true)
    protected String mid;
    /**
     * Boxed Short rather than short, so an omitted revision stays null and is told apart from an
     * explicit 0 in equals.
     */
    @XmlAttribute(name = "revision")
    protected Short revision;
    /**
     * Primitive short, so if unmarshalling never sets it the field keeps its default 0; values are
     * limited to -32768 through 32767.
     */
    @XmlAttribute(name = "paramStartIdx", required = true)
    protected short paramStartIdx;
    /**
     * No ordering against paramStartIdx is enforced in this class; each index is stored and
     * compared on its own.
     */
    @XmlAttribute(name = "paramEndIdx", required = true)
    protected short paramEndIdx;

    /**
     * Gets the value of the mid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMID() {
        return mid;
    }

    /**
     * Sets the value of the mid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMID(String value) {
        this.mid = value;
    }

    /**
     * Gets the value of the revision property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getRevision() {
        return revision;
    }

    /**
     * Sets the value of the revision property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setRevision(Short value) {
        this.revision = value;
    }

    /**
     * Gets the value of the paramStartIdx property.
     * 
     */
    public short getParamStartIdx() {
        return paramStartIdx;
    }

    /**
     * Sets the value of the paramStartIdx property.
     * 
     */
    public void setParamStartIdx(short value) {
        this.paramStartIdx = value;
    }

    /**
     * Gets the value of the paramEndIdx property.
     * 
     */
    public short getParamEndIdx() {
        return paramEndIdx;
    }

    /**
     * Sets the value of the paramEndIdx property.
     * 
     */
    public void setParamEndIdx(short value) {
        this.paramEndIdx = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test comes first, so null and any object that is not an OsaiVariable
        // return false before the identity shortcut is reached.
        if (!(object instanceof OsaiVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable state must match before any osai attribute is compared; a mismatch
        // there ends the comparison early.
        if (!super.equals(object)) {
            return false;
        }
        final OsaiVariable that = ((OsaiVariable) object);
        {
            String lhsMID;
            lhsMID = this.getMID();
            String rhsMID;
            rhsMID = that.getMID();
            // Null-aware match: two null MIDs are equal, exactly one null is not, otherwise
            // String.equals decides, which is case-sensitive.
            if (lhsMID!= null) {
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
            Short lhsRevision;
            lhsRevision = this.getRevision();
            Short rhsRevision;
            rhsRevision = that.getRevision();
            // The same null-aware rule applies to revision, so a null revision and a revision of 0
            // are different values here.
            if (lhsRevision!= null) {
                if (rhsRevision == null) {
                    return false;
                }
                if (!lhsRevision.equals(rhsRevision)) {
                    return false;
                }
            } else {
                if (rhsRevision != null) {
                    return false;
                }
            }
        }
        {
            short lhsParamStartIdx;
            lhsParamStartIdx = this.getParamStartIdx();
            short rhsParamStartIdx;
            rhsParamStartIdx = that.getParamStartIdx();
            // Primitive indices compare by value; an index never set reads as 0 on both sides.
            if (lhsParamStartIdx!= rhsParamStartIdx) {
                return false;
            }
        }
        {
            short lhsParamEndIdx;
            lhsParamEndIdx = this.getParamEndIdx();
            short rhsParamEndIdx;
            rhsParamEndIdx = that.getParamEndIdx();
            if (lhsParamEndIdx!= rhsParamEndIdx) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain seeded with 1, mixing in super.hashCode() first and then
        // the fields in equals order, and int overflow wraps silently. Example with super hash 7,
        // null MID and revision, start 2 and end 5: 1*31+7=38, 38*31=1178, 1178*31=36518,
        // 36518*31+2=1132060, 1132060*31+5=35093865.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            String theMID;
            theMID = this.getMID();
            // A null MID adds 0, consistent with equals treating two null MIDs as equal.
            currentHashCode = ((currentHashCode* 31)+((theMID!= null)?theMID.hashCode():0));
        }
        {
            Short theRevision;
            theRevision = this.getRevision();
            // Short.hashCode is the numeric value, so a null revision and a revision of 0 both add
            // 0 even though equals separates them; equal objects still always share a hash.
            currentHashCode = ((currentHashCode* 31)+((theRevision!= null)?theRevision.hashCode():0));
        }
        {
            short theParamStartIdx;
            theParamStartIdx = this.getParamStartIdx();
            currentHashCode = ((currentHashCode* 31)+ theParamStartIdx);
        }
        {
            short theParamEndIdx;
            theParamEndIdx = this.getParamEndIdx();
            currentHashCode = ((currentHashCode* 31)+ theParamEndIdx);
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB toString strategy and passes no locator, since this object is the
        // root being printed.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append writes the strategy's start marker, then the fields, then the end marker into the
        // one buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets a caller print this object inside a larger structure by passing its own locator and
     * buffer; the same buffer is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written first, so they appear ahead of the osai attributes
        // in the text.
        super.appendFields(locator, buffer, strategy);
        {
            String theMID;
            theMID = this.getMID();
            // Labels are the Java field names, not the XML attribute names, so MID prints as mid.
            strategy.appendField(locator, this, "mid", buffer, theMID);
        }
        {
            Short theRevision;
            theRevision = this.getRevision();
            strategy.appendField(locator, this, "revision", buffer, theRevision);
        }
        {
            short theParamStartIdx;
            theParamStartIdx = this.getParamStartIdx();
            strategy.appendField(locator, this, "paramStartIdx", buffer, theParamStartIdx);
        }
        {
            short theParamEndIdx;
            theParamEndIdx = this.getParamEndIdx();
            strategy.appendField(locator, this, "paramEndIdx", buffer, theParamEndIdx);
        }
        return buffer;
    }

}
