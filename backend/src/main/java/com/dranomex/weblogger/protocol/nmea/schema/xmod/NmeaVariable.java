/*
 * Holds a variable definition that JAXB binds to an XML complex type through field access. It adds
 * a required sentence name and parameter number to the inherited Variable data, plus an optional
 * coordinate flag and expected sentence size. equals, hashCode and the text form each start with
 * the superclass. They then go through sentence, param, coordinate and expectedSentenceSize in
 * that order. The coordinate flag reads false when unset in every one of them, so unset and false
 * behave alike in comparisons, hashes and text.
 */
package com.dranomex.weblogger.protocol.nmea.schema.xmod;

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
 * <p>Java class for nmeaVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nmeaVariable")
public class NmeaVariable
    extends Variable
    implements ToString
{

    /**
     * Stays null until set; equals and hashCode both accept a null sentence.
     */
    @XmlAttribute(name = "sentence", required = true)
    protected String sentence;
    /**
     * A primitive, so a fresh object or an absent attribute leaves it at 0, which cannot be told
     * apart from an explicit 0.
     */
    @XmlAttribute(name = "param", required = true)
    protected int param;
    /**
     * Boxed so that absence stays null in the object and in written XML; because field access
     * bypasses the getter, readers must use isCoordinate to get false for null.
     */
    @XmlAttribute(name = "coordinate")
    protected Boolean coordinate;
    /**
     * Short holds values from -32768 to 32767, and null means the attribute was absent.
     */
    @XmlAttribute(name = "expectedSentenceSize")
    protected Short expectedSentenceSize;

    /**
     * Gets the value of the sentence property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSentence() {
        return sentence;
    }

    /**
     * Sets the value of the sentence property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSentence(String value) {
        this.sentence = value;
    }

    /**
     * Gets the value of the param property.
     * 
     */
    public int getParam() {
        return param;
    }

    /**
     * Sets the value of the param property.
     * 
     */
    public void setParam(int value) {
        this.param = value;
    }

    /**
     * Gets the value of the coordinate property.
     * 
     */
    public boolean isCoordinate() {
        // Unset reads as false, so through this getter an unset flag looks the same as an explicit
        // false.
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
        if (!(object instanceof NmeaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are checked before any own field; a mismatch there ends the comparison.
        if (!super.equals(object)) {
            return false;
        }
        final NmeaVariable that = ((NmeaVariable) object);
        {
            String lhsSentence;
            lhsSentence = this.getSentence();
            String rhsSentence;
            rhsSentence = that.getSentence();
            // Null matches only null; otherwise String.equals decides, which is case sensitive.
            if (lhsSentence!= null) {
                if (rhsSentence!= null) {
                    if (!lhsSentence.equals(rhsSentence)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSentence!= null) {
                    return false;
                }
            }
        }
        {
            int lhsParam;
            lhsParam = this.getParam();
            int rhsParam;
            rhsParam = that.getParam();
            // Primitive ints compare directly, with no null case to handle.
            if (lhsParam!= rhsParam) {
                return false;
            }
        }
        {
            boolean lhsCoordinate;
            // Unset counts as false on both sides, so an object with coordinate unset equals one
            // with coordinate set to false when all other fields match.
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
        // Starts at 1 and mixes in the inherited hash first; each field then multiplies by 31 and
        // adds its part. Example with inherited hash 0, null sentence, param 2, coordinate unset
        // and null size: 31, 961, 29791 plus 2 is 29793, 923583 plus 1237 is 924820, then
        // 28669420.
        currentHashCode = ((currentHashCode * 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            String theSentence;
            theSentence = this.getSentence();
            if (theSentence!= null) {
                currentHashCode += theSentence.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theParam;
            theParam = this.getParam();
            // The int itself is the contribution, so a negative param lowers the running value;
            // int overflow wraps silently.
            currentHashCode += theParam;
        }
        {
            currentHashCode *= 31;
            boolean theCoordinate;
            theCoordinate = ((this.coordinate!= null)?this.isCoordinate(): false);
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false; an unset
            // flag hashes as false, which keeps this in step with equals.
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
        // Uses the shared strategy instance with a null locator, since no enclosing object path
        // exists at the top level.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Writes start marker, fields and end marker through the caller's strategy into the caller's
     * buffer, so an outer object can nest this one in its text.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
        // Inherited fields print first; coordinate prints as false when unset, so the text does
        // not show whether it was absent, while a null sentence or size reaches the strategy as
        // null.
        super.appendFields(locator, buffer, strategy);
        {
            String theSentence;
            theSentence = this.getSentence();
            strategy.appendField(locator, this, "sentence", buffer, theSentence);
        }
        {
            int theParam;
            theParam = this.getParam();
            strategy.appendField(locator, this, "param", buffer, theParam);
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
