package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root element ProcessingStarted with an anonymous type. Elements are written in
 * propOrder order, and propOrder names Java fields, so a field rename must be mirrored there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "type",
    "manufacturingOrder"
})
@XmlRootElement(name = "ProcessingStarted")
public class ProcessingStarted {

    // The timestamp is stored as text; no format is checked on either read or write.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // This is a primitive: it is always written, 0 when unset, and a missing Type reads back as 0.
    @XmlElement(name = "Type")
    protected int type;
    // If this is null, the whole ManufacturingOrder element is left out despite required. The
    // nested type has no @XmlRootElement, so it travels only inside this element and cannot be
    // marshalled as a document on its own.
    @XmlElement(name = "ManufacturingOrder", required = true)
    protected ProcessingStarted.ManufacturingOrder manufacturingOrder;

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
     *     {@link ProcessingStarted.ManufacturingOrder }
     */
    public ProcessingStarted.ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    /**
     * Sets the value of the manufacturingOrder property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessingStarted.ManufacturingOrder }
     */
    public void setManufacturingOrder(ProcessingStarted.ManufacturingOrder value) {
        this.manufacturingOrder = value;
    }


    // The class is static with an implicit no-argument constructor, which lets JAXB create it
    // while reading. propOrder lists all 17 element fields. The attributes Name and OrderNo are
    // not part of it.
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

        // Every int element in this class is always written, 0 when unset. A missing element reads
        // back as 0, the same as an explicit 0.
        @XmlElement(name = "PositionNo")
        protected int positionNo;
        @XmlElement(name = "PartNo", required = true)
        protected String partNo;
        // PartOrderNo is a String here but an int in
        // ProcessingStartedAdditionalOperator.ManufacturingOrder. Copying a value such as "A12"
        // across needs a conversion, and Integer.parseInt would throw NumberFormatException.
        @XmlElement(name = "PartOrderNo", required = true)
        protected String partOrderNo;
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
        // The due date is kept as text; no date parsing or range check happens here.
        @XmlElement(name = "DueDate", required = true)
        protected String dueDate;
        // ResourceIdentNo, ResourceOrderNo and ResourceOperationNo are Object here but String or
        // int in the additional-operator variant. Read without an xsi:type, they arrive as DOM
        // elements, so a cast to String or Integer fails.
        @XmlElement(name = "ResourceIdentNo", required = true)
        protected Object resourceIdentNo;
        @XmlElement(name = "ResourceOrderNo", required = true)
        protected Object resourceOrderNo;
        @XmlElement(name = "ResourceOperationNo", required = true)
        protected Object resourceOperationNo;
        // DesiredNumberOfParts, ProcessedParts and Status exist only in this variant. Nothing here
        // keeps ProcessedParts at or below DesiredNumberOfParts.
        @XmlElement(name = "DesiredNumberOfParts")
        protected int desiredNumberOfParts;
        @XmlElement(name = "ProcessedParts")
        protected int processedParts;
        @XmlElement(name = "Status")
        protected int status;
        // Like the other Object fields, Note is read as a DOM element when no xsi:type is present,
        // and is written with an xsi:type when set to a String.
        @XmlElement(name = "Note", required = true)
        protected Object note;
        // This is an XML attribute, not an element; a null value drops the attribute from the
        // output.
        @XmlAttribute(name = "Name")
        protected String name;
        // It is Integer rather than int so that an absent OrderNo attribute can read back as null
        // instead of 0.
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
         * @return
         *     possible object is
         *     {@link String }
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
         *     {@link Object }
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
         */
        public Object getNote() {
            return note;
        }

        /**
         * Sets the value of the note property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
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
            // This may return null when the attribute was absent; unboxing it straight to int then
            // throws NullPointerException.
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
            this.orderNo = value;
        }

    }

}
