/*
 * Maps a CEIA device variable to XML through JAXB, adding four attributes to the inherited
 * variable: the command to send for a read, an optional command to send afterwards, an array index
 * and a position within the returned data. Its equality, hashing and string form each start from
 * the superclass result and then add these four fields in the same order. Two instances therefore
 * match only when the inherited state and all four values agree. Any new attribute must be added
 * to equals, hashCode and appendFields together to keep them consistent.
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
 * FIELD access makes JAXB read and write the protected fields directly, so the getters and setters
 * below play no part in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ceiaVariable")
public class CeiaVariable extends Variable implements ToString {

    /**
     * Marked required for the XML schema; commandAfter, index and position are optional and stay
     * null when their attributes are missing.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    @XmlAttribute(name = "commandAfter")
    protected String commandAfter;
    /**
     * Boxed Integer rather than int, so a missing attribute stays null and is told apart from zero
     * in equals, hashCode and the string form.
     */
    @XmlAttribute(name = "index")
    protected Integer index;
    @XmlAttribute(name = "position")
    protected Integer position;
    
    /**
     * The command to be sent to the device read.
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
     * The command to be sent after reading.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommandAfter() {
        return commandAfter;
    }

    /**
     * Sets the value of the commandAfter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommandAfter(String value) {
        this.commandAfter = value;
    }

    /**
     * Indice del vettore
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIndex(Integer value) {
        this.index = value;
    }

    /**
     * Local position of data returned value.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * Sets the value of the position property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPosition(Integer value) {
        this.position = value;
    }

    /**
     * The instanceof test comes first, so a null argument or an object of another type returns
     * false before the identity check is reached.
     */
    public boolean equals(Object object) {
        if (!(object instanceof CeiaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before the four local ones, and any difference there ends
        // the comparison.
        if (!super.equals(object)) {
            return false;
        }
        CeiaVariable that = ((CeiaVariable) object);
        {
            // Each block below applies the same null-safe rule: two nulls match, a null against a
            // value does not, and two values match only through their own equals.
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
            String lhsCommandAfter;
            lhsCommandAfter = this.getCommandAfter();
            String rhsCommandAfter;
            rhsCommandAfter = that.getCommandAfter();
            if (lhsCommandAfter!= null) {
                if (rhsCommandAfter == null) {
                    return false;
                }
                if (!lhsCommandAfter.equals(rhsCommandAfter)) {
                    return false;
                }
            } else {
                if (rhsCommandAfter!= null) {
                    return false;
                }
            }
        }
        {
            // Integer.equals compares numeric value, so two separate Integer objects both holding
            // 3 count as equal here.
            Integer lhsIndex;
            lhsIndex = this.getIndex();
            Integer rhsIndex;
            rhsIndex = that.getIndex();
            if (lhsIndex!= null) {
                if (rhsIndex == null) {
                    return false;
                }
                if (!lhsIndex.equals(rhsIndex)) {
                    return false;
                }
            } else {
                if (rhsIndex!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsPosition;
            lhsPosition = this.getPosition();
            Integer rhsPosition;
            rhsPosition = that.getPosition();
            if (lhsPosition!= null) {
                if (rhsPosition == null) {
                    return false;
                }
                if (!lhsPosition.equals(rhsPosition)) {
                    return false;
                }
            } else {
                if (rhsPosition!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts at 1 and folds in the superclass hash. For each field it then multiplies by 31 and
     * adds that field's hash, and a null field adds nothing. With a superclass hash of 0 and all
     * four fields null, the result is 1*31+0 = 31, then multiplied by 31 four more times, giving
     * 28629151; int overflow simply wraps.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Mixing in super.hashCode() keeps the hash consistent with equals, which also requires
        // super.equals to hold.
        currentHashCode = (currentHashCode * 31)+ super.hashCode();
        {
            currentHashCode *= 31;
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theCommandAfter;
            theCommandAfter = this.getCommandAfter();
            if (theCommandAfter!= null) {
                currentHashCode += theCommandAfter.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theIndex;
            theIndex = this.getIndex();
            if (theIndex!= null) {
                currentHashCode += theIndex.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer thePosition;
            thePosition = this.getPosition();
            if (thePosition!= null) {
                currentHashCode += thePosition.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Builds the text with the shared JAXB strategy and no locator, leaving the layout to append.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * The strategy writes the start and end markers around whatever appendFields produces, and the
     * same buffer is returned so an enclosing object can keep appending to it.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, so the output lists inherited values before
        // command, commandAfter, index and position; null values are handed to the strategy
        // unchanged.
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
            strategy.appendField(locator, this, "position", buffer, thePosition);
        }
        return buffer;
    }

}
