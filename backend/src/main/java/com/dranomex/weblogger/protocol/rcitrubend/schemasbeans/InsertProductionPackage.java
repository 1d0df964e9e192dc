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
 *         The bean class type for message "InsertProductionPackage"
 * 
 *         <p>
  <pre>
      Java class to built a XML like this:
      &lt;InsertProductionPackage 
	xmlns="http://www.anyxml.com/rcitruserver" 
	xmlns:em="http://www.anyxml.com/rcitruserver" 
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.anyxml.com/rcitruserver"&gt;
	&lt;ProductionPackage Name="Material_d19cba0c-3515-46e5-9e98-bf17281695a3"&gt;
		&lt;DesiredQuantity&gt;1&lt;/DesiredQuantity&gt;
		&lt;ProcessedQuantity&gt;2&lt;/ProcessedQuantity&gt;
		&lt;ManufacturingOrders&gt;
			&lt;ManufacturingOrder OrderNo="Opzionale"&gt;
				&lt;PositionNo&gt;0&lt;/PositionNo&gt;
				&lt;PartNo&gt;12135&lt;/PartNo&gt;
				&lt;PartOrderNo&gt;&lt;/PartOrderNo&gt;
				&lt;PartOperationNo /&gt;
				&lt;PartDescription&gt;&lt;/PartDescription&gt;
				&lt;ProgramName&gt;ABC-step&lt;/ProgramName&gt;
				&lt;ProgramPath&gt;opt/ipg&lt;/ProgramPath&gt;
				&lt;DesiredNumberOfParts&gt;3&lt;/DesiredNumberOfParts&gt;
				&lt;ProcessedParts&gt;3&lt;/ProcessedParts&gt;
				&lt;Status&gt;2&lt;/Status&gt;
				&lt;OrderType&gt;1&lt;/OrderType&gt;
				&lt;Priority&gt;0&lt;/Priority&gt;
				&lt;DueDate&gt;2017-08-11&lt;/DueDate&gt;
				&lt;ResourceIdentNo /&gt;
				&lt;ResourceOrderNo /&gt;
				&lt;ResourceOperationNo /&gt;
			&lt;/ManufacturingOrder&gt;
		&lt;/ManufacturingOrders&gt;
	&lt;/ProductionPackage&gt;
&lt;/InsertProductionPackage&gt;
  * </pre>
 *         </p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "productionPackage"
})
@XmlRootElement(name = "InsertProductionPackage")
public class InsertProductionPackage {

    // Unlike GetProductionPackagesResponse, the ProductionPackage entries sit directly under the
    // root with no wrapper element. Field access applies, so JAXB bypasses the accessors. An empty
    // list marshals a root element with no children, because nothing enforces a minimum.
    @XmlElement(name = "ProductionPackage", required = true)
    protected List<InsertProductionPackage.ProductionPackage> productionPackage;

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
     * {@link InsertProductionPackage.ProductionPackage }
     * 
     * 
     */
    public List<InsertProductionPackage.ProductionPackage> getProductionPackage() {
        // Lazy creation means the getter never returns null.
        if (productionPackage == null) {
            // ArrayList preserves insertion order, which becomes the marshalled element order.
            productionPackage = new ArrayList<InsertProductionPackage.ProductionPackage>();
        }
        // Returns the live list. Callers add packages through it because there is no setter.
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

        // As a primitive, this is always written and reads 0 when absent. No relation to
        // processedQuantity is checked.
        @XmlElement(name = "DesiredQuantity")
        protected int desiredQuantity;
        // Always written; reads 0 when the element is missing.
        @XmlElement(name = "ProcessedQuantity")
        protected int processedQuantity;
        // A null value omits ManufacturingOrders on marshal despite the required flag.
        @XmlElement(name = "ManufacturingOrders", required = true)
        protected InsertProductionPackage.ProductionPackage.ManufacturingOrders manufacturingOrders;
        // A null value omits the Name attribute.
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
         *     {@link InsertProductionPackage.ProductionPackage.ManufacturingOrders }
         *     
         */
        public InsertProductionPackage.ProductionPackage.ManufacturingOrders getManufacturingOrders() {
            return manufacturingOrders;
        }

        /**
         * Sets the value of the manufacturingOrders property.
         * 
         * @param value
         *     allowed object is
         *     {@link InsertProductionPackage.ProductionPackage.ManufacturingOrders }
         *     
         */
        public void setManufacturingOrders(InsertProductionPackage.ProductionPackage.ManufacturingOrders value) {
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

            // Live list of orders in document order. It is null until first accessed and has no
            // enforced minimum.
            @XmlElement(name = "ManufacturingOrder", required = true)
            protected List<InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder> manufacturingOrder;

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
             * {@link InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder }
             * 
             * 
             */
            public List<InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder> getManufacturingOrder() {
                // Lazy creation, so callers always receive a list.
                if (manufacturingOrder == null) {
                    manufacturingOrder = new ArrayList<InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder>();
                }
                // Returns the live list; additions here are marshalled.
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
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}DesiredNumberOfParts"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ProcessedParts"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Status"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}OrderType"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Priority"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}DueDate"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceIdentNo"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceOrderNo"/>
             *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ResourceOperationNo"/>
             *       &lt;/sequence>
             *       &lt;attribute name="OrderNo" type="{http://www.w3.org/2001/XMLSchema}int" />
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
                "desiredNumberOfParts",
                "processedParts",
                "status",
                "orderType",
                "priority",
                "dueDate",
                "resourceIdentNo",
                "resourceOrderNo",
                "resourceOperationNo"
            })
            public static class ManufacturingOrder {

                // Here propOrder puts DesiredNumberOfParts, ProcessedParts and Status before
                // OrderType, Priority and DueDate, matching the sample rather than the response
                // classes. Reordering fields changes the wire order. As a primitive, positionNo is
                // always written.
                @XmlElement(name = "PositionNo")
                protected int positionNo;
                // Kept as text, so non-numeric part numbers survive unchanged.
                @XmlElement(name = "PartNo", required = true)
                protected String partNo;
                // A String here, not Object as in the response classes. An empty element
                // unmarshals to an empty string, and a null value omits the element.
                @XmlElement(name = "PartOrderNo", required = true)
                protected String partOrderNo;
                // As a primitive int, this is always marshalled as a number, 0 by default. This
                // field can never produce the empty PartOperationNo element shown in the sample.
                @XmlElement(name = "PartOperationNo")
                protected int partOperationNo;
                // An empty element reads back as an empty string; null omits it on marshal.
                @XmlElement(name = "PartDescription", required = true)
                protected String partDescription;
                @XmlElement(name = "ProgramName", required = true)
                protected String programName;
                @XmlElement(name = "ProgramPath", required = true)
                protected String programPath;
                // Primitive: always written, and reads 0 when absent.
                @XmlElement(name = "DesiredNumberOfParts")
                protected int desiredNumberOfParts;
                @XmlElement(name = "ProcessedParts")
                protected int processedParts;
                // The Status code is carried as an int without interpretation.
                @XmlElement(name = "Status")
                protected int status;
                // Carried as an int without interpretation; it reads 0 when absent.
                @XmlElement(name = "OrderType")
                protected int orderType;
                @XmlElement(name = "Priority")
                protected int priority;
                // Plain text with no date parsing or validation.
                @XmlElement(name = "DueDate", required = true)
                protected String dueDate;
                // A String here, while the response and feedback classes type this element as
                // Object.
                @XmlElement(name = "ResourceIdentNo", required = true)
                protected String resourceIdentNo;
                // Always written as a number, so 0 goes out where the sample shows an empty
                // element.
                @XmlElement(name = "ResourceOrderNo")
                protected int resourceOrderNo;
                // Same as resourceOrderNo: a primitive that is always written, 0 by default.
                @XmlElement(name = "ResourceOperationNo")
                protected int resourceOperationNo;
                // A null value leaves the OrderNo attribute out, which is the only way to send
                // none. A text value like the one in the sample cannot be held in this Integer.
                @XmlAttribute(name = "OrderNo")
                protected Integer orderNo;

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
                 *     {@link String }
                 *     
                 */
                public String getPartOrderNo() {
                    return partOrderNo;
                }

                /**
                 * Sets the value of the partOrderNo property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setPartOrderNo(String value) {
                    this.partOrderNo = value;
                }

                /**
                 * Gets the value of the partOperationNo property.
                 * 
                 */
                public int getPartOperationNo() {
                    return partOperationNo;
                }

                /**
                 * Sets the value of the partOperationNo property.
                 * 
                 */
                public void setPartOperationNo(int value) {
                    this.partOperationNo = value;
                }

                /**
                 * Gets the value of the partDescription property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getPartDescription() {
                    return partDescription;
                }

                /**
                 * Sets the value of the partDescription property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setPartDescription(String value) {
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
                 *     {@link String }
                 *     
                 */
                public String getResourceIdentNo() {
                    return resourceIdentNo;
                }

                /**
                 * Sets the value of the resourceIdentNo property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setResourceIdentNo(String value) {
                    this.resourceIdentNo = value;
                }

                /**
                 * Gets the value of the resourceOrderNo property.
                 * 
                 */
                public int getResourceOrderNo() {
                    return resourceOrderNo;
                }

                /**
                 * Sets the value of the resourceOrderNo property.
                 * 
                 */
                public void setResourceOrderNo(int value) {
                    this.resourceOrderNo = value;
                }

                /**
                 * Gets the value of the resourceOperationNo property.
                 * 
                 */
                public int getResourceOperationNo() {
                    return resourceOperationNo;
                }

                /**
                 * Sets the value of the resourceOperationNo property.
                 * 
                 */
                public void setResourceOperationNo(int value) {
                    this.resourceOperationNo = value;
                }

                /**
                 * Gets the value of the orderNo property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Integer }
                 *     
                 */
                public Integer getOrderNo() {
                    // Null when the OrderNo attribute was absent or never set.
                    return orderNo;
                }

                /**
                 * Sets the value of the orderNo property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Integer }
                 *     
                 */
                public void setOrderNo(Integer value) {
                    this.orderNo = value;
                }
            }
        }
    }

}
