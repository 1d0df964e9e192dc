/*
 * Walks an OPC UA address space through IsacDeviceManager to find the nodes a device configuration
 * names. The list form of browse descends level by level from its start nodes, following only
 * Object references in the accepted namespaces. It records the NodeId of each object whose browse
 * name is a key of the caller's padreList, and can also locate a named update method among a
 * matched object's siblings, together with their parent. The single-node form of browse then
 * resolves a named Variable directly under one of those objects. scannedObjectNodes lasts as long
 * as the scanner, so an object queued once is never queued again by later calls on the same
 * instance.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsacDeviceScanner {

	/**
	 * Device connection that every browse and attribute read in this class goes through.
	 */
	private IsacDeviceManager opcDevice;
	/**
	 * Object nodes already queued for browsing; it only grows, and because a node enters it when
	 * first queued, each object is browsed at most once, even when references form cycles.
	 */
	private List<NodeId> scannedObjectNodes;

    private static final Logger logger = LoggerFactory.getLogger(IsacDeviceScanner.class);

	public IsacDeviceScanner(IsacDeviceManager opcDevice) throws Exception {
		this.opcDevice = opcDevice;
		this.scannedObjectNodes = new ArrayList<NodeId>();
	}

	/**
	 * Wraps one node in a single-entry browse request that returns every result field and also
	 * follows subtypes of the reference type.
	 */
	private BrowseDescription[] browseDescriptionRequest(NodeId nodeRequested, BrowseDirection direction) {
		BrowseDescription[] browseRequest = new BrowseDescription[1];

		BrowseDescription browse = new BrowseDescription();

		browse.setBrowseDirection(direction);
		browse.setResultMask(BrowseResultMask.ALL);
		browse.setIncludeSubtypes(true);
		browse.setNodeId(nodeRequested);

		browseRequest[0] = browse;

		return browseRequest;
	}

	/**
	 * Returns the forward-referenced child whose node class is Variable and whose browse name,
	 * without its namespace prefix, equals nomeNodo. If several match, the last one wins; null
	 * comes back when none matches or when the browse throws, since the exception is only logged.
	 */
	public NodeId browse(NodeId node, String nomeNodo){
		NodeId nodoFiglio = null;

		BrowseDescription[] browseRequest = browseDescriptionRequest(node, BrowseDirection.Forward);

        try {
	        BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);

	        if (browseResponse != null && browseResponse.getResults() != null) {


	        	for (int i = 0; i < browseResponse.getResults().length; i++) {
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();


					if (refNodes != null) {
						for (int z = 0; z < refNodes.length; z++) {
							ReferenceDescription nodeDesc = refNodes[z];
							NodeClass nodeClass = nodeDesc.getNodeClass();

							// Rebuilds a local NodeId from the reference's ExpandedNodeId parts so
							// it can be used in the attribute read that follows.
							NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());

							Variant browseName = readAttribute(nodeId, Attributes.BrowseName);
							String name = browseName.getValue().toString();
							// Strips a namespace prefix: "2:Spindle" becomes "Spindle"; with more
							// than one colon only the second segment survives, so "a:b:c" gives
							// "b".
							name = name.contains(":") ? name.split(":")[1] : name;

							if (nodeClass.getValue() == NodeClass.Variable.getValue() && name.equals(nomeNodo)) {
								nodoFiglio = nodeId;
							}

						}
					}
	        	}
	        }
        } catch (Exception e) {
        	logger.error(e.getMessage());
        }

        return nodoFiglio;
	}

	/**
	 * Browses all of nodeList in one request, then recurses on the objects newly found there until
	 * a level adds none. Results are written into padreList in place: each key present before the
	 * call is mapped to the NodeId of an object with that name, and the updateMethod and
	 * methodPadre entries are added when the update method is found. filteredNamespaces limits
	 * which objects are descended into, not which ones are matched.
	 */
	public List<NodeId> browse(List<NodeId> nodeList, List<Integer> filteredNamespaces, HashMap<String, NodeId> padreList, String updateMethod, String methodPadre) {
		List<NodeId> varList = new ArrayList<NodeId>();

		if (nodeList == null || nodeList.isEmpty()) return varList;

		// Requests are indexed like nodeList, and OPC UA returns browse results in request order,
		// so result i below lists the children of nodeList.get(i); the later use of
		// browseRequest[i] depends on this.
		BrowseDescription[] browseRequest = new BrowseDescription[nodeList.size()];

		for (int i = 0; i < nodeList.size(); i++) {
			NodeId node = nodeList.get(i);

			BrowseDescription browse = new BrowseDescription();

			browse.setBrowseDirection(BrowseDirection.Forward);
			browse.setResultMask(BrowseResultMask.ALL);
			browse.setNodeId(node);

			browseRequest[i] = browse;

			Variant browseName = readAttribute(node, Attributes.BrowseName);
			String name = (browseName != null && browseName.getValue() != null) ? browseName.getValue().toString() : "";
			name = name.contains(":") ? name.split(":")[1] : name;
		}

		List<NodeId> subNodesToBrowse = new ArrayList<NodeId>();
        try {
        	logger.debug("opcDevice.browseNodes...");
	        BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
        	logger.debug("Ok!");
        	logger.debug("browseResponse.toString()="+browseResponse.toString());
	        if (browseResponse != null && browseResponse.getResults() != null) {

	        	for (int i = 0; i < browseResponse.getResults().length; i++) {
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();

					if (refNodes != null) {
						logger.debug("refNodes="+refNodes.length);
						for (int j = 0; j < refNodes.length; j++) {
							ReferenceDescription nodeDesc = refNodes[j];
							NodeClass nodeClass = nodeDesc.getNodeClass();
							logger.debug("nodeClass.getValue()="+nodeClass.getValue());

							if(nodeDesc.getNodeId()!=null) {
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());

								Variant browseName = readAttribute(nodeId, Attributes.BrowseName);
								logger.debug("browseName="+browseName);
			        			if(browseName != null){
			        				logger.debug("browseName.getValue()="+browseName.getValue());

			        				String name = (browseName.getValue()!=null)?browseName.getValue().toString():"";
									name = name.contains(":") ? name.split(":")[1] : name;

									logger.debug("name="+name);
									logger.debug("nodeClass.getValue()="+nodeClass.getValue());

									// Only Object nodes are matched or descended into; variables
									// and methods at this level are skipped.
									if (NodeClass.Object.getValue() == nodeClass.getValue()) {

										// An object whose name is already a key overwrites that
										// key's value, so when the same name occurs on several
										// branches, the last one browsed is kept.
										if (padreList.keySet().contains(name)) {
											padreList.put(name, nodeId);

											//se non ho ancora preso cerco nello stesso ramo il nodo UPDATE
											logger.debug("vado a cercare nello stesso ramo il nodo UPDATE se non l'ho ancora preso");
											// get also returns null for an absent key, so the
											// search repeats until the method has been stored
											// once. refNodes are the siblings of the matched
											// object, and the node that holds them is stored under
											// methodPadre as the object the method is called on.
											if (padreList.get(updateMethod)==null) {
												logger.debug("discoverUpdate");
												NodeId update = discoverUpdate(refNodes, updateMethod);
												logger.debug("update="+update);
												if (update!=null) {
													padreList.put(methodPadre, browseRequest[i].getNodeId());
													padreList.put(updateMethod, update);

													logger.debug("methodPadre="+methodPadre);
													logger.debug("browseRequest[i].getNodeId()="+browseRequest[i].getNodeId());
													logger.debug("updateMethod="+updateMethod);
													logger.debug("update="+update);
												}
											}
										}

										//se l'NodeId è inutile si salta questo livello
										if (!name.equals("FileSystem") && filteredNamespaces.contains(nodeId.getNamespaceIndex())) {
											//se l'NodeId non ha già fatto lo scandaglio lo iserisco per esser scandagliato
											if (!isContained(nodeId, scannedObjectNodes)) {
												// Marking the node when it is queued, rather than
												// when it is browsed, keeps a node that appears
												// twice in one level out of the next request.
												subNodesToBrowse.add(nodeId);
												scannedObjectNodes.add(nodeId);
											}
										}
									}
				        		}
							}
						}
					}
	        	}
	        }

	        // One browse request is sent per level, so the recursion depth equals the depth of the
	        // object tree below the start nodes.
	        if(!subNodesToBrowse.isEmpty()){
	        	List<NodeId> recbrowse = browse(subNodesToBrowse, filteredNamespaces, padreList, updateMethod, methodPadre);

	        	if (recbrowse.size() != 0) {
	        		varList.addAll(recbrowse);
	        	}
	        }
        } catch (Exception e) {
			logger.error("ERRORE="+e);

        	// After any failure in this level the session is closed and reopened, and the whole
        	// level is marked as scanned so no later call retries it; whatever padreList gained
        	// before the failure is kept.
        	try {
				logger.debug("Effettuo disconnect/connect...");
				opcDevice.disconnect();
	    		opcDevice.connect();
				logger.debug("ok");

	    		scannedObjectNodes.addAll(nodeList);
			} catch (ServiceResultException e1) {
				logger.error(e1.getMessage());
			}
			return new ArrayList<NodeId>();
        }

        return varList;
	}

	private boolean isContained(NodeId node, List<NodeId> list) {
		for(NodeId nod : list) {
			if(nod.equals(node))
				return true;
		} return false;
	}

	/**
	 * Reads one attribute of one node with maxAge 0 and returns its value only when the status is
	 * Good; any other status, an empty response or an exception yields null.
	 */
	private Variant readAttribute(NodeId nodeid, UnsignedInteger attr) {
		ReadValueId[] nodesToRead=
    	{
    			new ReadValueId(nodeid, attr, null, null)
    	};

    	ReadRequest req = new ReadRequest(null, 0.0d, TimestampsToReturn.Both, nodesToRead);

    	try {
        	ReadResponse res = opcDevice.readNodesValue(req);

        	if (res != null && res.getResults() != null && (res.getResults()[0].getStatusCode()).equalsStatusCode(StatusCode.GOOD)) {
        		return res.getResults()[0].getValue();
        	} else {
				return null;
			}
    	} catch (Exception e) {
    		logger.error(e.getMessage());
    		return null;
    	}
	}

	/**
	 * Searches refNodes for a node whose browse name, with its prefix stripped, equals nameMethod
	 * ignoring case; the last match wins and null means none. Failures are logged and rethrown
	 * wrapped in a new Exception.
	 */
	private NodeId discoverUpdate(ReferenceDescription[] refNodes,String nameMethod ) throws Exception{
		 NodeId update = null;
	    try {

	        if (refNodes != null) {

	            for (int k = 0; k < refNodes.length; k++) {
	                ReferenceDescription nodeDesc = refNodes[k];

	                NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());

	                Variant browseName = readAttribute(nodeId, Attributes.BrowseName);
	                if (browseName!=null && browseName.getValue()!=null) {
						String nome = browseName.getValue().toString();
						nome = nome.contains(":") ? nome.split(":")[1] : nome;
						nome = nome.toLowerCase();
						if (nome.equals(nameMethod.toLowerCase())) {
							update = nodeId;
						}
					}
	            }
	        }

	        return update;
	    } catch (Exception e) {
	    	logger.error(e.getMessage(), e);
	        throw new Exception(e);
	    }
	}
}
