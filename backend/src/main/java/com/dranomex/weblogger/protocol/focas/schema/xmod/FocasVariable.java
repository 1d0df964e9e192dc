package com.dranomex.weblogger.protocol.focas.schema.xmod;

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
 * Java class for focasVariable complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="focasVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="method" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="path" type="{http://www.w3.org/2001/XMLSchema}short" />
 *       &lt;attribute name="channel" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="param0" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param3" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="param4" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeEndpoint" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "focasVariable")
public class FocasVariable extends Variable implements ToString {

    /**
     * Required in the schema, but the field stays null until an attribute or setter supplies it,
     * and equals treats null as a value.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * Boxed so that an absent attribute stays null and can be told apart from an explicit value.
     * The getter then supplies 1.
     */
    @XmlAttribute(name = "path")
    protected Short path;
    /**
     * Boxed like path. An absent channel reads as 0 through the getter.
     */
    @XmlAttribute(name = "channel")
    protected Integer channel;
    @XmlAttribute(name = "param0")
    protected String param0;
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "param2")
    protected String param2;
    @XmlAttribute(name = "param3")
    protected String param3;
    @XmlAttribute(name = "param4")
    protected String param4;
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    /**
     * Gets the value of the method property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMethod() {
	return method;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMethod(String value) {
	this.method = value;
    }

    /**
     * Gets the value of the endpoint property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEndpoint() {
	return endpoint;
    }

    /**
     * Sets the value of the endpoint property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEndpoint(String value) {
	this.endpoint = value;
    }

    /**
     * Gets the value of the path property.
     * 
     */
    public short getPath() {
	// Default when the attribute is absent: an unset path reads as 1, so callers never see null.
	if (path == null) {
	    return 1;
	} else {
	    return path;
	}
    }

    /**
     * Sets the value of the path property.
     * 
     */
    public void setPath(Short value) {
	this.path = value;
    }

    /**
     * Gets the value of the channel property.
     * 
     */
    public int getChannel() {
	// An unset channel reads as 0, the same value equals, hashCode and toString substitute, so
	// unset and explicit 0 behave alike.
	if (channel == null) {
	    return 0;
	} else {
	    return channel;
	}
    }

    /**
     * Sets the value of the channel property.
     * 
     */
    public void setChannel(Integer value) {
	this.channel = value;
    }

    /**
     * Gets the value of the param0 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam0() {
	return param0;
    }

    /**
     * Sets the value of the param0 property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParam0(String value) {
	this.param0 = value;
    }

    /**
     * Gets the value of the param1 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam1() {
	return param1;
    }

    /**
     * Sets the value of the param1 property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParam1(String value) {
	this.param1 = value;
    }

    /**
     * Gets the value of the param2 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam2() {
	return param2;
    }

    /**
     * Sets the value of the param2 property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParam2(String value) {
	this.param2 = value;
    }

    /**
     * Gets the value of the param3 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam3() {
	return param3;
    }

    /**
     * Sets the value of the param3 property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParam3(String value) {
	this.param3 = value;
    }

    /**
     * Gets the value of the param4 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam4() {
	return param4;
    }

    /**
     * Sets the value of the param4 property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setParam4(String value) {
	this.param4 = value;
    }

    /**
     * Gets the value of the writeEndpoint property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWriteEndpoint() {
	return writeEndpoint;
    }

    /**
     * Sets the value of the writeEndpoint property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setWriteEndpoint(String value) {
	this.writeEndpoint = value;
    }

    /**
     * Equal only when the inherited fields and all ten attributes here match. A null string
     * matches only null.
     */
    @Override
    public boolean equals(Object object) {
	// Also rejects null, so the cast below cannot fail.
	if (!(object instanceof FocasVariable)) {
	    return false;
	}
	if (this == object) {
	    return true;
	}
	// Inherited Variable fields are compared first, and any difference there ends the check.
	if (!super.equals(object)) {
	    return false;
	}
	final FocasVariable that = ((FocasVariable) object);
	{
	    String lhsMethod;
	    lhsMethod = this.getMethod();
	    String rhsMethod;
	    rhsMethod = that.getMethod();
	    if (lhsMethod != null) {
		if (rhsMethod == null) {
		    return false;
		}
		if (!lhsMethod.equals(rhsMethod)) {
		    return false;
		}
	    } else if (rhsMethod != null) {
		return false;
	    }
	}
	{
	    String lhsEndpoint;
	    lhsEndpoint = this.getEndpoint();
	    String rhsEndpoint;
	    rhsEndpoint = that.getEndpoint();
	    if (lhsEndpoint != null) {
		if (rhsEndpoint == null) {
		    return false;
		}
		if (!lhsEndpoint.equals(rhsEndpoint)) {
		    return false;
		}
	    } else if (rhsEndpoint != null) {
		return false;
	    }
	}
	{
	    short lhsPath;
	    // Reads the field, not only the getter. An unset path counts as 0 here although getPath()
	    // reports 1, so an unset path and an explicit 1 compare unequal.
	    if (this.path != null) {
		lhsPath = this.getPath();
	    } else {
		lhsPath = ((short) 0);
	    }
	    short rhsPath;
	    if (that.path != null) {
		rhsPath = that.getPath();
	    } else {
		rhsPath = ((short) 0);
	    }
	    if (lhsPath != rhsPath) {
		return false;
	    }
	}
	{
	    int lhsChannel;
	    // An unset channel counts as 0, matching getChannel(), so unset and explicit 0 compare
	    // equal.
	    if (this.channel != null) {
		lhsChannel = this.getChannel();
	    } else {
		lhsChannel = 0;
	    }
	    int rhsChannel;
	    if (that.channel != null) {
		rhsChannel = that.getChannel();
	    } else {
		rhsChannel = 0;
	    }
	    if (lhsChannel != rhsChannel) {
		return false;
	    }
	}
	{
	    String lhsParam0;
	    lhsParam0 = this.getParam0();
	    String rhsParam0;
	    rhsParam0 = that.getParam0();
	    if (lhsParam0 != null) {
		if (rhsParam0 == null) {
		    return false;
		}
		if (!lhsParam0.equals(rhsParam0)) {
		    return false;
		}
	    } else if (rhsParam0 != null) {
		return false;
	    }
	}
	{
	    String lhsParam1;
	    lhsParam1 = this.getParam1();
	    String rhsParam1;
	    rhsParam1 = that.getParam1();
	    if (lhsParam1 != null) {
		if (rhsParam1 == null) {
		    return false;
		}
		if (!lhsParam1.equals(rhsParam1)) {
		    return false;
		}
	    } else if (rhsParam1 != null) {
		return false;
	    }
	}
	{
	    String lhsParam2;
	    lhsParam2 = this.getParam2();
	    String rhsParam2;
	    rhsParam2 = that.getParam2();
	    if (lhsParam2 != null) {
		if (rhsParam2 == null) {
		    return false;
		}
		if (!lhsParam2.equals(rhsParam2)) {
		    return false;
		}
	    } else if (rhsParam2 != null) {
		return false;
	    }
	}
	{
	    String lhsParam3;
	    lhsParam3 = this.getParam3();
	    String rhsParam3;
	    rhsParam3 = that.getParam3();
	    if (lhsParam3 != null) {
		if (rhsParam3 == null) {
		    return false;
		}
		if (!lhsParam3.equals(rhsParam3)) {
		    return false;
		}
	    } else if (rhsParam3 != null) {
		return false;
	    }
	}
	{
	    String lhsParam4;
	    lhsParam4 = this.getParam4();
	    String rhsParam4;
	    rhsParam4 = that.getParam4();
	    if (lhsParam4 != null) {
		if (rhsParam4 == null) {
		    return false;
		}
		if (!lhsParam4.equals(rhsParam4)) {
		    return false;
		}
	    } else if (rhsParam4 != null) {
		return false;
	    }
	}
	{
	    String lhsWriteEndpoint;
	    lhsWriteEndpoint = this.getWriteEndpoint();
	    String rhsWriteEndpoint;
	    rhsWriteEndpoint = that.getWriteEndpoint();
	    if (lhsWriteEndpoint != null) {
		if (rhsWriteEndpoint == null) {
		    return false;
		}
		if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
		    return false;
		}
	    } else if (rhsWriteEndpoint != null) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Mixes the same fields as equals in the same order, so equal objects hash alike. Int overflow
     * simply wraps.
     */
    @Override
    public int hashCode() {
	int currentHashCode = 1;
	// Folds in the inherited hash first. For example, a super hash of 7 gives 1*31+7 = 38 before
	// the first field.
	currentHashCode = ((currentHashCode * 31) + super.hashCode());
	{
	    currentHashCode *= 31;
	    String theMethod;
	    theMethod = this.getMethod();
	    // A null string adds nothing after the multiply, so null and a string whose hash is 0
	    // contribute the same.
	    if (theMethod != null) {
		currentHashCode += theMethod.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theEndpoint;
	    theEndpoint = this.getEndpoint();
	    if (theEndpoint != null) {
		currentHashCode += theEndpoint.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    short thePath;
	    // An unset path contributes 0, the same substitute equals uses, which keeps hashCode
	    // consistent with equals.
	    if (this.path != null) {
		thePath = this.getPath();
	    } else {
		thePath = ((short) 0);
	    }
	    currentHashCode += thePath;
	}
	{
	    currentHashCode *= 31;
	    int theChannel;
	    if (this.channel != null) {
		theChannel = this.getChannel();
	    } else {
		theChannel = 0;
	    }
	    currentHashCode += theChannel;
	}
	{
	    currentHashCode *= 31;
	    String theParam0;
	    theParam0 = this.getParam0();
	    if (theParam0 != null) {
		currentHashCode += theParam0.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theParam1;
	    theParam1 = this.getParam1();
	    if (theParam1 != null) {
		currentHashCode += theParam1.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theParam2;
	    theParam2 = this.getParam2();
	    if (theParam2 != null) {
		currentHashCode += theParam2.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theParam3;
	    theParam3 = this.getParam3();
	    if (theParam3 != null) {
		currentHashCode += theParam3.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theParam4;
	    theParam4 = this.getParam4();
	    if (theParam4 != null) {
		currentHashCode += theParam4.hashCode();
	    }
	}
	{
	    currentHashCode *= 31;
	    String theWriteEndpoint;
	    theWriteEndpoint = this.getWriteEndpoint();
	    if (theWriteEndpoint != null) {
		currentHashCode += theWriteEndpoint.hashCode();
	    }
	}
	return currentHashCode;
    }

    @Override
    public String toString() {
	// Uses the shared JAXB strategy. The null locator marks this object as the root of the printed
	// tree.
	final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
	final StringBuilder buffer = new StringBuilder();
	append(null, buffer, strategy);
	return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
	// Start and end markers bracket the fields, so subclasses extend appendFields rather than this
	// method.
	strategy.appendStart(locator, this, buffer);
	appendFields(locator, buffer, strategy);
	strategy.appendEnd(locator, this, buffer);
	return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
	// Inherited fields print before this type's attributes.
	super.appendFields(locator, buffer, strategy);
	{
	    String theMethod;
	    theMethod = this.getMethod();
	    strategy.appendField(locator, this, "method", buffer, theMethod);
	}
	{
	    String theEndpoint;
	    theEndpoint = this.getEndpoint();
	    strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
	}
	{
	    short thePath;
	    // An unset path prints as 0, not the getter's 1, matching what equals and hashCode see.
	    if (this.path != null) {
		thePath = this.getPath();
	    } else {
		thePath = ((short) 0);
	    }
	    strategy.appendField(locator, this, "path", buffer, thePath);
	}
	{
	    int theChannel;
	    if (this.channel != null) {
		theChannel = this.getChannel();
	    } else {
		theChannel = 0;
	    }
	    strategy.appendField(locator, this, "channel", buffer, theChannel);
	}
	{
	    String theParam0;
	    theParam0 = this.getParam0();
	    strategy.appendField(locator, this, "param0", buffer, theParam0);
	}
	{
	    String theParam1;
	    theParam1 = this.getParam1();
	    strategy.appendField(locator, this, "param1", buffer, theParam1);
	}
	{
	    String theParam2;
	    theParam2 = this.getParam2();
	    strategy.appendField(locator, this, "param2", buffer, theParam2);
	}
	{
	    String theParam3;
	    theParam3 = this.getParam3();
	    strategy.appendField(locator, this, "param3", buffer, theParam3);
	}
	{
	    String theParam4;
	    theParam4 = this.getParam4();
	    strategy.appendField(locator, this, "param4", buffer, theParam4);
	}
	{
	    String theWriteEndpoint;
	    theWriteEndpoint = this.getWriteEndpoint();
	    strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
	}
	return buffer;
    }
}
