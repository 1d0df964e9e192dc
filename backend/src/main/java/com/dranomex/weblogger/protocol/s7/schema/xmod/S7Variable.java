/*
 * Describes one S7 variable as JAXB-bound XML attributes added to the inherited Variable, with
 * value equality, hashing and a text form that each handle the superclass part before the S7
 * attributes. JAXB reads and writes the fields directly, so the defaults that getDbNumber and
 * isRead supply for absent attributes appear only to Java callers, equals and hashCode, never in
 * marshalled XML. equals and hashCode both treat a missing dbNumber as 0 and a missing read as
 * true, which keeps them consistent for use in hash-based collections.
 */
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "s7Variable")
public class S7Variable extends Variable implements ToString {

	/**
	 * The only attribute marked required; every other attribute may be absent, leaving its field
	 * null.
	 */
	@XmlAttribute(name = "cmd", required = true)
	protected S7VariableCmd cmd;
	@XmlAttribute(name = "area")
	protected S7Area area;
	@XmlAttribute(name = "dataType")
	protected S7DataType dataType;
	/**
	 * Boxed so an absent attribute stays null; getDbNumber reports that null as 0.
	 */
	@XmlAttribute(name = "dbNumber")
	protected Integer dbNumber;
	@XmlAttribute(name = "address")
	protected Integer address;
	/**
	 * Held as a Byte, so only values from -128 to 127 can be represented.
	 */
	@XmlAttribute(name = "bit")
	protected Byte bit;
	@XmlAttribute(name = "maxLength")
	protected Integer maxLength;
	@XmlAttribute(name = "byteSwap")
	protected Boolean byteSwap;
	/**
	 * An absent value counts as true in isRead, equals and hashCode.
	 */
	@XmlAttribute(name = "read")
	protected Boolean read;

	/**
	 * Gets the value of the cmd property.
	 */
	public S7VariableCmd getCmd() {
		return cmd;
	}

	/**
	 * Sets the value of the cmd property.
	 */
	public void setCmd(S7VariableCmd value) {
		this.cmd = value;
	}

	/**
	 * Gets the value of the area property.
	 */
	public S7Area getArea() {
		return area;
	}

	/**
	 * Sets the value of the area property.
	 */
	public void setArea(S7Area value) {
		this.area = value;
	}

	/**
	 * Gets the value of the dataType property.
	 */
	public S7DataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the value of the dataType property.
	 */
	public void setDataType(S7DataType value) {
		this.dataType = value;
	}

	/**
	 * Gets the value of the dbNumber property.
	 */
	public int getDbNumber() {
		// An absent dbNumber reads as 0, so callers cannot tell it apart from an explicit 0.
		if (dbNumber == null) {
			return  0;
		} else {
			return dbNumber;
		}
	}

	/**
	 * Sets the value of the dbNumber property.
	 */
	public void setDbNumber(Integer value) {
		this.dbNumber = value;
	}

	/**
	 * Gets the value of the address property.
	 */
	public Integer getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 */
	public void setAddress(Integer value) {
		this.address = value;
	}

	/**
	 * Gets the value of the bit property.
	 */
	public Byte getBit() {
		return bit;
	}

	/**
	 * Sets the value of the bit property.
	 */
	public void setBit(Byte value) {
		this.bit = value;
	}

	/**
	 * Gets the value of the maxLength property.
	 */
	public Integer getMaxLength() {
		return maxLength;
	}

	/**
	 * Sets the value of the maxLength property.
	 */
	public void setMaxLength(Integer value) {
		this.maxLength = value;
	}

	/**
	 * Gets the value of the byteSwap property.
	 */
	public Boolean isByteSwap() {
		// Unlike isRead, this returns the boxed field, so callers get null when the attribute is
		// absent.
		return byteSwap;
	}

	/**
	 * Sets the value of the byteSwap property.
	 */
	public void setByteSwap(Boolean value) {
		this.byteSwap = value;
	}

	/**
	 * Gets the value of the read property.
	 */
	public boolean isRead() {
		// An absent attribute counts as true; only an explicit false makes this return false.
		if (read == null) {
			return true;
		} else {
			return read;
		}
	}

	/**
	 * Sets the value of the read property.
	 */
	public void setRead(Boolean value) {
		this.read = value;
	}

	public boolean equals(Object object) {
		// Also rejects null, because instanceof is false for it, and does so before the identity
		// check.
		if (!(object instanceof S7Variable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Inherited state has to match before any S7 attribute is compared.
		if (!super.equals(object)) {
			return false;
		}
		S7Variable that = ((S7Variable) object);
		{
			S7VariableCmd lhsCmd;
			lhsCmd = this.getCmd();
			S7VariableCmd rhsCmd;
			rhsCmd = that.getCmd();
			// Two nulls match, while exactly one null or two differing values ends the comparison
			// with false; each nullable attribute below follows the same pattern.
			if (lhsCmd != null) {
				if (rhsCmd== null) {
					return false;
				}
				if (!lhsCmd.equals(rhsCmd)) {
					return false;
				}
			} else {
				if (rhsCmd!= null) {
					return false;
				}
			}
		}
		{
			S7Area lhsArea;
			lhsArea = this.getArea();
			S7Area rhsArea;
			rhsArea = that.getArea();
			if (lhsArea != null) {
				if (rhsArea== null) {
					return false;
				}
				if (!lhsArea.equals(rhsArea)) {
					return false;
				}
			} else {
				if (rhsArea!= null) {
					return false;
				}
			}
		}
		{
			S7DataType lhsDataType;
			lhsDataType = this.getDataType();
			S7DataType rhsDataType;
			rhsDataType = that.getDataType();
			if (lhsDataType != null) {
				if (rhsDataType== null) {
					return false;
				}
				if (!lhsDataType.equals(rhsDataType)) {
					return false;
				}
			} else {
				if (rhsDataType!= null) {
					return false;
				}
			}
		}
		{
			// Absent and explicit 0 compare equal, so a variable without dbNumber equals one with
			// dbNumber 0, as getDbNumber implies.
			int lhsDbNumber;
			if (this.dbNumber!= null) {
				lhsDbNumber = this.getDbNumber();
			} else {
				lhsDbNumber = 0;
			}
			int rhsDbNumber;
			if (that.dbNumber!= null) {
				rhsDbNumber = that.getDbNumber();
			} else {
				rhsDbNumber = 0;
			}
			if (lhsDbNumber != rhsDbNumber) {
				return false;
			}
		}
		{
			Integer lhsAddress;
			lhsAddress = this.getAddress();
			Integer rhsAddress;
			rhsAddress = that.getAddress();
			if (lhsAddress != null) {
				if (rhsAddress== null) {
					return false;
				}
				if (!lhsAddress.equals(rhsAddress)) {
					return false;
				}
			} else {
				if (rhsAddress!= null) {
					return false;
				}
			}
		}
		{
			Byte lhsBit;
			lhsBit = this.getBit();
			Byte rhsBit;
			rhsBit = that.getBit();
			if (lhsBit != null) {
				if (rhsBit== null) {
					return false;
				}
				if (!lhsBit.equals(rhsBit)) {
					return false;
				}
			} else {
				if (rhsBit!= null) {
					return false;
				}
			}
		}
		{
			Integer lhsMaxLength;
			lhsMaxLength = this.getMaxLength();
			Integer rhsMaxLength;
			rhsMaxLength = that.getMaxLength();
			if (lhsMaxLength != null) {
				if (rhsMaxLength== null) {
					return false;
				}
				if (!lhsMaxLength.equals(rhsMaxLength)) {
					return false;
				}
			} else {
				if (rhsMaxLength!= null) {
					return false;
				}
			}
		}
		{
			Boolean lhsByteSwap;
			lhsByteSwap = this.isByteSwap();
			Boolean rhsByteSwap;
			rhsByteSwap = that.isByteSwap();
			if (lhsByteSwap != null) {
				if (rhsByteSwap== null) {
					return false;
				}
				if (!lhsByteSwap.equals(rhsByteSwap)) {
					return false;
				}
			} else {
				if (rhsByteSwap!= null) {
					return false;
				}
			}
		}
		{
			// Absent read is taken as true, so null and TRUE compare equal while null and FALSE do
			// not.
			boolean lhsRead;
			if (this.read!= null) {
				lhsRead = this.isRead();
			} else {
				lhsRead = true;
			}
			boolean rhsRead;
			if (that.read!= null) {
				rhsRead = that.isRead();
			} else {
				rhsRead = true;
			}
			if (lhsRead != rhsRead) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Folds the superclass hash and each attribute into a base-31 polynomial, in the same order
	 * and with the same defaults as equals, so equal objects hash alike.
	 */
	public int hashCode() {
		// int arithmetic wraps silently on overflow, which only changes the hash value and raises
		// no error.
		int currentHashCode = 1;
		// Starting from 1, a superclass hash of 5 gives 1*31+5 = 36; each later step multiplies by
		// 31 and adds the next attribute's hash, using 0 for null.
		currentHashCode = ((currentHashCode* 31)+ super.hashCode());
		{
			S7VariableCmd theCmd;
			theCmd = this.getCmd();
			currentHashCode = ((currentHashCode* 31)+(theCmd!= null?theCmd.hashCode(): 0));
		}
		{
			S7Area theArea;
			theArea = this.getArea();
			currentHashCode = ((currentHashCode* 31)+(theArea!= null?theArea.hashCode(): 0));
		}
		{
			S7DataType theDataType;
			theDataType = this.getDataType();
			currentHashCode = ((currentHashCode* 31)+(theDataType!= null?theDataType.hashCode(): 0));
		}
		{
			// Absent dbNumber adds 0, the same as an explicit 0, matching how equals compares it.
			int theDbNumber;
			if (this.dbNumber!= null) {
				theDbNumber = this.getDbNumber();
			} else {
				theDbNumber = 0;
			}
			currentHashCode = ((currentHashCode* 31)+ theDbNumber);
		}
		{
			Integer theAddress;
			theAddress = this.getAddress();
			currentHashCode = ((currentHashCode* 31)+(theAddress!= null?theAddress.hashCode(): 0));
		}
		{
			Byte theBit;
			theBit = this.getBit();
			currentHashCode = ((currentHashCode* 31)+(theBit!= null?theBit.hashCode(): 0));
		}
		{
			Integer theMaxLength;
			theMaxLength = this.getMaxLength();
			currentHashCode = ((currentHashCode* 31)+(theMaxLength!= null?theMaxLength.hashCode(): 0));
		}
		{
			Boolean theByteSwap;
			theByteSwap = this.isByteSwap();
			currentHashCode = ((currentHashCode* 31)+(theByteSwap!= null?theByteSwap.hashCode(): 0));
		}
		{
			// Absent read hashes as true; 1231 and 1237 are the values Boolean.hashCode returns
			// for true and false.
			boolean theRead;
			if (this.read!= null) {
				theRead = this.isRead();
			} else {
				theRead = true;
			}
			currentHashCode = ((currentHashCode* 31)+((theRead == true)? 1231: 1237));
		}
		return currentHashCode;
	}

	/**
	 * Uses the shared JAXB strategy with no locator and leaves all layout to append.
	 */
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		append(null, buffer, strategy);
		return buffer.toString();
	}

	/**
	 * Wraps the field list in the strategy's start and end markers and returns the same buffer so
	 * calls can be chained.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	/**
	 * Inherited fields are appended first through super.appendFields, then each S7 attribute in
	 * declaration order under its XML attribute name.
	 */
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		super.appendFields(locator, buffer, strategy);
		{
			S7VariableCmd theCmd;
			theCmd = this.getCmd();
			strategy.appendField(locator, this, "cmd", buffer, theCmd);
		}
		{
			S7Area theArea;
			theArea = this.getArea();
			strategy.appendField(locator, this, "area", buffer, theArea);
		}
		{
			S7DataType theDataType;
			theDataType = this.getDataType();
			strategy.appendField(locator, this, "dataType", buffer, theDataType);
		}
		{
			// Absent dbNumber is passed to the strategy as 0.
			int theDbNumber;
			if (this.dbNumber!= null) {
				theDbNumber = this.getDbNumber();
			} else {
				theDbNumber = 0;
			}
			strategy.appendField(locator, this, "dbNumber", buffer, theDbNumber);
		}
		{
			Integer theAddress;
			theAddress = this.getAddress();
			strategy.appendField(locator, this, "address", buffer, theAddress);
		}
		{
			Byte theBit;
			theBit = this.getBit();
			strategy.appendField(locator, this, "bit", buffer, theBit);
		}
		{
			Integer theMaxLength;
			theMaxLength = this.getMaxLength();
			strategy.appendField(locator, this, "maxLength", buffer, theMaxLength);
		}
		{
			Boolean theByteSwap;
			theByteSwap = this.isByteSwap();
			strategy.appendField(locator, this, "byteSwap", buffer, theByteSwap);
		}
		{
			boolean theRead;
			if (this.read!= null) {
				theRead = this.isRead();
			} else {
				theRead = false;
			}
			strategy.appendField(locator, this, "read", buffer, theRead);
		}
		return buffer;
	}
}
