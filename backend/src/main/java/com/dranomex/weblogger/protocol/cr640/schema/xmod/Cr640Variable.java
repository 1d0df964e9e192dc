/*
 * Holds one variable definition bound by JAXB: it extends the shared Variable type with five
 * optional string attributes that JAXB reads and writes straight through the fields, because
 * access is set to FIELD. Any attribute missing from the XML leaves its field null. Equality,
 * hashing and text output each begin with the Variable superclass result. Each then adds the five
 * attributes in the same order: command, xmlType, separator, property, commentFormat. toString
 * goes through append, which wraps appendFields in the strategy's start and end markers.
 */
package com.dranomex.weblogger.protocol.cr640.schema.xmod;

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
 * <p>Java class for cr640Variable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cr640Variable")
public class Cr640Variable
    extends Variable
    implements ToString
{

    /**
     * Each field maps to an XML attribute of the same name; none is marked required, so null is a
     * normal value here and callers must allow for it.
     */
    @XmlAttribute(name = "command")
    protected String command;
    @XmlAttribute(name = "xmlType")
    protected String xmlType;
    @XmlAttribute(name = "separator")
    protected String separator;
    @XmlAttribute(name = "property")
    protected String property;
    @XmlAttribute(name = "commentFormat")
    protected String commentFormat;

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the xmlType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXmlType() {
        return xmlType;
    }

    /**
     * Sets the value of the xmlType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXmlType(String value) {
        this.xmlType = value;
    }

    /**
     * Gets the value of the separator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * Sets the value of the separator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeparator(String value) {
        this.separator = value;
    }

    /**
     * Gets the value of the property property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProperty() {
        return property;
    }

    /**
     * Sets the value of the property property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProperty(String value) {
        this.property = value;
    }

    /**
     * Gets the value of the commentFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommentFormat() {
        return commentFormat;
    }

    /**
     * Sets the value of the commentFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommentFormat(String value) {
        this.commentFormat = value;
    }

    /**
     * Two objects are equal only when the superclass state and all five attributes match, each
     * attribute compared null-safely; this uses the same attributes as hashCode, so the two stay
     * consistent for hash-based collections.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so a null argument returns false here without any
        // dereference.
        if (!(object instanceof Cr640Variable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable state is compared before any local attribute, so a difference there
        // ends the check before this class's attributes are read.
        if (!super.equals(object)) {
            return false;
        }
        final Cr640Variable that = ((Cr640Variable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Null-aware comparison: two nulls count as equal, null against a value counts as
            // different, and otherwise String.equals decides, which is case-sensitive.
            if ((lhsCommand == null) ? (rhsCommand != null) : !lhsCommand.equals(rhsCommand)) {
                return false;
            }
        }
        {
            String lhsXmlType;
            lhsXmlType = this.getXmlType();
            String rhsXmlType;
            rhsXmlType = that.getXmlType();
            if ((lhsXmlType == null) ? (rhsXmlType != null) : !lhsXmlType.equals(rhsXmlType)) {
                return false;
            }
        }
        {
            String lhsSeparator;
            lhsSeparator = this.getSeparator();
            String rhsSeparator;
            rhsSeparator = that.getSeparator();
            if ((lhsSeparator == null) ? (rhsSeparator != null) : !lhsSeparator.equals(rhsSeparator)) {
                return false;
            }
        }
        {
            String lhsProperty;
            lhsProperty = this.getProperty();
            String rhsProperty;
            rhsProperty = that.getProperty();
            if ((lhsProperty == null) ? (rhsProperty != null) : !lhsProperty.equals(rhsProperty)) {
                return false;
            }
        }
        {
            String lhsCommentFormat;
            lhsCommentFormat = this.getCommentFormat();
            String rhsCommentFormat;
            rhsCommentFormat = that.getCommentFormat();
            if ((lhsCommentFormat == null) ? (rhsCommentFormat != null) : !lhsCommentFormat.equals(rhsCommentFormat)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the superclass hash and then each attribute into an int, using 31 as the multiplier
     * and 1 as the seed. Example: if super.hashCode() is 0 and all five attributes are null, the
     * result is 1*31+0 = 31, then five more multiplications by 31, giving 31^6 = 887503681. Larger
     * values wrap silently in int arithmetic.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // The multiply runs even when the attribute is null, so each attribute keeps its own
            // position. Because of this, the same string in command or in xmlType gives different
            // hashes.
            currentHashCode = (currentHashCode * 31);
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand != null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theXmlType;
            theXmlType = this.getXmlType();
            if (theXmlType != null) {
                currentHashCode += theXmlType.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theSeparator;
            theSeparator = this.getSeparator();
            if (theSeparator != null) {
                currentHashCode += theSeparator.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theProperty;
            theProperty = this.getProperty();
            if (theProperty != null) {
                currentHashCode += theProperty.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theCommentFormat;
            theCommentFormat = this.getCommentFormat();
            if (theCommentFormat != null) {
                currentHashCode += theCommentFormat.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance and a null locator, since this object is the
     * root of the rendering.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Writes the strategy's opening marker, then all fields, then the closing marker into the
     * caller's buffer, and returns that same buffer so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The superclass fields are written first, so inherited properties appear before the five
        // attributes of this class in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            // Null values are still passed to the strategy; how an unset attribute is rendered is
            // left to the strategy, not decided here.
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theXmlType;
            theXmlType = this.getXmlType();
            strategy.appendField(locator, this, "xmlType", buffer, theXmlType);
        }
        {
            String theSeparator;
            theSeparator = this.getSeparator();
            strategy.appendField(locator, this, "separator", buffer, theSeparator);
        }
        {
            String theProperty;
            theProperty = this.getProperty();
            strategy.appendField(locator, this, "property", buffer, theProperty);
        }
        {
            String theCommentFormat;
            theCommentFormat = this.getCommentFormat();
            strategy.appendField(locator, this, "commentFormat", buffer, theCommentFormat);
        }
        return buffer;
    }

}
