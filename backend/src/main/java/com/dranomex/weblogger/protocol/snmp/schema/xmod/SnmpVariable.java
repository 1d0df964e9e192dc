/*
 * Binds the snmpVariable XML type to a Java object that adds three string attributes to the fields
 * inherited from Variable: path and syntax, which are marked required, and the optional type. JAXB
 * reads and writes the fields directly because access is set to FIELD, so the getters and setters
 * serve application code and are not used by the binding. equals, hashCode and toString each defer
 * to Variable first and then handle path, syntax and type in that order. The same three fields
 * therefore drive equality, hashing and printing.
 */
package com.dranomex.weblogger.protocol.snmp.schema.xmod;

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
 * <p>
 * Java class for snmpVariable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snmpVariable")
public class SnmpVariable
        extends Variable
        implements ToString {

    /**
     * Required in the binding, yet the field can still be null on an object built in code, which
     * equals and hashCode allow for.
     */
    @XmlAttribute(name = "path", required = true)
    protected String path;

    @XmlAttribute(name = "syntax", required = true)
    protected String syntax;

    /**
     * Optional attribute, so the field stays null when the XML omits it.
     */
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the path property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPath(String value) {
        // Stores the value without checks, so null and empty strings are accepted as they are.
        this.path = value;
    }

    /**
     * Gets the value of the syntax property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSyntax() {
        return syntax;
    }

    /**
     * Sets the value of the syntax property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSyntax(String value) {
        this.syntax = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    @Override
    public boolean equals(Object object) {
        // This runs before the identity test, so null and objects of other types return false at
        // once, while subclasses of SnmpVariable pass.
        if (!(object instanceof SnmpVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited fields must match before any of the three local attributes are read.
        if (!super.equals(object)) {
            return false;
        }
        final SnmpVariable that = ((SnmpVariable) object);
        {
            // Null-safe comparison: two nulls count as equal, exactly one null does not, and
            // otherwise String.equals decides, case-sensitively. The syntax and type blocks below
            // follow the same rule.
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            if (lhsPath != null) {
                if (rhsPath == null) {
                    return false;
                }
                if (!lhsPath.equals(rhsPath)) {
                    return false;
                }
            } else {
                if (rhsPath != null) {
                    return false;
                }
            }
        }
        {
            String lhsSyntax;
            lhsSyntax = this.getSyntax();
            String rhsSyntax;
            rhsSyntax = that.getSyntax();
            if (lhsSyntax != null) {
                if (rhsSyntax == null) {
                    return false;
                }
                if (!lhsSyntax.equals(rhsSyntax)) {
                    return false;
                }
            } else {
                if (rhsSyntax != null) {
                    return false;
                }
            }
        }
        {
            String lhsType;
            lhsType = this.getType();
            String rhsType;
            rhsType = that.getType();
            if (lhsType != null) {
                if (rhsType == null) {
                    return false;
                }
                if (!lhsType.equals(rhsType)) {
                    return false;
                }
            } else {
                if (rhsType != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is seeded with 1 and folded with 31 at each step: the Variable hash first, then
        // path, syntax and type, in the same order that equals compares them.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // The multiply happens even when the field is null, which then adds 0. With super hash
            // h and all three attributes null, the result is (31 + h) * 29791, in int arithmetic
            // that wraps silently on overflow.
            currentHashCode *= 31;
            String thePath;
            thePath = this.getPath();
            if (thePath != null) {
                currentHashCode += thePath.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theSyntax;
            theSyntax = this.getSyntax();
            if (theSyntax != null) {
                currentHashCode += theSyntax.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theType;
            theType = this.getType();
            if (theType != null) {
                currentHashCode += theType.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB strategy instance and a null locator, because the printout starts
        // at this object rather than inside a parent.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Public so that a caller printing an enclosing object can pass its own locator and shared
        // buffer. The strategy's start and end markers frame the field list.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then path, syntax and type under their XML attribute
        // names. Null values go to the strategy unchanged.
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            String theSyntax;
            theSyntax = this.getSyntax();
            strategy.appendField(locator, this, "syntax", buffer, theSyntax);
        }
        {
            String theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        return buffer;
    }

}
