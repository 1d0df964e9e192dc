package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root shape matches ProcessingStarted, but the element name differs and the nested order is a
 * separate class with fewer elements and other types. The two messages cannot be swapped or cast
 * into each other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "type",
    "manufacturingOrder"
})
@XmlRootElement(name = "ProcessingStartedAdditionalOperator")
public class ProcessingStartedAdditionalOperator {

    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    @XmlElement(name = "Type")
    protected int type;
    // A null order is left out on marshalling, despite required.
    @XmlElement(name = "ManufacturingOrder", required = true)
    protected ProcessingStartedAdditionalOperator.ManufacturingOrder manufacturingOrder;

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the reportedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getReportedBy() {
        return reportedBy;
    }

    /**
     * Sets the value of the reportedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setReportedBy(String value) {
        this.reportedBy = value;
    }

    /**
     * Gets the value of the type property.
     * 
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * Gets the value of the manufacturingOrder property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessingStartedAdditionalOperator.ManufacturingOrder }
     */
    public ProcessingStartedAdditionalOperator.ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    /**
     * Sets the value of the manufacturingOrder property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessingStartedAdditionalOperator.ManufacturingOrder }
     */
    public void setManufacturingOrder(ProcessingStartedAdditionalOperator.ManufacturingOrder value) {
        this.manufacturingOrder = value;
    }


    // propOrder lists 13 elements. Unlike ProcessingStarted.ManufacturingOrder, this class has no
    // DesiredNumberOfParts, ProcessedParts, Status or Note. Attributes Name and OrderNo stay
    // outside propOrder.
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
        "resourceOperationNo"
    })
    public static class ManufacturingOrder {

        @XmlElement(name = "PositionNo")
        protected int positionNo;
        @XmlElement(name = "PartNo", required = true)
        protected String partNo;
        // PartOrderNo is an int here, so it is always written and reads back as 0 when absent.
        // Non-numeric content cannot be held, unlike the String field in ProcessingStarted.
        @XmlElement(name = "PartOrderNo")
        protected int partOrderNo;
        @XmlElement(name = "PartOperationNo")
        protected int partOperationNo;
        @XmlElement(name = "PartDescription", required = true)
        protected String partDescription;
        @XmlElement(name = "ProgramName", required = true)
        protected String programName;
        @XmlElement(name = "ProgramPath", required = true)
        protected String programPath;
        @XmlElement(name = "OrderType")
        protected int orderType;
        @XmlElement(name = "Priority")
        protected int priority;
        // The due date is kept as text and never parsed.
        @XmlElement(name = "DueDate", required = true)
        protected String dueDate;
        // ResourceIdentNo is a String here, so it reads back as plain text, not as a DOM element
        // as in ProcessingStarted.
        @XmlElement(name = "ResourceIdentNo", required = true)
        protected String resourceIdentNo;
        // ResourceOrderNo and ResourceOperationNo are ints here but Object in ProcessingStarted.
        // They are always written, 0 when unset.
        @XmlElement(name = "ResourceOrderNo")
        protected int resourceOrderNo;
        @XmlElement(name = "ResourceOperationNo")
        protected int resourceOperationNo;
        @XmlAttribute(name = "Name")
        protected String name;
        // This is Integer, so an absent OrderNo attribute reads back as null; unboxing it without
        // a check throws NullPointerException.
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
         */
        public void setPartNo(String value) {
            this.partNo = value;
        }

        /**
         * Gets the value of the partOrderNo property.
         * 
         */
        public int getPartOrderNo() {
            return partOrderNo;
        }

        /**
         * Sets the value of the partOrderNo property.
         * 
         */
        public void setPartOrderNo(int value) {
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
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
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
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the orderNo property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         */
        public Integer getOrderNo() {
            return orderNo;
        }

        /**
         * Sets the value of the orderNo property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         */
        public void setOrderNo(Integer value) {
            // Passing null removes the OrderNo attribute from the written output.
            this.orderNo = value;
        }

    }

}
