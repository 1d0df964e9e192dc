package com.dranomex.weblogger.poller;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacDeviceManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacOpcNode;
import com.dranomex.weblogger.protocol.isac.schema.xmod.IsacVariable;
import com.dranomex.weblogger.protocol.opc.milo.MiloManager;
import com.dranomex.weblogger.protocol.opc.milo.ReadWriteCustomDataTypeNode;
import com.dranomex.weblogger.protocol.opc.milo.types.CustomStructType;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcDeviceManager;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.IsacWriteQueue;
import com.dranomex.weblogger.writer.OpcWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.types.OpcUaDefaultBinaryEncoding;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.IdType;
import org.opcfoundation.ua.core.ReadResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that keeps the list of devices and drains the OPC and ISAC write queues for them, one
 * device at a time.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	/**
	 * Iterated by both write methods, in list order.
	 */
	private final List<Device> devices = new LinkedList<Device>();

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	   /**
	    * Drains the OPC write queue for every device and returns the values read back after
	    * successful writes. The Milo path adds nothing to the result, so only the non-Milo path
	    * reports written values.
	    */
	   private List<DeviceData> doOpcWrite() {
	      		final OpcWriteQueue writeQueue = WebLoggerRegistry.get(OpcWriteQueue.class);
	      		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	      		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	      		final List<DeviceData> updatedData = Lists.newArrayList();
	      		
	      		for (final Device device : devices) {
	      			// A device with nothing queued is skipped without touching its configuration
	      			// or connection.
	      			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
	      			
	      			if (writeData == null) {
	      				continue; // no write to do
	      			}
	      			
	      			try {
	      				// One try per device: an exception here ends the writes for this device on
	      				// this pass, and the other devices still run.
	      				final com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
	      				final Config deviceXcfgConfig = xcfgDevice.getConfig();
	      				
	      				final String url = deviceXcfgConfig.getUrl();
	      				final String username = deviceXcfgConfig.getUsername();
	      				// Only a non-empty stored password is decrypted; an empty one becomes
	      				// null.
	      				final String password = !StringUtils.isEmpty(deviceXcfgConfig.getPassword()) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
	      				final Boolean useMiloRead = deviceXcfgConfig.isUseMiloRead();
	      				// The flag selects between the Milo client and OpcDeviceManager. Unboxing
	      				// throws if it is null, and that is caught by the per-device catch.
	      				if (useMiloRead) {
	      					MiloManager miloManager = null;
	      					OpcUaClient opcUaClient = null;
	      					logger.debug("Recupero Milo Manager");
	      					// Connection handlers are cached per device id. The first use creates
	      					// and registers one, and later passes reuse it. The cast fails if the
	      					// cached handler is of the other kind.
	      					final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
	      					if (manager == null) {
	      						miloManager = new MiloManager(url, username, password, false, new ReadWriteCustomDataTypeNode());
	      						DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), miloManager);
	      					} else {
	      						miloManager = (MiloManager)manager;
	      					}
	      					logger.debug("Fatto");
	      					if (miloManager != null) {
	      						logger.debug("Milo Manager ok");
		      					try {
			      					// opcUaClient is a local that starts as null, so a client is
			      					// created on every call for each device that has pending
			      					// writes.
			      					if (opcUaClient==null) {
			      						logger.debug("miloManager.createClient");
					      				opcUaClient = miloManager.createClient();
			      						logger.debug("Client Creato");
			      					}
		      					} catch (Exception e) {
		      						e.printStackTrace();
		      						logger.debug("ERROR="+e);
		      					}
	      					}
	      					// Keeps polling until the queue for this device is empty.
	      					while (writeData != null) {
		      					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
		      					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
		      					
		      					// Non-OPC or out-of-range variables are skipped on this path
		      					// without any log entry.
		      					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		      					
		      					if (varToWrite instanceof OpcVariable && variableIsInRange) {
			      					try {
			      						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
			      						final OpcVariable variable = (OpcVariable)varToWrite;
			      						// Blocks until the client is connected before each write.
			      						opcUaClient.connect().get();
			      						final UaVariableNode node = opcUaClient.getAddressSpace().getVariableNode(new NodeId(variable.getNamespace(),variable.getIdentifier()));
			      						Variant variant = node.readValue().getValue();
			      						ExtensionObject[] extensionObjectArray = (ExtensionObject[])variant.getValue();
			      						NodeId encodingId =  null;
			      						// A codec is registered for every element's encoding id
			      						// before decoding. Otherwise the decode below would find
			      						// no codec for the custom struct. Null elements are
			      						// skipped by the instanceof check.
			      						for (Object o : extensionObjectArray) {
			      							if (o instanceof ExtensionObject) {
			      								 ExtensionObject eo= (ExtensionObject)o;
			      								 encodingId = eo.getEncodingId();
				      							 registerCustomCodec(opcUaClient, encodingId);
			      							}
			      						}
			      						//leggero il dato in posione
			      						ExtensionObject extensionObject = extensionObjectArray[variable.getArrayIdx().intValue()];
			      						// The index comes from getArrayIdx. An out-of-range index
			      						// throws, which is caught below.
			      						CustomStructType customStructType = (CustomStructType)extensionObject.decode(opcUaClient.getStaticSerializationContext());
			      						logger.debug("customStructType="+customStructType);
			      						
			      						logger.debug("opcVar.getArrayIndexes()="+variable.getArrayIndexes());
			      						// A numeric arrayIndexes selects which struct field to
			      						// overwrite: 1 name, 2 dataType, 3 stringValue, 4
			      						// intValue, 5 floatValue. Any other number leaves the
			      						// struct unchanged, but it is still written back. A
			      						// non-numeric text throws and is caught below.
			      						if (!StringUtils.isBlank(variable.getArrayIndexes())) {
				      						int index = Integer.parseInt(variable.getArrayIndexes());
				      						
				      						if (index==1) {
				      							customStructType.setName(String.valueOf(writeData.getVariableValue()));
				      						}
				      						if (index==2) {
				      							// Fields 2, 4 and 5 require the queued value to be a
				      							// BigDecimal. For example, 12.7 is stored as 12 for
				      							// the int fields.
				      							customStructType.setDataType(((BigDecimal)writeData.getVariableValue()).intValue());
				      						}
				      						if(index==3) {
				      							customStructType.setStringValue(String.valueOf(writeData.getVariableValue()));
				      						}
				      						if(index==4) {
				      							customStructType.setIntValue(((BigDecimal)writeData.getVariableValue()).intValue());
				      						}
				      						if(index==5) {
				      							customStructType.setFloatValue(((BigDecimal)writeData.getVariableValue()).floatValue());
				      						}
				      						
			      						}
				      					logger.debug("customStructTypeModified="+customStructType);

				      					
			      						// The struct is re-encoded with the same encoding id it
			      						// was read with and put back at the same index. The whole
			      						// array is then written, so the other elements go back
			      						// exactly as they were read.
			      						ExtensionObject modifiedXo = ExtensionObject.encode(opcUaClient.getStaticSerializationContext(), customStructType, extensionObject.getEncodingId(), OpcUaDefaultBinaryEncoding.getInstance());
			      						extensionObjectArray[variable.getArrayIdx().intValue()] = modifiedXo;
			      						
			      						
					      				
					      				logger.debug("ScrivoArray="+customStructType);
					      				
					      				
					      				
					      				DataValue valueOnly = DataValue.valueOnly(new Variant(extensionObjectArray));
					      				
					      				logger.debug("valueOnly="+valueOnly);
		
					      				
					      				CompletableFuture<StatusCode> writeValue = opcUaClient.writeValue(node.getNodeId(),valueOnly);
		
					      				// Only the outcome of the asynchronous write is logged.
					      				// Its status does not affect the loop.
					      				writeValue.whenCompleteAsync((c, ex) -> {
					      					if (ex!=null) {
					      						logger.debug("ex="+ex);
					      					}
					      					logger.debug("StatusCode="+c);
					      				});
					      				// Each Milo write holds the loop for 2000 ms, so n queued
					      				// writes take at least 2n seconds.
					      				Thread.sleep(2000);
				      					
				      					} catch (Exception e) {
				      						logger.error("Errore durante la scrittura dati sul device", e);
				      						e.printStackTrace();
				      					}
			      					
		      					}
	      					writeData = writeQueue.poll(device.getDeviceId());
	      					}
	      				} else {
	      				
		      				// Same per-device handler cache as above, here holding an
		      				// OpcDeviceManager.
		      				OpcDeviceManager opcDevice = null;
		      				final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
		      				if (manager == null) {
		      					opcDevice = new OpcDeviceManager(url, username, password, deviceXcfgConfig.isEncrypted());
		      					DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), opcDevice);
		      				} else {
		      					opcDevice = (OpcDeviceManager)manager;
		      				}
	      					while (writeData != null) {
		      					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
		      					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
		      					
		      					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		      					
		      					if (varToWrite instanceof OpcVariable && variableIsInRange) {
			      					try {
			      						logger.error("Scrittura variabile {}", varToWrite.getVariableId());
			      						 
			      						 final OpcVariable variable = (OpcVariable)varToWrite;
			      						 org.opcfoundation.ua.builtintypes.NodeId nodeid = null;
			      						 // The identifier type text picks the NodeId kind. Any
			      						 // other text leaves nodeid null.
			      						 switch (variable.getIdentifierType()) {
			      						 	// Numeric identifiers are parsed as unsigned integers,
			      						 	// and Guid ones as UUID text; malformed text throws
			      						 	// and is caught below.
			      						 	case "Numeric": nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Numeric, variable.getNamespace(), new UnsignedInteger(variable.getIdentifier()));
			      						 					break;
			      						 	case "String":  nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.String, variable.getNamespace(), variable.getIdentifier());
			      						 					break;
			      						 	case "Guid":    nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Guid, variable.getNamespace(), UUID.fromString(variable.getIdentifier()));
			      						 					break;
			      						 	case "Opaque":  nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Opaque, variable.getNamespace(), variable.getIdentifier());
			      						 					break;
			      						 }
			      						
			      						logger.debug("Valore variabile="+writeData.getVariableValue());
			      						final boolean result = opcDevice.writeValue(nodeid, variable.getDataType(), writeData.getVariableValue());
			      						
			      						// After a successful write, the node is read back, and the
			      						// value the device reports is returned only when the
			      						// status is GOOD.
			      						if (result) {
				      						final ReadResponse response = opcDevice.readNodesValue(Arrays.asList(nodeid));
				      						if (response != null && response.getResults() != null) {
				      							// Index 0 is used because exactly one node was
				      							// requested.
				      							org.opcfoundation.ua.builtintypes.StatusCode returnCode = response.getResults()[0].getStatusCode();
				      				            if (returnCode.equalsStatusCode(org.opcfoundation.ua.builtintypes.StatusCode.GOOD)) {
				      				                org.opcfoundation.ua.builtintypes.Variant value = response.getResults()[0].getValue();
				      				                Object toReturn = opcDevice.getReturnObject(value);
				      				                
				      				                updatedData.add(new DeviceData(
				      				                		varToWrite.getVariableId(),
				      				                		new Date(),
				      				                		toReturn
				      				                		));
				      				            }
				      				        }
			      						}
			      					} catch (Exception e) {
			      						logger.error("Errore durante la scrittura dati sul device", e);
			      						e.printStackTrace();
			      					}
		      					} 
		      					else {
		      						// Both messages are logged when both conditions fail.
		      						if (!(varToWrite instanceof OpcVariable)) {
		      							logger.error("La variabile {} del device {} non è Opc", varToWrite.getVariableId(), device.getDeviceId());
		      						}
		      						
		      						if (!variableIsInRange) {
		      							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		      						}
		      					}
	      					
		      					writeData = writeQueue.poll(device.getDeviceId());
	      					}
	      				}
	      			} catch (Exception e) {
	      				e.printStackTrace();
	      				logger.error("Errore", e);
	      			}
	      		}
	      		return updatedData;
	      	}
    
    /**
     * Registers the custom struct codec under the encoding id in both the static and the dynamic
     * type managers. It is registered once by id and once by a qualified name built from the
     * namespace index and the id's parseable text.
     */
    private void registerCustomCodec(OpcUaClient client, NodeId encodingId) {
    	
    	 client.getStaticDataTypeManager().registerCodec(encodingId, new CustomStructType.Codec());
         client.getStaticDataTypeManager().registerCodec(new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()), encodingId, new CustomStructType.Codec());

         client.getDynamicDataTypeManager().registerCodec(encodingId,new CustomStructType.Codec());
         client.getDynamicDataTypeManager().registerCodec(new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()), encodingId, new CustomStructType.Codec());
    }
    
 /**
  * Drains the ISAC write queue for every device. Before each write it calls the device's update
  * method, then writes, and reports the values.
  */
 private List<DeviceData> doIsacWrite() {
		
		final IsacWriteQueue writeQueue = WebLoggerRegistry.get(IsacWriteQueue.class);
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		final List<DeviceData> updatedData = Lists.newArrayList();
		
		for (final Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if (writeData == null) {
				continue; // no write to do
			}
			
			try {
				logger.error("inizia la fase di scrittura su isac");
				final com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				final Config deviceXcfgConfig = xcfgDevice.getConfig();
				
				final String url = deviceXcfgConfig.getUrl();
				final String username = deviceXcfgConfig.getUsername();
				// Only a non-empty stored password is decrypted; an empty one becomes null.
				final String password = !StringUtils.isEmpty(deviceXcfgConfig.getPassword()) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
				
				IsacDeviceManager opcDevice = null;
				
				try {
					logger.error("scrittura su isac");
					final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
					if (manager == null) {
						opcDevice = new IsacDeviceManager(url, username, password, deviceXcfgConfig.isEncrypted());
						DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), opcDevice);
					} else {
						opcDevice = (IsacDeviceManager)manager;
					}
					logger.error("recuperato OPCDEVICE su isac");
				} catch (Exception e) {
					// If the handler cannot be obtained, only the message is logged. The loop
					// still runs with opcDevice possibly null.
					logger.error(e.getMessage());
				}
				
				while (writeData != null) {
					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					logger.error("Scrittura variabile {}", varToWrite.getVariableId());
					
					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					
					// Variables that are not ISAC, or are out of range, are skipped silently.
					if (varToWrite instanceof IsacVariable && variableIsInRange) {
						try {
							
							IsacVariable variable = 	(IsacVariable)  varToWrite;
							
							// Registry keys are the device id followed by a suffix. For example,
							// device "D1" uses "D1updateMethod", "D1updateFatherNode" and
							// "D1updateHashMap".
							StringBuilder updateMethodKey = new StringBuilder(device.getDeviceId());
							updateMethodKey.append("updateMethod");
							StringBuilder updateFatherNodeKey = new StringBuilder(device.getDeviceId());
							updateFatherNodeKey.append("updateFatherNode");
							StringBuilder updateHashMapKey = new StringBuilder(device.getDeviceId());
							updateHashMapKey.append("updateHashMap");
							
							org.opcfoundation.ua.builtintypes.NodeId updateMethod = (org.opcfoundation.ua.builtintypes.NodeId)WebLoggerRegistry.getobjectregistered(updateMethodKey.toString());
							org.opcfoundation.ua.builtintypes.NodeId updateFatherNode = (org.opcfoundation.ua.builtintypes.NodeId)WebLoggerRegistry.getobjectregistered(updateFatherNodeKey.toString());
							HashMap nodesHashMap = (HashMap)WebLoggerRegistry.getobjectregistered(updateHashMapKey.toString());
						
							logger.error("updatemethod+ "+updateMethod);
							logger.error("updatefathernode+ "+updateFatherNode);
						    logger.error("hashmap "+nodesHashMap);
							
							// The map is keyed by variable id. A missing entry fails at the first
							// use below, and that is caught per variable.
							IsacOpcNode isacopcnode = (IsacOpcNode) nodesHashMap.get(varToWrite.getVariableId());
						    
							 // The update method is called with a single Int16 argument of 0.
							 final org.opcfoundation.ua.builtintypes.Variant[] variantParamArrayWrite = new org.opcfoundation.ua.builtintypes.Variant[1];
							 Short test = new Integer(0).shortValue();
							 variantParamArrayWrite[0] = new org.opcfoundation.ua.builtintypes.Variant(test);					
								
								 logger.error("CHIAMO updateMethod="+updateMethod);
								 logger.error("CHIAMO updateFatherNode="+updateFatherNode);
								 
								 // A failed update call is logged, and the write still goes ahead.
								 try {
									 callMethodIsacWrite(updateFatherNode, updateMethod, variantParamArrayWrite, opcDevice);
									 logger.error("OK!"); 
								 } catch (Exception e) {
									 logger.error("Impossibile chiamare l'update ",e);
								 }
						 
							logger.error("SCRITTURA -- "+isacopcnode.getNodeId());
							logger.error(": "+variable.getDataType());
							logger.error(": "+writeData.getVariableValue());
	      					
							final boolean result = opcDevice.writeValue(isacopcnode.getNodeId(), variable.getDataType(), writeData.getVariableValue());
							logger.error("result = " + result);
							if (result) {
	      						final ReadResponse response = opcDevice.readNodesValue(Arrays.asList(isacopcnode.getNodeId()));
	      						if (response != null && response.getResults() != null) {
	      							org.opcfoundation.ua.builtintypes.StatusCode returnCode = response.getResults()[0].getStatusCode();
	      				            if (returnCode.equalsStatusCode(org.opcfoundation.ua.builtintypes.StatusCode.GOOD)) {
	      				                org.opcfoundation.ua.builtintypes.Variant value = response.getResults()[0].getValue();
	      				                Object toReturn = opcDevice.getReturnObject(value);
	      				                
	      				                updatedData.add(new DeviceData(
	      				                		varToWrite.getVariableId(),
	      				                		new Date(),
	      				                		toReturn
	      				                		));
	      				            }
	      				        }
	      					}
							
							logger.error("CHIAMATI e aggiorno updatedData"+writeData.getVariableValue());
							
	      					// The requested value is always added here, even after a failed write.
	      					// After a GOOD read-back, the same variable appears twice: first with
	      					// the device value, then with the requested one.
	      					updatedData.add(new DeviceData(
                            		variable.getVariableId(),
                            		new Date(),
                            		writeData.getVariableValue()
                            ));
	      					
						} catch (Exception e) {
							logger.error("Errore", e);
						}
					}
					
					// Polling continues until the queue for this device is empty.
					writeData = writeQueue.poll(device.getDeviceId());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}
		
		return updatedData;
	}
    
 /**
  * Calls one method on one object, with a null request header. It returns null when there is no
  * device or no session. A ServiceResultException is rethrown as a plain Exception that keeps only
  * the message.
  */
 private CallResponse callMethodIsacWrite(org.opcfoundation.ua.builtintypes.NodeId nodeRequested, org.opcfoundation.ua.builtintypes.NodeId method, org.opcfoundation.ua.builtintypes.Variant[] arguments, IsacDeviceManager opcDevice) throws Exception  {
		
		CallResponse call = null;
		
		CallMethodRequest callMethodRequest = new CallMethodRequest(
				nodeRequested, /* objectId */
				 method, /* methodId */
			    arguments
			);
	    CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
	    callMethodArray[0] = callMethodRequest;

	    CallRequest callRequest = new CallRequest(
	    null,/* RequestHeader */
		callMethodArray /* MethodsToCall */
	    );
	      try {
		      if (opcDevice!=null && opcDevice.getMySession() != null  ) {
				call = opcDevice.getMySession().Call(callRequest);
		      }
	    
	      } catch (ServiceResultException e) {
	    	  logger.error("ERROR", e);
	    	  throw new Exception (e.getMessage());
	      }
			
			return call;
		}
    
    
  
}
