/*
 * Binds the notifications root element to an object holding an optional mail server setting and a
 * required groups element, in that order. JAXB reads and writes the protected fields directly, so
 * the setters are not called while unmarshalling. equals and hashCode compare both children
 * null-safely, and toString renders them through the shared JAXB to-string strategy by way of
 * append and appendFields.
 */
package com.dranomex.weblogger.schema.xntf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access binds the fields themselves rather than the getter and setter pairs, and propOrder
 * keeps mailserver ahead of groups when marshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mailserver", "groups" })
@XmlRootElement(name = "notifications")
public class Notifications implements ToString {

	// Not marked required, so it stays null when the element is absent from the input.
	protected Mailserver mailserver;
	// Declared required in the mapping, yet the setter accepts null, and equals, hashCode and
	// appendFields all tolerate a null value here.
	@XmlElement(required = true)
	protected Groups groups;

	/**
	 * Gets the value of the mailserver property.
	 * 
	 * @return possible object is {@link Mailserver }
	 */
	public Mailserver getMailserver() {
		return mailserver;
	}

	/**
	 * Sets the value of the mailserver property.
	 * 
	 * @param value allowed object is {@link Mailserver }
	 */
	public void setMailserver(Mailserver value) {
		this.mailserver = value;
	}

	/**
	 * Gets the value of the groups property.
	 * 
	 * @return possible object is {@link Groups }
	 */
	public Groups getGroups() {
		return groups;
	}

	/**
	 * Sets the value of the groups property.
	 * 
	 * @param value allowed object is {@link Groups }
	 */
	public void setGroups(Groups value) {
		this.groups = value;
	}

	@Override
	public boolean equals(Object object) {
		// The instanceof test also returns false for a null argument, so the cast below never sees
		// null.
		if (!(object instanceof Notifications)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		final Notifications that = ((Notifications) object);
		{
			Mailserver lhsMailserver;
			lhsMailserver = this.getMailserver();
			Mailserver rhsMailserver;
			rhsMailserver = that.getMailserver();
			// Two nulls count as equal, and a null on only one side makes the objects unequal.
			if (lhsMailserver != null) {
				if (rhsMailserver != null) {
					if (!lhsMailserver.equals(rhsMailserver)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsMailserver != null) {
					return false;
				}
			}
		}
		{
			Groups lhsGroups;
			lhsGroups = this.getGroups();
			Groups rhsGroups;
			rhsGroups = that.getGroups();
			if (lhsGroups != null) {
				if (rhsGroups != null) {
					if (!lhsGroups.equals(rhsGroups)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsGroups != null) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each child multiplies the running value by 31 and then adds its own hash, or nothing
		// when null, so with both children null the result is 1 * 31 * 31 = 961.
		int currentHashCode = 1;
		{
			currentHashCode *= 31;
			Mailserver theMailserver;
			theMailserver = this.getMailserver();
			if (theMailserver != null) {
				currentHashCode += theMailserver.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			Groups theGroups;
			theGroups = this.getGroups();
			if (theGroups != null) {
				currentHashCode += theGroups.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		// Starts a fresh rendering with no locator, collected in a new buffer.
		append(null, buffer, strategy);
		return buffer.toString();
	}

	@Override
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// The strategy writes the opening and closing around the fields, and the caller's buffer
		// is filled and returned so nested objects can append into one shared buffer.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			Mailserver theMailserver;
			theMailserver = this.getMailserver();
			strategy.appendField(locator, this, "mailserver", buffer, theMailserver);
		}
		{
			Groups theGroups;
			theGroups = this.getGroups();
			strategy.appendField(locator, this, "groups", buffer, theGroups);
		}
		return buffer;
	}

}
