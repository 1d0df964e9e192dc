/*
 * Binds a release element whose content is a sequence of child elements: major, minor, sourceFile,
 * user and a nested customization, in the order fixed by propOrder. The two version numbers are
 * Java ints that the schema types as unsignedShort, and the other fields are strings plus a
 * Customization object. equals and hashCode walk the same five fields in the same order and
 * delegate to Customization for the nested part. toString renders the fields through append and
 * appendFields.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * propOrder lists field names and sets the order of child elements on output; renaming a field
 * without updating it makes JAXB refuse the class when a context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "major", "minor", "sourceFile", "user","customization" })
@XmlRootElement(name = "release")
public class Release implements ToString {
	// When validated, the schema type limits major to 0 through 65535, but the int field itself
	// accepts any value; a missing element leaves it at 0.
	@XmlSchemaType(name = "unsignedShort")
	protected int major;
	@XmlSchemaType(name = "unsignedShort")
	protected int minor;
	// With field access and no annotation, this and the next two fields each map to a child
	// element named after the field; a missing element leaves the field null.
	protected String sourceFile;
	protected String user;
	protected Customization customization;
	
	
	public int getMajor() {
		return major;
	}

	/**
	 * Sets the value of the major property.
	 * 
	 */
	public void setMajor(int value) {
		this.major = value;
	}

	/**
	 * Gets the value of the minor property.
	 * 
	 */
	public int getMinor() {
		return minor;
	}

	
	public void setMinor(int value) {
		this.minor = value;
	}

	
	public String getSourceFile() {
		return sourceFile;
	}

	
	public void setSourceFile(String value) {
		this.sourceFile = value;
	}

	
	public String getUser() {
		return user;
	}

	
	public void setUser(String value) {
		this.user = value;
	}

	
	public Customization getCustomization() {
		return customization;
	}

	
	public void setCustomization(Customization value) {
		this.customization = value;
	}
	
	// Checks the version numbers first with plain int comparison, then the strings and the nested
	// customization null-safely; the last check rests on Customization.equals, so that class's own
	// rules decide the nested part.
	public boolean equals(Object object) {
		if (!(object instanceof Release)) {
			return (false);
		}
		if (this == object) {
			return (true);
		}
		Release that = ((Release) object);
		// Read major
		int lhsMajor = this.getMajor();
		int rhsMajor = that.getMajor();
		if (lhsMajor != rhsMajor) {
			return (false);
		}
		// Read minor
		int lhsMinor = this.getMinor();
		int rhsMinor = that.getMinor();
		if (lhsMinor != rhsMinor) {
			return (false);
		}
		// Read sourceFile
		String lhsSourceFile = this.getSourceFile();
		String rhsSourceFile = that.getSourceFile();
		if (lhsSourceFile != null) {
			if (rhsSourceFile == null) {
				return (false);
			}
			if (!lhsSourceFile.equals(rhsSourceFile)) {
				return (false);
			}
		} else
			if (rhsSourceFile != null) {
				return (false);
			}
		// Read user
		String lhsUser = this.getUser();
		String rhsUser = that.getUser();
		if (lhsUser != null) {
			if (rhsUser == null) {
				return (false);
			}
			if (!lhsUser.equals(rhsUser)) {
				return (false);
			}
		} else
			if (rhsUser != null) {
				return (false);
			}
		// Read customization
		Customization lhsCustomization = this.getCustomization();
		Customization rhsCustomization = that.getCustomization();
		if (lhsCustomization != null) {
			if (rhsCustomization == null) {
				return (false);
			}
			if (!lhsCustomization.equals(rhsCustomization)) {
				return (false);
			}
		} else
			if (rhsCustomization != null) {
				return (false);
			}
		
		return (true);
	}

	// Adds each int directly and each non-null reference's hash, multiplying by 31 before every
	// field; with major 1, minor 2 and the rest null, the result is (((31 + 1) * 31 + 2) * 31) *
	// 31 * 31 = 29612254. Larger values overflow and wrap around in int arithmetic, which still
	// gives the same result for the same input.
	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode *= 31;
		// Read major
		int theMajor = this.getMajor();
		currentHashCode += theMajor;
		currentHashCode *= 31;
		// Read minor
		int theMinor = this.getMinor();
		currentHashCode += theMinor;
		currentHashCode *= 31;
		// Read sourceFile
		String theSourceFile = this.getSourceFile();
		if (theSourceFile != null) {
			currentHashCode += theSourceFile.hashCode();
		}
		currentHashCode *= 31;
		// Read user
		String theUser = this.getUser();
		if (theUser != null) {
			currentHashCode += theUser.hashCode();
		}
		currentHashCode *= 31;
		// Read customization
		Customization theCustomization = this.getCustomization();
		if (theCustomization != null) {
			currentHashCode += theCustomization.hashCode();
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

	// Passes the two ints to appendField as primitives and the nested customization as an object
	// for the strategy to format.
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		{
			// Append major
			int theMajor = this.getMajor();
			strategy.appendField(locator, this, "major", buffer, theMajor);
		}
		{
			// Append minor
			int theMinor = this.getMinor();
			strategy.appendField(locator, this, "minor", buffer, theMinor);
		}
		{
			// Append sourceFile
			String theSourceFile = this.getSourceFile();
			strategy.appendField(locator, this, "sourceFile", buffer, theSourceFile);
		}
		{
			// Append user
			String theUser = this.getUser();
			strategy.appendField(locator, this, "user", buffer, theUser);
		}
		{
			// Append customization
			Customization theCustomization = this.getCustomization();
			strategy.appendField(locator, this, "customization", buffer, theCustomization);
		}
		return (buffer);
	}
}
