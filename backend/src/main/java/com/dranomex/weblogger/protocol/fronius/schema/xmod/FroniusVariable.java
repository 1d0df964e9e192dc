/*
 * Maps an XML variable element that carries one required hexCommand attribute onto a Java object
 * built on the shared Variable type. JAXB reads and writes hexCommand straight through the field
 * because access is field-based, so the getter and setter are for callers in code. Equality,
 * hashing and text rendering each handle the inherited Variable state first and then add
 * hexCommand. Two instances are equal only when both parts match.
 */
package com.dranomex.weblogger.protocol.fronius.schema.xmod;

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
 * Java class for froniusVariable complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="froniusVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="hexCommand" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "froniusVariable")
public class FroniusVariable extends Variable implements ToString {

    /**
     * Marked required in the schema, but the field is still null on an object created in code
     * until it is set.
     */
    @XmlAttribute(name = "hexCommand", required = true)
    protected String hexCommand;

    /**
     * Gets the value of the hexCommand property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHexCommand() {
	return hexCommand;
    }

    /**
     * Sets the value of the hexCommand property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setHexCommand(String value) {
	this.hexCommand = value;
    }

    @Override
    public boolean equals(Object object) {
	// instanceof rejects null and every other type before the cast below can run.
	if (!(object instanceof FroniusVariable)) {
	    return false;
	}
	if (this == object) {
	    return true;
	}
	// Inherited Variable fields must match before the command string is compared.
	if (!super.equals(object)) {
	    return false;
	}
	final FroniusVariable that = ((FroniusVariable) object);
	{
	    String lhsHexCommand;
	    lhsHexCommand = this.getHexCommand();
	    String rhsHexCommand;
	    rhsHexCommand = that.getHexCommand();
	    // Two null commands count as equal; a null against a value does not.
	    if (lhsHexCommand != null) {
		if (rhsHexCommand == null) {
		    return false;
		}
		if (!lhsHexCommand.equals(rhsHexCommand)) {
		    return false;
		}
	    } else if (rhsHexCommand != null) {
		return false;
	    }
	}
	return true;
    }

    @Override
    public int hashCode() {
	// Starts at 1, mixes in Variable's hash, then multiplies by 31 and adds the command's hash. A
	// null command adds nothing: with a super hash of 5, the result is (1*31+5)*31 = 1116.
	int currentHashCode = 1;
	currentHashCode = ((currentHashCode * 31) + super.hashCode());
	{
	    currentHashCode *= 31;
	    String theHexCommand;
	    theHexCommand = this.getHexCommand();
	    if (theHexCommand != null) {
		currentHashCode += theHexCommand.hashCode();
	    }
	}
	return currentHashCode;
    }

    @Override
    public String toString() {
	final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
	final StringBuilder buffer = new StringBuilder();
	// A null locator marks this object as the root of the rendering.
	append(null, buffer, strategy);
	return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
	strategy.appendStart(locator, this, buffer);
	// appendStart and appendEnd frame whatever appendFields writes, so a subclass that overrides
	// appendFields keeps the framing.
	appendFields(locator, buffer, strategy);
	strategy.appendEnd(locator, this, buffer);
	return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
	// Variable's fields are written before hexCommand, so inherited state appears first in the
	// output.
	super.appendFields(locator, buffer, strategy);
	{
	    String theHexCommand;
	    theHexCommand = this.getHexCommand();
	    strategy.appendField(locator, this, "hexCommand", buffer, theHexCommand);
	}
	return buffer;
    }
}
