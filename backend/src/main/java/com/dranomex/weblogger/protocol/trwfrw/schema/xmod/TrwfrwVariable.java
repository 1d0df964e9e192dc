package com.dranomex.weblogger.protocol.trwfrw.schema.xmod;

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
 * Java class for trwfrwVariable complex type
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="trwfrwVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trwfrwVariable")
public class TrwfrwVariable extends Variable implements ToString {

	/**
	 * Required in the schema but not enforced here: command is null until set or read. Every
	 * method below treats null as an ordinary value.
	 */
	@XmlAttribute(name = "command", required = true)
	protected String command;

	/**
	 * Gets the value of the command property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Sets the value of the command property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCommand(String value) {
		this.command = value;
	}

	public boolean equals(Object object) {
		if (!(object instanceof TrwfrwVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited state must match, as Variable.equals decides, before command is compared.
		if (!super.equals(object)) {
			return false;
		}
		final TrwfrwVariable that = ((TrwfrwVariable) object);
		{
			String lhsCommand;
			lhsCommand = this.getCommand();
			String rhsCommand;
			rhsCommand = that.getCommand();
			// Two null commands are equal, and a null never equals a set command. Set values
			// compare case-sensitively through String.equals.
			if (lhsCommand != null) {
				if (rhsCommand == null) {
					return false;
				}
				if (!lhsCommand.equals(rhsCommand)) {
					return false;
				}
			} else if (rhsCommand != null) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int currentHashCode = 1;
		// Variable's hash seeds the result, then command is folded in after a multiply by 31,
		// wrapping on overflow.
		currentHashCode = currentHashCode * 31 + super.hashCode();
		{
			currentHashCode *= 31;
			String theCommand;
			theCommand = this.getCommand();
			// A null command adds nothing after the multiply.
			if (theCommand != null) {
				currentHashCode += theCommand.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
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

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields print first; command is passed even when null.
		super.appendFields(locator, buffer, strategy);
		{
			String theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		return buffer;
	}
}
