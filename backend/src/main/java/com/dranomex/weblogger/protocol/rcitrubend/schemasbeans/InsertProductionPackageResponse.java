package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         The bean class type for message "InsertProductionPackageResponse"
 * 
 *         <p>
 *         <pre>
        Java class to build a XML like this:
        &lt;InsertProductionPackageResponse 
	xmlns="http://www.anyxml.com/rcitruserver" 
	xmlns:em="http://www.anyxml.com/rcitruserver" 
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.anyxml.com/rcitruserver"&gt;
	&lt;ProductionPackage Name="MAterial_id_bill_of_material"&gt;
		&lt;ReturnCode&gt;0&lt;/ReturnCode&gt;
		&lt;ErrorNo /&gt;
		&lt;ErrorText /&gt;
	&lt;/ProductionPackage&gt;
&lt;/InsertProductionPackageResponse&gt;
      * </pre>
 *         </p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "productionPackage"
})
@XmlRootElement(name = "InsertProductionPackageResponse")
public class InsertProductionPackageResponse {

    // Holds one entry per package, directly under the root with no wrapper. Each entry carries its
    // own ReturnCode. The list is null until first access and has no enforced minimum.
    @XmlElement(name = "ProductionPackage", required = true)
    protected List<InsertProductionPackageResponse.ProductionPackage> productionPackage;

    /**
     * Gets the value of the productionPackage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productionPackage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductionPackage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InsertProductionPackageResponse.ProductionPackage }
     * 
     * 
     */
    public List<InsertProductionPackageResponse.ProductionPackage> getProductionPackage() {
        // Lazy creation, so callers never get null.
        if (productionPackage == null) {
            productionPackage = new ArrayList<InsertProductionPackageResponse.ProductionPackage>();
        }
        // Returns the live list; entries added here are marshalled.
        return this.productionPackage;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ReturnCode"/>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ErrorNo"/>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ErrorText"/>
     *       &lt;/sequence>
     *       &lt;attribute ref="{http://www.anyxml.com/rcitruserver}Name"/>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "returnCode",
        "errorNo",
        "errorText"
    })
    public static class ProductionPackage {

        // As a primitive, a missing ReturnCode reads as 0, the same value the sample shows.
        // Absence and an explicit 0 cannot be told apart. Codes are not interpreted here.
        @XmlElement(name = "ReturnCode")
        protected int returnCode;
        // Handled as xs:anyType, so after unmarshalling this may be a DOM Element rather than a
        // String or number. The sample shows it empty.
        @XmlElement(name = "ErrorNo", required = true)
        protected Object errorNo;
        // Same xs:anyType handling as errorNo. Check the runtime type before reading it as text.
        @XmlElement(name = "ErrorText", required = true)
        protected Object errorText;
        // A null value omits the Name attribute on marshal.
        @XmlAttribute(name = "Name")
        protected String name;

        /**
         * Gets the value of the returnCode property.
         * 
         */
        public int getReturnCode() {
            return returnCode;
        }

        /**
         * Sets the value of the returnCode property.
         * 
         */
        public void setReturnCode(int value) {
            this.returnCode = value;
        }

        /**
         * Gets the value of the errorNo property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getErrorNo() {
            return errorNo;
        }

        /**
         * Sets the value of the errorNo property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setErrorNo(Object value) {
            this.errorNo = value;
        }

        /**
         * Gets the value of the errorText property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getErrorText() {
            return errorText;
        }

        /**
         * Sets the value of the errorText property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setErrorText(Object value) {
            this.errorText = value;
        }

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

    }

}
