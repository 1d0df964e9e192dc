/*
 * Adds one string attribute to the shared base variable type, and JAXB reads and writes it
 * straight from the field. Equality, hashing and the text form each run the base class step first
 * and then fold in this attribute. Two instances therefore match only when both the base state and
 * the attribute agree.
 */
package com.dranomex.weblogger.protocol.mx5.schema.xmod;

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
 * <p>Java class for mx5Variable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="mx5Variable">
 *   <complexContent>
 *     <extension base="variable">
 *       <attribute name="ascii" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mx5Variable")
public class Mx5Variable
    extends Variable
    implements ToString
{

    /**
     * The schema marks this required, but it is a plain reference and stays null until it is
     * unmarshalled or set; equals and hashCode both accept null.
     */
    @XmlAttribute(name = "ascii", required = true)
    protected String ascii;

    /**
     * Gets the value of the ascii property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAscii() {
        return ascii;
    }

    /**
     * Sets the value of the ascii property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAscii(String value) {
        this.ascii = value;
    }

    public boolean equals(Object object) {
        // The type test comes first, so a null argument or any other type returns false before the
        // cast below can fail.
        if (!(object instanceof Mx5Variable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Base fields are compared before the local one, so a difference there ends the check
        // without reading ascii.
        if (!super.equals(object)) {
            return false;
        }
        final Mx5Variable that = ((Mx5Variable) object);
        {
            String lhsascii;
            lhsascii = this.getAscii();
            String rhsascii;
            rhsascii = that.getAscii();
            // Null matches only null, and a non-null value must match by String.equals, so an
            // empty string and null differ.
            if (lhsascii!= null) {
                if (rhsascii!= null) {
                    if (!lhsascii.equals(rhsascii)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsascii!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Seeds with 31 plus the base hash, then multiplies by 31 and adds the ascii hash, or 0
        // when it is null; e.g. base hash 5 and ascii "a" (hash 97) give (31+5)*31+97 = 1213.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode = (currentHashCode* 31);
            String theAscii;
            theAscii = this.getAscii();
            if (theAscii!= null) {
                currentHashCode += theAscii.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Each call fills a fresh buffer using the shared JAXB strategy, so the text shows the
        // fields as they are at the time of the call.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The parent's fields are written first, so they come before ascii in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String theAscii;
            theAscii = this.getAscii();
            strategy.appendField(locator, this, "ascii", buffer, theAscii);
        }
        return buffer;
    }

}
