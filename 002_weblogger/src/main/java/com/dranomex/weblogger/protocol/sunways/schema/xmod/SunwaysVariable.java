/*
 * Describes one readable value with the attributes command, blockNumber, bytePosition, length and
 * an optional bit, bound to XML attributes through field access, on top of the fields inherited
 * from Variable. Equality, hashing and the text form each defer to the parent class first and then
 * fold in these five attributes in the same order. Two instances therefore match only when both
 * the inherited state and every attribute match.
 */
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
 * Java class for sunwaysVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sunwaysVariable")
public class SunwaysVariable extends Variable implements ToString {

	/**
	 * The four int attributes are required in XML, but as primitives they read as 0 in Java until
	 * something sets them.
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
	 * Unlike the others, bit is optional and boxed, so null means the attribute was absent;
	 * equals, hashCode and appendFields each handle that null case.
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

	@Override
	public boolean equals(Object object) {
		// The type check comes first, so null and objects of other classes give false before the
		// parent comparison runs; an instance of a subclass still passes this check.
		if (!(object instanceof SunwaysVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited fields are compared by the parent's equals before any of the attributes below.
		if (!super.equals(object)) {
			return false;
		}
		SunwaysVariable that = ((SunwaysVariable) object);
		{
			int lhsCommand;
			lhsCommand = this.getCommand();
			int rhsCommand;
			rhsCommand = that.getCommand();
			if (!(lhsCommand == rhsCommand)) {
				return false;
			}
		}
		{
			int lhsBlockNumber;
			lhsBlockNumber = this.getBlockNumber();
			int rhsBlockNumber;
			rhsBlockNumber = that.getBlockNumber();
			if (!(lhsBlockNumber == rhsBlockNumber)) {
				return false;
			}
		}
		{
			int lhsBytePosition;
			lhsBytePosition = this.getBytePosition();
			int rhsBytePosition;
			rhsBytePosition = that.getBytePosition();
			if (!(lhsBytePosition == rhsBytePosition)) {
				return false;
			}
		}
		{
			int lhsLength;
			lhsLength = this.getLength();
			int rhsLength;
			rhsLength = that.getLength();
			if (!(lhsLength == rhsLength)) {
				return false;
			}
		}
		{
			Integer lhsBit;
			lhsBit = this.getBit();
			Integer rhsBit;
			rhsBit = that.getBit();
			// Two null bits count as equal, while a null against a set value does not, in either
			// order.
			if (lhsBit!= null) {
				if (rhsBit!= null) {
					if (!lhsBit.equals(rhsBit)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsBit!= null) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme: the hash starts at 1 and takes the parent hash,
		// then each attribute multiplies it by 31 and adds its value. For example, with a parent
		// hash of 0 and command = 2, the hash is 1*31 + 0 = 31, then 31*31 + 2 = 963, and the
		// later steps keep multiplying from there. Overflow wraps as int arithmetic does.
		int currentHashCode = 1;
		currentHashCode = (currentHashCode* 31);
		int superHashCode = super.hashCode();
		currentHashCode += superHashCode;
		{
			currentHashCode = (currentHashCode* 31);
			int theCommand;
			theCommand = this.getCommand();
			currentHashCode += theCommand;
		}
		{
			currentHashCode = (currentHashCode* 31);
			int theBlockNumber;
			theBlockNumber = this.getBlockNumber();
			currentHashCode += theBlockNumber;
		}
		{
			currentHashCode = (currentHashCode* 31);
			int theBytePosition;
			theBytePosition = this.getBytePosition();
			currentHashCode += theBytePosition;
		}
		{
			currentHashCode = (currentHashCode* 31);
			int theLength;
			theLength = this.getLength();
			currentHashCode += theLength;
		}
		{
			currentHashCode = (currentHashCode* 31);
			Integer theBit;
			theBit = this.getBit();
			// A null bit still multiplies by 31 but adds nothing, so it hashes the same as a bit
			// of 0; equals still tells those two apart.
			if (theBit!= null) {
				currentHashCode += theBit.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		// Uses the JAXB strategy with a null locator, so the text is whatever that strategy writes
		// for the start, each field and the end.
		ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	/**
	 * Wraps the field list in the strategy's start and end markers and returns the same buffer it
	 * was given, so calls can be chained.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Parent fields are written first, then the five attributes in declaration order, with bit
		// passed as a possibly null Integer.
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
			strategy.appendField(locator, this, "bit", buffer, theBit);
		}
		return buffer;
	}

}
