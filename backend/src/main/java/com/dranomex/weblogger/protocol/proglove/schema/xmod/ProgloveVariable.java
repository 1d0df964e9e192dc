/*
 * Maps a variable's optional command, writeCommand and idx XML attributes onto a subclass of
 * Variable. getWriteCommand returns "false" for an unset writeCommand. equals, hashCode and
 * toString read writeCommand through that getter, so an unset value and an explicit "false"
 * compare equal, hash alike and print the same. The field itself stays null, and so does the
 * marshalled XML. The other two fields are compared on their raw values, and Variable's own
 * equality, hash and fields are always taken into account first.
 */
package com.dranomex.weblogger.protocol.proglove.schema.xmod;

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
 * FIELD access binds the protected fields directly, so the "false" default in getWriteCommand
 * never reaches the marshalled XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "progloveVariable")
public class ProgloveVariable
    extends Variable
    implements ToString
{

    @XmlAttribute(name = "command")
    protected String command;
    @XmlAttribute(name = "writeCommand")
    protected String writeCommand;
    /**
     * Boxed so an absent attribute stays null instead of becoming 0.
     */
    @XmlAttribute(name = "idx")
    protected Integer idx;

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Returns "false" when the attribute was absent; the field keeps its null, so callers cannot
     * tell an unset value from an explicit "false" through this getter.
     */
    public String getWriteCommand() {
        if (writeCommand == null) {
            return "false";
        } else {
            return writeCommand;
        }
    }

    public void setWriteCommand(String value) {
        this.writeCommand = value;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer value) {
        this.idx = value;
    }

    /**
     * instanceof rejects null and other types before the cast; Variable's equality must hold
     * before the three fields are compared.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ProgloveVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final ProgloveVariable that = ((ProgloveVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Null-safe check: two nulls match, null against a value fails, otherwise
            // String.equals decides, case-sensitively.
            if (this.command!= null) {
                if (that.command!= null) {
                    if (!lhsCommand.equals(rhsCommand)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.command!= null) {
                    return false;
                }
            }
        }
        {
            // Compares getter results rather than raw fields, so an unset writeCommand on one side
            // and "false" on the other count as equal.
            String lhsWriteCommand;
            lhsWriteCommand = this.getWriteCommand();
            String rhsWriteCommand;
            rhsWriteCommand = that.getWriteCommand();
            if (lhsWriteCommand!= null) {
                if (rhsWriteCommand!= null) {
                    if (!lhsWriteCommand.equals(rhsWriteCommand)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (rhsWriteCommand!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsIdx;
            lhsIdx = this.getIdx();
            Integer rhsIdx;
            rhsIdx = that.getIdx();
            // Integer.equals compares numeric values, so two separately boxed 5s match even when
            // they are different objects.
            if (this.idx!= null) {
                if (that.idx!= null) {
                    if (!lhsIdx.equals(rhsIdx)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.idx!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same 31-based scheme as equals' field order. With superclass hash S, command and idx
        // null and writeCommand unset, the result is ((31 + S) * 31^2 + h) * 31, where h is the
        // hash of "false".
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            {
                String theCommand;
                theCommand = this.getCommand();
                if (this.command!= null) {
                    currentHashCode += theCommand.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                // Hashes the getter result, matching equals, so an unset value and "false"
                // contribute the same h and equal objects keep equal hashes.
                String theWriteCommand;
                theWriteCommand = this.getWriteCommand();
                if (theWriteCommand!= null) {
                    currentHashCode += theWriteCommand.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                Integer theIdx;
                theIdx = this.getIdx();
                if (this.idx!= null) {
                    currentHashCode += theIdx.hashCode();
                }
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXB strategy with a null locator; the output therefore shows writeCommand
     * as "false" when it is unset.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps appendFields between the strategy's start and end markers and returns the same buffer
     * it was given.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields come first, then command, writeCommand (via its defaulting getter) and
        // idx in that order.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theWriteCommand;
            theWriteCommand = this.getWriteCommand();
            strategy.appendField(locator, this, "writeCommand", buffer, theWriteCommand);
        }
        {
            Integer theIdx;
            theIdx = this.getIdx();
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        return buffer;
    }

}
