/*
 * Builds and maintains an OPC UA address space, under its own namespace URI, that mirrors the
 * devices and variables of the web logger configuration. When the namespace starts, a startup task
 * walks through each configured device. For each one it adds a subtree of file-management method
 * nodes for every file folder the device model lists, and it publishes the variables allowed by
 * the OPC UA service configuration as variable nodes, grouped by block where they have one and
 * optionally joined by statistic nodes. A periodic caller then invokes update, which copies fresh
 * values from the shared data buffer into the matching nodes, keeps a window of recent samples per
 * variable in mapvariable, and recomputes the average, max, min and standard deviation nodes from
 * that window. Subscription callbacks are handed to a Milo SubscriptionModel, and
 * getPartProgramManager picks a part program manager for a device from its configured type or
 * protocol.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.milo.methods.DataTypeDictionaryManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaMethodNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.sdk.server.util.SubscriptionModel;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.structured.Argument;

/**
 * A Milo managed namespace whose nodes are created by a lifecycle startup task rather than in the
 * constructor, so the address space is empty until the namespace is started.
 */
public class OpcuaGatewayNamespaceManager
    extends ManagedNamespaceWithLifecycle {

    /**
     * sampled is the length of each variable's sample window and the modulus applied to the shared
     * index in update, so it must be a positive, non-null value. The registry-backed fields below
     * are initialised before this body runs, so those services must already be registered when the
     * instance is constructed.
     */
    OpcuaGatewayNamespaceManager(OpcUaServer server, Integer sampled) {
        super(server, NAMESPACE_URI);

        this.sampled = sampled;
        // The subscription model is bound to this namespace so it can sample node values for
        // monitored data items; the four onDataItems/onMonitoringMode overrides feed it.
        subscriptionModel = new SubscriptionModel(server, this);

        dictionaryManager = new DataTypeDictionaryManager(getNodeContext(), NAMESPACE_URI);

        // Both helpers are registered as lifecycles, so they are started and stopped together with
        // this namespace.
        getLifecycleManager().addLifecycle(dictionaryManager);
        getLifecycleManager().addLifecycle(subscriptionModel);

        // Node creation is deferred to startup so that it runs against the server's live node
        // context rather than during construction.
        getLifecycleManager().addStartupTask(this::createAndAddNodes);
    }
    static final String NAMESPACE_URI = "urn:dranomex:opcua-gateway";
    private final SubscriptionModel subscriptionModel;
    private Integer sampled;
    /**
     * Position in every variable's sample window that is overwritten next once the window is full;
     * one counter is shared by all variables and advanced once per update call.
     */
    private int index = 0;
    /**
     * Services looked up once from the registry when the instance is built; createAndAddNodes and
     * update also fetch their own local copies.
     */
    DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
    XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
    XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
    /**
     * Maps a variable's global id to its recent values, stored as strings, up to sampled entries;
     * update fills it and reads it to compute the statistic nodes.
     */
    HashMap<String, Vector<String>> mapvariable = new HashMap();
    private final DataTypeDictionaryManager dictionaryManager;

    /**
     * Runs once as the startup task. It creates one folder per device, an optional file-system
     * subtree with six method nodes per file folder, and one variable node per published variable,
     * and it saves the OPC UA service configuration at the end.
     */
    private void createAndAddNodes() {
        // Reassigned for each device; the variable loop later decides whether this folder is
        // actually added to the node manager.
        UaFolderNode folderNode = null;

        ServiceConfiguration serviceConfig = null;
        ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
        // Ids of every configured OPC UA service; the configuration read for them below controls
        // which variables are published and how writable they are.
        List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);

        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        for (Device dev : xcfgService.getDevices()) {
            // The device folder's NodeId and browse name are both the device id as a string, while
            // its display name is the device description.
            NodeId folderNodeId = newNodeId(String.valueOf(dev.getDeviceId()));
            folderNode = new UaFolderNode(
                getNodeContext(),
                folderNodeId,
                newQualifiedName(String.valueOf(dev.getDeviceId())),
                LocalizedText.english(dev.getDescription())
            );
            // Block-grouping state for this device's variables. lastblock keeps the previous block
            // id, and blockexists turns false whenever a new block folder must be created for the
            // current variable.
            String blockid = null;
            String blockname = null;
            boolean blockexists = true;
            String lastblock = "";
            boolean writable = false;

            UaFolderNode folderblockNode = null;
            HashMap<String, UaFolderNode> hashmapPartProgram = new HashMap<>();
            
            UaFolderNode filesystem = null;
            
            // A null list means the device model declares no file folders, so no "File System"
            // node is created for this device.
            List<FileFolder> folderList = getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
            if(folderList!=null){
                // Node ids for the file subtree are derived from the device id, for example device
                // 3 gives "3_File_System" and a folder alias "Programs" gives "3_Programs".
                NodeId filesystemNodeId = newNodeId(dev.getDeviceId()+"_File_System");
                filesystem = new UaFolderNode(
                    getNodeContext(),
                    filesystemNodeId,
                    newQualifiedName(dev.getDeviceId()+"_File_System"),
                    LocalizedText.english("File System")
                );
                getNodeManager().addNode(filesystem);
                // The file-system folder is organized under the device folder even before that
                // folder is added to the node manager.
                folderNode.addOrganizes(filesystem);

                for(FileFolder fileFolder : folderList){
                    UaFolderNode auxNode = null;

                    NodeId folderPartProgramNodeId = newNodeId(dev.getDeviceId()+"_"+fileFolder.getAlias());
                    auxNode = new UaFolderNode(
                        getNodeContext(),
                        folderPartProgramNodeId,
                        newQualifiedName(dev.getDeviceId()+"_"+fileFolder.getAlias()),
                        LocalizedText.english(fileFolder.getAlias())
                    );
                    getNodeManager().addNode(auxNode);
                    filesystem.addOrganizes(auxNode);

                    hashmapPartProgram.put(fileFolder.getAlias(), auxNode);

                    // Each method's NodeId includes the folder alias, for example
                    // "3_Programs_list", while its browse name uses only the device id plus a
                    // suffix. Browse names therefore repeat across folders of one device while the
                    // NodeIds stay distinct.
                    NodeId listmethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_list");
                    // The folder alias becomes the method description, both write masks are 1, and
                    // the method is marked executable and user-executable.
                    UaMethodNode listmethod = new UaMethodNode(
                        getNodeContext(),
                        listmethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_list"),
                        LocalizedText.english("List"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1), UInteger.valueOf(1), true, true);

                        // The handler is bound to this device and folder alias, so each folder's
                        // List method works on its own folder.
                        listmethod.setInvocationHandler(new ListMethodInvocationHandler(dev.getDeviceId(), fileFolder.getAlias()));

                        Argument[] outputArguments = new Argument[1];
                        // A single scalar string output (value rank -1) named "records".
                        outputArguments[0] = new Argument("records", Identifiers.String, -1, null, LocalizedText.english("records"));
                        listmethod.setOutputArguments(outputArguments);
                        getNodeManager().addNode(listmethod);

                        // Each method is linked to its folder by both an Organizes and a
                        // HasComponent reference, so it appears when browsing either way.
                        auxNode.addOrganizes(listmethod);
                        auxNode.addComponent(listmethod);

                    NodeId uploadmethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_uploadmethod");
                    UaMethodNode uploadmethod = new UaMethodNode(
                        getNodeContext(),
                        uploadmethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_uploadmethod"),
                        LocalizedText.english("Upload"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1), UInteger.valueOf(1), true, true);

                        // Upload is bound to the device and alias and takes two scalar string
                        // inputs: a file name and the file content.
                        uploadmethod.setInvocationHandler(new UploadMethodInvocationHandler(dev.getDeviceId(), fileFolder.getAlias()));
                        
                        Argument[] uploadArguments = new Argument[2];
                        uploadArguments[0] = new Argument("Name", Identifiers.String, -1, null, LocalizedText.english("Name"));
                        uploadArguments[1] = new Argument("FileData", Identifiers.String, -1, null, LocalizedText.english("FileData"));
                        uploadmethod.setInputArguments(uploadArguments);
                        
                        getNodeManager().addNode(uploadmethod);
                        auxNode.addOrganizes(uploadmethod);
                        auxNode.addComponent(uploadmethod);
                        
                    NodeId downloadmethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_downloadmethod");
                    UaMethodNode downloadmethod = new UaMethodNode(
                        getNodeContext(),
                        downloadmethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_downloadmethod"),
                        LocalizedText.english("Download"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1), UInteger.valueOf(1), true, true);
            
                        // Download takes one string input, the file name, and declares one string
                        // output, "Data", with a fixed array dimension.
                        Argument[] downloadInputArguments = new Argument[1];
                        Argument[] downloadOutputArguments = new Argument[1];
                        
                        downloadInputArguments[0] = new Argument("FileName", Identifiers.String, -1, null, LocalizedText.english("FileName"));
                        // Unlike the other method handlers, the Download handler receives the
                        // device id with a null folder alias.
                        downloadmethod.setInvocationHandler(new DownloadMethodInvocationHandler(dev.getDeviceId(), null));
                        UInteger dimension[] = new UInteger[1];
                        dimension[0] = UInteger.valueOf(655350000);
                        downloadOutputArguments[0] = new Argument("Data", Identifiers.String, -1, dimension, LocalizedText.english("Data"));
                        downloadmethod.setInputArguments(downloadInputArguments);
                        downloadmethod.setOutputArguments(downloadOutputArguments);
                        getNodeManager().addNode(downloadmethod);     

                        auxNode.addOrganizes(downloadmethod);
                        auxNode.addComponent(downloadmethod);
                        
                    NodeId deletemethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_delete");
                    UaMethodNode deletemethod = new UaMethodNode(
                        getNodeContext(),
                        deletemethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_delete"),
                        LocalizedText.english("Delete"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1), UInteger.valueOf(1), true, true);
                        // Delete is bound to the device and alias and takes the file path as its
                        // only declared input.
                        deletemethod.setInvocationHandler(new DeleteMethodInvocationHandler(dev.getDeviceId(), fileFolder.getAlias()));
                        

                        Argument[] inputDeleteArguments = new Argument[1];
                        inputDeleteArguments[0] = new Argument("FileNamePath", Identifiers.String, -1, null, LocalizedText.english("FileNamePath"));
                        Argument[] outputDeleteArguments = new Argument[1];
                        outputDeleteArguments[0] = new Argument("Results", Identifiers.String, -1, null, LocalizedText.english("Results"));

                        // Only the input arguments are attached to this method node.
                        deletemethod.setInputArguments(inputDeleteArguments);
                        
                        getNodeManager().addNode(deletemethod);
                        auxNode.addOrganizes(deletemethod);
                        auxNode.addComponent(deletemethod);
                        
                    NodeId createSubFoldermethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_createSubFolder");
                    UaMethodNode createSubFoldermethod = new UaMethodNode(
                        getNodeContext(),
                        createSubFoldermethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_createSubFolder"),
                        LocalizedText.english("CreateSubFolder"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1), UInteger.valueOf(1), true, true);
                        // CreateSubFolder takes the folder path as its single string input.
                        createSubFoldermethod.setInvocationHandler(new CreateSubFolderMethodInvocationHandler(dev.getDeviceId(), fileFolder.getAlias()));
                       
                        Argument[] inputcreateArguments = new Argument[1];
                        Argument[] outputcreateArguments = new Argument[1];

                        inputcreateArguments[0] = new Argument("PathFolder", Identifiers.String, -1, null, LocalizedText.english("PathFolder"));
                        outputcreateArguments[0] = new Argument("Result", Identifiers.String, -1, null, LocalizedText.english("Result"));

                        createSubFoldermethod.setInputArguments(inputcreateArguments);
                        getNodeManager().addNode(createSubFoldermethod);
                        auxNode.addOrganizes(createSubFoldermethod);
                        auxNode.addComponent(createSubFoldermethod);

                    // The NodeId ends with "_deleteSubFolder", but the browse name reuses the
                    // "_createFolder" suffix; clients see the display name "DeleteSubFolder".
                    NodeId deleteSubFoldermethodNodeId = newNodeId(dev.getDeviceId() + "_" + fileFolder.getAlias() + "_deleteSubFolder");
                    UaMethodNode deleteSubFoldermethod = new UaMethodNode(
                        getNodeContext(),
                        deleteSubFoldermethodNodeId,
                        newQualifiedName(dev.getDeviceId() + "_createFolder"),
                        LocalizedText.english("DeleteSubFolder"),
                        LocalizedText.english(fileFolder.getAlias()), UInteger.valueOf(1),UInteger.valueOf(1), true, true);
                        // DeleteSubFolder is bound to the same device and alias and takes a folder
                        // path as its string input.
                        deleteSubFoldermethod.setInvocationHandler(new DeleteSubFolderMethodInvocationHandler(dev.getDeviceId(), fileFolder.getAlias()));
                       
                        Argument[] inputdeleteSubFolderArguments = new Argument[1];
                        Argument[] outputdeleteSubFolderArguments = new Argument[1];

                        inputdeleteSubFolderArguments[0] = new Argument("PathFolder", Identifiers.String, -1, null,LocalizedText.english("String"));
                        outputdeleteSubFolderArguments[0] = new Argument("Result", Identifiers.String, -1, null,LocalizedText.english("Result"));

                        deleteSubFoldermethod.setInputArguments(inputdeleteSubFolderArguments);    
                        getNodeManager().addNode(deleteSubFoldermethod);
                        auxNode.addOrganizes(deleteSubFoldermethod);
                        auxNode.addComponent(deleteSubFoldermethod);
                }
                
            }
            // Publishes each variable item of the device in the order getItems returns them, and
            // that order also drives the block grouping below.
            for (Item variable : xvarService.getItems(dev.getDeviceId(), false)) {
                // Local lookup that shadows the dataBuffer field; both come from the same
                // registry.
                DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
                String name = String.valueOf(variable.getXvarElement().getDescription());
                Variant variant = null;
                // String is the node data type unless the model declares BOOLEAN or NUMERIC.
                NodeId typevar = Identifiers.String;

                try {
                    // The model variable, found through the device's xmod key and the item's
                    // variable id, supplies the write flag, the block and the return type.
                    Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                    writable = var.isWrite();
                    // Block folders are created only when the block id changes between consecutive
                    // variables. Example: blocks A, A, B give one folder for A holding two
                    // variables and a new folder for B.
                    if (var.getBlockId() != null) {
                        blockname = xmodService.getBlockNameByBlockId(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), var.getBlockId());
                        blockid = var.getBlockId();

                        if (!lastblock.equals(var.getBlockId())) {
                            lastblock = var.getBlockId();
                            blockexists = false;
                        }

                    } else {
                        // A variable without a block goes straight under the device folder.
                        // blockexists is reset, while lastblock keeps its previous value.
                        blockname = null;
                        blockid = null;
                        blockexists = false;
                    }
                    // The initial value is parsed from the buffer's current sample text. Any
                    // failure here, such as a missing sample, an unparsable number or a null
                    // return type, falls to the catch and publishes an empty string.
                    switch (var.getReturnDataType()) {
                        case BOOLEAN:
                            typevar = Identifiers.Boolean;
                            variant = new Variant(Boolean.parseBoolean(dataBuffer.getData(variable.
                                getXvarElement().getGlobalId()).getValue().toString()));
                            break;
                        case NUMERIC:
                            typevar = Identifiers.Double;
                            variant = new Variant(Double.parseDouble(dataBuffer.getData(variable.
                                getXvarElement().getGlobalId()).getValue().toString()));
                            break;
                        case STRING:
                            variant = new Variant(dataBuffer.getData(variable.
                                getXvarElement().getGlobalId()).getValue().toString());
                            break;
                    }
                } catch (Exception e) {
                    variant = new Variant("");
                }

                // Each pass overwrites serviceConfig, so only the configuration of the last listed
                // OPC UA service is used here and saved at the end. When no OPC UA service exists
                // it stays null.
                for(Integer serviceId : servicesIdsList) {
                    serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(
                        serviceId, ServiceType.OPC_UA
                    );
                }

                // only variables readable or writable through the OPC UA service are published
                if(
                    (serviceConfig == null) || ((
                        (serviceConfig.getAuthorizationSet()!=null)
                       )
                       && (
                        (serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId()))
                       || (serviceConfig.getAuthorizationSet().getWritablesList().contains(variable.getXvarElement().getGlobalId()))
                       )
                    )
                ) {
                    // A variable that is listed as readable but not as writable is exposed
                    // read-only, whatever the model's write flag says. When serviceConfig is null,
                    // every variable passes the filter above with its model write flag unchanged.
                    if(
                        (serviceConfig != null) && (!serviceConfig.getAuthorizationSet().getWritablesList().contains(variable.getXvarElement().getGlobalId()))
                    ) {
                        writable=false;
                    }
                } else {
                    // Skips node creation for a variable that is not authorized; a configuration
                    // with a null authorization set also lands here.
                    continue;
                }

                UaVariableNode node = null;

                // The device folder is added lazily, on its first published variable, and gets an
                // inverse Organizes reference to the Objects folder so it appears as a child of
                // Objects. A device with no published variable never has its folder added.
                if (!getNodeManager().containsNode(folderNode)) {
                    getNodeManager().addNode(folderNode);
                    folderNode.addReference(new Reference(
                        folderNode.getNodeId(),
                        Identifiers.Organizes,
                        Identifiers.ObjectsFolder.expanded(), false)
                    );
                }

                // Access level decision: writable and listed as readable gives READ_WRITE;
                // writable otherwise, which includes the case with no service configuration, gives
                // WRITE_ONLY; anything else gives READ_ONLY. The NodeId is the variable's global
                // id, which update matches against later.
                if(
                    (writable) && (serviceConfig != null) && (serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId()))
                ) {
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                            .setNodeId(newNodeId(variable.getXvarElement().getGlobalId()))
                            .setAccessLevel(AccessLevel.READ_WRITE)
                            .setUserAccessLevel(AccessLevel.READ_WRITE)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name))
                            .setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar)
                            .setTypeDefinition(Identifiers.BaseDataVariableType)
                            .build();
                } else if (writable) {
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                            .setNodeId(newNodeId(variable.getXvarElement().getGlobalId()))
                            .setAccessLevel(AccessLevel.WRITE_ONLY)
                            .setUserAccessLevel(AccessLevel.WRITE_ONLY)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name))
                            .setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar)
                            .setTypeDefinition(Identifiers.BaseDataVariableType)
                            .build();
                } else {
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                            .setNodeId(newNodeId(variable.getXvarElement().getGlobalId()))
                            .setAccessLevel(AccessLevel.READ_ONLY)
                            .setUserAccessLevel(AccessLevel.READ_ONLY)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name))
                            .setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar)
                            .setTypeDefinition(Identifiers.BaseDataVariableType)
                            .build();
                }
                
                // The parsed value is published only when the buffer flags the sample as good
                // quality; otherwise the node starts with a null variant.
                if (dataBuffer.getData(variable.getXvarElement().getGlobalId()).isQuality()) {
                    node.setValue(new DataValue(variant));
                } else {
                    node.setValue(new DataValue(new Variant(null)));
                }

                // Attribute reads and writes of the node are routed through ValueLoggingDelegate.
                node.setAttributeDelegate(new ValueLoggingDelegate());
                getNodeManager().addNode(node);

                // Each enabled statistic adds a read-only node whose id is the global id plus a
                // fixed suffix. Update recognises these suffixes and fills the node from the
                // variable's sample window.
                if(
                    (serviceConfig != null)  && (
                        (serviceConfig.getAuthorizationSet().getCustomStudiesAverageValueEnabledList().contains(variable.getXvarElement().getGlobalId()))
                    )
                ) {
                        // The node built so far is organized under the device folder before node
                        // is replaced. Only the last node built for this variable is left to the
                        // block placement at the end of the loop body.
                        folderNode.addOrganizes(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variable.getXvarElement().getGlobalId() + "_AverageValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_AverageValue"))
                                .setDisplayName(LocalizedText.english(name + "_AverageValue"))
                                .setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType)
                                .build();
                        // Statistic nodes start as an empty string and keep it until update has at
                        // least one sample for the variable.
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                }

                if(
                    (serviceConfig != null)  && (
                        (serviceConfig.getAuthorizationSet().getCustomStudiesMaxValueEnabledList().contains(variable.getXvarElement().getGlobalId()))
                    )
                ) {
                        // Same pattern as the average node, with suffix "_MaxValue".
                        folderNode.addOrganizes(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variable.getXvarElement().getGlobalId() + "_MaxValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_MaxValue"))
                                .setDisplayName(LocalizedText.english(name + "_MaxValue"))
                                .setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType)
                                .build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                }

                if(
                    (serviceConfig != null)  && (
                        (serviceConfig.getAuthorizationSet().getCustomStudiesMinValueEnabledList().contains(variable.getXvarElement().getGlobalId()))
                    )
                ) {
                        // Same pattern, with suffix "_MinValue"; update computes it from the
                        // window's minimum.
                        folderNode.addOrganizes(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variable.getXvarElement().getGlobalId() + "_MinValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_MinValue"))
                                .setDisplayName(LocalizedText.english(name + "_MinValue"))
                                .setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType)
                                .build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                }

                if(
                    (serviceConfig != null)  && (
                        (serviceConfig.getAuthorizationSet().getCustomStudiesStdDevValueEnabledList().contains(variable.getXvarElement().getGlobalId()))
                    )
                ) {
                        // Same pattern, with suffix "_StdDevValue", filled by update with the
                        // population standard deviation.
                        folderNode.addOrganizes(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variable.getXvarElement().getGlobalId() + "_StdDevValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_StdDevValue"))
                                .setDisplayName(LocalizedText.english(name + "_StdDevValue"))
                                .setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType)
                                .build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                }
                
                // The current node goes into its block folder when the variable has a block, or
                // directly into the device folder when it does not.
                if (blockid != null) {
                    if (!blockexists) {
                        // Block folder ids combine the device id and the block name, for example
                        // "3_Axes".
                        NodeId folderblockNodeId = newNodeId(dev.getDeviceId()+"_"+blockname);
                        folderblockNode = new UaFolderNode(getNodeContext(), folderblockNodeId, 
                                        newQualifiedName(dev.getDeviceId()+"_"+blockname), LocalizedText.english(blockname));
                        getNodeManager().addNode(folderblockNode);
                        folderblockNode.addOrganizes(node);
                        folderNode.addOrganizes(folderblockNode);
                        blockexists = true;
                    }else {
                        // Reuses the block folder created for an earlier variable of this same run
                        // of block ids.
                        folderblockNode.addOrganizes(node);
                    }
                }else {
                    folderNode.addOrganizes(node);
                }
            }
        }
        // Saved once, after all devices, with whichever configuration was read last, or null when
        // no OPC UA service is configured.
        configurationManager.saveConfiguration(serviceConfig);
    }
    
    /**
     * Returns the file folders the device model declares for the given xmod key; createAndAddNodes
     * treats a null result as "no file system".
     */
    public static List<FileFolder> getFilesFolders(XmodKey key){
        return getXmodService().getDeviceFilesFolders(key);
    }
    
    private static XmodService getXmodService(){
        return WebLoggerRegistry.get(XmodService.class);
    }
    
    /**
     * Pushes current buffer values into the published nodes and refreshes the statistic nodes. It
     * is meant to be called repeatedly, and each call adds at most one sample per variable to its
     * window.
     */
    public void update(){
        XcfgService xc = WebLoggerRegistry.get(XcfgService.class);
        List<UaNode> l = getNodeManager().getNodes();
        // Sorts the node manager's node list in place by identifier text, with null entries first.
        // The matching loop below scans this list linearly for each variable.
        l.sort(new Comparator<UaNode>() {
            public int compare(UaNode o1,UaNode o2){
                if (o1 == o2) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                // Example: "12_5" sorts before "12_5_MaxValue" because a string sorts before any
                // longer string that starts with it.
                return o1.getNodeId().getIdentifier().toString().compareTo(o2.getNodeId().getIdentifier().toString());
            }
        });
        
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        List<Device> listdevice = xc.getDevices();
        for (Device dev: listdevice) {
            XvarService xvar = WebLoggerRegistry.get(XvarService.class);
            List<Item> variablelist = xvar.getItems(dev.getDeviceId(), false);

            // The configuration is read again for each device, so changes saved elsewhere are
            // picked up on the next update.
            ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
            List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
            OpcuaServiceConfiguration serviceConfig = null;
            List<String> opcuaVariableReadables_WritablesList = new ArrayList<String>();
            // Unlike createAndAddNodes, the readables and writables of every OPC UA service are
            // merged here. Duplicates only repeat entries and do not change the contains checks
            // below.
            for(Integer serviceId : servicesIdsList) {
                serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(
                    serviceId, ServiceType.OPC_UA
                );
                opcuaVariableReadables_WritablesList.addAll(serviceConfig.getAuthorizationSet().getReadablesList());
                opcuaVariableReadables_WritablesList.addAll(serviceConfig.getAuthorizationSet().getWritablesList());
            }
            // Any exception while updating one variable, such as a missing sample or a failed
            // cast, skips that variable and moves on to the next one.
            for (Item variable: variablelist) {
                try {
                    String globalid = variable.getXvarElement().getGlobalId();
                    // Samples without good quality leave both the node and the sample window
                    // unchanged for this call.
                    if (dataBuffer.getData(variable.getXvarElement().getGlobalId()).isQuality()) {
                        if(opcuaVariableReadables_WritablesList.contains(globalid)) {
                            for(UaNode node : l){
                                // Matches the variable node created with the global id as its
                                // string identifier.
                                if (node.getNodeId().getIdentifier().equals(globalid)) {
                                    Variant variant = createVariant(variable.getXvarElement());
                                    UaVariableNode n = (UaVariableNode) node;
                                    n.setValue(new DataValue(variant));
                                    // The window is created on the first good sample of a
                                    // variable.
                                    Vector<String> vector = mapvariable.get(globalid);
                                    
                                    if(vector == null){
                                        vector = new Vector();
                                        mapvariable.put(globalid,vector);
                                    }
                                    // ring buffer of the last "sampled" values
                                    if(vector.size() < sampled){
                                        vector.add(variant.getValue().toString());
                                    }else{
                                        // Once full, the slot at the shared index is overwritten.
                                        // Example with sampled = 3: calls 1 to 3 append at
                                        // positions 0, 1 and 2, then index wraps to 0, so call 4
                                        // replaces the oldest value.
                                        vector.setElementAt(variant.getValue().toString(),index);
                                    }
                                }else if((globalid + "_" + node.getNodeId().getIdentifier().toString().substring(node.getNodeId().getIdentifier().toString().lastIndexOf('_') + 1)).equals(node.getNodeId().getIdentifier().toString())){
                                    // The suffix is tested in the order Average, Max, Min, StdDev,
                                    // and each statistic is computed only when the window holds at
                                    // least one value.
                                    if(node.getNodeId().getIdentifier().toString().contains("AverageValue")){
                                        Vector<String> vector = mapvariable.get(globalid);
                                        if(vector != null && vector.size() > 0)
                                        {
                                            // The average is published as its decimal string, for
                                            // example "4.5" for the values 4 and 5.
                                            double average = getAverage(vector);
                                            Variant variant = new Variant(new String(""+average));
                                            UaVariableNode n = (UaVariableNode) node;
                                            n.setValue(new DataValue(variant));
                                        }
                                    }
                                    else if(node.getNodeId().getIdentifier().toString().contains("MaxValue")){
                                        Vector<String> vector = mapvariable.get(globalid);
                                        if(vector != null && vector.size() > 0)
                                        {
                                            double max = getMax(vector);
                                            Variant variant = new Variant(new String(""+max));
                                            UaVariableNode n = (UaVariableNode) node;
                                            n.setValue(new DataValue(variant));
                                        }
                                    }
                                    else if(node.getNodeId().getIdentifier().toString().contains("MinValue")){
                                        Vector<String> vector = mapvariable.get(globalid);
                                        if(vector != null && vector.size() > 0)
                                        {
                                            // getMin is seeded with the window maximum, so it
                                            // returns that maximum unless a smaller value is
                                            // present.
                                            double min = getMin(vector, getMax(vector));
                                            Variant variant = new Variant(new String(""+min));
                                            UaVariableNode n = (UaVariableNode) node;
                                            n.setValue(new DataValue(variant));
                                        }
                                    }
                                    else if(node.getNodeId().getIdentifier().toString().contains("StdDevValue")){
                                        Vector<String> vector = mapvariable.get(globalid);
                                        if(vector != null && vector.size() > 0)
                                        {
                                            // The population standard deviation of the current
                                            // window, published as text like the other statistics.
                                            double devst = getDevSt(vector);
                                            Variant variant = new Variant(new String(""+devst));
                                            UaVariableNode n = (UaVariableNode) node;
                                            n.setValue(new DataValue(variant));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    // variables that cannot be updated are skipped
                }
            }
        }
        // The shared index advances once per call, after all devices have been handled, and wraps
        // at sampled. Example: with sampled = 3 it cycles through 0, 1, 2, 0.
        index++;
        index = index%sampled;
    }
    
    /**
     * Largest parsed value in the window. Each element must parse as a double, otherwise
     * NumberFormatException propagates to the caller.
     */
    public double getMax(Vector<String> vector){
        // An empty window yields 0. Otherwise the seed is the most negative finite double, so the
        // first element always replaces it. Example: ["-2", "-7"] gives -2.0.
        double max = vector.isEmpty() ? 0 : -Double.MAX_VALUE;
        for(String el: vector){
            if (Double.parseDouble(el) > max) max = Double.parseDouble(el);
        }
        return max;
    }
    
    /**
     * Smallest parsed value, starting from the supplied max. Example: ["3", "1", "8"] with max 8
     * gives 1.0.
     */
    public double getMin(Vector<String> vector,double max){
        double min = max;
        for(String el: vector){
            if (Double.parseDouble(el) < min) min = Double.parseDouble(el);
        }
        return min;
    }
    
    /**
     * Arithmetic mean of the parsed values. An empty window gives 0.0/0, which is NaN, and the
     * callers in update avoid this by checking size() > 0 first.
     */
    public double getAverage(Vector<String> vector){
        double sum = 0;
        for(String el: vector){
            sum += Double.parseDouble(el);
        }
        return sum/vector.size();
    }
    
    /**
     * Population standard deviation: it divides by n, not n-1. Example: 2, 4, 4, 4, 5, 5, 7, 9 has
     * mean 5 and squared deviations summing to 32, so it gives sqrt(32/8) = 2.0.
     */
    public double getDevSt(Vector<String> vector){
        double sommatory = 0;
        double Avg = getAverage(vector);
        for(String el: vector){
            sommatory += (Double.parseDouble(el)-Avg)*(Double.parseDouble(el)-Avg);
        }
        return Math.sqrt(sommatory/vector.size());
    }

    /**
     * The subscription callbacks only forward to the SubscriptionModel, which handles sampling and
     * value reporting for monitored items.
     */
    @Override
    public void onDataItemsCreated(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsCreated(dataItems);
    }

    @Override
    public void onDataItemsModified(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsModified(dataItems);
    }

    @Override
    public void onDataItemsDeleted(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsDeleted(dataItems);
    }

    @Override
    public void onMonitoringModeChanged(List<MonitoredItem> monitoredItems) {
        subscriptionModel.onMonitoringModeChanged(monitoredItems);
    }

    /**
     * Builds the node value for one variable from the buffer according to the model's return type.
     * The model lookup sits outside the try, so failures there propagate to the caller.
     */
    public Variant createVariant(XvarElement var) {
        ReturnDataType returnType = xmodService.getVariable(xcfgService.getDeviceXmodKey(var.getDeviceId()), var.getVariableId()).getReturnDataType();
        Variant variant = null;
            try {
                switch (returnType) {
                    case BOOLEAN:
                        // A BOOLEAN value is cast rather than parsed, so the buffer must already
                        // hold a Boolean object.
                        variant = new Variant((Boolean) dataBuffer.getData(var.getGlobalId()).getValue());
                        break;
                    case NUMERIC:
                        variant = new Variant(Double.parseDouble(dataBuffer.getData(var.getGlobalId()).getValue().toString()));
                        break;
                    case STRING:
                        variant = new Variant(dataBuffer.getData(var.getGlobalId()).getValue().toString());
                        break;
                    
            }
        }catch (Exception e) {
            // Any failure, for example a numeric sample that does not parse, yields a null
            // variant. A return type outside the three cases leaves variant null.
            variant = new Variant(null);
        }
        return variant;
    }
    
    /**
     * Returns a new part program manager for the device, or null when neither its configured
     * manager type nor its protocol is recognised. Both values are compared in lower case.
     */
    public IPPManager getPartProgramManager(int devId) {
        // An explicit part program manager entry in the device configuration takes precedence over
        // the device protocol.
        if(WebLoggerRegistry.get(XcfgService.class)
                            .getDevice(devId)
                            .getPartProgramManager()!=null) {
            String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class)
                                                             .getDevice(devId)
                                                             .getPartProgramManager()
                                                             .getType(); 
            switch(partProgramManagerType.toLowerCase()) {
                case "focas":
                    return new FocasPPManager(devId);
                case "fanuc":
                    return new FanucPPManager(devId);
                case "heidenhain":
                    return new HeidenhainPPManager(devId);
                case "heidenhaindnc":
                    return new HeidenhaindncPPManager(devId);
                // "siemens_micro" maps to the Siemens manager. "netfolder", "isac" and "ftp" are
                // recognised only as explicit manager types.
                case "siemens_micro":
                    return new SiemensPPManager(devId);
                case "meldas":
                    return new MeldasPPManager(devId);
                case "netfolder":
                    return new NetFolderPPManager(devId);
                case "mitsubishidnc":
                    // For "mitsubishidnc", an instance already in the registry is returned instead
                    // of a new one.
                    return WebLoggerRegistry.contains(MitsubishidncPPManager.class)
                            ? WebLoggerRegistry.get(MitsubishidncPPManager.class)
                            : new MitsubishidncPPManager(devId);
                case "isac":
                    return new IsacPPManager(devId);
                case "opc":
                    return new OpcPPManager(devId);
                case "ftp":
                    return new FtpPPManager(devId);
                default:
                    break;
            }
        }else {
            // Protocol fallback: "siemens" and "magazzino" share the Siemens manager, and "irc5"
            // is recognised only here.
            String protocol = WebLoggerRegistry.get(XcfgService.class)
                                               .getDevice(devId)
                                               .getProtocol();
            switch(protocol.toLowerCase()) {
                case "focas":
                    return new FocasPPManager(devId);
                case "fanuc":
                    return new FanucPPManager(devId);
                case "heidenhain":
                    return new HeidenhainPPManager(devId);
                case "heidenhaindnc":
                    return new HeidenhaindncPPManager(devId);
                case "siemens":
                case "magazzino":
                    return new SiemensPPManager(devId);
                case "meldas":
                    return new MeldasPPManager(devId);
                case "mitsubishidnc":
                    return new MitsubishidncPPManager(devId);
                case "opc":
                    return new OpcPPManager(devId);
                case "irc5":
                    return new Irc5PPManager(devId);
                default:
                    break;
            }
        }
        // Reached for any unrecognised type or protocol, so callers must handle a null manager.
        return null;
    }
}
