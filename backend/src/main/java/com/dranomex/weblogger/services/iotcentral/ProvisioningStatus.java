package com.dranomex.weblogger.services.iotcentral;

import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationResult;

/**
 * Classe contenitore dello stato del provisioning del client verso IotCentral.
 *
 * Utilizzata per mantenere lo stato del provisioning nell'oggetto di callback
 */
class ProvisioningStatus {
    /**
     * Preset so that the polling loop in init can read a status before the callback has run.
     */
    ProvisioningDeviceClientRegistrationResult provisioningDeviceClientRegistrationInfoClient =
            new ProvisioningDeviceClientRegistrationResult();

    Exception exception;
}
