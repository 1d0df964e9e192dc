/*
 * Holds one variable entry for the penta namespace as a JAXB-bound subtype of Variable, carrying
 * three required string attributes named method, endpoint and parsingCommand. JAXB reads and
 * writes the fields directly under field access, and the accessors only store and return the
 * strings without trimming or validation. equals, hashCode and the toString chain each start from
 * the Variable superclass and then handle the three strings in one fixed order, so any new
 * attribute must be added to all of them together.
 */
package com.dranomex.weblogger.protocol.penta.schema.xmod;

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
 * <p>Java class for pentaVariable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pentaVariable")
public class PentaVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required in the binding, yet as a plain String it stays null on a fresh instance or
     * when never set, and equals and hashCode below allow for that null.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Kept as an opaque string; this class never interprets or parses its contents.
     */
    @XmlAttribute(name = "parsingCommand", required = true)
    protected String parsingCommand;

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
     * Gets the value of the parsingCommand property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParsingCommand() {
        return parsingCommand;
    }

    /**
     * Sets the value of the parsingCommand property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParsingCommand(String value) {
        this.parsingCommand = value;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so null and any object that is not a PentaVariable return
        // false before the identity shortcut.
        if (!(object instanceof PentaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The Variable superclass must report equality before any penta attribute is compared.
        if (!super.equals(object)) {
            return false;
        }
        final PentaVariable that = ((PentaVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-aware, case-sensitive match: both null is equal, exactly one null is not,
            // otherwise String.equals decides; the same rule repeats for endpoint and
            // parsingCommand.
            if (lhsMethod!= null) {
                if (rhsMethod == null) {
                    return false;
                }
                if (!lhsMethod.equals(rhsMethod)) {
                    return false;
                }
            } else {
                if (rhsMethod != null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            // Strings that differ only in letter case or whitespace make the two objects unequal.
            if (lhsEndpoint!= null) {
                if (rhsEndpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (rhsEndpoint != null) {
                    return false;
                }
            }
        }
        {
            String lhsParsingCommand;
            lhsParsingCommand = this.getParsingCommand();
            String rhsParsingCommand;
            rhsParsingCommand = that.getParsingCommand();
            if (lhsParsingCommand!= null) {
                if (rhsParsingCommand == null) {
                    return false;
                }
                if (!lhsParsingCommand.equals(rhsParsingCommand)) {
                    return false;
                }
            } else {
                if (rhsParsingCommand != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain seeded with 1 and the superclass hash, then the three
        // strings in equals order, with null adding 0. Example with super hash 0, method "A" and
        // the other two null: 1*31+0=31, 31*31+65=1026, 1026*31=31806, 31806*31=985986.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            String theMethod;
            theMethod = this.getMethod();
            // A null method adds 0, matching equals where two null methods are equal.
            currentHashCode = ((currentHashCode* 31)+((theMethod!= null)?theMethod.hashCode():0));
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            currentHashCode = ((currentHashCode* 31)+((theEndpoint!= null)?theEndpoint.hashCode():0));
        }
        {
            String theParsingCommand;
            theParsingCommand = this.getParsingCommand();
            currentHashCode = ((currentHashCode* 31)+((theParsingCommand!= null)?theParsingCommand.hashCode():0));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB toString strategy with no locator, since this object is the root
        // being printed.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append writes the start marker, the fields and the end marker into the same buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets a caller embed this object's text in a larger structure through its own locator and
     * buffer; the buffer is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written before the penta attributes, so they lead the
        // output.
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
            String theParsingCommand;
            theParsingCommand = this.getParsingCommand();
            // A null string is handed to the strategy as null; the field label is the Java name,
            // matching the attribute name here.
            strategy.appendField(locator, this, "parsingCommand", buffer, theParsingCommand);
        }
        return buffer;
    }

}
