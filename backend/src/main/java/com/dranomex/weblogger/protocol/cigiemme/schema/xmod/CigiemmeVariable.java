package com.dranomex.weblogger.protocol.cigiemme.schema.xmod;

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
 * <p>Java class for cigiemmeVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="cigiemmeVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" />
 *       &lt;attribute name="parameter" />
 *       &lt;attribute name="commandParam" />
 *       &lt;attribute name="type" />
 *       &lt;attribute name="index" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cigiemmeVariable")
public class CigiemmeVariable
    extends Variable
    implements ToString
{

    /**
     * Every attribute here is optional, so any field may be null after unmarshalling. Only index
     * hides that behind a default.
     */
    @XmlAttribute(name = "command")
    protected String command;
    @XmlAttribute(name = "parameter")
    protected String parameter;
    @XmlAttribute(name = "commandParam")
    protected String commandParam;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "index")
    protected Integer index;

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
     * Gets the value of the parameter property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * Sets the value of the parameter property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setParameter(String value) {
        this.parameter = value;
    }

    /**
     * Gets the value of the commandParam property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getCommandParam() {
        return commandParam;
    }

    /**
     * Sets the value of the commandParam property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setCommandParam(String value) {
        this.commandParam = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return
     *     the index, or 0 if it is not set
     *     
     */
    public int getIndex() {
        // A null index reads as 0, so callers cannot tell an absent index from an explicit 0. No
        // getter in this class exposes that difference.
        if (index == null) {
            return  0;
        } else {
            return index;
        }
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
        // Null is accepted and clears the attribute, after which getIndex reads 0 again.
        this.index = value;
    }

    /**
     * Equality covers the inherited Variable state plus all five attributes. hashCode must stay in
     * step with any change made here.
     */
    @Override
    public boolean equals(Object object) {
        // This returns false for null too, since instanceof is false for null, so the cast below
        // cannot fail.
        if (!(object instanceof CigiemmeVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared by Variable first, and a mismatch there stops the
        // comparison early.
        if (!super.equals(object)) {
            return (false);
        }
        final CigiemmeVariable that = ((CigiemmeVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Two nulls are equal, and null against a value is unequal. Otherwise String.equals
            // decides, case-sensitively.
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
            String lhsParameter;
            lhsParameter = this.getParameter();
            String rhsParameter;
            rhsParameter = that.getParameter();
            if (this.parameter!= null) {
                if (that.parameter == null) {
                    return false;
                }
                if (!lhsParameter.equals(rhsParameter)) {
                    return false;
                }
            } else {
                if (that.parameter!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCommandParam;
            lhsCommandParam = this.getCommandParam();
            String rhsCommandParam;
            rhsCommandParam = that.getCommandParam();
            if (this.commandParam!= null) {
                if (that.commandParam == null) {
                    return false;
                }
                if (!lhsCommandParam.equals(rhsCommandParam)) {
                    return false;
                }
            } else {
                if (that.commandParam!= null) {
                    return false;
                }
            }
        }
        {
            String lhsType;
            lhsType = this.getType();
            String rhsType;
            rhsType = that.getType();
            if (this.type!= null) {
                if (that.type == null) {
                    return false;
                }
                if (!lhsType.equals(rhsType)) {
                    return false;
                }
            } else {
                if (that.type!= null) {
                    return false;
                }
            }
        }
        {
            int lhsIndex;
            // An unset index counts as 0, so a variable with no index equals one whose index is 0.
            // hashCode and toString apply the same default, which keeps equal objects hashing
            // alike.
            lhsIndex = ((this.index!= null)?this.getIndex(): 0);
            int rhsIndex;
            rhsIndex = ((that.index!= null)?that.getIndex(): 0);
            if (lhsIndex!= rhsIndex) {
                return false;
            }
        }
        return true;
    }

    /**
     * With command, parameter, commandParam and type null, a parent hash h and index 5, the result
     * is (31 + h) * 31^5 + 5 = (31 + h) * 28629151 + 5, with int overflow wrapping.
     */
    @Override
    public int hashCode() {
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
            // The multiply runs even for a null field, so each value's position among the
            // attributes affects the hash.
            currentHashCode *= 31;
            String theParameter;
            theParameter = this.getParameter();
            if (this.parameter!= null) {
                currentHashCode += theParameter.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theCommandParam;
            theCommandParam = this.getCommandParam();
            if (this.commandParam!= null) {
                currentHashCode += theCommandParam.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theType;
            theType = this.getType();
            if (this.type!= null) {
                currentHashCode += theType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theIndex;
            theIndex = ((this.index!= null)?this.getIndex(): 0);
            // The int is added directly, which gives the same number as Integer.hashCode would for
            // the boxed value.
            currentHashCode += theIndex;
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // It uses the shared JAXB strategy with a null locator because this object is the root of
        // the printed output.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Start and end markers wrap appendFields. Subclasses extend the output by overriding
     * appendFields rather than this method.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed first, then these five in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theParameter;
            theParameter = this.getParameter();
            strategy.appendField(locator, this, "parameter", buffer, theParameter);
        }
        {
            String theCommandParam;
            theCommandParam = this.getCommandParam();
            strategy.appendField(locator, this, "commandParam", buffer, theCommandParam);
        }
        {
            String theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            int theIndex;
            theIndex = ((this.index!= null)?this.getIndex(): 0);
            // An unset index is printed as 0, so the text does not show whether the attribute was
            // present.
            strategy.appendField(locator, this, "index", buffer, theIndex);
        }
        return buffer;
    }

}
