package com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod;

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
 * Gestisce una variabile con il tag heidenhaindncVariable
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "heidenhaindncVariable")
public class HeidenhaindncVariable
	extends Variable
	implements ToString
{

	/**
	 * Marked required for the schema, like endpoint. The getter does no check of its own and
	 * returns whatever was bound, which may be null.
	 */
	@XmlAttribute(name = "method", required = true)
	protected String method;
	@XmlAttribute(name = "endpoint", required = true)
	protected String endpoint;
	/**
	 * Kept as Integer so an absent attribute stays null. getChannel turns that null into 0.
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
	 * Ritorna un riferimento al valore della proprietà method.
	 *
	 * @return possible object is {@link String }
	 */
	public String getMethod()
	{
		return method;
	}

	/**
	 * Setta il valore della proprietà method.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setMethod(String value)
	{
		this.method = value;
	}

	/**
	 * Ritorna un riferimento al valore della proprietà endpoint.
	 *
	 * @return possible object is {@link String }
	 */
	public String getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Setta il valore della proprietà endpoint.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setEndpoint(String value)
	{
		this.endpoint = value;
	}

	/**
	 * Ritorna il valore della proprietà channel.
	 *
	 * @return il valore di channel, 0 se non impostato
	 */
	public int getChannel()
	{
		// An absent attribute reads as 0, so callers cannot tell an unset channel from an explicit
		// 0.
		if (channel == null)
		{
			return 0;
		}
		else
		{
			return channel;
		}
	}

	/**
	 * Setta il valore della proprietà channel.
	 *
	 * @param value allowed object is {@link Integer }
	 */
	public void setChannel(Integer value)
	{
		this.channel = value;
	}

	/**
	 * Gets the value of the param0 property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getParam0()
	{
		return param0;
	}

	/**
	 * Sets the value of the param0 property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setParam0(String value)
	{
		this.param0 = value;
	}

	/**
	 * Gets the value of the param1 property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getParam1()
	{
		return param1;
	}

	/**
	 * Sets the value of the param1 property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setParam1(String value)
	{
		this.param1 = value;
	}

	/**
	 * Gets the value of the param2 property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getParam2()
	{
		return param2;
	}

	/**
	 * Sets the value of the param2 property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setParam2(String value)
	{
		this.param2 = value;
	}

	/**
	 * Gets the value of the param3 property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getParam3()
	{
		return param3;
	}

	/**
	 * Sets the value of the param3 property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setParam3(String value)
	{
		this.param3 = value;
	}

	/**
	 * Gets the value of the param4 property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getParam4()
	{
		return param4;
	}

	/**
	 * Sets the value of the param4 property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setParam4(String value)
	{
		this.param4 = value;
	}

	/**
	 * Ritorna un riferimento al valore della proprietà writeEndpoint.
	 *
	 * @return possible object is {@link String }
	 */
	public String getWriteEndpoint()
	{
		return writeEndpoint;
	}

	/**
	 * Setta il valore della proprietà writeEndpoint.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setWriteEndpoint(String value)
	{
		this.writeEndpoint = value;
	}

	/**
	 * Equal only to another HeidenhaindncVariable whose inherited Variable state and all nine own
	 * fields match. A null string matches only null. A null argument fails the instanceof test and
	 * returns false.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof HeidenhaindncVariable))
		{
			return false;
		}
		if (this == object)
		{
			return true;
		}
		// Inherited fields are compared before this class's own fields, so any mismatch there
		// returns early.
		if (!super.equals(object))
		{
			return false;
		}
		HeidenhaindncVariable that = ((HeidenhaindncVariable) object);
		{
			String lhsMethod;
			lhsMethod = this.getMethod();
			String rhsMethod;
			rhsMethod = that.getMethod();
			if (lhsMethod != null)
			{
				if (rhsMethod == null)
				{
					return false;
				}
				if (!lhsMethod.equals(rhsMethod))
				{
					return false;
				}
			}
			else
			{
				if (rhsMethod != null)
				{
					return false;
				}
			}
		}
		{
			String lhsEndpoint;
			lhsEndpoint = this.getEndpoint();
			String rhsEndpoint;
			rhsEndpoint = that.getEndpoint();
			if (lhsEndpoint != null)
			{
				if (rhsEndpoint == null)
				{
					return false;
				}
				if (!lhsEndpoint.equals(rhsEndpoint))
				{
					return false;
				}
			}
			else
			{
				if (rhsEndpoint != null)
				{
					return false;
				}
			}
		}
		// Reads the field directly so that an unset channel and an explicit 0 compare equal. This
		// matches getChannel and hashCode.
		int lhsChannel;
		lhsChannel = (this.channel!= null)?this.getChannel():0;
		int rhsChannel;
		rhsChannel = (that.channel!= null)?that.getChannel():0;
		if (lhsChannel!= rhsChannel)
		{
			return false;
		}
		{
			String lhsParam0;
			lhsParam0 = this.getParam0();
			String rhsParam0;
			rhsParam0 = that.getParam0();
			if (lhsParam0 != null)
			{
				if (rhsParam0 == null)
				{
					return false;
				}
				if (!lhsParam0.equals(rhsParam0))
				{
					return false;
				}
			}
			else
			{
				if (rhsParam0 != null)
				{
					return false;
				}
			}
		}
		{
			String lhsParam1;
			lhsParam1 = this.getParam1();
			String rhsParam1;
			rhsParam1 = that.getParam1();
			if (lhsParam1 != null)
			{
				if (rhsParam1 == null)
				{
					return false;
				}
				if (!lhsParam1.equals(rhsParam1))
				{
					return false;
				}
			}
			else
			{
				if (rhsParam1 != null)
				{
					return false;
				}
			}
		}
		{
			String lhsParam2;
			lhsParam2 = this.getParam2();
			String rhsParam2;
			rhsParam2 = that.getParam2();
			if (lhsParam2 != null)
			{
				if (rhsParam2 == null)
				{
					return false;
				}
				if (!lhsParam2.equals(rhsParam2))
				{
					return false;
				}
			}
			else
			{
				if (rhsParam2 != null)
				{
					return false;
				}
			}
		}
		{
			String lhsParam3;
			lhsParam3 = this.getParam3();
			String rhsParam3;
			rhsParam3 = that.getParam3();
			if (lhsParam3 != null)
			{
				if (rhsParam3 == null)
				{
					return false;
				}
				if (!lhsParam3.equals(rhsParam3))
				{
					return false;
				}
			}
			else
			{
				if (rhsParam3 != null)
				{
					return false;
				}
			}
		}
		{
			String lhsParam4;
			lhsParam4 = this.getParam4();
			String rhsParam4;
			rhsParam4 = that.getParam4();
			if (lhsParam4 != null)
			{
				if (rhsParam4 == null)
				{
					return false;
				}
				if (!lhsParam4.equals(rhsParam4))
				{
					return false;
				}
			}
			else
			{
				if (rhsParam4 != null)
				{
					return false;
				}
			}
		}
		{
			String lhsWriteEndpoint;
			lhsWriteEndpoint = this.getWriteEndpoint();
			String rhsWriteEndpoint;
			rhsWriteEndpoint = that.getWriteEndpoint();
			if (lhsWriteEndpoint != null)
			{
				if (rhsWriteEndpoint == null)
				{
					return false;
				}
				if (!lhsWriteEndpoint.equals(rhsWriteEndpoint))
				{
					return false;
				}
			}
			else
			{
				if (rhsWriteEndpoint != null)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Must fold in exactly the fields that equals compares, with channel mapped the same way.
	 * Otherwise equal objects could hash differently.
	 */
	public int hashCode()
	{
		int currentHashCode = 1;
		// With every own field null and channel unset, the result is (31 + super.hashCode()) *
		// 31^9, wrapping on int overflow.
		currentHashCode = ((currentHashCode* 31)+ super.hashCode());
		{
			String theMethod;
			theMethod = this.getMethod();
			currentHashCode = ((currentHashCode* 31)+((theMethod!= null)?theMethod.hashCode():0));
		}
		{
			String theEndpoint;
			theEndpoint = this.getEndpoint();
			currentHashCode = ((currentHashCode* 31)+((theEndpoint!= null)?theEndpoint.hashCode():0));
		}
		{
			int theChannel;
			// An unset channel hashes as 0, the same as an explicit 0, which keeps hashCode
			// consistent with equals.
			theChannel = (this.channel!= null)?this.getChannel():0;
			currentHashCode = ((currentHashCode* 31)+ theChannel);
		}
		{
			String theParam0;
			theParam0 = this.getParam0();
			currentHashCode = ((currentHashCode* 31)+((theParam0!= null)?theParam0.hashCode():0));
		}
		{
			String theParam1;
			theParam1 = this.getParam1();
			currentHashCode = ((currentHashCode* 31)+((theParam1!= null)?theParam1.hashCode():0));
		}
		{
			String theParam2;
			theParam2 = this.getParam2();
			currentHashCode = ((currentHashCode* 31)+((theParam2!= null)?theParam2.hashCode():0));
		}
		{
			String theParam3;
			theParam3 = this.getParam3();
			currentHashCode = ((currentHashCode* 31)+((theParam3!= null)?theParam3.hashCode():0));
		}
		{
			String theParam4;
			theParam4 = this.getParam4();
			currentHashCode = ((currentHashCode* 31)+((theParam4!= null)?theParam4.hashCode():0));
		}
		{
			String theWriteEndpoint;
			theWriteEndpoint = this.getWriteEndpoint();
			currentHashCode = ((currentHashCode* 31)+((theWriteEndpoint!= null)?theWriteEndpoint.hashCode():0));
		}
		return currentHashCode;
	}

	/**
	 * Uses the JAXB strategy with a null locator, so this object is rendered as the root.
	 */
	public String toString()
	{
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	/**
	 * Writes the start marker, then the fields, then the end marker. Returns the same buffer it
	 * was given, so calls can be chained.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		// Inherited Variable fields are written before this class's own fields.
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
			int theChannel;
			// Prints 0 for an unset channel, so the output does not show whether the attribute was
			// present.
			theChannel = (this.channel!= null)?this.getChannel():0;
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
