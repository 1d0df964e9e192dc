/*
 * Provisions one device through the Azure Device Provisioning Service and then opens an AMQPS
 * DeviceClient to the IoT hub that provisioning assigns. init derives a per-device symmetric key
 * and registers the device. It polls the registration status every five seconds until the status
 * is assigned or reaches a failure state, then builds the client and attaches a connection
 * callback. The client field is shared by init, getClient, close and that callback, and the
 * callback can set it to null from the SDK side. While a client is held, init returns it
 * unchanged; once the field is null, the next init provisions again.
 */
package com.dranomex.weblogger.services.iotcentral;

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

/**
 * Rappresentazione logica di un device IotCentral
 */
public class IotCentralDevice {
    protected static final Logger logger = LoggerFactory.getLogger(IotCentralDevice.class);

    /**
     * Null means the device is not provisioned or has been torn down, which makes the next init
     * run provisioning again.
     */
    private DeviceClient client;
    private String iotCentralDeviceId;
    private String appScope;
    private String SASkey;

    public IotCentralDevice(String iotCentralDeviceId, String appScope, String SASkey) {
        this.iotCentralDeviceId = iotCentralDeviceId;
        this.appScope = appScope;
        this.SASkey = SASkey;
    }

    /**
     * Esegue l'inizializzaizone e la provisioning del device verso l'IotCentral
     *
     * @return ritorna il client di comunicazione
     * @throws Exception
     */
    public DeviceClient init() throws Exception {
        if (this.client == null) {
            // The per-device key is derived from the group SAS key (its bytes in the platform
            // default charset) and the device id, so only the group key needs configuring.
            byte[] key = SecurityProviderSymmetricKey.ComputeDerivedSymmetricKey(SASkey.getBytes(), iotCentralDeviceId);


            com.microsoft.azure.sdk.iot.provisioning.security.SecurityProviderSymmetricKey securityClientSymmetricKey =
                    new SecurityProviderSymmetricKey(key, iotCentralDeviceId);

            ProvisioningDeviceClient provisioningDeviceClient = null;

            ProvisioningStatus provisioningStatus = new ProvisioningStatus();

            // Uses the global provisioning endpoint over HTTPS, with appScope as the ID scope; the
            // same security provider later authenticates the hub connection.
            provisioningDeviceClient = ProvisioningDeviceClient.create("global.azure-devices-provisioning.net", appScope, ProvisioningDeviceClientTransportProtocol.HTTPS, securityClientSymmetricKey);

            AdditionalData additionalData = new AdditionalData();
            // The device id is sent as modelId, matching the modelId set on the client options
            // below.
            additionalData.setProvisioningPayload(String.format("{\"modelId\": \"%s\"}", iotCentralDeviceId));
            provisioningDeviceClient.registerDevice(
                    new ProvisioningDeviceClientRegistrationCallbackImpl(), provisioningStatus);

            // Polls the ProvisioningStatus passed to registerDevice; the loop exits only on
            // ASSIGNED or on ERROR, DISABLED or FAILED, with no timeout.
            while (provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() != ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ASSIGNED) {

                if (provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ERROR ||
                        provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_DISABLED ||
                        provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_FAILED) {

                    // Registration error, bail out:
                    provisioningStatus.exception.printStackTrace();
                    logger.error("Registration error, bailing out");
                    break;
                }

                logger.error("Waiting for Provisioning Service to register");
                Thread.sleep(5000);
            }

            provisioningDeviceClient.close();

            ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
            clientOptionsBuilder.modelId(iotCentralDeviceId);

            // When provisioning ended in a failure state this branch is skipped, client stays null
            // and init returns null, so a later call retries.
            if (provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getProvisioningDeviceClientStatus() == ProvisioningDeviceClientStatus.PROVISIONING_DEVICE_STATUS_ASSIGNED) {
                // Connect to iothub
                String iotHubUri = provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getIothubUri();
                String deviceId = provisioningStatus.provisioningDeviceClientRegistrationInfoClient.getDeviceId();

                this.client = new DeviceClient(iotHubUri, deviceId, securityClientSymmetricKey, IotHubClientProtocol.AMQPS, clientOptionsBuilder.build());

                client.setConnectionStatusChangeCallback(new IotHubConnectionStatusChangeCallback() {
                    @Override
                    public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {

                        // Only DISCONNECTED and DISCONNECTED_RETRYING tear the client down; after
                        // that, the sender's next cycle sees getClient() return null and calls
                        // init again.
                        if (connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.DISCONNECTED) == 0 ||
                                connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.DISCONNECTED_RETRYING) == 0) {

                            logger.error("IotCentral connection status changed. Actual:" + connectionStatusChangeContext.getNewStatus());

                            if (client != null) {
                                try {
                                    client.close();
                                } catch (Exception e) {
                                    logger.error(e.getMessage());
                                } finally {
                                    // The field is reset even when close throws, so no stale
                                    // client is left behind.
                                    client = null;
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
     * Exceptions from close are logged rather than thrown, and the field is always reset.
     */
    public void close() {
        if (this.client != null) {
            try {
                this.client.close();
            } catch (Exception e) {
                logger.error(e.getMessage());
            } finally {
                this.client = null;
            }
        }
    }
}
