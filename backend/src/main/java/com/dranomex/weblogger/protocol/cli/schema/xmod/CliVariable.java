/*
 * Holds one variable definition read from or written to XML, extending the shared Variable type
 * with three string attributes: command, commandParam and parsingCommand. JAXB fills the fields
 * directly, and the getters and setters pass values through unchanged. equals, hashCode and
 * toString each let Variable handle its own state first, then add the three attributes in the same
 * fixed order. Keep the three methods in step whenever an attribute is added or removed.
 */
package com.dranomex.weblogger.protocol.cli.schema.xmod;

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
 * With field access, JAXB reads and writes the protected fields themselves, so any logic added to
 * the getters or setters is bypassed during marshalling and unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cliVariable")
public class CliVariable
    extends Variable
    implements ToString
{

    /**
     * The field is marked required, yet it is null until set, for example after the no-argument
     * constructor that ObjectFactory calls. equals, hashCode and toString all accept null here.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    /**
     * Optional attribute that stays null when the XML leaves it out.
     */
    @XmlAttribute(name = "commandParam")
    protected String commandParam;
    @XmlAttribute(name = "parsingCommand", required = true)
    protected String parsingCommand;

    /**
     * Recupera il valore della proprietÓ command.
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
     * Imposta il valore della proprietÓ command.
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
     * Recupera il valore della proprietÓ commandParam.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommandParam() {
        return commandParam;
    }

    /**
     * Imposta il valore della proprietÓ commandParam.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommandParam(String value) {
        this.commandParam = value;
    }

    /**
     * Recupera il valore della proprietÓ parsingCommand.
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
     * Imposta il valore della proprietÓ parsingCommand.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParsingCommand(String value) {
        this.parsingCommand = value;
    }

    /**
     * The type test comes first, so a null argument or any object that is not a CliVariable
     * returns false. Then come the identity shortcut, Variable's own comparison, and each
     * attribute pair in turn.
     */
    public boolean equals(Object object) {
        if (!(object instanceof CliVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state must match before the attributes here are compared, and a mismatch there
        // ends the check early.
        if (!super.equals(object)) {
            return false;
        }
        final CliVariable that = ((CliVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Null-aware comparison: two nulls match, one null against a value does not, and two
            // values use String.equals, which is case-sensitive. The same pattern repeats for
            // commandParam and parsingCommand.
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
            String lhsCommandParam;
            lhsCommandParam = this.getCommandParam();
            String rhsCommandParam;
            rhsCommandParam = that.getCommandParam();
            if (lhsCommandParam!= null) {
                if (rhsCommandParam == null) {
                    return false;
                }
                if (!lhsCommandParam.equals(rhsCommandParam)) {
                    return false;
                }
            } else {
                if (rhsCommandParam!= null) {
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
                if (rhsParsingCommand!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Combines Variable's hash with each attribute using multiplier 31, counting a null attribute
     * as 0. Worked case: with all three attributes null and an inherited hash of s, the result is
     * (31 + s) * 31 * 31 * 31 = (31 + s) * 29791, wrapping on int overflow.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            String theCommand;
            theCommand = this.getCommand();
            // The multiply happens even for null, so the same text in command or in commandParam
            // lands at a different position and gives a different hash.
            currentHashCode *= 31;
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            String theCommandParam;
            theCommandParam = this.getCommandParam();
            currentHashCode *= 31;
            if (theCommandParam!= null) {
                currentHashCode += theCommandParam.hashCode();
            }
        }
        {
            String theParsingCommand;
            theParsingCommand = this.getParsingCommand();
            currentHashCode *= 31;
            if (theParsingCommand!= null) {
                currentHashCode += theParsingCommand.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Builds the text with the shared JAXBToStringStrategy and a null locator, so the locator path
     * starts at this object.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets a containing object embed this one in its own text: the strategy writes the opening,
     * the fields and the closing into the same buffer, which is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before command, commandParam and parsingCommand, the same
        // order equals and hashCode use.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theCommandParam;
            theCommandParam = this.getCommandParam();
            strategy.appendField(locator, this, "commandParam", buffer, theCommandParam);
        }
        {
            String theParsingCommand;
            theParsingCommand = this.getParsingCommand();
            strategy.appendField(locator, this, "parsingCommand", buffer, theParsingCommand);
        }
        return buffer;
    }

}
