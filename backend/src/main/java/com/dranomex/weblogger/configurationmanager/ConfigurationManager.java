/*
 * Contract for saving, loading and deleting a service's settings by service id, with boolean
 * results reporting success.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;

public interface ConfigurationManager {
    public boolean save(ServiceConfiguration conf);
    public ServiceConfiguration getServiceConfigurationIfExists(Integer serviceId);
    public boolean removeServiceConfigurationIfExists(Integer serviceId);
}
