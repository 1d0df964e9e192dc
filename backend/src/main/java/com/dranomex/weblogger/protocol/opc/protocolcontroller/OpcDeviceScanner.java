/*
 * Walks an OPC UA server's address space and turns the variables it finds into Node objects for
 * the logger. browseFromRoot connects through the OpcDeviceManager, calls browse to collect
 * variable NodeIds recursively from a fixed root, then reads their attributes in batches with
 * readAllNodesValues and disconnects. readNodesValues, browseNode and browseNodeOne4One build the
 * same kind of Node through one read per attribute per node instead. The browse methods share the
 * scannedObjectNodes and scannedVariablesNodes lists, so each object is expanded and each variable
 * read once per scanner instance. getSerializedFile writes a finished Node list to disk as text
 * lines.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResult;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.IdType;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only browseFromRoot opens and closes the connection itself. The other public browse and read
 * methods run on whatever session the manager holds, and on errors several of them disconnect and
 * reconnect it.
 */
public class OpcDeviceScanner {
    /**
     * Owns the OPC UA session. It is created in the constructor and used by every browse and read
     * call below.
     */
    private OpcDeviceManager opcDevice;
    /**
     * Object NodeIds already queued for browsing, checked with isContained before recursing, so
     * objects reached by more than one path or through reference cycles are expanded once. Nothing
     * in the class clears it, so a second scan on the same instance skips objects the first scan
     * saw.
     */
    private List<NodeId> scannedObjectNodes;
    /**
     * Variable NodeIds already turned into Nodes by browseNode and browseNodeOne4One. browse does
     * not use it, so duplicate ids it returns are left for later steps (getSerializedFile drops
     * duplicate lines).
     */
    private List<NodeId> scannedVariablesNodes;
    private final static Logger logger = LoggerFactory.getLogger(OpcDeviceScanner.class);

    /**
     * Only builds the manager; no connection is opened here, and browseFromRoot opens one itself
     * when called.
     */
    public OpcDeviceScanner(String url, String username, String password, boolean encryptConn) throws Exception {
        opcDevice = new OpcDeviceManager(url, username, password, encryptConn);
        scannedObjectNodes = new ArrayList();
        scannedVariablesNodes = new ArrayList();
    }

    /**
     * Writes one line per distinct node string, where the string comes from
     * SerializableNode.toString. Returns null for a null or empty list, or if building the strings
     * or writing the file fails.
     */
    public File getSerializedFile(List<Node> nodeList) {
        if (nodeList != null && !nodeList.isEmpty()) {
            try {
                List<String> strings = new ArrayList();
                for (Node node : nodeList) {
                    String str = new SerializableNode(node).toString();
                    logger.debug("identifier è : " + node.getIdentifier());
                    logger.debug(str);
                    // Duplicates are removed by comparing serialized strings, so two Nodes that
                    // serialize alike produce one line. contains is a linear scan, so the cost
                    // grows with the square of the list size.
                    if (!strings.contains(str)) {
                        strings.add(str);
                    }
                }
                // Relative path, so the file lands in the process working directory and each call
                // overwrites the previous dump.
                File file = new File("OpcVariablesDump.ser");
                FileUtils.writeLines(file, strings);
                return file;
            } catch (Exception e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Full scan: connect, browse from the node with namespace 0 and identifier 85, read attributes
     * in chunks, disconnect. Exceptions from connect reach the caller. Because readAllNodesValues
     * returns null for a whole failed batch, smaller chunks limit how many variables one bad read
     * can drop.
     */
    public List<Node> browseFromRoot(List<Integer> filteredNamespaces, boolean variables_one_by_one) throws Exception {
        opcDevice.connect();
        // browse returns only Variable ids from non-zero namespaces, restricted to
        // filteredNamespaces when that list is non-empty.
        List<NodeId> browsedNodes = browse(Arrays.asList(new NodeId(0, 85)), filteredNamespaces);
        logger.debug("numero nodi id con browse:" + browsedNodes.size());
        List<NodeId> intervalbrowsedNodes = new ArrayList();
        List<Node> nodes = new ArrayList();
        // Chunk size is 100 ids per batched read, or 1 when variables_one_by_one is set, so each
        // variable is read in its own batch.
        int countervariables = 100;
        if (variables_one_by_one) {
            countervariables = 1;
        }
        // Example with 250 ids and chunk 100: indexes 99 and 199 flush 100 ids each, the loop ends
        // with index 250, and 250 % 100 = 50 leaves the last 50 for the remainder read. With 200
        // ids the remainder is 0 and the buffer is empty. Lists no longer than one chunk go to the
        // else branch in a single read.
        if (browsedNodes.size() > countervariables) {
            int index = 0;
            for (index = 0; index < browsedNodes.size(); index++) {              
                intervalbrowsedNodes.add(browsedNodes.get(index));
                // index + 1 counts ids buffered so far, so a flush happens after every full chunk.
                if ((index + 1) % countervariables == 0) {
                    List<Node> nodi = readAllNodesValues(intervalbrowsedNodes);
                    // Null means the batch failed and readAllNodesValues already reconnected. Its
                    // variables are dropped and the scan continues with the next chunk.
                    if (nodi != null) {
                        nodes.addAll(nodi);
                    }
                    // Starts a new buffer so ids just read are not sent again.
                    intervalbrowsedNodes = new ArrayList();                
                }
            }
            // After the loop index equals the list size, so a non-zero remainder means a partial
            // chunk is still buffered. With chunk size 1 the remainder is always 0.
            if(index%countervariables!=0) {
                List<Node> nodi = readAllNodesValues(intervalbrowsedNodes);
                if (nodi != null) {
                    nodes.addAll(nodi);
                }
            }
        } else {
            // A null result leaves nodes as the empty list, so the caller gets an empty result
            // rather than null.
            List<Node> nodi = readAllNodesValues(browsedNodes);
            if (nodi != null) {
                nodes = nodi;
            }
        }
            logger.debug("numero nodi è: " + nodes.size());
            // The session is closed only when nothing above threw.
            opcDevice.disconnect();
            return nodes;
        }

        /**
         * Reads five attributes for all given ids, one batched request per attribute, and builds
         * Nodes from responses matched by position. Returns an empty list for null or empty input.
         * Only variables whose DataType maps to a name in getDataType are returned. On any failure
         * it returns null after reconnecting the device.
         */
        public List<Node> readAllNodesValues(List<NodeId> nodes) {
            List<Node> varList = new ArrayList<>();
            try {

                if (nodes != null && !nodes.isEmpty()) {
                    // DataType is read first because it decides which ids are read further.
                    DataValue[] dataTypeVariant = readAllAttribute(nodes, Attributes.DataType);
                    List<DataValue> dataTypeList = new ArrayList();
                    List<NodeId> listfiltered = new ArrayList();
                    int indx = 0;
                    for (indx = 0; indx < dataTypeVariant.length; indx++) {
                        // An id is kept if its DataType maps to a known name, or if the DataType
                        // response has exactly one entry per requested id; in that second case
                        // every id passes here and the type test is applied again at the end. Both
                        // lists grow together, so a position still links an id to its DataType
                        // value.
                        if ((getDataType(dataTypeVariant[indx].getValue().toString()) != null) || (dataTypeVariant.length == nodes.size())) {
                            listfiltered.add(nodes.get(indx));
                            dataTypeList.add(dataTypeVariant[indx]);
                        }
                    }
                    // Replaces the full DataType array with the kept entries, so indexes match
                    // listfiltered for the rest of the method.
                    dataTypeVariant = dataTypeList.toArray(new DataValue[dataTypeList.size()]);
                    // Each batched read returns results in request order, which is what lets one
                    // index indx address the same node in all five arrays.
                    DataValue[] valueVariant = readAllAttribute(listfiltered, Attributes.Value);
                    DataValue[] writableVariant = readAllAttribute(listfiltered, Attributes.UserAccessLevel);
                    DataValue[] arrayDimVariant = readAllAttribute(listfiltered, Attributes.ArrayDimensions);
                    DataValue[] displayNameVariant = readAllAttribute(listfiltered, Attributes.DisplayName);
                    // Any of these nulls, or a Value count that differs from the id count, makes
                    // the whole batch fail into the catch block; ArrayDimensions is not part of
                    // this check.
                    if ((displayNameVariant == null) || (dataTypeVariant == null) || (valueVariant == null) || (writableVariant == null) || (valueVariant.length != listfiltered.size())) {
                        throw new Exception("errore nella lettura");
                    }
                    // Restarts the shared position for the second pass over the kept ids.
                    indx = 0;
                    for (NodeId nodeId : listfiltered) {
                        Node nd = new Node();
                        nd.setNamespace(nodeId.getNamespaceIndex());
                        nd.setIdType(nodeId.getIdType().name());
                        nd.setIdentifier(nodeId.getValue());
                        Variant dim = arrayDimVariant[indx].getValue();

                        // ArrayDimensions comes back as an UnsignedInteger array, and each entry
                        // is narrowed to int, e.g. {3, 4} becomes int[]{3, 4}. An empty array,
                        // like a null value, leaves arrayDimension unset.
                        if ((arrayDimVariant != null) && dim.getValue() != null) {
                            UnsignedInteger[] value = (UnsignedInteger[]) dim.getValue();
                            if (value.length > 0) {
                                int[] dimensionearray = new int[value.length];
                                for (int index = 0; index < value.length; index++) {
                                    dimensionearray[index] = (int) value[index].getValue();
                                }
                                nd.setArrayDimension(dimensionearray);
                            }

                        }
                        // The display name is stored as the Variant's string form; a missing name
                        // is filled in below from the identifier.
                        if ((displayNameVariant != null) && displayNameVariant[indx].getValue() != null) {
                            nd.setDisplayName(displayNameVariant[indx].getValue().toString());
                        }
                        logger.debug("Indice " + indx);
                        logger.debug("Identifier" + nd.getIdentifier());
                        logger.debug("DisplayName " + nd.getDisplayName());


                        // The value is stored as the Variant's string form, not as a typed value.
                        if ((valueVariant != null) && (valueVariant[indx].getValue() != null)) {
                            nd.setValue(valueVariant[indx].getValue().toString());
                            logger.debug("Value " + nd.getValue());
                        }

                        if ((writableVariant != null) && writableVariant[indx].getValue() != null) {

                            // The access level is a bitmask; the CurrentWrite bit marks the
                            // variable as writable.
                            nd.setWritable(isWritable(writableVariant[indx].getValue()));
                        }
                        // Same mapping as the filter, e.g. a DataType of "i=6" gives "Int32". An
                        // unknown type leaves dataType null, which excludes the node below.
                        if ((dataTypeVariant != null) && dataTypeVariant[indx].getValue() != null) {
                            String dataType = getDataType(dataTypeVariant[indx].getValue().toString());
                            nd.setDataType(dataType);
                        }



                        // When the Value read gave a null Variant, getReturnType falls back to
                        // STRING.
                        nd.setReturnDataType(getReturnType(valueVariant[indx].getValue()));
                        // DateTime values also get a custom type, on top of the NUMERIC return
                        // type set above.
                        if ((valueVariant != null) && (valueVariant[indx].getValue() != null) && (valueVariant[indx].getValue().getValue() instanceof DateTime)) {
                            nd.setCustomType("DATE_AND_TIME");
                        }
                        // Only nodes with a recognized data type reach the result; this is the
                        // final filter for ids that the first pass kept only because of the count
                        // match.
                        if (!StringUtils.isEmpty(nd.getDataType())) {
                            if (StringUtils.isEmpty(nd.getDisplayName())) {
                                // Falls back to the identifier, e.g. a numeric identifier 1001
                                // gives the display name "1001".
                                nd.setDisplayName(nd.getIdentifier().toString());
                            }
                            // Removes every parenthesised part with a lazy match, then trims. For
                            // example "Motor (A) speed (rpm)" becomes "Motor  speed", with the
                            // inner double space kept.
                            nd.setDisplayName(nd.getDisplayName().replaceAll("\\(.*?\\)", "").trim());
                            varList.add(nd);
                        }
                        indx++;
                    }
                }
            } catch (Exception e) {
                // The session is recycled so the next batch starts on a fresh connection. Nodes
                // built before the failure are discarded and null is returned.
                logger.error(e.getMessage());
                /* reconnect device */
                opcDevice.disconnect();
                try {
                    opcDevice.connect();
                } catch (ServiceResultException e1) {
                    // A failed reconnect is only printed; null is returned either way.
                    e1.printStackTrace();
                }
                return null;
            }
            return varList;
        }

        /**
         * Builds Nodes with one read per attribute per node instead of batched reads. Nodes
         * without a readable DataType are skipped. There is no reconnect here, because
         * readAttribute already turns failures into null.
         */
        public List<Node> readNodesValues(List<NodeId> nodes) {
            List<Node> varList = new ArrayList<>();
            if (nodes != null && !nodes.isEmpty()) {
                for (NodeId nodeId : nodes) {
                    Variant displayNameVariant = readAttribute(nodeId, Attributes.DisplayName);
                    Variant dataTypeVariant = readAttribute(nodeId, Attributes.DataType);
                    if (dataTypeVariant == null) {
                        continue;
                    }
                    // DataType holds a NodeId whose identifier is parsed as an int, e.g.
                    // identifier 11 gives 11 and the table key "i=11".
                    NodeId nodeid2 = (NodeId) dataTypeVariant.getValue();
                    int attribute = -1;
                    try {
                        // A non-numeric identifier leaves attribute at -1, and "i=-1" is not in
                        // the getDataType table, so the node is skipped.
                        attribute = Integer.parseInt(nodeid2.getValue().toString());
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }
                    // This test looks only at the identifier, not the namespace. The stored name
                    // below comes from the full NodeId string, so a node whose string does not map
                    // gets a null data type and is left out of the result.
                    if (getDataType("i=" + attribute) != null) {
                        Variant valueVariant = readAttribute(nodeId, Attributes.Value);
                        Variant writableVariant = readAttribute(nodeId, Attributes.UserAccessLevel);
                        Variant arrayDimVariant = readAttribute(nodeId, Attributes.ArrayDimensions);
                        Node nd = new Node();
                        nd.setNamespace(nodeId.getNamespaceIndex());
                        nd.setIdType(nodeId.getIdType().name());
                        nd.setIdentifier(nodeId.getValue());
                        // There is no empty-array check here, so an empty ArrayDimensions value
                        // stores an int[0].
                        if ((arrayDimVariant != null) && arrayDimVariant.getValue() != null) {
                            UnsignedInteger[] value = (UnsignedInteger[]) arrayDimVariant.getValue();
                            int[] dimensionearray = new int[value.length];
                            for (int index = 0; index < value.length; index++) {
                                dimensionearray[index] = (int) value[index].getValue();
                            }
                            nd.setArrayDimension(dimensionearray);
                        }
                        if ((displayNameVariant != null) && displayNameVariant.getValue() != null) {
                            nd.setDisplayName(displayNameVariant.getValue().toString());
                        }
                        if ((valueVariant != null) && valueVariant.getValue() != null) {
                            nd.setValue(valueVariant.getValue().toString());
                        }
                        if ((writableVariant != null) && writableVariant.getValue() != null) {
                            // Writability comes from a bit test on UserAccessLevel in isWritable.
                            nd.setWritable(isWritable(writableVariant));
                        }
                        if ((dataTypeVariant != null) && dataTypeVariant.getValue() != null) {
                            String dataType = getDataType(dataTypeVariant.getValue().toString());
                            nd.setDataType(dataType);
                        }



                        // A null Value Variant makes getReturnType fall back to STRING.
                        nd.setReturnDataType(getReturnType(valueVariant));
                        if ((valueVariant != null) && (valueVariant.getValue() != null) && (valueVariant.getValue() instanceof DateTime)) {
                            nd.setCustomType("DATE_AND_TIME");
                        }
                        // Final filter: only nodes with a mapped data type are returned, with the
                        // same display-name fallback and bracket stripping as the batched reader.
                        if (!StringUtils.isEmpty(nd.getDataType())) {
                            if (StringUtils.isEmpty(nd.getDisplayName())) {
                                nd.setDisplayName(nd.getIdentifier().toString());
                            }
                            nd.setDisplayName(nd.getDisplayName().replaceAll("\\(.*?\\)", "").trim());
                            varList.add(nd);
                        }
                    }
                }
            }
            return varList;
        }

    /**
     *
     * @param nodeList,
     *            lista NodeId sui quali fare browse,
     * @param filteredNamespaces lista namespace interessanti; se vuota allora si
     *                           ottengono nodi da tutti i namespace
     * @return lista dei NodeId delle variabili trovate
     */
  
    public List<NodeId> browse(List<NodeId> nodeList, List<Integer> filteredNamespaces) {
        // Browses one level of forward references for every input id in a single request. It
        // collects Variable targets outside namespace 0, restricted to filteredNamespaces when
        // that list is non-empty. It recurses into Object targets not yet in scannedObjectNodes.
        // Targets in namespace 0 are ignored whatever their class, so nothing there is followed. A
        // null filter is treated as empty, meaning all namespaces.
        if (filteredNamespaces == null) {
            filteredNamespaces = new ArrayList<Integer>();
        }
        List<NodeId> varList = new ArrayList<NodeId>();
        if (nodeList != null && !nodeList.isEmpty()) {
            // One description per input id, in order, so result i belongs to nodeList.get(i).
            BrowseDescription[] browseRequest = new BrowseDescription[nodeList.size()];
            for (int i = 0; i < nodeList.size(); i++) {
                NodeId node = nodeList.get(i);
                {
                    BrowseDescription browse = new BrowseDescription();
                    browse.setBrowseDirection(BrowseDirection.Forward);
                    browse.setResultMask(BrowseResultMask.ALL);
                    browse.setNodeId(node);
                    browseRequest[i] = browse;
                }
            }
            // Objects found under a result are queued here and browsed by the recursive call after
            // that result's references have been walked.
            List<NodeId> subNodesToBrowse = new ArrayList<NodeId>();
            try {
                /*
                 * prendere nodi esistenti sotto quel nodo di cui faccio il browse
                 */
                BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
                List<BrowseResult> listbrowseResult = new ArrayList<BrowseResult>();
                listbrowseResult.addAll(Arrays.asList(browseResponse.getResults()));
                if (browseResponse != null && browseResponse.getResults() != null) {
                    for (int i = 0; i < browseResponse.getResults().length; i++) {
                        ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
                        if (refNodes != null) {
                            for (int z = 0; z < refNodes.length; z++) {
                                ReferenceDescription nodeDesc = refNodes[z];
                                logger.debug("NodeDesc " + nodeDesc + "\n------------------");
                                // Rebuilds the reference target as a plain NodeId, so it can be
                                // compared with stored ids and used in later requests.
                                Integer namespaceIndex = nodeDesc.getNodeId().getNamespaceIndex();
                                NodeClass nodeClass = nodeDesc.getNodeClass();
                                NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), namespaceIndex,
                                        nodeDesc.getNodeId().getValue());

                                // An empty filter list means no namespace restriction.
                                boolean checked = filteredNamespaces.size() > 0;

                                if ((namespaceIndex != 0)) {
                                    if (nodeClass.getValue() == NodeClass.Variable.getValue()) {
                                        if (checked) {
                                            if (filteredNamespaces.contains(namespaceIndex)) {
                                                varList.add(nodeId);
                                            }
                                        } else {
                                            varList.add(nodeId);
                                        }
                                    } else if (nodeClass.getValue() == NodeClass.Object.getValue()) {

                                        // The object is marked scanned as soon as it is queued. If
                                        // A and B both reference object C, C is queued only under
                                        // whichever of them is walked first.
                                        if (!isContained(nodeId, scannedObjectNodes)) {
                                            subNodesToBrowse.add(nodeId);
                                            scannedObjectNodes.add(nodeId);
                                        }
                                    }
                                }
                            }

                        }
                        // Browses the pending objects after each result. The pending list is
                        // replaced only when the recursive call returned variables; otherwise the
                        // same ids stay queued for the next result.
                        if (!subNodesToBrowse.isEmpty()) {
                            List<NodeId> recbrowse = browse(subNodesToBrowse, filteredNamespaces);
                            if (recbrowse.size() != 0) {
                                varList.addAll(recbrowse);
                                subNodesToBrowse = new ArrayList<NodeId>();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure the session is recycled, the ids of this request are marked
                // scanned so they are not queued again, and an empty list is returned, dropping
                // variables already collected at this level. Only a failed reconnect returns the
                // partial list.
                logger.debug(e.getMessage());
                e.printStackTrace();
                /* reconnect device */
                try {
                    opcDevice.disconnect();
                    opcDevice.connect();
                    scannedObjectNodes.addAll(nodeList);
                    return new ArrayList<NodeId>();
                } catch (ServiceResultException e1) {
                    e1.printStackTrace();
                    return varList;
                }
            }
        }
            return varList;
        }


     /**
      * Recursive scan that reads each variable's attributes as soon as it is found and returns
      * Nodes instead of ids. filteredNamespaces must not be null; an empty list means no filter.
      * The filter applies to starting ids and to objects queued for recursion, not to variables,
      * and namespace 0 is not excluded. DataType is stored as the raw NodeId string, not mapped
      * through getDataType.
      */
     @Deprecated
    public List<Node> browseNode(List<NodeId> nodeList, List<Integer> filteredNamespaces) {

        List<Node> varList = new ArrayList<Node>();
        if (nodeList != null && !nodeList.isEmpty()) {
            BrowseDescription[] browseRequest = new BrowseDescription[nodeList.size()];
            for (int i = 0; i < nodeList.size(); i++) {
                NodeId node = nodeList.get(i);
                // Starting ids outside the filter get no browse description.
                if (filteredNamespaces.isEmpty() || filteredNamespaces.contains(node.getNamespaceIndex())) {
                    BrowseDescription browse = new BrowseDescription();
                    browse.setBrowseDirection(BrowseDirection.Forward);
                    browse.setResultMask(BrowseResultMask.ALL);
                    browse.setNodeId(node);

                    browseRequest[i] = browse;
                }
            }
            List<NodeId> subNodesToBrowse = new ArrayList<NodeId>();
            try {
                BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
                if (browseResponse != null && browseResponse.getResults() != null) {
                    for (int i = 0; i < browseResponse.getResults().length; i++) {
                        ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
                        if (refNodes != null) {
                            for (int z = 0; z < refNodes.length; z++) {
                                ReferenceDescription nodeDesc = refNodes[z];
                                int namespace = nodeDesc.getNodeId().getNamespaceIndex();
                                IdType idType = nodeDesc.getNodeId().getIdType();
                                Object identifier = nodeDesc.getNodeId().getValue();
                                NodeClass nodeClass = nodeDesc.getNodeClass();
                                NodeId nodeId = NodeId.get(idType, namespace, identifier);

                                if (nodeClass.getValue() == NodeClass.Variable.getValue()) {
                                    // scannedVariablesNodes ensures each variable is read once per
                                    // scanner instance, even if several objects reference it.
                                    if (!isContained(nodeId, scannedVariablesNodes)) {
                                        scannedVariablesNodes.add(nodeId);
                                        Variant displayNameVariant = readAttribute(nodeId, Attributes.DisplayName);
                                        Variant valueVariant = readAttribute(nodeId, Attributes.Value);
                                        Variant writableVariant = readAttribute(nodeId, Attributes.UserAccessLevel);
                                        Variant dataTypeVariant = readAttribute(nodeId, Attributes.DataType);
                                        Node nd = new Node();
                                        nd.setNamespace(nodeId.getNamespaceIndex());
                                        nd.setIdType(nodeId.getIdType().name());
                                        nd.setIdentifier(nodeId.getValue());
                                        if ((displayNameVariant != null) && displayNameVariant.getValue() != null) {
                                            nd.setDisplayName(displayNameVariant.getValue().toString());
                                        }
                                        if ((valueVariant != null) && valueVariant.getValue() != null) {
                                            nd.setValue(valueVariant.getValue().toString());
                                        }
                                        if ((writableVariant != null) && writableVariant.getValue() != null) {
                                            nd.setWritable(isWritable(writableVariant));
                                        }
                                        if ((dataTypeVariant != null) && dataTypeVariant.getValue() != null) {
                                            nd.setDataType(dataTypeVariant.getValue().toString());
                                        }
                                        nd.setReturnDataType(getReturnType(valueVariant));
                                        if ((valueVariant != null) && (valueVariant.getValue() != null) && (valueVariant.getValue() instanceof DateTime)) {
                                            nd.setCustomType("DATE_AND_TIME");
                                        }
                                        varList.add(nd);
                                    }
                                } else if (nodeClass.getValue() == NodeClass.Object.getValue()) {
                                    if (filteredNamespaces.isEmpty()
                                            || filteredNamespaces.contains(nodeId.getNamespaceIndex())) {
                                        if (!isContained(nodeId, scannedObjectNodes)) {
                                            subNodesToBrowse.add(nodeId);
                                            scannedObjectNodes.add(nodeId);
                                        }
                                    }
                                }
                            }

                            // Recurses into the objects queued so far after each result's
                            // references have been walked.
                            varList.addAll(browseNode(subNodesToBrowse, filteredNamespaces));
                        }
                    }
                }
            } catch (Exception e) {
                /* reconnect device */
                opcDevice.disconnect();

                // On failure the session is reconnected, and the variables gathered so far are
                // returned instead of being discarded.
                try {
                    opcDevice.connect();
                } catch (ServiceResultException e1) {

                    e1.printStackTrace();
                }
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
        return varList;
    }




 
 
    /**
     * Depth-first scan that browses each id in its own request. The catch is inside the loop, so a
     * failing id loses only its own subtree and the scan continues with the next id. There is no
     * namespace filtering and no reconnect. Deduplication uses the same two shared lists as
     * browseNode.
     */
    public List<Node> browseNodeOne4One(List<NodeId> nodeList) {
        List<Node> varList = new ArrayList<Node>();
        if (nodeList != null && !nodeList.isEmpty()) {
            for (int i = 0; i < nodeList.size(); i++) {

                BrowseDescription[] browseRequest = new BrowseDescription[1];
                {
                    BrowseDescription browse = new BrowseDescription();
                    browse.setBrowseDirection(BrowseDirection.Forward);
                    browse.setResultMask(BrowseResultMask.ALL);
                    browse.setNodeId(nodeList.get(i));

                    browseRequest[0] = browse;
                }


                try {
                    BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
                    if (browseResponse != null && browseResponse.getResults() != null) {

                        // With one description per request, result 0 is the only result.
                        ReferenceDescription[] refNodes = browseResponse.getResults()[0].getReferences();
                        if (refNodes != null) {
                            List<NodeId> subNodesToBrowse = new ArrayList<NodeId>();
                            for (int z = 0; z < refNodes.length; z++) {
                                ReferenceDescription nodeDesc = refNodes[z];
                                int namespace = nodeDesc.getNodeId().getNamespaceIndex();
                                IdType idType = nodeDesc.getNodeId().getIdType();
                                Object identifier = nodeDesc.getNodeId().getValue();
                                NodeClass nodeClass = nodeDesc.getNodeClass();
                                NodeId nodeId = NodeId.get(idType, namespace, identifier);

                                if (nodeClass.getValue() == NodeClass.Variable.getValue()) {
                                    if (!isContained(nodeId, scannedVariablesNodes)) {
                                        scannedVariablesNodes.add(nodeId);
                                        Variant displayNameVariant = readAttribute(nodeId, Attributes.DisplayName);
                                        Variant valueVariant = readAttribute(nodeId, Attributes.Value);
                                        Variant writableVariant = readAttribute(nodeId, Attributes.UserAccessLevel);
                                        Variant dataTypeVariant = readAttribute(nodeId, Attributes.DataType);
                                        Node nd = new Node();
                                        nd.setNamespace(nodeId.getNamespaceIndex());
                                        nd.setIdType(nodeId.getIdType().name());
                                        nd.setIdentifier(nodeId.getValue());
                                        if ((displayNameVariant != null) && displayNameVariant.getValue() != null) {
                                            nd.setDisplayName(displayNameVariant.getValue().toString());
                                        }

                                        if ((valueVariant != null) && valueVariant.getValue() != null) {
                                            // String array values are joined with spaces, e.g.
                                            // {"a", "b"} becomes "a b", instead of the array's
                                            // default toString.
                                            if (valueVariant.getValue() instanceof String[]) {
                                                nd.setValue(StringUtils.join((String[]) valueVariant.getValue(), " "));
                                            }else{
                                                nd.setValue(valueVariant.getValue().toString());
                                            }
                                        
                                        }
                                        if ((writableVariant != null) && writableVariant.getValue() != null) {
                                            nd.setWritable(isWritable(writableVariant));
                                        }
                                        if ((dataTypeVariant != null) && dataTypeVariant.getValue() != null) {
                                            nd.setDataType(dataTypeVariant.getValue().toString());
                                        }
                                        nd.setReturnDataType(getReturnType(valueVariant));
                                        if ((valueVariant != null) && (valueVariant.getValue() != null) && (valueVariant.getValue() instanceof DateTime)) {
                                            nd.setCustomType("DATE_AND_TIME");
                                        }
                                        varList.add(nd);
                                    }
                                } else if (nodeClass.getValue() == NodeClass.Object.getValue()) {
                                    if (!isContained(nodeId, scannedObjectNodes)) {
                                        subNodesToBrowse.add(nodeId);
                                        scannedObjectNodes.add(nodeId);
                                    }
                                }
                            }

                            // Recurses on the objects found under this single id before moving to
                            // the next input id.
                            varList.addAll(browseNodeOne4One(subNodesToBrowse));
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
            return varList;
        }

        /**
         * UserAccessLevel arrives as a numeric Variant and bit 0x02 is tested. For example 3 & 2 =
         * 2 means writable, while 1 & 2 = 0 means read-only. Non-numeric values count as
         * read-only.
         */
        private static boolean isWritable (Variant accessLevel) {
            Object v = accessLevel.getValue();
            return (v instanceof Number) && ((((Number) v).intValue() & 0x02) != 0);
        }

        /**
         * Linear equals scan. Its cost grows with the number of ids scanned so far, so large
         * address spaces make browsing roughly quadratic.
         */
        private boolean isContained (NodeId nodeId, List < NodeId > list) {
            for (NodeId node : list) {
                if (node.equals(nodeId)) return true;
            }
            return false;
        }

        /**
         * Reads one attribute with maxAge 0 and both timestamps requested. Returns null for an
         * absent response, a status other than GOOD, or an exception, so callers treat null as the
         * attribute being unavailable.
         */
        private Variant readAttribute (NodeId nodeid, UnsignedInteger attr){
            ReadValueId[] nodesToRead = {new ReadValueId(nodeid, attr,
                    null, null)};
            ReadRequest req = new ReadRequest(null, 0.0, TimestampsToReturn.Both,
                    nodesToRead);
            try {
                ReadResponse res = opcDevice.readNodesValue(req);
                if (res == null || res.getResults() == null) return null;
                // The request holds one node, so only the first result is checked.
                if (!res.getResults()[0].getStatusCode().equalsStatusCode(StatusCode.GOOD)) return null;
                return (res.getResults())[0].getValue();
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            return null;
        }


        /**
         * Batch read of one attribute for all given ids. Results come back in request order and
         * are returned without checking their status codes, so callers look only at the values.
         * Returns null when the response or its results are missing or the call throws.
         */
        private DataValue[] readAllAttribute (List < NodeId > nodeid, UnsignedInteger attr){
            ReadValueId[] nodesToRead = new ReadValueId[nodeid.size()];
            int index = 0;
            for (NodeId nodo : nodeid) {
                nodesToRead[index] = new ReadValueId(nodo, attr, null, null);
                index++;
            }
            ReadRequest req = new ReadRequest(null, 0.0, TimestampsToReturn.Both,
                    nodesToRead);
            try {
                ReadResponse res = opcDevice.readNodesValue(req);
                if (res == null || res.getResults() == null) return null;
                return (res.getResults());
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            return null;
        }

        /**
         * Maps a value's Java type to ReturnDataType. Boolean gives BOOLEAN. Signed and unsigned
         * integers, floats, doubles and DateTime give NUMERIC. Anything else, including a null
         * Variant, gives STRING. The explicit String, QualifiedName and ExtensionObject branch
         * yields the same result as the fallback.
         */
        private static ReturnDataType getReturnType (Variant variant){
            if (variant == null) return ReturnDataType.STRING;

            if ((variant.getValue() instanceof Boolean)) {
                return ReturnDataType.BOOLEAN;
            }
            if ((variant.getValue() instanceof Byte) || (variant.getValue() instanceof UnsignedByte) ||
                    (variant.getValue() instanceof Short) || (variant.getValue() instanceof UnsignedShort) ||
                    (variant.getValue() instanceof Integer) || (variant.getValue() instanceof UnsignedInteger) ||
                    (variant.getValue() instanceof Long) || (variant.getValue() instanceof UnsignedLong) ||
                    (variant.getValue() instanceof Float) || (variant.getValue() instanceof Double) || (variant.getValue() instanceof DateTime)) {
                return ReturnDataType.NUMERIC;
            }
            if ((variant.getValue() instanceof String) || (variant.getValue() instanceof QualifiedName) ||
                    (variant.getValue() instanceof ExtensionObject)) {
                return ReturnDataType.STRING;
            }
            return ReturnDataType.STRING;
        }

    /**
     * Maps an exact "i=N" string to a type name, e.g. "i=6" gives "Int32" and "i=294" gives
     * "UtcTime". Null, empty or unlisted strings give null, including any string with a namespace
     * prefix, and the read methods use null to leave the node out.
     */
    private String getDataType(String value) {
        if (!StringUtils.isEmpty(value)) {

            switch (value) {
                case "i=1":
                    return "Boolean";
                
                case "i=3":
                    return "Byte";
                case "i=15":
                    return "ByteString";

                case "i=13":
                    return "DateTime";

                case "i=11":
                    return "Double";

                case "i=290":
                    return "Duration";

                case "i=10":
                    return "Float";

                case "i=4":
                    return "Int16";
    
                case "i=6":
                    return "Int32";
     
                case "i=8":
                    return "Int64";

                case "i=27":
                    return "Integer";

                case "i=21":
                    return "LocalizedText";

                case "i=26":
                    return "Number";

                case "i=20":
                    return "QualifiedName";

                case "i=2":
                    return "SByte";

                case "i=12":
                    return "String";

                case "i=292":
                    return "Time";

                case "i=5":
                    return "UInt16";

                case "i=7":
                    return "UInt32";

                case "i=9":
                    return "UInt64";
                case "i=28":
                    return "UInteger";

                case "i=294":
                    return "UtcTime";

                case "i=2004":
                    return "Default Binary";
            
            default:
                return null;
        }
    } else {
        return null;
    }
}

}
