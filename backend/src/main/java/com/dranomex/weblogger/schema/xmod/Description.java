/*
 * Maps the description element of an xmod file to and from XML through JAXB field access, and
 * gives it value semantics. JAXB reads and writes the three required elements and the optional
 * category directly on the fields, in the order supplier, model, version, category; the getters
 * and setters only expose them. equals, hashCode and the toString chain all walk the same four
 * fields in that same order, so adding or removing a field means changing all of them together.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element description: supplier, model, version and category of the device. Supplier, model
 * and version (with the protocol) make the key of the xmod in the catalog.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "supplier",
    "model",
    "version",
    "category"
})
@XmlRootElement(name = "description")
public class Description implements ToString {

    // Marked required for the schema, yet the field can still be null, for example after the
    // no-argument constructor, which is why equals and hashCode test each field for null.
    @XmlElement(required = true)
    protected String supplier;
    @XmlElement(required = true)
    protected String model;
    @XmlElement(required = true)
    protected String version;
    // Without @XmlElement the element takes the field name and is optional; an absent category
    // stays null.
    protected String category;

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String value) {
        this.supplier = value;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String value) {
        this.model = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    // Compares all four fields, category included, so two descriptions with the same supplier,
    // model and version but different categories are not equal. A null argument fails the
    // instanceof test and gives false. Each block returns false at its first mismatch, and two
    // nulls count as equal.
    public boolean equals(Object object) {
        if (!(object instanceof Description)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Description that = ((Description) object);
        {
            String lhsSupplier;
            lhsSupplier = this.getSupplier();
            String rhsSupplier;
            rhsSupplier = that.getSupplier();
            // Three cases: when both are set, String.equals decides, case-sensitively, so "A1"
            // differs from "a1"; when only one is set, they do not match; when both are null, the
            // check falls through as a match.
            if (lhsSupplier!= null) {
                if (rhsSupplier!= null) {
                    if (!lhsSupplier.equals(rhsSupplier)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSupplier!= null) {
                    return false;
                }
            }
        }
        {
            String lhsModel;
            lhsModel = this.getModel();
            String rhsModel;
            rhsModel = that.getModel();
            if (lhsModel!= null) {
                if (rhsModel!= null) {
                    if (!lhsModel.equals(rhsModel)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsModel!= null) {
                    return false;
                }
            }
        }
        {
            String lhsVersion;
            lhsVersion = this.getVersion();
            String rhsVersion;
            rhsVersion = that.getVersion();
            if (lhsVersion!= null) {
                if (rhsVersion!= null) {
                    if (!lhsVersion.equals(rhsVersion)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsVersion!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCategory;
            lhsCategory = this.getCategory();
            String rhsCategory;
            rhsCategory = that.getCategory();
            if (lhsCategory!= null) {
                if (rhsCategory!= null) {
                    if (!lhsCategory.equals(rhsCategory)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCategory!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Multiplies by 31 before each field and adds the field's hash, or 0 when it is null, which
    // keeps the hash consistent with equals. With every field null the result is 31^4 = 923521.
    // Overflow wraps silently, as int arithmetic does.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theSupplier;
            theSupplier = this.getSupplier();
            if (theSupplier!= null) {
                currentHashCode += theSupplier.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theModel;
            theModel = this.getModel();
            if (theModel!= null) {
                currentHashCode += theModel.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theVersion;
            theVersion = this.getVersion();
            if (theVersion!= null) {
                currentHashCode += theVersion.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theCategory;
            theCategory = this.getCategory();
            if (theCategory!= null) {
                currentHashCode += theCategory.hashCode();
            }
        }
        return currentHashCode;
    }

    // Uses the shared JAXBToStringStrategy and a null locator, so the text carries no path within
    // an enclosing object tree.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers; an enclosing object can call
    // this with its own locator and buffer to nest this one inside its own text.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends the four fields in element order and hands null values to the strategy unchanged.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theSupplier;
            theSupplier = this.getSupplier();
            strategy.appendField(locator, this, "supplier", buffer, theSupplier);
        }
        {
            String theModel;
            theModel = this.getModel();
            strategy.appendField(locator, this, "model", buffer, theModel);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            String theCategory;
            theCategory = this.getCategory();
            strategy.appendField(locator, this, "category", buffer, theCategory);
        }
        return buffer;
    }

}
