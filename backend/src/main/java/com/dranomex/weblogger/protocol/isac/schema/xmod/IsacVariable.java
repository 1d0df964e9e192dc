/*
 * IsacVariable binds a JAXB variable that adds to Variable four string attributes the schema
 * requires (browsenameobject, browsenamenodevalue, updatemethod, updatemethodparentnode) and an
 * optional dataType. Field access means JAXB fills the fields directly, and the getters and
 * setters neither validate nor convert values. equals, hashCode and appendFields each start with
 * Variable's version and then cover the same five fields in the same order, so a field added here
 * must be added to all three.
 */
package com.dranomex.weblogger.protocol.isac.schema.xmod;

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
 * Java class for isacVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="isacVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="browsenameobject" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="browsenamenodevalue" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="updatemethod" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="updatemethodparentnode" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isacVariable")
public class IsacVariable extends Variable implements ToString {

	/**
	 * The required flag describes the schema only; the setter accepts null, and equals, hashCode
	 * and appendFields all handle a null value.
	 */
	@XmlAttribute(required = true)
	protected String browsenameobject;
	/**
	 * Required in the schema like browsenameobject; the class itself does not enforce it.
	 */
	@XmlAttribute(required = true)
	protected String browsenamenodevalue;
	/**
	 * Required in the schema but stored as a plain string; nothing here checks its content.
	 */
	@XmlAttribute(required = true)
	protected String updatemethod;
	/**
	 * Required in the schema; it can still be null in memory until JAXB or the setter fills it.
	 */
	@XmlAttribute(required = true)
	protected String updatemethodparentnode;
	/**
	 * Optional and held as a plain string; no conversion to any data type takes place in this
	 * class.
	 */
	@XmlAttribute
	protected String dataType;

	/**
	 * Gets the value of the browsenameobject property.
	 * 
	 */
	public String getBrowsenameobject() {
		return browsenameobject;
	}

	/**
	 * Sets the value of the browsenameobject property.
	 * 
	 */
	public void setBrowsenameobject(String value) {
		this.browsenameobject = value;
	}

	/**
	 * Gets the value of the browsenamenodevalue property.
	 * 
	 */
	public String getBrowsenamenodevalue() {
		return browsenamenodevalue;
	}

	/**
	 * Sets the value of the browsenamenodevalue property.
	 * 
	 */
	public void setBrowsenamenodevalue(String value) {
		this.browsenamenodevalue = value;
	}

	/**
	 * Gets the value of the updatemethod property.
	 * 
	 */
	public String getUpdatemethod() {
		return updatemethod;
	}

	/**
	 * Sets the value of the updatemethod property.
	 * 
	 */
	public void setUpdatemethod(String value) {
		this.updatemethod = value;
	}

	/**
	 * Gets the value of the updatemethodparentnode property.
	 * 
	 */
	public String getUpdatemethodparentnode() {
		return updatemethodparentnode;
	}

	/**
	 * Sets the value of the updatemethodparentnode property.
	 * 
	 */
	public void setUpdatemethodparentnode(String value) {
		this.updatemethodparentnode = value;
	}

	/**
	 * Gets the value of the dataType property.
	 * 
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Sets the value of the dataType property.
	 * 
	 */
	public void setDataType(String value) {
		this.dataType = value;
	}

	/**
	 * Equal when Variable considers them equal and all five strings match pairwise, with null
	 * matching only null.
	 */
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false; an instance of a subclass
		// passes this test.
		if (!(object instanceof IsacVariable)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// Base-class fields are checked through Variable before any field of this class.
		if (!super.equals(object)) {
			return false;
		}
		IsacVariable that = ((IsacVariable) object);
		{
			String lhsBrowsenameobject = this.getBrowsenameobject();
			String rhsBrowsenameobject = that.getBrowsenameobject();
			if (lhsBrowsenameobject != null) {
				if (rhsBrowsenameobject == null) {
					return false;
				}
				if (!lhsBrowsenameobject.equals(rhsBrowsenameobject)) {
					return false;
				}
			} else if (rhsBrowsenameobject != null) {
				return false;
			}
		}
		{
			String lhsBrowsenamenodevalue = this.getBrowsenamenodevalue();
			String rhsBrowsenamenodevalue = that.getBrowsenamenodevalue();
			if (lhsBrowsenamenodevalue != null) {
				if (rhsBrowsenamenodevalue == null) {
					return false;
				}
				if (!lhsBrowsenamenodevalue.equals(rhsBrowsenamenodevalue)) {
					return false;
				}
			} else if (rhsBrowsenamenodevalue != null) {
				return false;
			}
		}
		{
			String lhsUpdatemethod = this.getUpdatemethod();
			String rhsUpdatemethod = that.getUpdatemethod();
			if (lhsUpdatemethod != null) {
				if (rhsUpdatemethod == null) {
					return false;
				}
				if (!lhsUpdatemethod.equals(rhsUpdatemethod)) {
					return false;
				}
			} else if (rhsUpdatemethod != null) {
				return false;
			}
		}
		{
			String lhsUpdatemethodparentnode = this.getUpdatemethodparentnode();
			String rhsUpdatemethodparentnode = that.getUpdatemethodparentnode();
			if (lhsUpdatemethodparentnode != null) {
				if (rhsUpdatemethodparentnode == null) {
					return false;
				}
				if (!lhsUpdatemethodparentnode.equals(rhsUpdatemethodparentnode)) {
					return false;
				}
			} else if (rhsUpdatemethodparentnode != null) {
				return false;
			}
		}
		{
			String lhsDataType = this.getDataType();
			String rhsDataType = that.getDataType();
			if (lhsDataType != null) {
				if (rhsDataType == null) {
					return false;
				}
				if (!lhsDataType.equals(rhsDataType)) {
					return false;
				}
			} else if (rhsDataType != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Mixes Variable's hash with the five fields in the order equals compares them, multiplying by
	 * 31 before each field. A null string adds 0, and overflow wraps silently. For example, "a"
	 * (hash 97) in browsenameobject contributes 97 × 31^4 because four fields follow it, while the
	 * same string in dataType contributes only 97.
	 */
	public int hashCode() {
		int currentHashCode = 1;
		// Starts from 31 + super.hashCode(), so the base-class fields count toward the hash just
		// as they count in equals.
		currentHashCode = ((currentHashCode* 31) + super.hashCode());
		{
			currentHashCode *= 31;
			String theBrowsenameobject = this.getBrowsenameobject();
			if (theBrowsenameobject!= null) {
				currentHashCode += theBrowsenameobject.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theBrowsenamenodevalue = this.getBrowsenamenodevalue();
			if (theBrowsenamenodevalue!= null) {
				currentHashCode += theBrowsenamenodevalue.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theUpdatemethod = this.getUpdatemethod();
			if (theUpdatemethod!= null) {
				currentHashCode += theUpdatemethod.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theUpdatemethodparentnode = this.getUpdatemethodparentnode();
			if (theUpdatemethodparentnode!= null) {
				currentHashCode += theUpdatemethodparentnode.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theDataType = this.getDataType();
			if (theDataType!= null) {
				currentHashCode += theDataType.hashCode();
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
	 * appendFields must run between appendStart and appendEnd so that the fields land inside the
	 * strategy's markers.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	/**
	 * Variable's fields are written first, then the five strings in declaration order; null values
	 * are passed to the strategy as they are.
	 */
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		super.appendFields(locator, buffer, strategy);
		{
			String theBrowsenameobject = this.getBrowsenameobject();
			strategy.appendField(locator, this, "browsenameobject", buffer, theBrowsenameobject);
		}
		{
			String theBrowsenamenodevalue = this.getBrowsenamenodevalue();
			strategy.appendField(locator, this, "browsenamenodevalue", buffer, theBrowsenamenodevalue);
		}
		{
			String theUpdatemethod = this.getUpdatemethod();
			strategy.appendField(locator, this, "updatemethod", buffer, theUpdatemethod);
		}
		{
			String theUpdatemethodparentnode = this.getUpdatemethodparentnode();
			strategy.appendField(locator, this, "updatemethodparentnode", buffer, theUpdatemethodparentnode);
		}
		{
			String theDataType = this.getDataType();
			strategy.appendField(locator, this, "dataType", buffer, theDataType);
		}
		return buffer;
	}

}
