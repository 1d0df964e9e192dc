/*
 * Manages this gateway's device identity in IotHub, using the connection string given to the
 * constructor for every call. deviceRegister creates a registry entry named after the system name.
 * If the hub reports that the device already exists, it fetches the existing entry instead.
 * removeDevice deletes the entry under that same name. checkDeviceExists tests the connection
 * string for a given protocol by opening and then closing a DeviceClient, and reports the outcome
 * as a boolean instead of throwing.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.util.SystemUtils;
import com.google.gson.JsonSyntaxException;
import com.microsoft.azure.sdk.iot.device.ClientOptions;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.service.exceptions.IotHubException;
import com.microsoft.azure.sdk.iot.service.registry.Device;
import com.microsoft.azure.sdk.iot.service.registry.RegistryClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubIdentityManager {

	private String iothubConnectionString = null;
	private String deviceId = null;
	
	private static final Logger logger = LoggerFactory.getLogger(IothubIdentityManager.class);
	
	public IothubIdentityManager(String hubConnectionString){
		this.iothubConnectionString = hubConnectionString;
	}
	
	/**
	 * Metodo che si occupa di creare l'oggetto device relativo a questo gateway
	 * @return L'oggetto Device creato o preso dal registro
	 */
	public Device deviceRegister() throws IOException, URISyntaxException, IllegalArgumentException, NoSuchAlgorithmException, JsonSyntaxException, IotHubException{
			
			RegistryClient registryManager = null;
			try {
				logger.debug("Trying to register client with the configured connection string");
				// Any failure building the registry client is rethrown as IotHubException with
				// only the original message, so callers handle a single exception type for setup
				// errors.
				registryManager = new RegistryClient(iothubConnectionString);
			} catch (Exception e) {
				logger.error("Impossible to instantiate Azure registry manager. Error: " + e.getMessage());
				throw new IotHubException(e.getMessage());
			}
			
			// The system name is both the id registered here and the id removeDevice deletes, so
			// the two calls act on the same device only while that name stays unchanged.
			deviceId = SystemUtils.getSystemName();
			
			Device device = null;
			device = new Device(deviceId);
			
			try {
				logger.debug("Adding device "+device.getDeviceId()+" to registry");
				// The device returned by the registry replaces the locally built one, so the
				// caller receives the hub's copy.
				device = registryManager.addDevice(device);
				logger.debug("Device "+device.getDeviceId()+" added to registry");
			}
			catch (IotHubException e){
				// An existing device is not treated as an error: its registry entry is fetched
				// instead. Other registry errors are logged and rethrown to the caller.
				if (e.getMessage().contains("AlreadyExists")){
					logger.warn("Device "+device.getDeviceId()+" seem to already exists. Retriving info");
					
					device = registryManager.getDevice(deviceId);
				}
				else{
					logger.error("Device Register error: "+e);
					throw e;
				}
			}
		
		return device;
	}
	
	public boolean checkDeviceExists(IotHubClientProtocol protocol){
		DeviceClient client = null;
		try {
			//Check if device exist on iothub
			ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();

			SSLContext sslContext;
			try {
				// An SSL context with default settings is built. If that fails, the error is only
				// logged and the client is built without a custom context.
				sslContext = SSLContextBuilder.create().build();
				clientOptionsBuilder.sslContext(sslContext);
			} catch (KeyManagementException | NoSuchAlgorithmException e2) {
				logger.error("Error applying ssl context: "+e2);
			}

			client = new DeviceClient(iothubConnectionString, protocol, clientOptionsBuilder.build());
			// A successful open is the only success signal; any exception from construction or
			// open gives false instead of propagating.
			client.open(false);
			return true;
		}
		catch (Exception e){
			logger.error("Impossible to find or connect to IotHub with the configured connection string. Error: " + e.getMessage());
			return false;
		}
		finally{
			// The client is closed on every path, including after a successful open, so the check
			// leaves no connection behind; errors from close are only logged.
			if(client != null){
				try {
					client.close();
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}
	}
	
	public boolean removeDevice() throws IOException, IotHubException{

			RegistryClient registryManager = null;

			logger.warn("Trying to remove IotHub device from IotHub registry");
			// Registry errors here propagate unchanged, so the method either returns true or
			// throws.
			registryManager = new RegistryClient(iothubConnectionString);
			registryManager.removeDevice(SystemUtils.getSystemName());			
			logger.warn("Device removed from IotHub registry");
			return true;
	}
	
}
