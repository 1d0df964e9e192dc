/*
 * Binds the sms element to an object carrying a recipient string and an enabled flag, both
 * declared as required attributes. equals and hashCode compare the two values field by field, and
 * toString renders them through the shared JAXB to-string strategy.
 */
package com.dranomex.weblogger.schema.xntf;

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
@XmlRootElement(name = "sms")
public class Sms implements ToString {

	/**
	 * Required in the mapping, but the Java field can still be null, which equals and hashCode
	 * both handle.
	 */
	@XmlAttribute(name = "to", required = true)
	protected String to;
	/**
	 * A primitive, so when the attribute is absent the field keeps its default of false.
	 */
	@XmlAttribute(name = "enabled", required = true)
	protected boolean enabled;

	/**
	 * Gets the value of the to property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getTo() {
		return to;
	}

	/**
	 * Sets the value of the to property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setTo(String value) {
		this.to = value;
	}

	/**
	 * Gets the value of the enabled property.
	 * 
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the value of the enabled property.
	 * 
	 */
	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Sms)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		final Sms that = ((Sms) object);
		{
			String lhsTo;
			lhsTo = this.getTo();
			String rhsTo;
			rhsTo = that.getTo();
			if (lhsTo != null) {
				if (rhsTo != null) {
					if (!lhsTo.equals(rhsTo)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsTo != null) {
					return false;
				}
			}
		}
		{
			boolean lhsEnabled;
			lhsEnabled = this.isEnabled();
			boolean rhsEnabled;
			rhsEnabled = that.isEnabled();
			// Primitive values compare directly, with no null case to handle.
			if (lhsEnabled != rhsEnabled) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Example: to null and enabled true give 1 * 31 = 31, then 31 * 31 = 961, plus 1231 =
		// 2192.
		int currentHashCode = 1;
		{
			currentHashCode *= 31;
			String theTo;
			theTo = this.getTo();
			if (theTo != null) {
				currentHashCode += theTo.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			boolean theEnabled;
			theEnabled = this.isEnabled();
			// 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
			currentHashCode += (theEnabled ? 1231 : 1237);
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

	@Override
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Start and end markers frame the fields, written into the caller's buffer, which is then
		// returned for chaining.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			String theTo;
			theTo = this.getTo();
			// A null recipient is handed to the strategy unchanged.
			strategy.appendField(locator, this, "to", buffer, theTo);
		}
		{
			boolean theEnabled;
			theEnabled = this.isEnabled();
			strategy.appendField(locator, this, "enabled", buffer, theEnabled);
		}
		return buffer;
	}

}
