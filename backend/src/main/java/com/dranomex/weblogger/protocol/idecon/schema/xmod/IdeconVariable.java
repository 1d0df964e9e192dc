/*
 * Holds a JAXB-mapped variable that adds four optional XML attributes (command, commandtoread,
 * separator, index) to the inherited Variable data. JAXB fills the fields directly while
 * unmarshalling, and the accessors read and write them with no defaults or checks. equals,
 * hashCode and the toString helpers each delegate to Variable first and then handle the four
 * fields in the same order, so equal objects hash alike and inherited values print before these.
 */
package com.dranomex.weblogger.protocol.idecon.schema.xmod;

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
 * Field access makes JAXB read and write the annotated fields directly, so logic added to the
 * setters would not run during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ideconVariable")
public class IdeconVariable
	extends Variable
	implements ToString
{

	/**
	 * None of the four attributes is required, so each field stays null when its attribute is
	 * absent from the XML.
	 */
	@XmlAttribute(name = "command")
	protected String command;
	@XmlAttribute(name = "commandtoread")
	protected String commandtoread;
	@XmlAttribute(name = "separator")
	protected String separator;
	/**
	 * Kept as Integer so an absent attribute (null) stays distinct from an explicit index of 0.
	 */
	@XmlAttribute(name = "index")
	protected Integer index;

	/**
	 * Gets the value of the command property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getCommand()
	{
		return command;
	}

	/**
	 * Sets the value of the command property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setCommand(String value)
	{
		this.command = value;
	}

	/**
	 * Gets the value of the commandtoread property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getCommandtoread()
	{
		return commandtoread;
	}

	/**
	 * Sets the value of the commandtoread property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setCommandtoread(String value)
	{
		this.commandtoread = value;
	}

	/**
	 * Gets the value of the separator property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getSeparator()
	{
		return separator;
	}

	/**
	 * Sets the value of the separator property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setSeparator(String value)
	{
		this.separator = value;
	}

	/**
	 * Gets the value of the index property.
	 *
	 * @return possible object is {@link Integer }
	 *
	 */
	public Integer getIndex()
	{
		// Returns null when the attribute was absent; callers must check before unboxing.
		return index;
	}

	/**
	 * Sets the value of the index property.
	 *
	 * @param value allowed object is {@link Integer }
	 *
	 */
	public void setIndex(Integer value)
	{
		this.index = value;
	}

	/**
	 * The instanceof test runs first, so a null argument returns false without any field access.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof IdeconVariable))
		{
			return false;
		}
		if (this == object)
		{
			return true;
		}
		// Inherited Variable state must match before the subclass fields are compared.
		if (!super.equals(object))
		{
			return false;
		}
		IdeconVariable that = ((IdeconVariable) object);
		{
			String lhsCommand;
			lhsCommand = this.getCommand();
			String rhsCommand;
			rhsCommand = that.getCommand();
			// Null-safe comparison: two nulls count as equal, while exactly one null makes the
			// objects unequal.
			if (lhsCommand != null)
			{
				if (rhsCommand == null)
				{
					return false;
				}
				if (!lhsCommand.equals(rhsCommand))
				{
					return false;
				}
			}
			else
			{
				if (rhsCommand != null)
				{
					return false;
				}
			}
		}
		{
			String lhsCommandtoread;
			lhsCommandtoread = this.getCommandtoread();
			String rhsCommandtoread;
			rhsCommandtoread = that.getCommandtoread();
			if (lhsCommandtoread != null)
			{
				if (rhsCommandtoread == null)
				{
					return false;
				}
				if (!lhsCommandtoread.equals(rhsCommandtoread))
				{
					return false;
				}
			}
			else
			{
				if (rhsCommandtoread != null)
				{
					return false;
				}
			}
		}
		{
			String lhsSeparator;
			lhsSeparator = this.getSeparator();
			String rhsSeparator;
			rhsSeparator = that.getSeparator();
			if (lhsSeparator != null)
			{
				if (rhsSeparator == null)
				{
					return false;
				}
				if (!lhsSeparator.equals(rhsSeparator))
				{
					return false;
				}
			}
			else
			{
				if (rhsSeparator != null)
				{
					return false;
				}
			}
		}
		{
			Integer lhsIndex;
			lhsIndex = this.getIndex();
			Integer rhsIndex;
			rhsIndex = that.getIndex();
			if (lhsIndex != null)
			{
				if (rhsIndex == null)
				{
					return false;
				}
				// Compares values rather than references, so two boxed indexes of 500 are equal
				// even when they are different Integer objects.
				if (!lhsIndex.equals(rhsIndex))
				{
					return false;
				}
			}
			else
			{
				if (rhsIndex != null)
				{
					return false;
				}
			}
		}
		return true;
	}

	public int hashCode()
	{
		int currentHashCode = 1;
		// Folds the parent hash first, then each field in the same order as equals, with null
		// adding 0. With parent hash h and all four fields null, the result is (31 + h) * 31^4,
		// and int overflow simply wraps.
		currentHashCode = ((currentHashCode* 31)+ super.hashCode());
		{
			String theCommand;
			theCommand = this.getCommand();
			currentHashCode = ((currentHashCode* 31)+((theCommand!= null)?theCommand.hashCode():0));
		}
		{
			String theCommandtoread;
			theCommandtoread = this.getCommandtoread();
			currentHashCode = ((currentHashCode* 31)+((theCommandtoread!= null)?theCommandtoread.hashCode():0));
		}
		{
			String theSeparator;
			theSeparator = this.getSeparator();
			currentHashCode = ((currentHashCode* 31)+((theSeparator!= null)?theSeparator.hashCode():0));
		}
		{
			Integer theIndex;
			theIndex = this.getIndex();
			currentHashCode = ((currentHashCode* 31)+((theIndex!= null)?theIndex.hashCode():0));
		}
		return currentHashCode;
	}

	public String toString()
	{
		// The shared strategy instance is used with a null locator because this object is printed
		// as the root.
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		// The strategy writes the opening and closing markers around the field list, and nested
		// objects reuse this method with their own locator.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		// Inherited fields are written first, so the output lists Variable attributes before these
		// four.
		super.appendFields(locator, buffer, strategy);
		{
			String theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		{
			String theCommandtoread;
			theCommandtoread = this.getCommandtoread();
			strategy.appendField(locator, this, "commandtoread", buffer, theCommandtoread);
		}
		{
			String theSeparator;
			theSeparator = this.getSeparator();
			strategy.appendField(locator, this, "separator", buffer, theSeparator);
		}
		{
			Integer theIndex;
			theIndex = this.getIndex();
			// Index is passed boxed and possibly null, so the strategy decides how an absent value
			// is shown.
			strategy.appendField(locator, this, "index", buffer, theIndex);
		}
		// Returns the same buffer it was given, so calls can be chained.
		return buffer;
	}

}
