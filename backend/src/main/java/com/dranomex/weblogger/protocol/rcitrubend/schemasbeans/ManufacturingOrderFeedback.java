package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <pre>Java class to built a XML like this:
  &lt;ManufacturingOrderFeedback 
  xmlns="http://www.anyxml.com/rcitruserver" 
  xmlns:em="http://www.anyxml.com/rcitruserver" 
  xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.anyxml.com/rcitruserver"&gt;
	&lt;Timestamp&gt;20171107152900&lt;/Timestamp&gt;
	&lt;ReportedBy&gt;RCITRUBEND&lt;/ReportedBy&gt;
	&lt;ManufacturingOrder OrderNo="" Name="10080814-57925-001"&gt;
		&lt;PositionNo&gt;0&lt;/PositionNo&gt;
		&lt;PartNo&gt;6033T6&lt;/PartNo&gt;
		&lt;PartOrderNo&gt;&lt;/PartOrderNo&gt;
		&lt;PartOperationNo /&gt;
		&lt;PartDescription&gt;&lt;/PartDescription&gt;
		&lt;ProgramName&gt;ABC-step&lt;/ProgramName&gt;
		&lt;ProgramPath&gt;&lt;/ProgramPath&gt;
		&lt;OrderType&gt;255&lt;/OrderType&gt;
		&lt;Priority&gt;0&lt;/Priority&gt;
		&lt;DueDate&gt;2017-11-07&lt;/DueDate&gt;
		&lt;ResourceIdentNo /&gt;
		&lt;ResourceOrderNo /&gt;
		&lt;ResourceOperationNo /&gt;
		&lt;DesiredNumberOfParts&gt;0&lt;/DesiredNumberOfParts&gt;
		&lt;ProcessedParts&gt;0&lt;/ProcessedParts&gt;
		&lt;Status&gt;2&lt;/Status&gt;
		&lt;ReportTotalQuantities&gt;0&lt;/ReportTotalQuantities&gt;
		&lt;ScrapParts&gt;0&lt;/ScrapParts&gt;
		&lt;MissingParts&gt;0&lt;/MissingParts&gt;
		&lt;Note /&gt;
	&lt;/ManufacturingOrder&gt;
&lt;/ManufacturingOrderFeedback&gt;
	* </pre>
 *         </p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "manufacturingOrder"
})
@XmlRootElement(name = "ManufacturingOrderFeedback")
public class ManufacturingOrderFeedback {

    // This propOrder fixes Timestamp, ReportedBy, then ManufacturingOrder as the marshalled order.
    // The timestamp is plain text, so nothing here enforces the digit-only form shown in the
    // sample. A null value is omitted despite the required flag.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    // Free text, not validated. A null value omits the element.
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // Holds a single order, not a list, so one feedback message carries exactly one
    // ManufacturingOrder with no wrapper element. A null value omits it.
    @XmlElement(name = "ManufacturingOrder", required = true)
    protected ManufacturingOrderFeedback.ManufacturingOrder manufacturingOrder;

    /**
     * Gets the value of the timestamp property.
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
     * Sets the value of the timestamp property.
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
     * Gets the value of the reportedBy property.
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
     * Sets the value of the reportedBy property.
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
     * Gets the value of the manufacturingOrder property.
     * 
     * @return
     *     possible object is
     *     {@link ManufacturingOrderFeedback.ManufacturingOrder }
     *     
     */
    public ManufacturingOrderFeedback.ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    /**
     * Sets the value of the manufacturingOrder property.
     * 
     * @param value
     *     allowed object is
     *     {@link ManufacturingOrderFeedback.ManufacturingOrder }
     *     
     */
    public void setManufacturingOrder(ManufacturingOrderFeedback.ManufacturingOrder value) {
        this.manufacturingOrder = value;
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
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ReportTotalQuantities"/>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}ScrapParts"/>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}MissingParts"/>
     *         &lt;element ref="{http://www.anyxml.com/rcitruserver}Note"/>
     *       &lt;/sequence>
     *       &lt;attribute ref="{http://www.anyxml.com/rcitruserver}Name"/>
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
        "orderType",
        "priority",
        "dueDate",
        "resourceIdentNo",
        "resourceOrderNo",
        "resourceOperationNo",
        "desiredNumberOfParts",
        "processedParts",
        "status",
        "reportTotalQuantities",
        "scrapParts",
        "missingParts",
        "note"
    })
    public static class ManufacturingOrder {

        // Only this message adds ReportTotalQuantities, ScrapParts and MissingParts, between
        // Status and Note in propOrder. As a primitive, positionNo reads 0 when absent and is
        // always written.
        @XmlElement(name = "PositionNo")
        protected int positionNo;
        // Kept as text, since part numbers can contain letters, as in the sample.
        @XmlElement(name = "PartNo", required = true)
        protected String partNo;
        // A String here: an empty element reads back as an empty string, and null omits it.
        @XmlElement(name = "PartOrderNo", required = true)
        protected String partOrderNo;
        // A primitive int, so it is always marshalled as a number, never as the empty element in
        // the sample.
        @XmlElement(name = "PartOperationNo")
        protected int partOperationNo;
        @XmlElement(name = "PartDescription", required = true)
        protected String partDescription;
        @XmlElement(name = "ProgramName", required = true)
        protected String programName;
        @XmlElement(name = "ProgramPath", required = true)
        protected String programPath;
        // Carried as an int without interpretation of its code values.
        @XmlElement(name = "OrderType")
        protected int orderType;
        @XmlElement(name = "Priority")
        protected int priority;
        // Plain text with no date parsing.
        @XmlElement(name = "DueDate", required = true)
        protected String dueDate;
        // Handled as xs:anyType, so after unmarshalling this may be a DOM Element.
        @XmlElement(name = "ResourceIdentNo", required = true)
        protected Object resourceIdentNo;
        // Same xs:anyType handling as resourceIdentNo.
        @XmlElement(name = "ResourceOrderNo", required = true)
        protected Object resourceOrderNo;
        // Same xs:anyType handling as resourceIdentNo.
        @XmlElement(name = "ResourceOperationNo", required = true)
        protected Object resourceOperationNo;
        @XmlElement(name = "DesiredNumberOfParts")
        protected int desiredNumberOfParts;
        @XmlElement(name = "ProcessedParts")
        protected int processedParts;
        // The Status code is passed through as an int and not interpreted here.
        @XmlElement(name = "Status")
        protected int status;
        // Primitive: always written and reads 0 when absent.
        @XmlElement(name = "ReportTotalQuantities")
        protected int reportTotalQuantities;
        // Primitive: always written, 0 by default. No relation to processedParts or missingParts
        // is checked.
        @XmlElement(name = "ScrapParts")
        protected int scrapParts;
        // Primitive: always written, 0 by default.
        @XmlElement(name = "MissingParts")
        protected int missingParts;
        // Handled as xs:anyType, so a note read back may be a DOM Element.
        @XmlElement(name = "Note", required = true)
        protected Object note;
        @XmlAttribute(name = "Name")
        protected String name;
        // An Integer, so a null value omits the attribute. An empty OrderNo like the one in the
        // sample cannot be held here.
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
         * Gets the value of the reportTotalQuantities property.
         * 
         */
        public int getReportTotalQuantities() {
            return reportTotalQuantities;
        }

        /**
         * Sets the value of the reportTotalQuantities property.
         * 
         */
        public void setReportTotalQuantities(int value) {
            this.reportTotalQuantities = value;
        }

        /**
         * Gets the value of the scrapParts property.
         * 
         */
        public int getScrapParts() {
            return scrapParts;
        }

        /**
         * Sets the value of the scrapParts property.
         * 
         */
        public void setScrapParts(int value) {
            this.scrapParts = value;
        }

        /**
         * Gets the value of the missingParts property.
         * 
         */
        public int getMissingParts() {
            return missingParts;
        }

        /**
         * Sets the value of the missingParts property.
         * 
         */
        public void setMissingParts(int value) {
            this.missingParts = value;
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
            // May hold a DOM Element after unmarshalling, not text.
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
