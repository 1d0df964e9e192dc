/*
 * Binds a partProgramManager element with an optional type attribute and a repeated requiredParam
 * child element whose entries are RequiredParam objects. The list has no setter: it is created on
 * the first call to getRequiredParam, and callers add or remove entries through the returned list,
 * which JAXB also fills while unmarshalling. equals, hashCode and the string output all treat a
 * never-created list and an empty list as the same absent value. So calling the getter alone does
 * not change how an object compares or prints.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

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
@XmlType(name = "", propOrder = { "requiredParam" })
@XmlRootElement(name = "partProgramManager")
public class PartProgramManager implements ToString{
	
	// Stays null until the getter or JAXB creates it; with field access and no annotation, it maps
	// to repeated requiredParam child elements in list order.
	protected List<RequiredParam> requiredParam;
	@XmlAttribute(name = "type")
	protected String type;
	
	// Returns the live list, not a copy, so changes made through it show up in later marshalling
	// and comparisons.
	public List<RequiredParam> getRequiredParam() {
		if (requiredParam == null) {
			requiredParam = new ArrayList<>();
		}
		return requiredParam;
	}

	
	public String getType() {
		return type;
	}

	
	public void setType(String value) {
		this.type = value;
	}
	
	public boolean equals(Object object) {
		if (!(object instanceof PartProgramManager)) {
			return (false);
		}
		if (this == object) {
			return (true);
		}
		PartProgramManager that = ((PartProgramManager) object);
		// Read requiredParam
		List<RequiredParam> lhsRequiredParam;
		// Reads the field directly instead of calling the getter so that comparing never creates a
		// list; an empty list is mapped to null. Non-empty lists are then compared element by
		// element, in order, through RequiredParam.equals.
		lhsRequiredParam = ((requiredParam != null)&&(!requiredParam.isEmpty()) ? this.getRequiredParam() : null);
		List<RequiredParam> rhsRequiredParam;
		rhsRequiredParam = ((that.requiredParam != null)&&(!that.requiredParam.isEmpty()) ? that.getRequiredParam() : null);
		if (lhsRequiredParam != null) {
			if (rhsRequiredParam == null) {
				return (false);
			}
			if (!lhsRequiredParam.equals(rhsRequiredParam)) {
				return (false);
			}
		} else
			if (rhsRequiredParam != null) {
				return (false);
			}
		// Read type
		String lhsType = this.getType();
		String rhsType = that.getType();
		if (lhsType != null) {
			if (rhsType == null) {
				return (false);
			}
			if (!lhsType.equals(rhsType)) {
				return (false);
			}
		} else
			if (rhsType != null) {
				return (false);
			}
		return (true);
	}

	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode *= 31;
		// Read requiredParam
		List<RequiredParam> theRequiredParam;
		// Applies the same empty-as-null rule as equals, so two objects that compare equal also
		// hash equal.
		theRequiredParam = ((requiredParam != null)&&(!requiredParam.isEmpty()) ? this.getRequiredParam() : null);
		if (theRequiredParam != null) {
			currentHashCode += theRequiredParam.hashCode();
		}
		currentHashCode *= 31;
		// Read type
		String theType = this.getType();
		if (theType != null) {
			currentHashCode += theType.hashCode();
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

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			// Append requiredParam
			List<RequiredParam> theRequiredParam;
			// An empty list is printed as null, matching the comparison rule above.
			theRequiredParam = ((requiredParam != null)&&(!requiredParam.isEmpty()) ? this.getRequiredParam() : null);
			strategy.appendField(locator, this, "requiredParam", buffer, theRequiredParam);
		}
		{
			// Append type
			String theType = this.getType();
			strategy.appendField(locator, this, "type", buffer, theType);
		}
		return (buffer);
	}
}
