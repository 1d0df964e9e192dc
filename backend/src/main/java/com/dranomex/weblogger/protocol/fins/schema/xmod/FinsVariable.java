package com.dranomex.weblogger.protocol.fins.schema.xmod;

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
 * Java class for finsVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="finsVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="finsDataType" use="required" type="FinsDataType" />
 *       &lt;attribute name="memArea" use="required" type="{http://www.w3.org/2001/XMLSchema}string">
 *         &lt;/attribute &gt;
 *       &lt;attribute name="address" use="required" type="{http://www.w3.org/2001/XMLSchema}string">
 *         &lt;/attribute &gt;
 *       &lt;attribute name="bit" type = "{http://www.w3.org/2001/XMLSchema}short"
 *         &lt;/attribute &gt;
 *       &lt;attribute name="strLength" type = "{http://www.w3.org/2001/XMLSchema}short"
 *         &lt;/attribute &gt;
 *       &lt;attribute name="swap" type = "{http://www.w3.org/2001/XMLSchema}boolean"
 *         &lt;/attribute &gt;
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "finsVariable")
public class FinsVariable extends Variable implements ToString {

	/**
	 * The schema requires finsDataType, memArea and address. Objects built in code can still leave
	 * them null, and equals, hashCode and appendFields accept that.
	 */
	@XmlAttribute(name = "finsDataType", required = true)
	protected FinsDataType finsDataType;
	@XmlAttribute(name = "memArea", required = true)
	protected String memArea;
	@XmlAttribute(name = "address", required = true)
	protected String address;
	/**
	 * bit, strLength and swap are optional and use wrapper types, so an absent attribute (null)
	 * stays distinct from 0 or false.
	 */
	@XmlAttribute(name = "bit")
	protected Short bit;
	@XmlAttribute(name = "strLength")
	protected Short strLength;
	@XmlAttribute(name = "swap")
	protected Boolean swap;

	/**
	 * Gets the value of the finsDataType property.
	 * 
	 * @return possible object is {@link FinsDataType }
	 * 
	 */
	public FinsDataType getFinsDataType() {
		return finsDataType;
	}

	/**
	 * Sets the value of the finsDataType property.
	 * 
	 * @param value
	 *            allowed object is {@link FinsDataType }
	 * 
	 */
	public void setFinsDataType(FinsDataType value) {
		this.finsDataType = value;
	}

	/**
	 * Gets the value of the memArea property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMemArea() {
		return memArea;
	}

	/**
	 * Sets the value of the memArea property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMemArea(String value) {
		this.memArea = value;
	}

	/**
	 * Gets the value of the address property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAddress(String value) {
		this.address = value;
	}

	/**
	 * Gets the value of the bit property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getBit() {
		return bit;
	}

	/**
	 * Sets the value of the bit property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setBit(Short value) {
		this.bit = value;
	}

	/**
	 * Gets the value of the strLength property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getStrLength() {
		return strLength;
	}

	/**
	 * Sets the value of the strLength property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setStrLength(Short value) {
		this.strLength = value;
	}

	/**
	 * Gets the value of the swap property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSwap() {
		// Returns null when the attribute was absent. Unboxing the result straight into a boolean
		// then throws NullPointerException.
		return swap;
	}

	/**
	 * Sets the value of the swap property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setSwap(Boolean value) {
		this.swap = value;
	}

	public boolean equals(Object object) {
		if (!(object instanceof FinsVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// The inherited Variable fields must match before this class's own fields are compared.
		if (!super.equals(object)) {
			return false;
		}
		final FinsVariable that = ((FinsVariable) object);
		{
			FinsDataType lhsFinsDataType;
			lhsFinsDataType = this.getFinsDataType();
			FinsDataType rhsFinsDataType;
			rhsFinsDataType = that.getFinsDataType();
			if (lhsFinsDataType != null) {
				if (rhsFinsDataType == null) {
					return false;
				}
				if (!lhsFinsDataType.equals(rhsFinsDataType)) {
					return false;
				}
			} else {
				if (rhsFinsDataType != null) {
					return false;
				}
			}
		}
		{
			String lhsMemArea;
			lhsMemArea = this.getMemArea();
			String rhsMemArea;
			rhsMemArea = that.getMemArea();
			if (lhsMemArea != null) {
				if (rhsMemArea == null) {
					return false;
				}
				if (!lhsMemArea.equals(rhsMemArea)) {
					return false;
				}
			} else {
				if (rhsMemArea != null) {
					return false;
				}
			}
		}
		{
			String lhsAddress;
			lhsAddress = this.getAddress();
			String rhsAddress;
			rhsAddress = that.getAddress();
			if (lhsAddress != null) {
				if (rhsAddress == null) {
					return false;
				}
				if (!lhsAddress.equals(rhsAddress)) {
					return false;
				}
			} else {
				if (rhsAddress != null) {
					return false;
				}
			}
		}
		{
			Short lhsBit;
			lhsBit = this.getBit();
			Short rhsBit;
			rhsBit = that.getBit();
			// Short.equals compares the numeric value. As with every field here, a null on only
			// one side means unequal.
			if (lhsBit != null) {
				if (rhsBit == null) {
					return false;
				}
				if (!lhsBit.equals(rhsBit)) {
					return false;
				}
			} else {
				if (rhsBit != null) {
					return false;
				}
			}
		}
		{
			Short lhsStrLength;
			lhsStrLength = this.getStrLength();
			Short rhsStrLength;
			rhsStrLength = that.getStrLength();
			if (lhsStrLength != null) {
				if (rhsStrLength == null) {
					return false;
				}
				if (!lhsStrLength.equals(rhsStrLength)) {
					return false;
				}
			} else {
				if (rhsStrLength != null) {
					return false;
				}
			}
		}
		{
			Boolean lhsSwap;
			lhsSwap = this.isSwap();
			Boolean rhsSwap;
			rhsSwap = that.isSwap();
			if (lhsSwap != null) {
				if (rhsSwap == null) {
					return false;
				}
				if (!lhsSwap.equals(rhsSwap)) {
					return false;
				}
			} else {
				if (rhsSwap != null) {
					return false;
				}
			}
		}
		return true;
	}

	public int hashCode() {
		int currentHashCode = 1;
		// Same folding as the other variable classes: with superclass hash h and every field null,
		// the result is (31 + h) * 31^6, wrapping on overflow.
		currentHashCode = currentHashCode * 31 + super.hashCode();
		currentHashCode *= 31;
		FinsDataType theFinsDataType;
		theFinsDataType = this.getFinsDataType();
		if (theFinsDataType != null) {
			// Enum hashCode is identity-based, so this hash can differ between JVM runs for
			// identical data. It is only stable within one run.
			currentHashCode += theFinsDataType.hashCode();
		}
		currentHashCode *= 31;
		String theMemArea;
		theMemArea = this.getMemArea();
		if (theMemArea != null) {
			currentHashCode += theMemArea.hashCode();
		}
		currentHashCode *= 31;
		String theAddress;
		theAddress = this.getAddress();
		if (theAddress != null) {
			currentHashCode += theAddress.hashCode();
		}
		currentHashCode *= 31;
		Short theBit;
		theBit = this.getBit();
		if (theBit != null) {
			currentHashCode += theBit.hashCode();
		}
		currentHashCode *= 31;
		Short theStrLength;
		theStrLength = this.getStrLength();
		if (theStrLength != null) {
			currentHashCode += theStrLength.hashCode();
		}
		currentHashCode *= 31;
		Boolean theSwap;
		theSwap = this.isSwap();
		if (theSwap != null) {
			currentHashCode += theSwap.hashCode();
		}
		return currentHashCode;
	}

	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	public StringBuilder append(ObjectLocator locator, StringBuilder buffer,
			ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	public StringBuilder appendFields(ObjectLocator locator,
			StringBuilder buffer, ToStringStrategy strategy) {
		// Inherited fields are printed first, then this class's fields in declaration order.
		super.appendFields(locator, buffer, strategy);
		{
			FinsDataType theFinsDataType;
			theFinsDataType = this.getFinsDataType();
			strategy.appendField(locator, this, "finsDataType", buffer,
					theFinsDataType);
		}
		{
			String theMemArea;
			theMemArea = this.getMemArea();
			strategy.appendField(locator, this, "memArea", buffer, theMemArea);
		}
		{
			String theAddress;
			theAddress = this.getAddress();
			strategy.appendField(locator, this, "address", buffer, theAddress);
		}
		{
			Short theBit;
			theBit = this.getBit();
			strategy.appendField(locator, this, "bit", buffer, theBit);
		}
		{
			Short theStrLength;
			theStrLength = this.getStrLength();
			strategy.appendField(locator, this, "strLength", buffer,
					theStrLength);
		}
		{
			Boolean theSwap;
			theSwap = this.isSwap();
			strategy.appendField(locator, this, "swap", buffer, theSwap);
		}
		return buffer;
	}

}
