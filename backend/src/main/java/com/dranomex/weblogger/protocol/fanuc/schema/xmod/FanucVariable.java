/*
 * Maps the fanucVariable XML type onto a JAXB bean extending Variable. It adds a required string
 * function, a required short path, an optional writeFunction and six optional string parameters,
 * param1 to param6. JAXB reads and writes the fields directly, so the getters and setters are
 * plain accessors with no checks. equals, hashCode and appendFields first hand the inherited part
 * to Variable and then walk the same nine fields in the same order. Any new field must be added to
 * all three, or equal objects could hash differently and print incompletely.
 */
package com.dranomex.weblogger.protocol.fanuc.schema.xmod;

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
 * <p>Java class for fanucVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="fanucVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="function" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="path" use="required" type="{http://www.w3.org/2001/XMLSchema}short" />
 *       &lt;attribute name="writeFunction" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param3" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param4" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param5" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param6" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fanucVariable")
public class FanucVariable
    extends Variable
    implements ToString
{

    /**
     * Required in the schema, but as a String it is null until set; equals and hashCode both
     * handle that null.
     */
    @XmlAttribute(name = "function", required = true)
    protected String function;
    /**
     * A primitive short, so it can never be null and reads 0 when no value has been set; an unset
     * path and an explicit 0 cannot be told apart in equals, hashCode or the printed text.
     */
    @XmlAttribute(name = "path", required = true)
    protected short path;
    /**
     * Optional; stays null when the XML omits the attribute.
     */
    @XmlAttribute(name = "writeFunction")
    protected String writeFunction;
    /**
     * The six positional parameters are optional and independent: any mix of them may be null, and
     * each one is compared, hashed and printed on its own.
     */
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "param2")
    protected String param2;
    @XmlAttribute(name = "param3")
    protected String param3;
    @XmlAttribute(name = "param4")
    protected String param4;
    @XmlAttribute(name = "param5")
    protected String param5;
    @XmlAttribute(name = "param6")
    protected String param6;

    /**
     * Gets the value of the function property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFunction() {
        return function;
    }

    /**
     * Sets the value of the function property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFunction(String value) {
        this.function = value;
    }

    /**
     * Gets the value of the path property.
     * 
     */
    public short getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     */
    public void setPath(short value) {
        // No range check beyond the type itself, so values run from -32768 to 32767. A caller
        // holding an int must cast it, and the cast silently truncates out-of-range values.
        this.path = value;
    }

    /**
     * Gets the value of the writeFunction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteFunction() {
        return writeFunction;
    }

    /**
     * Sets the value of the writeFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteFunction(String value) {
        this.writeFunction = value;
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
     * Gets the value of the param5 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam5() {
        return param5;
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
     * Gets the value of the param6 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam6() {
        return param6;
    }

    /**
     * Sets the value of the param6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam6(String value) {
        this.param6 = value;
    }

    /**
     * Rejects null and non-FanucVariable arguments and returns true for the same instance.
     * Variable's equals must then agree before any local field is read.
     */
    public boolean equals(Object object) {
        if (!(object instanceof FanucVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final FanucVariable that = ((FanucVariable) object);
        {
            String lhsFunction;
            lhsFunction = this.getFunction();
            String rhsFunction;
            rhsFunction = that.getFunction();
            // Null-safe pattern repeated for every String field below: null equals only null,
            // otherwise String.equals decides. The first mismatch returns false without reading
            // later fields.
            if (lhsFunction!= null) {
                if (rhsFunction!= null) {
                    if (!lhsFunction.equals(rhsFunction)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsFunction!= null) {
                    return false;
                }
            }
        }
        {
            short lhsPath;
            lhsPath = this.getPath();
            short rhsPath;
            rhsPath = that.getPath();
            // path is primitive, so a plain numeric comparison suffices and no null handling is
            // needed.
            if (lhsPath!= rhsPath) {
                return false;
            }
        }
        {
            String lhsWriteFunction;
            lhsWriteFunction = this.getWriteFunction();
            String rhsWriteFunction;
            rhsWriteFunction = that.getWriteFunction();
            if (lhsWriteFunction!= null) {
                if (rhsWriteFunction!= null) {
                    if (!lhsWriteFunction.equals(rhsWriteFunction)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsWriteFunction!= null) {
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
                if (rhsParam1!= null) {
                    if (!lhsParam1.equals(rhsParam1)) {
                        return false;
                    }
                } else {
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
                if (rhsParam2!= null) {
                    if (!lhsParam2.equals(rhsParam2)) {
                        return false;
                    }
                } else {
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
                if (rhsParam3!= null) {
                    if (!lhsParam3.equals(rhsParam3)) {
                        return false;
                    }
                } else {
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
                if (rhsParam4!= null) {
                    if (!lhsParam4.equals(rhsParam4)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsParam4!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam5;
            lhsParam5 = this.getParam5();
            String rhsParam5;
            rhsParam5 = that.getParam5();
            if (lhsParam5!= null) {
                if (rhsParam5!= null) {
                    if (!lhsParam5.equals(rhsParam5)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsParam5!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam6;
            lhsParam6 = this.getParam6();
            String rhsParam6;
            rhsParam6 = that.getParam6();
            if (lhsParam6!= null) {
                if (rhsParam6!= null) {
                    if (!lhsParam6.equals(rhsParam6)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsParam6!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Seeds with 1 and mixes in Variable's hash. Then, for each of the nine fields in declaration
     * order, it multiplies by 31 and adds that field's contribution. Reordering the fields would
     * therefore change every hash.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31)+super.hashCode();
        currentHashCode *= 31;
        {
            String theFunction;
            theFunction = this.getFunction();
            // A null function adds nothing, but the multiply before it still applies.
            if (theFunction!= null) {
                currentHashCode += theFunction.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            short thePath;
            thePath = this.getPath();
            // The short is widened to int with its sign, so a path of -1 subtracts 1 and a path of
            // 3 adds 3. Example with a super hash of 0 and a null function: (1*31+0)*31=961, then
            // 961*31+3=29794.
            currentHashCode += thePath;
        }
        currentHashCode *= 31;
        {
            String theWriteFunction;
            theWriteFunction = this.getWriteFunction();
            if (theWriteFunction!= null) {
                currentHashCode += theWriteFunction.hashCode();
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
            String theParam5;
            theParam5 = this.getParam5();
            if (theParam5!= null) {
                currentHashCode += theParam5.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theParam6;
            theParam6 = this.getParam6();
            if (theParam6!= null) {
                currentHashCode += theParam6.hashCode();
            }
        }
        // Ten multiplications by 31 push the value past the int range, so it wraps around; the
        // wrapping is deterministic, so equal objects still produce equal hashes.
        return currentHashCode;
    }

    /**
     * Prints from the root with a null locator, using the shared JAXBToStringStrategy instance.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Brackets the field text with the strategy's start and end markers and returns the passed
     * buffer, so a parent's strategy can embed this object's text within its own.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Variable's fields print first, followed by the nine local fields in the same order as in
        // equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            String theFunction;
            theFunction = this.getFunction();
            strategy.appendField(locator, this, "function", buffer, theFunction);
        }
        {
            short thePath;
            thePath = this.getPath();
            // The short is handed to the strategy as a primitive, so an unset path appears with
            // the value 0 rather than as missing.
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            String theWriteFunction;
            theWriteFunction = this.getWriteFunction();
            strategy.appendField(locator, this, "writeFunction", buffer, theWriteFunction);
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            // Null parameters are still passed to the strategy, which decides how a null field is
            // shown.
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
            String theParam6;
            theParam6 = this.getParam6();
            strategy.appendField(locator, this, "param6", buffer, theParam6);
        }
        return buffer;
    }

}
