/*
 * Maps the euromap63Variable XML type onto a JAXB bean that extends Variable with one required
 * string attribute, varName. equals, hashCode and the ToString methods each defer to Variable
 * first and then handle varName. Two instances are therefore equal only when both the inherited
 * state and varName match.
 */
package com.dranomex.weblogger.protocol.euromap63.schema.xmod;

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
 * <p>Java class for euromap63Variable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="euromap63Variable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="varName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "euromap63Variable")
public class Euromap63Variable
    extends Variable
    implements ToString
{

    /**
     * Marked required for the schema, yet null until unmarshalling or setVarName assigns it; the
     * methods below treat null as an ordinary value.
     */
    @XmlAttribute(name = "varName", required = true)
    protected String varName;

    /**
     * Gets the value of the varName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVarName() {
        return varName;
    }

    /**
     * Sets the value of the varName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVarName(String value) {
        this.varName = value;
    }

    /**
     * instanceof rejects null and other types, and the identity test short-circuits. Variable's
     * equals must then agree before varName is compared null-safely.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Euromap63Variable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final Euromap63Variable that = ((Euromap63Variable) object);
        {
            String lhsVarName;
            lhsVarName = this.getVarName();
            String rhsVarName;
            rhsVarName = that.getVarName();
            if (lhsVarName!= null) {
                if (rhsVarName!= null) {
                    if (!lhsVarName.equals(rhsVarName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsVarName!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With a super hash h and varName "ab" (hash 3105), the result is (1*31+h)*31+3105; with h=0
     * that gives 961+3105=4066. A null varName leaves (31+h)*31.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31)+super.hashCode();
        currentHashCode *= 31;
        {
            String theVarName;
            theVarName = this.getVarName();
            if (theVarName!= null) {
                currentHashCode += theVarName.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Prints from the root with a null locator and the shared strategy instance.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Emits the start marker, then Variable's fields plus varName through appendFields, then the
     * end marker. It returns the same buffer so callers can chain.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Calling super first keeps the inherited fields ahead of varName in the printed text.
        super.appendFields(locator, buffer, strategy);
        {
            String theVarName;
            theVarName = this.getVarName();
            strategy.appendField(locator, this, "varName", buffer, theVarName);
        }
        return buffer;
    }

}
