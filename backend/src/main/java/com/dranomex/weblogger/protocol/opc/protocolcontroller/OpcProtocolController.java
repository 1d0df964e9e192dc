/*
 * Reads OPC UA values for one device for the poller, by one of two paths chosen by the device's
 * useMiloRead flag: an Eclipse Milo client that reads arrays of extension objects and decodes
 * custom structs, or an OpcDeviceManager that reads node ids in bulk and subscribes to monitored
 * items and events. Both managers are shared per device id through DevicesHandlerRegistry.
 * readData and init depend on each other's state. A first readData call with empty node
 * collections only fills them. init then reads those nodes into response or nodeCatchedFromMilo,
 * and a later readData turns the stored results into DeviceData.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.opc.milo.MiloManager;
import com.dranomex.weblogger.protocol.opc.milo.OpcNodeMilo;
import com.dranomex.weblogger.protocol.opc.milo.ReadWriteCustomDataTypeNode;
import com.dranomex.weblogger.protocol.opc.milo.types.CustomStructType;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Stack;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(OpcProtocolController.class);

	private String url;
	private String username;
	/**
	 * Holds the decrypted password, or null when the configured one is empty; both managers
	 * receive it in init.
	 */
	private String password;
	private boolean encrypted;
	/**
	 * Selects the path in both init and readData: true uses the Milo client and struct decoding,
	 * false uses OpcDeviceManager.
	 */
	private boolean useMiloRead = false;
	/**
	 * Manager for the non-Milo path, shared per device id through the registry; null until init
	 * runs that path.
	 */
	private OpcDeviceManager opcDevice;
	private OpcUaClient opcUaClient = null;
	/**
	 * Built once on the first non-Milo readData; its order matches nodesToRead and so the order of
	 * results in response, which later readData calls index by position.
	 */
	private List<OpcNode> nodesList;
	private List<NodeId> nodesToRead;
	/**
	 * Milo read targets, filled by the first Milo readData and read by every Milo init.
	 */
	private List<OpcNodeMilo> nodesToReadMilo;
	/**
	 * Encoding ids that already have a CustomStructType codec, so each is registered only once per
	 * controller.
	 */
	private List<org.eclipse.milo.opcua.stack.core.types.builtin.NodeId> registeredEncodingId;
	/**
	 * Decoded structs keyed by variable id, written by Milo init and read by Milo readData.
	 */
	private HashMap<Integer, CustomStructType> nodeCatchedFromMilo;
	/**
	 * Monitored-item nodes keyed by variable id; a repeated id keeps the first node.
	 */
	private HashMap<Integer, OpcNode> nodesToMonitor;
	/**
	 * Event variables grouped by event index; passed with nodesToMonitor to createSubscription.
	 */
	private HashMap<Integer, List<OpcVariable>> nodesToEvents; 
	/**
	 * Result of the last bulk read in init; null until one succeeds.
	 */
	private ReadResponse response;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Becomes true only after the non-Milo init finishes; while true, later init calls skip
	 * connect.
	 */
	private boolean connected = false;
	/**
	 * Static, so it is shared by every instance and reassigned by each constructor.
	 */
	private static PropertiesConfiguration propConfig;
	/**
	 * Taken from the first property key that starts with GETGIVEUSERACCESS_ plus the device id;
	 * cleared after access is granted once in init.
	 */
	private boolean giveuseraccess=false;

	/**
	 * Copies connection settings from the device config and prepares empty node collections; no
	 * connection is opened here.
	 */
	public OpcProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.url = device.getConfig().getUrl();
		this.username = device.getConfig().getUsername();
		// Only a non-empty stored password goes through the decryptor, so an absent one stays
		// null.
		this.password = !StringUtils.isEmpty(device.getConfig().getPassword()) ? crypter.decrypt(device.getConfig().getPassword()) : null;
		this.encrypted = device.getConfig().isEncrypted();
		this.useMiloRead = device.getConfig().isUseMiloRead();
		this.nodesList = new ArrayList<OpcNode>();
		this.nodesToRead = new ArrayList<NodeId>();
		this.nodesToReadMilo = new ArrayList<OpcNodeMilo>();
		this.nodesToMonitor = new HashMap<Integer, OpcNode>();
		this.nodesToEvents = new HashMap<Integer, List<OpcVariable>>();
		this.nodeCatchedFromMilo = new HashMap<Integer, CustomStructType>();
		this.registeredEncodingId = new ArrayList<org.eclipse.milo.opcua.stack.core.types.builtin.NodeId>();
		this.opcDevice = null;
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		Iterator<String> keys=propConfig.getKeys("GETGIVEUSERACCESS_"+device.getDeviceId());
		if (keys !=null && keys.hasNext()) {
			giveuseraccess=propConfig.getBoolean(keys.next());
		}
	}

	/**
	 * On the Milo path it gets or creates the device's MiloManager and creates the client once.
	 * For each queued node it connects and reads an array of extension objects. It registers
	 * codecs for unseen encodings and stores the decoded element at the node's array index.
	 * Failures on this path are logged per node and never thrown. The non-Milo path below throws
	 * ProtocolInitException on failure.
	 */
	@Override
	public void init() throws ProtocolInitException {
		if(useMiloRead) {
			MiloManager miloManager = null;
			logger.debug("Recupero Milo Manager");
			// One handler is kept per device id, so controllers for the same device reuse it; the
			// cast assumes the stored handler is a MiloManager.
			Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(this.deviceConfig.getDeviceId());
			if (manager == null) {
				miloManager = new MiloManager(this.url, this.username, this.password, this.encrypted, new ReadWriteCustomDataTypeNode());
				DevicesHandlerRegistry.getInstance().appendConnectionHandler(this.deviceConfig.getDeviceId(), miloManager);
			} else {
				miloManager = (MiloManager) manager;
			}		
				logger.debug("Fatto");
				if (miloManager != null) {
					logger.debug("Milo Manager ok");
					try {						
						// The client is created once per controller; a failure is only logged and
						// leaves opcUaClient null, so each node read below fails into its own
						// catch.
						if(this.opcUaClient == null) {
							logger.debug("miloManager.createClient");
							this.opcUaClient = miloManager.createClient();
							logger.debug("Client Creato");
							logger.debug("!connected && opcUaClient != null --> " + (!this.connected && this.opcUaClient != null));
						}
						
					} catch (Exception e) {	
						e.printStackTrace();
						logger.error("ERROR=" + e);
					}
					// Empty if readData has not yet queued nodes, in which case init reads
					// nothing.
					if(!nodesToReadMilo.isEmpty()) {
						logger.debug("Leggo il valore dei nodi");
						for (OpcNodeMilo opcNode : nodesToReadMilo) {
							try {								
								logger.debug("leggo=" + opcNode.getNodeId());
								
								// connect is requested before every node read, and waiting on the
								// future keeps the read from starting before the connection
								// completes.
								opcUaClient.connect().get();
								UaVariableNode node = opcUaClient.getAddressSpace().getVariableNode(opcNode.getNodeId());
								Variant variant = node.readValue().getValue();
								// The value must be an array of ExtensionObjects; anything else
								// makes this cast throw and the node is skipped by the catch.
								ExtensionObject[] extensionObjectsArray = (ExtensionObject[]) variant.getValue();
									logger.debug("oVal=" + extensionObjectsArray);
									// Registra i codec per gli encoding non ancora noti
									for (Object object : extensionObjectsArray) {
										if(object instanceof ExtensionObject) {
										    ExtensionObject eo = (ExtensionObject) object;
											// Registration has to happen before the decode below,
											// whose result is cast to CustomStructType.
											if(!registeredEncodingId.contains(eo.getEncodingId())) {
												logger.debug("eo=" + eo);
												logger.debug("registro encoding=" + eo);
												registerCustomCodec(opcUaClient, eo.getEncodingId());
												registeredEncodingId.add(eo.getEncodingId());
											}
										}
									}
								logger.debug("opcNode.getArrayIdx()=" + opcNode.getArrayIdx());
								// The node's array index picks one struct, e.g. index 2 takes the
								// third element; an index past the end throws and the node is
								// skipped.
								Object val = extensionObjectsArray[(int) opcNode.getArrayIdx()];
								logger.debug("val=" + val);
								if(val instanceof ExtensionObject) {
									ExtensionObject eo = (ExtensionObject) val;
									CustomStructType decoded = (CustomStructType) eo.decode(opcUaClient.getStaticSerializationContext());
									logger.debug("Decoded=" + decoded);
									logger.debug("Inserisco decoded in nodeCatchedFromMilo per varid=" + opcNode.getVarId());
									// A failed read leaves the earlier decoded value for this
									// variable in place, since only a successful decode overwrites
									// it.
									this.nodeCatchedFromMilo.put(opcNode.getVarId(), decoded);
								}
							} catch (Exception e) {	
								logger.error("ERROR=" + e);
								e.printStackTrace();
							}
						}
						logger.debug("Lettura effettuata con successo");
					}
			}
		} else {
			// Gets or creates the device's shared OpcDeviceManager; any failure here aborts init
			// with ProtocolInitException.
			try {
				Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(this.deviceConfig.getDeviceId());
				if (manager == null) {
					this.opcDevice = new OpcDeviceManager(this.url, this.username, this.password, this.encrypted);
					DevicesHandlerRegistry.getInstance().appendConnectionHandler(this.deviceConfig.getDeviceId(), this.opcDevice);
				} else {
					this.opcDevice = (OpcDeviceManager) manager;
				}	
			} catch (Exception e) {
				logger.error(ExceptionUtils.getStackTrace(e));
				throw new ProtocolInitException(e);
			}
			try {
				// Connects only until an init has fully succeeded; after that the open session is
				// reused.
				if (!this.connected) {
					logger.debug("Connect: prima della connessione");
					this.opcDevice.connect();
					logger.debug("Connect: connessione effettuata");
					
				} 
				XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
				List<FileFolder> filesFolders=xmodService.getDeviceFilesFolders(XcfgService.getDeviceXmodKey(this.deviceConfig));
				String protocol=this.deviceConfig.getProtocol();
				// Access is granted only when the part program manager type is opc, or when no
				// manager is configured, the protocol is opc and the device has at least one file
				// folder.
				if ((this.deviceConfig.getPartProgramManager()!=null && this.deviceConfig.getPartProgramManager().getType()!=null && this.deviceConfig.getPartProgramManager().getType().equalsIgnoreCase("opc")) ||
					this.deviceConfig.getPartProgramManager()==null && protocol.equalsIgnoreCase("opc") && filesFolders!=null && filesFolders.size()>0){
					OpcPPManager ppmanager=getPartProgramManager(this.deviceConfig.getDeviceId());
					String methodsPath=new String("Methods");
					// Needs the property flag and a username; the flag is cleared afterwards so
					// access is granted once per controller.
					if (this.giveuseraccess && StringUtils.isNotEmpty(methodsPath) && StringUtils.isNotEmpty(this.username)) {
						SessionChannel sessionChannel=this.opcDevice.getMySession();
						ppmanager.GiveUserAccess(this.username, sessionChannel);
						this.giveuseraccess=false;
					}
				}
				if(!nodesToRead.isEmpty()) {
					logger.debug("Leggo il valore dei nodi");
					// One bulk read for all nodes; results come back in nodesToRead order, which
					// readData relies on.
					response = this.opcDevice.readNodesValue(nodesToRead);
					logger.debug("Lettura effettuata con successo");
				}
				
				// A subscription is requested on every init call while either map holds entries.
				if (!nodesToMonitor.isEmpty() | !nodesToEvents.isEmpty()) {
			        // create a subscription and a monitored item
					this.opcDevice.createSubscription(nodesToMonitor,this.nodesToEvents);
				}
				this.connected = true;
			} catch (Exception e) {
				// The shared manager is disconnected and removed from the registry so the next
				// init builds a new one, then the error is rethrown.
				logger.error(ExceptionUtils.getStackTrace(e));
				this.connected = false;
				this.opcDevice.disconnect();
				DevicesHandlerRegistry.getInstance().deleteHandler(this.deviceConfig.getDeviceId());
				throw new ProtocolInitException(e);
			}
		}
	}
	/**
	 * Registers a CustomStructType codec for the encoding id in both the static and the dynamic
	 * data type manager. In each it registers once by id alone and once with a qualified name
	 * built from the id's namespace and parseable string.
	 */
	private void  registerCustomCodec(OpcUaClient client, org.eclipse.milo.opcua.stack.core.types.builtin.NodeId encodingId) {
		client.getStaticDataTypeManager().registerCodec(encodingId, new CustomStructType.Codec());
		client.getStaticDataTypeManager().registerCodec(
				new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()),
				encodingId,
				new CustomStructType.Codec()
		);
		client.getDynamicDataTypeManager().registerCodec(
				encodingId,
				new CustomStructType.Codec()
		);
		client.getDynamicDataTypeManager().registerCodec(
				new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()),
				encodingId,
				new CustomStructType.Codec()
		);
	}

	/**
	 * Returns an OpcPPManager when the configured part program manager type is opc, or, with no
	 * manager configured, when the device protocol is opc; otherwise null. Both are compared
	 * case-insensitively after looking the device up in XcfgService.
	 */
	private OpcPPManager getPartProgramManager(int devId) {
		if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager()!=null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
		    switch(partProgramManagerType.toLowerCase()) {
			    case "opc":
			    	return new OpcPPManager(devId);
			    default:
		    }
		} else {
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch (protocol.toLowerCase()) {
				case "opc":
					return new OpcPPManager(devId);
				default:
			}
		}
		return null;
	}
	/**
	 * Leaves connections open; only shutdown and onWebloggerRestart close them.
	 */
	@Override
	public void cleanup() {
		// DO NOTHING
	}

	/**
	 * Each path works in two phases. While its node collections are empty, it only builds them and
	 * returns an empty list. After that, it turns the values stored by init into DeviceData
	 * entries.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
		if(this.useMiloRead) {
			logger.debug("nodesToReadMilo.isEmpty()=" + this.nodesToReadMilo.isEmpty());
			// Only the first Milo call queues nodes; later calls read from nodeCatchedFromMilo and
			// queue nothing new.
			if(this.nodesToReadMilo.isEmpty()) {
				logger.debug("Carico nodesToReadMilo");
				for (Variable var : variablesToRead) {
					OpcVariable opcVar = (OpcVariable) var;
					logger.debug("Carico nodesToReadMilo");
					logger.debug("opcVar=" + opcVar);
					nodesToReadMilo.add(new OpcNodeMilo(opcVar.getVariableId(),opcVar.getArrayIdx(),new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(opcVar.getNamespace(), opcVar.getIdentifier())));
				}
			} else {
				logger.debug("useMiloRead=" + this.useMiloRead);
				for (Variable var : variablesToRead) {
					OpcVariable opcVar = (OpcVariable) var;
					logger.debug("opcVar=" + opcVar);
					// Null until a Milo init has decoded this variable, and then the returned
					// value stays null.
					CustomStructType customStructType = this.nodeCatchedFromMilo.get(opcVar.getVariableId());
					logger.debug("customStructType=" + customStructType);
					Object ret = null;
					logger.debug("customStructType=" + customStructType);
					logger.debug("opcVar.getArrayIndexes()=" + opcVar.getArrayIndexes());
					// L'indice seleziona il campo della struttura da restituire
					if(customStructType != null && !StringUtils.isBlank(opcVar.getArrayIndexes())) {
						// The index picks a struct field: 1 name, 2 data type, 3 string value, 4
						// int value, 5 float value; any other number yields null. A non-numeric
						// index throws NumberFormatException out of readData.
						int index = Integer.parseInt(opcVar.getArrayIndexes());
						if(index == 1) ret = customStructType.getName();
						if(index == 2) ret = customStructType.getDataType();
						if(index == 3) ret = customStructType.getStringValue();
						if(index == 4) ret = customStructType.getIntValue();
						if(index == 5) ret = customStructType.getFloatValue();
					}
					// The timestamp is the time of this call, not of the read done in init.
					returnData.add(new DeviceData(opcVar.getVariableId(), new Date(), ret));
				}
			}
			
		}
		else {
			// Setup runs only while both nodesList and nodesToEvents are empty; variables passed
			// in later calls are not added.
			if(this.nodesList.isEmpty() && this.nodesToEvents.isEmpty()) {
				for (Variable var : variablesToRead) {
				    OpcVariable opcVar = (OpcVariable) var;
				    
				    // Variables with an event index are grouped per index and get no slot in
				    // nodesList or nodesToRead, so they are not read in bulk.
				    if(opcVar.getEventIdx()!=null){
				    	logger.debug("Trovato EVENT IDX="+opcVar.getEventIdx()+" VariableId="+opcVar.getVariableId());
				    	if(this.nodesToEvents.containsKey(opcVar.getEventIdx())) {
				    		this.nodesToEvents.get(opcVar.getEventIdx()).add(opcVar);
				    	}else {
				    		List<OpcVariable> listOpcVariable = new ArrayList<OpcVariable>();
				    		listOpcVariable.add(opcVar);
				    		this.nodesToEvents.put(opcVar.getEventIdx(), listOpcVariable);
				    	}
			           }else {
				    
					    logger.debug("opcVar.getVariableId()=" + opcVar.getVariableId());
						logger.debug("opcVar.getNamespace()=" + opcVar.getNamespace());
						logger.debug("opcVar.getIdentifierType()=" + opcVar.getIdentifierType());
						logger.debug("opcVar.getIdentifier()=" + opcVar.getIdentifier());
						// A variable whose node id cannot be built is skipped and produces no
						// entry.
						NodeId nodeId = getNodeId(opcVar.getNamespace(), opcVar.getIdentifierType(), opcVar.getIdentifier());
						if (nodeId != null) {
							// A monitored variable goes into both the subscription map and
							// nodesList, so it is also read in bulk.
							if(nodesToMonitor != null && opcVar.isMonitoredItem() != null && opcVar.isMonitoredItem() && !nodesToMonitor.containsKey(opcVar.getVariableId())) {
								logger.debug("Trovato MONITOREDITEM varid=" + opcVar.getVariableId() + " descr=" + opcVar.getDescription());
								this.nodesToMonitor.put(opcVar.getVariableId(), new OpcNode(opcVar.getVariableId(), opcVar.getArrayIdx(), nodeId));
							}
							logger.debug("Aggiungo varid=" + opcVar.getVariableId() + " descr=" + opcVar.getDescription() + " nella nodeList");
							nodesList.add(new OpcNode(opcVar.getVariableId(), opcVar.getArrayIdx(), nodeId));
						}
			       }
				}
				
				// Copio la lista di node in nodesToRead
				for (OpcNode node : nodesList) {
					nodesToRead.add(node.getNodeId());
				}
			
			} else {
				try {	
					// Creo la lista di DeviceData associando per ogni varId il valore letto
					int idx = 0;
					// idx walks nodesList and the response results together, relying on both
					// following nodesToRead order.
					for (OpcNode node : nodesList) {
						Object toReturn = null;
						try {	
							if(response != null && response.getResults() != null) {
								logger.debug("RESPONSE=" + response.getResults().toString());
								// A result that is not GOOD leaves toReturn null for this node.
								StatusCode returnCode = response.getResults()[idx].getStatusCode();
								// Se la risposta è corretta allora trasformo il valore nell'oggetto opportuno
								if (returnCode.equalsStatusCode(StatusCode.GOOD)) {
									org.opcfoundation.ua.builtintypes.Variant value = response.getResults()[idx].getValue();
									toReturn = getReturnObject(value, node);
									OpcVariable var = this.getVar(node, variablesToRead);
									// Se ho il bit estraggo il bit della maschera di bit							
									if (var.getBit() != null && var.getReturnDataType() == ReturnDataType.BOOLEAN && 
										(toReturn.getClass() == Double.class || toReturn.getClass() == Integer.class || toReturn.getClass() == Long.class ||
										 toReturn.getClass() == Short.class || toReturn.getClass() == UnsignedInteger.class || toReturn.getClass() == UnsignedShort.class ||
										 toReturn.getClass() == Byte.class || toReturn.getClass() == UnsignedByte.class || toReturn.getClass() == UnsignedLong.class)) {
										
										// Example: bit 3 of the value 10 (binary 1010) gives "1",
										// so the entry becomes Boolean true; bit 2 gives "0" and
										// false. Only BOOLEAN variables with a bit and an integer
										// or double value are converted.
										String bit = bitMask(var.getBit(), value);
										if (bit.isEmpty())
											toReturn = null;
										else {
											if (Integer.parseInt(bit) == 0)
												toReturn = Boolean.valueOf(false);
											else
												toReturn = Boolean.valueOf(true);
										}
									}
								}
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
						// A value in the manager's data map for this variable id replaces the bulk
						// read result.
						if(opcDevice.getDataMap() != null && opcDevice.getDataMap().containsKey(node.getVarId())) {
							returnData.add(opcDevice.getDataMap().get(node.getVarId())); 
							logger.debug("DataMap varId=" + node.getVarId() + " value=" + opcDevice.getDataMap().get(node.getVarId()).getValue());
						}
						else {
							returnData.add(new DeviceData(node.getVarId(), new Date(), toReturn));
							logger.debug("varId=" + node.getVarId() + " value=" + toReturn);
						}
						idx++;
					}
					// Event data collected by the manager is appended after the per-node entries.
					returnData.addAll(opcDevice.getDataEventsList());
					if(opcDevice.getDataEventsList() != null ) {
						logger.debug("opcDevice.getDataEventsList()=" + opcDevice.getDataEventsList().size());					
					}	
				} catch (Exception e) {
					// On any failure the entries built so far are still returned.
					logger.error("Impossibile effettuare la lettura dal device: " + e.getMessage());
				}
			}
		}
		return returnData;
	}
	/**
	 * Extracts the bit selected by the node's variable from the read value
	 * <p>
	 * 
	 * @param nBit
	 *            The bit from the node's variable
	 * @param value
	 *            The value read from the node
	 * @return "1" or "0" for the selected bit, empty if no bit is given
	 */
	private String bitMask(final Integer nBit, org.opcfoundation.ua.builtintypes.Variant value) {
		final StringBuilder result = new StringBuilder();
		if (nBit != null) {
			// Shifting 1L keeps the mask in long range, so bits 0 to 63 can be selected.
			final long mask = 1L << nBit;
			result.append((value.longValue() & mask) != 0 ? "1" : "0");
		}
		return result.toString();
	}
	/**
	 * Linear search by variable id; returns the first match, or null when the variable is not in
	 * this call's list.
	 */
	private OpcVariable getVar(OpcNode node, List<Variable> variablesToRead) {
		for (Variable var : variablesToRead) {
			OpcVariable opcVar = (OpcVariable) var;
			if(opcVar.getVariableId() == node.getVarId())
				return opcVar;
		}
		return null;
	}
	
	/**
	 * Closes whichever clients exist. For the Milo client it waits for the disconnect and then
	 * releases the Milo stack's shared resources. The registry entry is not removed here.
	 */
	@Override
	public void shutdown() {
		try {
			if(this.opcDevice != null) 
				this.opcDevice.disconnect();
			if(this.opcUaClient != null)
				try {
					opcUaClient.disconnect().get();		
		            Stack.releaseSharedResources();
		        } catch (InterruptedException | ExecutionException e) {
		        	logger.error("Error disconnecting: {}", e.getMessage(), e);
		        }
			this.connected = false;
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Performs the same steps as shutdown.
	 */
	@Override
	public void onWebloggerRestart() {
		try {
			if(this.opcDevice != null) 
				this.opcDevice.disconnect();
			if(this.opcUaClient != null)
				try {
					opcUaClient.disconnect().get();		
		            Stack.releaseSharedResources();
		        } catch (InterruptedException | ExecutionException e) {
		        	logger.error("Error disconnecting: {}", e.getMessage(), e);
		        }
			this.connected = false;
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Builds a node id according to the identifier type. Empty input, an unknown type or a parse
	 * error gives null, and readData then skips the variable.
	 */
	private NodeId getNodeId(int namespace, String identifierType, String identifier) {
		if (StringUtils.isEmpty(identifierType) || StringUtils.isEmpty(identifier))
			return null;
		try {
			NodeId id;
			// Creo l'identifier del nodo in base al type
			switch (identifierType) {
				case "Numeric":
						try {
							// A signed int is tried first; a value beyond int range, e.g.
							// 3000000000, falls back to UnsignedInteger.
							id = new NodeId(namespace, Integer.parseInt(identifier));
						} catch(Exception e) {
							return new NodeId(namespace, UnsignedInteger.parseUnsignedInteger(identifier));
						}
					break;
				case "String":
					id = new NodeId(namespace, identifier);
					break;
				case "Guid":
					// A malformed UUID string throws and is turned into null by the outer catch.
					id = new NodeId(namespace, UUID.fromString(identifier));
					break;
				case "Opaque":
					// The opaque identifier is the UTF-8 bytes of the configured string.
					id = new NodeId(namespace, identifier.getBytes(StandardCharsets.UTF_8));
					break;
				default:
					id = null;
			}
			return id;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Converts a read Variant to the value stored in DeviceData. Numbers and booleans are returned
	 * unchanged and DateTime as milliseconds. Strings may be split by array index and filtered,
	 * and LocalizedText yields its text after " | " when present.
	 */
	private Object getReturnObject(org.opcfoundation.ua.builtintypes.Variant variant, OpcNode node) {
		Object val = null;
		logger.debug("variant toString=" + variant.toString());
	
		logger.debug("variant toStringWithType=" + variant.toStringWithType());
 
		logger.debug("variant compositeClass=" + variant.toString(true));
		logger.debug("variant.isArray()=" + variant.isArray());
		logger.debug("node.getArrayIdx()=" + node.getArrayIdx());
	    	// With an array index the value is flattened; when the element at that position is
	    	// itself a Variant, its contents are iterated only for logging.
	    	if(variant.isArray() && node.getArrayIdx() != null) {
				Integer arrayIdx = node.getArrayIdx();
				MultiDimensionArrayUtils.ArrayIterator<Object> it = MultiDimensionArrayUtils.arrayIterator(variant.getValue(), variant.getArrayDimensions());
		        // Flattens all dimensions in the iterator's order and takes the element at
		        // arrayIdx, e.g. a 2x3 array with index 4 gives the fifth element; an index past
		        // the total size throws.
		        val = Lists.newArrayList(it).get(arrayIdx);
		        logger.debug("val=", val);
		        if (val instanceof org.opcfoundation.ua.builtintypes.Variant) {
		        org.opcfoundation.ua.builtintypes.Variant array  = (org.opcfoundation.ua.builtintypes.Variant) val;
		        
		        logger.debug("array=", array);
		        
		        logger.debug("array.getValue()=", array.getValue());
		        
		        logger.debug("array.getArrayDimensions()=", array.getArrayDimensions());
		        it = MultiDimensionArrayUtils.arrayIterator(array.getValue(), array.getArrayDimensions());
		        ArrayList<Object> newArrayList = Lists.newArrayList(it);
		        for (Object object : newArrayList) {
		        	logger.debug("object=", object);
				}
		        }
			} else {
				val = variant.getValue();
				logger.debug("variant.getValue=" + val);
			}
		logger.debug("val=" + val);
		if(val instanceof java.lang.Byte || val instanceof UnsignedByte || val instanceof java.lang.Short 
			|| val instanceof UnsignedShort || val instanceof java.lang.Integer || val instanceof UnsignedInteger 
			|| val instanceof java.lang.Long || val instanceof UnsignedLong || val instanceof java.lang.Float 
			|| val instanceof java.lang.Double 
		    )
		{
			// All numeric types are returned as the Number selected above.
			Number number = (Number) val;
			logger.debug("number=" + number);
			return number;
		} else if (val instanceof Boolean){
			return (Boolean) val;
		} else if (val instanceof DateTime){
		    // Returned as a long millisecond count from getTimeInMillis, not as a date object.
		    return ((DateTime) val).getTimeInMillis();
	   } else if (val instanceof String || val instanceof org.opcfoundation.ua.builtintypes.QualifiedName) {
			logger.debug("val instanceof String=" +  (val instanceof String));
			logger.debug("val instanceof QualifiedName=" +  (val instanceof org.opcfoundation.ua.builtintypes.QualifiedName));
			String value = String.valueOf(val);
		    logger.debug("VARID=" +  node.getVarId() + " --> ValueLetto=" + value + "FINE");
			// A string is split only when an array index is set; a blank string goes straight to
			// the NUL cut below.
			if(StringUtils.isBlank(value) || ((node.getArrayIdx() == null))) {
				// nessuna suddivisione: il valore resta intero
			} else {
					
			    	logger.debug("N=" + value.contains(LF) + " T=" + value.contains(TAB) + " LF=" + value.indexOf(LF)  + " TAB=" + value.indexOf(TAB));
			    	// Line feed wins over tab as separator, e.g. "a\tb\nc\td" with index 1 gives
			    	// "c\td", and the filter below then drops the tab, giving "cd".
			    	if(value.contains(LF)) {
			    		String[] split = value.split(LF);
			    		// An index past the last part leaves the whole string unsplit.
			    		if(node.getArrayIdx() < split.length) { 
			    			value = split[node.getArrayIdx()];
			    		}
			    	} 
			    	else if(value.contains(TAB)) {
			    		String[] split = value.split(TAB);
			    		if(node.getArrayIdx() < split.length) {
			    			value = split[node.getArrayIdx()];
			    		}
			    	}
			    	logger.debug("value 1=" + value);
			    	// Removes every run of characters outside REGEX_STRING's allowed set, then
			    	// trims.
			    	value = value.replaceAll(REGEX_STRING, "").trim();
			    	logger.debug("value 2=" + value);
		    }
		    // Cuts at the first NUL whether or not the string was split, e.g. "AB\0xyz" becomes
		    // "AB".
		    value = (value.indexOf(NULL)!=-1) ? value.substring(0, value.indexOf(NULL)) : value;
		    logger.debug("value final=" + value);
			return value;
		} else if (val instanceof LocalizedText) {
			String text = ((LocalizedText) val).getText();
			logger.debug("LocalizedText=" + text);
			logger.debug("LocalizedText text.toString()=" + text.toString());
			// For "en | Motor on" this returns "Motor on", the part after the first separator and
			// before any second one.
			return text.contains(" | ") ? text.split(" \\| ")[1] : text.toString();
		}
		else {
			logger.debug("OtherElse=" + val);
			// Any other type is passed through unchanged.
			return val;
		}
	}
	/**
	 * Characters kept when getReturnObject filters a split string; runs of any other characters
	 * are removed.
	 */
	public static final String REGEX_STRING = "[^a-zA-Z0-9 ,.£%|*°:_;><+!$&()-=@{}\\[\\]-]+";
	/**
	 * Separators for picking one part of a string value by array index, line feed taking
	 * precedence.
	 */
	public static final String LF = "\n";
	public static final String TAB = "\t";
	/**
	 * Terminator at which string values are cut.
	 */
	public static final char NULL = 0x00;
}
