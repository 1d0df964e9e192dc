/*
 * Maps a JAXB complex type that extends Variable with four more XML attributes, read and written
 * straight through the fields because field access is chosen. equals, hashCode and toString each
 * defer to the Variable base first and then handle the four local fields in a fixed order:
 * command, commandAfter, index, position. Text output goes through JAXBToStringStrategy: toString
 * starts append, append wraps appendFields in start and end markers, and appendFields writes the
 * inherited fields before the local ones.
 */
package com.dranomex.weblogger.protocol.ceia.schema.xmod;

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
 * <p>Java class for ceiaVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ceiaVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" use="required" />
 *       &lt;attribute name="commandAfter" />
 *       &lt;attribute name="index" />
 *       &lt;attribute name="position" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ceiaVariable")
public class CeiaVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required in the binding, yet the field is a plain nullable String, so equals,
     * hashCode and toString all still handle a null command.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    @XmlAttribute(name = "commandAfter")
    protected String commandAfter;
    /**
     * Boxed Integer rather than int, so an absent attribute stays null instead of becoming 0, and
     * equals treats null and 0 as different values.
     */
    @XmlAttribute(name = "index")
    protected Integer index;
    @XmlAttribute(name = "position")
    protected Integer position;

    /**
     * Gets the value of the command property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the commandAfter property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getCommandAfter() {
        return commandAfter;
    }

    /**
     * Sets the value of the commandAfter property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setCommandAfter(String value) {
        this.commandAfter = value;
    }

    /**
     * Gets the value of the index property.
     *
     * @return
     * possible object is
     * {@link Integer }
     *
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     * @param value
     * allowed object is
     * {@link Integer }
     *
     */
    public void setIndex(Integer value) {
        this.index = value;
    }

    /**
     * Gets the value of the position property.
     *
     * @return
     * possible object is
     * {@link Integer }
     *
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * Sets the value of the position property.
     *
     * @param value
     * allowed object is
     * {@link Integer }
     *
     */
    public void setPosition(Integer value) {
        this.position = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also returns false for a null argument, and it runs before the cast
        // further down.
        if (!(object instanceof CeiaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match before any local field is compared; the four
        // blocks below add to that check and do not replace it.
        if (!super.equals(object)) {
            return (false);
        }
        final CeiaVariable that = ((CeiaVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // The null-aware pattern used for every field: both null counts as a match, exactly
            // one null fails, and otherwise equals decides. The non-null check is on the field,
            // while the values compared come from the getters.
            if (this.command != null) {
                if (that.command == null) {
                    return false;
                }
                if (!lhsCommand.equals(rhsCommand)) {
                    return false;
                }
            } else {
                if (that.command!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCommandAfter;
            lhsCommandAfter = this.getCommandAfter();
            String rhsCommandAfter;
            rhsCommandAfter = that.getCommandAfter();
            if (this.commandAfter!= null) {
                if (that.commandAfter== null) {
                    return false;
                }
                if (!lhsCommandAfter.equals(rhsCommandAfter)) {
                    return false;
                }
            } else {
                if (that.commandAfter!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsIndex;
            lhsIndex = this.getIndex();
            Integer rhsIndex;
            rhsIndex = that.getIndex();
            // Integer.equals compares the int values, so two separate boxed 5s match while null
            // and 5 do not.
            if (this.index != null) {
                if (that.index == null) {
                    return false;
                }
                if (!lhsIndex.equals(rhsIndex)) {
                    return false;
                }
            } else {
                if (that.index!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsPosition;
            lhsPosition = this.getPosition();
            Integer rhsPosition;
            rhsPosition = that.getPosition();
            if (this.position!= null) {
                if (that.position == null) {
                    return false;
                }
                if (!lhsPosition.equals(rhsPosition)) {
                    return false;
                }
            } else {
                if (that.position!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 31-based running hash. Start at 1, fold in super.hashCode, then for each field multiply
        // by 31 and add that field's hash, with a null field adding nothing. Example:
        // super.hashCode of 0 and all four fields null gives 1*31+0 = 31, then 31*31*31*31*31 =
        // 28629151. Because every field multiplies even when it is null, moving a field to a
        // different slot changes the result. Overflow wraps silently in int.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            String theCommand;
            theCommand = this.getCommand();
            if (this.command != null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theCommandAfter;
            theCommandAfter = this.getCommandAfter();
            if (this.commandAfter!= null) {
                currentHashCode += theCommandAfter.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theIndex;
            theIndex = this.getIndex();
            // Integer.hashCode is the int value itself. For example, index 7 adds exactly 7 after
            // the multiply by 31.
            if (this.index != null) {
                currentHashCode += theIndex.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer thePosition;
            thePosition = this.getPosition();
            if (this.position!= null) {
                currentHashCode += thePosition.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // A single shared strategy instance is used, so every call formats text the same way.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The locator is null because this object is the root of the output rather than a nested
        // property.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Start marker, fields, end marker, in that order. Returns the same buffer it was given so
     * calls can be chained, and a parent object can print this one nested by passing its own
     * locator.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so they come before command, commandAfter, index and
        // position in the text.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theCommandAfter;
            theCommandAfter = this.getCommandAfter();
            strategy.appendField(locator, this, "commandAfter", buffer, theCommandAfter);
        }
        {
            Integer theIndex;
            theIndex = this.getIndex();
            strategy.appendField(locator, this, "index", buffer, theIndex);
        }
        {
            Integer thePosition;
            thePosition = this.getPosition();
            // Each field is passed to the strategy even when null. How a missing value looks in
            // the output is left to the strategy.
            strategy.appendField(locator, this, "position", buffer, thePosition);
        }
        return buffer;
    }

}
