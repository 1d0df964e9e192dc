/*
 * Adds three attributes to the base Variable: command, writeCommand and idx, bound from XML
 * attributes of the same names through JAXB field access. equals, hashCode and toString each run
 * the base class part first, then these three fields in the same order, so the three methods stay
 * consistent with one another. All of them read writeCommand through its getter, so an unset value
 * behaves exactly like the text "false".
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
 * Estensione della variabile di base con parametri specifici per la gestione Proglove
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "progloveVariable")
public class ProgloveVariable extends Variable implements ToString {
	
	/**
	 * Comando da utilizzare in lettura
	 */
	@XmlAttribute(name = "command")
	protected String command;
	/**
	 * Comando da utilizzare in scrittura (Opzionale)
	 */
	@XmlAttribute(name = "writeCommand")
	protected String writeCommand;
	
	/**
	 * Variable index.
	 */
	@XmlAttribute(name = "idx")
	protected Integer idx;

	/**
	 * Gets the value of the command property.
	 * 
	 * @return the command 
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Sets the value of the command property.
	 * 
	 * @param value the command to set
	 */
	public void setCommand(String value) {
		this.command = value;
	}

	/**
	 * Gets the value of the writeCommand property, "false" when not set.
	 * 
	 * @return the writeCommand 
	 */
	public String getWriteCommand() {
		// The default makes an absent writeCommand attribute read as "false".
		if (writeCommand == null) {
			return "false";
		} else {
			return writeCommand;
		}
	}

	/**
	 * Sets the value of the writeCommand property.
	 * 
	 * @param value the writeCommand to set
	 */
	public void setWriteCommand(String value) {
		this.writeCommand = value;
	}

	/**
	 * Gets the value of the idx property.
	 * 
	 * @return the idx
	 */
	public Integer getIdx() {
		return idx;
	}

	/**
	 * Sets the value of the idx property.
	 * 
	 * @param value the idx to set
	 */
	public void setIdx(Integer value) {
		this.idx = value;
	}

	@Override
	public boolean equals(Object object) {
		// The type check comes first, so null or any other class is unequal before identity is
		// checked.
		if (!(object instanceof ProgloveVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Base fields must match before the Proglove fields are compared.
		if (!super.equals(object)) {
			return false;
		}
		ProgloveVariable that = ((ProgloveVariable) object);
		{
			String lhsCommand;
			lhsCommand = (this.getCommand());
			String rhsCommand;
			rhsCommand = (that.getCommand());
			// Two null commands count as equal; one null and one set do not.
			if (lhsCommand != null) {
				if (rhsCommand == null) {
					return false;
				}
				if (!lhsCommand.equals(rhsCommand)) {
					return false;
				}
			} else {
				if (rhsCommand != null) {
					return false;
				}
			}
		}
		{
			String lhsWriteCommand;
			// Because the getter is used, a variable with no writeCommand equals one whose
			// writeCommand is "false".
			lhsWriteCommand = this.getWriteCommand();
			String rhsWriteCommand;
			rhsWriteCommand = that.getWriteCommand();
			if (lhsWriteCommand != null) {
				if (rhsWriteCommand == null) {
					return false;
				}
				if (!lhsWriteCommand.equals(rhsWriteCommand)) {
					return false;
				}
			} else {
				if (rhsWriteCommand != null) {
					return false;
				}
			}
		}
		{
			Integer lhsIdx;
			lhsIdx = this.getIdx();
			Integer rhsIdx;
			rhsIdx = that.getIdx();
			// idx is compared with Integer.equals, so values match by number, not by object
			// identity.
			if (lhsIdx != null) {
				if (rhsIdx == null) {
					return false;
				}
				if (!lhsIdx.equals(rhsIdx)) {
					return false;
				}
			} else {
				if (rhsIdx != null) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int currentHashCode = 1;
		// Each field step multiplies by 31 and adds the field's hash, with null adding 0. For base
		// hash h, with command and idx null, the result is (((31 + h) * 31) * 31 +
		// "false".hashCode()) * 31.
		currentHashCode = ((currentHashCode* 31)+ super.hashCode());
		{
			currentHashCode = (currentHashCode * 31);
			String theCommand;
			theCommand = (this.getCommand());
			if (theCommand != null) {
				currentHashCode += theCommand.hashCode();
			}
		}
		{
			currentHashCode = (currentHashCode * 31);
			String theWriteCommand;
			theWriteCommand = this.getWriteCommand();
			if (theWriteCommand!= null) {
				currentHashCode += theWriteCommand.hashCode();
			}
		}
		{
			currentHashCode = (currentHashCode * 31);
			Integer theIdx;
			theIdx = this.getIdx();
			if (theIdx!= null) {
				currentHashCode += theIdx.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		// Delegates to append with no locator, so the text is built from the JAXB strategy's start
		// marker, fields and end marker.
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	@Override
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Base fields are written before command, writeCommand and idx, matching the order used by
		// equals and hashCode.
		super.appendFields(locator, buffer, strategy);
		{
			String theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		{
			String theWriteCommand;
			theWriteCommand = this.getWriteCommand();
			// Shows "false" when writeCommand was never set.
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
