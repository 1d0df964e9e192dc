/*
 * Irc5Variable binds a JAXB variable that extends Variable with the string attributes method and
 * endpoint, an optional integer channel, five optional string parameters and an optional
 * writeEndpoint. Field access means JAXB reads and writes the fields directly, while callers go
 * through the getters and setters. equals, hashCode and appendFields each start with Variable's
 * version and then cover the same nine fields in the same order, so a field added here must be
 * added to all three. A missing channel is read as 0 by every method here, and is simply left out
 * of the XML.
 */
package com.dranomex.weblogger.protocol.irc5.schema.xmod;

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
 * Java class for irc5Variable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="irc5Variable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="method" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "irc5Variable")
public class Irc5Variable extends Variable implements ToString {

	/**
	 * The required flag describes the schema only; setMethod still accepts null, and equals,
	 * hashCode and appendFields all handle a null value.
	 */
	@XmlAttribute(required = true)
	protected String method;
	/**
	 * Required in the schema like method, but nothing in this class rejects a null endpoint.
	 */
	@XmlAttribute(required = true)
	protected String endpoint;
	/**
	 * Kept as an Integer so an absent attribute stays null and is not written when marshalling;
	 * the Java-side methods all read null as 0.
	 */
	@XmlAttribute
	protected Integer channel;
	/**
	 * param0 through param4 are independent optional strings; each is compared, hashed and printed
	 * on its own, in index order.
	 */
	@XmlAttribute
	protected String param0;
	@XmlAttribute
	protected String param1;
	@XmlAttribute
	protected String param2;
	@XmlAttribute
	protected String param3;
	@XmlAttribute
	protected String param4;
	/**
	 * Optional; stays null unless the attribute is present or the setter is called.
	 */
	@XmlAttribute
	protected String writeEndpoint;

	/**
	 * Gets the value of the method property.
	 * 
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the value of the method property.
	 * 
	 */
	public void setMethod(String value) {
		this.method = value;
	}

	/**
	 * Gets the value of the endpoint property.
	 * 
	 */
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * Sets the value of the endpoint property.
	 * 
	 */
	public void setEndpoint(String value) {
		this.endpoint = value;
	}

	/**
	 * Gets the value of the channel property.
	 * 
	 */
	public int getChannel() {
		// Unboxes with a default, so a null channel returns 0 and a caller of this getter cannot
		// tell an absent channel from an explicit 0.
		if (channel == null) {
			return  0;
		}
		return channel;
	}

	/**
	 * Sets the value of the channel property.
	 * 
	 */
	public void setChannel(Integer value) {
		// Accepts null, which puts the channel back in the absent state that getChannel reports as
		// 0.
		this.channel = value;
	}

	/**
	 * Gets the value of the param0 property.
	 * 
	 */
	public String getParam0() {
		return param0;
	}

	/**
	 * Sets the value of the param0 property.
	 * 
	 */
	public void setParam0(String value) {
		this.param0 = value;
	}

	/**
	 * Gets the value of the param1 property.
	 * 
	 */
	public String getParam1() {
		return param1;
	}

	/**
	 * Sets the value of the param1 property.
	 * 
	 */
	public void setParam1(String value) {
		this.param1 = value;
	}

	/**
	 * Gets the value of the param2 property.
	 * 
	 */
	public String getParam2() {
		return param2;
	}

	/**
	 * Sets the value of the param2 property.
	 * 
	 */
	public void setParam2(String value) {
		this.param2 = value;
	}

	/**
	 * Gets the value of the param3 property.
	 * 
	 */
	public String getParam3() {
		return param3;
	}

	/**
	 * Sets the value of the param3 property.
	 * 
	 */
	public void setParam3(String value) {
		this.param3 = value;
	}

	/**
	 * Gets the value of the param4 property.
	 * 
	 */
	public String getParam4() {
		return param4;
	}

	/**
	 * Sets the value of the param4 property.
	 * 
	 */
	public void setParam4(String value) {
		this.param4 = value;
	}

	/**
	 * Gets the value of the writeEndpoint property.
	 * 
	 */
	public String getWriteEndpoint() {
		return writeEndpoint;
	}

	/**
	 * Sets the value of the writeEndpoint property.
	 * 
	 */
	public void setWriteEndpoint(String value) {
		this.writeEndpoint = value;
	}

	/**
	 * Two objects are equal when Variable considers them equal and every field here matches; for
	 * the string fields null equals only null.
	 */
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false; an instance of a subclass
		// passes this test.
		if (!(object instanceof Irc5Variable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Base-class fields are checked through Variable before any field of this class is
		// compared.
		if (!super.equals(object)) {
			return false;
		}
		Irc5Variable that = ((Irc5Variable) object);
		{
			String lhsMethod = this.getMethod();
			String rhsMethod = that.getMethod();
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
			String lhsEndpoint = this.getEndpoint();
			String rhsEndpoint = that.getEndpoint();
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
			// Null and 0 are folded together, so a variable with no channel equals one with
			// channel 0; hashCode folds them the same way, which keeps the two methods consistent.
			int lhsChannel;
			if ((this.channel!= null)) {
				lhsChannel = this.getChannel();
			} else {
				lhsChannel = 0;
			}
			int rhsChannel;
			if ((that.channel!= null)) {
				rhsChannel = that.getChannel();
			} else {
				rhsChannel = 0;
			}
			if (!(lhsChannel == rhsChannel)) {
				return false;
			}
		}
		{
			String lhsParam0 = this.getParam0();
			String rhsParam0 = that.getParam0();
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
			String lhsParam1 = this.getParam1();
			String rhsParam1 = that.getParam1();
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
			String lhsParam2 = this.getParam2();
			String rhsParam2 = that.getParam2();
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
			String lhsParam3 = this.getParam3();
			String rhsParam3 = that.getParam3();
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
			String lhsParam4 = this.getParam4();
			String rhsParam4 = that.getParam4();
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
			String lhsWriteEndpoint = this.getWriteEndpoint();
			String rhsWriteEndpoint = that.getWriteEndpoint();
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
	 * Mixes Variable's hash with each field in the order equals compares them, multiplying by 31
	 * before each field. A null string adds 0, and int overflow wraps silently. For example,
	 * param0 = "a" (hash 97) contributes 97 × 31^5 because five more fields follow it, while the
	 * same string in param1 contributes 97 × 31^4, so swapping the two values changes the hash.
	 */
	public int hashCode() {
		int currentHashCode = 1;
		// Starts from 31 + super.hashCode(), so the base-class fields count toward the hash just
		// as they count in equals.
		currentHashCode = ((currentHashCode* 31) + super.hashCode());
		{
			currentHashCode *= 31;
			String theMethod = this.getMethod();
			if (theMethod!= null) {
				currentHashCode += theMethod.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theEndpoint = this.getEndpoint();
			if (theEndpoint!= null) {
				currentHashCode += theEndpoint.hashCode();
			}
		}
		{
			// Same null-as-0 rule as in equals, so a null channel and a channel of 0 give the same
			// hash.
			currentHashCode *= 31;
			int theChannel;
			if ((this.channel!= null)) {
				theChannel = this.getChannel();
			} else {
				theChannel = 0;
			}
			currentHashCode += theChannel;
		}
		{
			currentHashCode *= 31;
			String theParam0 = this.getParam0();
			if (theParam0!= null) {
				currentHashCode += theParam0.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theParam1 = this.getParam1();
			if (theParam1!= null) {
				currentHashCode += theParam1.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theParam2 = this.getParam2();
			if (theParam2!= null) {
				currentHashCode += theParam2.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theParam3 = this.getParam3();
			if (theParam3!= null) {
				currentHashCode += theParam3.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theParam4 = this.getParam4();
			if (theParam4!= null) {
				currentHashCode += theParam4.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theWriteEndpoint = this.getWriteEndpoint();
			if (theWriteEndpoint!= null) {
				currentHashCode += theWriteEndpoint.hashCode();
			}
		}
		return currentHashCode;
	}

	/**
	 * Renders through the shared JAXBToStringStrategy instance, with a null locator because this
	 * object has no parent path.
	 */
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	/**
	 * Fields are emitted between the strategy's start and end markers, which is why appendFields
	 * runs after appendStart and before appendEnd.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	/**
	 * Variable's fields are written first, then this class's fields in declaration order; null
	 * strings are passed to the strategy as null, while a null channel is written as 0.
	 */
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		super.appendFields(locator, buffer, strategy);
		{
			String theMethod = this.getMethod();
			strategy.appendField(locator, this, "method", buffer, theMethod);
		}
		{
			String theEndpoint = this.getEndpoint();
			strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
		}
		{
			int theChannel;
			if ((this.channel!= null)) {
				theChannel = this.getChannel();
			} else {
				theChannel = 0;
			}
			strategy.appendField(locator, this, "channel", buffer, theChannel);
		}
		{
			String theParam0 = this.getParam0();
			strategy.appendField(locator, this, "param0", buffer, theParam0);
		}
		{
			String theParam1 = this.getParam1();
			strategy.appendField(locator, this, "param1", buffer, theParam1);
		}
		{
			String theParam2 = this.getParam2();
			strategy.appendField(locator, this, "param2", buffer, theParam2);
		}
		{
			String theParam3 = this.getParam3();
			strategy.appendField(locator, this, "param3", buffer, theParam3);
		}
		{
			String theParam4 = this.getParam4();
			strategy.appendField(locator, this, "param4", buffer, theParam4);
		}
		{
			String theWriteEndpoint = this.getWriteEndpoint();
			strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
		}
		return buffer;
	}

}
