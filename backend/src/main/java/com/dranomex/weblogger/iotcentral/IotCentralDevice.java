/*
 * Provisions one IoT Central device through the Device Provisioning Service, using a symmetric key
 * derived from a group key, then builds an AMQPS DeviceClient for the assigned hub and caches it.
 * init provisions once and returns the cached client on later calls. getClient only reads the
 * cache. close, or a disconnect callback, empties the cache so that the next init provisions
 * again. The device id serves as the registration id, the key-derivation input and the model id.
 */
package com.dranomex.weblogger.iotcentral;

import com.microsoft.azure.sdk.iot.device.ClientOptions;
import com.microsoft.azure.sdk.iot.device.ConnectionStatusChangeContext;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback;
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus;
import com.microsoft.azure.sdk.iot.provisioning.device.AdditionalData;
import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClient;
import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientStatus;
import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientTransportProtocol;
import com.microsoft.azure.sdk.iot.provisioning.security.SecurityProviderSymmetricKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IotCentralDevice {

	protected static final Logger logger = LoggerFactory.getLogger(IotCentralDevice.class);

	/**
	 * Cached hub client; null until a successful init, and null again after close or a disconnect.
	 */
	private DeviceClient client;

	private String iotCentralDeviceId;
	private String appScope;
	private String SASkey;
	
	public IotCentralDevice(String iotCentralDeviceId,String appScope, String SASkey) {
		this.iotCentralDeviceId = iotCentralDeviceId;
		this.appScope = appScope;
		this.SASkey= SASkey;
	}
	
	/**
	 * Returns the cached client when there is one; otherwise blocks until provisioning ends and
	 * returns the new client, or null when the device was not assigned.
	 */
	public DeviceClient init() throws Exception {
		if (client == null) {
			// Derives the per-device key from the group key and the device id, so devices sharing
			// one SASkey each get a distinct key.
			byte[] key = SecurityProviderSymmetricKey.ComputeDerivedSymmetricKey(SASkey.getBytes(), iotCentralDeviceId);
			SecurityProviderSymmetricKey securityClientSymmetricKey = new SecurityProviderSymmetricKey(key, iotCentralDeviceId);
			ProvisioningDeviceClient provisioningDeviceClient = null;
			ProvisioningStatus provisioningStatus = new ProvisioningStatus();

			// Uses the global provisioning endpoint with appScope as the ID scope, over HTTPS.
			provisioningDeviceClient = ProvisioningDeviceClient.create("global.azure-devices-provisioning.net", appScope,
					ProvisioningDeviceClientTransportProtocol.HTTPS, securityClientSymmetricKey);
			
			AdditionalData additionalData = new AdditionalData();
			additionalData.setProvisioningPayload(String.format("{\"modelId\": \"%s\"}", iotCentralDeviceId));

			provisioningDeviceClient.registerDevice(
					new ProvisioningDeviceClientRegistrationCallbackImpl(), provisioningStatus);

			// Polls every 5 seconds the status held in provisioningStatus, which registerDevice
			// receives as its context. ERROR, DISABLED or FAILED ends the wait; any other status
			// that is not ASSIGNED keeps it going.
			while (provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() != ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ASSIGNED) {
				if (provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ERROR
						|| provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_DISABLED
						|| provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_FAILED) {
					provisioningStatus.exception.printStackTrace();
					logger.error("Registration error, bailing out");
					break;
				}
				logger.error("Waiting for Provisioning Service to register");
				Thread.sleep(5000);
			}
			// The provisioning client is closed whatever the outcome, since only its result is
			// needed from here on.
			provisioningDeviceClient.close();
			
			ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
			
			clientOptionsBuilder.modelId(iotCentralDeviceId);

			// Without an ASSIGNED status no client is built, so client stays null and init falls
			// through to return null.
			if (provisioningStatus.provisioningDeviceClientRegistrationInfoClient
					.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ASSIGNED) {

				String iotHubUri = provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getIothubUri();
				String deviceId = provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getDeviceId();
				
				client = new DeviceClient(iotHubUri, deviceId, securityClientSymmetricKey,
						IotHubClientProtocol.AMQPS, clientOptionsBuilder.build());

				client.setConnectionStatusChangeCallback(new IotHubConnectionStatusChangeCallback() {
					
					@Override
					public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {
						// On DISCONNECTED or DISCONNECTED_RETRYING the client is closed and
						// cleared, so the sender's null check triggers a fresh init. Other
						// statuses are ignored.
						if(connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.DISCONNECTED)==0||connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.DISCONNECTED_RETRYING)==0) {
							logger.error("IotCentral connection status changed. Actual:"+connectionStatusChangeContext.getNewStatus());
							if(client!=null) {
								try {
									client.close();
								} catch (Exception e) {
									logger.error(e.getMessage());
								}finally {
									client=null;
								}
							}
						}
						
					}
				}, null);

				return client;

			}
		}
		return client;
	}
	
	public DeviceClient getClient() {
		return client;
	}

	/**
	 * Clearing the field in finally makes repeated calls harmless and lets a later init rebuild
	 * the client even if closing threw.
	 */
	public void close() {
		if(client!=null) {
			try {
				client.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}finally {
				client=null;
			}
		}
	}
	
}
