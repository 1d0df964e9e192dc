/*
 * Gives a device's part-program files a local-path view over an OPC UA connection, so that files
 * can be listed, read, written and deleted through the file object's Open, Read, Write, Close and
 * Delete methods. Configured aliases and directory listings fill two maps between local paths such
 * as "/DataFiles/A.MPF" and node id strings. The discovery methods resolve a mapped path to a
 * NodeId, browse its children and store the ids of its methods and properties in instance fields.
 * getInfoFromNode and the call*Method helpers then use those fields, so a path must be mapped and
 * discovered before any file operation on it. An instance has no synchronization, and files
 * discovered earlier can leave their ids in the shared fields.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.opcfoundation.ua.core.WriteValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one device id and holds mutable per-file state (the two maps and the
 * discovered method ids) across calls.
 */
public class IsacPPManager implements IPPManager{

	private final static Logger logger = LoggerFactory.getLogger(IsacPPManager.class);
	
	// Path separator
	private final static String PATH_SEPARATOR = "/";
	/**
	 * Compared case-insensitively with a FileFolder type in translateToRealPath; entries of this
	 * type get a trailing "/" added to their alias before matching.
	 */
	private static final String TYPE_FILE_FOLDER = "FOLDER";
	private static final String EXTENSION="."; 
	// Attributes of the node
	private NodeId SIZE=null;
	/**
	 * Node ids of the current file's Size, UserWritable and Writable children. They stay null
	 * until a discovery method finds them, and getInfoFromNode sends all three in one read.
	 */
	private NodeId USER_WRITABLE=null;
	private NodeId WRITABLE=null;
	
	// Methods
	private NodeId READ=null;
	/**
	 * Method node ids set from child browse names during discovery. They are only ever
	 * overwritten, so if the current file lacks a child, the id found for an earlier file stays in
	 * place.
	 */
	private NodeId OPEN=null;
	private NodeId CLOSE=null;
	private NodeId WRITE=null;
	private NodeId UPDATE=null;
	private NodeId CREATE_FILE=null;
	private NodeId CREATE_DIRECTORY=null;
	private NodeId DELETE=null;
	
    /**
     * Services looked up once from the registry: xcfg supplies the device configuration and the
     * xmod key, and xmod the configured files and folders.
     */
    private XcfgService xcfg;
    private XmodService xmod;
    private IsacDeviceManager isacDevice;
    private SessionChannel sessionChannel;
    private Device device;
    /**
     * Used only in the constructor, to decrypt the stored password.
     */
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    
    private String username;
    private String password;
    private String url;
    /**
     * Configuration flag passed unchanged to IsacDeviceManager when a new connection is created.
     */
    private boolean encrypted;
    
	/**
	 * mapOpcToSystem goes from a node id string to a local path, and mapSystemToOpcPath goes the
	 * other way, holding "ns=<index>;<type>=<id>" strings that getNodeIdFromPath parses. Most
	 * writers put both directions together; translateToRealPath can store a null node id string.
	 */
	private HashMap<String, String> mapOpcToSystem;
	private HashMap<String, String> mapSystemToOpcPath;

	
	/**
	 * Reads the connection settings once; later changes to the device configuration are not picked
	 * up by an existing instance.
	 */
	public IsacPPManager(int deviceId) {
		xcfg=WebLoggerRegistry.get(XcfgService.class);
		xmod=WebLoggerRegistry.get(XmodService.class);
		this.mapOpcToSystem = new HashMap<String, String>();
		this.mapSystemToOpcPath = new HashMap<String, String>();
		device = xcfg.getDevice(deviceId);	
		url = device.getConfig().getUrl();
    	username = device.getConfig().getUsername();
    	encrypted=device.getConfig().isEncrypted();
    	// An empty or null stored password becomes null instead of being passed to the decrypter.
    	password = (!StringUtils.isEmpty(device.getConfig().getPassword())) ? 
    			this.crypter.decrypt(device.getConfig().getPassword()) : null;
	}

	/**
	 * Reuses the IsacDeviceManager registered for this device id, so several managers for one
	 * device share a single connection. Otherwise it creates one and registers it. The discovery
	 * methods call this on every lookup, which also refreshes sessionChannel for callMethod.
	 */
	@Override
	public void connect() throws Exception {
		try{
			// A handler registered under this id by other code must be an IsacDeviceManager, or
			// the cast throws and the failure surfaces as ProtocolInitException.
			Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());	
			if (manager==null){
				isacDevice=new IsacDeviceManager(url,username,password,encrypted);
				DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), isacDevice);

			} else{
				isacDevice=(IsacDeviceManager)manager;
			}
			
			sessionChannel=isacDevice.getMySession();
			
			// This ProtocolInitException is thrown inside the try, so the catch below wraps it in
			// a second ProtocolInitException.
			if(this.isacDevice == null || this.sessionChannel == null)throw new ProtocolInitException("Device not connected!");
			
			} catch(Exception e){
				// Every failure, including a missing session, is logged and rethrown as
				// ProtocolInitException wrapping the original.
				logger.error(e.getMessage());
				throw new ProtocolInitException(e);
			}
	}

	/**
	 * Does nothing; the shared connection stays registered in DevicesHandlerRegistry.
	 */
	@Override
	public void disconnect() throws Exception  {
	}
	
	// Methods which manages the Nodes of the machine
	
	/*
	 * String of the path passed: ns=<namespaceindex>;<typeid>=<identifier> 
	 */

	public static NodeId getNodeIdFromPath(String pathS){
		// Example: "ns=2;s=/DataFiles/A.MPF" splits into "ns=2" and "s=/DataFiles/A.MPF", giving
		// namespace 2, type "s" and a string NodeId. "ns=0;i=85" gives a numeric NodeId. A null
		// input or a type other than "i" or "s" returns null.
		logger.debug("getNodeIdFromPath="+pathS);
		String type;
		String id;
		NodeId nodeRequested=null;
		if (pathS!=null){
			// Only the text between the first and second "=" of each part is used, so the id is
			// cut at any further "=" or ";".
			String[] split = pathS.split(";");
			String nameSpaceIndex=split[0].split("=")[1];
			// The namespace is read before this check, so an input without ";" returns null only
			// if its first part contains "=". Otherwise the index access throws.
			if (split.length<2)return null;
			type=split[1].split("=")[0];
			id=split[1].split("=")[1];
			if (type.equals("i")){
				nodeRequested= new NodeId(Integer.parseInt(nameSpaceIndex), Integer.parseInt(id));
			} else
				if (type.equals("s")){
					nodeRequested= new NodeId(Integer.parseInt(nameSpaceIndex), id);
				}
		}
		return nodeRequested;
	}
	
	// Methods which navigate the tree of the machine
	
	/*
	 * BrowseResult = browseDescription + continuationPoint + list<ReferenceDescription>
	 * ReferenceDescription = desc sui nodi
	 */

	private BrowseDescription[] browseDescriptionRequest(NodeId nodeRequested, BrowseDirection direction){
		// Always builds a one-element array for browseNodes. Forward returns a node's children,
		// and Inverse (used by deleteFile) returns the nodes that reference it. ResultMask ALL
		// fills browse name, node class and type definition, which the listing methods read.
		logger.debug("browseDescriptionRequest");
		BrowseDescription[] browseRequest = new BrowseDescription[1];
		BrowseDescription browse= new BrowseDescription();
		//The direction of the browse operation
		//Definisce se nella risposta devono essere restituite le reference del nodo indicato o le reference di cui è target.
		browse.setBrowseDirection(direction);
		//Browse all possible reference types and return in the response as result the descriptions of the target nodes.
		browse.setResultMask(BrowseResultMask.ALL);
		//The flag to indicate if the hierarchy of subtypes of the ReferenceType should be included in the results.
		browse.setIncludeSubtypes(true);
		//Navigo a partire dal nodeRequested
		browse.setNodeId(nodeRequested);
		browseRequest[0]=browse;
		return browseRequest;
	}

	/**
	 * Resolves the node for an already mapped path without browsing. An unmapped path gives
	 * getNodeIdFromPath(null), which returns null.
	 */
	private NodeId discoveryMethodssp(String filePath) throws Exception {
		this.connect();
		logger.debug("[discoveryMethodssp] filePath="+filePath);
		String opcPath=mapSystemToOpcPath.get(filePath);
		return getNodeIdFromPath(opcPath);
	}
		
	/**
	 * Lighter form of discovery that only looks for the Size child, so listDirectory can read a
	 * file size without reading a browse name per child. It returns the file node whether or not
	 * Size is found.
	 */
	private NodeId discoveryMethodsjustsize(String filePath) throws Exception {
	
		this.connect();
		
		logger.debug("[discoveryMethodsjustsize] filePath="+filePath);
		
		String opcPath=mapSystemToOpcPath.get(filePath);
		NodeId nodeRequested = getNodeIdFromPath(opcPath);
		
		// The path was never mapped, or its string could not be parsed; SIZE is left unchanged.
		if (nodeRequested==null){
			return null;
		}
		
		BrowseDescription[] browseRequest = this.browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
		try {
			BrowseResponse browseResponse = this.isacDevice.browseNodes(browseRequest);
			logger.debug("[discoveryMethodsjustsize] browseResponse="+browseResponse);
			if(browseResponse!=null && browseResponse.getResults() != null){
				for(int i=0;i<(browseResponse.getResults().length);i++){
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
					if(refNodes != null){
						for (int k=0;k<refNodes.length;k++){					
							ReferenceDescription nodeDesc=refNodes[k];						
							NodeId nodeId=null;
							
							try{
								// Rebuilds a local NodeId from the reference's expanded id; if
								// that fails, the exception is swallowed and the child is skipped.
								nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
							}catch(Exception e){
								
							}
							if (nodeId!=null){
								String value = nodeId.getValue().toString();
								// Matches ids whose value ends in "Size" and is longer than four
								// characters. The first match sets SIZE and ends the search; other
								// method fields are not touched.
								if (value != null && value.length() > 4 && nodeId.getValue().toString().subSequence(value.length() - 4, value.length()).equals("Size")) {
									SIZE = nodeId;
									return nodeRequested;
								}
							}
						}
					}
				}
			}
			// Reached when no child matched; SIZE keeps whatever an earlier file set.
			return nodeRequested;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}
	}
	
	/**
	 * Recursive discovery: browses the children of the mapped node and reads each child's
	 * BrowseName with a separate read. Known names set the method and property fields. Any other
	 * child is mapped and descended into, but only while HaveRights() is false, so the recursion
	 * stops once Open, Write and Close are all known. Each nested call runs connect again.
	 */
	private NodeId discoveryMethodsFull(String filePath) throws Exception {

		connect();
		
		logger.debug("[discoveryMethodsFull] filePath="+filePath);
		
		String opcPath=mapSystemToOpcPath.get(filePath);
		NodeId nodeRequested = getNodeIdFromPath(opcPath);
		
		BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
		
		try {
			BrowseResponse browseResponse = isacDevice.browseNodes(browseRequest);
		
			logger.debug("[discoveryMethodsFull] browseResponse="+browseResponse);
			if(browseResponse!=null && browseResponse.getResults() != null){
				for(int i=0;i<(browseResponse.getResults().length);i++){
					ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
					if(refNodes != null){
						for (int k=0;k<refNodes.length;k++){					
							ReferenceDescription nodeDesc=refNodes[k];						
							NodeId nodeId=null;
							
							try{
								nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
							}catch(Exception e){
								
							}
							if (nodeId!=null){
								// A failed read returns null, and that child is skipped silently.
								Variant browseName=this.readAttribute(nodeId, Attributes.BrowseName);
								if (browseName!=null && browseName.getValue()!=null){
										String nome=browseName.getValue().toString();
										// Drops a namespace prefix: "2:Open" gives "Open". With
										// more than one ":", only the text between the first and
										// second is kept.
										nome=nome.contains(":")?nome.split(":")[1]:nome;
										switch(nome){
										case "Close":
											this.CLOSE=nodeId;
											break;
										case "MimeType":								
											break;
										case "FileType":
											break;
										case "SetPosition":
											break;
										case "GetPosition":
											break;
										case "MoveOrCopy":
											break;
										case "Open":
											this.OPEN=nodeId;
											break;
										case "Read":
											this.READ=nodeId;
											break;
										case "Write":
											this.WRITE=nodeId;
											break;
										case "CreateFile":
											this.CREATE_FILE=nodeId;
											break;
										case "Delete":
											this.DELETE=nodeId;
											break;
										case "CreateDirectory":
											this.CREATE_DIRECTORY=nodeId;
											break;
										case "Update":
											this.UPDATE=nodeId;
											break;
										case "Size":
											this.SIZE=nodeId;
											break;
										case "UserWritable":
											this.USER_WRITABLE=nodeId;
											break;
										case "FolderType":
											break;
										case "OpenCount":
											break;
										case "Writable":
											this.WRITABLE=nodeId;
											break;
										default:
											// Unrecognised children count as nested containers;
											// their contents are searched only until Open, Write
											// and Close have all been found.
											if (!HaveRights()){
												// The child's id value becomes the local key, and
												// the node id string becomes the value, so the
												// recursive call below can find it through
												// mapSystemToOpcPath.
												this.mapSystemToOpcPath.put(nodeId.getValue().toString(), nodeId.toString());
											    this.mapOpcToSystem.put(nodeId.toString(), nodeId.getValue().toString());
											    this.discoveryMethodsFull(nodeId.getValue().toString());
											} 
										}
								}
							}
						}
					}
				}															
			}
			return nodeRequested;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}
	}
	
		/**
		 * Same handling of children as discoveryMethodsFull, except that at this top level every
		 * unrecognised child is mapped and searched whatever HaveRights() returns. Only the deeper
		 * levels handled by discoveryMethodsFull stop once the rights are found. Used before file
		 * operations to fill the method ids for the given path.
		 */
		private NodeId discoveryMethods(String filePath) throws Exception {

			connect();
			logger.debug("[discoveryMethods] filePath="+filePath);
			
			String opcPath=mapSystemToOpcPath.get(filePath);
			NodeId nodeRequested = getNodeIdFromPath(opcPath);

			BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Forward);
			try {
				BrowseResponse browseResponse = isacDevice.browseNodes(browseRequest);
				logger.debug("[discoveryMethods] browseResponse="+browseResponse);
				if(browseResponse!=null && browseResponse.getResults() != null){
					for(int i=0;i<(browseResponse.getResults().length);i++){
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if(refNodes != null){
							for (int k=0;k<refNodes.length;k++){					
								ReferenceDescription nodeDesc=refNodes[k];						
								NodeId nodeId=null;
								
								try{
									nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								}catch(Exception e){
									
								}
								if (nodeId!=null){
									Variant browseName=this.readAttribute(nodeId, Attributes.BrowseName);
									if (browseName!=null && browseName.getValue()!=null){
											String nome=browseName.getValue().toString();
											nome=nome.contains(":")?nome.split(":")[1]:nome;
											switch(nome){
											case "Close":
												this.CLOSE=nodeId;
												break;
											case "MimeType":								
												break;
											case "FileType":
												break;
											case "SetPosition":
												break;
											case "GetPosition":
												break;
											case "MoveOrCopy":
												break;
											case "Open":
												this.OPEN=nodeId;
												break;
											case "Read":
												this.READ=nodeId;
												break;
											case "Write":
												this.WRITE=nodeId;
												break;
											case "CreateFile":
												this.CREATE_FILE=nodeId;
												break;
											case "Delete":
												this.DELETE=nodeId;
												break;
											case "CreateDirectory":
												this.CREATE_DIRECTORY=nodeId;
												break;
											case "Update":
												this.UPDATE=nodeId;
												break;
											case "Size":
												this.SIZE=nodeId;
												break;
											case "UserWritable":
												this.USER_WRITABLE=nodeId;
												break;
											case "FolderType":
												break;
											case "OpenCount":
												break;
											case "Writable":
												this.WRITABLE=nodeId;
												break;
											default:
												// Unlike discoveryMethodsFull, no HaveRights() check
												// guards this branch.
												this.mapSystemToOpcPath.put(nodeId.getValue().toString(), nodeId.toString());
											    this.mapOpcToSystem.put(nodeId.toString(), nodeId.getValue().toString());
											    this.discoveryMethodsFull(nodeId.getValue().toString());
											}
									}
								}
							}
						}
					}															
				}
				return nodeRequested;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw new Exception(e);
			}
	}
	
	/**
	 * Calls the server's GiveUserAccess method on the Methods object in namespace 2, passing the
	 * user name and a fixed second string. It uses the session passed in, not this instance's.
	 * With a null session nothing is sent, and failures are only logged, so callers cannot tell
	 * whether access was granted.
	 */
	public void GiveUserAccess(String username,SessionChannel session){
		
		logger.debug("username "+username);
		logger.debug("session "+session);
		
		try{
			 CallMethodRequest callMethodRequest = null;
			 /// set argument
			 Variant[] listParam = new Variant[2];
				listParam[0] = new Variant(username);
				listParam[1] = new Variant("SinuWriteAll");
	
				// set method node id and object node id.
				NodeId objectId=NodeId.parseNodeId("ns=2;s=Methods");
				// Both ids are parsed from fixed strings, so the server must expose these exact
				// string identifiers in namespace 2.
				NodeId methodId=	NodeId.parseNodeId("ns=2;s=Methods/GiveUserAccess");
				
				callMethodRequest= new CallMethodRequest(objectId,methodId,listParam);
				CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
				callMethodArray[0] = callMethodRequest;	
	
				CallRequest callRequest = new CallRequest(null, callMethodArray);
				
			// The request is built even when the session is null; only the call is skipped.
			if(session!=null){
				logger.debug("prima della call ", callRequest);
				
				CallResponse cr=session.Call(callRequest);
				logger.debug(""+cr);
			}
			} catch(Exception e){
				// Errors, including a server-side failure, are logged and not propagated.
				logger.error(e.getMessage());
			}
	}
		
		/**
		 * Fills the path maps for the files directly under path and always returns an empty list.
		 * deleteFile uses it to make file paths resolvable. Keys are path+name, so path must end
		 * with "/": "/DataFiles/" and "A.MPF" give "/DataFiles/A.MPF".
		 */
		public List<PPMetadata> listDirectorylite(String path) throws Exception {
			logger.debug("listDirectory path="+path);
			logger.debug(""+ System.currentTimeMillis());
			
			List<PPMetadata> elements=new ArrayList<PPMetadata>();
			
			try {
				// path=/DataFiles/ 
				
				if (path!= null){
					// path must already be mapped, for example by translateToRealPath; an unmapped
					// path makes nodeRequested null before the browse.
					NodeId nodeRequested = (discoveryMethodssp(path));
					
					logger.debug(""+ System.currentTimeMillis());
			
					//Create the array of BrowseDescription objects
					BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested,BrowseDirection.Forward);
					
					BrowseResponse browseResponse = this.isacDevice.browseNodes(browseRequest);
					
					logger.debug(""+ System.currentTimeMillis());
					
					if(browseResponse!=null && browseResponse.getResults() != null){
						for(int i=0;i<(browseResponse.getResults().length);i++){
							logger.debug(i+"i_"+System.currentTimeMillis());
							ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
							if(refNodes != null){
								for (int k=0;k<refNodes.length;k++){
									logger.debug(k+"k_"+System.currentTimeMillis());
									ReferenceDescription nodeDesc=refNodes[k];
									
									/*
									 * NodeClass.getValue():
									 * Unspecified NodeClass = 0
									 * Object NodeClass = 1
									 * Variable NodeClass = 2
									 * Method NodeClass = 4
									 * ObjectType NodeClass = 8
									 * VariableType NodeClass = 16
									 * ReferenceType NodeClass = 32
									 * DataType NodeClass = 64
									 * View NodeClass = 128
									 */
									NodeClass nodeClass=nodeDesc.getNodeClass();
									
									NodeId nodeId=null;
									
									try{
										nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
									} catch(Exception e){
										
									}
									
									logger.debug(k+"kdopolaget_"+System.currentTimeMillis());

									// Only Object children are considered, so the Variable and
									// Method children of the directory itself are skipped.
									if (nodeId!=null && (nodeClass.getValue()==NodeClass.Object.getValue())){
										
										Boolean isFolder = false;
										
										// Type definition 61 (FolderType) marks a folder; only files are mapped
										ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
										if (typeDefinition != null && typeDefinition.getValue() != null){
											// A type definition with a non-numeric id makes
											// parseInt throw, and the outer catch then ends the
											// whole listing.
											Integer value=Integer.parseInt(typeDefinition.getValue().toString());
											isFolder = (value == 61);
										}
										if (!isFolder){
											String name = nodeDesc.getBrowseName().getName();
											String opcPath = nodeId.toString();
											// Overwrites any earlier mapping for the same local
											// path or node id string.
											mapSystemToOpcPath.put(path+name, opcPath);
											mapOpcToSystem.put(opcPath, path+name);
										}
									}
								}
							}
						}															
					}
				}
			} catch(Exception e) {
				logger.error("ListDirectory Exception="+e.getMessage());
				throw new Exception(e);
			}
			
			return elements;
		}
		
		/**
		 * Maps each file under path and returns its metadata, at the cost of one browse plus one
		 * three-value read per file. Size comes from discoveryMethodsjustsize followed by
		 * getInfoFromNode, and the last-modified time from the Size value's source timestamp.
		 */
		@Override
		public List<PPMetadata> listDirectory(String path) throws Exception {
			logger.debug("listDirectory path="+path);
			logger.debug(""+ System.currentTimeMillis());
			
			List<PPMetadata> elements=new ArrayList<PPMetadata>();
			
			try {
				// path=/DataFiles/ 
				
				if (path!= null){
					// The directory node comes only from the map, so the directory path must have
					// been registered first.
					NodeId nodeRequested = (discoveryMethodssp(path));
					
					logger.debug(""+ System.currentTimeMillis());
			
					//Create the array of BrowseDescription objects
					BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested,BrowseDirection.Forward);
					
					BrowseResponse browseResponse = this.isacDevice.browseNodes(browseRequest);
					
					logger.debug("subito dopo la browseNodes"+ System.currentTimeMillis());
					
					if(browseResponse!=null && browseResponse.getResults() != null){
						for(int i=0;i<(browseResponse.getResults().length);i++){
							logger.debug(i+"i_"+System.currentTimeMillis());
							ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
							if(refNodes != null){
								for (int k=0;k<refNodes.length;k++){
									logger.debug(k+"k_"+System.currentTimeMillis());
									ReferenceDescription nodeDesc=refNodes[k];
									
									/*
									 * NodeClass.getValue():
									 * Unspecified NodeClass = 0
									 * Object NodeClass = 1
									 * Variable NodeClass = 2
									 * Method NodeClass = 4
									 * ObjectType NodeClass = 8
									 * VariableType NodeClass = 16
									 * ReferenceType NodeClass = 32
									 * DataType NodeClass = 64
									 * View NodeClass = 128
									 */
									NodeClass nodeClass=nodeDesc.getNodeClass();
									
									NodeId nodeId=null;
									
									try{
										nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
									} catch(Exception e){
										
									}
									
									logger.debug(k+"kdopolaget_"+System.currentTimeMillis());

									if (nodeId!=null && (nodeClass.getValue()==NodeClass.Object.getValue())){
										
										Boolean isFolder = false;
										
										// Type definition 61 (FolderType) marks a folder; only files are listed
										ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
										if (typeDefinition != null && typeDefinition.getValue() != null){
											Integer value=Integer.parseInt(typeDefinition.getValue().toString());
											isFolder = (value == 61);
										}
										if (!isFolder){
											String name = nodeDesc.getBrowseName().getName();
											String opcPath = nodeId.toString();

											logger.debug(k+"kdoporeadattribute_"+System.currentTimeMillis());
											String description = "";

											// The mapping must exist before
											// discoveryMethodsjustsize below, because that method
											// looks the file up by path+name.
											mapSystemToOpcPath.put(path+name, opcPath);
											mapOpcToSystem.put(opcPath, path+name);

											logger.debug(k+"kprimadellainfofromnode_"+System.currentTimeMillis());

											// Only sets SIZE; if the file has no Size child, the
											// SIZE of a previously listed file is read instead.
											this.discoveryMethodsjustsize(path+name);
							
											// Its file size is -1 when the Size read status is not
											// good, and that -1 is reported unchanged.
											InfoNode infoFromNode = getInfoFromNode();
											
											// Defaults used when no result comes back: size 0 and
											// the current time as last-modified.
											Integer fileSize=0;
											Long lastModified = System.currentTimeMillis();
											
											if (infoFromNode != null){
												if (infoFromNode.getFileSize() != null) {
													fileSize = infoFromNode.getFileSize();
												} 
												
												DateTime sourceTimestamp = infoFromNode.getSourceTimestamp();
												if (sourceTimestamp != null) {
													lastModified = sourceTimestamp.getTimeInMillis(); 
												}
											}
											logger.debug(k+"kprimadellaadd_"+System.currentTimeMillis());
										
											// isFolder is always false here, so every entry is
											// marked as a file; the node id string serves as the
											// entry's path.
											elements.add(new PPMetadata(name, opcPath, description, !isFolder, Long.valueOf(fileSize), lastModified));
										
											logger.debug(k+"kdopolaadd_"+System.currentTimeMillis());
										}
									}
								}
							}
						}															
					}
				}
			} catch(Exception e) {
				logger.error("ListDirectory Exception="+e.getMessage());
				throw new Exception(e);
			}
			
			return elements;
		}
		
		/**
		 * Same listing as listDirectory, but full discovery runs on the directory and on each
		 * file, so the method ids (Open, Read and so on) are refreshed along with Size. Each file
		 * costs a browse plus one BrowseName read per child.
		 */
		public List<PPMetadata> listDirectoryfull(String path) throws Exception {
			logger.error("listDirectory path="+path);
			logger.error(""+ System.currentTimeMillis());
			
			List<PPMetadata> elements=new ArrayList<PPMetadata>();
			
			try {
				// path=/DataFiles/ 
				
				if (path!= null){
					// Also maps and searches the directory's unrecognised children before the
					// listing browse.
					NodeId nodeRequested = (discoveryMethods(path));
					
					logger.debug(""+ System.currentTimeMillis());
			
					//Create the array of BrowseDescription objects
					BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested,BrowseDirection.Forward);
					
					BrowseResponse browseResponse = this.isacDevice.browseNodes(browseRequest);
					
					logger.debug(""+ System.currentTimeMillis());

					if(browseResponse!=null && browseResponse.getResults() != null){
						for(int i=0;i<(browseResponse.getResults().length);i++){
							logger.debug(i+"i_"+System.currentTimeMillis());

							ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
							if(refNodes != null){
								for (int k=0;k<refNodes.length;k++){
									logger.debug(k+"k_"+System.currentTimeMillis());
									ReferenceDescription nodeDesc=refNodes[k];
									
									/*
									 * NodeClass.getValue():
									 * Unspecified NodeClass = 0
									 * Object NodeClass = 1
									 * Variable NodeClass = 2
									 * Method NodeClass = 4
									 * ObjectType NodeClass = 8
									 * VariableType NodeClass = 16
									 * ReferenceType NodeClass = 32
									 * DataType NodeClass = 64
									 * View NodeClass = 128
									 */
									NodeClass nodeClass=nodeDesc.getNodeClass();
									
									NodeId nodeId=null;
									
									try{
										nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
									} catch(Exception e){
										
									}
									
									logger.debug(k+"kdopolaget_"+System.currentTimeMillis());

									if (nodeId!=null && (nodeClass.getValue()==NodeClass.Object.getValue())){
										
										Boolean isFolder = false;
										
										// Type definition 61 (FolderType) marks a folder; only files are listed
										ExpandedNodeId typeDefinition = nodeDesc.getTypeDefinition();
										if (typeDefinition != null && typeDefinition.getValue() != null){
											Integer value=Integer.parseInt(typeDefinition.getValue().toString());
											isFolder = (value == 61);
										}
										if (!isFolder){
											String name = nodeDesc.getBrowseName().getName();
											String opcPath = nodeId.toString();
											String description = "";
											
											mapSystemToOpcPath.put(path+name, opcPath);
											mapOpcToSystem.put(opcPath, path+name);

											logger.debug(k+"kprimadellainfofromnode_"+System.currentTimeMillis());

											// Refreshes SIZE and the method ids for this file
											// before getInfoFromNode reads the size.
											this.discoveryMethods(path+name);
							
											InfoNode infoFromNode = getInfoFromNode();
											
											Integer fileSize=0;
											Long lastModified = System.currentTimeMillis();
											
											if (infoFromNode != null){
												if (infoFromNode.getFileSize() != null) {
													fileSize = infoFromNode.getFileSize();
												} 
												
												DateTime sourceTimestamp = infoFromNode.getSourceTimestamp();
												if (sourceTimestamp != null) {
													lastModified = sourceTimestamp.getTimeInMillis(); 
												}
											}
											logger.debug(k+"kprimadellaadd_"+System.currentTimeMillis());
											
											elements.add(new PPMetadata(name, opcPath, description, !isFolder, Long.valueOf(fileSize), lastModified));
										
											logger.debug(k+"kdopolaadd_"+System.currentTimeMillis());
										}
									}
								}
							}
						}															
					}
				}
			} catch(Exception e) {
				logger.error("ListDirectory Exception="+e.getMessage());
				throw new Exception(e);
			}
			
			return elements;
		}

	/**
	 * Returns {size, last-modified millis} for an already mapped file. Both values are null when
	 * the read returns no results, and the size is -1 when the Size status is not good.
	 */
	public Long[] getSizeAndLastModified(String pathFile) throws Exception {
		Long[] ret = new Long[2];

		// Discover the methods/properties we'll use
		discoveryMethods(pathFile);

		// Read data from the machine
		InfoNode infoFromNode = getInfoFromNode();
		// getFileSize is never null here, because getInfoFromNode always passes a non-null
		// Integer.
		ret[0] = (infoFromNode!=null)?new Long(infoFromNode.getFileSize()):null;
		ret[1] = (infoFromNode!=null && infoFromNode.getSourceTimestamp()!=null)?infoFromNode.getSourceTimestamp().getTimeInMillis():null;

		return ret;
	}
		
	@Override
	public boolean createSubDirectory(String parentDir, String newDir){
		//TODO: aggiungere logica
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		//TODO: aggiungere logica
		return false;
	}
	
	/**
	 * Deletes a file by calling DELETE on a node that references it (found by an inverse browse),
	 * passing the file's node id as the argument. It stops at the first good status. If the browse
	 * returns no results, it reports success without calling DELETE.
	 */
	@Override
	public boolean deleteFile(String filePath) throws Exception {

		logger.debug("deleteFile filePath="+filePath);

		boolean deleted=false;
		if (filePath!=null){
			
			try{

				// Captured before the mappings are refreshed, so the entry removed later is the
				// one that existed on entry.
				String opcPath=mapSystemToOpcPath.get(filePath);
				
				// Uses only the first path segment: "usersettings/QUEUE.XML" gives
				// "usersettings/", while "/DataFiles/A.MPF" gives "/", because the text before the
				// leading "/" is empty.
				String path=filePath.split("/")[0]+"/";

				//translate path to have readed stuff
				path=this.translateToRealPath(path);
				
				//read opcpath and set it
				this.listDirectorylite(path);
				
				// Resolves the file node and fills DELETE; the path must have been mapped by the
				// listing above.
				NodeId nodeRequested = discoveryMethods(filePath);
				
				// The mappings are removed before DELETE is called, so they are gone even when the
				// call fails.
				this.mapSystemToOpcPath.remove(filePath);
	
				this.mapOpcToSystem.remove(opcPath);
				
				// Inverse browse returns the nodes that hold references to the file, for example
				// its containing folder.
				BrowseDescription[] browseRequest = browseDescriptionRequest(nodeRequested, BrowseDirection.Inverse);		
				BrowseResponse browseResponse = this.isacDevice.browseNodes(browseRequest);
				if(browseResponse!=null && browseResponse.getResults() != null){
					for(int i=0;i<(browseResponse.getResults().length)&&!deleted;i++){
						ReferenceDescription[] refNodes = browseResponse.getResults()[i].getReferences();
						if(refNodes != null){
							for (int k=0;k<refNodes.length && !deleted;k++){					
								ReferenceDescription nodeDesc=refNodes[k];
								NodeId nodeId=null;
								
								try{
									nodeId = NodeId.get(nodeDesc.getNodeId().getIdType(), nodeDesc.getNodeId().getNamespaceIndex(), nodeDesc.getNodeId().getValue());
								}catch(Exception e){
									
								}
								if (nodeId!=null){
									logger.debug("[DeleteFile] chiamo la DELETE del nodo");
									CallResponse response;
									Variant[] paramDelete = new Variant[1];
									// The argument is the file node, while the call target is each
									// referencing node in turn.
									paramDelete[0] = new Variant(nodeRequested);
									
									// The referencing node's own mapping is also dropped before
									// the call, so a folder path may need to be registered again
									// afterwards.
									String key = this.mapOpcToSystem.get(nodeId.toString());
									
									this.mapSystemToOpcPath.remove(key);
									
									this.mapOpcToSystem.remove(nodeId.toString());
									
									// Uses the DELETE id from the last discovery, which came from
									// the file's children, not from the referencing node's.
									response = this.callMethod(nodeId, this.DELETE, paramDelete);
									
									logger.debug("[DeleteFile] callDELETEMethod del nodo eseguita!");
									logger.debug("[DeleteFile] response="+response);
									// Only a good status on the first result counts as deleted;
									// any other outcome moves on to the next referencing node.
									if (response != null && response.getResponseHeader() != null && response.getResults() != null && response.getResults().length > 0 && response.getResults()[0].getStatusCode() != null && response.getResults()[0].getStatusCode().isGood()) {
										logger.debug("[DeleteFile] Rimosso!");
										deleted = true;
									}
								}
							}
						}												
					}
				}else{
					//Il delete va a buon fine se non ha trovato il nodo da eliminare
					logger.debug("Rimosso con successo!");
					deleted = true;
				}
			}catch (Exception e) {
				logger.error(e.getMessage());
				throw new Exception(e);
			}
		}
	return deleted;
	}


	/**
	 * Downloads a file by first registering its directory, listing it to map the file, and
	 * discovering the file's Open/Read/Close ids and Size. It then opens the file, reads Size
	 * bytes in a single Read call and writes them under the working directory. The local file is
	 * removed on failure or at JVM exit.
	 */
	@Override
	public File downloadFileFromCN(String filePath) throws Exception { //si fa riferimento alle nodeId se abbiamo una mappa
		 
		 File fileDownloaded=null;
		
		   // Same first-segment rule as deleteFile: "usersettings/QUEUE.XML" gives
		   // "usersettings/".
		   String path=filePath.split("/")[0]+"/";
		   
		   logger.debug("sono entrato nella downloadFileFromCn"+filePath);
		   logger.debug("il path prima della translatetoRealPath è "+filePath);


		   //translate path to have readed stuff
		   path=this.translateToRealPath(path);
			logger.debug("il path dopo la translatetoRealPath è "+filePath);

		   //read opcpath and set it
		   this.listDirectory(path);
		   // The full listing with sizes has run here, not listDirectorylite.
		   logger.debug("dopo la listdirectorylite ");

		  
			 if (filePath!=null){
				
				 try{
					 
					 	logger.debug("prima della discovery methods");
						// Refreshes OPEN, READ, CLOSE and SIZE for this file before the open and
						// the read.
						NodeId nodeRequested = (discoveryMethods(filePath));

						logger.debug("dopo la discovery methods");

						InfoNode infonode=this.getInfoFromNode();

						logger.debug("dopo getInfofromNode");

						CallResponse read = null;
					 
					 	UnsignedInteger fileHandle = null;
						// Open mode byte passed as-is to the server's Open method; the same value
						// is used for uploads.
						byte index=120;
					 	
					 //eseguo l'apertura del nodo
					 	fileHandle = this.callOPENMethod(nodeRequested, index);
					 try{
					 
					 if (fileHandle != null){
						 // Eseguo la lettura del nodo
						 logger.debug("prima della callreadmethod con "+nodeRequested+" "+infonode.getFileSize()+""+fileHandle);
						 // The whole file is requested in one Read call, with the byte count taken
						 // from the Size value read just above.
						 read = this.callREADMethod(nodeRequested, infonode.getFileSize(), fileHandle);
						 logger.debug("dopo la callreadmethod");
					}
					
					 if (read != null){
						 logger.debug("prima della getresults");

						 Variant[] outputArguments = read.getResults()[0].getOutputArguments();
						 	if (outputArguments != null && outputArguments.length > 0) {
						 		Variant variant = outputArguments[0];
								logger.debug("prima della getvalue");

						 		// The first output argument must be a ByteString; a different type
						 		// makes this cast throw.
						 		ByteString value = (ByteString) variant.getValue();
						 		logger.debug("istanzio nuovo file");

						 		// The local name is the node id value, resolved under the working
						 		// directory; a name that leaves that directory throws.
						 		fileDownloaded = resolveLocalFile(nodeRequested.getValue().toString());
						 		logger.debug("prima della scrittura");

						 		FileUtils.writeByteArrayToFile(fileDownloaded, value.getValue());
						 		// The returned file is temporary: the caller must copy or use it
						 		// before the JVM exits.
						 		fileDownloaded.deleteOnExit();
						 	}
				 }
					 } finally {
						 // The close runs even when the read or the local write fails, but only if
						 // Open returned a handle.
						 if (fileHandle != null){
							 callCLOSEMethod(nodeRequested, fileHandle);
						 }
					 }
			}catch(Exception e){
					 // A partly written local file is removed before the exception is rethrown.
					 if (fileDownloaded != null){
						fileDownloaded.delete();
					}
				logger.error(e.getMessage());
				throw new Exception(e);
			}
		}

    return fileDownloaded;
}
	
	/**
	 * Reads the whole local file into memory and writes it in one Write call, between Open and
	 * Close. The target is the node mapped under "usersettings/QUEUE.XML", which must already be
	 * registered. Returns false when that node is not resolved or Open returns no handle.
	 */
	@Override
	public boolean uploadFileToCN(File file,String destFilePath) throws Exception{		
		logger.debug("uploadFileToCN destFilePath="+destFilePath);
		boolean uploaded=false;
		
		// Discovery also fills OPEN, WRITE and CLOSE for this node.
		NodeId nodeRequested = (discoveryMethods("usersettings/QUEUE.XML"));
		if (nodeRequested!=null){
			// Read before the open, so a missing local file throws without opening anything on the
			// machine.
			byte[] fileContent = Files.readAllBytes(file.toPath());
			UnsignedInteger fileHandle;
			byte index=120;
			
			logger.debug("eseguo la callOPENMethod "+nodeRequested+ "con namespaceindex " + nodeRequested.getNamespaceIndex() + " e di indice " + index);
			fileHandle = callOPENMethod(nodeRequested, index);
			 
			logger.debug("dopolaopen");
			
			if (fileHandle != null){
				logger.debug("eseguo la callWRITEMethod "+nodeRequested+"con namespaceindex "+nodeRequested.getNamespaceIndex()+"file content "+ fileContent+"fileHandle "+fileHandle);
				try {
					uploaded = callWRITEMethod(nodeRequested, fileContent, fileHandle);
					logger.debug("write eseguita con successo");
				} finally {
					// Close always follows a successful Open, even when callWRITEMethod throws on
					// a bad status.
					callCLOSEMethod(nodeRequested, fileHandle);
					logger.debug("close eseguita con successo");
				}

			}
		}
		return uploaded;
	}
	
	/**
	 * Writes fileContent to fileNode with Open, Write and Close. Before that, it runs discovery on
	 * the "usersettings/QUEUE.XML" mapping to fill the method ids. The fileHandle argument is
	 * replaced by the handle that Open returns here.
	 */
	public boolean uploadFile(NodeId nodeRequested, byte[] fileContent, String fileName, NodeId fileNode, UnsignedInteger fileHandle, String destFilePath) throws Exception { //si fa riferimento alle nodeId se abbiamo una mappa
		 		
		Boolean writeOk = false;
		
		logger.error("[uploadFileToCN] destFilePath="+destFilePath);
		
		try{
			logger.error("prima della browsedescription");
			
			// The discovered node only refreshes the method ids; the open, write and close calls
			// below target fileNode.
			nodeRequested = (discoveryMethods("usersettings/QUEUE.XML"));
	 		 
	 		logger.debug("dopo la discovery methods");
	
			logger.debug("dopo getInfofromNode");

		    byte index=120;
			
			// Eseguo l'apertura del nodo
			fileHandle = this.callOPENMethod(fileNode, index);
			 
			// When Open returns no handle, nothing is written and false is returned.
			if (fileHandle != null){
			// Eseguo l'operazione di scrittura del nodo
				
			try {
				writeOk = this.callWRITEMethod(fileNode, fileContent, fileHandle);
			} finally {
				this.callCLOSEMethod(fileNode, fileHandle);
			}
			}
		}catch(Exception e){
			logger.error("ERROR= "+e);
			throw new Exception(e); 
		}
		return writeOk;
	}
	
	/**
	 * True once Open, Write and Close have all been discovered; discoveryMethodsFull uses it to
	 * stop descending into unrecognised children.
	 */
	public boolean HaveRights(){
		if (OPEN!=null && WRITE!=null && CLOSE!=null){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Reads Size, UserWritable and Writable in one request, but uses only the first result. It
	 * returns null when there are no results; otherwise it returns the Size value's source
	 * timestamp and the size, which is -1 unless the status is good.
	 */
	private InfoNode getInfoFromNode() throws Exception {
		InfoNode node=null;
		List<NodeId> listReadNode = new ArrayList<NodeId>();
		// Order matters: the code treats results[0] as the Size value.
		listReadNode.add(SIZE);
		listReadNode.add(USER_WRITABLE);
		listReadNode.add(WRITABLE);
		ReadResponse res = this.isacDevice.readNodesValue(listReadNode);
		DataValue[] results = res.getResults();
		if(results != null && results.length > 0){
			// The last-modified time that callers report is the source timestamp of the Size
			// value.
			DateTime sourceTimestamp = results[0].getSourceTimestamp();
			Variant valueVariantSize=results[0].getValue();
			StatusCode statusCodeSize=results[0].getStatusCode();
			Integer fileSize=-1;
			if (statusCodeSize!=null && statusCodeSize.isGood()){
				// Parses the value's text form, for example a value of 2048 gives "2048" and then
				// 2048. A value outside the int range makes parseInt throw.
				fileSize = Integer.parseInt(valueVariantSize.getValue().toString());
			}
			node = new InfoNode(sourceTimestamp, fileSize);
		}	
		return node;
	}
	
	/**
	 * Holder for the size and timestamp returned by getInfoFromNode; the constructor replaces both
	 * field defaults.
	 */
	private class InfoNode{
		DateTime sourceTimestamp = new DateTime();
		Integer fileSize = -1;
				
		public InfoNode(DateTime sourceTimestamp, Integer fileSize){
			this.fileSize = fileSize;
			this.sourceTimestamp = sourceTimestamp;
		}
		
		public Integer getFileSize(){
			return this.fileSize;
		}
		public DateTime getSourceTimestamp(){
			return this.sourceTimestamp;
		}
	}

	@Override
	public String getRootDir() {
		//TODO: eliminare il metodo
		return "";
	}

	/**
	 * Returns systemPath unchanged; its effect is to store a mapping between systemPath and a node
	 * id string built from the configured files and folders. Entries are checked in list order,
	 * and the first entry whose alias equals systemPath or prefixes it wins. With no match, a null
	 * node id string is stored for systemPath.
	 */
	@Override
	public String translateToRealPath(String systemPath){
	
		String opcPath=null;
		if(systemPath!=null)
			
			for (FileFolder entry: this.getFilesFolders()){
				String alias=null;
				// A folder alias "DATA" is compared as "DATA/", so "DATA/" matches exactly and
				// "DATA/A.MPF" matches as a prefix.
				if (entry.getType().equalsIgnoreCase(TYPE_FILE_FOLDER) && (!entry.getAlias().endsWith("/"))){
					alias=entry.getAlias()+"/";
				}else{
					alias=entry.getAlias();
				}
				// Exact match: the entry's own path is the node id string.
				if(systemPath.equals(alias)){
					opcPath=entry.getPath();
					break;
				}
				else{
					if (systemPath.startsWith(alias)){
						// Prefix match: keeps the entry path up to and including its last "=",
						// then appends the optional prefix and the last segment of systemPath.
						// Example: path "ns=2;s=/DataFiles", prefix "/DataFiles/", systemPath
						// "DATA/A.MPF" gives "ns=2;s=/DataFiles/A.MPF".
						String pathNodeId=entry.getPath().substring(0,entry.getPath().lastIndexOf("=")+1);
						opcPath=pathNodeId+(StringUtils.isBlank(entry.getPrefix()) ? "" : entry.getPrefix())+systemPath.substring(systemPath.lastIndexOf("/")+1,systemPath.length());
						break;
					}
				}
			}	
		// HashMap accepts the null key stored here when no entry matched.
		this.mapOpcToSystem.put(opcPath, systemPath);
		this.mapSystemToOpcPath.put(systemPath, opcPath);
		logger.debug("Real="+systemPath);
		return systemPath;
	}

	/**
	 * Turns a node id string back into a bare file name: the text after the last "=", then the
	 * segment after its last "/". Example: "ns=2;s=/DataFiles/A.MPF" gives "A.MPF", "ns=2;s=A.MPF"
	 * gives "" and a string without "=" is returned unchanged.
	 */
	@Override
	public String translateToFakePath(String realPath) {
		String path=realPath;
		if(realPath.contains("=")){
			path=realPath.substring(realPath.lastIndexOf("=")+1, realPath.length());
			path=path.contains("/")?path.substring(path.lastIndexOf("/")+1, path.length()):"";
		}
		return path;
	}
	
	/**
	 * Read all the file/folder configured for the device
	 * @return the configured files and folders, never null
	 */
	public List<FileFolder> getFilesFolders() {
		// Looked up again on each call; translateToRealPath iterates the result in order, so list
		// order decides which alias matches first.
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		List<FileFolder> deviceFilesFolders = xmod.getDeviceFilesFolders(key);
		if (deviceFilesFolders==null){
			deviceFilesFolders=new ArrayList<FileFolder>();
		}
		return deviceFilesFolders;
	}
	
	/******** Aux method ********/
	
	private static File resolveLocalFile(String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the containment check.
		File base = new File("").getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		// Rejects the base itself and anything outside it: "../x" throws, and "/DataFiles/A.MPF"
		// resolves to DataFiles/A.MPF under the working directory.
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid local file name: " + name);
		}
		return target;
	}
	
	/**
	 * Reads one attribute of one node and returns its value only on a good status. A bad status,
	 * an empty result array or any exception (which is logged) gives null.
	 */
	private Variant readAttribute(NodeId nodeid, UnsignedInteger attr) throws Exception {
		ReadValueId[] nodesToRead={new ReadValueId(nodeid, attr, null, null)};
		// A max age of 0 asks the server for a current value instead of a cached one.
		ReadRequest req=new ReadRequest(null, 0D, TimestampsToReturn.Both, nodesToRead);
		try {
			ReadResponse res = this.isacDevice.readNodesValue(req);
			// An empty result array throws here, and the catch below turns that into null.
			if (res!=null && res.getResults()!=null && res.getResults()[0].getStatusCode().isGood())
				return res.getResults()[0].getValue();
			else
				return null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/****** Methods of the file system ***********/
	
	private Variant[] callCREATEFILEMethod(NodeId nodeRequested, String fileName) throws Exception {
		// Calls CREATE_FILE on nodeRequested with the trimmed upper-case name and true. It returns
		// the call's output arguments on a good status, otherwise a two-element array of nulls.
		CallResponse response;
		Variant[] outputArguments = new Variant[2];
		
		// Keeps the text before the first "." plus the dot and the next three characters:
		// "queue.xml.bak" gives "QUEUE.XML" after upper-casing. A name without a dot, or with
		// fewer than three characters after it, makes substring throw.
		String nameFile=fileName.substring(0,fileName.indexOf("."))+fileName.substring(fileName.indexOf("."),fileName.indexOf(".")+4);
		//create a variant array object: file name and a boolean flag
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
		
		// Uses the CREATE_FILE id from the last discovery.
		response = this.callMethod(nodeRequested, this.CREATE_FILE, variantParamArrayRead);
		
		if (response != null && response.getResults() != null && response.getResults().length > 0 && response.getResults()[0].getStatusCode().isGood()) {
			CallMethodResult[] results = response.getResults();
			if (results != null && results.length > 0){
				outputArguments= results[0].getOutputArguments();
			}
		}
		// Callers get non-null arguments only from a good call, so they can check the first
		// element for null.
		return outputArguments;
	}
	
	/**
	 * Calls CREATE_DIRECTORY with the directory name and returns the new node's id when the first
	 * output argument is a NodeId, otherwise null.
	 */
	private NodeId callCREATEDIRECTORYMethod(NodeId nodeRequested, String directoryName) throws Exception {
		CallResponse response;
		NodeId nodeId = null;											

		Variant[] outputArguments = new Variant[1];
		Variant[] inputArgs = new Variant[1];
		inputArgs[0] = new Variant(directoryName);
		logger.debug("callCREATEDIRECTORYMethod");														
		response = this.callMethod(nodeRequested, this.CREATE_DIRECTORY, inputArgs);
		if (response.getResults() != null && response.getResults().length > 0) {
			CallMethodResult[] results = response.getResults();
			if (results != null && results.length > 0){
				outputArguments= results[0].getOutputArguments();
				// Any other output type, or a missing output, gives a null result.
				if (outputArguments != null && outputArguments[0].getValue() != null && outputArguments[0].getValue() instanceof NodeId) {
					nodeId = (NodeId)outputArguments[0].getValue();
				}
			}
		}
		return nodeId;
	}
	
	/**
	 * Calls READ with the handle and the byte count, and returns the response only when the first
	 * result has a good status, otherwise null. The read data is the first output argument of that
	 * result.
	 */
	private CallResponse callREADMethod(NodeId nodeRequested, Integer fileSize, UnsignedInteger fileHandle) throws Exception {
		CallResponse read = null;
		//create a variant array object: file handle and number of bytes to read
		Variant[] variantParamArrayRead = new Variant[2];
		variantParamArrayRead[0] = new Variant(fileHandle);
		variantParamArrayRead[1] = new Variant(fileSize);
		
		read = this.callMethod(nodeRequested, this.READ, variantParamArrayRead);
		// Any missing header, missing result or non-good status collapses to null, so callers
		// cannot tell the cases apart.
		if (read == null || read.getResponseHeader() == null || read.getResults() == null || read.getResults().length <= 0 || read.getResults()[0].getStatusCode() == null || !read.getResults()[0].getStatusCode().isGood()){
			read = null ;
		}
		return read;
	}
	
	/**
	 * Calls CLOSE with the handle and returns the raw response; its status is not checked here.
	 */
	private CallResponse callCLOSEMethod(NodeId nodeRequested, UnsignedInteger fileHandle) throws Exception {
		CallResponse response;
		Variant[] listParam = new Variant[1];
		listParam[0] = new Variant(fileHandle);
		logger.debug("callCLOSEMethod");
		// Uses the CLOSE id from the last discovery, so it must belong to the file that was
		// opened.
		response = this.callMethod(nodeRequested, this.CLOSE, listParam);
		return response;
	}
	
	/**
	 * Calls WRITE with the handle and the whole buffer as one ByteString. It returns true on a
	 * good status and throws with the status description on a bad one. It returns false only when
	 * the response lacks a header, results or a status.
	 */
	private Boolean callWRITEMethod(NodeId nodeRequested, byte[] fileContent, UnsignedInteger fileHandle) throws Exception {
		CallResponse write;
		Boolean writeOk = false;
		//create a variant array object: file handle and data
		Variant[] variantParamArrayWrite = new Variant[2];
		variantParamArrayWrite[0] = new Variant(fileHandle);
		variantParamArrayWrite[1] = new Variant(ByteString.valueOf(fileContent));// il secondo parametro contiene i dati a partire dal buffer di input
		logger.debug("callWRITEMethod fileHandle="+fileHandle);
		logger.debug("noderequested= "+nodeRequested);

		logger.debug("bytecontent "+fileContent );

		WriteValue[] nodesToWrite={new WriteValue(nodeRequested, Attributes.AccessLevel, null, new DataValue(new Variant(AccessLevel.CurrentWrite))),
						new WriteValue(nodeRequested, Attributes.UserAccessLevel, null, new DataValue(new Variant(AccessLevel.CurrentWrite)))
		};
		logger.debug("callWRITEMethod Chiamati gli access level=");

		write = this.callMethod(nodeRequested, this.WRITE, variantParamArrayWrite);							
		// Every condition here must hold before the status is examined at all.
		if (write != null && write.getResponseHeader() != null && write.getResults() != null && write.getResults().length > 0 && write.getResults()[0].getStatusCode() != null){
			writeOk = write.getResults()[0].getStatusCode().isGood();
			if (!writeOk){
				// The thrown message is the status description, so callers see an exception
				// instead of false for a rejected write.
				throw new Exception(write.getResults()[0].getStatusCode().getDescription());
			}
		}	
		return writeOk;
	}
	
	/**
	 * Calls OPEN with the mode byte and returns the file handle that Read, Write and Close need.
	 * It returns null when the service result or the call status is not good, or when the handle
	 * cannot be parsed.
	 */
	private UnsignedInteger callOPENMethod(NodeId nodeRequested, byte index) throws Exception {
		CallResponse open;
		UnsignedInteger fileHandle = null;
		Variant[] listParam = new Variant[1];
		logger.error("noderequested "+nodeRequested+"index "+index);
		// The byte goes through its decimal string form into an UnsignedByte; 120 gives "120".
		listParam[0] = new Variant(UnsignedByte.parseUnsignedByte(""+index));
		logger.error("listparam[0] "+listParam[0]);
		open = this.callMethod(nodeRequested, this.OPEN, listParam);
		logger.error("call method eseguita");
		
		try{
		// Both the service-level result and the per-call status must be good before the output is
		// read.
		if (open != null && open.getResponseHeader() != null && open.getResponseHeader().getServiceResult() != null && open.getResponseHeader().getServiceResult().isGood() && open.getResults() != null && open.getResults().length > 0 && open.getResults()[0].getStatusCode() != null && open.getResults()[0].getStatusCode().isGood()) {
			logger.error("il risultato della open è: "+open.getResults()[0].getOutputArguments()[0].getValue().toString());
			// The handle is parsed from the text of the first output argument, for example "7"
			// gives UnsignedInteger 7.
			fileHandle = UnsignedInteger.parseUnsignedInteger(open.getResults()[0].getOutputArguments()[0].getValue().toString());
		}
		return fileHandle;
		}catch (Exception e) {
			// Failures while reading the output are logged and turned into a null handle;
			// exceptions from callMethod above propagate.
			logger.error(e.getMessage());
			return null;
		}
	}
	
	
   /**
    * Calls a specific method
    * @param nodeRequested NodeId of the method's owner
    * @param method NodeId of the method to call
    * @param arguments Input arguments for the method, must be conform to the
    * declared fields for this method
    * @return the response of the call
    * @throws Exception if the service call fails
    */
	private CallResponse callMethod(NodeId nodeRequested, NodeId method, Variant[] arguments) throws Exception {
		// Sends one CallMethodRequest over sessionChannel, which connect sets. Before connect has
		// run, the field is null and the call throws a NullPointerException that the catch below
		// does not handle.
		CallResponse call=null;
		CallMethodRequest callMethodRequest=null;
		callMethodRequest = new CallMethodRequest(nodeRequested, method, arguments);
		CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
		callMethodArray[0] = callMethodRequest;	
		CallRequest callRequest = new CallRequest(null, callMethodArray);
		try {
			// Only ServiceResultException is caught; it is rethrown as a plain Exception that
			// carries only the message.
			call = this.sessionChannel.Call(callRequest);
		} catch (ServiceResultException e) {
			logger.error(e.getMessage());
			throw new Exception(e.getMessage());
		}	
		return call;
	}
}
