/*
 * Binds the melsecVariable XML type through JAXB as a Variable subclass whose five fields map
 * straight to XML attributes: a MelsecDataType enum and two strings that the schema requires, plus
 * two optional Short values. The getters return the fields as stored, with no defaults, so bit and
 * strLength are null when their attributes are absent. equals, hashCode and appendFields all
 * handle the parent Variable first and then the five fields in declared order; two nulls count as
 * equal, and a null adds nothing to the hash. toString renders through the jaxb2-basics strategy
 * via append and appendFields.
 */
package com.dranomex.weblogger.protocol.melsec.schema.xmod;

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
 * <p>Classe Java per melsecVariable complex type.</p>
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.</p>
 * 
 * <pre>
 * &lt;complexType name="melsecVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="melsecDataType" use="required" type="MelsecDataType" />
 *       &lt;attribute name="memArea" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="address" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="bit" type="{http://www.w3.org/2001/XMLSchema}short" />
 *       &lt;attribute name="strLength" type="{http://www.w3.org/2001/XMLSchema}short" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "melsecVariable")
public class MelsecVariable
    extends Variable
    implements ToString
{

    @XmlAttribute(name = "melsecDataType", required = true)
    protected MelsecDataType melsecDataType;
    /**
     * Required string, still null on a fresh instance; the equality and hash code accept that
     * null.
     */
    @XmlAttribute(name = "memArea", required = true)
    protected String memArea;
    /**
     * Required like memArea and handled the same way when null.
     */
    @XmlAttribute(name = "address", required = true)
    protected String address;
    /**
     * A Short wrapper, so an absent attribute stays null. getBit returns that null as it is, and
     * callers that unbox it must check it first.
     */
    @XmlAttribute(name = "bit")
    protected Short bit;
    /**
     * Optional like bit, and likewise null with no default when the attribute is absent.
     */
    @XmlAttribute(name = "strLength")
    protected Short strLength;

    /**
     * Recupera il valore della proprietà melsecDataType.
     * 
     * @return
     *     possible object is
     *     {@link MelsecDataType }
     *     
     */
    public MelsecDataType getMelsecDataType() {
        return melsecDataType;
    }

    /**
     * Imposta il valore della proprietà melsecDataType.
     * 
     * @param value
     *     allowed object is
     *     {@link MelsecDataType }
     *     
     */
    public void setMelsecDataType(MelsecDataType value) {
        this.melsecDataType = value;
    }

    /**
     * Recupera il valore della proprietà memArea.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMemArea() {
        return memArea;
    }

    /**
     * Imposta il valore della proprietà memArea.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMemArea(String value) {
        this.memArea = value;
    }

    /**
     * Recupera il valore della proprietà address.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddress() {
        return address;
    }

    /**
     * Imposta il valore della proprietà address.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddress(String value) {
        this.address = value;
    }

    /**
     * Recupera il valore della proprietà bit.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getBit() {
        return bit;
    }

    /**
     * Imposta il valore della proprietà bit.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setBit(Short value) {
        this.bit = value;
    }

    /**
     * Recupera il valore della proprietà strLength.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getStrLength() {
        return strLength;
    }

    /**
     * Imposta il valore della proprietà strLength.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setStrLength(Short value) {
        this.strLength = value;
    }

  	/**
  	 * Field-by-field equality: the other object must be a MelsecVariable, the inherited Variable
  	 * state must match, and then each of the five attributes is compared, with null equal only to
  	 * null.
  	 */
  	public boolean equals(final Object object) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(object instanceof MelsecVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable state is compared first; a mismatch there ends the comparison before
        // the local fields are read.
        if (!super.equals(object)) {
            return false;
        }
        final MelsecVariable that = ((MelsecVariable) object);
        {
            MelsecDataType lhsMelsecDataType;
            lhsMelsecDataType = this.getMelsecDataType();
            MelsecDataType rhsMelsecDataType;
            rhsMelsecDataType = that.getMelsecDataType();
            // Enum equality here is identity, since each constant has a single instance. A null
            // type only equals another null.
            if (this.melsecDataType!= null) {
                if (that.melsecDataType!= null) {
                    if (!lhsMelsecDataType.equals(rhsMelsecDataType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.melsecDataType != null) {
                    return false;
                }
            }
        }
        {
            String lhsMemArea;
            lhsMemArea = this.getMemArea();
            String rhsMemArea;
            rhsMemArea = that.getMemArea();
            if (this.memArea!= null) {
                if (that.memArea!= null) {
                    if (!lhsMemArea.equals(rhsMemArea)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.memArea != null) {
                    return false;
                }
            }
        }
        {
            String lhsAddress;
            lhsAddress = this.getAddress();
            String rhsAddress;
            rhsAddress = that.getAddress();
            if (this.address!= null) {
                if (that.address!= null) {
                    if (!lhsAddress.equals(rhsAddress)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.address != null) {
                    return false;
                }
            }
        }
        {
            // Short.equals compares values, so bit 3 matches bit 3 even when the two Short objects
            // are different instances. A null bit only matches another null.
            Short lhsBit;
            lhsBit = this.getBit();
            Short rhsBit;
            rhsBit = that.getBit();
            if (this.bit!= null) {
                if (that.bit!= null) {
                    if (!lhsBit.equals(rhsBit)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.bit != null) {
                    return false;
                }
            }
        }
        {
            Short lhsStrLength;
            lhsStrLength = this.getStrLength();
            Short rhsStrLength;
            rhsStrLength = that.getStrLength();
            if (this.strLength!= null) {
                if (that.strLength!= null) {
                    if (!lhsStrLength.equals(rhsStrLength)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.strLength != null) {
                    return false;
                }
            }
        }
        // Reached only when the parent state and all five attributes match.
        return true;
    }

    /**
     * Mixes the parent hash and the five fields in the same order equals compares them. Each step
     * multiplies by 31 before adding, and a null adds 0.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // Enum hashCode is the identity hash, so this part can differ between JVM runs; within
            // one run it stays consistent with equals.
            currentHashCode  *= 31;
            MelsecDataType theMelsecDataType;
            theMelsecDataType = this.getMelsecDataType();
            if (this.melsecDataType!= null) {
                currentHashCode += theMelsecDataType.hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theMemArea;
            theMemArea = this.getMemArea();
            if (this.memArea!= null) {
                currentHashCode += theMemArea.hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theAddress;
            theAddress = this.getAddress();
            if (this.address!= null) {
                currentHashCode += theAddress.hashCode();
            }
        }
        {
            // Short.hashCode is the short value itself, so bit 3 adds 3 after the multiply by 31.
            currentHashCode  *= 31;
            Short theBit;
            theBit = this.getBit();
            if (this.bit!= null) {
                currentHashCode += theBit.hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            Short theStrLength;
            theStrLength = this.getStrLength();
            if (this.strLength!= null) {
                currentHashCode += theStrLength.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance and a fresh buffer, with a null locator for
     * the top-level object.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Frames the fields between appendStart and appendEnd and returns the caller's buffer for
     * chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Inherited Variable fields come first. bit and strLength go to the strategy as possibly null
     * Short objects, so how a null is shown is left to the strategy.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            MelsecDataType theMelsecDataType;
            theMelsecDataType = this.getMelsecDataType();
            strategy.appendField(locator, this, "melsecDataType", buffer, theMelsecDataType);
        }
        {
            String theMemArea;
            theMemArea = this.getMemArea();
            strategy.appendField(locator, this, "memArea", buffer, theMemArea);
        }
        {
            String theAddress;
            theAddress = this.getAddress();
            strategy.appendField(locator, this, "address", buffer, theAddress);
        }
        {
            Short theBit;
            theBit = this.getBit();
            strategy.appendField(locator, this, "bit", buffer, theBit);
        }
        {
            Short theStrLength;
            theStrLength = this.getStrLength();
            strategy.appendField(locator, this, "strLength", buffer, theStrLength);
        }
        return buffer;
    }
}
