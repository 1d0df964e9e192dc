/*
 * Reads, writes, deletes and lists part-program files on an OPC UA server, using a session taken
 * from a connection handler that is shared per device id. Two maps translate between system paths
 * (a configured alias plus a file name) and node-id strings; translateToRealPath and the listing
 * methods fill them, and each discovery method looks a path up in them to get a NodeId. Discovery
 * browses a node's children and stores the NodeIds of file methods and properties (Open, Read,
 * Write, Close, CreateFile, Delete, Size and others) in instance fields, which later calls read,
 * so discovery for the target node has to run before those calls. A download opens the file node,
 * reads its whole size into a local file and closes it; an upload finds or creates the file node,
 * then opens, writes and closes it.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Manages part program files on an OPC UA device
 *
 */
public class OpcPPManager implements IPPManager{
	private static final Logger logger = LoggerFactory.getLogger(OpcPPManager.class);
	/**
	 * Separator for system paths; deleteFile and downloadFileFromCN keep only the text before the
	 * first separator, plus the separator, as the directory alias.
	 */
	private static final String PATH_SEPARATOR = "/";
	/**
	 * File-folder entry type, compared ignoring case, whose alias gets a trailing separator in
	 * translateToRealPath before matching.
	 */
	private static final String TYPE_FILE_FOLDER = "FOLDER";
	/**
	 * Located with indexOf to split a file name into base and extension when building the
	 * upper-case name passed to CreateFile.
	 */
	private static final String EXTENSION = ".";

	/**
	 * NodeIds of the file methods and properties, null until a discovery finds them by browse
	 * name. They are shared by all files: each discovery overwrites whichever ones it meets, and
	 * discoveryMethodsjustsize sets only SIZE, so the others may still point at nodes of a file
	 * discovered earlier.
	 */
	private NodeId SIZE=null;
	private NodeId USER_WRITABLE=null;
	private NodeId WRITABLE=null;
	private NodeId READ=null;
	private NodeId OPEN=null;
	private NodeId CLOSE=null;
	private NodeId WRITE=null;
	private NodeId CREATE_FILE=null;
	private NodeId CREATE_DIRECTORY=null;
	private NodeId DELETE=null;
	private NodeId UPDATE=null;

	private XcfgService xcfg;
	private XmodService xmod;
	/**
	 * Connection handler from DevicesHandlerRegistry, set by connect and used for browse and read
	 * requests.
	 */
	private OpcDeviceManager opcDevice;
	/**
	 * Session taken from opcDevice in connect; callMethod sends every method call through it.
	 */
	private SessionChannel sessionChannel;
	private Device device;
	private PropertiesEncryptor crypter=PropertiesEncryptor.getInstance();

	private String username;
	private String password;
	private String url;
	private boolean encrypted;
	/**
	 * Maps a node-id string to its system path; entries for nodes found during discovery use the
	 * node's identifier value as the path.
	 */
	private HashMap<String, String> mapOpcToSystem = new HashMap<>();
	/**
	 * Reverse of mapOpcToSystem: system path to node-id string, parsed back into a NodeId by
	 * getNodeIdFromPath.
	 */
	private HashMap<String, String> mapSystemToOpcPath = new HashMap<>();

	/**
	 * Loads URL, credentials and the encryption flag from the device configuration; the stored
	 * password is decrypted only when it is non-empty, otherwise password stays null.
	 */
	public OpcPPManager(int deviceId) {
		this.xcfg = WebLoggerRegistry.get(XcfgService.class);
		this.xmod = WebLoggerRegistry.get(XmodService.class);
		this.device=xcfg.getDevice(deviceId);
		this.url= device.getConfig().getUrl();
		this.username= device.getConfig().getUsername();
		this.encrypted = device.getConfig().isEncrypted();
		password =  StringUtils.isEmpty(device.getConfig().getPassword()) ? null : crypter.decrypt(device.getConfig().getPassword());
	}

	@Override
	public void connect() throws Exception {
		try{
			OpcDeviceManager manager =(OpcDeviceManager) DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
			if (manager == null) {
				opcDevice= new OpcDeviceManager(url, username, password, encrypted);
				DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), opcDevice);
			}else {
				opcDevice= manager;
			}
			sessionChannel=opcDevice.getMySession();
			// A handler whose session is null counts as not connected even though it stays
			// registered.
			if (opcDevice == null || sessionChannel == null) {
				throw new ProtocolInitException("Device not connected!");
			}
		}catch(Exception e) {
			logger.error(e.getMessage());
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void disconnect() throws Exception {
	}


	/**
	 * Parses "ns=<index>;i=<number>" or "ns=<index>;s=<text>" into a NodeId. Example:
	 * "ns=2;i=32732" splits into "ns=2" and "i=32732", giving namespace 2, type "i", id 32732 and
	 * so NodeId(2, 32732). A null path, a path without ";" or any type other than "i" or "s"
	 * yields null.
	 */
	public static NodeId getNodeIdFromPath(String pathS) {
		// ns = 2; i = 32732; s =
		logger.debug("getNodeIdFromPath=" + pathS);
		NodeId nodeRequested = null;
		if (pathS != null) {
			String[] split = pathS.split(";");
			String nameSpaceIndex = split[0].split("=")[1];
			if (split.length < 2) {
				return null;
			}
			String type = split[1].split("=")[0];
			String id = split[1].split("=")[1];

			if (type.equals("i")) {
				nodeRequested = new NodeId(Integer.parseInt(nameSpaceIndex), Integer.parseInt(id));
			} else if (type.equals("s")) {
				nodeRequested = new NodeId(Integer.parseInt(nameSpaceIndex), id);
			}
		}
		return nodeRequested;
	}

	/**
	 * Builds a one-element browse request for the node, asking for all result fields and including
	 * subtypes of reference types; Forward returns children, Inverse returns parents.
	 */
	private BrowseDescription[] browseDescriptionRequest(NodeId nodeRequested, BrowseDirection direction) {
		logger.debug("browseDescriptionRequest");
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
	 * Only resolves the path through mapSystemToOpcPath, leaving the method fields as they are, so
	 * callers rely on an earlier discovery; an unmapped path gives null.
	 */
	private NodeId discoveryMethodssp(String filePath) throws Exception{
		connect();
		logger.debug("[discoveryMethods] filePath=" + filePath);
		String opcPath = mapSystemToOpcPath.get(filePath);
		return getNodeIdFromPath(opcPath);
	}
	/**
	 * Browses the node's children and stops at the first whose identifier value ends in "Size",
	 * storing it in SIZE; the other method fields are untouched. Example: an identifier
	 * "PART1.TXT/Size" matches, while one that is exactly "Size" has length 4 and fails the length
	 * check.
	 */
	private NodeId discoveryMethodsjustsize(String filePath) throws Exception {
		connect();
		logger.debug("[discoveryMethods] filePath=" + filePath);
		String opcPath = mapSystemToOpcPath.get(filePath);
		NodeId nodeRequested = getNodeIdFromPath(opcPath);
		if (nodeRequested == null) {
			return null;
		}
		BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);

		try {
			BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
			logger.debug("[discoveryMethods] browseResponse=" + browseResponse);
			if (browseResponse != null && browseResponse.getResults() != null) {
				for (int i = 0; i < browseResponse.getResults().length; i++) {
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
					if (refNodes != null) {
						for (int k = 0; k < refNodes.length; k++) {
							ReferenceDescription nodeDesc = refNodes[k];
							// Rebuilds a local NodeId from the ExpandedNodeId parts so it can be
							// used in later read and call requests.
							NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
							String value=nodeId.getValue().toString();
							if(value!=null && value.length()>4 && nodeId.getValue().toString().subSequence(value.length()-4,value.length()).equals("Size")) {
								SIZE=nodeId;
								return nodeRequested;
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}
		return nodeRequested;

	}
	/**
	 * Reads the BrowseName of each child and stores known method and property names in the
	 * matching fields, skipping the names in the first group. For any other child, while Open,
	 * Write and Close are not all known, it maps the child under its identifier value and recurses
	 * into it, so the search descends only until a node exposing those three methods has been
	 * seen.
	 */
	private NodeId discoveryMethodsFull(String filePath) throws Exception {
		connect();
		logger.debug("[discoveryMethods] filePath=" + filePath);
		String opcPath = mapSystemToOpcPath.get(filePath);
		NodeId nodeRequested = getNodeIdFromPath(opcPath);
		BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);

		try {
			BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
			logger.debug("[discoveryMethods] browseResponse=" + browseResponse);
			if (browseResponse != null && browseResponse.getResults() != null) {
				for (int i = 0; i < browseResponse.getResults().length; i++) {
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
					if (refNodes != null) {
						for (int k = 0; k < refNodes.length; k++) {
							ReferenceDescription nodeDesc = refNodes[k];
							NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
							Variant browseName = readAttribute(nodeId,Attributes.BrowseName);
							if(browseName!=null && browseName.getValue()!=null) {
								String nome=browseName.getValue().toString();
								// Drops a namespace prefix from the qualified name: "2:Open"
								// becomes "Open"; a name without a colon is kept.
								nome=nome.contains(":")?nome.split(":")[1]:nome;
								switch(nome){
									case "FolderType":
									case "FileType":
									case "GetPosition":
									case "SetPosition":
									case "OpenCount":
									case "MimeType":
									case "MoveOrCopy":break;
									case "Close":CLOSE=nodeId; break;
									case "Open":OPEN=nodeId; break;
									case "Read":READ=nodeId;break;
									case "Write":WRITE=nodeId; break;
									case "CreateFile": CREATE_FILE=nodeId;break;
									case "Delete": DELETE=nodeId;break;
									case "CreateDirectory": CREATE_DIRECTORY=nodeId;break;
									case "Update": UPDATE=nodeId;break;
									case "Size": SIZE=nodeId;break;
									case "UserWritable": USER_WRITABLE=nodeId;break;
									case "Writable": WRITABLE=nodeId;break;
									default:{	
										if(!this.HaveRights()) {
											// Registering the child under its identifier value
											// lets the recursive call below resolve that value
											// through mapSystemToOpcPath.
											mapSystemToOpcPath.put(nodeId.getValue().toString(), nodeId.toString());
											mapOpcToSystem.put(nodeId.toString(), nodeId.getValue().toString());
											this.discoveryMethodsFull(nodeId.getValue().toString());
										}
									 break;
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}
		return nodeRequested;

	}
	/**
	 * Same matching as discoveryMethodsFull, but every child with an unknown name is mapped and
	 * searched with discoveryMethodsFull, whatever HaveRights returns at this level. Returns the
	 * requested node, not a child.
	 */
	private NodeId discoveryMethods(String filePath) throws Exception {
		connect();
		logger.debug("[discoveryMethods] filePath=" + filePath);
		String opcPath = mapSystemToOpcPath.get(filePath);
		NodeId nodeRequested = getNodeIdFromPath(opcPath);
		BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);

		try {
			BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
			logger.debug("[discoveryMethods] browseResponse=" + browseResponse);
			if (browseResponse != null && browseResponse.getResults() != null) {
				for (int i = 0; i < browseResponse.getResults().length; i++) {
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
					if (refNodes != null) {
						for (int k = 0; k < refNodes.length; k++) {
							ReferenceDescription nodeDesc = refNodes[k];
							NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
							Variant browseName = readAttribute(nodeId,Attributes.BrowseName);
							if(browseName!=null && browseName.getValue()!=null) {
								String nome=browseName.getValue().toString();
								nome=nome.contains(":")?nome.split(":")[1]:nome;
								switch(nome){
									case "FolderType":
									case "FileType":
									case "GetPosition":
									case "SetPosition":
									case "OpenCount":
									case "MimeType":
									case "MoveOrCopy":break;
									case "Close":CLOSE=nodeId; break;
									case "Open":OPEN=nodeId; break;
									case "Read":READ=nodeId;break;
									case "Write":WRITE=nodeId; break;
									case "CreateFile": CREATE_FILE=nodeId;break;
									case "Delete": DELETE=nodeId;break;
									case "CreateDirectory": CREATE_DIRECTORY=nodeId;break;
									case "Update": UPDATE=nodeId;break;
									case "Size": SIZE=nodeId;break;
									case "UserWritable": USER_WRITABLE=nodeId;break;
									case "Writable": WRITABLE=nodeId;break;
									default:{
									mapSystemToOpcPath.put(nodeId.getValue().toString(), nodeId.toString());
									mapOpcToSystem.put(nodeId.toString(), nodeId.getValue().toString());
									this.discoveryMethodsFull(nodeId.getValue().toString());
									 break;
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}
		return nodeRequested;

	}

	/**
	 * Calls the fixed method "Methods/GiveUserAccess" on the object "ns=2;s=Methods" with the user
	 * name and a fixed access string. No call is made when session is null; any exception is only
	 * logged, and the response is only logged.
	 */
	public void GiveUserAccess(String username, SessionChannel session) {
		logger.debug("username " + username);
		logger.debug("session " + session);
		try {
			Variant[] listParam = new Variant[2];
			listParam[0] = new Variant(username);
			listParam[1] = new Variant("SinuWriteAll");

			NodeId objectId = NodeId.parseNodeId("ns=2;s=Methods");
			NodeId methodId = NodeId.parseNodeId("ns=2;s=Methods/GiveUserAccess");

			CallMethodRequest callMethodRequest = new CallMethodRequest(objectId, methodId, listParam);

			CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
			callMethodArray[0] = callMethodRequest;

			CallRequest callRequest = new CallRequest(null, callMethodArray);

			if (session != null) {
				logger.debug("prima della call ", callRequest);
				CallResponse cr = session.Call(callRequest);
				logger.debug("" + cr);
			}
		}catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Registers each non-folder Object child of the directory under path + name in both maps and
	 * returns an empty list, since nothing is added to elements. The path must end with the
	 * separator because the name is appended directly: "PP/" plus "PART1.TXT" gives
	 * "PP/PART1.TXT".
	 */
	public List<PPMetadata> listDirectorylite(String path) throws Exception {
		logger.debug("listDirectory path=" + path);
		logger.debug("" + System.currentTimeMillis());
		List<PPMetadata> elements = new ArrayList<>();
		try {
			if (path != null) {
				NodeId nodeRequested = discoveryMethodssp(path);
				logger.debug("" + System.currentTimeMillis());
				BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
				BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
				logger.debug("" + System.currentTimeMillis());
				if (browseResponse != null && browseResponse.getResults() != null) {
					for (int i = 0; i < browseResponse.getResults().length; i++) {
						logger.debug(i+"i_"+System.currentTimeMillis());
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if (refNodes != null) {
							for (int k = 0; k < refNodes.length; k++) {
								logger.debug(k+"k_"+System.currentTimeMillis());
								ReferenceDescription nodeDesc = refNodes[k];
								NodeClass nodeClass = nodeDesc.getNodeClass();
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								logger.debug(k+"kdopolaget_"+System.currentTimeMillis());
								// Only Object nodes are candidates; variables and methods under
								// the directory are skipped.
								if ( nodeClass.getValue() == NodeClass.Object.getValue()) {
									Boolean isFolder = false;
									ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
									if(typeDefinition!=null && typeDefinition.getValue()!=null) {
										// A type definition id that is not a number makes parseInt
										// throw, which ends the listing through the catch below.
										Integer value = Integer.parseInt(typeDefinition.getValue().toString());								
										// A type definition id of 61 is treated as a folder, and
										// folders are left out of the maps.
										isFolder = value == 61;	
									}
								
									if (!isFolder) {
										String name = nodeDesc.getBrowseName().getName();
										String opcPath = nodeId.toString();
										mapSystemToOpcPath.put(path + name, opcPath);
										mapOpcToSystem.put(opcPath, path + name);
									}
								}
							}
						}
					}
				}

			}
		}catch(Exception e) {
			logger.error("ListDirectory Exception=" + e.getMessage());
			throw new Exception(e);
		}
		return elements;
	}
	@Override
	public List<PPMetadata> listDirectory(String path) throws Exception {
		logger.debug("listDirectory path=" + path);
		logger.debug("" + System.currentTimeMillis());
		List<PPMetadata> elements = new ArrayList<>();
		try {
			if (path != null) {
				NodeId nodeRequested = discoveryMethodssp(path);
				logger.debug("" + System.currentTimeMillis());
				BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
				BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
				logger.debug("subito dopo la browseNodes"+ System.currentTimeMillis());
				if (browseResponse != null && browseResponse.getResults() != null) {
					for (int i = 0; i < browseResponse.getResults().length; i++) {
						logger.debug(i+"i_"+System.currentTimeMillis());
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if (refNodes != null) {
							for (int k = 0; k < refNodes.length; k++) {
								logger.debug(k+"k_"+System.currentTimeMillis());
								ReferenceDescription nodeDesc = refNodes[k];
								NodeClass nodeClass = nodeDesc.getNodeClass();
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								logger.debug(k+"kdopolaget_"+System.currentTimeMillis());
								if ( nodeClass.getValue() == NodeClass.Object.getValue()) {
									Boolean isFolder = false;
									ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
									if(typeDefinition!=null && typeDefinition.getValue()!=null) {
										Integer value = Integer.parseInt(typeDefinition.getValue().toString());								
										isFolder = value == 61;	
									}
								
									if (!isFolder) {
										String name = nodeDesc.getBrowseName().getName();
										String opcPath = nodeId.toString();
										logger.debug(k+"kdoporeadattribute_"+System.currentTimeMillis());
										String description ="";
										mapSystemToOpcPath.put(path + name, opcPath);
										mapOpcToSystem.put(opcPath, path + name);
										logger.debug(k+"kprimadellainfofromnode_"+System.currentTimeMillis());
										discoveryMethodsjustsize(path+name);
										// getInfoFromNode reads SIZE together with USER_WRITABLE
										// and WRITABLE, which may still hold nodes from an earlier
										// discovery; only the Size result is used here.
										InfoNode infoFromNode = getInfoFromNode();
										// Defaults apply when no result comes back: size 0 and the
										// current time. A Size read with a bad status comes back
										// as -1 and is kept, so that entry shows size -1.
										Integer fileSize=0;
										Long lastModified=System.currentTimeMillis();
										if(infoFromNode!=null) {
											if(infoFromNode.getFileSize()!=null){
												fileSize = infoFromNode.getFileSize();
												
											}
											DateTime sourceTimestamp = infoFromNode.getSourceTimestamp();
											if(sourceTimestamp!=null) {
												// The source timestamp of the Size value serves as
												// the last-modified time.
												lastModified=sourceTimestamp.getTimeInMillis();
												
											}
										}
										logger.debug(k+"kprimadellaadd_"+System.currentTimeMillis());
										// isFolder is false on this path, so every entry is
										// flagged as a file with an empty description.
										elements.add(new PPMetadata(name, opcPath, description, !isFolder, new Long(fileSize),lastModified));
										logger.debug(k+"kdopolaadd_"+System.currentTimeMillis());
									}
								}
							}
						}
					}
				}

			}
		}catch(Exception e) {
			logger.error("ListDirectory Exception=" + e.getMessage());
			throw new Exception(e);
		}
		return elements;
	}
	/**
	 * Like listDirectory, but the directory and each file go through discoveryMethods, so all
	 * method fields are refreshed per file before its size is read; entry and timing are logged at
	 * error level.
	 */
	public List<PPMetadata> listDirectoryfull(String path) throws Exception {
		logger.error("listDirectory path=" + path);
		logger.error("" + System.currentTimeMillis());
		List<PPMetadata> elements = new ArrayList<>();
		try {
			if (path != null) {
				NodeId nodeRequested = discoveryMethods(path);
				logger.debug("" + System.currentTimeMillis());
				BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
				BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
				logger.debug("" + System.currentTimeMillis());
				if (browseResponse != null && browseResponse.getResults() != null) {
					for (int i = 0; i < browseResponse.getResults().length; i++) {
						logger.debug(i+"i_"+System.currentTimeMillis());
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if (refNodes != null) {
							for (int k = 0; k < refNodes.length; k++) {
								logger.debug(k+"k_"+System.currentTimeMillis());
								ReferenceDescription nodeDesc = refNodes[k];
								NodeClass nodeClass = nodeDesc.getNodeClass();
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								logger.debug(k+"kdopolaget_"+System.currentTimeMillis());
								if ( nodeClass.getValue() == NodeClass.Object.getValue()) {
									Boolean isFolder = false;
									ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
									if(typeDefinition!=null && typeDefinition.getValue()!=null) {
										Integer value = Integer.parseInt(typeDefinition.getValue().toString());								
										isFolder = value == 61;	
									}
								
									if (!isFolder) {
										String name = nodeDesc.getBrowseName().getName();
										String opcPath = nodeId.toString();
										String description ="";
										mapSystemToOpcPath.put(path + name, opcPath);
										mapOpcToSystem.put(opcPath, path + name);
										logger.debug(k+"kprimadellainfofromnode_"+System.currentTimeMillis());
										discoveryMethods(path+name);
										InfoNode infoFromNode = getInfoFromNode();
										Integer fileSize=0;
										Long lastModified=System.currentTimeMillis();
										if(infoFromNode!=null) {
											if(infoFromNode.getFileSize()!=null){
												fileSize = infoFromNode.getFileSize();
												
											}
											DateTime sourceTimestamp = infoFromNode.getSourceTimestamp();
											if(sourceTimestamp!=null) {
												lastModified=sourceTimestamp.getTimeInMillis();
												
											}
										}
										logger.debug(k+"kprimadellaadd_"+System.currentTimeMillis());
										elements.add(new PPMetadata(name, opcPath, description, !isFolder, new Long(fileSize),lastModified));
										logger.debug(k+"kdopolaadd_"+System.currentTimeMillis());
									}
								}
							}
						}
					}
				}

			}
		}catch(Exception e) {
			logger.error("ListDirectory Exception=" + e.getMessage());
			throw new Exception(e);
		}
		return elements;
	}

	/**
	 * Discovers the file's methods and reads its Size node; returns {size, last-modified millis}.
	 * Both are null when the read returns no results, and the second is null when the value has no
	 * source timestamp.
	 */
	public Long[] getSizeAndLastModified(String pathFile) throws Exception {
		Long[] ret = new Long[2];
		discoveryMethods(pathFile);
		InfoNode infoFromNode = getInfoFromNode();
		ret[0] = infoFromNode != null ? new Long(infoFromNode.getFileSize()) : null;
		ret[1] = infoFromNode != null && infoFromNode.getSourceTimestamp() != null ? infoFromNode.getSourceTimestamp().getTimeInMillis() : null;
		return ret;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		return false;
	};

	@Override
	public boolean deleteSubDirectory(String path) {
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		logger.debug("deleteFile filePath=" + filePath);
		boolean deleted = false;
		if (filePath != null) {
			try{
				// set mapOpcToSystem and mapSystemToOpcPath with file path before discovery method
				String opcPath = mapSystemToOpcPath.get(filePath);
				String path = (filePath.split(PATH_SEPARATOR)[0] + PATH_SEPARATOR);
				path=translateToRealPath(path);
				listDirectorylite(path);
				
				NodeId nodeRequested  = discoveryMethods(filePath);
				mapSystemToOpcPath.remove(filePath);
				mapOpcToSystem.remove(opcPath);
				BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Inverse);
				BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
				if (browseResponse != null && browseResponse.getResults() != null) {
					for (int i = 0; i < browseResponse.getResults().length && !deleted; i++) {
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if (refNodes != null) {
							for (int k = 0; k < refNodes.length && !deleted; k++) {
								ReferenceDescription nodeDesc = refNodes[k];
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								if (nodeId != null) {
									logger.debug("[DeleteFile] chiamo la DELETE del nodo");
									Variant[] paramDelete = new Variant[1];
									paramDelete[0] = new Variant(nodeRequested);
									// remove mapping for folder
									String key=mapOpcToSystem.get(nodeId.toString());
									mapSystemToOpcPath.remove(key);
									mapOpcToSystem.remove(nodeId.toString());
									CallResponse response = callMethod(nodeId, DELETE, paramDelete);
									
									logger.debug("[DeleteFile] callDELETEMethod del nodo eseguita!");
									logger.debug("[DeleteFile] response=" + response);
									if (response != null && response.getResponseHeader() != null && response.getResults()!=null && response.getResults().length > 0
											&& response.getResults()[0].getStatusCode()!=null && response.getResults()[0].getStatusCode().isGood()) {
										logger.debug("[DeleteFile] Rimosso!");
										deleted = true;
									}
								}
							}
						}
					}
				}else {
					
					logger.debug("Rimosso con successo!");
					deleted=true;
				}
			}catch(Exception e) {
				logger.error(e.getMessage());
				throw new Exception(e);
			}
			
		}
		return deleted;
	}

	/**
	 * With a fileNode, discovers that node's methods through its mapped path, opens it if no
	 * handle was given, writes the whole content and closes it. Without one, it looks for a child
	 * of nodeRequested whose identifier is 61 or 13353; on a match it calls CreateFile on
	 * nodeRequested, maps the new node under destFilePath plus the upper-case name and recurses
	 * with the node and handle that CreateFile returned.
	 */
	public boolean uploadFile(NodeId nodeRequested,byte[] fileContent,String fileName,NodeId fileNode, UnsignedInteger fileHandle,String destFilePath) throws Exception {
		Boolean writeOk = false;
		logger.error("[uploadFileToCN] destFilePath=" + destFilePath);
		try {
			logger.error("prima della browsedescription");
			BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
			BrowseResponse browseResponse = opcDevice.browseNodes(browseRequest);
			Variant[] outputArguments;
			if (browseResponse != null && browseResponse.getResults() != null) {
				if(fileNode!=null) {
					logger.error("prima della discovery del nodo");
					discoveryMethods(mapOpcToSystem.get(fileNode.toString()));
					logger.error("dopo la discovery del nodo");
					// Open is tried with the byte values 0 to 49 as its argument until one returns
					// a handle; when CreateFile already supplied a handle the loop does not run.
					for (byte i = 0; i < 50 && fileHandle == null; i++) {
						fileHandle = callOPENMethod(fileNode, i);
					}
					// Close is sent only after a handle was obtained, and runs after the write
					// even when the write reports false.
					if(fileHandle!=null) {
						writeOk=callWRITEMethod(fileNode,fileContent,fileHandle);
						callCLOSEMethod(fileNode, fileHandle);
					}

				}else {
					for (int i = 0; i < browseResponse.getResults().length && !writeOk; i++) {
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if (refNodes != null) {
							for (int k = 0; k < refNodes.length && !writeOk; k++) {
								ReferenceDescription nodeDesc = refNodes[k];
								NodeId nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								Object nodeValue=nodeId.getValue();
								if(nodeValue!=null) {
									boolean isFolder=false;
									try {
										// Child identifiers that are strings make parseInt throw;
										// such children are treated as non-folders and skipped.
										Integer value = Integer.parseInt(nodeValue.toString());								
										isFolder =  value == 61 || value == 13353;
									}catch(NumberFormatException nfe) {


									}
									logger.debug("[uploadFileToCN] isFolder=" + isFolder);
									if(isFolder) {
										logger.error("prima della create file");
										outputArguments=callCREATEFILEMethod(nodeRequested, fileName);
										logger.error("dopo della create file");
										if (outputArguments!=null &&outputArguments.length > 1 && outputArguments[0] != null && outputArguments[0].getValue() != null
												&& outputArguments[1] != null && outputArguments[1].getValue() != null) {
											fileNode = (NodeId) outputArguments[0].getValue();
											fileHandle = (UnsignedInteger) outputArguments[1].getValue();
											// Keeps the base name plus the dot and the next three
											// characters: "part1.txt.bak" gives "part1" + ".txt".
											// A name without a dot, or with fewer than three
											// characters after it, makes substring throw.
											String nameFile=fileName.substring(0, fileName.indexOf(EXTENSION)) + fileName.substring(fileName.indexOf(EXTENSION), fileName.indexOf(EXTENSION) + 4);
											logger.debug("[uploadFileToCN] devo effettuare nuovamente la discovery!");
											logger.debug("[uploadFileToCN] name=" + nameFile.toUpperCase());
											logger.debug("[uploadFileToCN] opcPath=" + fileNode.toString());

											mapSystemToOpcPath.put(destFilePath + nameFile.toUpperCase(), fileNode.toString());
											mapOpcToSystem.put(fileNode.toString(), destFilePath + nameFile.toUpperCase());
											writeOk=this.uploadFile(nodeRequested,fileContent,fileName,fileNode,fileHandle,destFilePath);
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.error("ERROR= "+e);
			throw new Exception(e);
		}


		return writeOk;


	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) throws Exception {
		logger.debug("uploadFileToCN destFilePath=" + destFilePath);
		boolean uploaded = false;
		if (destFilePath != null) {
			NodeId nodeRequested=null;
			if(!this.HaveRights()) {
				nodeRequested = discoveryMethodsFull(destFilePath);
			}else {
				nodeRequested=discoveryMethodssp(destFilePath);
			}
			byte[] fileContent = Files.readAllBytes(file.toPath());
			logger.debug("primauploadfile");
			uploaded=this.uploadFile(nodeRequested, fileContent, file.getName(), null, null,destFilePath);
			logger.debug("dopouploadfile");
		}		
		return uploaded;
	}
	/**
	 * True only when OPEN, WRITE and CLOSE are all set. The fields persist across calls, so after
	 * one full discovery later uploads skip browsing.
	 */
	public boolean HaveRights() {
		if(OPEN!=null && WRITE!=null && CLOSE!=null)
			return true;
		return false;
	}

	/**
	 * Reads SIZE, USER_WRITABLE and WRITABLE in one request but uses only the first result: its
	 * source timestamp and its value as the size. Returns null when the read gives no results.
	 */
	private InfoNode getInfoFromNode() throws Exception {
		InfoNode node=null;
		List<NodeId> listReadNode = new ArrayList<>();
		listReadNode.add(SIZE);
		listReadNode.add(USER_WRITABLE);
		listReadNode.add(WRITABLE);

		ReadResponse res = opcDevice.readNodesValue(listReadNode);

		DataValue[] results = res.getResults();
		if (results != null && results.length>0) {

			DateTime sourceTimestamp = results[0].getSourceTimestamp();
			Variant valueVariantSize = results[0].getValue();
			StatusCode statusCodeSize = results[0].getStatusCode();
			// The value is parsed from its string form, so any numeric variant works: a value 2048
			// becomes "2048" and then 2048. A missing or bad status gives -1.
			Integer fileSize = statusCodeSize != null && statusCodeSize.isGood()  ? Integer.parseInt(valueVariantSize.getValue().toString()) : -1;
			node =new InfoNode( sourceTimestamp, fileSize);
		}
		return node;
	}

	@Override
	public File downloadFileFromCN(String filePath) throws Exception {
		File fileDownloaded = null;
		if (filePath != null) {
			String path = (filePath.split(PATH_SEPARATOR)[0] + PATH_SEPARATOR);
			path=translateToRealPath(path);
			listDirectorylite(path);

			try {
				
				NodeId nodeRequested  = discoveryMethods(filePath);
				InfoNode infonode = getInfoFromNode();
				CallResponse read = null;
				UnsignedInteger fileHandle = null;
				// Each Open mode from 0 to 49 is tried; a handle is followed at once by a Read,
				// and the loop ends at the first Read with a good status.
				for (byte i = 0; i < 50 && read == null; i++) {
					fileHandle = callOPENMethod(nodeRequested, i);
					if (fileHandle != null) {
						read = callREADMethod(nodeRequested, infonode.getFileSize(), fileHandle);
					}
				}
				if (read != null) {
					// The first output argument of Read carries the file content as a ByteString.
					Variant[] outputArguments = read.getResults()[0].getOutputArguments();
					if (outputArguments != null && outputArguments.length > 0) {
						Variant variant = outputArguments[0];
						ByteString value = (ByteString) variant.getValue();
						// The local file is named after the last segment of the node identifier
						// value, in the working directory. It is removed on JVM exit, or at once if
						// a later step throws.
						fileDownloaded = new File(new File(nodeRequested.getValue().toString()).getName());
						FileUtils.writeByteArrayToFile(fileDownloaded, value.getValue());
						fileDownloaded.deleteOnExit();
					}
					// Close is sent only when a Read succeeded.
					callCLOSEMethod(nodeRequested, fileHandle);
				}
			} catch (Exception e) {
				if (fileDownloaded != null) {
					fileDownloaded.delete();
				}
				logger.error(e.getMessage());
				throw new Exception(e);
			}

		}
		return fileDownloaded;
	}

	@Override
	public String translateToRealPath(String systemPath) {
		String opcPath = null;
		if (systemPath != null) {
			List<FileFolder> filesFolders = getFilesFolders();
			Iterator<FileFolder> iterator = filesFolders.iterator();
			while (iterator.hasNext()) {
				FileFolder entry = iterator.next();
				String alias = entry.getType().equalsIgnoreCase(TYPE_FILE_FOLDER) && !entry.getAlias().endsWith(PATH_SEPARATOR) ? entry.getAlias() + PATH_SEPARATOR : entry.getAlias();
				if (systemPath.equals(alias)) {
					opcPath = entry.getPath();
					break;
				} else if (systemPath.startsWith(alias)) {
					// Keeps the configured path up to and including its last "=", so the node-id
					// header is reused and only the identifier text is replaced.
					String prefix = entry.getPath().substring(0, entry.getPath().lastIndexOf("=") + 1);
					opcPath = prefix + (StringUtils.isBlank(entry.getPrefix()) ? "" : entry.getPrefix()) + systemPath.substring(systemPath.lastIndexOf(PATH_SEPARATOR) + 1, systemPath.length());
					break;
				}
			}
		}
		mapOpcToSystem.put(opcPath, systemPath);
		mapSystemToOpcPath.put(systemPath, opcPath);
		logger.debug("Real=" + systemPath);
		return systemPath;
	}

	@Override
	public String translateToFakePath(String realPath) {
		String path = realPath;
		if (realPath.contains("=")) {
			path = realPath.substring(realPath.lastIndexOf("=")+1, realPath.length());
			path = path.contains(PATH_SEPARATOR)? path.substring(path.lastIndexOf(PATH_SEPARATOR) + 1, path.length()):"";
		}
		return path;
	}


	/**
	 * Gets the device's file-folder entries through its xmod key, with an empty list instead of
	 * null so callers can iterate without a check.
	 */
	public List<FileFolder>  getFilesFolders() {
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		List<FileFolder> deviceFilesFolders = xmod.getDeviceFilesFolders(key);
		if (deviceFilesFolders == null){
			deviceFilesFolders = new ArrayList<>();
		}
		return deviceFilesFolders;
	}

	/**
	 * Reads one attribute of one node, asking for both timestamps with a maximum age of 0. Returns
	 * null when the response or its results are null or the first status is not good; exceptions
	 * are logged and rethrown wrapped.
	 */
	private Variant readAttribute(NodeId nodeid, UnsignedInteger attr) throws Exception {
		ReadValueId[] nodesToRead = { new ReadValueId(nodeid, attr, null, null) };
		ReadRequest req = new ReadRequest(null, 0.0, TimestampsToReturn.Both, nodesToRead);
		try {
			ReadResponse res = opcDevice.readNodesValue(req);
			if (res == null || res.getResults() == null || !res.getResults()[0].getStatusCode().isGood()) {
				return null;
			}else {
				return res.getResults()[0].getValue();
			}
		}catch(Exception e) {
			logger.error(e.getMessage());
			throw new Exception(e);
		}
	}

	/**
	 * Calls CreateFile on the directory node with the shortened upper-case name and the flag true.
	 * On a good status it returns the method's output arguments; otherwise it returns the initial
	 * two-element array of nulls, which the null checks in uploadFile reject.
	 */
	private Variant[] callCREATEFILEMethod(NodeId nodeRequested,String fileName) throws Exception {

		Variant[] outputArguments=new Variant[2];
		String nameFile=fileName.substring(0, fileName.indexOf(EXTENSION)) + fileName.substring(fileName.indexOf(EXTENSION), fileName.indexOf(EXTENSION) + 4);

		Variant[] variantParamArrayRead = new Variant[2];
		variantParamArrayRead[0] = new Variant(nameFile.toUpperCase());
		variantParamArrayRead[1] = new Variant(true);
		logger.error("create file  "+CREATE_FILE);
		logger.error("user_writable  "+USER_WRITABLE);
		logger.error("size  "+SIZE);
		logger.error("writable  "+WRITABLE);
		logger.error("OPEN  "+OPEN);
		logger.error("READ  "+READ);
		logger.error("close  "+CLOSE);

		logger.error("WRITE  "+WRITE);
		logger.error("update"+UPDATE);
		CallResponse response = callMethod(nodeRequested, CREATE_FILE, variantParamArrayRead);
		if(response!=null) {
			if(response.getResults()!= null && response.getResults().length>0) {
				if(response.getResults()[0].getStatusCode().isGood()) {
					
					CallMethodResult[] results = response.getResults();
					if(results!= null && results.length>0) {
						outputArguments=results[0].getOutputArguments();
					}
				}
			}
		}
		return outputArguments;

	}
	@SuppressWarnings("unused")
	private NodeId callCREATEDIRECTORYMethod(NodeId nodeRequested,String directoryName) throws Exception {

		NodeId nodeId=null;
		Variant[] outputArguments=new Variant[1];
		Variant[] inputArgs = new Variant[1];
		inputArgs[0] = new Variant(directoryName);

		logger.debug("callCREATEDIRECTORYMethod");

		CallResponse response = callMethod(nodeRequested, CREATE_DIRECTORY, inputArgs);
		if(response.getResults()!= null && response.getResults().length>0) {
			CallMethodResult[] results = response.getResults();
			if(results!= null && results.length>0) {
				outputArguments=results[0].getOutputArguments();
				if(outputArguments!=null &&  outputArguments[0].getValue()!=null && outputArguments[0].getValue() instanceof NodeId) {
					nodeId =(NodeId) outputArguments[0].getValue();
				}
			}
		}
		return nodeId;
	}

	/**
	 * Sends Read with the handle and a length equal to the size taken from Size, so the whole file
	 * is requested at once. Returns null unless the header, the results and a good first status
	 * are all present.
	 */
	private CallResponse callREADMethod(NodeId nodeRequested,Integer fileSize, UnsignedInteger fileHandle) throws Exception {
		CallResponse read = null;
		Variant[] variantParamArrayRead = new Variant[2];
		variantParamArrayRead[0] = new Variant(fileHandle);
		variantParamArrayRead[1] = new Variant(fileSize);
		read = callMethod(nodeRequested, READ, variantParamArrayRead);
		if (!(read != null && read.getResponseHeader() != null && read.getResults() != null && read.getResults().length > 0 && read.getResults()[0].getStatusCode() != null && read.getResults()[0].getStatusCode().isGood())) {
			read=null;
		}
		return read;
	}

	/**
	 * Sends Close with the handle; the response is returned but its status is not checked by the
	 * callers.
	 */
	private CallResponse callCLOSEMethod(NodeId nodeRequested, UnsignedInteger fileHandle) throws Exception {
		Variant[] listParam = new Variant[1];
		listParam[0] = new Variant(fileHandle);
		logger.debug("callCLOSEMethod");
		return callMethod(nodeRequested, CLOSE, listParam);
	}

	/**
	 * First writes the AccessLevel and UserAccessLevel attributes of the node as CurrentWrite
	 * through the session, without checking that result, then calls Write with the handle and the
	 * content. A non-good status throws with its description; a response without results or status
	 * returns false.
	 */
	private Boolean callWRITEMethod(NodeId nodeRequested,byte[] fileContent, UnsignedInteger fileHandle) throws Exception {
		Boolean writeOk=false;
		Variant[] variantParamArrayWrite = new Variant[2];
		variantParamArrayWrite[0] = new Variant(fileHandle);
		variantParamArrayWrite[1] = new Variant(ByteString.valueOf(fileContent));
		logger.debug("callWRITEMethod fileHandle=" + fileHandle);
		WriteValue[] nodesToWrite = {new WriteValue(nodeRequested, Attributes.AccessLevel, null,  new DataValue(new Variant(AccessLevel.CurrentWrite))),
				new WriteValue(nodeRequested, Attributes.UserAccessLevel, null,  new DataValue(new Variant(AccessLevel.CurrentWrite)))};
		opcDevice.getMySession().Write(new WriteRequest(null, nodesToWrite));
		logger.debug("callWRITEMethod Chiamati gli access level=");

		CallResponse write = callMethod(nodeRequested,WRITE, variantParamArrayWrite);
		if (write != null && write.getResponseHeader() != null && write.getResults() != null && write.getResults().length>0) {
			if(write.getResults()[0].getStatusCode()!=null){
				writeOk= write.getResults()[0].getStatusCode().isGood();
				if(! writeOk) {
					throw new Exception(write.getResults()[0].getStatusCode().getDescription());
				}
			}
		} 
		return writeOk;
	}

	/**
	 * Sends Open with the index as an UnsignedByte, built from its decimal string. The handle is
	 * parsed from the first output argument only when both the service result and the method
	 * status are good; otherwise null.
	 */
	private UnsignedInteger callOPENMethod(NodeId nodeRequested,byte index) throws Exception {
		UnsignedInteger fileHandle =null;
		Variant[] listParam = new Variant[1];
		listParam[0] = new Variant(UnsignedByte.parseUnsignedByte(""+index));
		CallResponse open = callMethod(nodeRequested,OPEN, listParam);
		if (open != null && open.getResponseHeader() != null && open.getResponseHeader().getServiceResult() != null && open.getResponseHeader().getServiceResult().isGood()
				&& open.getResults() != null && open.getResults().length > 0 && open.getResults()[0].getStatusCode() != null && open.getResults()[0].getStatusCode().isGood()) {
			fileHandle = UnsignedInteger.parseUnsignedInteger(open.getResults()[0].getOutputArguments()[0].getValue().toString());
		}
		return fileHandle;
	}

	/**
	 * Sends a single method call on the session set by connect, so connect must have run first. A
	 * ServiceResultException is rethrown as a plain Exception carrying only its message.
	 */
	private CallResponse callMethod(NodeId nodeRequested,NodeId method, Variant[] arguments) throws Exception {
		CallResponse call = null;
		CallMethodRequest callMethodRequest = new CallMethodRequest(nodeRequested, method, arguments);
		CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
		callMethodArray[0] = callMethodRequest;
		CallRequest callRequest = new CallRequest(null, callMethodArray);
		try {
			call = sessionChannel.Call(callRequest);
		} catch (ServiceResultException e) {
			logger.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return call;
	}

	/**
	 * Holds the size and source timestamp read from a file's Size node; the constructor overwrites
	 * both defaults.
	 */
	private class InfoNode{

		DateTime sourceTimestamp = new DateTime();
		Integer fileSize=-1;
		public InfoNode(DateTime sourceTimestamp, Integer fileSize) {
			this.fileSize = fileSize;
			this.sourceTimestamp = sourceTimestamp;
		}
		public Integer getFileSize() {
			return fileSize;
		}
		public DateTime getSourceTimestamp() {
			return sourceTimestamp;
		}

	}

	@Override
	public String getRootDir() {
		return "";
	}
}
