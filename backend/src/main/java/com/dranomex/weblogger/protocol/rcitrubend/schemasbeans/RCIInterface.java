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
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "insertProductionPackage",
    "insertProductionPackageResponse",
    "deleteProductionPackage",
    "deleteProductionPackageResponse",
    "getProductionPackages",
    "getProductionPackagesResponse",
    "getMachineInfo",
    "getMachineInfoResponse",
    "productionPackageFeedback",
    "operatorMessage",
    "operatingStateFeedback",
    "processingStarted",
    "manufacturingOrderFeedback",
    "processingStoppedAdditionalOperator",
    "productionPlanStatus",
    "processingStopped",
    "productionPackageStopped",
    "productionPackageStarted",
    "processingStartedAdditionalOperator"
})
@XmlRootElement(name = "RCIInterface")
public class RCIInterface {

    // Child elements are written in propOrder, not in field order, and every field mapped to an
    // element must be listed there, so a new field needs an entry too. This one is written first.
    @XmlElement(name = "InsertProductionPackage")
    protected List<InsertProductionPackage> insertProductionPackage;
    // Second in propOrder, directly after any InsertProductionPackage elements. Null until
    // unmarshalling finds one or the getter is called.
    @XmlElement(name = "InsertProductionPackageResponse")
    protected List<InsertProductionPackageResponse> insertProductionPackageResponse;
    // Third in propOrder. Like every list here it may hold any number of elements, including none.
    @XmlElement(name = "DeleteProductionPackage")
    protected List<DeleteProductionPackage> deleteProductionPackage;
    // Fourth in propOrder, after DeleteProductionPackage.
    @XmlElement(name = "DeleteProductionPackageResponse")
    protected List<DeleteProductionPackageResponse> deleteProductionPackageResponse;
    // Typed as Object, so no bound class describes the GetProductionPackages content. Callers must
    // not assume a specific element type when reading entries.
    @XmlElement(name = "GetProductionPackages")
    protected List<Object> getProductionPackages;
    // Sixth in propOrder, after GetProductionPackages.
    @XmlElement(name = "GetProductionPackagesResponse")
    protected List<GetProductionPackagesResponse> getProductionPackagesResponse;
    // Typed as Object like getProductionPackages, so entries have no bound class of their own.
    @XmlElement(name = "GetMachineInfo")
    protected List<Object> getMachineInfo;
    // Eighth in propOrder, after GetMachineInfo.
    @XmlElement(name = "GetMachineInfoResponse")
    protected List<GetMachineInfoResponse> getMachineInfoResponse;
    // Ninth in propOrder. With field access, JAXB fills this list directly during unmarshalling
    // and does not go through the getter.
    @XmlElement(name = "ProductionPackageFeedback")
    protected List<ProductionPackageFeedback> productionPackageFeedback;
    // Tenth in propOrder, after ProductionPackageFeedback.
    @XmlElement(name = "OperatorMessage")
    protected List<OperatorMessage> operatorMessage;
    // Eleventh in propOrder, after OperatorMessage.
    @XmlElement(name = "OperatingStateFeedback")
    protected List<OperatingStateFeedback> operatingStateFeedback;
    // Twelfth in propOrder. ProcessingStopped is not next to it but comes after
    // ProductionPlanStatus.
    @XmlElement(name = "ProcessingStarted")
    protected List<ProcessingStarted> processingStarted;
    // Thirteenth in propOrder, between ProcessingStarted and ProcessingStoppedAdditionalOperator.
    @XmlElement(name = "ManufacturingOrderFeedback")
    protected List<ManufacturingOrderFeedback> manufacturingOrderFeedback;
    // Fourteenth in propOrder, ahead of ProductionPlanStatus.
    @XmlElement(name = "ProcessingStoppedAdditionalOperator")
    protected List<ProcessingStoppedAdditionalOperator> processingStoppedAdditionalOperator;
    // Fifteenth in propOrder, ahead of ProcessingStopped.
    @XmlElement(name = "ProductionPlanStatus")
    protected List<ProductionPlanStatus> productionPlanStatus;
    // Sixteenth in propOrder, so ProcessingStopped elements are marshalled after
    // ProductionPlanStatus.
    @XmlElement(name = "ProcessingStopped")
    protected List<ProcessingStopped> processingStopped;
    // Seventeenth in propOrder. It is written before ProductionPackageStarted, not after it.
    @XmlElement(name = "ProductionPackageStopped")
    protected List<ProductionPackageStopped> productionPackageStopped;
    // Eighteenth in propOrder, after ProductionPackageStopped.
    @XmlElement(name = "ProductionPackageStarted")
    protected List<ProductionPackageStarted> productionPackageStarted;
    // Last element in propOrder. Its processingStarted counterpart sits much earlier.
    @XmlElement(name = "ProcessingStartedAdditionalOperator")
    protected List<ProcessingStartedAdditionalOperator> processingStartedAdditionalOperator;
    // The only non-list member. It is an attribute, so it is not listed in propOrder, and it stays
    // null when Version is absent.
    @XmlAttribute(name = "Version")
    protected String version;

    /**
     * Gets the value of the insertProductionPackage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the insertProductionPackage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInsertProductionPackage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InsertProductionPackage }
     * 
     * 
     */
    public List<InsertProductionPackage> getInsertProductionPackage() {
        // Created on first access, so this getter never returns null and callers can add without a
        // null check.
        if (insertProductionPackage == null) {
            insertProductionPackage = new ArrayList<InsertProductionPackage>();
        }
        return this.insertProductionPackage;
    }

    /**
     * Gets the value of the insertProductionPackageResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the insertProductionPackageResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInsertProductionPackageResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InsertProductionPackageResponse }
     * 
     * 
     */
    public List<InsertProductionPackageResponse> getInsertProductionPackageResponse() {
        // A null field and an empty list both marshal to no element, so creating the list here
        // changes no output.
        if (insertProductionPackageResponse == null) {
            insertProductionPackageResponse = new ArrayList<InsertProductionPackageResponse>();
        }
        return this.insertProductionPackageResponse;
    }

    /**
     * Gets the value of the deleteProductionPackage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deleteProductionPackage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeleteProductionPackage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeleteProductionPackage }
     * 
     * 
     */
    public List<DeleteProductionPackage> getDeleteProductionPackage() {
        // Created on first call, so a message without DeleteProductionPackage still yields an
        // empty list.
        if (deleteProductionPackage == null) {
            deleteProductionPackage = new ArrayList<DeleteProductionPackage>();
        }
        return this.deleteProductionPackage;
    }

    /**
     * Gets the value of the deleteProductionPackageResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deleteProductionPackageResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeleteProductionPackageResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeleteProductionPackageResponse }
     * 
     * 
     */
    public List<DeleteProductionPackageResponse> getDeleteProductionPackageResponse() {
        // The field stays null until this call or until unmarshalling adds an element.
        if (deleteProductionPackageResponse == null) {
            deleteProductionPackageResponse = new ArrayList<DeleteProductionPackageResponse>();
        }
        return this.deleteProductionPackageResponse;
    }

    /**
     * Gets the value of the getProductionPackages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the getProductionPackages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGetProductionPackages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getGetProductionPackages() {
        // Created on first access. Entries may be of any type, since the list is typed Object.
        if (getProductionPackages == null) {
            getProductionPackages = new ArrayList<Object>();
        }
        return this.getProductionPackages;
    }

    /**
     * Gets the value of the getProductionPackagesResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the getProductionPackagesResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGetProductionPackagesResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GetProductionPackagesResponse }
     * 
     * 
     */
    public List<GetProductionPackagesResponse> getGetProductionPackagesResponse() {
        // Never returns null. An absent element reads as an empty list.
        if (getProductionPackagesResponse == null) {
            getProductionPackagesResponse = new ArrayList<GetProductionPackagesResponse>();
        }
        return this.getProductionPackagesResponse;
    }

    /**
     * Gets the value of the getMachineInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the getMachineInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGetMachineInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getGetMachineInfo() {
        // Created on first call. The list is typed Object, so entries are not checked against a
        // bound class.
        if (getMachineInfo == null) {
            getMachineInfo = new ArrayList<Object>();
        }
        return this.getMachineInfo;
    }

    /**
     * Gets the value of the getMachineInfoResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the getMachineInfoResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGetMachineInfoResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GetMachineInfoResponse }
     * 
     * 
     */
    public List<GetMachineInfoResponse> getGetMachineInfoResponse() {
        // An empty list here marshals to no GetMachineInfoResponse element, the same as a null
        // field.
        if (getMachineInfoResponse == null) {
            getMachineInfoResponse = new ArrayList<GetMachineInfoResponse>();
        }
        return this.getMachineInfoResponse;
    }

    /**
     * Gets the value of the productionPackageFeedback property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productionPackageFeedback property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductionPackageFeedback().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductionPackageFeedback }
     * 
     * 
     */
    public List<ProductionPackageFeedback> getProductionPackageFeedback() {
        // Created on first access, so callers can add without a null check.
        if (productionPackageFeedback == null) {
            productionPackageFeedback = new ArrayList<ProductionPackageFeedback>();
        }
        return this.productionPackageFeedback;
    }

    /**
     * Gets the value of the operatorMessage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the operatorMessage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOperatorMessage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OperatorMessage }
     * 
     * 
     */
    public List<OperatorMessage> getOperatorMessage() {
        // Never returns null. A message without OperatorMessage gives an empty list.
        if (operatorMessage == null) {
            operatorMessage = new ArrayList<OperatorMessage>();
        }
        return this.operatorMessage;
    }

    /**
     * Gets the value of the operatingStateFeedback property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the operatingStateFeedback property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOperatingStateFeedback().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OperatingStateFeedback }
     * 
     * 
     */
    public List<OperatingStateFeedback> getOperatingStateFeedback() {
        // The field stays null until this call or until unmarshalling adds an element.
        if (operatingStateFeedback == null) {
            operatingStateFeedback = new ArrayList<OperatingStateFeedback>();
        }
        return this.operatingStateFeedback;
    }

    /**
     * Gets the value of the processingStarted property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processingStarted property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProcessingStarted().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProcessingStarted }
     * 
     * 
     */
    public List<ProcessingStarted> getProcessingStarted() {
        // Created on first access. Callers share this instance with the object.
        if (processingStarted == null) {
            processingStarted = new ArrayList<ProcessingStarted>();
        }
        return this.processingStarted;
    }

    /**
     * Gets the value of the manufacturingOrderFeedback property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the manufacturingOrderFeedback property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getManufacturingOrderFeedback().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ManufacturingOrderFeedback }
     * 
     * 
     */
    public List<ManufacturingOrderFeedback> getManufacturingOrderFeedback() {
        // Never returns null, even when no ManufacturingOrderFeedback was unmarshalled.
        if (manufacturingOrderFeedback == null) {
            manufacturingOrderFeedback = new ArrayList<ManufacturingOrderFeedback>();
        }
        return this.manufacturingOrderFeedback;
    }

    /**
     * Gets the value of the processingStoppedAdditionalOperator property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processingStoppedAdditionalOperator property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProcessingStoppedAdditionalOperator().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProcessingStoppedAdditionalOperator }
     * 
     * 
     */
    public List<ProcessingStoppedAdditionalOperator> getProcessingStoppedAdditionalOperator() {
        // Created on first call. An empty list produces no element when marshalling.
        if (processingStoppedAdditionalOperator == null) {
            processingStoppedAdditionalOperator = new ArrayList<ProcessingStoppedAdditionalOperator>();
        }
        return this.processingStoppedAdditionalOperator;
    }

    /**
     * Gets the value of the productionPlanStatus property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productionPlanStatus property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductionPlanStatus().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductionPlanStatus }
     * 
     * 
     */
    public List<ProductionPlanStatus> getProductionPlanStatus() {
        // Never returns null. An absent ProductionPlanStatus reads as an empty list.
        if (productionPlanStatus == null) {
            productionPlanStatus = new ArrayList<ProductionPlanStatus>();
        }
        return this.productionPlanStatus;
    }

    /**
     * Gets the value of the processingStopped property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processingStopped property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProcessingStopped().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProcessingStopped }
     * 
     * 
     */
    public List<ProcessingStopped> getProcessingStopped() {
        // Created on first access, so callers can add without a null check.
        if (processingStopped == null) {
            processingStopped = new ArrayList<ProcessingStopped>();
        }
        return this.processingStopped;
    }

    /**
     * Gets the value of the productionPackageStopped property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productionPackageStopped property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductionPackageStopped().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductionPackageStopped }
     * 
     * 
     */
    public List<ProductionPackageStopped> getProductionPackageStopped() {
        // The field stays null until this call or until unmarshalling adds an element.
        if (productionPackageStopped == null) {
            productionPackageStopped = new ArrayList<ProductionPackageStopped>();
        }
        return this.productionPackageStopped;
    }

    /**
     * Gets the value of the productionPackageStarted property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productionPackageStarted property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductionPackageStarted().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductionPackageStarted }
     * 
     * 
     */
    public List<ProductionPackageStarted> getProductionPackageStarted() {
        // Never returns null. An empty list writes no ProductionPackageStarted element.
        if (productionPackageStarted == null) {
            productionPackageStarted = new ArrayList<ProductionPackageStarted>();
        }
        return this.productionPackageStarted;
    }

    /**
     * Gets the value of the processingStartedAdditionalOperator property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processingStartedAdditionalOperator property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProcessingStartedAdditionalOperator().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProcessingStartedAdditionalOperator }
     * 
     * 
     */
    public List<ProcessingStartedAdditionalOperator> getProcessingStartedAdditionalOperator() {
        // Created on first call, so a message without this element still yields an empty list.
        if (processingStartedAdditionalOperator == null) {
            processingStartedAdditionalOperator = new ArrayList<ProcessingStartedAdditionalOperator>();
        }
        return this.processingStartedAdditionalOperator;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        // Returns null when the Version attribute was absent on input. No default is applied.
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        // Accepts null, which leaves the Version attribute out when marshalling.
        this.version = value;
    }

}
