package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ProcessingStoppedAdditionalOperator complex type definition.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "type",
    "manufacturingOrder"
})
@XmlRootElement(name = "ProcessingStoppedAdditionalOperator")
public class ProcessingStoppedAdditionalOperator {

    // Same envelope and element order as ProcessingStopped (Timestamp, ReportedBy, Type,
    // ManufacturingOrder), under its own root element name. The two classes share no Java type, so
    // code handling both must treat them separately. Fields are bound directly, and the accessors
    // are not used by JAXB. Required strings are not checked without schema validation.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // Primitive int: a missing Type element reads as 0 and the element is always written.
    @XmlElement(name = "Type")
    protected int type;
    // Holds this class's own ManufacturingOrder, which is distinct from
    // ProcessingStopped.ManufacturingOrder and carries fewer elements.
    @XmlElement(name = "ManufacturingOrder", required = true)
    protected ProcessingStoppedAdditionalOperator.ManufacturingOrder manufacturingOrder;

    /**
     * Recupera il valore della proprietà timestamp.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Imposta il valore della proprietà timestamp.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * Recupera il valore della proprietà reportedBy.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportedBy() {
        return reportedBy;
    }

    /**
     * Imposta il valore della proprietà reportedBy.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportedBy(String value) {
        this.reportedBy = value;
    }

    /**
     * Recupera il valore della proprietà type.
     * 
     */
    public int getType() {
        return type;
    }

    /**
     * Imposta il valore della proprietà type.
     * 
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * Recupera il valore della proprietà manufacturingOrder.
     * 
     * @return
     *     possible object is
     *     {@link ProcessingStoppedAdditionalOperator.ManufacturingOrder }
     *     
     */
    public ProcessingStoppedAdditionalOperator.ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    /**
     * Imposta il valore della proprietà manufacturingOrder.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessingStoppedAdditionalOperator.ManufacturingOrder }
     *     
     */
    public void setManufacturingOrder(ProcessingStoppedAdditionalOperator.ManufacturingOrder value) {
        this.manufacturingOrder = value;
    }


    /**
     * <p>ManufacturingOrder complex type definition.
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
        "resourceOperationNo"
    })
    public static class ManufacturingOrder {

        // This ManufacturingOrder binds only 13 elements. It has no DesiredNumberOfParts,
        // ProcessedParts, Status, ScrapParts, MissingParts or Note, so this message type cannot
        // carry those values. Element order follows propOrder by field name, and renaming a field
        // means changing it there too.
        @XmlElement(name = "PositionNo")
        protected int positionNo;
        @XmlElement(name = "PartNo", required = true)
        protected String partNo;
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
        // OrderType and Priority are raw integers that read as 0 when missing. No range is
        // checked.
        @XmlElement(name = "OrderType")
        protected int orderType;
        @XmlElement(name = "Priority")
        protected int priority;
        // DueDate is kept as text and never parsed, so any format passes through unchanged.
        @XmlElement(name = "DueDate", required = true)
        protected String dueDate;
        @XmlElement(name = "ResourceIdentNo", required = true)
        protected String resourceIdentNo;
        @XmlElement(name = "ResourceOrderNo")
        protected int resourceOrderNo;
        @XmlElement(name = "ResourceOperationNo")
        protected int resourceOperationNo;
        // Name is an attribute of the ManufacturingOrder element, not a child element, so it is
        // not in propOrder.
        @XmlAttribute(name = "Name")
        protected String name;
        // Integer rather than int, so an absent OrderNo attribute reads as null and null is
        // omitted on output.
        @XmlAttribute(name = "OrderNo")
        protected Integer orderNo;

        /**
         * Recupera il valore della proprietà positionNo.
         * 
         */
        public int getPositionNo() {
            return positionNo;
        }

        /**
         * Imposta il valore della proprietà positionNo.
         * 
         */
        public void setPositionNo(int value) {
            this.positionNo = value;
        }

        /**
         * Recupera il valore della proprietà partNo.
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
         * Imposta il valore della proprietà partNo.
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
         * Recupera il valore della proprietà partOrderNo.
         * 
         */
        public int getPartOrderNo() {
            return partOrderNo;
        }

        /**
         * Imposta il valore della proprietà partOrderNo.
         * 
         */
        public void setPartOrderNo(int value) {
            this.partOrderNo = value;
        }

        /**
         * Recupera il valore della proprietà partOperationNo.
         * 
         */
        public int getPartOperationNo() {
            return partOperationNo;
        }

        /**
         * Imposta il valore della proprietà partOperationNo.
         * 
         */
        public void setPartOperationNo(int value) {
            this.partOperationNo = value;
        }

        /**
         * Recupera il valore della proprietà partDescription.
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
         * Imposta il valore della proprietà partDescription.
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
         * Recupera il valore della proprietà programName.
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
         * Imposta il valore della proprietà programName.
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
         * Recupera il valore della proprietà programPath.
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
         * Imposta il valore della proprietà programPath.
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
         * Recupera il valore della proprietà orderType.
         * 
         */
        public int getOrderType() {
            return orderType;
        }

        /**
         * Imposta il valore della proprietà orderType.
         * 
         */
        public void setOrderType(int value) {
            this.orderType = value;
        }

        /**
         * Recupera il valore della proprietà priority.
         * 
         */
        public int getPriority() {
            return priority;
        }

        /**
         * Imposta il valore della proprietà priority.
         * 
         */
        public void setPriority(int value) {
            this.priority = value;
        }

        /**
         * Recupera il valore della proprietà dueDate.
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
         * Imposta il valore della proprietà dueDate.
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
         * Recupera il valore della proprietà resourceIdentNo.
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
         * Imposta il valore della proprietà resourceIdentNo.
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
         * Recupera il valore della proprietà resourceOrderNo.
         * 
         */
        public int getResourceOrderNo() {
            return resourceOrderNo;
        }

        /**
         * Imposta il valore della proprietà resourceOrderNo.
         * 
         */
        public void setResourceOrderNo(int value) {
            this.resourceOrderNo = value;
        }

        /**
         * Recupera il valore della proprietà resourceOperationNo.
         * 
         */
        public int getResourceOperationNo() {
            return resourceOperationNo;
        }

        /**
         * Imposta il valore della proprietà resourceOperationNo.
         * 
         */
        public void setResourceOperationNo(int value) {
            this.resourceOperationNo = value;
        }

        /**
         * Recupera il valore della proprietà name.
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
         * Imposta il valore della proprietà name.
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
         * Recupera il valore della proprietà orderNo.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getOrderNo() {
            // May return null when the attribute was absent. Unboxing it to int then throws
            // NullPointerException.
            return orderNo;
        }

        /**
         * Imposta il valore della proprietà orderNo.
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
