/*
 * Holds one variable definition bound to XML attributes: it extends the shared Variable with a
 * required method and endpoint, an optional integer channel, five optional string parameters and
 * an optional write endpoint. Equality, hashing and text output each handle the parent first. They
 * then walk these nine attributes in the same fixed order, so the three methods agree with each
 * other. An absent channel is read as 0 everywhere, so an unset channel and an explicit 0 look the
 * same to callers, to equals and to hashCode.
 */
package com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod;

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
 * Field access means JAXB binds the annotated fields directly rather than going through the
 * getters and setters, so the null-to-0 mapping in getChannel does not reach the XML: an unset
 * channel is simply omitted as an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "heidenhaindncVariable")
public class HeidenhaindncVariable
    extends Variable
    implements ToString
{

    /**
     * Declared required in the binding, yet equals and hashCode still handle it being null, since
     * nothing in this class stops an object built in code from leaving it unset.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Kept as a boxed Integer so the attribute can be absent; the null state is visible only
     * through the field itself, because getChannel turns it into 0.
     */
    @XmlAttribute(name = "channel")
    protected Integer channel;
    /**
     * param0 to param4 are compared and hashed exactly as given, so an empty string and a missing
     * attribute (null) count as different values.
     */
    @XmlAttribute(name = "param0")
    protected String param0;
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "param2")
    protected String param2;
    @XmlAttribute(name = "param3")
    protected String param3;
    @XmlAttribute(name = "param4")
    protected String param4;
    /**
     * Optional like the parameters; a null value takes part in equals and hashCode the same way as
     * any other absent string attribute.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    /**
     * Recupera il valore della proprietà method.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        return method;
    }

    /**
     * Imposta il valore della proprietà method.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Recupera il valore della proprietà endpoint.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Imposta il valore della proprietà endpoint.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    /**
     * Recupera il valore della proprietà channel.
     * 
     */
    public int getChannel() {
        // The return type is a primitive, so null has to be mapped first; without this branch an
        // unset channel would throw NullPointerException on unboxing. Example: channel absent
        // gives 0, channel 7 gives 7.
        if (channel == null) {
            return  0;
        } else {
            return channel;
        }
    }

    /**
     * Imposta il valore della proprietà channel.
     * 
     */
    public void setChannel(Integer value) {
        // Accepts null, which clears the attribute back to absent; getChannel then reports 0
        // again.
        this.channel = value;
    }

    /**
     * Recupera il valore della proprietà param0.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam0() {
        return param0;
    }

    /**
     * Imposta il valore della proprietà param0.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam0(String value) {
        this.param0 = value;
    }

    /**
     * Recupera il valore della proprietà param1.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam1() {
        return param1;
    }

    /**
     * Imposta il valore della proprietà param1.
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
     * Recupera il valore della proprietà param2.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam2() {
        return param2;
    }

    /**
     * Imposta il valore della proprietà param2.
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
     * Recupera il valore della proprietà param3.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam3() {
        return param3;
    }

    /**
     * Imposta il valore della proprietà param3.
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
     * Recupera il valore della proprietà param4.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam4() {
        return param4;
    }

    /**
     * Imposta il valore della proprietà param4.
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
     * Recupera il valore della proprietà writeEndpoint.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteEndpoint() {
        return writeEndpoint;
    }

    /**
     * Imposta il valore della proprietà writeEndpoint.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteEndpoint(String value) {
        this.writeEndpoint = value;
    }

    /**
     * Two instances are equal only when the parent's equality holds and all nine attributes here
     * match, strings by case-sensitive String.equals and the channel by its 0-defaulted int value.
     */
    public boolean equals(Object object) {
        // instanceof also rejects null, so a null argument returns false before any field is read.
        if (!(object instanceof HeidenhaindncVariable)) {
            return false;
        }
        // Identity shortcut: comparing an object with itself returns true without running the
        // parent or field comparisons.
        if (this == object) {
            return true;
        }
        // Parent attributes are compared first; any difference there ends the comparison without
        // looking at this class's fields.
        if (!super.equals(object)) {
            return false;
        }
        // Each block below follows the same null-safe pattern: both null matches, exactly one null
        // fails, otherwise the values must be equal.
        final HeidenhaindncVariable that = ((HeidenhaindncVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            if (this.method!= null) {
                if (that.method == null) {
                    return false;
                }
                if (!lhsMethod.equals(rhsMethod)) {
                    return false;
                }
            } else {
                if (that.method!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (this.endpoint!= null) {
                if (that.endpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (that.endpoint!= null) {
                    return false;
                }
            }
        }
        {
            // Both sides are reduced to int with null as 0, so an object with no channel equals
            // one whose channel is explicitly 0; hashCode uses the same mapping, so such equal
            // objects also hash alike.
            int lhsChannel;
            if (this.channel!= null) {
                lhsChannel = this.getChannel();
            } else {
                lhsChannel = 0;
            }
            int rhsChannel;
            if (that.channel!= null) {
                rhsChannel = that.getChannel();
            } else {
                rhsChannel = 0;
            }
            if (lhsChannel != rhsChannel) {
                return false;
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if (this.param0 != null) {
                if (that.param0 == null) {
                    return false;
                }
                if (!lhsParam0 .equals(rhsParam0)) {
                    return false;
                }
            } else {
                if (that.param0 != null) {
                    return false;
                }
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if (this.param1 != null) {
                if (that.param1 == null) {
                    return false;
                }
                if (!lhsParam1 .equals(rhsParam1)) {
                    return false;
                }
            } else {
                if (that.param1 != null) {
                    return false;
                }
            }
        }
        {
            String lhsParam2;
            lhsParam2 = this.getParam2();
            String rhsParam2;
            rhsParam2 = that.getParam2();
            if (this.param2 != null) {
                if (that.param2 == null) {
                    return false;
                }
                if (!lhsParam2 .equals(rhsParam2)) {
                    return false;
                }
            } else {
                if (that.param2 != null) {
                    return false;
                }
            }
        }
        {
            String lhsParam3;
            lhsParam3 = this.getParam3();
            String rhsParam3;
            rhsParam3 = that.getParam3();
            if (this.param3 != null) {
                if (that.param3 == null) {
                    return false;
                }
                if (!lhsParam3 .equals(rhsParam3)) {
                    return false;
                }
            } else {
                if (that.param3 != null) {
                    return false;
                }
            }
        }
        {
            String lhsParam4;
            lhsParam4 = this.getParam4();
            String rhsParam4;
            rhsParam4 = that.getParam4();
            if (this.param4 != null) {
                if (that.param4 == null) {
                    return false;
                }
                if (!lhsParam4 .equals(rhsParam4)) {
                    return false;
                }
            } else {
                if (that.param4 != null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                if (that.writeEndpoint == null) {
                    return false;
                }
                if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                    return false;
                }
            } else {
                if (that.writeEndpoint!= null) {
                    return false;
                }
            }
        }
        // Reached only when the parent and every attribute matched.
        return true;
    }

    /**
     * Combines the parent hash and the nine attributes with the multiply-by-31 scheme, in the same
     * order equals checks them; a null string adds 0 and the channel adds its 0-defaulted value.
     * The int arithmetic wraps silently on overflow, which does not harm hashing.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Seeding with the parent hash ties the result to the inherited attributes, matching the
        // super.equals call in equals.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // Multiplying before adding, even when the field is null, keeps each attribute's
            // position significant: with parent hash h and only method set to "x" (hash 120), the
            // running value after this block is (31 + h) * 31 + 120.
            currentHashCode *= 31;
            String theMethod;
            theMethod = this.getMethod();
            if (this.method!= null) {
                currentHashCode += theMethod.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (this.endpoint!= null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theChannel;
            if (this.channel!= null) {
                theChannel = this.getChannel();
            } else {
                theChannel = 0;
            }
            // Example: channel 5 adds 5 here, while null or 0 adds nothing, matching how equals
            // treats those two cases as the same.
            currentHashCode += theChannel;
        }
        {
            currentHashCode *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (this.param0 != null) {
                currentHashCode += theParam0.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (this.param1 != null) {
                currentHashCode += theParam1.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam2;
            theParam2 = this.getParam2();
            if (this.param2 != null) {
                currentHashCode += theParam2.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam3;
            theParam3 = this.getParam3();
            if (this.param3 != null) {
                currentHashCode += theParam3.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam4;
            theParam4 = this.getParam4();
            if (this.param4 != null) {
                currentHashCode += theParam4.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXB-commons strategy with no locator, so the text treats this object as the
     * root; append adds the start and end markers around the field list.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps the field list in the strategy's start and end markers and returns the same buffer it
     * was given, so calls can be chained or nested inside an enclosing object's output.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields are written first, so the text lists inherited attributes before method,
        // endpoint, channel, the five parameters and writeEndpoint, in that order.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
        }
        {
            // The channel goes through the same null-to-0 mapping, so an absent channel prints as
            // 0, while absent string attributes reach the strategy as null.
            int theChannel;
            if (this.channel!= null) {
                theChannel = this.getChannel();
            } else {
                theChannel = 0;
            }
            strategy.appendField(locator, this, "channel", buffer, theChannel);
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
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
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        return buffer;
    }

}
