/*
 * Binds a requiredParam element described wholly by attributes: a name, an optional value, a
 * customizable flag, a dataType and a description. Instances are the entries of the list kept by
 * PartProgramManager, whose equals and hashCode depend on the ones defined here. Those two methods
 * compare and hash all five attributes in declaration order. toString produces its text through
 * append and appendFields.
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
@XmlRootElement(name = "requiredParam")
public class RequiredParam implements ToString {
	
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "value")
	protected String value;
	/**
	 * A primitive boolean, so an attribute missing from the XML leaves it false rather than null;
	 * the attribute text is read as an xs:boolean, which accepts true, false, 1 or 0.
	 */
	@XmlAttribute(name = "customizable", required = true)
	protected boolean customizable;
	/**
	 * Kept as free text; nothing in this class checks it against a fixed set of types or against
	 * the value.
	 */
	@XmlAttribute(name = "dataType", required = true)
	protected String dataType;
	@XmlAttribute(name = "description", required = true)
	protected String description;

	
	public String getName() {
		return name;
	}

	
	public void setName(String value) {
		this.name = value;
	}

	
	public String getValue() {
		return value;
	}

	
	public void setValue(String value) {
		this.value = value;
	}

	
	public boolean isCustomizable() {
		return customizable;
	}

	
	public void setCustomizable(boolean value) {
		this.customizable = value;
	}

	
	public String getDataType() {
		return dataType;
	}

	
	public void setDataType(String value) {
		this.dataType = value;
	}

	
	public String getDescription() {
		return description;
	}

	
	public void setDescription(String value) {
		this.description = value;
	}
	
	/**
	 * Checks name and value, then the customizable flag with ==, then dataType and description,
	 * returning false at the first difference; two nulls in the same field count as equal.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof RequiredParam)) {
			return (false);
		}
		if (this == object) {
			return (true);
		}
		RequiredParam that = ((RequiredParam) object);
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
		// Read customizable
		boolean lhsCustomizable = this.isCustomizable();
		boolean rhsCustomizable = that.isCustomizable();
		if (lhsCustomizable != rhsCustomizable) {
			return (false);
		}
		// Read dataType
		String lhsDataType = this.getDataType();
		String rhsDataType = that.getDataType();
		if (lhsDataType != null) {
			if (rhsDataType == null) {
				return (false);
			}
			if (!lhsDataType.equals(rhsDataType)) {
				return (false);
			}
		} else
			if (rhsDataType != null) {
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
		// Read customizable
		boolean theCustomizable = this.isCustomizable();
		// Adds 1231 for true and 1237 for false, the same numbers Boolean.hashCode uses, so the
		// flag changes the hash even when every string is null. With all strings null and
		// customizable false, the result is (31 * 31 * 31 + 1237) * 31 * 31 = 31028 * 961 =
		// 29817908.
		currentHashCode += (theCustomizable?1231:1237);
		currentHashCode *= 31;
		// Read dataType
		String theDataType = this.getDataType();
		if (theDataType != null) {
			currentHashCode += theDataType.hashCode();
		}
		currentHashCode *= 31;
		// Read description
		String theDescription = this.getDescription();
		if (theDescription != null) {
			currentHashCode += theDescription.hashCode();
		}
		return (currentHashCode);
	}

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
	 * Appends all five attributes in declaration order; the boolean goes to the primitive boolean
	 * overload of appendField, not the object one.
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
			// Append customizable
			boolean theCustomizable = this.isCustomizable();
			strategy.appendField(locator, this, "customizable", buffer, theCustomizable);
		}
		{
			// Append dataType
			String theDataType = this.getDataType();
			strategy.appendField(locator, this, "dataType", buffer, theDataType);
		}
		{
			// Append description
			String theDescription = this.getDescription();
			strategy.appendField(locator, this, "description", buffer, theDescription);
		}
		return (buffer);
	}
}
