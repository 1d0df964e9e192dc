/*
 * Receives the result of a device registration from the Azure IoT provisioning SDK and passes it
 * on through the context object given when registration started, which is the only state this
 * callback touches.
 */
package com.dranomex.weblogger.iotcentral;

import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationCallback;
import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationResult;

/**
 * Callback of the registration to the Provisioning Service: stores the result and the exception, if any,
 * in the {@link ProvisioningStatus} passed as context, which IotCentralDevice polls.
 */
class ProvisioningDeviceClientRegistrationCallbackImpl implements ProvisioningDeviceClientRegistrationCallback {

	@Override
	public void run(ProvisioningDeviceClientRegistrationResult provisioningDeviceClientRegistrationResult, Exception exception, Object context) {
		// instanceof is also false for a null context, so a registration started without a
		// ProvisioningStatus only logs an error and its result is dropped.
		if (context instanceof ProvisioningStatus) {
			ProvisioningStatus status = (ProvisioningStatus) context;
			// Both fields are written on every call, so each call replaces the earlier outcome in
			// full, result and exception together.
			status.provisioningDeviceClientRegistrationInfoClient = provisioningDeviceClientRegistrationResult;
			status.exception = exception;
		} else {
			IotCentralDevice.logger.error("Received unknown context");
		}
	}
}
