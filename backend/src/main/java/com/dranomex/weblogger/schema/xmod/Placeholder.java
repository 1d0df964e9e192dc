/*
 * Binds a placeholder element carried entirely in three attributes: a mandatory placeholder
 * string, and optional value and description strings. Because field access is set, JAXB fills and
 * reads the protected fields directly during marshalling. equals checks the three strings
 * null-safely in declaration order, and hashCode folds the same three strings so that equal
 * objects share a hash. toString builds its text through append and appendFields with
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
@XmlRootElement(name = "placeholder")
public class Placeholder implements ToString {
	
	/**
	 * The field and its XML attribute share the name placeholder; the required flag affects the
	 * schema view, not Java, so an object built in code can leave it null.
	 */
	@XmlAttribute(name = "placeholder", required = true)
	protected String placeholder;
	/**
	 * Optional attribute; when it is absent from the XML, the field stays null.
	 */
	@XmlAttribute(name = "value")
	protected String value;
	@XmlAttribute(name = "description")
	protected String description;

	
	public String getPlaceholder() {
		return placeholder;
	}

	
	public void setPlaceholder(String value) {
		this.placeholder = value;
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
	 * Any Placeholder, including a subclass instance, passes the instanceof test; values are then
	 * compared with String.equals, so differences in case or whitespace make objects unequal.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Placeholder)) {
			return (false);
		}
		if (this == object) {
			return (true);
		}
		Placeholder that = ((Placeholder) object);
		// Read placeholder
		String lhsPlaceholder = this.getPlaceholder();
		String rhsPlaceholder = that.getPlaceholder();
		if (lhsPlaceholder != null) {
			if (rhsPlaceholder == null) {
				return (false);
			}
			if (!lhsPlaceholder.equals(rhsPlaceholder)) {
				return (false);
			}
		} else
			if (rhsPlaceholder != null) {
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
	 * Worked example: placeholder "x" (hash 120), value "y" (hash 121) and a null description give
	 * ((31 + 120) * 31 + 121) * 31 = (4681 + 121) * 31 = 148862.
	 */
	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode *= 31;
		// Read placeholder
		String thePlaceholder = this.getPlaceholder();
		if (thePlaceholder != null) {
			currentHashCode += thePlaceholder.hashCode();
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
	 * Uses a fresh buffer on each call, so repeated calls do not accumulate text.
	 */
	public String toString() {
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return (buffer.toString());
	}

	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return (buffer);
	}

	/**
	 * Fields are written in the order placeholder, value, description; null values are passed as
	 * they are, and the strategy decides how they appear.
	 */
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			// Append placeholder
			String thePlaceholder = this.getPlaceholder();
			strategy.appendField(locator, this, "placeholder", buffer, thePlaceholder);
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
