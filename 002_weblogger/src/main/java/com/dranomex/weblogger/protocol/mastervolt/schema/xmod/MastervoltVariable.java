/*
 * Maps the mastervoltVariable XML type onto a Variable subclass with JAXB field access. It adds
 * the attributes that locate a value in a device reply: a hex command, an optional phase, a sub
 * id, a byte position, a length and an optional bit. equals and hashCode both defer to the
 * Variable parent first and then handle the six added attributes in the same order, which keeps
 * the two consistent. toString builds its text through the jaxb2-commons strategy: append wraps
 * appendFields, and appendFields writes the parent's fields before its own.
 */
package com.dranomex.weblogger.protocol.mastervolt.schema.xmod;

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
 * Classe Java per mastervoltVariable complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mastervoltVariable")
public class MastervoltVariable extends Variable implements ToString {

	/**
	 * Required attribute held as text; equals compares it by exact string content, so a difference
	 * in case or spacing makes two variables unequal.
	 */
	@XmlAttribute(name = "hexCommand", required = true)
	protected String hexCommand;
	/**
	 * Optional attribute, so it is boxed: null means absent, never equals a set number in equals,
	 * and adds nothing to hashCode.
	 */
	@XmlAttribute(name = "phase")
	protected Integer phase;
	/**
	 * Required attributes use primitive int, so an unset field reads as 0 and still takes part in
	 * equals and hashCode as 0.
	 */
	@XmlAttribute(name = "subId", required = true)
	protected int subId;
	@XmlAttribute(name = "bytePosition", required = true)
	protected int bytePosition;
	@XmlAttribute(name = "length", required = true)
	protected int length;
	/**
	 * Optional like phase; null and a set value are told apart the same way.
	 */
	@XmlAttribute(name = "bit")
	protected Integer bit;

	public String getHexCommand() {
		return hexCommand;
	}

	public void setHexCommand(String value) {
		this.hexCommand = value;
	}

	public Integer getPhase() {
		return phase;
	}

	public void setPhase(Integer value) {
		this.phase = value;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int value) {
		this.subId = value;
	}

	public int getBytePosition() {
		return bytePosition;
	}

	public void setBytePosition(int value) {
		this.bytePosition = value;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int value) {
		this.length = value;
	}

	public Integer getBit() {
		return bit;
	}

	public void setBit(Integer value) {
		this.bit = value;
	}

	@Override
	public boolean equals(Object object) {
		// The instanceof test comes before the identity check, so a null argument returns false
		// here rather than reaching the field reads.
		if (!(object instanceof MastervoltVariable)) {
			return false;
		}

		if (this == object) {
			return true;
		}

		// Parent fields are compared first, and a mismatch there ends the check before any field
		// of this class is read.
		if (!super.equals(object)) {
			return false;
		}

		final MastervoltVariable that = ((MastervoltVariable) object);
		String leftHexCommand = this.getHexCommand();
		String rightHexCommand = that.getHexCommand();
		// Null-safe comparison: two nulls match, but one null against a value does not.
		if (leftHexCommand != null) {
			if (rightHexCommand == null) {
				return false;
			}

			if (!leftHexCommand.equals(rightHexCommand)) {
				return false;
			}

		} else if (rightHexCommand != null) {
			return false;
		}

		Integer leftPhase = this.getPhase();
		Integer rightPhase = that.getPhase();
		if (leftPhase != null) {
			if (rightPhase == null) {
				return false;
			}

			if (!leftPhase.equals(rightPhase)) {
				return false;
			}

		} else if (rightPhase != null) {
			return false;
		}

		int leftSubId = this.getSubId();
		int rightSubId = that.getSubId();
		if (leftSubId != rightSubId) {
			return false;
		}

		int leftBytePosition = this.getBytePosition();
		int rightBytePosition = that.getBytePosition();
		if (leftBytePosition != rightBytePosition) {
			return false;
		}

		int leftLength = this.getLength();
		int rightLength = that.getLength();
		if (leftLength != rightLength) {
			return false;
		}

		Integer leftBit = this.getBit();
		Integer rightBit = that.getBit();
		if (leftBit != null) {
			if (rightBit == null) {
				return false;
			}

			if (!leftBit.equals(rightBit)) {
				return false;
			}

		} else if (rightBit != null) {
			return false;
		}

		return true;
	}

	/**
	 * Folds each field into a running value by multiplying by 31 and then adding, starting from 1
	 * and the parent's hash. A null boxed field adds 0 but still takes its multiply step, so each
	 * field keeps a fixed position. For example, from a parent hash of 0, the first two steps give
	 * 1*31+0 = 31, then 31*31 = 961 before hexCommand is added. Values wrap on int overflow.
	 */
	public int hashCode() {
		int currentHashCode = 1;
		currentHashCode = currentHashCode * 31 + super.hashCode();
		currentHashCode *= 31;
		String theHexCommand;
		theHexCommand = this.getHexCommand();
		if (theHexCommand != null) {
			currentHashCode += theHexCommand.hashCode();
		}
		currentHashCode *= 31;
		Integer thePhase;
		thePhase = this.getPhase();
		if (thePhase != null) {
			currentHashCode += thePhase.hashCode();
		}
		currentHashCode *= 31;
		int theSubId;
		theSubId = this.getSubId();
		currentHashCode += theSubId;
		currentHashCode *= 31;
		int theBytePosition;
		theBytePosition = this.getBytePosition();
		currentHashCode += theBytePosition;
		currentHashCode *= 31;
		int theLength;
		theLength = this.getLength();
		currentHashCode += theLength;
		currentHashCode *= 31;
		Integer theBit;
		theBit = this.getBit();
		if (theBit != null) {
			currentHashCode += theBit.hashCode();
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		// A null locator is passed, so the formatting starts at this object with no parent path.
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	@Override
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer,
			ToStringStrategy strategy) {
		// The strategy writes the start and end markers, and this class only supplies the fields
		// between them.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(ObjectLocator locator,
			StringBuilder buffer, ToStringStrategy strategy) {
		// Parent fields go first, so the printed order is the Variable fields followed by these
		// six in declaration order.
		super.appendFields(locator, buffer, strategy);

		String theHexCommand;
		theHexCommand = this.getHexCommand();
		strategy.appendField(locator, this, "hexCommand", buffer,
				theHexCommand);

		Integer thePhase;
		thePhase = this.getPhase();
		strategy.appendField(locator, this, "phase", buffer, thePhase);

		int theSubId;
		theSubId = this.getSubId();
		strategy.appendField(locator, this, "subId", buffer, theSubId);

		int theBytePosition;
		theBytePosition = this.getBytePosition();
		strategy.appendField(locator, this, "bytePosition", buffer,
				theBytePosition);

		int theLength;
		theLength = this.getLength();
		strategy.appendField(locator, this, "length", buffer, theLength);

		Integer theBit;
		theBit = this.getBit();
		strategy.appendField(locator, this, "bit", buffer, theBit);

		return buffer;
	}

}
