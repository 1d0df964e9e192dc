/*
 * Holds one Siemens-specific variable for JAXB, as an extension of Variable with five optional XML
 * attributes that map straight onto the fields below. An attribute that is not set stays null. The
 * getters for replyDataIndex and read then return the schema defaults 1 and true, but equals,
 * hashCode and appendFields read a null as 0 and false. equals and hashCode both handle the
 * Variable part first and then the five attributes in the same order. toString runs append, then
 * the inherited appendFields, then this class's fields.
 */
package com.dranomex.weblogger.protocol.siemens.schema.xmod;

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
 * <p>Java class for siemensVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="siemensVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="func" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="readParam" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="replyDataIndex" type="{http://www.w3.org/2001/XMLSchema}int" default="1" />
 *       &lt;attribute name="writeParam" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="read" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "siemensVariable")
public class SiemensVariable
    extends Variable
    implements ToString
{

    /**
     * Each field stays null until its attribute is unmarshalled or set. A null means the attribute
     * is absent, and JAXB leaves it out when marshalling.
     */
    @XmlAttribute(name = "func")
    protected String func;
    @XmlAttribute(name = "readParam")
    protected String readParam;
    /**
     * Boxed, so that a missing attribute (null) can be told apart from an explicit value.
     * getReplyDataIndex hides this difference by returning 1 for null.
     */
    @XmlAttribute(name = "replyDataIndex")
    protected Integer replyDataIndex;
    @XmlAttribute(name = "writeParam")
    protected String writeParam;
    /**
     * Boxed for the same reason; isRead turns a null into true.
     */
    @XmlAttribute(name = "read")
    protected Boolean read;

    /**
     * Gets the value of the func property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFunc() {
        return func;
    }

    /**
     * Sets the value of the func property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFunc(String value) {
        this.func = value;
    }

    /**
     * Gets the value of the readParam property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReadParam() {
        return readParam;
    }

    /**
     * Sets the value of the readParam property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReadParam(String value) {
        this.readParam = value;
    }

    /**
     * Gets the value of the replyDataIndex property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public int getReplyDataIndex() {
        // Null means the attribute was not given, so the schema default of 1 applies. Any value
        // that was set, including 0 or a negative number, is returned as it is.
        if (replyDataIndex == null) {
            return  1;
        } else {
            return replyDataIndex;
        }
    }

    /**
     * Sets the value of the replyDataIndex property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReplyDataIndex(Integer value) {
        this.replyDataIndex = value;
    }

    /**
     * Gets the value of the writeParam property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteParam() {
        return writeParam;
    }

    /**
     * Sets the value of the writeParam property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteParam(String value) {
        this.writeParam = value;
    }

    /**
     * Gets the value of the read property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRead() {
        // A missing read attribute counts as true, the schema default; only an explicit false
        // gives false.
        if (read == null) {
            return true;
        } else {
            return read;
        }
    }

    /**
     * Sets the value of the read property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRead(Boolean value) {
        this.read = value;
    }

    public boolean equals(Object object) {
        // Also returns false for null, because null is not an instance of any class.
        if (!(object instanceof SiemensVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable fields must match before any of the five attributes here is
        // compared.
        if (!super.equals(object)) {
            return false;
        }
        final SiemensVariable that = ((SiemensVariable) object);
        {
            String lhsFunc;
            lhsFunc = this.getFunc();
            String rhsFunc;
            rhsFunc = that.getFunc();
            // Null-safe string check: two nulls match, a null against a value does not match, and
            // otherwise String.equals decides. readParam and writeParam below use the same rule.
            if (this.func!= null) {
                if (that.func!= null) {
                    if (!lhsFunc.equals(rhsFunc)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.func!= null) {
                    return false;
                }
            }
        }
        {
            String lhsReadParam;
            lhsReadParam = this.getReadParam();
            String rhsReadParam;
            rhsReadParam = that.getReadParam();
            if (this.readParam!= null) {
                if (that.readParam!= null) {
                    if (!lhsReadParam.equals(rhsReadParam)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.readParam!= null) {
                    return false;
                }
            }
        }
        {
            int lhsReplyDataIndex;
            // An unset index counts as 0 here, not as the getter's 1. Two unset objects therefore
            // match, while an unset one against an explicit 1 compares 0 with 1 and is unequal.
            lhsReplyDataIndex = (this.replyDataIndex!= null?this.getReplyDataIndex(): 0);
            int rhsReplyDataIndex;
            rhsReplyDataIndex = (that.replyDataIndex!= null?that.getReplyDataIndex(): 0);
            if (!(lhsReplyDataIndex == rhsReplyDataIndex)) {
                return false;
            }
        }
        {
            String lhsWriteParam;
            lhsWriteParam = this.getWriteParam();
            String rhsWriteParam;
            rhsWriteParam = that.getWriteParam();
            if (this.writeParam!= null) {
                if (that.writeParam!= null) {
                    if (!lhsWriteParam.equals(rhsWriteParam)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.writeParam!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsRead;
            // An unset read counts as false here. Unset against an explicit false compares false
            // with false and matches; unset against an explicit true does not match.
            lhsRead = (this.read!= null?this.isRead(): false);
            boolean rhsRead;
            rhsRead = (that.read!= null?that.isRead(): false);
            if (!(lhsRead == rhsRead)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Standard 31-multiplier fold: start at 1, multiply by 31 before each part, then add that
        // part's hash. Overflow wraps around in int arithmetic with no error.
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31);
        // The Variable hash goes in first, the same order in which equals checks the parts.
        int theSuperHashcode = super.hashCode();
        currentHashCode += theSuperHashcode;
        currentHashCode = (currentHashCode* 31);
        String theFunc;
        theFunc = this.getFunc();
        // A null field adds nothing, so only the multiplication by 31 affects the result for that
        // step.
        if (this.func!= null) {
            currentHashCode += theFunc.hashCode();
        }
        currentHashCode = (currentHashCode* 31);
        String theReadParam;
        theReadParam = this.getReadParam();
        if (this.readParam!= null) {
            currentHashCode += theReadParam.hashCode();
        }
        currentHashCode = (currentHashCode* 31);
        int theReplyDataIndex;
        // Uses the same null-to-0 mapping as equals, so any two objects that equals treats as
        // equal get the same hash.
        theReplyDataIndex = (this.replyDataIndex!= null?this.getReplyDataIndex(): 0);
        currentHashCode += theReplyDataIndex;
        currentHashCode = (currentHashCode* 31);
        String theWriteParam;
        theWriteParam = this.getWriteParam();
        if (this.writeParam!= null) {
            currentHashCode += theWriteParam.hashCode();
        }
        currentHashCode = (currentHashCode* 31);
        boolean theRead;
        theRead = (this.read!= null?this.isRead(): false);
        // 1231 for true and 1237 for false, the same values Boolean.hashCode uses; an unset read
        // hashes as false.
        currentHashCode += (theRead?1231 : 1237);
        return currentHashCode;
    }

    public String toString() {
        // Uses the shared JAXBToStringStrategy instance with a null locator, so the output starts
        // at this object.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd wrap the field list that appendFields writes; the strategy
        // decides the exact text.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The parent's fields are written first, so they come before func, readParam,
        // replyDataIndex, writeParam and read in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String theFunc;
            theFunc = this.getFunc();
            strategy.appendField(locator, this, "func", buffer, theFunc);
        }
        {
            String theReadParam;
            theReadParam = this.getReadParam();
            strategy.appendField(locator, this, "readParam", buffer, theReadParam);
        }
        {
            int theReplyDataIndex;
            // Prints 0 for an unset index here, and false further down for an unset read, the same
            // mapping equals uses rather than the getter defaults.
            theReplyDataIndex = (this.replyDataIndex!= null?this.getReplyDataIndex(): 0);
            strategy.appendField(locator, this, "replyDataIndex", buffer, theReplyDataIndex);
        }
        {
            String theWriteParam;
            theWriteParam = this.getWriteParam();
            strategy.appendField(locator, this, "writeParam", buffer, theWriteParam);
        }
        {
            boolean theRead;
            theRead = (this.read!= null?this.isRead(): false);
            strategy.appendField(locator, this, "read", buffer, theRead);
        }
        return buffer;
    }

}
