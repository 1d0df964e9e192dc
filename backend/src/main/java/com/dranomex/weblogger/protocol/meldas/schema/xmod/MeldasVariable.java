/*
 * Binds the meldasVariable XML type through JAXB as a Variable subclass whose fields map straight
 * to XML attributes, two of them required in the schema and the rest optional. The getters and
 * setters read and write the fields as stored, except getNccontrol, which turns an absent
 * nccontrol into 1. equals, hashCode and appendFields each handle the parent Variable first and
 * then the nine attributes in declared order; two nulls count as equal, and a null adds nothing to
 * the hash. toString renders through the jaxb2-basics ToString strategy, with append framing the
 * output and appendFields filling it.
 */
package com.dranomex.weblogger.protocol.meldas.schema.xmod;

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
 * <p>Classe Java per meldasVariable complex type.</p>
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.</p>
 * 
 * <pre>
 * &lt;complexType name="meldasVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="method" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nccontrol" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="param0" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param3" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param4" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeEndpoint" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "meldasVariable")
public class MeldasVariable
    extends Variable
    implements ToString
{

    /**
     * Required in the schema, yet still null on a fresh instance until unmarshalling or setMethod
     * fills it; equals, hashCode and appendFields all accept that null.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    /**
     * Required like method and handled the same way when null.
     */
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Held as Integer rather than int so an absent attribute stays null and can be told apart from
     * an explicit value. getNccontrol maps that null to 1, while equals, hashCode and appendFields
     * map it to 0.
     */
    @XmlAttribute(name = "nccontrol")
    protected Integer nccontrol;
    /**
     * param0 through param4 are optional strings that stay null when absent from the XML. Each one
     * is compared, hashed and printed on its own, in slot order.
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
     * Optional and null when the attribute is absent, unlike endpoint, which the schema requires.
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
     * Recupera il valore della proprietà nccontrol.
     * 
     */
    public int getNccontrol() {
        // A missing attribute yields 1 here, so this getter cannot tell an unset nccontrol from an
        // explicit 1. equals, hashCode and appendFields test the field itself instead and use 0
        // for null.
        if (nccontrol == null) {
            return  1;
        } else {
            // Unboxes the stored Integer; the null check above keeps this from throwing.
            return nccontrol;
        }
    }

    /**
     * Imposta il valore della proprietà nccontrol.
     * 
     */
    public void setNccontrol(Integer value) {
        // Passing null clears the attribute. Afterward getNccontrol reports 1 again, and
        // marshalling leaves the attribute out.
        this.nccontrol = value;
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
     * Field-by-field equality: the other object must be a MeldasVariable, the inherited Variable
     * state must match, and then each attribute is compared, with null equal only to null.
     */
    public boolean equals(final Object object) {
        // instanceof is false for null, so equals(null) returns false without a separate check; an
        // instance of a subclass also passes this test.
        if (!(object instanceof MeldasVariable)) {
            return false;
        }
        // Identity shortcut, taken after the type test; it only skips work and does not change the
        // result.
        if (this == object) {
            return true;
        }
        // Delegates to Variable.equals first, so any difference in inherited state ends the
        // comparison before the local fields are read.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above has already passed.
        final MeldasVariable that = ((MeldasVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // The branches test the fields directly while the comparison uses the getter values,
            // which are the same strings here. Both null counts as equal and exactly one null as
            // unequal; otherwise String.equals decides, so case matters.
            if (this.method!= null) {
                if (that.method!= null) {
                    if (!lhsMethod.equals(rhsMethod)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.method != null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            // Same null rule as method: a required attribute that is still unset compares equal
            // only to another unset one.
            if (this.endpoint!= null) {
                if (that.endpoint!= null) {
                    if (!lhsEndpoint.equals(rhsEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.endpoint != null) {
                    return false;
                }
            }
        }
        {
            // Unlike getNccontrol, an unset field becomes 0 here. Example: this.nccontrol null and
            // that.nccontrol 0 gives 0 == 0, so they match. This null and that 1 gives 0 != 1, so
            // they differ, even though both getters return 1.
            int lhsNccontrol;
            if (this.nccontrol!= null) {
                lhsNccontrol = this.getNccontrol();
            } else {
                lhsNccontrol = 0;
            }
            int rhsNccontrol;
            if (that.nccontrol!= null) {
                rhsNccontrol = that.getNccontrol();
            } else {
                rhsNccontrol = 0;
            }
            if (lhsNccontrol!= rhsNccontrol) {
                return false;
            }
        }
        {
            // The five param slots are compared position by position, so param0 "a" never matches
            // param1 "a".
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if (this.param0 != null) {
                if (that.param0 != null) {
                    if (!lhsParam0 .equals(rhsParam0)) {
                        return false;
                    }
                } else {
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
                if (that.param1 != null) {
                    if (!lhsParam1 .equals(rhsParam1)) {
                        return false;
                    }
                } else {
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
                if (that.param2 != null) {
                    if (!lhsParam2 .equals(rhsParam2)) {
                        return false;
                    }
                } else {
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
                if (that.param3 != null) {
                    if (!lhsParam3 .equals(rhsParam3)) {
                        return false;
                    }
                } else {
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
                if (that.param4 != null) {
                    if (!lhsParam4 .equals(rhsParam4)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param4 != null) {
                    return false;
                }
            }
        }
        {
            // writeEndpoint follows the same null-equals-only-null rule as the other strings.
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                if (that.writeEndpoint!= null) {
                    if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.writeEndpoint != null) {
                    return false;
                }
            }
        }
        // Reached only when the parent state and all nine attributes match.
        return true;
    }

    /**
     * Kept consistent with equals: it mixes the same fields in the same order and uses 0 for a
     * null nccontrol, the value equals substitutes, so objects that equals accepts get the same
     * hash.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Folds in Variable.hashCode, so the parent's fields feed the hash just as super.equals
        // feeds the comparison.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // Each field first multiplies the running value by 31, even when it is null and adds
            // nothing, so a field's position changes the result; int overflow wraps silently.
            // Example: with super.hashCode() as h and method "a" (hash 97), this block leaves (31
            // + h) * 31 + 97.
            currentHashCode  *= 31;
            String theMethod;
            theMethod = this.getMethod();
            if (this.method!= null) {
                currentHashCode += theMethod.hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (this.endpoint!= null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            // Using 0 for null matches equals, which treats an unset nccontrol and an explicit 0
            // as equal.
            currentHashCode  *= 31;
            int theNccontrol;
            if (this.nccontrol!= null) {
                theNccontrol = this.getNccontrol();
            } else {
                theNccontrol = 0;
            }
            currentHashCode += theNccontrol;
        }
        {
            // A null param adds nothing after the multiply, and "" also adds 0 because
            // "".hashCode() is 0. So null and "" hash alike, although equals still tells them
            // apart.
            currentHashCode  *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (this.param0 != null) {
                currentHashCode += theParam0 .hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (this.param1 != null) {
                currentHashCode += theParam1 .hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theParam2;
            theParam2 = this.getParam2();
            if (this.param2 != null) {
                currentHashCode += theParam2 .hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theParam3;
            theParam3 = this.getParam3();
            if (this.param3 != null) {
                currentHashCode += theParam3 .hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theParam4;
            theParam4 = this.getParam4();
            if (this.param4 != null) {
                currentHashCode += theParam4 .hashCode();
            }
        }
        {
            currentHashCode  *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }
        // Wrapped int; negative results are possible after overflow and are valid hash codes.
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance and a fresh buffer on each call, passing a
     * null locator for the top-level object.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * appendStart and appendEnd wrap whatever appendFields writes. The method returns the same
     * buffer it was given, so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes the inherited Variable fields before this class's own, in declaration order. Nulls go
     * to the strategy as they are, except nccontrol.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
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
            // Prints 0 for an unset nccontrol, matching equals rather than getNccontrol, which
            // would report 1.
            int theNccontrol;
            if (this.nccontrol!= null) {
                theNccontrol = this.getNccontrol();
            } else {
                theNccontrol = 0;
            }
            strategy.appendField(locator, this, "nccontrol", buffer, theNccontrol);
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
            // Last field written, so writeEndpoint appears at the end of the rendered text.
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        return buffer;
    }

}
