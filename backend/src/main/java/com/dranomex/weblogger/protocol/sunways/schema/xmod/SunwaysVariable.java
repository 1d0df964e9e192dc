package com.dranomex.weblogger.protocol.sunways.schema.xmod;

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
 * Java class for sunwaysVariable complex type
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="sunwaysVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="blockNumber" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="bytePosition" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="length" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="bit" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sunwaysVariable")
public class SunwaysVariable extends Variable implements ToString {

	/**
	 * These four attributes are required but held as primitive int. An instance built in code, or
	 * read without schema validation, holds 0 rather than null when one is missing.
	 */
	@XmlAttribute(name = "command", required = true)
	protected int command;
	@XmlAttribute(name = "blockNumber", required = true)
	protected int blockNumber;
	@XmlAttribute(name = "bytePosition", required = true)
	protected int bytePosition;
	@XmlAttribute(name = "length", required = true)
	protected int length;
	/**
	 * bit is the only optional attribute, so it is an Integer and null means absent. equals,
	 * hashCode and toString all accept the null.
	 */
	@XmlAttribute(name = "bit")
	protected Integer bit;

	/**
	 * Gets the value of the command property.
	 * 
	 */
	public int getCommand() {
		return command;
	}

	/**
	 * Sets the value of the command property.
	 * 
	 */
	public void setCommand(int value) {
		this.command = value;
	}

	/**
	 * Gets the value of the blockNumber property.
	 * 
	 */
	public int getBlockNumber() {
		return blockNumber;
	}

	/**
	 * Sets the value of the blockNumber property.
	 * 
	 */
	public void setBlockNumber(int value) {
		this.blockNumber = value;
	}

	/**
	 * Gets the value of the bytePosition property.
	 * 
	 */
	public int getBytePosition() {
		return bytePosition;
	}

	/**
	 * Sets the value of the bytePosition property.
	 * 
	 */
	public void setBytePosition(int value) {
		this.bytePosition = value;
	}

	/**
	 * Gets the value of the length property.
	 * 
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Sets the value of the length property.
	 * 
	 */
	public void setLength(int value) {
		this.length = value;
	}

	/**
	 * Gets the value of the bit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBit() {
		return bit;
	}

	/**
	 * Sets the value of the bit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBit(Integer value) {
		this.bit = value;
	}
	
	public boolean equals(Object object) {
		// The instanceof test also rejects a null argument, so the later cast at the field
		// comparisons cannot fail.
		if (!(object instanceof SunwaysVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited state must match, as Variable.equals decides, before any Sunways attribute is
		// compared.
		if (!super.equals(object)) {
			return false;
		}
		final SunwaysVariable that = ((SunwaysVariable) object);
		{
			int lhsCommand;
			lhsCommand = this.getCommand();
			int rhsCommand;
			rhsCommand = that.getCommand();
			if (lhsCommand != rhsCommand) {
				return false;
			}
		}
		{
			int lhsBlockNumber;
			lhsBlockNumber = this.getBlockNumber();
			int rhsBlockNumber;
			rhsBlockNumber = that.getBlockNumber();
			if (lhsBlockNumber != rhsBlockNumber) {
				return false;
			}
		}
		{
			int lhsBytePosition;
			lhsBytePosition = this.getBytePosition();
			int rhsBytePosition;
			rhsBytePosition = that.getBytePosition();
			if (lhsBytePosition != rhsBytePosition) {
				return false;
			}
		}
		{
			int lhsLength;
			lhsLength = this.getLength();
			int rhsLength;
			rhsLength = that.getLength();
			if (lhsLength != rhsLength) {
				return false;
			}
		}
		{
			Integer lhsBit;
			lhsBit = this.getBit();
			Integer rhsBit;
			rhsBit = that.getBit();
			// Two absent bits are equal; an absent bit never equals a present one.
			if (lhsBit != null) {
				if (rhsBit == null) {
					return false;
				}
				if (!lhsBit.equals(rhsBit)) {
					return false;
				}
			} else if (rhsBit != null) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int currentHashCode = 1;
		// Variable's hash seeds the result, then each field multiplies by 31 and adds, wrapping
		// silently on overflow. Example with super.hashCode() 0, command 1, blockNumber 2,
		// bytePosition 3, length 4 and bit null: 31, 962, 29824, 924547, 28660961, then 888489791.
		currentHashCode = currentHashCode * 31 + super.hashCode();
		{
			currentHashCode *= 31;
			int theCommand;
			theCommand = this.getCommand();
			currentHashCode += theCommand;
		}
		{
			currentHashCode *= 31;
			int theBlockNumber;
			theBlockNumber = this.getBlockNumber();
			currentHashCode += theBlockNumber;
		}
		{
			currentHashCode *= 31;
			int theBytePosition;
			theBytePosition = this.getBytePosition();
			currentHashCode += theBytePosition;
		}
		{
			currentHashCode *= 31;
			int theLength;
			theLength = this.getLength();
			currentHashCode += theLength;
		}
		{
			currentHashCode *= 31;
			Integer theBit;
			theBit = this.getBit();
			// A null bit adds nothing after the multiply. Integer 0 also hashes to 0, so a null
			// bit and a bit of 0 hash alike, though equals tells them apart.
			if (theBit != null) {
				currentHashCode += theBit.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		// The null locator starts printing from this object. append takes a locator so the same
		// path serves callers printing this inside a larger object.
		append(null, buffer, strategy);
		return buffer.toString();
	}

	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields print first, then the Sunways attributes in the same order as equals
		// compares them.
		super.appendFields(locator, buffer, strategy);
		{
			int theCommand;
			theCommand = this.getCommand();
			strategy.appendField(locator, this, "command", buffer, theCommand);
		}
		{
			int theBlockNumber;
			theBlockNumber = this.getBlockNumber();
			strategy.appendField(locator, this, "blockNumber", buffer, theBlockNumber);
		}
		{
			int theBytePosition;
			theBytePosition = this.getBytePosition();
			strategy.appendField(locator, this, "bytePosition", buffer, theBytePosition);
		}
		{
			int theLength;
			theLength = this.getLength();
			strategy.appendField(locator, this, "length", buffer, theLength);
		}
		{
			Integer theBit;
			theBit = this.getBit();
			// bit is passed even when null, leaving the strategy to render the absent value.
			strategy.appendField(locator, this, "bit", buffer, theBit);
		}
		return buffer;
	}
}
