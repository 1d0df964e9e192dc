/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * mode of a monitored item.
 */

package org.opcfoundation.ua.core;

public enum MonitoringMode {
	Disabled, Sampling, Reporting
}
