/*
 * Binds a parameter XML element whose name, value and description are all carried as attributes,
 * with no child content. Field-level access means JAXB reads and writes the protected fields
 * directly, so the getters and setters serve application code only. equals and hashCode compare
 * and hash the same three strings in the same order, which keeps them consistent for use in sets
 * and as map keys. toString routes through append and appendFields to build text with
 * JAXBToStringStrategy.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "parameter")
public class Parameter implements ToString{
	
	/**
	 * required = true marks the attribute as mandatory in the schema sense only; the field can
	 * still be null, and every comparison below handles that.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "value", required = true)
	protected String value;
	@XmlAttribute(name = "description")
	protected String description;
	
	
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	
	public String getValue() {
		return value;
	}

	
	public void setValue(String value) {
		this.value = value;
	}

	
	public String getDescription() {
		return description;
	}

	
	public void setDescription(String value) {
		this.description = value;
	}
	
	/**
	 * The instanceof test comes first, so a null argument returns false; each attribute is then
	 * compared null-safely, with two nulls counting as equal and the first mismatch returning at
	 * once.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Parameter)) {
			return (false);
		}
		if (this == object) {
			return (true);
		}
		Parameter that = ((Parameter) object);
		// Read name
		String lhsName = this.getName();
		String rhsName = that.getName();
		if (lhsName != null) {
			if (rhsName == null) {
				return (false);
			}
			if (!lhsName.equals(rhsName)) {
				return (false);
			}
		} else
			if (rhsName != null) {
				return (false);
			}
		// Read value
		String lhsValue = this.getValue();
		String rhsValue = that.getValue();
		if (lhsValue != null) {
			if (rhsValue == null) {
				return (false);
			}
			if (!lhsValue.equals(rhsValue)) {
				return (false);
			}
		} else
			if (rhsValue != null) {
				return (false);
			}
		// Read description
		String lhsDescription = this.getDescription();
		String rhsDescription = that.getDescription();
		if (lhsDescription != null) {
			if (rhsDescription == null) {
				return (false);
			}
			if (!lhsDescription.equals(rhsDescription)) {
				return (false);
			}
		} else
			if (rhsDescription != null) {
				return (false);
			}
		return (true);
	}

	/**
	 * Starts at 1 and multiplies by 31 before adding each field's hash, with a null field adding
	 * 0; for name "a" (hash 97) and the other two null, the result is ((31 + 97) * 31) * 31 =
	 * 123008. Equal objects always get equal hashes because exactly the fields compared in equals
	 * are read here.
	 */
	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode *= 31;
		// Read name
		String theName = this.getName();
		if (theName != null) {
			currentHashCode += theName.hashCode();
		}
		currentHashCode *= 31;
		// Read value
		String theValue = this.getValue();
		if (theValue != null) {
			currentHashCode += theValue.hashCode();
		}
		currentHashCode *= 31;
		// Read description
		String theDescription = this.getDescription();
		if (theDescription != null) {
			currentHashCode += theDescription.hashCode();
		}
		return (currentHashCode);
	}

	/**
	 * Passes a null locator because this object is printed on its own, not as part of a larger
	 * tree.
	 */
	public String toString() {
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return (buffer.toString());
	}

	/**
	 * Wraps the field text in the strategy's start and end output and returns the same buffer, so
	 * calls can be chained.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return (buffer);
	}

	/**
	 * Fields are written in the order name, value, description, with nulls handed to the strategy
	 * unchanged.
	 */
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			// Append name
			String theName = this.getName();
			strategy.appendField(locator, this, "name", buffer, theName);
		}
		{
			// Append value
			String theValue = this.getValue();
			strategy.appendField(locator, this, "value", buffer, theValue);
		}
		{
			// Append description
			String theDescription = this.getDescription();
			strategy.appendField(locator, this, "description", buffer, theDescription);
		}
		return (buffer);
	}

}
