/*
 * Maps a variable element that adds seven attributes to the inherited Variable fields: readfunc,
 * setfunc, createfunc, deletefunc, readParam, replyDataIndex and writeParam. JAXB fills and reads
 * the protected fields directly because access is by field. Only readfunc is marked required, and
 * only replyDataIndex has a schema default, which is 1 and is applied in its getter. Equality,
 * hashing and the text form each run the base class first and then take the attributes in
 * declaration order.
 */
package com.dranomex.weblogger.protocol.magazzino.schema.xmod;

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
 * <p>Java class for magazzinoVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="magazzinoVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="readfunc" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="setfunc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="createfunc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="deletefunc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="readParam" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="replyDataIndex" type="{http://www.w3.org/2001/XMLSchema}int" default="1" />
 *       &lt;attribute name="writeParam" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "magazzinoVariable")
public class MagazzinoVariable
    extends Variable
    implements ToString
{

    /**
     * The required flag applies to the XML schema mapping only; setReadfunc performs no check, so
     * the field can still hold null in Java.
     */
    @XmlAttribute(name = "readfunc", required = true)
    protected String readfunc;
    /**
     * This attribute and the string attributes after it are optional; null means the attribute was
     * absent and it is left out on output.
     */
    @XmlAttribute(name = "setfunc")
    protected String setfunc;
    @XmlAttribute(name = "createfunc")
    protected String createfunc;
    @XmlAttribute(name = "deletefunc")
    protected String deletefunc;
    @XmlAttribute(name = "readParam")
    protected String readParam;
    /**
     * Boxed so that an absent attribute stays null; getReplyDataIndex supplies the default in that
     * case.
     */
    @XmlAttribute(name = "replyDataIndex")
    protected Integer replyDataIndex;
    @XmlAttribute(name = "writeParam")
    protected String writeParam;

    /**
     * Gets the value of the readfunc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReadfunc() {
        return readfunc;
    }

    /**
     * Sets the value of the readfunc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReadfunc(String value) {
        this.readfunc = value;
    }

    /**
     * Gets the value of the setfunc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSetfunc() {
        return setfunc;
    }

    /**
     * Sets the value of the setfunc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSetfunc(String value) {
        this.setfunc = value;
    }

    /**
     * Gets the value of the createfunc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreatefunc() {
        return createfunc;
    }

    /**
     * Sets the value of the createfunc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreatefunc(String value) {
        this.createfunc = value;
    }

    /**
     * Gets the value of the deletefunc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeletefunc() {
        return deletefunc;
    }

    /**
     * Sets the value of the deletefunc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeletefunc(String value) {
        this.deletefunc = value;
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
        // Null means the attribute was omitted, so the schema default 1 is returned. For example,
        // a missing attribute gives 1 and replyDataIndex="3" gives 3.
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
     * The instanceof test runs before the identity check and also rejects null; an instance of a
     * subclass can pass it. The base-class fields are compared next, then each attribute in
     * declaration order, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MagazzinoVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final MagazzinoVariable that = ((MagazzinoVariable) object);
        {
            String leftReadfunc;
            leftReadfunc = this.getReadfunc();
            String rightReadfunc;
            rightReadfunc = that.getReadfunc();
            // Two nulls match, null against a value does not, and two values are compared with
            // String.equals; the same pattern repeats for each string attribute below.
            if (leftReadfunc!= null) {
                if (rightReadfunc == null) {
                    return false;
                }
                if (!leftReadfunc.equals(rightReadfunc)) {
                    return false;
                }
            } else {
                if (rightReadfunc!= null) {
                    return false;
                }
            }
        }
        {
            String leftSetfunc;
            leftSetfunc = this.getSetfunc();
            String rightSetfunc;
            rightSetfunc = that.getSetfunc();
            if (leftSetfunc!= null) {
                if (rightSetfunc == null) {
                    return false;
                }
                if (!leftSetfunc.equals(rightSetfunc)) {
                    return false;
                }
            } else {
                if (rightSetfunc!= null) {
                    return false;
                }
            }
        }
        {
            String leftCreatefunc;
            leftCreatefunc = this.getCreatefunc();
            String rightCreatefunc;
            rightCreatefunc = that.getCreatefunc();
            if (leftCreatefunc!= null) {
                if (rightCreatefunc == null) {
                    return false;
                }
                if (!leftCreatefunc.equals(rightCreatefunc)) {
                    return false;
                }
            } else {
                if (rightCreatefunc!= null) {
                    return false;
                }
            }
        }
        {
            String leftDeletefunc;
            leftDeletefunc = this.getDeletefunc();
            String rightDeletefunc;
            rightDeletefunc = that.getDeletefunc();
            if (leftDeletefunc!= null) {
                if (rightDeletefunc == null) {
                    return false;
                }
                if (!leftDeletefunc.equals(rightDeletefunc)) {
                    return false;
                }
            } else {
                if (rightDeletefunc!= null) {
                    return false;
                }
            }
        }
        {
            String leftReadParam;
            leftReadParam = this.getReadParam();
            String rightReadParam;
            rightReadParam = that.getReadParam();
            if (leftReadParam!= null) {
                if (rightReadParam == null) {
                    return false;
                }
                if (!leftReadParam.equals(rightReadParam)) {
                    return false;
                }
            } else {
                if (rightReadParam!= null) {
                    return false;
                }
            }
        }
        {
            int leftReplyDataIndex;
            // The raw field is checked here and an unset index is read as 0, not as the getter's
            // 1. An unset index therefore equals an explicit 0, and any two set values compare by
            // their numbers.
            leftReplyDataIndex = (this.replyDataIndex!= null)?this.getReplyDataIndex():0;
            int rightReplyDataIndex;
            rightReplyDataIndex = (that.replyDataIndex!= null)?that.getReplyDataIndex():0;
            if (leftReplyDataIndex != rightReplyDataIndex) {
                return false;
            }
        }
        {
            String leftWriteParam;
            leftWriteParam = this.getWriteParam();
            String rightWriteParam;
            rightWriteParam = that.getWriteParam();
            if (leftWriteParam!= null) {
                if (rightWriteParam == null) {
                    return false;
                }
                if (!leftWriteParam.equals(rightWriteParam)) {
                    return false;
                }
            } else {
                if (rightWriteParam!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts at 1, folds in the base hash, then for each attribute multiplies by 31 and adds that
     * attribute's hash, with null adding 0. For example, if every attribute here is unset, the
     * result is (31 + base hash) times 31 to the seventh power, wrapping on int overflow. Each
     * field that equals reads is folded in the same way, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode = (currentHashCode* 31);
            String theReadfunc;
            theReadfunc = this.getReadfunc();
            if (theReadfunc!= null) {
                currentHashCode += theReadfunc.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theSetfunc;
            theSetfunc = this.getSetfunc();
            if (theSetfunc!= null) {
                currentHashCode += theSetfunc.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theCreatefunc;
            theCreatefunc = this.getCreatefunc();
            if (theCreatefunc!= null) {
                currentHashCode += theCreatefunc.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theDeletefunc;
            theDeletefunc = this.getDeletefunc();
            if (theDeletefunc!= null) {
                currentHashCode += theDeletefunc.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theReadParam;
            theReadParam = this.getReadParam();
            if (theReadParam!= null) {
                currentHashCode += theReadParam.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            int theReplyDataIndex;
            theReplyDataIndex = (this.replyDataIndex!= null)?this.getReplyDataIndex():0;
            // The int is added directly, with 0 when unset, following the same reading as equals;
            // an index of 3 adds 3.
            currentHashCode += theReplyDataIndex;
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theWriteParam;
            theWriteParam = this.getWriteParam();
            if (theWriteParam!= null) {
                currentHashCode += theWriteParam.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXB strategy with no locator, so the layout of the text comes from that
     * strategy, wrapped around whatever appendFields writes.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Puts the strategy's start and end markers around appendFields and returns the same buffer,
     * so a caller can chain or nest calls.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The base fields are written first, so they come before this class's attributes in the
        // output.
        super.appendFields(locator, buffer, strategy);
        {
            String theReadfunc;
            theReadfunc = this.getReadfunc();
            strategy.appendField(locator, this, "readfunc", buffer, theReadfunc);
        }
        {
            String theSetfunc;
            theSetfunc = this.getSetfunc();
            strategy.appendField(locator, this, "setfunc", buffer, theSetfunc);
        }
        {
            String theCreatefunc;
            theCreatefunc = this.getCreatefunc();
            strategy.appendField(locator, this, "createfunc", buffer, theCreatefunc);
        }
        {
            String theDeletefunc;
            theDeletefunc = this.getDeletefunc();
            strategy.appendField(locator, this, "deletefunc", buffer, theDeletefunc);
        }
        {
            String theReadParam;
            theReadParam = this.getReadParam();
            strategy.appendField(locator, this, "readParam", buffer, theReadParam);
        }
        {
            int theReplyDataIndex;
            // Prints 0 for an unset index, the same value equals and hashCode use, rather than the
            // getter's default of 1.
            theReplyDataIndex = (this.replyDataIndex!= null)?this.getReplyDataIndex():0;
            strategy.appendField(locator, this, "replyDataIndex", buffer, theReplyDataIndex);
        }
        {
            String theWriteParam;
            theWriteParam = this.getWriteParam();
            strategy.appendField(locator, this, "writeParam", buffer, theWriteParam);
        }
        return buffer;
    }

}
