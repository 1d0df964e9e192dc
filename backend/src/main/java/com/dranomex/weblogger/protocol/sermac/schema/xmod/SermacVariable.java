package com.dranomex.weblogger.protocol.sermac.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * propOrder names only identifier because it is the single child element. All the other fields are
 * attributes and have no order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sermacVariable", propOrder = { "identifier" })
public class SermacVariable extends Variable implements ToString {

	@XmlAttribute(name = "command", required = true)
	protected String command;
	@XmlAttribute(name = "parsing", required = true)
	protected String parsing;
	@XmlAttribute(name = "writevariables")
	protected String writevariables;
	// writeField is a boxed Boolean, so an absent attribute stays null and is kept apart from
	// false.
	@XmlAttribute(name = "writeField")
	protected Boolean writeField;

	// This field has no annotation, so under FIELD access it maps to repeated child elements named
	// "identifier".
	protected List<Identifier> identifier;

	/**
	 * Gets the value of the identifier property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the identifier property.
	 * </p>
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getIdentifier().add(newItem);
	 * </pre>
	 *
	 * </p>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Identifier }
	 *
	 *
	 */
	public List<Identifier> getIdentifier() {
		// The list is created on first access, so this getter never returns null. Callers get the
		// live list, not a copy.
		if (identifier == null) {
			identifier = new ArrayList<>();
		}
		return this.identifier;
	}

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

	/**
	 * Gets the value of the parsing property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getParsing() {
		return parsing;
	}

	/**
	 * Sets the value of the parsing property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setParsing(String value) {
		this.parsing = value;
	}

	/**
	 * Gets the value of the writevariables property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getWritevariables() {
		return writevariables;
	}

	/**
	 * Sets the value of the writevariables property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setWritevariables(String value) {
		this.writevariables = value;
	}

	/**
	 * Gets the value of the writeField property.
	 *
	 * @return possible object is {@link Boolean }
	 *
	 */
	public Boolean isWriteField() {
		return writeField;
	}

	/**
	 * Sets the value of the writeField property.
	 *
	 * @param value
	 *            allowed object is {@link Boolean }
	 *
	 */
	public void setWriteField(Boolean value) {
		this.writeField = value;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof SermacVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		if (!super.equals(object)) {
			return false;
		}
		SermacVariable that = (SermacVariable) object;
		{
			List<Identifier> lhsIdentifier;
			// A null list and an empty list are treated alike, so an untouched object equals one
			// whose list was only created by a getter call. The raw field is checked here so that
			// comparing does not allocate a list.
			lhsIdentifier = ((this.identifier == null) || this.identifier.isEmpty()) ? null : this.getIdentifier();
			List<Identifier> rhsIdentifier;
			rhsIdentifier = ((that.identifier == null) || that.identifier.isEmpty()) ? null : that.getIdentifier();
			if (lhsIdentifier != null) {
				if (rhsIdentifier != null) {
					// List equality is order-sensitive: the same identifiers in a different order
					// compare unequal.
					if (!lhsIdentifier.equals(rhsIdentifier)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsIdentifier != null) {
					return false;
				}
			}
		}
		{
			String lhsCommand;
			lhsCommand = this.getCommand();
			String rhsCommand;
			rhsCommand = that.getCommand();
			if (this.command != null) {
				if (that.command != null) {
					if (!lhsCommand.equals(rhsCommand)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (that.command != null) {
					return false;
				}
			}
		}
		{
			String lhsParsing;
			lhsParsing = this.getParsing();
			String rhsParsing;
			rhsParsing = that.getParsing();
			if (this.parsing != null) {
				if (that.parsing != null) {
					if (!lhsParsing.equals(rhsParsing)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (that.parsing != null) {
					return false;
				}
			}
		}
		{
			String lhsWritevariables;
			lhsWritevariables = this.getWritevariables();
			String rhsWritevariables;
			rhsWritevariables = that.getWritevariables();
			if (this.writevariables != null) {
				if (that.writevariables != null) {
					if (!lhsWritevariables.equals(rhsWritevariables)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (that.writevariables != null) {
					return false;
				}
			}
		}
		{
			Boolean lhsWriteField;
			lhsWriteField = this.isWriteField();
			Boolean rhsWriteField;
			rhsWriteField = that.isWriteField();
			if (this.writeField != null) {
				if (that.writeField != null) {
					if (!lhsWriteField.equals(rhsWriteField)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (that.writeField != null) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode = ((currentHashCode * 31) + super.hashCode());
		{
			currentHashCode *= 31;
			List<Identifier> theIdentifier;
			// Empty and null collapse to the same hash, matching the rule in equals.
			theIdentifier = ((this.identifier == null) || this.identifier.isEmpty()) ? null : this.getIdentifier();
			if (theIdentifier != null) {
				currentHashCode += theIdentifier.hashCode();
			}
		}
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
			String theParsing;
			theParsing = this.getParsing();
			if (this.parsing != null) {
				currentHashCode += theParsing.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theWritevariables;
			theWritevariables = this.getWritevariables();
			if (this.writevariables != null) {
				currentHashCode += theWritevariables.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			Boolean theWriteField;
			theWriteField = this.isWriteField();
			if (this.writeField != null) {
				currentHashCode += theWriteField.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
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
		super.appendFields(locator, buffer, strategy);
		{
			List<Identifier> theIdentifier;
			// An empty list prints the same as an absent one.
			theIdentifier = ((this.identifier == null) || this.identifier.isEmpty()) ? null : this.getIdentifier();
			strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
		}
		{
			String theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		{
			String theParsing;
			theParsing = this.getParsing();
			strategy.appendField(locator, this, "parsing", buffer, theParsing);
		}
		{
			String theWritevariables;
			theWritevariables = this.getWritevariables();
			strategy.appendField(locator, this, "writevariables", buffer, theWritevariables);
		}
		{
			Boolean theWriteField;
			theWriteField = this.isWriteField();
			strategy.appendField(locator, this, "writeField", buffer, theWriteField);
		}
		return buffer;
	}

}
