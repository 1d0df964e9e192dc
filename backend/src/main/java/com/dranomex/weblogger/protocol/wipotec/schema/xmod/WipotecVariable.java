package com.dranomex.weblogger.protocol.wipotec.schema.xmod;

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
 * Java class for wipotecVariable complex type
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="wipotecVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="bitStart" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="bitStop" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wipotecVariable")
public class WipotecVariable extends Variable implements ToString {

	/**
	 * Both bounds are optional and independent: either, both or neither may be null. equals,
	 * hashCode and toString treat each on its own.
	 */
	@XmlAttribute(name = "bitStart")
	protected Integer bitStart;
	@XmlAttribute(name = "bitStop")
	protected Integer bitStop;

	/**
	 * Gets the value of the bitStart property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBitStart() {
		return bitStart;
	}

	/**
	 * Sets the value of the bitStart property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBitStart(Integer value) {
		this.bitStart = value;
	}

	/**
	 * Gets the value of the bitStop property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBitStop() {
		return bitStop;
	}

	/**
	 * Sets the value of the bitStop property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBitStop(Integer value) {
		this.bitStop = value;
	}

	public boolean equals(Object object) {
		// The instanceof test also rejects a null argument, so the later cast cannot fail.
		if (!(object instanceof WipotecVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited state must match, as Variable.equals decides, before either bound is compared.
		if (!super.equals(object)) {
			return false;
		}
		final WipotecVariable that = ((WipotecVariable) object);
		{
			Integer lhsBitStart;
			lhsBitStart = this.getBitStart();
			Integer rhsBitStart;
			rhsBitStart = that.getBitStart();
			// Two null bitStart values are equal; null never equals a set value. bitStop follows
			// the same rule below.
			if (lhsBitStart != null) {
				if (rhsBitStart == null) {
					return false;
				}
				if (!lhsBitStart.equals(rhsBitStart)) {
					return false;
				}
			} else if (rhsBitStart != null) {
				return false;
			}
		}
		{
			Integer lhsBitStop;
			lhsBitStop = this.getBitStop();
			Integer rhsBitStop;
			rhsBitStop = that.getBitStop();
			if (lhsBitStop != null) {
				if (rhsBitStop == null) {
					return false;
				}
				if (!lhsBitStop.equals(rhsBitStop)) {
					return false;
				}
			} else if (rhsBitStop != null) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int currentHashCode = 1;
		// Variable's hash seeds the result, then each bound multiplies by 31 and adds. Example
		// with super.hashCode() 0, bitStart 2, bitStop 5: 31, then 963, then 29858.
		currentHashCode = currentHashCode * 31 + super.hashCode();
		{
			currentHashCode *= 31;
			Integer theBitStart;
			theBitStart = this.getBitStart();
			// A null bound adds nothing after the multiply. Integer 0 also hashes to 0, so null
			// and 0 hash alike, though equals tells them apart.
			if (theBitStart != null) {
				currentHashCode += theBitStart.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			Integer theBitStop;
			theBitStop = this.getBitStop();
			if (theBitStop != null) {
				currentHashCode += theBitStop.hashCode();
			}
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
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
		// Inherited fields print first, then bitStart before bitStop, each passed even when null.
		super.appendFields(locator, buffer, strategy);
		{
			Integer theBitStart;
			theBitStart = this.getBitStart();
			strategy.appendField(locator, this, "bitStart", buffer, theBitStart);
		}
		{
			Integer theBitStop;
			theBitStop = this.getBitStop();
			strategy.appendField(locator, this, "bitStop", buffer, theBitStop);
		}
		return buffer;
	}
}
