/*
 * Extends the shared Variable type with three optional XML attributes: command, writeCommand and
 * idx. JAXB reads and writes these straight from the fields, so an absent attribute leaves its
 * field null. Equality, hashing and the text form each start from the Variable part through super.
 * They then take the three fields in one fixed order, always through the getters. So the
 * writeCommand default of "false" counts the same as an explicit "false" in all three. Instances
 * come from the package's ObjectFactory or from unmarshalling, and the setters may be called in
 * any order.
 */
package com.dranomex.weblogger.protocol.ngc.schema.xmod;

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
 * Infos about an NGC module variable
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ngcVariable")
public class NgcVariable extends Variable implements ToString {

    /**
     * With field access, the annotation on each field decides the attribute name, and an absent
     * attribute leaves the field null.
     */
    @XmlAttribute(name = "command")
    protected String command;
    /**
     * Kept as a String rather than a boolean; a null here is reported as "false" by
     * getWriteCommand.
     */
    @XmlAttribute(name = "writeCommand")
    protected String writeCommand;
    /**
     * Boxed so that an absent idx attribute stays null instead of becoming 0.
     */
    @XmlAttribute(name = "idx")
    protected Integer idx;

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the writeCommand property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteCommand() {
        // Substitutes "false" for an unset attribute, so callers never get null here. An explicit
        // "false" and an unset value read back the same.
        if (writeCommand == null) {
            return "false";
        } else {
            return writeCommand;
        }
    }

    /**
     * Sets the value of the writeCommand property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteCommand(String value) {
        this.writeCommand = value;
    }

    /**
     * Gets the value of the idx property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIdx() {
        return idx;
    }

    /**
     * Sets the value of the idx property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIdx(Integer value) {
        this.idx = value;
    }

    public boolean equals(Object object) {
        // Runs before the cast, so a null or foreign argument returns false instead of throwing.
        if (!(object instanceof NgcVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match first; only then are this class's three
        // attributes compared.
        if (!super.equals(object)) {
            return false;
        }
        NgcVariable that = ((NgcVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            if (lhsCommand!= null) {
                if (rhsCommand == null) {
                    return false;
                }
                if (!lhsCommand.equals(rhsCommand)) {
                    return false;
                }
            } else {
                if (rhsCommand!= null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteCommand;
            // Reads through the getter, so an unset writeCommand compares as "false". One object
            // holding null and another holding "false" are therefore equal.
            lhsWriteCommand = this.getWriteCommand();
            String rhsWriteCommand;
            rhsWriteCommand = that.getWriteCommand();
            if (lhsWriteCommand!= null) {
                if (rhsWriteCommand == null) {
                    return false;
                }
                if (!lhsWriteCommand.equals(rhsWriteCommand)) {
                    return false;
                }
            } else {
                if (rhsWriteCommand!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsIdx;
            // idx has no default, so null matches only null. Integer.equals compares values, so
            // two separately boxed 3s are equal.
            lhsIdx = this.getIdx();
            Integer rhsIdx;
            rhsIdx = that.getIdx();
            if (lhsIdx!= null) {
                if (rhsIdx == null) {
                    return false;
                }
                if (!lhsIdx.equals(rhsIdx)) {
                    return false;
                }
            } else {
                if (rhsIdx!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Seeds with 31 plus the Variable hash. Each field then folds in as hash = hash*31 +
        // fieldHash, and int overflow wraps silently.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        currentHashCode *= 31;
        {
            String theCommand;
            theCommand = this.getCommand();
            // A null command adds 0, the same as an empty string, since "".hashCode() is 0; equals
            // still tells the two apart.
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theWriteCommand;
            // Uses the getter to stay consistent with equals, so an unset writeCommand contributes
            // "false".hashCode().
            theWriteCommand = this.getWriteCommand();
            if (theWriteCommand!= null) {
                currentHashCode += theWriteCommand.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer theIdx;
            theIdx = this.getIdx();
            if (theIdx!= null) {
                currentHashCode += theIdx.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // A null locator marks this object as the root of the text form.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start, fields and end must run in this order to produce the enclosing form. append is
        // also the entry point when this object is printed inside another.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written first, then command, writeCommand and idx.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theWriteCommand;
            theWriteCommand = this.getWriteCommand();
            // Prints "false" for an unset writeCommand, as the getter does.
            strategy.appendField(locator, this, "writeCommand", buffer, theWriteCommand);
        }
        {
            Integer theIdx;
            theIdx = this.getIdx();
            // A null idx is handed to the strategy as is, and the strategy decides how to render
            // it.
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        return buffer;
    }

}
