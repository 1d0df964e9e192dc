/*
 * Maps the scale XML element to a value object holding two optional decimal attributes,
 * scaleFactor and offset, which JAXB reads and writes straight into the fields because access is
 * by field. Either attribute may be absent, so either field can be null, and equals and hashCode
 * treat null as its own value rather than as zero. toString hands the object to the JAXB toString
 * strategy, which calls back into append and then appendFields. Adding an attribute therefore
 * means updating equals, hashCode and appendFields together so they stay in step.
 */
package com.dranomex.weblogger.schema.xmod;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute ref="{}scaleFactor"/>
 *       &lt;attribute ref="{}offset"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "scale")
public class Scale implements ToString {

    /**
     * Stays null when the attribute is missing from the XML; no default factor is applied here.
     */
    @XmlAttribute(name = "scaleFactor")
    protected BigDecimal scaleFactor;
    /**
     * Also null when absent; callers reading it must not assume zero.
     */
    @XmlAttribute(name = "offset")
    protected BigDecimal offset;

    /**
     * Gets the value of the scaleFactor property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the value of the scaleFactor property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setScaleFactor(BigDecimal value) {
        this.scaleFactor = value;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setOffset(BigDecimal value) {
        this.offset = value;
    }

    /**
     * Rejects anything that is not a Scale, including null, since instanceof is false for null,
     * and only then checks identity.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Scale)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Scale that = ((Scale) object);
        {
            // A null field matches only another null. Otherwise BigDecimal.equals decides, and it
            // also compares scale, so a factor of 2.0 is not equal to 2.00.
            BigDecimal lhsScaleFactor;
            lhsScaleFactor = this.getScaleFactor();
            BigDecimal rhsScaleFactor;
            rhsScaleFactor = that.getScaleFactor();
            if (lhsScaleFactor != null) {
                if (rhsScaleFactor == null) {
                    return false;
                }
                if (!lhsScaleFactor.equals(rhsScaleFactor)) {
                    return false;
                }
            } else if (rhsScaleFactor != null) {
                return false;
            }
        }
        {
            BigDecimal lhsOffset;
            lhsOffset = this.getOffset();
            BigDecimal rhsOffset;
            rhsOffset = that.getOffset();
            if (lhsOffset != null) {
                if (rhsOffset == null) {
                    return false;
                }
                if (!lhsOffset.equals(rhsOffset)) {
                    return false;
                }
            } else if (rhsOffset != null) {
                return false;
            }
        }
        // Reached only when both fields matched.
        return true;
    }

    /**
     * Folds the fields in order with the multiplier 31 and adds nothing for a null field: with
     * both null the value goes 1*31 = 31, then 31*31 = 961. BigDecimal.hashCode also depends on
     * scale, which keeps it consistent with equals.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            BigDecimal theScaleFactor;
            theScaleFactor = this.getScaleFactor();
            if (theScaleFactor != null) {
                currentHashCode += theScaleFactor.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            BigDecimal theOffset;
            theOffset = this.getOffset();
            if (theOffset != null) {
                currentHashCode += theOffset.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The strategy fills this fresh buffer through append; no locator is passed.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps the field output in the strategy's start and end markers. A caller printing a larger
     * tree can pass its own locator and buffer to nest this object.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes both fields under their XML attribute names in declaration order, and passes null
     * values on for the strategy to render.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            BigDecimal theScaleFactor;
            theScaleFactor = this.getScaleFactor();
            strategy.appendField(locator, this, "scaleFactor", buffer, theScaleFactor);
        }
        {
            BigDecimal theOffset;
            theOffset = this.getOffset();
            strategy.appendField(locator, this, "offset", buffer, theOffset);
        }
        return buffer;
    }

}
