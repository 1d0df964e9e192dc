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
 * 
 * 
 *         The bean class type for message "GetProductionPackagesResponse"
 * 
 *         <p>
 *         <pre>
 *        Java class to built a XML like this:
 *  
 * &lt;GetProductionPackagesResponse 
 * xmlns="http://www.anyxml.com/rcitruserver" 
 * xmlns:em="http://www.anyxml.com/rcitruserver" 
 * xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.anyxml.com/rcitruserver"&gt;
 * &lt;ProductionPackages&gt;
 * &lt;ProductionPackage Name="Material_d19cba0c-3515-46e5-9e98-bf17281695a3"&gt;
 * &lt;DesiredQuantity&gt;1&lt;/DesiredQuantity&gt;
 * &lt;ProcessedQuantity&gt;2&lt;/ProcessedQuantity&gt;
 * &lt;ManufacturingOrders&gt;
 * &lt;ManufacturingOrder OrderNo="92312" Name="123-2017"&gt;
 * &lt;PositionNo&gt;0&lt;/PositionNo&gt;
 * &lt;PartNo&gt;12121&lt;/PartNo&gt;
 * &lt;PartOrderNo /&gt;
 * &lt;PartOperationNo /&gt;
 * &lt;PartDescription /&gt;
 * &lt;ProgramName&gt;abc-1234&lt;/ProgramName&gt;
 * &lt;ProgramPath&gt;opt&lt;/ProgramPath&gt;
 * &lt;OrderType&gt;0&lt;/OrderType&gt;
 * &lt;Priority&gt;50&lt;/Priority&gt;
 * &lt;DueDate&gt;2017-08-11&lt;/DueDate&gt;
 * &lt;ResourceIdentNo /&gt;
 * &lt;ResourceOrderNo /&gt;
 * &lt;ResourceOperationNo /&gt;
 * &lt;DesiredNumberOfParts&gt;1&lt;/DesiredNumberOfParts&gt;
 * &lt;ProcessedParts&gt;2&lt;/ProcessedParts&gt;
 * &lt;Status&gt;3&lt;/Status&gt;
 * &lt;Note /&gt;
 * &lt;/ManufacturingOrder&gt;
 * &lt;/ManufacturingOrders&gt;
 * &lt;/ProductionPackage&gt;
 * &lt;/ProductionPackages&gt;
 * &lt;/GetProductionPackagesResponse&gt;
 *     
	 * </pre>
 *         </p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "productionPackages"
})
@XmlRootElement(name = "GetProductionPackagesResponse")
public class GetProductionPackagesResponse {

    // Field access means JAXB reads and writes this field directly, bypassing the getter and
    // setter below. Logic added to those methods will not run for XML traffic. The entry in
    // propOrder must match this field name exactly, or building the JAXBContext fails. The
    // required flag only shapes a generated schema. A null value is silently left out when
    // marshalling, and a response without the element unmarshals with this field null.
    @XmlElement(name = "ProductionPackages", required = true)
    protected GetProductionPackagesResponse.ProductionPackages productionPackages;

    /**
     * Gets the value of the productionPackages property.
     * 
     * @return
     *     possible object is
     *     {@link GetProductionPackagesResponse.ProductionPackages }
     *     
     */
    public GetProductionPackagesResponse.ProductionPackages getProductionPackages() {
        // Returns null after unmarshalling a document with no ProductionPackages element, so
        // callers check before descending.
        return productionPackages;
    }

    /**
     * Sets the value of the productionPackages property.
     * 
     * @param value
     *     allowed object is
     *     {@link GetProductionPackagesResponse.ProductionPackages }
     *     
     */
    public void setProductionPackages(GetProductionPackagesResponse.ProductionPackages value) {
        // Replaces the whole wrapper. Passing null drops the ProductionPackages element from the
        // marshalled output.
        this.productionPackages = value;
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
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProductionPackage" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "productionPackage"
    })
    public static class ProductionPackages {

        // Holds the ProductionPackage children in document order inside the ProductionPackages
        // wrapper. It stays null until the getter runs or JAXB fills it. Nothing enforces at least
        // one entry, so an empty list marshals as an empty ProductionPackages element.
        @XmlElement(name = "ProductionPackage", required = true)
        protected List<GetProductionPackagesResponse.ProductionPackages.ProductionPackage> productionPackage;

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
         * {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage }
         * 
         * 
         */
        public List<GetProductionPackagesResponse.ProductionPackages.ProductionPackage> getProductionPackage() {
            // Lazy creation means callers never see null, even on an object built with new and
            // never unmarshalled.
            if (productionPackage == null) {
                // ArrayList keeps insertion order, and that order becomes the element order when
                // marshalling.
                productionPackage = new ArrayList<GetProductionPackagesResponse.ProductionPackages.ProductionPackage>();
            }
            // Returns the live list, not a copy. Adding or removing entries here changes what is
            // marshalled next. With no setter, this is the only way to fill the list from code.
            // ArrayList is not synchronized, so concurrent writers need their own locking.
            return this.productionPackage;
        }
        
        /**<p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.anyxml.com/rcitruserver}DesiredQuantity"/>
         *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProcessedQuantity"/>
         *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ManufacturingOrders"/>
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
            "desiredQuantity",
            "processedQuantity",
            "manufacturingOrders"
        })
        public static class ProductionPackage {

            // As a primitive int, an absent DesiredQuantity element leaves 0, which cannot be told
            // apart from an explicit 0. Marshalling always writes the element, even if it was
            // never set. Nothing ties this value to processedQuantity; the sample pairs a desired
            // 1 with a processed 2.
            @XmlElement(name = "DesiredQuantity")
            protected int desiredQuantity;
            // Same primitive rules as desiredQuantity: it reads 0 when absent and is always
            // written.
            @XmlElement(name = "ProcessedQuantity")
            protected int processedQuantity;
            // Holds the nested ManufacturingOrders wrapper. A null value omits the element on
            // marshal despite the required flag.
            @XmlElement(name = "ManufacturingOrders", required = true)
            protected GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders manufacturingOrders;
            // Mapped as an XML attribute named Name. A null value omits the attribute. The text is
            // kept exactly as given, with no format check.
            @XmlAttribute(name = "Name")
            protected String name;

            /**
             * Gets the value of the desiredQuantity property.
             * 
             */
            public int getDesiredQuantity() {
                return desiredQuantity;
            }

            /**
             * Sets the value of the desiredQuantity property.
             * 
             */
            public void setDesiredQuantity(int value) {
                this.desiredQuantity = value;
            }

            /**
             * Gets the value of the processedQuantity property.
             * 
             */
            public int getProcessedQuantity() {
                return processedQuantity;
            }

            /**
             * Sets the value of the processedQuantity property.
             * 
             */
            public void setProcessedQuantity(int value) {
                this.processedQuantity = value;
            }

            /**
             * Gets the value of the manufacturingOrders property.
             * 
             * @return
             *     possible object is
             *     {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders }
             *     
             */
            public GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders getManufacturingOrders() {
                // Null when the package arrived without a ManufacturingOrders element.
                return manufacturingOrders;
            }

            /**
             * Sets the value of the manufacturingOrders property.
             * 
             * @param value
             *     allowed object is
             *     {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders }
             *     
             */
            public void setManufacturingOrders(GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders value) {
                this.manufacturingOrders = value;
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
                // Null when the Name attribute was absent.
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
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ManufacturingOrder" maxOccurs="unbounded"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "manufacturingOrder"
            })
            public static class ManufacturingOrders {

                // Live list of orders in document order. It follows the same lazy-null and
                // no-minimum rules as the outer productionPackage list.
                @XmlElement(name = "ManufacturingOrder", required = true)
                protected List<GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder> manufacturingOrder;

                /**
                 * Gets the value of the manufacturingOrder property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the manufacturingOrder property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getManufacturingOrder().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder }
                 * 
                 * 
                 */
                public List<GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder> getManufacturingOrder() {
                    // Guarantees a non-null list even for an object that JAXB never populated.
                    if (manufacturingOrder == null) {
                        manufacturingOrder = new ArrayList<GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder>();
                    }
                    // Returns the live list, so changes go straight into the next marshal.
                    return this.manufacturingOrder;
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
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}PositionNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}PartNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}PartOrderNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}PartOperationNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}PartDescription"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProgramName"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProgramPath"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}OrderType"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Priority"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}DueDate"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceIdentNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceOrderNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceOperationNo"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}DesiredNumberOfParts"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProcessedParts"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Status"/>
                 *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Note"/>
                 *       &lt;/sequence>
                 *       &lt;attribute ref="{http://www.anyxml.com/rcitruserver}Name"/>
                 *       &lt;attribute name="OrderNo" type="{http://www.w3.org/2001/XMLSchema}string" />
                 *     &lt;/restriction>
                 *   &lt;/complexContent>
                 * &lt;/complexType>
                 * </pre>
                 * 
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "positionNo",
                    "partNo",
                    "partOrderNo",
                    "partOperationNo",
                    "partDescription",
                    "programName",
                    "programPath",
                    "orderType",
                    "priority",
                    "dueDate",
                    "resourceIdentNo",
                    "resourceOrderNo",
                    "resourceOperationNo",
                    "desiredNumberOfParts",
                    "processedParts",
                    "status",
                    "note"
                })
                public static class ManufacturingOrder {

                    // The propOrder above fixes the element order on marshal. Here OrderType,
                    // Priority and DueDate come before DesiredNumberOfParts, unlike in
                    // InsertProductionPackage. Keep propOrder and the schema comment in step when
                    // reordering. As a primitive, a missing PositionNo reads as 0 and is always
                    // written.
                    @XmlElement(name = "PositionNo")
                    protected int positionNo;
                    // Kept as text, so leading zeros or letters pass through unchanged, even
                    // though the sample value is all digits.
                    @XmlElement(name = "PartNo", required = true)
                    protected String partNo;
                    // Typed as Object, so JAXB treats the element as xs:anyType. Unmarshalled
                    // content without an xsi:type comes back as a DOM Element rather than a
                    // String, so callers must not cast it blindly. A String set here is marshalled
                    // with an xsi:type attribute. In the sample this element is always empty.
                    @XmlElement(name = "PartOrderNo", required = true)
                    protected Object partOrderNo;
                    // Same xs:anyType handling as partOrderNo: expect a DOM Element after
                    // unmarshalling.
                    @XmlElement(name = "PartOperationNo", required = true)
                    protected Object partOperationNo;
                    // Same xs:anyType handling as partOrderNo. A description read back is not a
                    // String.
                    @XmlElement(name = "PartDescription", required = true)
                    protected Object partDescription;
                    // Plain text, carried without validation.
                    @XmlElement(name = "ProgramName", required = true)
                    protected String programName;
                    // Kept exactly as received; no path separators are normalised here.
                    @XmlElement(name = "ProgramPath", required = true)
                    protected String programPath;
                    // The OrderType code is only carried as an int and is not interpreted in this
                    // class. When absent it reads as 0.
                    @XmlElement(name = "OrderType")
                    protected int orderType;
                    // Carried as an int with no range check. An absent element reads as 0.
                    @XmlElement(name = "Priority")
                    protected int priority;
                    // Stays a String; no date parsing or validation happens in this class.
                    @XmlElement(name = "DueDate", required = true)
                    protected String dueDate;
                    // Typed Object and handled as xs:anyType, whereas InsertProductionPackage
                    // types the same element as String. Copying values between the two classes
                    // needs a conversion.
                    @XmlElement(name = "ResourceIdentNo", required = true)
                    protected Object resourceIdentNo;
                    // Typed Object here, while InsertProductionPackage uses int for this element.
                    // A DOM Element read here cannot be assigned there directly.
                    @XmlElement(name = "ResourceOrderNo", required = true)
                    protected Object resourceOrderNo;
                    // Typed Object here but int in InsertProductionPackage; the same conversion
                    // concern applies as for resourceOrderNo.
                    @XmlElement(name = "ResourceOperationNo", required = true)
                    protected Object resourceOperationNo;
                    // Primitive: reads 0 when absent and is always written.
                    @XmlElement(name = "DesiredNumberOfParts")
                    protected int desiredNumberOfParts;
                    // Primitive: reads 0 when absent and is always written.
                    @XmlElement(name = "ProcessedParts")
                    protected int processedParts;
                    // The Status code is passed through as an int and not interpreted here.
                    @XmlElement(name = "Status")
                    protected int status;
                    // Handled as xs:anyType, so a note read back is a DOM Element, not text.
                    @XmlElement(name = "Note", required = true)
                    protected Object note;
                    // A null value omits the Name attribute on marshal.
                    @XmlAttribute(name = "Name")
                    protected String name;
                    // OrderNo is a String here, while InsertProductionPackage and
                    // ManufacturingOrderFeedback use Integer. A value such as an empty string fits
                    // here but cannot be carried over there without conversion.
                    @XmlAttribute(name = "OrderNo")
                    protected String orderNo;

                    /**
                     * Gets the value of the positionNo property.
                     * 
                     */
                    public int getPositionNo() {
                        return positionNo;
                    }

                    /**
                     * Sets the value of the positionNo property.
                     * 
                     */
                    public void setPositionNo(int value) {
                        this.positionNo = value;
                    }

                    /**
                     * Gets the value of the partNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getPartNo() {
                        return partNo;
                    }

                    /**
                     * Sets the value of the partNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setPartNo(String value) {
                        this.partNo = value;
                    }

                    /**
                     * Gets the value of the partOrderNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getPartOrderNo() {
                        // May hold a DOM Element after unmarshalling, so check the runtime type
                        // before use.
                        return partOrderNo;
                    }

                    /**
                     * Sets the value of the partOrderNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setPartOrderNo(Object value) {
                        this.partOrderNo = value;
                    }

                    /**
                     * Gets the value of the partOperationNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getPartOperationNo() {
                        return partOperationNo;
                    }

                    /**
                     * Sets the value of the partOperationNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setPartOperationNo(Object value) {
                        this.partOperationNo = value;
                    }

                    /**
                     * Gets the value of the partDescription property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getPartDescription() {
                        return partDescription;
                    }

                    /**
                     * Sets the value of the partDescription property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setPartDescription(Object value) {
                        this.partDescription = value;
                    }

                    /**
                     * Gets the value of the programName property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getProgramName() {
                        return programName;
                    }

                    /**
                     * Sets the value of the programName property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setProgramName(String value) {
                        this.programName = value;
                    }

                    /**
                     * Gets the value of the programPath property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getProgramPath() {
                        return programPath;
                    }

                    /**
                     * Sets the value of the programPath property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setProgramPath(String value) {
                        this.programPath = value;
                    }

                    /**
                     * Gets the value of the orderType property.
                     * 
                     */
                    public int getOrderType() {
                        return orderType;
                    }

                    /**
                     * Sets the value of the orderType property.
                     * 
                     */
                    public void setOrderType(int value) {
                        this.orderType = value;
                    }

                    /**
                     * Gets the value of the priority property.
                     * 
                     */
                    public int getPriority() {
                        return priority;
                    }

                    /**
                     * Sets the value of the priority property.
                     * 
                     */
                    public void setPriority(int value) {
                        this.priority = value;
                    }

                    /**
                     * Gets the value of the dueDate property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getDueDate() {
                        return dueDate;
                    }

                    /**
                     * Sets the value of the dueDate property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setDueDate(String value) {
                        this.dueDate = value;
                    }

                    /**
                     * Gets the value of the resourceIdentNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getResourceIdentNo() {
                        return resourceIdentNo;
                    }

                    /**
                     * Sets the value of the resourceIdentNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setResourceIdentNo(Object value) {
                        this.resourceIdentNo = value;
                    }

                    /**
                     * Gets the value of the resourceOrderNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getResourceOrderNo() {
                        return resourceOrderNo;
                    }

                    /**
                     * Sets the value of the resourceOrderNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setResourceOrderNo(Object value) {
                        this.resourceOrderNo = value;
                    }

                    /**
                     * Gets the value of the resourceOperationNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getResourceOperationNo() {
                        return resourceOperationNo;
                    }

                    /**
                     * Sets the value of the resourceOperationNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setResourceOperationNo(Object value) {
                        this.resourceOperationNo = value;
                    }

                    /**
                     * Gets the value of the desiredNumberOfParts property.
                     * 
                     */
                    public int getDesiredNumberOfParts() {
                        return desiredNumberOfParts;
                    }

                    /**
                     * Sets the value of the desiredNumberOfParts property.
                     * 
                     */
                    public void setDesiredNumberOfParts(int value) {
                        this.desiredNumberOfParts = value;
                    }

                    /**
                     * Gets the value of the processedParts property.
                     * 
                     */
                    public int getProcessedParts() {
                        return processedParts;
                    }

                    /**
                     * Sets the value of the processedParts property.
                     * 
                     */
                    public void setProcessedParts(int value) {
                        this.processedParts = value;
                    }

                    /**
                     * Gets the value of the status property.
                     * 
                     */
                    public int getStatus() {
                        return status;
                    }

                    /**
                     * Sets the value of the status property.
                     * 
                     */
                    public void setStatus(int value) {
                        this.status = value;
                    }

                    /**
                     * Gets the value of the note property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link Object }
                     *     
                     */
                    public Object getNote() {
                        // May hold a DOM Element after unmarshalling, not a String.
                        return note;
                    }

                    /**
                     * Sets the value of the note property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link Object }
                     *     
                     */
                    public void setNote(Object value) {
                        this.note = value;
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

                    /**
                     * Gets the value of the orderNo property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getOrderNo() {
                        // Null when the OrderNo attribute was absent.
                        return orderNo;
                    }

                    /**
                     * Sets the value of the orderNo property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setOrderNo(String value) {
                        this.orderNo = value;
                    }
                }
            }
        }
    }

}
