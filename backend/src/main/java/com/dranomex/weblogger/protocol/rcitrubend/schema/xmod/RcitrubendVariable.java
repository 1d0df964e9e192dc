/*
 * A JAXB-bound variable that adds one string attribute, command, to the fields it inherits from
 * Variable. equals, hashCode and toString each handle the inherited fields through the superclass
 * first and then command, so the three stay consistent.
 */
package com.dranomex.weblogger.protocol.rcitrubend.schema.xmod;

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
 * Java class for the rcitrubendVariable complex type: the script (command) that computes
 * the value from the data read from the machine.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rcitrubendVariable")
public class RcitrubendVariable
    extends Variable
    implements ToString
{

    /**
     * Field access is used, so JAXB reads and writes this field directly rather than through the
     * getter and setter.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * The instanceof test comes first, so null or a different type gives false. Inherited fields
     * are compared through super.equals, and two null commands count as equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof RcitrubendVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final RcitrubendVariable that = ((RcitrubendVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            if (lhsCommand!= null) {
                if (rhsCommand!= null) {
                    if (!lhsCommand.equals(rhsCommand)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCommand!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The result is (31 + super hash) * 31 + command hash. A null command adds 0, so with a super
     * hash of h and no command the result is (31 + h) * 31.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * A null locator marks this object as the root of the printed text.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Inherited fields are printed first, then command; a null command is printed through the
     * strategy rather than skipped.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        return buffer;
    }

}
