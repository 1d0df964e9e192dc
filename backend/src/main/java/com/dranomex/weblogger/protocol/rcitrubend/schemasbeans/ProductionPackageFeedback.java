package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ProductionPackageFeedback complex type definition.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "productionPackage"
})
@XmlRootElement(name = "ProductionPackageFeedback")
public class ProductionPackageFeedback {

    // Same layout as ProductionPackageStarted and ProductionPackageStopped, with only the root
    // element name differing. Each declares its own nested ProductionPackage class, so an instance
    // of one cannot be assigned to another. Fields are bound directly, and propOrder fixes the
    // element order by field name.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    @XmlElement(name = "ProductionPackage", required = true)
    protected ProductionPackageFeedback.ProductionPackage productionPackage;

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
     *     {@link ProductionPackageFeedback.ProductionPackage }
     *     
     */
    public ProductionPackageFeedback.ProductionPackage getProductionPackage() {
        return productionPackage;
    }

    /**
     * Imposta il valore della proprietà productionPackage.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductionPackageFeedback.ProductionPackage }
     *     
     */
    public void setProductionPackage(ProductionPackageFeedback.ProductionPackage value) {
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
        // written. Nothing relates DesiredQuantity to ProcessedQuantity, so 12 processed against
        // 10 desired is kept as is.
        @XmlElement(name = "DesiredQuantity")
        protected int desiredQuantity;
        @XmlElement(name = "ProcessedQuantity")
        protected int processedQuantity;
        @XmlElement(name = "Status")
        protected int status;
        // Name is an attribute of the ProductionPackage element, not a child element. It is null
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
