package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _GetProductionPackages_QNAME = new QName("", "GetProductionPackages");
    /**
     * Follows the same rule as the QName above; it is used only by createGetMachineInfo.
     */
    private final static QName _GetMachineInfo_QNAME = new QName("", "GetMachineInfo");

    /**
     * The factory holds no fields, so instances are interchangeable and one can be shared freely.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new InsertProductionPackage object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackage }
     */
    public InsertProductionPackage createInsertProductionPackage() {
        // Every create method returns a fresh, empty object on each call; nothing is cached or
        // prefilled.
        return new InsertProductionPackage();
    }

    /**
     * Create a new DeleteProductionPackage object.
     * 
     * @return
     *     the new instance of {@link DeleteProductionPackage }
     */
    public DeleteProductionPackage createDeleteProductionPackage() {
        return new DeleteProductionPackage();
    }

    /**
     * Create a new ManufacturingOrderFeedback object.
     * 
     * @return
     *     the new instance of {@link ManufacturingOrderFeedback }
     */
    public ManufacturingOrderFeedback createManufacturingOrderFeedback() {
        return new ManufacturingOrderFeedback();
    }

    /**
     * Create a new InsertProductionPackageResponse object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackageResponse }
     */
    public InsertProductionPackageResponse createInsertProductionPackageResponse() {
        return new InsertProductionPackageResponse();
    }

    /**
     * Create a new GetMachineInfoResponse object.
     * 
     * @return
     *     the new instance of {@link GetMachineInfoResponse }
     */
    public GetMachineInfoResponse createGetMachineInfoResponse() {
        return new GetMachineInfoResponse();
    }

    /**
     * Create a new DeleteProductionPackageResponse object.
     * 
     * @return
     *     the new instance of {@link DeleteProductionPackageResponse }
     */
    public DeleteProductionPackageResponse createDeleteProductionPackageResponse() {
        return new DeleteProductionPackageResponse();
    }

    /**
     * Create a new ProcessingStopped object.
     * 
     * @return
     *     the new instance of {@link ProcessingStopped }
     */
    public ProcessingStopped createProcessingStopped() {
        return new ProcessingStopped();
    }

    /**
     * Create a new GetProductionPackagesResponse object.
     * 
     * @return
     *     the new instance of {@link GetProductionPackagesResponse }
     */
    public GetProductionPackagesResponse createGetProductionPackagesResponse() {
        return new GetProductionPackagesResponse();
    }

    /**
     * Create a new ProductionPackageStopped object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageStopped }
     */
    public ProductionPackageStopped createProductionPackageStopped() {
        return new ProductionPackageStopped();
    }

    /**
     * Create a new ProcessingStoppedAdditionalOperator object.
     * 
     * @return
     *     the new instance of {@link ProcessingStoppedAdditionalOperator }
     */
    public ProcessingStoppedAdditionalOperator createProcessingStoppedAdditionalOperator() {
        return new ProcessingStoppedAdditionalOperator();
    }

    /**
     * Create a new ProcessingStartedAdditionalOperator object.
     * 
     * @return
     *     the new instance of {@link ProcessingStartedAdditionalOperator }
     */
    public ProcessingStartedAdditionalOperator createProcessingStartedAdditionalOperator() {
        return new ProcessingStartedAdditionalOperator();
    }

    /**
     * Create a new ProductionPackageStarted object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageStarted }
     */
    public ProductionPackageStarted createProductionPackageStarted() {
        return new ProductionPackageStarted();
    }

    /**
     * Create a new ProductionPackageFeedback object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageFeedback }
     */
    public ProductionPackageFeedback createProductionPackageFeedback() {
        return new ProductionPackageFeedback();
    }

    /**
     * Create a new ProcessingStarted object.
     * 
     * @return
     *     the new instance of {@link ProcessingStarted }
     */
    public ProcessingStarted createProcessingStarted() {
        return new ProcessingStarted();
    }

    /**
     * Create a new GetProductionPackagesResponseProductionPackages object.
     * 
     * @return
     *     the new instance of {@link GetProductionPackagesResponse.ProductionPackages }
     */
    public GetProductionPackagesResponse.ProductionPackages createGetProductionPackagesResponseProductionPackages() {
        // Each nested class gets its own create method so JAXB can build every nesting level while
        // reading a document. The method name is the outer class names joined, for example
        // GetProductionPackagesResponse + ProductionPackages.
        return new GetProductionPackagesResponse.ProductionPackages();
    }

    /**
     * Create a new GetProductionPackagesResponseProductionPackagesProductionPackage object.
     * 
     * @return
     *     the new instance of {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage }
     */
    public GetProductionPackagesResponse.ProductionPackages.ProductionPackage createGetProductionPackagesResponseProductionPackagesProductionPackage() {
        return new GetProductionPackagesResponse.ProductionPackages.ProductionPackage();
    }

    /**
     * Create a new GetProductionPackagesResponseProductionPackagesProductionPackageManufacturingOrders object.
     * 
     * @return
     *     the new instance of {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders }
     */
    public GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders createGetProductionPackagesResponseProductionPackagesProductionPackageManufacturingOrders() {
        return new GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders();
    }

    /**
     * Create a new InsertProductionPackageProductionPackage object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackage.ProductionPackage }
     */
    public InsertProductionPackage.ProductionPackage createInsertProductionPackageProductionPackage() {
        return new InsertProductionPackage.ProductionPackage();
    }

    /**
     * Create a new InsertProductionPackageProductionPackageManufacturingOrders object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackage.ProductionPackage.ManufacturingOrders }
     */
    public InsertProductionPackage.ProductionPackage.ManufacturingOrders createInsertProductionPackageProductionPackageManufacturingOrders() {
        return new InsertProductionPackage.ProductionPackage.ManufacturingOrders();
    }

    /**
     * Create a new DeleteProductionPackageProductionPackage object.
     * 
     * @return
     *     the new instance of {@link DeleteProductionPackage.ProductionPackage }
     */
    public DeleteProductionPackage.ProductionPackage createDeleteProductionPackageProductionPackage() {
        return new DeleteProductionPackage.ProductionPackage();
    }

    /**
     * Create a new ManufacturingOrderFeedbackManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link ManufacturingOrderFeedback.ManufacturingOrder }
     */
    public ManufacturingOrderFeedback.ManufacturingOrder createManufacturingOrderFeedbackManufacturingOrder() {
        return new ManufacturingOrderFeedback.ManufacturingOrder();
    }

    /**
     * Create a new InsertProductionPackageResponseProductionPackage object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackageResponse.ProductionPackage }
     */
    public InsertProductionPackageResponse.ProductionPackage createInsertProductionPackageResponseProductionPackage() {
        return new InsertProductionPackageResponse.ProductionPackage();
    }

    /**
     * Create a new GetMachineInfoResponseSupportedCommands object.
     * 
     * @return
     *     the new instance of {@link GetMachineInfoResponse.SupportedCommands }
     */
    public GetMachineInfoResponse.SupportedCommands createGetMachineInfoResponseSupportedCommands() {
        return new GetMachineInfoResponse.SupportedCommands();
    }

    /**
     * Create a new DeleteProductionPackageResponseProductionPackage object.
     * 
     * @return
     *     the new instance of {@link DeleteProductionPackageResponse.ProductionPackage }
     */
    public DeleteProductionPackageResponse.ProductionPackage createDeleteProductionPackageResponseProductionPackage() {
        return new DeleteProductionPackageResponse.ProductionPackage();
    }

    /**
     * Create a new ProductionPlanStatus object.
     * 
     * @return
     *     the new instance of {@link ProductionPlanStatus }
     */
    public ProductionPlanStatus createProductionPlanStatus() {
        return new ProductionPlanStatus();
    }

    /**
     * Create a new OperatingStateFeedback object.
     * 
     * @return
     *     the new instance of {@link OperatingStateFeedback }
     */
    public OperatingStateFeedback createOperatingStateFeedback() {
        return new OperatingStateFeedback();
    }

    /**
     * Create a new OperatorMessage object.
     * 
     * @return
     *     the new instance of {@link OperatorMessage }
     */
    public OperatorMessage createOperatorMessage() {
        return new OperatorMessage();
    }

    /**
     * Create a new ProcessingStoppedManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link ProcessingStopped.ManufacturingOrder }
     */
    public ProcessingStopped.ManufacturingOrder createProcessingStoppedManufacturingOrder() {
        return new ProcessingStopped.ManufacturingOrder();
    }

    /**
     * Create a new ProductionPackageStoppedProductionPackage object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageStopped.ProductionPackage }
     */
    public ProductionPackageStopped.ProductionPackage createProductionPackageStoppedProductionPackage() {
        return new ProductionPackageStopped.ProductionPackage();
    }

    /**
     * Create a new ProcessingStoppedAdditionalOperatorManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link ProcessingStoppedAdditionalOperator.ManufacturingOrder }
     */
    public ProcessingStoppedAdditionalOperator.ManufacturingOrder createProcessingStoppedAdditionalOperatorManufacturingOrder() {
        return new ProcessingStoppedAdditionalOperator.ManufacturingOrder();
    }

    /**
     * Create a new ProcessingStartedAdditionalOperatorManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link ProcessingStartedAdditionalOperator.ManufacturingOrder }
     */
    public ProcessingStartedAdditionalOperator.ManufacturingOrder createProcessingStartedAdditionalOperatorManufacturingOrder() {
        return new ProcessingStartedAdditionalOperator.ManufacturingOrder();
    }

    /**
     * Create a new ProductionPackageStartedProductionPackage object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageStarted.ProductionPackage }
     */
    public ProductionPackageStarted.ProductionPackage createProductionPackageStartedProductionPackage() {
        return new ProductionPackageStarted.ProductionPackage();
    }

    /**
     * Create a new RCIInterface object.
     * 
     * @return
     *     the new instance of {@link RCIInterface }
     */
    public RCIInterface createRCIInterface() {
        return new RCIInterface();
    }

    /**
     * Create a new ProductionPackageFeedbackProductionPackage object.
     * 
     * @return
     *     the new instance of {@link ProductionPackageFeedback.ProductionPackage }
     */
    public ProductionPackageFeedback.ProductionPackage createProductionPackageFeedbackProductionPackage() {
        return new ProductionPackageFeedback.ProductionPackage();
    }

    /**
     * Create a new ProcessingStartedManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link ProcessingStarted.ManufacturingOrder }
     */
    public ProcessingStarted.ManufacturingOrder createProcessingStartedManufacturingOrder() {
        return new ProcessingStarted.ManufacturingOrder();
    }

    /**
     * Create a new GetProductionPackagesResponseProductionPackagesProductionPackageManufacturingOrdersManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder }
     */
    public GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder createGetProductionPackagesResponseProductionPackagesProductionPackageManufacturingOrdersManufacturingOrder() {
        // This is the deepest level, named by the same joining rule: GetProductionPackagesResponse
        // + ProductionPackages + ProductionPackage + ManufacturingOrders + ManufacturingOrder.
        return new GetProductionPackagesResponse.ProductionPackages.ProductionPackage.ManufacturingOrders.ManufacturingOrder();
    }

    /**
     * Create a new InsertProductionPackageProductionPackageManufacturingOrdersManufacturingOrder object.
     * 
     * @return
     *     the new instance of {@link InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder }
     */
    public InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder createInsertProductionPackageProductionPackageManufacturingOrdersManufacturingOrder() {
        return new InsertProductionPackage.ProductionPackage.ManufacturingOrders.ManufacturingOrder();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
     * 
     * @param value
     *      Java instance representing xml element's value.
     * @return
     *      the new instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "GetProductionPackages")
    public JAXBElement<Object> createGetProductionPackages(Object value) {
        // The declared type is Object, so the element has no bound class: any value is stored as
        // given and not checked here. JAXB picks how to write it from the value's runtime type. A
        // null scope is treated by JAXBElement as global, so the element is matched by name
        // wherever it appears.
        return new JAXBElement<Object>(_GetProductionPackages_QNAME, Object.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
     * 
     * @param value
     *      Java instance representing xml element's value.
     * @return
     *      the new instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "GetMachineInfo")
    public JAXBElement<Object> createGetMachineInfo(Object value) {
        // This has the same shape as createGetProductionPackages. Keep the name in the annotation
        // and in _GetMachineInfo_QNAME identical.
        return new JAXBElement<Object>(_GetMachineInfo_QNAME, Object.class, null, value);
    }

}
