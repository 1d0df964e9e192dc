/*
 * Receives the outcome of a device registration and hands it back through the context object: the
 * ProvisioningStatus given when registration started gets the result and the exception, and the
 * waiting code then reads them from it.
 */
package com.dranomex.weblogger.services.iotcentral;

import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationCallback;
import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationResult;

/**
 * Callback della registrazione verso il Provisioning Service: salva il risultato e l'eventuale
 * eccezione nel {@link ProvisioningStatus} passato come contesto, che IotCentralDevice.init interroga.
 */
class ProvisioningDeviceClientRegistrationCallbackImpl implements ProvisioningDeviceClientRegistrationCallback {

    @Override
    public void run(ProvisioningDeviceClientRegistrationResult provisioningDeviceClientRegistrationResult, Exception exception, Object context) {
        if (context instanceof ProvisioningStatus) {
            ProvisioningStatus status = (ProvisioningStatus) context;
            // Both fields are written on every call, so a null exception also overwrites any
            // earlier one.
            status.provisioningDeviceClientRegistrationInfoClient = provisioningDeviceClientRegistrationResult;
            status.exception = exception;
        } else {
            // Any other context is only logged; nothing is stored, so a waiting reader sees no
            // result.
            IotCentralDevice.logger.error("Received unknown context");
        }
    }
}
