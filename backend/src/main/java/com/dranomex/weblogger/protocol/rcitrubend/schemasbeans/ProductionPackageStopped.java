package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ProductionPackageStopped complex type definition.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "productionPackage"
})
@XmlRootElement(name = "ProductionPackageStopped")
public class ProductionPackageStopped {

    // Same layout as ProductionPackageFeedback and ProductionPackageStarted, under its own root
    // element name. Its nested ProductionPackage is a separate class from theirs, so values must
    // be copied field by field. Required strings are not checked without schema validation.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    @XmlElement(name = "ProductionPackage", required = true)
    protected ProductionPackageStopped.ProductionPackage productionPackage;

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
     * Recupera il valore della proprietà productionPackage.
     * 
     * @return
     *     possible object is
     *     {@link ProductionPackageStopped.ProductionPackage }
     *     
     */
    public ProductionPackageStopped.ProductionPackage getProductionPackage() {
        return productionPackage;
    }

    /**
     * Imposta il valore della proprietà productionPackage.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductionPackageStopped.ProductionPackage }
     *     
     */
    public void setProductionPackage(ProductionPackageStopped.ProductionPackage value) {
        this.productionPackage = value;
    }


    /**
     * <p>ProductionPackage complex type definition.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "desiredQuantity",
        "processedQuantity",
        "status"
    })
    public static class ProductionPackage {

        // Quantities and Status are primitive ints: a missing element reads as 0 and is always
        // written. No check keeps ProcessedQuantity at or below DesiredQuantity.
        @XmlElement(name = "DesiredQuantity")
        protected int desiredQuantity;
        @XmlElement(name = "ProcessedQuantity")
        protected int processedQuantity;
        @XmlElement(name = "Status")
        protected int status;
        // Name is an attribute of the ProductionPackage element, not a child element, and is null
        // when absent.
        @XmlAttribute(name = "Name")
        protected String name;

        /**
         * Recupera il valore della proprietà desiredQuantity.
         * 
         */
        public int getDesiredQuantity() {
            return desiredQuantity;
        }

        /**
         * Imposta il valore della proprietà desiredQuantity.
         * 
         */
        public void setDesiredQuantity(int value) {
            this.desiredQuantity = value;
        }

        /**
         * Recupera il valore della proprietà processedQuantity.
         * 
         */
        public int getProcessedQuantity() {
            return processedQuantity;
        }

        /**
         * Imposta il valore della proprietà processedQuantity.
         * 
         */
        public void setProcessedQuantity(int value) {
            this.processedQuantity = value;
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

    }

}
