/*
 * Polls one ISAC device over OPC UA for the weblogger poller. The first readData call only records
 * the variables to poll and returns an empty list. A later init then connects, resolves each
 * variable's NodeId by browsing through createStructureToReadNodes, and reads all of them into
 * response. After that, each readData call invokes the device's update method when one was found,
 * turns the stored response into DeviceData, and adds any event data the device manager collected.
 * The IsacDeviceManager is shared per device id through DevicesHandlerRegistry, and the update
 * nodes and node map are published in WebLoggerRegistry.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.isac.schema.xmod.IsacVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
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
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads ISAC devices over OPC UA.
 *
 * Extends {@link ProtocolController}
 */
public class IsacProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(IsacProtocolController.class);

    private String url;
    private String username;
    private String password;
    private boolean encrypted;
    private IsacDeviceManager opcDevice;

    /**
     * Resolved nodes keyed by variable id; its key order sets the order of nodesToRead and
     * therefore of the results in response.
     */
    private HashMap<Integer,IsacOpcNode> nodesHashMap;
    private List<NodeId> nodesToRead;
    /**
     * Values from the last read made in init; readData reports these and performs no node read of
     * its own.
     */
    private ReadResponse response;
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    /**
     * Set only after a successful read in init; while it is false, init may resolve the nodes
     * again.
     */
    private boolean connected;
    /**
     * Object the update method is called on, followed by the method itself; both stay null unless
     * browsing found them.
     */
    private NodeId updateFatherNode;
    private NodeId updateMethod;
    private List<Variable> variablesToRead;

    public IsacProtocolController(Port portSettings, Device device, int requestDelay) {
    	super(portSettings, device, requestDelay);

    	connected = false;
    	updateFatherNode = null;
    	updateMethod = null;
    	variablesToRead = null;
		this.url = device.getConfig().getUrl();
		this.username = device.getConfig().getUsername();
		// The stored password is decrypted only when it is non-empty; otherwise null is passed on
		// to the manager.
		this.password = (!(StringUtils.isEmpty(device.getConfig().getPassword())))
				? crypter.decrypt(device.getConfig().getPassword()) : null;
		this.encrypted = device.getConfig().isEncrypted();
		this.nodesHashMap = new HashMap<Integer,IsacOpcNode>();
		this.nodesToRead = new ArrayList<NodeId>();
		opcDevice = null;
    }

	@Override
	public void init() throws ProtocolInitException {
		try {
			// One manager per device id is kept in DevicesHandlerRegistry, so a repeated init
			// reuses the existing handler instead of creating a second one.
			Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(deviceConfig.getDeviceId());
			if(manager==null){
				opcDevice = new IsacDeviceManager(this.url, this.username, this.password, this.encrypted);
				DevicesHandlerRegistry.getInstance().appendConnectionHandler(deviceConfig.getDeviceId(), opcDevice);
			}else{
				opcDevice = (IsacDeviceManager)manager;
			}
			logger.debug("!connected="+!connected);
			logger.debug("variablesToRead="+variablesToRead);
			// Resolving nodes needs the variable list, which only readData supplies, so until
			// readData has run once, init neither connects nor reads.
			if (!connected&&variablesToRead!=null&&!variablesToRead.isEmpty()) {
				//connessione al device OPC
		        opcDevice.connect();

	        	//recupero tutti i node da leggere
	    		createStructureToReadNodes(variablesToRead);

	    		//creare lista nodeid da leggere
				for (Integer varid : nodesHashMap.keySet()) {
	    			// The list follows nodesHashMap's key order; readData walks the same keys to
	    			// pair each result with its variable.
	    			IsacOpcNode node = nodesHashMap.get(varid);

	    			nodesToRead.add(node.getNodeId());
	    		}
			}

			if(nodesToRead != null && !nodesToRead.isEmpty()){
				// The results are stored here rather than reported; readData later maps them to
				// DeviceData.
				response = opcDevice.readNodesValue(nodesToRead);

		    	//risultato analizzato durante la readdata;

				connected = true;
			}
		}catch (Exception e) {
			// On failure the shared handler is disconnected and removed from the registry, so the
			// next init creates a new IsacDeviceManager.
			logger.error(ExceptionUtils.getStackTrace(e));
			connected = false;
			opcDevice.disconnect();
			DevicesHandlerRegistry.getInstance().deleteHandler(deviceConfig.getDeviceId());
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Resolves every IsacVariable to a NodeId. One recursive browse from the Objects folder finds
	 * the parent objects and the update method, and then each value node is looked up under its
	 * parent. Every element must be an IsacVariable, or the cast throws.
	 */
	public void createStructureToReadNodes(List<Variable> variablesToRead) throws Exception{

		String methodFatherNode = null;
		String methodName = null;
		String valueVariantName = null;
		//browsing dinamico del pc
        IsacDeviceScanner scanner = new IsacDeviceScanner(opcDevice);

        // Only objects in namespace index 2 are descended into while browsing.
        List<Integer> namespace = new ArrayList<Integer>();
        namespace.add(2);

		HashMap<String, NodeId> padreList = new HashMap<String, NodeId>();
		HashMap<String, IsacVariable> isacList = new HashMap<String, IsacVariable>();

		//creo la lista
		for (Variable var:variablesToRead){

			IsacVariable opcVar = (IsacVariable)var;

			// Parent object names start mapped to null, and the scanner fills in each value when
			// it finds that object. isacList keys join object and value names, such as
			// "Axis1/Position", so a later variable with the same pair replaces the earlier one.
			padreList.put(opcVar.getBrowsenameobject(), null);
			isacList.put(opcVar.getBrowsenameobject() + "/" + opcVar.getBrowsenamenodevalue(), opcVar);

			// The update method and its parent name are taken from the first variable that sets
			// them; values on later variables are ignored.
			if(StringUtils.isBlank(methodFatherNode)){
				methodFatherNode = opcVar.getUpdatemethodparentnode();
			}

			if(StringUtils.isBlank(methodName)){
				methodName = opcVar.getUpdatemethod();
			}

		}
		logger.debug("updateFatherNode="+methodFatherNode);
		logger.debug("updateMethod="+methodName);
		// NodeId(0, 85) is the standard Objects folder, used as the root. The returned list is not
		// kept, because the findings arrive through padreList.
		scanner.browse(Arrays.asList(new NodeId(0, 85)), namespace, padreList, methodName, methodFatherNode);

		for (String objectNode : isacList.keySet()) {

			NodeId nodeId = padreList.get(objectNode.split("/")[0]);

			// child is null when no Variable of that name sits under the parent; the entry is
			// stored anyway, keyed by variable id.
			NodeId child = scanner.browse(nodeId, isacList.get(objectNode).getBrowsenamenodevalue());

			logger.debug("objectNode "+objectNode+ "varid "+ isacList.get(objectNode).getVariableId());
			nodesHashMap.put(isacList.get(objectNode).getVariableId(), new IsacOpcNode(isacList.get(objectNode).getVariableId(), null, child));
		}


		for(String objectNode : padreList.keySet()) {
			// After browsing, padreList also holds the update method and its parent under their
			// configured names, and this loop copies those two NodeIds into the fields.
			Boolean isUpdate = (objectNode.equals(methodName) || objectNode.equals(methodFatherNode));

			if(isUpdate) {
				NodeId nodeId = padreList.get(objectNode);

				updateMethod = objectNode.equals(methodName) ? nodeId : updateMethod;
				updateFatherNode = objectNode.equals(methodFatherNode) ? nodeId : updateFatherNode;
			}

			logger.debug(objectNode + " --> " + padreList.get(objectNode) + " -> isUpdate=" + isUpdate);
		}

		// Registry keys are the device id followed by a fixed suffix, so device 7 gives
		// "7updateMethod". Nothing is registered unless both update nodes were found.
		if(updateMethod != null && updateFatherNode != null) {
			StringBuilder updateMethodKey    = new StringBuilder(String.valueOf(deviceConfig.getDeviceId())).append("updateMethod");
			StringBuilder updateFatherNodeKey = new StringBuilder(String.valueOf(deviceConfig.getDeviceId())).append("updateFatherNode");
			StringBuilder updateHashMap            = new StringBuilder(String.valueOf(deviceConfig.getDeviceId())).append("updateHashMap");

			WebLoggerRegistry.register(updateMethodKey.toString(), updateMethod);
			WebLoggerRegistry.register(updateFatherNodeKey.toString(), updateFatherNode);
			WebLoggerRegistry.register(updateHashMap.toString(), nodesHashMap);
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException{

		// The first call only stores the list and returns this list empty. After that the argument
		// only sizes the result, and nodesHashMap decides what is reported.
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		logger.debug("readData="+this.variablesToRead);
		if(this.variablesToRead==null){
			this.variablesToRead = variablesToRead;
		}else{
			try {
				logger.debug("updateMethod="+updateMethod);
				logger.debug("updateFatherNode="+updateFatherNode);
				if(updateMethod != null && updateFatherNode != null) {
        			Variant[] variantParamArrayRead = new Variant[1];
    				// The update method is called with one Int16 argument of value 1; a failed
    				// call is logged and the values are reported anyway.
    				variantParamArrayRead[0] = new Variant(new Integer(1).shortValue());

        			try {
    					logger.debug("CHIAMO updateMethod="+updateMethod);
    					logger.debug("CHIAMO updateFatherNode="+updateFatherNode);
    					callMethod(updateFatherNode, updateMethod, variantParamArrayRead);

    					logger.debug("OK!");
    				} catch (Exception e) {
    					logger.error("Impossibile chiamare l'update " + e.getMessage());
    				}
        		}

				// idx walks the response results in step with nodesHashMap's keys, relying on the
				// same key order init used to build nodesToRead.
				int idx = 0;
				for (Integer varid : nodesHashMap.keySet()) {
					IsacOpcNode node = nodesHashMap.get(varid);
					Object toReturn = null;

					try {
						if (this.response != null && this.response.getResults() != null) {
							StatusCode returnCode = this.response.getResults()[idx].getStatusCode();

							// A non-Good status, a missing response or a conversion error leaves
							// the value null, but a DeviceData entry is still added for the
							// variable.
							if(returnCode.equalsStatusCode(StatusCode.GOOD)){
								//trasformazione variant to object per inserire dato raw db
								Variant value = this.response.getResults()[idx].getValue();
								toReturn = getReturnObject(value, node);
							}
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
					}

					// The timestamp is the time of this call, not a timestamp taken from the
					// server's result.
					returnData.add(new DeviceData(node.getVarId(), new Date(), toReturn));
					idx++;
				}

	        	//recupero lista gestita dall'evento
	        	returnData.addAll(opcDevice.getDataEventsList());
			} catch (Exception e) {
	        	logger.error("Impossibile effettuare la lettura dal device: " + e.getMessage());
	        }
		}

		return returnData;
	}

	@Override
	public void shutdown() {
        try {
        	opcDevice.disconnect();
		} catch (Exception e) {
        	logger.error(e.getMessage());
		}
	}

	/**
	 * Calls method on nodeRequested with the given arguments through the manager's session.
	 * Returns null without calling when there is no session, and rethrows service errors as a
	 * plain Exception carrying only the message.
	 */
	private CallResponse callMethod(NodeId nodeRequested, NodeId method, Variant[] arguments) throws Exception{
		CallResponse call = null;

    	CallMethodRequest callMethodRequest = new CallMethodRequest(nodeRequested, method, arguments);
    	CallMethodRequest[] callMethodArray=new CallMethodRequest[1];
    	callMethodArray[0] = callMethodRequest;
    	CallRequest callRequest = new CallRequest(null, callMethodArray);

    	try {
    		if (opcDevice != null && opcDevice.getMySession() != null) {
    			call = opcDevice.getMySession().Call(callRequest);
    		}

    		return call;
        } catch (ServiceResultException e) {
        	logger.error(e.getMessage());
        	throw new Exception(e.getMessage());
        }
	}

	@Override
	public void onWebloggerRestart() {
		try {
			opcDevice.disconnect();
		} catch (Exception e) {
        	logger.error(e.getMessage());
		}

	}

	/**
	 * Returns an IsacPPManager when the device's part-program manager type is "isac", or, when no
	 * manager is configured, when the device protocol is "isac", both compared ignoring case;
	 * otherwise returns null.
	 */
	public IsacPPManager getPartProgramManager(int devId) {

		if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null){
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();

			switch (partProgramManagerType.toLowerCase()) {
				case "isac":
					return new IsacPPManager(devId);

				default:
					break;
			}
		}else {
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();

			switch (protocol.toLowerCase()) {
				case "isac":
					return new IsacPPManager(devId);
				default:
					break;
			}
		}

		return null;
	}

	/**
	 * Trasforma un Variant in Object
	 */
	private Object getReturnObject(Variant variant, IsacOpcNode node){
		// For an array value with arrayIdx set, the elements are flattened in the iterator's order
		// and the one at arrayIdx is taken, so index 4 of a 2x3 array is the fifth element
		// visited. Booleans and numeric types come back unchanged, and DateTime becomes the
		// milliseconds from getTimeInMillis. String, QualifiedName and ExtensionObject become
		// their toString text, while any other type, or null, gives null.
		Object objectValue = null;

		if(variant.isArray() && node.getArrayIdx() != null){
			Integer arrayIdx = node.getArrayIdx();
			MultiDimensionArrayUtils.ArrayIterator it = MultiDimensionArrayUtils.arrayIterator(variant.getValue(), variant.getArrayDimensions());

			ArrayList<Object> arrayElements = new ArrayList<Object>();
			while(it.hasNext()){
				arrayElements.add(it.next());
			}
			objectValue = arrayElements.get(arrayIdx);
		}else{
			objectValue = variant.getValue();
		}

		if (objectValue!=null && objectValue instanceof Boolean) {
			return (Boolean) objectValue;
		 } else if (objectValue instanceof Byte || objectValue instanceof UnsignedByte||
				 objectValue instanceof Short || objectValue instanceof UnsignedShort ||
				 objectValue instanceof Integer || objectValue instanceof UnsignedInteger ||
				 objectValue instanceof Long|| objectValue instanceof UnsignedLong||
				 objectValue instanceof Float || objectValue instanceof Double) {
			 return objectValue;
		 }else if(objectValue instanceof DateTime){
			 DateTime date = (DateTime)objectValue;
			 return date.getTimeInMillis();
		 }else if(objectValue instanceof String ||
				 objectValue instanceof QualifiedName ||
				 objectValue instanceof ExtensionObject){
			 return objectValue.toString();
		 }
		 return null;
	}
}
