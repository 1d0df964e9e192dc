/*
 * Holds one variable definition that JAXB binds to an XML complex type through field access. It
 * adds a required command string and optional start and stop bit positions to the inherited
 * Variable data. equals, hashCode and the text form each handle the superclass first. They then
 * take the three own fields in a fixed order: command, bitStart, bitStop. toString hands a JAXB
 * toString strategy to append, which wraps appendFields, so inherited fields always print before
 * these.
 */
package com.dranomex.weblogger.protocol.nissei.schema.xmod;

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
 * <p>Java class for nisseiVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nisseiVariable")
public class NisseiVariable
    extends Variable
    implements ToString
{

    /**
     * Stays null until set, and equals, hashCode and appendFields all accept a null command.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    /**
     * Boxed so that an absent attribute stays null rather than becoming 0; JAXB leaves null
     * attributes out when the object is written back to XML.
     */
    @XmlAttribute(name = "bitStart")
    protected Integer bitStart;
    /**
     * Optional like bitStart, and null when the attribute is absent.
     */
    @XmlAttribute(name = "bitStop")
    protected Integer bitStop;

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
     * Gets the value of the bitStart property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBitStart() {
        return bitStart;
    }

    /**
     * Sets the value of the bitStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBitStart(Integer value) {
        this.bitStart = value;
    }

    /**
     * Gets the value of the bitStop property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBitStop() {
        return bitStop;
    }

    /**
     * Sets the value of the bitStop property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBitStop(Integer value) {
        this.bitStop = value;
    }

    @Override
    public boolean equals(Object object) {
        // A null argument fails this test, so null returns false before the identity check runs.
        if (!(object instanceof NisseiVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited fields decide first; the own fields are compared only if those match.
        if (!super.equals(object)) {
            return false;
        }
        final NisseiVariable that = ((NisseiVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Two null commands match, one null and one set do not, and otherwise String.equals
            // decides, which is case sensitive.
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
        {
            Integer lhsBitStart;
            lhsBitStart = this.getBitStart();
            Integer rhsBitStart;
            rhsBitStart = that.getBitStart();
            if (lhsBitStart!= null) {
                if (rhsBitStart!= null) {
                    // Integer.equals compares values, so two separate boxes holding 300 match even
                    // though == on them could fail.
                    if (!lhsBitStart.equals(rhsBitStart)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBitStart!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsBitStop;
            lhsBitStop = this.getBitStop();
            Integer rhsBitStop;
            rhsBitStop = that.getBitStop();
            if (lhsBitStop!= null) {
                if (rhsBitStop!= null) {
                    if (!lhsBitStop.equals(rhsBitStop)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBitStop!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Starts at 1 and mixes in the inherited hash first; each field then multiplies by 31 and
        // adds its own hash. Example with an inherited hash of 0, null command, bitStart 3 and
        // null bitStop: 31, then 961, then 29791 plus 3 is 29794, then 923614.
        currentHashCode = ((currentHashCode * 31)+ super.hashCode());
        {
            // A null field still applies the multiply and only skips the add, so a null bitStart
            // and a bitStart of 0 give the same hash.
            currentHashCode *= 31;
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theBitStart;
            theBitStart = this.getBitStart();
            if (theBitStart!= null) {
                currentHashCode += theBitStart.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Integer theBitStop;
            theBitStop = this.getBitStop();
            if (theBitStop!= null) {
                currentHashCode += theBitStop.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Passes a null locator because no enclosing object path is tracked when the object prints
        // itself.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets an outer object place this one inside its own text: the strategy writes a start marker,
     * the fields and an end marker into the caller's buffer, which is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, final StringBuilder buffer, final ToStringStrategy strategy) {
        // Inherited fields go first so they print before command, bitStart and bitStop; null
        // values reach the strategy as they are.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            Integer theBitStart;
            theBitStart = this.getBitStart();
            strategy.appendField(locator, this, "bitStart", buffer, theBitStart);
        }
        {
            Integer theBitStop;
            theBitStop = this.getBitStop();
            strategy.appendField(locator, this, "bitStop", buffer, theBitStop);
        }
        return buffer;
    }

}
