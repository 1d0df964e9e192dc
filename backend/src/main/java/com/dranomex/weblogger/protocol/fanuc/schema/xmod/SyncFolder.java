/*
 * Maps the syncFolder XML type, a standalone pair of child elements named cnFolder and issFolder,
 * onto a JAXB bean that does not extend Variable. With no parent type involved, equals, hashCode
 * and appendFields work only on these two strings and never call a superclass. The propOrder
 * annotation fixes the element order in marshalled XML to cnFolder, then issFolder.
 */
package com.dranomex.weblogger.protocol.fanuc.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for syncFolder complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="syncFolder">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cnFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="issFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncFolder", propOrder = {
    "cnFolder",
    "issFolder"
})
public class SyncFolder
    implements ToString
{

    // A required element in the schema, yet null until unmarshalled or set; every method below
    // accepts null for both folders.
    @XmlElement(required = true)
    protected String cnFolder;
    @XmlElement(required = true)
    protected String issFolder;

    /**
     * Gets the value of the cnFolder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCnFolder() {
        return cnFolder;
    }

    /**
     * Sets the value of the cnFolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCnFolder(String value) {
        this.cnFolder = value;
    }

    /**
     * Gets the value of the issFolder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssFolder() {
        return issFolder;
    }

    /**
     * Sets the value of the issFolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssFolder(String value) {
        this.issFolder = value;
    }

    // instanceof rejects null and other types. Unlike the Variable subclasses there is no
    // superclass check, so only the two folder strings decide equality.
    public boolean equals(Object object) {
        if (!(object instanceof SyncFolder)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SyncFolder that = ((SyncFolder) object);
        {
            String lhsCnFolder;
            lhsCnFolder = this.getCnFolder();
            String rhsCnFolder;
            rhsCnFolder = that.getCnFolder();
            // Two nulls match; a null against a value, or two different strings, return false.
            if (lhsCnFolder!= null) {
                if (rhsCnFolder!= null) {
                    if (!lhsCnFolder.equals(rhsCnFolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCnFolder!= null) {
                    return false;
                }
            }
        }
        {
            String lhsIssFolder;
            lhsIssFolder = this.getIssFolder();
            String rhsIssFolder;
            rhsIssFolder = that.getIssFolder();
            if (lhsIssFolder!= null) {
                if (rhsIssFolder!= null) {
                    if (!lhsIssFolder.equals(rhsIssFolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsIssFolder!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Seeds with 1 and multiplies by 31 per field, with no superclass hash mixed in. With both
    // folders null: 1*31=31, then 31*31=961. With only cnFolder set to "a": (31+97)*31=3968.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theCnFolder;
            theCnFolder = this.getCnFolder();
            if (theCnFolder!= null) {
                currentHashCode += theCnFolder.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theIssFolder;
            theIssFolder = this.getIssFolder();
            if (theIssFolder!= null) {
                currentHashCode += theIssFolder.hashCode();
            }
        }
        return currentHashCode;
    }

    // Prints from the root with a null locator and the shared JAXBToStringStrategy.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the start marker, both fields and the end marker, in that order, and returns the
    // caller's buffer for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // No @Override and no super call, because this class has no parent fields; the output holds
    // just cnFolder followed by issFolder.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theCnFolder;
            theCnFolder = this.getCnFolder();
            strategy.appendField(locator, this, "cnFolder", buffer, theCnFolder);
        }
        {
            String theIssFolder;
            theIssFolder = this.getIssFolder();
            strategy.appendField(locator, this, "issFolder", buffer, theIssFolder);
        }
        return buffer;
    }

}
