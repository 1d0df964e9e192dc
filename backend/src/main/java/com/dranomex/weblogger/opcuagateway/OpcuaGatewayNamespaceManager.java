/*
 * Builds and refreshes an OPC UA address space, using Eclipse Milo, from the device registry. The
 * constructor registers a data type dictionary manager and a subscription model, and defers node
 * building to a startup task. That task, createAndAddNodes, gives each device a folder. The folder
 * gets an optional file-system subtree of method nodes for part-program operations, and one
 * variable node per item the authorization lists allow, with optional statistic nodes beside it.
 * Later, each update() call copies good-quality buffer values into those nodes and feeds
 * per-variable circular sample buffers (sampleBuffers, with the shared index), from which the
 * statistic nodes are recomputed. getPartProgramManager maps a device's configured type or
 * protocol to an IPPManager.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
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
 * OpcuaGatewayNamespaceManager class.
 */
public class OpcuaGatewayNamespaceManager extends ManagedNamespaceWithLifecycle {

    /**
     * The namespace uri.
     */
    static final String NAMESPACE_URI = "urn:dranomex:opcua-gateway";

    /**
     * The subscription model.
     */
    private final SubscriptionModel subscriptionModel;

    /**
     * The sampled values.
     */
    private Integer sampled;

    /**
     * The position of buffer.
     */
    private int index = 0;

    /**
     * The sample buffers, keyed by global id.
     */
    private final HashMap<String, Vector<String>> sampleBuffers = new HashMap<>();

    /**
     * The data type dictionary manager.
     */
    private final DataTypeDictionaryManager dictionaryManager;

    /**
     * OpcuaGatewayNamespaceManager constructor.
     *
     * @param server  the OPC server.
     * @param sampled the sampled values.
     */
    OpcuaGatewayNamespaceManager(final OpcUaServer server, final Integer sampled) {
        // Registers this namespace under NAMESPACE_URI, so every identifier made later through
        // newNodeId lives in this namespace.
        super(server, NAMESPACE_URI);

        // Sets the capacity of every sample buffer and the modulus for index in update(), so it
        // must be a positive non-null value: zero makes the modulo at the end of update() throw
        // ArithmeticException, and null fails on unboxing.
        this.sampled = sampled;

        // The subscription model is bound to this namespace, and the data-item and monitored-item
        // callbacks at the end of the class forward to it.
        subscriptionModel = new SubscriptionModel(server, this);

        // The dictionary manager shares this namespace's node context and URI, so any types it
        // registers sit beside the gateway nodes.
        dictionaryManager = new DataTypeDictionaryManager(
                getNodeContext(), NAMESPACE_URI
        );

        // Add the lifecycle and startup of the namespace
        getLifecycleManager().addLifecycle(dictionaryManager);
        // Both helpers are registered as lifecycles, so the namespace's lifecycle manager starts
        // and stops them with the namespace itself.
        getLifecycleManager().addLifecycle(subscriptionModel);
        // Node building runs as a startup task when the namespace starts rather than inside the
        // constructor, so registry lookups and configuration reads happen only at startup.
        getLifecycleManager().addStartupTask(this::createAndAddNodes);
    }

    /**
     * Method to create And Add Nodes.
     */
    private void createAndAddNodes() {

        // A fresh manager reads the OPC UA service configurations; the last configuration picked
        // here is also the one saved at the end of this method.
        ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
        List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
        OpcuaServiceConfiguration serviceConfig = null;

        // Each pass overwrites serviceConfig, so only the configuration of the last id in the list
        // is used; with no OPC UA service it stays null, and the authorization filtering and
        // statistic nodes below are then skipped.
        for (Integer serviceId : servicesIdsList) {
            serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId,
                    ServiceType.OPC_UA);
        }

        // Each device gets its own folder, block-tracking state and variable nodes; nothing
        // carries over from one device to the next except serviceConfig.
        for (Device dev : WebLoggerRegistry.get(XcfgService.class).getDevices()) {
            List<Item> variableList;
            // The numeric device id is the default prefix for every identifier of this device;
            // with useDeviceAlias on, the alias replaces it, e.g. device 12 with alias "Lathe"
            // yields "Lathe".
            String deviceId = String.valueOf(dev.getDeviceId());

            if (serviceConfig != null) {
                if (serviceConfig.isUseDeviceAlias()) {
                    deviceId = dev.getAlias();
                }
            }
            // The folder is built here but only registered with the node manager when the first
            // authorized variable reaches the check before the variable nodes are built, so a
            // device with no authorized variable never gets a registered folder.
            NodeId folderNodeId = newNodeId(deviceId);

            // Create the device folder
            UaFolderNode folderNode = new UaFolderNode(
                    getNodeContext(),
                    folderNodeId,
                    newQualifiedName(deviceId),
                    LocalizedText.english(dev.getDescription())
            );

            // Block state is kept across consecutive variables: lastblock holds the previous block
            // id, and blockexists records whether folderblockNode already holds a folder for it.
            // This way consecutive variables of one block share one folder.
            NodeId blockfolderNodeId;
            String blockid = null;
            String blockname = null;
            boolean blockexists = true;
            String lastblock = "";
            boolean writable = false;
            UaFolderNode folderblockNode = null;

            //Extract List Part Program
            HashMap<String, UaFolderNode> hashmapPartProgram = new HashMap<String, UaFolderNode>();

            UaMethodNode uploadmethod;
            UaMethodNode listmethod;
            UaMethodNode downloadmethod;
            UaMethodNode createSubFoldermethod;
            UaMethodNode deletemethod;
            UaMethodNode deleteSubFoldermethod;
            UaFolderNode filesystem = null;

            // The device's xmod key selects its file folders; a null list means the device gets no
            // file-system subtree.
            List<FileFolder> folderList = getFilesFolders(
                    WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(dev.getDeviceId()));

            if(folderList != null) {
                // The subtree identifier appends a fixed suffix to the device prefix, e.g.
                // "12_File_System".
                NodeId filesystemNodeId = newNodeId(deviceId + "_File_System");

                filesystem = new UaFolderNode(
                        getNodeContext(),
                        filesystemNodeId,
                        newQualifiedName(deviceId + "_File_System"),
                        LocalizedText.english("File System")
                );
                // The file-system folder is registered right away and organized under the device
                // folder, even though that device folder is registered later, alongside the first
                // authorized variable.
                getNodeManager().addNode(filesystem);
                folderNode.addOrganizes(filesystem);

                for(FileFolder fileFolder : folderList) {
                    UaFolderNode auxNode = null;
                    // Each alias gets its own folder, identified as prefix, underscore, alias,
                    // e.g. device "12" and alias "NC" give "12_NC".
                    NodeId folderPartProgramNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias());

                    // Create a folder for the file folder alias
                    auxNode = new UaFolderNode(
                            getNodeContext(),
                            folderPartProgramNodeId,
                            newQualifiedName(deviceId + "_" + fileFolder.getAlias()),
                            LocalizedText.english(fileFolder.getAlias())
                    );
                    getNodeManager().addNode(auxNode);
                    filesystem.addOrganizes(auxNode);
                    // The alias folder is remembered by alias in hashmapPartProgram for this
                    // device.
                    hashmapPartProgram.put(fileFolder.getAlias(), auxNode);


                    // Add a list method node and add it to the folder.
                    NodeId listmethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias() + "_list");

                    // Create Browsable, output parameter is the list of records
                    listmethod = new UaMethodNode(
                            getNodeContext(),
                            listmethodNodeId,
                            newQualifiedName(deviceId + "_list"),
                            LocalizedText.english("List"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    // The handler is bound to the numeric device id, not the alias prefix, and to
                    // the folder alias, so invocations reach the right device and folder whatever
                    // identifier scheme is used.
                    listmethod.setInvocationHandler(new ListMethodInvocationHandler(dev.getDeviceId(),
                            fileFolder.getAlias()));
                    // One output argument of type String; the value rank -1 marks it as a scalar
                    // in OPC UA terms.
                    Argument[] outputArguments = new Argument[1];
                    outputArguments[0] =
                            new Argument("records", Identifiers.String, -1, null, LocalizedText.english("records"));
                    listmethod.setOutputArguments(outputArguments);
                    // The method is registered first and then linked to the alias folder with both
                    // an Organizes and a HasComponent reference, so clients browsing either
                    // reference type find it.
                    getNodeManager().addNode(listmethod);
                    // Set the parent node of the list method to the folder node
                    auxNode.addOrganizes(listmethod);
                    auxNode.addComponent(listmethod);


                    // Add an upload method node and add it to the folder.
                    NodeId uploadmethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias() + "_uploadmethod");

                    // Create Browsable
                    uploadmethod = new UaMethodNode(
                            getNodeContext(),
                            uploadmethodNodeId,
                            newQualifiedName(deviceId + "_uploadmethod"),
                            LocalizedText.english("Upload"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    // The upload handler, like the list handler, receives the device id and the
                    // folder alias.
                    uploadmethod.setInvocationHandler(new UploadMethodInvocationHandler(dev.getDeviceId(),
                            fileFolder.getAlias()));
                    // Upload takes two scalar String inputs, a name and the file data, in that
                    // order.
                    Argument[] uploadArguments = new Argument[2];
                    uploadArguments[0] =
                            new Argument("Name", Identifiers.String, -1, null, LocalizedText.english("Name"));
                    uploadArguments[1] =
                            new Argument("FileData", Identifiers.String, -1, null, LocalizedText.english("FileData"));

                    uploadmethod.setInputArguments(uploadArguments);
                    getNodeManager().addNode(uploadmethod);
                    auxNode.addOrganizes(uploadmethod);
                    auxNode.addComponent(uploadmethod);


                    // Add an download method node and add it to the folder.
                    NodeId downloadmethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias() + "_downloadmethod");

                    // Create Browsable
                    downloadmethod = new UaMethodNode(
                            getNodeContext(),
                            downloadmethodNodeId,
                            newQualifiedName(deviceId + "_downloadmethod"),
                            LocalizedText.english("Download"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    Argument[] downloadInputArguments = new Argument[1];
                    Argument[] downloadOutputArguments = new Argument[1];
                    // Download takes one scalar String input, the file name.
                    downloadInputArguments[0] =
                            new Argument("FileName", Identifiers.String, -1, null, LocalizedText.english("FileName"));
                    downloadmethod.setInvocationHandler(new DownloadMethodInvocationHandler(dev.getDeviceId(), null));

                    // The single dimension entry is computed in int arithmetic: 10000 * 65535 =
                    // 655,350,000, which is below Integer.MAX_VALUE, so it converts to UInteger
                    // without wrapping.
                    UInteger[] dimension = new UInteger[1];
                    dimension[0] = UInteger.valueOf((10000 * 65535));
                    downloadOutputArguments[0] =
                            new Argument("Data", Identifiers.String, -1, dimension, LocalizedText.english("Data"));
                    // Both argument arrays are set, then the node is registered and linked like
                    // the other methods.
                    downloadmethod.setInputArguments(downloadInputArguments);
                    downloadmethod.setOutputArguments(downloadOutputArguments);
                    getNodeManager().addNode(downloadmethod);
                    auxNode.addOrganizes(downloadmethod);
                    auxNode.addComponent(downloadmethod);

                    // Add a delete method node and add it to the folder.
                    NodeId deletemethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias() + "_delete");

                    // Create Browsable
                    deletemethod = new UaMethodNode(
                            getNodeContext(),
                            deletemethodNodeId,
                            newQualifiedName(deviceId + "_delete"),
                            LocalizedText.english("Delete"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    // The delete handler receives the device id and the folder alias; its input
                    // names the file path to remove.
                    deletemethod.setInvocationHandler(new DeleteMethodInvocationHandler(dev.getDeviceId(),
                            fileFolder.getAlias()));
                    // Delete takes a single String input carrying the path of the file.
                    Argument[] inputDeleteArguments = new Argument[1];
                    inputDeleteArguments[0] =
                            new Argument("FileNamePath", Identifiers.String, -1, null,
                                    LocalizedText.english("FileNamePath"));
                    Argument[] outputDeleteArguments = new Argument[1];
                    outputDeleteArguments[0] =
                            new Argument("Results", Identifiers.String, -1, null,
                                    LocalizedText.english("Results"));

                    deletemethod.setInputArguments(inputDeleteArguments);
                    getNodeManager().addNode(deletemethod);
                    auxNode.addOrganizes(deletemethod);
                    auxNode.addComponent(deletemethod);

                    // Add a create subfolder method node and add it to the folder.
                    NodeId createSubFoldermethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias()
                            + "_createSubFolder");

                    // Create Browsable
                    createSubFoldermethod = new UaMethodNode(
                            getNodeContext(),
                            createSubFoldermethodNodeId,
                            newQualifiedName(deviceId + "_createSubFolder"),
                            LocalizedText.english("CreateSubFolder"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    // The create-subfolder handler takes the target path through its single
                    // PathFolder input.
                    createSubFoldermethod.setInvocationHandler(new CreateSubFolderMethodInvocationHandler(dev
                            .getDeviceId(), fileFolder.getAlias()));
                    Argument[] inputcreateArguments = new Argument[1];
                    Argument[] outputcreateArguments = new Argument[1];
                    inputcreateArguments[0] =
                            new Argument("PathFolder", Identifiers.String, -1, null,
                                    LocalizedText.english("PathFolder"));
                    outputcreateArguments[0] =
                            new Argument("Result", Identifiers.String, -1, null,
                                    LocalizedText.english("Result"));

                    createSubFoldermethod.setInputArguments(inputcreateArguments);
                    getNodeManager().addNode(createSubFoldermethod);
                    auxNode.addOrganizes(createSubFoldermethod);
                    auxNode.addComponent(createSubFoldermethod);


                    // Add a delete subfolder method node and add it to the folder.
                    NodeId deleteSubFoldermethodNodeId = newNodeId(deviceId + "_" + fileFolder.getAlias()
                            + "_deleteSubFolder");

                    // Create Browsable
                    deleteSubFoldermethod = new UaMethodNode(
                            getNodeContext(),
                            deleteSubFoldermethodNodeId,
                            newQualifiedName(deviceId + "_createFolder"),
                            LocalizedText.english("DeleteSubFolder"),
                            LocalizedText.english(fileFolder.getAlias()),
                            UInteger.valueOf(1),
                            UInteger.valueOf(1),
                            true,
                            true
                    );
                    // The delete-subfolder handler is set up like create-subfolder: device id,
                    // folder alias and a single PathFolder input.
                    deleteSubFoldermethod.setInvocationHandler(new DeleteSubFolderMethodInvocationHandler(dev
                            .getDeviceId(), fileFolder.getAlias()));
                    Argument[] inputdeleteSubFolderArguments = new Argument[1];
                    Argument[] outputdeleteSubFolderArguments = new Argument[1];
                    inputdeleteSubFolderArguments[0] =
                            new Argument("PathFolder", Identifiers.String, -1, null,
                                    LocalizedText.english("String"));
                    outputdeleteSubFolderArguments[0] =
                            new Argument("Result", Identifiers.String, -1, null,
                                    LocalizedText.english("Result"));
                    deleteSubFoldermethod.setInputArguments(inputdeleteSubFolderArguments);
                    getNodeManager().addNode(deleteSubFoldermethod);
                    auxNode.addOrganizes(deleteSubFoldermethod);
                    auxNode.addComponent(deleteSubFoldermethod);
                }
            }

            // Items of this device are processed in list order, and that order drives the
            // block-folder grouping below.
            variableList = WebLoggerRegistry.get(XvarService.class).getItems(dev.getDeviceId(), false);
            for (Item variable : variableList) {
                // Variable identifiers start as the global id; with the alias option on, every
                // occurrence of "G_" plus the device id is replaced by the alias, e.g.
                // "G_12_speed" with alias "Lathe" becomes "Lathe_speed".
                String variableNodeId = variable.getXvarElement().getGlobalId();
                if (serviceConfig != null) {
                    if (serviceConfig.isUseDeviceAlias()) {
                        String deviceAlias = dev.getAlias();
                        variableNodeId = variableNodeId.replace("G_" + dev.getDeviceId(), deviceAlias);
                    }
                }
                DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
                String name = String.valueOf(variable.getXvarElement().getDescription());
                Variant variant = null;
                UaVariableNode node;
                // String is the default data type; it stays in force for STRING and unmatched
                // return types, and when a failure occurs before the switch.
                NodeId typevar = Identifiers.String;
                try {
                    // The xmod variable definition supplies the write flag, block membership and
                    // return type.
                    Variable var = getXmodService().getVariable(WebLoggerRegistry.get(XcfgService.class)
                                    .getDeviceXmodKey(variable.getXvarElement().getDeviceId()),
                            variable.getXvarElement().getVariableId());
                    // Write permission starts from the variable definition and can only be
                    // narrowed further down by the authorization lists.
                    writable = var.isWrite();
                    if (var.getBlockId() != null) {
                        blockname = getXmodService()
                                .getBlockNameByBlockId(WebLoggerRegistry.get(XcfgService.class)
                                                .getDeviceXmodKey(variable.getXvarElement().getDeviceId())
                                        , var.getBlockId());
                        blockid = var.getBlockId();

                        // A new block folder is needed only when the block id differs from the
                        // previous variable's, e.g. blocks A, A, B create two folders.
                        if (!lastblock.equals(var.getBlockId())) {
                            lastblock = var.getBlockId();
                            blockexists = false;
                        }
                    } else {
                        // A variable without a block clears blockexists but leaves lastblock
                        // alone, so a following variable of that same block still gets a new block
                        // folder.
                        blockname = null;
                        blockid = null;
                        blockexists = false;
                    }
                    // The current buffer value is converted to match the return type, and typevar
                    // is set to the matching OPC UA data type before each conversion.
                    switch (var.getReturnDataType()) {
                        case BOOLEAN:
                            typevar = Identifiers.Boolean;
                            // Boolean.parseBoolean yields true only for the text "true", ignoring
                            // case; any other text yields false.
                            variant = new Variant(Boolean.parseBoolean(dataBuffer.getData(variable.getXvarElement()
                                    .getGlobalId()).getValue().toString()));
                            break;
                        case NUMERIC:
                            typevar = Identifiers.Double;
                            // Non-numeric text makes parseDouble throw NumberFormatException,
                            // which is handled by the catch below.
                            variant = new Variant(Double.parseDouble(dataBuffer.getData(variable.getXvarElement()
                                    .getGlobalId()).getValue().toString()));
                            break;
                        case STRING:
                            variant = new Variant(dataBuffer.getData(variable.getXvarElement().getGlobalId()).getValue()
                                    .toString());
                            break;
                        default:
                            // Unmatched return types leave variant null and the data type String.
                            break;
                    }
                } catch (Exception ex) {
                    // Any failure in the lookups or conversions stores an empty string; writable,
                    // the block fields and typevar keep whatever was assigned before the failure.
                    variant = new Variant("");
                }

                // Do not add unauthorized variables or folders (no variables under)
                if (serviceConfig != null) {
                    // A variable is skipped unless its global id is in the readables or the
                    // writables list; a null authorization set skips every variable. The raw
                    // global id is checked here, not the aliased identifier.
                    if ((serviceConfig == null) || (serviceConfig.getAuthorizationSet() == null) || ((serviceConfig
                            .getAuthorizationSet() != null) && (!serviceConfig.getAuthorizationSet()
                            .getReadablesList().contains(variable.getXvarElement().getGlobalId()))))
                        if ((serviceConfig == null) || (serviceConfig.getAuthorizationSet() == null) || ((serviceConfig
                                .getAuthorizationSet() != null) && (!serviceConfig.getAuthorizationSet()
                                .getWritablesList().contains(variable.getXvarElement().getGlobalId()))))
                            continue;
                }

                if (serviceConfig != null) {
                    // The authorization set is non-null here, because a null set already led to
                    // continue above; a variable missing from the writables list loses write
                    // access even when its definition allows writing.
                    if (!serviceConfig.getAuthorizationSet().getWritablesList()
                            .contains(variable.getXvarElement().getGlobalId())) {
                        writable = false;
                    }
                }
                node = null;
                // The device folder is registered once, on the first variable that passes the
                // filter. Its inverse Organizes reference to the Objects folder makes it appear
                // under Objects when browsing.
                if (!getNodeManager().containsNode(folderNode)) {
                    getNodeManager().addNode(folderNode);
                    folderNode.addReference(new Reference(
                            folderNode.getNodeId(),
                            Identifiers.Organizes,
                            Identifiers.ObjectsFolder.expanded(),
                            false
                    ));
                }

                // Create a node builder to build out our new variable node
                if (writable && (serviceConfig != null) && serviceConfig.getAuthorizationSet().getReadablesList()
                        .contains(variable.getXvarElement().getGlobalId())) {
                    // Writable and also listed as readable: the node is READ_WRITE for both the
                    // access level and the user access level.
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext()).setNodeId(newNodeId(variableNodeId))
                            .setAccessLevel(AccessLevel.READ_WRITE).setUserAccessLevel(AccessLevel.READ_WRITE)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name)).setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar).setTypeDefinition(Identifiers.BaseDataVariableType).build();
                } else if (writable) {
                    // Writable but not listed as readable, which includes every writable variable
                    // when no service configuration exists: the node is WRITE_ONLY.
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext()).setNodeId(newNodeId(variableNodeId))
                            .setAccessLevel(AccessLevel.WRITE_ONLY).setUserAccessLevel(AccessLevel.WRITE_ONLY)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name)).setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar).setTypeDefinition(Identifiers.BaseDataVariableType).build();
                } else {
                    // Every other case gives a READ_ONLY node; the identifier, browse name and
                    // description are built the same way in all three branches.
                    node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext()).setNodeId(newNodeId(variableNodeId))
                            .setAccessLevel(AccessLevel.READ_ONLY).setUserAccessLevel(AccessLevel.READ_ONLY)
                            .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                            .setBrowseName(newQualifiedName(name)).setDisplayName(LocalizedText.english(name))
                            .setDataType(typevar).setTypeDefinition(Identifiers.BaseDataVariableType).build();
                }

                // The initial value is published only when the buffer marks it good quality;
                // otherwise the node starts with a null Variant.
                if (dataBuffer.getData(variable.getXvarElement().getGlobalId()).isQuality()) {
                    node.setValue(new DataValue(variant));
                } else {
                    node.setValue(new DataValue(new Variant(null)));
                }
                node.setAttributeDelegate(new ValueLoggingDelegate());
                getNodeManager().addNode(node);

                // The list is created fresh for each variable, so nodes set aside never leak into
                // another variable's folder.
                List<UaVariableNode> pendingNodes = new ArrayList<>();
                if (serviceConfig != null) {
                    if (serviceConfig.getAuthorizationSet().getCustomStudiesAverageValueEnabledList()
                            .contains(variable.getXvarElement().getGlobalId())) {
                        // Each enabled statistic first sets aside the node built so far and then
                        // replaces it with a new node. Only the last node built reaches the block
                        // or device linking at the end of the loop, and the nodes set aside are
                        // linked under the same folder right after it. With Average and Max
                        // enabled, the variable and its AverageValue node are set aside here, and
                        // all three end up in the block or device folder.
                        pendingNodes.add(node);
                        // Statistic nodes append a fixed suffix to the variable identifier, e.g.
                        // "Lathe_speed_AverageValue"; update() recognizes them by these exact
                        // suffixes to recompute their values.
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variableNodeId + "_AverageValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY).setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_AverageValue"))
                                .setDisplayName(LocalizedText.english(name + "_AverageValue")).setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType).build();
                        // The statistic node holds an empty string until update() has at least one
                        // sample in the buffer.
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                    }

                    // The MaxValue node follows the same pattern, enabled by its own authorization
                    // list.
                    if (serviceConfig.getAuthorizationSet().getCustomStudiesMaxValueEnabledList()
                            .contains(variable.getXvarElement().getGlobalId())) {
                        pendingNodes.add(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variableNodeId + "_MaxValue")).setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_MaxValue"))
                                .setDisplayName(LocalizedText.english(name + "_MaxValue")).setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType).build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                    }

                    // The MinValue node follows the same pattern, enabled by its own authorization
                    // list.
                    if (serviceConfig.getAuthorizationSet().getCustomStudiesMinValueEnabledList()
                            .contains(variable.getXvarElement().getGlobalId())) {
                        pendingNodes.add(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variableNodeId + "_MinValue")).setAccessLevel(AccessLevel.READ_ONLY)
                                .setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_MinValue"))
                                .setDisplayName(LocalizedText.english(name + "_MinValue")).setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType).build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                    }

                    // The StdDevValue node follows the same pattern, enabled by its own
                    // authorization list.
                    if (serviceConfig.getAuthorizationSet().getCustomStudiesStdDevValueEnabledList()
                            .contains(variable.getXvarElement().getGlobalId())) {
                        pendingNodes.add(node);
                        node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                                .setNodeId(newNodeId(variableNodeId + "_StdDevValue"))
                                .setAccessLevel(AccessLevel.READ_ONLY).setUserAccessLevel(AccessLevel.READ_ONLY)
                                .setDescription(LocalizedText.english(variable.getXvarElement().getDescription()))
                                .setBrowseName(newQualifiedName(name + "_StdDevValue"))
                                .setDisplayName(LocalizedText.english(name + "_StdDevValue")).setDataType(typevar)
                                .setTypeDefinition(Identifiers.BaseDataVariableType).build();
                        node.setValue(new DataValue(new Variant(new String(""))));
                        node.setAttributeDelegate(new ValueLoggingDelegate());
                        getNodeManager().addNode(node);
                    }
                }

                // If the variable belongs to a block
                if (blockid != null) {
                    // The block folder identifier always uses the numeric device id and the block
                    // name, e.g. "12_Spindle", even when the alias option renames the device
                    // folder.
                    if (!blockexists) {
                        blockfolderNodeId = newNodeId(dev.getDeviceId() + "_" + blockname);

                        // Create the block folder
                        folderblockNode = new UaFolderNode(
                                getNodeContext(),
                                blockfolderNodeId,
                                newQualifiedName(dev.getDeviceId() + "_" + blockname),
                                LocalizedText.english(blockname)
                        );
                        getNodeManager().addNode(folderblockNode);
                        folderblockNode.addOrganizes(node);
                        folderNode.addOrganizes(folderblockNode);
                        blockexists = true;
                    } else {
                        // Later variables of the same block reuse the folder created for the first
                        // one.
                        folderblockNode.addOrganizes(node);
                    }
                } else {
                    // Variables outside any block sit directly under the device folder.
                    folderNode.addOrganizes(node);
                }
                // Nodes set aside go to the same folder as the last node built: the block folder
                // if the variable belongs to one, otherwise the device folder.
                for (UaVariableNode pendingNode : pendingNodes) {
                    (blockid != null ? folderblockNode : folderNode).addOrganizes(pendingNode);
                }

            }
        }
        // The configuration picked before the device loop is passed back for saving once all
        // devices are processed.
        configurationManager.saveConfiguration(serviceConfig);

    }

    /**
     * get Files Folders from device.
     *
     * @param key XmodKey.
     * @return Object list.
     */
    public static List<FileFolder> getFilesFolders(XmodKey key) {
        // Delegates to the xmod service; a null result means createAndAddNodes builds no
        // file-system subtree for the device.
        return getXmodService().getDeviceFilesFolders(key);
    }

    /**
     * get XmodService.
     *
     * @return XmodService object.
     */
    private static XmodService getXmodService() {
        // The registry is queried on every call, so each caller gets whatever XmodService instance
        // the registry holds at that moment.
        return WebLoggerRegistry.get(XmodService.class);
    }

    /**
     * Method to update values.
     */
    public void update() {
        // Nodes are sorted by identifier text. A string sorts before any longer string it
        // prefixes, so "Lathe_speed" comes before "Lathe_speed_MaxValue": the sample added for a
        // variable is already in its buffer when its statistic nodes are recomputed in the same
        // pass.
        List<UaNode> l = getNodeManager().getNodes();
        l.sort(new Comparator<UaNode>() {
            @Override
            public int compare(final UaNode o1, final UaNode o2) {
                // Identical references compare equal, and a null node sorts before any non-null
                // one.
                if (o1 == o2) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                return o2 == null ? 1
                        : o1.getNodeId().getIdentifier().toString().compareTo(o2.getNodeId().getIdentifier().toString());
            }
        });
        List<Device> listdevice = WebLoggerRegistry.get(XcfgService.class).getDevices();
        for (Device dev : listdevice) {
            List<Item> variablelist = WebLoggerRegistry.get(XvarService.class).getItems(dev.getDeviceId(), false);
            // Configurations are reread for each device, so authorization changes take effect on
            // the next update() without rebuilding nodes.
            ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
            List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
            OpcuaServiceConfiguration serviceConfig = null;
            List<String> opcuaVariableReadables_WritablesList = new ArrayList<String>();

            // Readables and writables of every OPC UA service are pooled into one list, while
            // serviceConfig keeps only the last configuration, which decides the alias option.
            for (Integer serviceId : servicesIdsList) {
                serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId,
                        ServiceType.OPC_UA);

                if (serviceConfig.getAuthorizationSet() != null) {
                    opcuaVariableReadables_WritablesList.addAll(serviceConfig.getAuthorizationSet().getReadablesList());
                    opcuaVariableReadables_WritablesList.addAll(serviceConfig.getAuthorizationSet().getWritablesList());
                }
            }
            // Sample vectors are keyed by global id. They are kept across calls to update().
            HashMap<String, Vector<String>> mapvariable = sampleBuffers;

            for (Item variable : variablelist) {
                UaVariableNode n;
                Variant variant;
                try {
                    String globalid = variable.getXvarElement().getGlobalId();
                    // The identifier has to be built exactly as in createAndAddNodes, or the scan
                    // below finds no matching node.
                    String nodeid = globalid;
                    if ((serviceConfig != null) && serviceConfig.isUseDeviceAlias()) {
                        nodeid = globalid.replace("G_" + dev.getDeviceId(), dev.getAlias());
                    }

                    // Only good-quality values refresh the node and the buffer; a bad-quality
                    // reading leaves both as they were.
                    if (WebLoggerRegistry.get(DataBuffer.class).getData(globalid).isQuality()) {
                        // Variables listed by no OPC UA service are not refreshed and gather no
                        // samples.
                        if (opcuaVariableReadables_WritablesList.contains(globalid)) {
                            Vector<String> vector;
                            double max, min, average, devst;
                            // Every node is scanned for every variable, so one update costs
                            // roughly nodes times variables comparisons.
                            for (UaNode node : l) {
                                if (node.getNodeId().getIdentifier().equals(nodeid)) {
                                    // createVariant rereads the buffer, so the value published can
                                    // differ from the one checked for quality just above.
                                    variant = createVariant(variable.getXvarElement());
                                    n = (UaVariableNode) node;
                                    n.setValue(new DataValue(variant));


                                    // Buffers are keyed by the raw global id, not by the aliased
                                    // identifier, and are created the first time a variable is
                                    // sampled.
                                    vector = mapvariable.get(globalid);

                                    if (vector == null) {
                                        vector = new Vector<>();
                                        mapvariable.put(globalid, vector);
                                    }

                                    // Fill the sample buffer, then overwrite it circularly
                                    if (vector.size() < sampled) {
                                        // Samples are stored as text, so the statistics work only
                                        // on values whose text parses as a double; a Boolean
                                        // "true" makes parseDouble throw, and the catch below
                                        // leaves that statistic unchanged.
                                        vector.add(variant.getValue().toString());
                                    } else {
                                        // The slot written is the shared index, not a position
                                        // kept for each buffer: with sampled 3, updates 1 to 3
                                        // append and update 4 overwrites slot 0.
                                        vector.setElementAt(variant.getValue().toString(), index);
                                    }

                                } else {
                                    // Statistic nodes are found by the identifier plus "_" as a
                                    // prefix, then by the exact suffix.
                                    if (node.getNodeId().getIdentifier().toString()
                                            .startsWith(nodeid + "_")) {


                                        if (node.getNodeId().getIdentifier().toString().equals(nodeid + "_AverageValue")) {
                                            vector = mapvariable.get(globalid);

                                            if (vector != null) {
                                                if (vector.size() > 0) {
                                                    // The mean is formatted with string concatenation,
                                                    // e.g. samples "2" and "3" give "2.5".
                                                    average = getAverage(vector);

                                                    variant = new Variant(new String("" + average));
                                                    n = (UaVariableNode) node;
                                                    n.setValue(new DataValue(variant));
                                                }
                                            }

                                        } else if (node.getNodeId().getIdentifier().toString().equals(nodeid + "_MaxValue")) {
                                            vector = mapvariable.get(globalid);
                                            if (vector != null) {
                                                if (vector.size() > 0) {
                                                    // The largest sample is published as text, e.g.
                                                    // samples "4" and "9" give "9.0".
                                                    max = getMax(vector);

                                                    variant = new Variant(new String("" + max));

                                                    n = (UaVariableNode) node;
                                                    n.setValue(new DataValue(variant));
                                                }
                                            }

                                        } else if (node.getNodeId().getIdentifier().toString().equals(nodeid + "_MinValue")) {
                                            vector = mapvariable.get(globalid);
                                            if (vector != null) {
                                                if (vector.size() > 0) {
                                                    // getMin is seeded with the maximum, so the result
                                                    // is the true minimum, e.g. samples "3", "1", "2"
                                                    // give max 3.0 and min 1.0.
                                                    max = getMax(vector);

                                                    min = getMin(vector, max);

                                                    variant = new Variant(new String("" + min));

                                                    n = (UaVariableNode) node;
                                                    n.setValue(new DataValue(variant));
                                                }
                                            }

                                        } else if (node.getNodeId().getIdentifier().toString()
                                                .equals(nodeid + "_StdDevValue")) {
                                            vector = mapvariable.get(globalid);
                                            if (vector != null) {
                                                if (vector.size() > 0) {
                                                    // The standard deviation divides by the number of
                                                    // samples, not by one less.
                                                    devst = getDevSt(vector);

                                                    variant = new Variant(new String("" + devst));

                                                    n = (UaVariableNode) node;
                                                    n.setValue(new DataValue(variant));
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore variables whose values cannot be read or converted
                }
            }
        }
        // The slot index advances once per update for all buffers and wraps at sampled, e.g. with
        // 5 it runs 0, 1, 2, 3, 4, 0.
        index = (index + 1) % sampled;
    }

    /**
     * Method to calculate max value.
     *
     * @param vector Vector data.
     * @return Max value.
     */
    public double getMax(Vector<String> vector) {
        // An empty vector yields 0; otherwise the search starts at negative infinity so that
        // all-negative samples work, e.g. "-3" and "-7" give -3.0.
        double max = vector.isEmpty() ? 0 : Double.NEGATIVE_INFINITY;
        for (String el : vector) {
            if (Double.parseDouble(el) > max) {
                max = Double.parseDouble(el);
            }
        }
        return max;
    }

    /**
     * Method to calculate min value.
     *
     * @param vector Vector data.
     * @param max    starting value for the search.
     * @return Min value.
     */
    public double getMin(Vector<String> vector, double max) {
        // Starting from the supplied bound means the result never exceeds it; with an empty vector
        // the bound itself is returned.
        double min = max;
        for (String el : vector) {
            if (Double.parseDouble(el) < min) {
                min = Double.parseDouble(el);
            }
        }
        return min;
    }

    /**
     * Method to calculate average value.
     *
     * @param vector Vector data.
     * @return Average value.
     */
    public double getAverage(Vector<String> vector) {
        double sum = 0;
        for (String el : vector) {
            sum = sum + Double.parseDouble(el);
        }
        // Dividing by the size gives NaN for an empty vector (0 / 0); the callers in update()
        // check that size is above zero first.
        return sum / vector.size();
    }

    /**
     * Method to calculate std dev value.
     *
     * @param vector Vector data.
     * @return Std dev value.
     */
    public double getDevSt(Vector<String> vector) {
        double sommatory = 0;

        // Population variance: the mean square deviation, then its square root. For "2" and "4"
        // the mean is 3, the squares add to 2, 2 / 2 = 1 and the square root is 1.0.
        double Avg = getAverage(vector);
        for (String el : vector) {
            sommatory = sommatory + (Double.parseDouble(el) - Avg) * (Double.parseDouble(el) - Avg);
        }

        return Math.sqrt(sommatory / vector.size());
    }

    /**
     * Method to create data items.
     *
     * @param dataItems data items.
     */
    public void onDataItemsCreated(final List<DataItem> dataItems) {
        // Data-item and monitored-item events are all forwarded unchanged to the subscription
        // model, which samples the nodes of this namespace for subscribed clients.
        subscriptionModel.onDataItemsCreated(dataItems);
    }

    /**
     * Method to modify data items.
     *
     * @param dataItems data items.
     */
    public void onDataItemsModified(final List<DataItem> dataItems) {
        subscriptionModel.onDataItemsModified(dataItems);
    }

    /**
     * Method to delete data items.
     *
     * @param dataItems data items.
     */
    public void onDataItemsDeleted(final List<DataItem> dataItems) {
        subscriptionModel.onDataItemsDeleted(dataItems);
    }

    /**
     * Method to modify monitored items.
     *
     * @param monitoredItems monitored items.
     */
    public void onMonitoringModeChanged(final List<MonitoredItem> monitoredItems) {
        subscriptionModel.onMonitoringModeChanged(monitoredItems);
    }

    //This functions make a conversion between the data returned, given the return value and type of variables in 
    //the device.
    /**
     * Method to create variant.
     *
     * @param var XvarElement var.
     * @return Variant variant object.
     */
    public Variant createVariant(XvarElement var) {
        // The return type lookup sits outside the try, so a missing device or variable definition
        // throws to the caller; in update() the surrounding catch absorbs it.
        ReturnDataType returnType = getXmodService()
                .getVariable(WebLoggerRegistry.get(XcfgService.class)
                        .getDeviceXmodKey(var.getDeviceId()), var.getVariableId()).getReturnDataType();
        Variant variant = null;
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        try {


            switch (returnType) {
                case BOOLEAN:
                    // The stored value is cast rather than parsed, so it must already be a Boolean
                    // object; any other object throws ClassCastException, which yields the null
                    // Variant below.
                    variant = new Variant((Boolean) dataBuffer.getData(var.getGlobalId()).getValue());
                    break;
                case NUMERIC:
                    // Numeric values go through their text form, so any object whose toString
                    // parses as a double is accepted.
                    variant = new Variant(Double.parseDouble(dataBuffer.getData(var.getGlobalId()).getValue()
                            .toString()));
                    break;
                case STRING:
                    variant = new Variant(dataBuffer.getData(var.getGlobalId()).getValue().toString());
                    break;
                default:
                    // An unmatched return type makes this method return null instead of a Variant.
                    break;
            }
        } catch (Exception ex) {
            // A failed read or conversion yields a Variant wrapping null.
            variant = new Variant(null);
        }
        return variant;
    }


    /**
     * Method to getPartProgramManager.
     *
     * @param devId device id.
     * @return Specific part program manager.
     */
    public IPPManager getPartProgramManager(int devId) {
        // An explicit part-program manager type on the device takes precedence over its protocol;
        // when that type matches no case, the protocol is not consulted and null is returned.
        if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null) {
            String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId)
                    .getPartProgramManager().getType();

            // Matching ignores case, e.g. "FOCAS" and "focas" both give FocasPPManager.
            switch (partProgramManagerType.toLowerCase()) {
                case "focas":
                    return new FocasPPManager(devId);
                case "fanuc":
                    return new FanucPPManager(devId);
                case "heidenhain":
                    return new HeidenhainPPManager(devId);
                case "heidenhaindnc":
                    return new HeidenhaindncPPManager(devId);
                case "siemens_micro":
                    return new SiemensPPManager(devId);
                case "meldas":
                    return new MeldasPPManager(devId);
                case "netfolder":
                    return new NetFolderPPManager(devId);
                case "mitsubishidnc":
                    // Only this case reuses an instance already in the registry; when none is
                    // registered, a new manager is created for the device.
                    return (WebLoggerRegistry.contains(MitsubishidncPPManager.class))
                            ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
                case "isac":
                    return new IsacPPManager(devId);
                case "opc":
                    return new OpcPPManager(devId);
                case "ftp":
                    return new FtpPPManager(devId);
                case "sftp":
                    return new SftpPPManager(devId);
                default:
                    break;
            }
        } else {
            // The protocol branch covers irc5, which the type branch lacks, and omits netfolder,
            // isac, ftp and sftp, which are reachable only through an explicit type.
            String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();

            switch (protocol.toLowerCase()) {
                case "focas":
                    return new FocasPPManager(devId);
                case "fanuc":
                    return new FanucPPManager(devId);
                case "heidenhain":
                    return new HeidenhainPPManager(devId);
                case "heidenhaindnc":
                    return new HeidenhaindncPPManager(devId);
                // Both protocol names map to the same Siemens manager, which the type branch
                // reaches only through "siemens_micro".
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

        // Null means no manager is known for the device, whether from its type or from its
        // protocol.
        return null;
    }

}
