package com.dranomex.weblogger.iotcentral;

import com.microsoft.azure.sdk.iot.provisioning.device.ProvisioningDeviceClientRegistrationResult;

/**
 * Holds the result and error of a device provisioning request.
 */
class ProvisioningStatus
{
  /**
   * Starts as an empty result so the polling loop can read its status before the callback fills
   * it.
   */
  ProvisioningDeviceClientRegistrationResult provisioningDeviceClientRegistrationInfoClient =
      new ProvisioningDeviceClientRegistrationResult();
  Exception exception;
}
