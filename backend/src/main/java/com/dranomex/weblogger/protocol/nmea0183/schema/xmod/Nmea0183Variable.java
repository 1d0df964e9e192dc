/*
 * Holds a variable definition that JAXB binds to an XML complex type through field access. It adds
 * two required identifier strings and a required identifier value index to the inherited Variable
 * data. It also adds optional fragment, coordinate and expected sentence size attributes.
 * getFragment gives 1 when fragment is unset and isCoordinate gives false. equals, hashCode and
 * the text form do not call getFragment, and each handles the superclass before the six own fields
 * in declaration order.
 */
package com.dranomex.weblogger.protocol.nmea0183.schema.xmod;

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
 * <p>Java class for nmea0183Variable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nmea0183Variable")
public class Nmea0183Variable
    extends Variable
    implements ToString
{

    /**
     * Kept as one string; nothing here splits or checks it, and equals and hashCode accept null.
     */
    @XmlAttribute(name = "identifierValues", required = true)
    protected String identifierValues;
    /**
     * Compared and hashed as a whole string, with null allowed, like identifierValues.
     */
    @XmlAttribute(name = "identifierPos", required = true)
    protected String identifierPos;
    /**
     * Boxed so that absence stays null in the object and in written XML; field access bypasses
     * getFragment, so its default of 1 never reaches the XML.
     */
    @XmlAttribute(name = "fragment")
    protected Integer fragment;
    /**
     * A primitive, so an absent attribute or a fresh object leaves it at 0.
     */
    @XmlAttribute(name = "identifierValueIdx", required = true)
    protected int identifierValueIdx;
    /**
     * Null when absent; isCoordinate reads null as false.
     */
    @XmlAttribute(name = "coordinate")
    protected Boolean coordinate;
    /**
     * Null when absent; as a Short it cannot exceed 32767.
     */
    @XmlAttribute(name = "expectedSentenceSize")
    protected Short expectedSentenceSize;

    /**
     * Gets the value of the identifierValues property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentifierValues() {
        return identifierValues;
    }

    /**
     * Sets the value of the identifierValues property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentifierValues(String value) {
        this.identifierValues = value;
    }

    /**
     * Gets the value of the identifierPos property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentifierPos() {
        return identifierPos;
    }

    /**
     * Sets the value of the identifierPos property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentifierPos(String value) {
        this.identifierPos = value;
    }

    /**
     * Gets the value of the fragment property.
     * 
     */
    public int getFragment() {
        // Unset reads as 1, so through this getter an unset fragment looks the same as an explicit
        // 1.
        if (fragment == null) {
            return  1;
        } else {
            return fragment;
        }
    }

    /**
     * Sets the value of the fragment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setFragment(Integer value) {
        this.fragment = value;
    }

    /**
     * Gets the value of the identifierValueIdx property.
     * 
     */
    public int getIdentifierValueIdx() {
        return identifierValueIdx;
    }

    /**
     * Sets the value of the identifierValueIdx property.
     * 
     */
    public void setIdentifierValueIdx(int value) {
        this.identifierValueIdx = value;
    }

    /**
     * Gets the value of the coordinate property.
     * 
     */
    public boolean isCoordinate() {
        // Unset reads as false, so callers cannot tell unset from an explicit false here.
        if (coordinate == null) {
            return false;
        } else {
            return coordinate;
        }
    }

    /**
     * Sets the value of the coordinate property.
     * 
     */
    public void setCoordinate(Boolean value) {
        this.coordinate = value;
    }

    /**
     * Gets the value of the expectedSentenceSize property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getExpectedSentenceSize() {
        return expectedSentenceSize;
    }

    /**
     * Sets the value of the expectedSentenceSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setExpectedSentenceSize(Short value) {
        this.expectedSentenceSize = value;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Nmea0183Variable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields decide first; the own fields are compared only if those match.
        if (!super.equals(object)) {
            return false;
        }
        final Nmea0183Variable that = ((Nmea0183Variable) object);
        {
            String lhsIdentifierValues;
            lhsIdentifierValues = this.getIdentifierValues();
            String rhsIdentifierValues;
            rhsIdentifierValues = that.getIdentifierValues();
            // Null matches only null; otherwise String.equals decides, which is case sensitive.
            if (lhsIdentifierValues!= null) {
                if (rhsIdentifierValues!= null) {
                    if (!lhsIdentifierValues.equals(rhsIdentifierValues)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsIdentifierValues!= null) {
                    return false;
                }
            }
        }
        {
            String lhsIdentifierPos;
            lhsIdentifierPos = this.getIdentifierPos();
            String rhsIdentifierPos;
            rhsIdentifierPos = that.getIdentifierPos();
            if (lhsIdentifierPos!= null) {
                if (rhsIdentifierPos!= null) {
                    if (!lhsIdentifierPos.equals(rhsIdentifierPos)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsIdentifierPos!= null) {
                    return false;
                }
            }
        }
        {
            int lhsFragment;
            // An unset fragment counts as 0 in this comparison, so it matches another unset
            // fragment or an explicit 0.
            lhsFragment = ((this.fragment!= null)?this.getFragment(): 0);
            int rhsFragment;
            rhsFragment = ((that.fragment!= null)?that.getFragment(): 0);
            if (lhsFragment!= rhsFragment) {
                return false;
            }
        }
        {
            int lhsIdentifierValueIdx;
            lhsIdentifierValueIdx = this.getIdentifierValueIdx();
            int rhsIdentifierValueIdx;
            rhsIdentifierValueIdx = that.getIdentifierValueIdx();
            // Primitive comparison; both sides hold 0 when the attribute was absent.
            if (lhsIdentifierValueIdx!= rhsIdentifierValueIdx) {
                return false;
            }
        }
        {
            boolean lhsCoordinate;
            // Unset counts as false on both sides, so unset and an explicit false compare equal.
            lhsCoordinate = ((this.coordinate!= null)?this.isCoordinate(): false);
            boolean rhsCoordinate;
            rhsCoordinate = ((that.coordinate!= null)?that.isCoordinate(): false);
            if (lhsCoordinate!= rhsCoordinate) {
                return false;
            }
        }
        {
            Short lhsExpectedSentenceSize;
            lhsExpectedSentenceSize = this.getExpectedSentenceSize();
            Short rhsExpectedSentenceSize;
            rhsExpectedSentenceSize = that.getExpectedSentenceSize();
            if (lhsExpectedSentenceSize!= null) {
                if (rhsExpectedSentenceSize!= null) {
                    // Short.equals compares values, so separate boxes holding the same number
                    // match.
                    if (!lhsExpectedSentenceSize.equals(rhsExpectedSentenceSize)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsExpectedSentenceSize!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Starts at 1 and mixes in the inherited hash first; each field multiplies by 31 and adds
        // its part, and null adds nothing. Example with inherited hash 0, both identifiers null,
        // fragment unset, index 1, coordinate true and no size: 31, 961, 29791, 923521, 28629152,
        // 887504943, then 27512653233, which int arithmetic wraps to 1742849457.
        currentHashCode = ((currentHashCode * 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            String theIdentifierValues;
            theIdentifierValues = this.getIdentifierValues();
            if (theIdentifierValues!= null) {
                currentHashCode += theIdentifierValues.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theIdentifierPos;
            theIdentifierPos = this.getIdentifierPos();
            if (theIdentifierPos!= null) {
                currentHashCode += theIdentifierPos.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theFragment;
            theFragment = ((this.fragment!= null)?this.getFragment(): 0);
            // Reads the field the same way equals does, with unset as 0; changing only one of the
            // two would let equal objects hash differently.
            currentHashCode += theFragment;
        }
        {
            currentHashCode *= 31;
            int theIdentifierValueIdx;
            theIdentifierValueIdx = this.getIdentifierValueIdx();
            // The index is added as is, so negative values lower the running value.
            currentHashCode += theIdentifierValueIdx;
        }
        {
            currentHashCode *= 31;
            boolean theCoordinate;
            theCoordinate = ((this.coordinate!= null)?this.isCoordinate(): false);
            // 1231 and 1237 match Boolean.hashCode for true and false, and an unset flag hashes as
            // false, the same way equals reads it.
            currentHashCode += (theCoordinate?1231 : 1237);
        }
        {
            currentHashCode *= 31;
            Short theExpectedSentenceSize;
            theExpectedSentenceSize = this.getExpectedSentenceSize();
            if (theExpectedSentenceSize!= null) {
                currentHashCode += theExpectedSentenceSize.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared strategy instance with a null locator, since there is no enclosing
        // object path at the top level.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Writes the start marker, fields and end marker through the caller's strategy into the
     * caller's buffer and returns it for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
        // Inherited fields print first; fragment prints as 0 and coordinate as false when unset,
        // so the text does not show whether they were absent.
        super.appendFields(locator, buffer, strategy);
        {
            String theIdentifierValues;
            theIdentifierValues = this.getIdentifierValues();
            strategy.appendField(locator, this, "identifierValues", buffer, theIdentifierValues);
        }
        {
            String theIdentifierPos;
            theIdentifierPos = this.getIdentifierPos();
            strategy.appendField(locator, this, "identifierPos", buffer, theIdentifierPos);
        }
        {
            int theFragment;
            theFragment = ((this.fragment!= null)?this.getFragment(): 0);
            strategy.appendField(locator, this, "fragment", buffer, theFragment);
        }
        {
            int theIdentifierValueIdx;
            theIdentifierValueIdx = this.getIdentifierValueIdx();
            strategy.appendField(locator, this, "identifierValueIdx", buffer, theIdentifierValueIdx);
        }
        {
            boolean theCoordinate;
            theCoordinate = ((this.coordinate!= null)?this.isCoordinate(): false);
            strategy.appendField(locator, this, "coordinate", buffer, theCoordinate);
        }
        {
            Short theExpectedSentenceSize;
            theExpectedSentenceSize = this.getExpectedSentenceSize();
            strategy.appendField(locator, this, "expectedSentenceSize", buffer, theExpectedSentenceSize);
        }
        return buffer;
    }

}
