/*
 * Manages this device's identity in an Azure IoT Hub from one hub connection string held per
 * instance. It can register a device in the hub registry, reusing the existing entry on an id
 * conflict, and probe connectivity by opening and then closing a device client. It can also delete
 * the registry entry named after the system. Each method builds its own client from the stored
 * string, so the methods share no other state and can be called in any order.
 */
package com.dranomex.weblogger.services.iothub;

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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubIdentityManager {

	/**
	 * Set once by the constructor and read by every method to build its registry or device client.
	 */
	private String iothubConnectionString = null;

	private static final Logger logger = LoggerFactory.getLogger(IothubIdentityManager.class);

	public IothubIdentityManager(String hubConnectionString) {
		iothubConnectionString = hubConnectionString;
	}

	public Device deviceRegister(String deviceId) throws IOException, URISyntaxException, IllegalArgumentException,
			NoSuchAlgorithmException, JsonSyntaxException, IotHubException {

		RegistryClient registryManager = null;

		try {
			logger.debug("Trying to register client with the configured connection string");
			// Any construction failure is rewrapped as an IotHubException carrying the original
			// message, so callers handle a single hub exception type here.
			registryManager = new RegistryClient(iothubConnectionString);
		} catch (Exception e) {
			logger.error("Impossible to instantiate Azure registry manager. Error: " + e.getMessage());
			throw new IotHubException(e.getMessage());
		}

		Device device = null;
		// Adding the device
		device = new Device(!StringUtils.isEmpty(deviceId) ? deviceId : SystemUtils.getSystemName());
		try {
			logger.debug("Adding device " + device.getDeviceId() + " to registry");
			device = registryManager.addDevice(device);
			logger.debug("Device " + device.getDeviceId() + " added to registry");
		} catch (IotHubException e) {
			// If registration fails because the id already exists, that counts as success and the
			// existing registry entry is returned. Any other hub error is logged and rethrown to
			// the caller.
			if (e.getMessage().contains("AlreadyExists")) {
				logger.warn("Device " + device.getDeviceId() + " seem to already exists. Retriving info");
				// The returned Device is the entry the hub already stores, not the locally built
				// one, so callers get the hub's existing data for that id.
				device = registryManager.getDevice(device.getDeviceId());
			} else {
				logger.error("Device Register error: " + e);
				throw e;
			}
		}
		return device;

	}

	/**
	 * Returns true only if the client builds and opens; any exception during either step yields
	 * false. A failed SSL context build is only logged, and the client is then built with the
	 * builder's default options. The finally block closes the client on both outcomes, and a close
	 * error is logged without changing the result.
	 */
	public boolean checkDeviceExists(IotHubClientProtocol protocol) {
		DeviceClient client = null;
		try {
			ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
			try {
				SSLContext sslContext = SSLContextBuilder.create().build();
				clientOptionsBuilder.sslContext(sslContext);
			} catch (KeyManagementException | NoSuchAlgorithmException e) {
				logger.error("Error applying ssl context: " + e);
			}
			client = new DeviceClient(iothubConnectionString, protocol, clientOptionsBuilder.build());
			client.open(false);
			return true;
		} catch (Exception e) {
			logger.error(
					"Impossible to find or connect to IotHub with the configured connection string. Error: "
							+ e.getMessage());
			return false;
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Always targets the system-name id, whatever id deviceRegister was given. Any failure
	 * propagates as an exception, so this method returns true or throws and never returns false.
	 */
	public boolean removeDevice() throws IOException, IotHubException {

		RegistryClient registryManager = null;
		logger.warn("Trying to remove IotHub device from IotHub registry");
		registryManager = new RegistryClient(iothubConnectionString);

		registryManager.removeDevice(SystemUtils.getSystemName());
		logger.warn("Device removed from IotHub registry");

		return true;
	}

}
