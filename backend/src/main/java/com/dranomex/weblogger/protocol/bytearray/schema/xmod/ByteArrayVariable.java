package com.dranomex.weblogger.protocol.bytearray.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * ByteArray variable.
 * 
 * <p>Java class for byteArrayVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="byteArrayVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="param0" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="param1" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="param2" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="param3" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="param4" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="param5" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="replyStructure" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="replyDataIndex" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="replyDataIndexBit" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "byteArrayVariable")
public class ByteArrayVariable
    extends Variable
    implements ToString
{

    /**
     * param0 to param5 are optional anySimpleType attributes bound as plain strings. No type
     * conversion or validation happens at this level.
     */
    @XmlAttribute(name = "param0")
    @XmlSchemaType(name = "anySimpleType")
    protected String param0;
    @XmlAttribute(name = "param1")
    @XmlSchemaType(name = "anySimpleType")
    protected String param1;
    @XmlAttribute(name = "param2")
    @XmlSchemaType(name = "anySimpleType")
    protected String param2;
    @XmlAttribute(name = "param3")
    @XmlSchemaType(name = "anySimpleType")
    protected String param3;
    @XmlAttribute(name = "param4")
    @XmlSchemaType(name = "anySimpleType")
    protected String param4;
    @XmlAttribute(name = "param5")
    @XmlSchemaType(name = "anySimpleType")
    protected String param5;
    /**
     * This attribute is required by the schema, but nothing in this class enforces that, so it can
     * still be null after construction.
     */
    @XmlAttribute(name = "replyStructure", required = true)
    protected String replyStructure;
    /**
     * The field is a primitive int, so when the attribute is absent it stays 0 and cannot be told
     * apart from an explicit 0.
     */
    @XmlAttribute(name = "replyDataIndex", required = true)
    protected int replyDataIndex;
    /**
     * The field is boxed, so an absent attribute stays null rather than 0.
     */
    @XmlAttribute(name = "replyDataIndexBit")
    protected Integer replyDataIndexBit;

    /**
     * Gets the value of the param0 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam0() {
        // This getter never returns null: an unset param reads as an empty string. equals,
        // hashCode and toString all read through this getter.
        if (param0 == null) {
            return "";
        } else {
            return param0;
        }
    }

    /**
     * Sets the value of the param0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam0(String value) {
        // null is stored as given. The field then holds null while getParam0 reports an empty
        // string.
        this.param0 = value;
    }

    /**
     * Gets the value of the param1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam1() {
        // This follows the same null-to-empty rule as getParam0.
        if (param1 == null) {
            return "";
        } else {
            return param1;
        }
    }

    /**
     * Sets the value of the param1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam1(String value) {
        this.param1 = value;
    }

    /**
     * Gets the value of the param2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam2() {
        // This follows the same null-to-empty rule as getParam0.
        if (param2 == null) {
            return "";
        } else {
            return param2;
        }
    }

    /**
     * Sets the value of the param2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam2(String value) {
        this.param2 = value;
    }

    /**
     * Gets the value of the param3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam3() {
        // This follows the same null-to-empty rule as getParam0.
        if (param3 == null) {
            return "";
        } else {
            return param3;
        }
    }

    /**
     * Sets the value of the param3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam3(String value) {
        this.param3 = value;
    }

    /**
     * Gets the value of the param4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam4() {
        // This follows the same null-to-empty rule as getParam0.
        if (param4 == null) {
            return "";
        } else {
            return param4;
        }
    }

    /**
     * Sets the value of the param4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam4(String value) {
        this.param4 = value;
    }

    /**
     * Gets the value of the param5 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam5() {
        // This follows the same null-to-empty rule as getParam0.
        if (param5 == null) {
            return "";
        } else {
            return param5;
        }
    }

    /**
     * Sets the value of the param5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam5(String value) {
        this.param5 = value;
    }

    /**
     * Gets the value of the replyStructure property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReplyStructure() {
        return replyStructure;
    }

    /**
     * Sets the value of the replyStructure property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReplyStructure(String value) {
        this.replyStructure = value;
    }

    /**
     * Gets the value of the replyDataIndex property.
     * 
     */
    public int getReplyDataIndex() {
        return replyDataIndex;
    }

    /**
     * Sets the value of the replyDataIndex property.
     * 
     */
    public void setReplyDataIndex(int value) {
        this.replyDataIndex = value;
    }

    /**
     * Gets the value of the replyDataIndexBit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReplyDataIndexBit() {
        return replyDataIndexBit;
    }

    /**
     * Sets the value of the replyDataIndexBit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReplyDataIndexBit(Integer value) {
        this.replyDataIndexBit = value;
    }

    @Override
    public boolean equals(Object object) {
        // null and unrelated types return false before any field is read. Instances of subclasses
        // still pass this check.
        if (!(object instanceof ByteArrayVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable fields are compared first, and any mismatch there ends the check.
        if (!super.equals(object)) {
            return false;
        }
        final ByteArrayVariable that = ((ByteArrayVariable) object);
        {
            String theParam0;
            theParam0 = this.getParam0();
            String thatParam0;
            thatParam0 = that.getParam0();
            // The getters map null to an empty string, so a param left unset equals one explicitly
            // set to an empty string.
            if ((theParam0 == null) ? (thatParam0 != null) : !theParam0.equals(thatParam0)) {
                return false;
            }
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            String thatParam1;
            thatParam1 = that.getParam1();
            if ((theParam1 == null) ? (thatParam1 != null) : !theParam1.equals(thatParam1)) {
                return false;
            }
        }
        {
            String theParam2;
            theParam2 = this.getParam2();
            String thatParam2;
            thatParam2 = that.getParam2();
            if ((theParam2 == null) ? (thatParam2 != null) : !theParam2.equals(thatParam2)) {
                return false;
            }
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            String thatParam3;
            thatParam3 = that.getParam3();
            if ((theParam3 == null) ? (thatParam3 != null) : !theParam3.equals(thatParam3)) {
                return false;
            }
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            String thatParam4;
            thatParam4 = that.getParam4();
            if ((theParam4 == null) ? (thatParam4 != null) : !theParam4.equals(thatParam4)) {
                return false;
            }
        }
        {
            String theParam5;
            theParam5 = this.getParam5();
            String thatParam5;
            thatParam5 = that.getParam5();
            if ((theParam5 == null) ? (thatParam5 != null) : !theParam5.equals(thatParam5)) {
                return false;
            }
        }
        {
            String theReplyStructure;
            theReplyStructure = this.getReplyStructure();
            String thatReplyStructure;
            thatReplyStructure = that.getReplyStructure();
            if ((theReplyStructure == null) ? (thatReplyStructure != null) : !theReplyStructure.equals(thatReplyStructure)) {
                return false;
            }
        }
        {
            int theReplyDataIndex;
            theReplyDataIndex = this.getReplyDataIndex();
            int thatReplyDataIndex;
            thatReplyDataIndex = that.getReplyDataIndex();
            // The values are compared as primitives, so an absent replyDataIndex matches an
            // explicit 0.
            if (theReplyDataIndex != thatReplyDataIndex) {
                return false;
            }
        }
        {
            Integer theReplyDataIndexBit;
            theReplyDataIndexBit = this.getReplyDataIndexBit();
            Integer thatReplyDataIndexBit;
            thatReplyDataIndexBit = that.getReplyDataIndexBit();
            // Integer.equals compares values, so two separate boxes holding the same number are
            // equal. null equals only null.
            if ((theReplyDataIndexBit == null) ? (thatReplyDataIndexBit != null) : !theReplyDataIndexBit.equals(thatReplyDataIndexBit)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Fields are mixed in the same order equals compares them, with a multiplication by 31 at
        // each step. For example, a starting value of 1 and a super.hashCode() of 7 give 1*31+7 =
        // 38 before param0 is added.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            String theParam0;
            theParam0 = this.getParam0();
            // An unset param contributes the hash of the empty string, which matches how equals
            // treats it.
            currentHashCode = ((currentHashCode * 31) + ((theParam0 == null) ? 0 : theParam0.hashCode()));
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            currentHashCode = ((currentHashCode * 31) + ((theParam1 == null) ? 0 : theParam1.hashCode()));
        }
        {
            String theParam2;
            theParam2 = this.getParam2();
            currentHashCode = ((currentHashCode * 31) + ((theParam2 == null) ? 0 : theParam2.hashCode()));
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            currentHashCode = ((currentHashCode * 31) + ((theParam3 == null) ? 0 : theParam3.hashCode()));
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            currentHashCode = ((currentHashCode * 31) + ((theParam4 == null) ? 0 : theParam4.hashCode()));
        }
        {
            String theParam5;
            theParam5 = this.getParam5();
            currentHashCode = ((currentHashCode * 31) + ((theParam5 == null) ? 0 : theParam5.hashCode()));
        }
        {
            String theReplyStructure;
            theReplyStructure = this.getReplyStructure();
            currentHashCode = ((currentHashCode * 31) + ((theReplyStructure == null) ? 0 : theReplyStructure.hashCode()));
        }
        {
            int theReplyDataIndex;
            theReplyDataIndex = this.getReplyDataIndex();
            // The int is added directly, and the running sum may overflow and wrap.
            currentHashCode = ((currentHashCode * 31) + theReplyDataIndex);
        }
        {
            Integer theReplyDataIndexBit;
            theReplyDataIndexBit = this.getReplyDataIndexBit();
            currentHashCode = ((currentHashCode * 31) + ((theReplyDataIndexBit == null) ? 0 : theReplyDataIndexBit.hashCode()));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // The text is built through append with the shared JAXB strategy and a null locator.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then this type's fields in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theParam0;
            theParam0 = this.getParam0();
            // Unset params appear as empty strings, not null, because this goes through the
            // getter.
            strategy.appendField(locator, this, "param0", buffer, theParam0);
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            strategy.appendField(locator, this, "param1", buffer, theParam1);
        }
        {
            String theParam2;
            theParam2 = this.getParam2();
            strategy.appendField(locator, this, "param2", buffer, theParam2);
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            strategy.appendField(locator, this, "param3", buffer, theParam3);
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            strategy.appendField(locator, this, "param4", buffer, theParam4);
        }
        {
            String theParam5;
            theParam5 = this.getParam5();
            strategy.appendField(locator, this, "param5", buffer, theParam5);
        }
        {
            String theReplyStructure;
            theReplyStructure = this.getReplyStructure();
            strategy.appendField(locator, this, "replyStructure", buffer, theReplyStructure);
        }
        {
            int theReplyDataIndex;
            theReplyDataIndex = this.getReplyDataIndex();
            strategy.appendField(locator, this, "replyDataIndex", buffer, theReplyDataIndex);
        }
        {
            Integer theReplyDataIndexBit;
            theReplyDataIndexBit = this.getReplyDataIndexBit();
            strategy.appendField(locator, this, "replyDataIndexBit", buffer, theReplyDataIndexBit);
        }
        return buffer;
    }

}
