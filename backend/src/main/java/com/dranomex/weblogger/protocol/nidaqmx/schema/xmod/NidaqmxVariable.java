/*
 * Extends the shared Variable type with the XML attributes a nidaqmx variable carries. These are a
 * required method and endpoint, an optional path and channel, five free-form parameters param0 to
 * param4, and an optional writeEndpoint. JAXB fills and writes the fields directly, so an absent
 * attribute leaves its field null. The getters for path and channel return primitives with
 * defaults. equals, hashCode and the text form instead read those two fields directly and use 0
 * for an unset value. Each of the three starts from the Variable part through super and then
 * visits the attributes in declaration order.
 */
package com.dranomex.weblogger.protocol.nidaqmx.schema.xmod;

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
 * NI-DAQmx variable
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nidaqmxVariable")
public class NidaqmxVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required in the XML binding, but the getter still returns null if the field was never
     * set or unmarshalled.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    /**
     * Also marked required in the binding; it is compared and hashed like method, with null
     * matching only null.
     */
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Boxed Short so an absent path stays null; getPath turns that null into 1.
     */
    @XmlAttribute(name = "path")
    protected Short path;
    /**
     * Boxed so an absent channel stays null; getChannel turns that null into 0.
     */
    @XmlAttribute(name = "channel")
    protected Integer channel;
    /**
     * param0 to param4 are independent optional strings with no defaults, and each is compared,
     * hashed and printed on its own.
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
     * Optional, and unlike path and channel it has no default, so the getter returns null when
     * unset.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    /**
     * Gets the value of the method property.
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
     * Sets the value of the method property.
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
     * Gets the value of the endpoint property.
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
     * Sets the value of the endpoint property.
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
     * Gets the value of the path property.
     * 
     */
    public short getPath() {
        // Returns 1 when unset, so through this getter an absent path cannot be told apart from an
        // explicit 1.
        if (path == null) {
            return 1;
        } else {
            // Unboxes the stored Short, so any value set, including 0 or a negative one, is
            // returned unchanged.
            return path;
        }
    }

    /**
     * Sets the value of the path property.
     * 
     */
    public void setPath(Short value) {
        this.path = value;
    }

    /**
     * Gets the value of the channel property.
     * 
     */
    public int getChannel() {
        // Returns 0 when unset, so an absent channel and an explicit 0 read back the same.
        if (channel == null) {
            return  0;
        } else {
            return channel;
        }
    }

    /**
     * Sets the value of the channel property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setChannel(Integer value) {
        this.channel = value;
    }

    /**
     * Gets the value of the param0 property.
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
     * Sets the value of the param0 property.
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
     * Gets the value of the param1 property.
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
        return param2;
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
        return param3;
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
        return param4;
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
     * Gets the value of the writeEndpoint property.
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
     * Sets the value of the writeEndpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteEndpoint(String value) {
        this.writeEndpoint = value;
    }

    public boolean equals(Object object) {
        // Checked before the cast, so null or any other type gives false without an exception.
        if (!(object instanceof NidaqmxVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable state is compared first, and a mismatch there ends the check before
        // any attribute here is read.
        if (!super.equals(object)) {
            return false;
        }
        NidaqmxVariable that = ((NidaqmxVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-aware comparison: both null match, exactly one null fails, otherwise
            // String.equals decides. The same pattern repeats for endpoint, the params and
            // writeEndpoint.
            if (lhsMethod!= null) {
                if (rhsMethod == null) {
                    return false;
                }
                if (!lhsMethod.equals(rhsMethod)) {
                    return false;
                }
            } else {
                if (rhsMethod!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (lhsEndpoint!= null) {
                if (rhsEndpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (rhsEndpoint!= null) {
                    return false;
                }
            }
        }
        {
            short lhsPath;
            // Tests the field itself, so an unset path counts as 0 here, not as the 1 that getPath
            // reports. Unset therefore equals an explicit 0 and differs from an explicit 1.
            lhsPath = ((this.path!= null)?this.getPath():((short) 0));
            short rhsPath;
            rhsPath = ((that.path!= null)?that.getPath():((short) 0));
            if (lhsPath!= rhsPath) {
                return false;
            }
        }
        {
            int lhsChannel;
            // The 0 used for an unset channel matches getChannel's own default, so unset and an
            // explicit 0 compare equal.
            lhsChannel = ((this.channel!= null)?this.getChannel():0);
            int rhsChannel;
            rhsChannel = ((that.channel!= null)?that.getChannel():0);
            if (lhsChannel!= rhsChannel) {
                return false;
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            // For example, param0 null on one side and "" on the other is unequal, because only
            // null matches null.
            if (lhsParam0!= null) {
                if (rhsParam0 == null) {
                    return false;
                }
                if (!lhsParam0.equals(rhsParam0)) {
                    return false;
                }
            } else {
                if (rhsParam0!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if (lhsParam1!= null) {
                if (rhsParam1 == null) {
                    return false;
                }
                if (!lhsParam1.equals(rhsParam1)) {
                    return false;
                }
            } else {
                if (rhsParam1!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam2;
            lhsParam2 = this.getParam2();
            String rhsParam2;
            rhsParam2 = that.getParam2();
            if (lhsParam2!= null) {
                if (rhsParam2 == null) {
                    return false;
                }
                if (!lhsParam2.equals(rhsParam2)) {
                    return false;
                }
            } else {
                if (rhsParam2!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam3;
            lhsParam3 = this.getParam3();
            String rhsParam3;
            rhsParam3 = that.getParam3();
            if (lhsParam3!= null) {
                if (rhsParam3 == null) {
                    return false;
                }
                if (!lhsParam3.equals(rhsParam3)) {
                    return false;
                }
            } else {
                if (rhsParam3!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam4;
            lhsParam4 = this.getParam4();
            String rhsParam4;
            rhsParam4 = that.getParam4();
            if (lhsParam4!= null) {
                if (rhsParam4 == null) {
                    return false;
                }
                if (!lhsParam4.equals(rhsParam4)) {
                    return false;
                }
            } else {
                if (rhsParam4!= null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            // writeEndpoint has no default, so null matches only null and any two set values must
            // be equal strings.
            if (lhsWriteEndpoint!= null) {
                if (rhsWriteEndpoint == null) {
                    return false;
                }
                if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                    return false;
                }
            } else {
                if (rhsWriteEndpoint!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Seeds with 31 plus the Variable hash. Each later step is hash = hash*31 + part, wrapping
        // on int overflow; after seed s, a method hash m gives s*31 + m.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        currentHashCode *= 31;
        {
            String theMethod;
            theMethod = this.getMethod();
            // A null string adds 0, the same as an empty string, so those collide here while
            // equals still separates them.
            if (theMethod!= null) {
                currentHashCode += theMethod.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (theEndpoint!= null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            short thePath;
            thePath = ((this.path!= null)?this.getPath():((short) 0));
            // Adds the short widened to int, so a path of -2 subtracts 2. An unset path adds 0,
            // matching how equals treats it.
            currentHashCode += ((int) thePath);
        }
        currentHashCode *= 31;
        {
            int theChannel;
            theChannel = ((this.channel!= null)?this.getChannel():0);
            // Adds the channel as is; unset and 0 both add 0, which keeps hashCode consistent with
            // equals.
            currentHashCode += theChannel;
        }
        currentHashCode *= 31;
        {
            String theParam0;
            theParam0 = this.getParam0();
            if (theParam0!= null) {
                currentHashCode += theParam0.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theParam1;
            theParam1 = this.getParam1();
            if (theParam1!= null) {
                currentHashCode += theParam1.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theParam2;
            theParam2 = this.getParam2();
            if (theParam2!= null) {
                currentHashCode += theParam2.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theParam3;
            theParam3 = this.getParam3();
            if (theParam3!= null) {
                currentHashCode += theParam3.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theParam4;
            theParam4 = this.getParam4();
            if (theParam4!= null) {
                currentHashCode += theParam4.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (theWriteEndpoint!= null) {
                // Last field folded in. A new attribute must be added to equals, hashCode and
                // appendFields alike, or equal objects could hash differently.
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // Uses the shared JAXB strategy instance, with a null locator marking this object as the
        // root of the text.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart, appendFields and appendEnd must run in this order. An enclosing object's
        // text form calls append directly with its own locator.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Variable's fields print first, then this class's attributes in declaration order.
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
            short thePath;
            // Prints 0 for an unset path, matching equals and hashCode rather than getPath's
            // default of 1.
            thePath = ((this.path!= null)?this.getPath():((short) 0));
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            int theChannel;
            theChannel = ((this.channel!= null)?this.getChannel():0);
            // Prints 0 for an unset channel, which is also what getChannel returns.
            strategy.appendField(locator, this, "channel", buffer, theChannel);
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
            // Null params are passed straight to the strategy, which decides how to render them.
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
            // Printed as stored, so an unset writeEndpoint is passed as null.
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        return buffer;
    }

}
