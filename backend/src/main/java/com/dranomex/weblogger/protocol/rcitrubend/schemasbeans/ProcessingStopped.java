package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ProcessingStopped complex type definition.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "type",
    "manufacturingOrder"
})
@XmlRootElement(name = "ProcessingStopped")
public class ProcessingStopped {

    // Fields are bound directly (XmlAccessType.FIELD), so JAXB reads and writes these fields
    // itself and any logic added to the accessors does not run during marshalling. The propOrder
    // lists Java field names, not XML names, and fixes the output order: Timestamp, ReportedBy,
    // Type, ManufacturingOrder. Renaming a field without updating propOrder makes JAXB context
    // creation fail. Timestamp is plain text, and no format is checked here.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    // required only marks the element mandatory in a generated schema. It is not enforced unless a
    // schema is set for validation, so this can be null after unmarshalling a document that omits
    // it.
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // Primitive int: a missing Type element unmarshals as 0, so absence and an explicit 0 cannot
    // be told apart. The element is always written on output.
    @XmlElement(name = "Type")
    protected int type;
    // This is the nested ManufacturingOrder of this class. ProcessingStoppedAdditionalOperator has
    // its own class of the same name with fewer fields, and the two are not interchangeable.
    @XmlElement(name = "ManufacturingOrder", required = true)
    protected ProcessingStopped.ManufacturingOrder manufacturingOrder;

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
     *     {@link ProcessingStopped.ManufacturingOrder }
     *     
     */
    public ProcessingStopped.ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    /**
     * Imposta il valore della proprietà manufacturingOrder.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessingStopped.ManufacturingOrder }
     *     
     */
    public void setManufacturingOrder(ProcessingStopped.ManufacturingOrder value) {
        // Stores the reference as given, so later changes to the passed object show up when this
        // one is marshalled.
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
        "desiredNumberOfParts",
        "processedParts",
        "status",
        "orderType",
        "priority",
        "dueDate",
        "resourceIdentNo",
        "resourceOrderNo",
        "resourceOperationNo",
        "scrapParts",
        "missingParts",
        "note"
    })
    public static class ManufacturingOrder {

        // Anonymous nested type (empty XmlType name), valid only inside its enclosing root
        // element. The propOrder orders the 19 child elements by field name. The Name and OrderNo
        // attributes are absent from it because propOrder only covers elements. Every int field
        // here reads as 0 when its element is missing and is always written.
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
        // DesiredNumberOfParts, ProcessedParts, ScrapParts and MissingParts are independent
        // counts. Nothing here relates them, so 12 processed against 10 desired is stored as
        // given.
        @XmlElement(name = "DesiredNumberOfParts")
        protected int desiredNumberOfParts;
        @XmlElement(name = "ProcessedParts")
        protected int processedParts;
        // Status, OrderType and Priority are raw integers, and no range or meaning is checked
        // here.
        @XmlElement(name = "Status")
        protected int status;
        @XmlElement(name = "OrderType")
        protected int orderType;
        @XmlElement(name = "Priority")
        protected int priority;
        // DueDate is held as text, not a date type, so it is written back exactly as read and is
        // never parsed.
        @XmlElement(name = "DueDate", required = true)
        protected String dueDate;
        @XmlElement(name = "ResourceIdentNo", required = true)
        protected String resourceIdentNo;
        @XmlElement(name = "ResourceOrderNo")
        protected int resourceOrderNo;
        @XmlElement(name = "ResourceOperationNo")
        protected int resourceOperationNo;
        @XmlElement(name = "ScrapParts")
        protected int scrapParts;
        @XmlElement(name = "MissingParts")
        protected int missingParts;
        // Note is marked required but, like the other required strings, may still be null unless
        // schema validation is on.
        @XmlElement(name = "Note", required = true)
        protected String note;
        // Name is an attribute of the ManufacturingOrder element, not a child element. It is null
        // when the attribute is absent.
        @XmlAttribute(name = "Name")
        protected String name;
        // Integer rather than int, so an absent OrderNo attribute reads as null and a null value
        // is left out when marshalling.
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
         * Recupera il valore della proprietà desiredNumberOfParts.
         * 
         */
        public int getDesiredNumberOfParts() {
            return desiredNumberOfParts;
        }

        /**
         * Imposta il valore della proprietà desiredNumberOfParts.
         * 
         */
        public void setDesiredNumberOfParts(int value) {
            this.desiredNumberOfParts = value;
        }

        /**
         * Recupera il valore della proprietà processedParts.
         * 
         */
        public int getProcessedParts() {
            return processedParts;
        }

        /**
         * Imposta il valore della proprietà processedParts.
         * 
         */
        public void setProcessedParts(int value) {
            this.processedParts = value;
        }

        /**
         * Recupera il valore della proprietà status.
         * 
         */
        public int getStatus() {
            return status;
        }

        /**
         * Imposta il valore della proprietà status.
         * 
         */
        public void setStatus(int value) {
            this.status = value;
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
         * Recupera il valore della proprietà scrapParts.
         * 
         */
        public int getScrapParts() {
            return scrapParts;
        }

        /**
         * Imposta il valore della proprietà scrapParts.
         * 
         */
        public void setScrapParts(int value) {
            this.scrapParts = value;
        }

        /**
         * Recupera il valore della proprietà missingParts.
         * 
         */
        public int getMissingParts() {
            return missingParts;
        }

        /**
         * Imposta il valore della proprietà missingParts.
         * 
         */
        public void setMissingParts(int value) {
            this.missingParts = value;
        }

        /**
         * Recupera il valore della proprietà note.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNote() {
            return note;
        }

        /**
         * Imposta il valore della proprietà note.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNote(String value) {
            this.note = value;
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
            // May return null when the OrderNo attribute was absent. Unboxing it to int then
            // throws NullPointerException.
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
