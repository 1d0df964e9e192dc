package com.dranomex.weblogger.protocol.file.schema.xmod;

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
 * Java class for fileVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="fileVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="xmlType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="separator" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="property" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="commentFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="customMachineName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileVariable")
public class FileVariable extends Variable implements ToString {

	/**
	 * All six attributes are optional. A missing attribute stays null, and equals, hashCode and
	 * appendFields accept null for each of them.
	 */
	@XmlAttribute(name = "command")
	protected String command;
	@XmlAttribute(name = "xmlType")
	protected String xmlType;
	@XmlAttribute(name = "separator")
	protected String separator;
	@XmlAttribute(name = "property")
	protected String property;
	@XmlAttribute(name = "commentFormat")
	protected String commentFormat;
	@XmlAttribute(name = "customMachineName")
	protected String customMachineName;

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
	 * Gets the value of the xmlType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getXmlType() {
		return xmlType;
	}

	/**
	 * Sets the value of the xmlType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setXmlType(String value) {
		this.xmlType = value;
	}

	/**
	 * Gets the value of the separator property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * Sets the value of the separator property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSeparator(String value) {
		this.separator = value;
	}

	/**
	 * Gets the value of the property property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * Sets the value of the property property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProperty(String value) {
		this.property = value;
	}

	/**
	 * Gets the value of the commentFormat property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommentFormat() {
		return commentFormat;
	}

	/**
	 * Sets the value of the commentFormat property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCommentFormat(String value) {
		this.commentFormat = value;
	}

	/**
	 * Gets the value of the customMachineName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCustomMachineName() {
		return customMachineName;
	}

	/**
	 * Sets the value of the customMachineName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCustomMachineName(String value) {
		this.customMachineName = value;
	}

	/**
	 * Any new field must be added to equals, hashCode and appendFields alike, or equal objects may
	 * hash differently.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof FileVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// The inherited Variable fields are compared first. This class's own fields are checked
		// only when the superclass already agrees.
		if (!super.equals(object)) {
			return false;
		}
		final FileVariable that = ((FileVariable) object);
		{
			String lhsCommand;
			lhsCommand = this.getCommand();
			String rhsCommand;
			rhsCommand = that.getCommand();
			// Two nulls match. A null on only one side, or differing strings, makes the objects
			// unequal. The same pattern repeats for each field below.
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
			String lhsXmlType;
			lhsXmlType = this.getXmlType();
			String rhsXmlType;
			rhsXmlType = that.getXmlType();
			if (lhsXmlType != null) {
				if (rhsXmlType == null) {
					return false;
				}
				if (!lhsXmlType.equals(rhsXmlType)) {
					return false;
				}
			} else {
				if (rhsXmlType != null) {
					return false;
				}
			}
		}
		{
			String lhsSeparator;
			lhsSeparator = this.getSeparator();
			String rhsSeparator;
			rhsSeparator = that.getSeparator();
			if (lhsSeparator != null) {
				if (rhsSeparator == null) {
					return false;
				}
				if (!lhsSeparator.equals(rhsSeparator)) {
					return false;
				}
			} else {
				if (rhsSeparator != null) {
					return false;
				}
			}
		}
		{
			String lhsProperty;
			lhsProperty = this.getProperty();
			String rhsProperty;
			rhsProperty = that.getProperty();
			if (lhsProperty != null) {
				if (rhsProperty == null) {
					return false;
				}
				if (!lhsProperty.equals(rhsProperty)) {
					return false;
				}
			} else {
				if (rhsProperty != null) {
					return false;
				}
			}
		}
		{
			String lhsCommentFormat;
			lhsCommentFormat = this.getCommentFormat();
			String rhsCommentFormat;
			rhsCommentFormat = that.getCommentFormat();
			if (lhsCommentFormat != null) {
				if (rhsCommentFormat == null) {
					return false;
				}
				if (!lhsCommentFormat.equals(rhsCommentFormat)) {
					return false;
				}
			} else {
				if (rhsCommentFormat != null) {
					return false;
				}
			}
		}
		{
			String lhsCustomMachineName;
			lhsCustomMachineName = this.getCustomMachineName();
			String rhsCustomMachineName;
			rhsCustomMachineName = that.getCustomMachineName();
			if (lhsCustomMachineName != null) {
				if (rhsCustomMachineName == null) {
					return false;
				}
				if (!lhsCustomMachineName.equals(rhsCustomMachineName)) {
					return false;
				}
			} else {
				if (rhsCustomMachineName != null) {
					return false;
				}
			}
		}
		return true;
	}

	public int hashCode() {
		int currentHashCode = 1;
		// The superclass hash goes in first, then each field in declaration order, with a multiply
		// by 31 before each. A null field adds 0 but still shifts the total. Example: with
		// superclass hash h and all six fields null, the result is (31 + h) * 31^6, with 31^6 =
		// 887503681 and int overflow wrapping silently.
		currentHashCode = currentHashCode * 31 + super.hashCode();
		currentHashCode *= 31;
		String theCommand;
		theCommand = this.getCommand();
		if (theCommand != null) {
			currentHashCode += theCommand.hashCode();
		}
		currentHashCode *= 31;
		String theXmlType;
		theXmlType = this.getXmlType();
		if (theXmlType != null) {
			currentHashCode += theXmlType.hashCode();
		}
		currentHashCode *= 31;
		String theSeparator;
		theSeparator = this.getSeparator();
		if (theSeparator != null) {
			currentHashCode += theSeparator.hashCode();
		}
		currentHashCode *= 31;
		String theProperty;
		theProperty = this.getProperty();
		if (theProperty != null) {
			currentHashCode += theProperty.hashCode();
		}
		currentHashCode *= 31;
		String theCommentFormat;
		theCommentFormat = this.getCommentFormat();
		if (theCommentFormat != null) {
			currentHashCode += theCommentFormat.hashCode();
		}
		currentHashCode *= 31;
		String theCustomMachineName;
		theCustomMachineName = this.getCustomMachineName();
		if (theCustomMachineName != null) {
			currentHashCode += theCustomMachineName.hashCode();
		}
		return currentHashCode;
	}

	/**
	 * A null locator marks this object as the root of the printed tree.
	 */
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	public StringBuilder append(ObjectLocator locator, StringBuilder buffer,
			ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator,
			StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields are printed before this class's fields, within the single start and end
		// pair that append writes.
		super.appendFields(locator, buffer, strategy);
		{
			String theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		{
			String theXmlType;
			theXmlType = this.getXmlType();
			strategy.appendField(locator, this, "xmlType", buffer, theXmlType);
		}
		{
			String theSeparator;
			theSeparator = this.getSeparator();
			strategy.appendField(locator, this, "separator", buffer,
					theSeparator);
		}
		{
			String theProperty;
			theProperty = this.getProperty();
			strategy.appendField(locator, this, "property", buffer, theProperty);
		}
		{
			String theCommentFormat;
			theCommentFormat = this.getCommentFormat();
			strategy.appendField(locator, this, "commentFormat", buffer,
					theCommentFormat);
		}
		{
			String theCustomMachineName;
			theCustomMachineName = this.getCustomMachineName();
			strategy.appendField(locator, this, "customMachineName", buffer,
					theCustomMachineName);
		}
		return buffer;
	}

}
