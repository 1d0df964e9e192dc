/*
 * Reports host memory, swap and CPU load through the JDK's com.sun.management
 * OperatingSystemMXBean, cast from the platform bean when the monitor is created. Each getter
 * queries the bean at call time, so successive calls can differ.
 */
package com.dranomex.weblogger.performancemonitor;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

public class SystemPerformanceMonitor extends PerformanceMonitor {

	private OperatingSystemMXBean sysInfo = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private long freeSwapSize;
	private long freePhysicalMemSize;
	private double processCpuLoad;
	private double systemCpuLoad;
	private long totalPhysicalMemorySize;
	private long totalSwapSize;

	public void SystemPerformanceMonitor() {
	}
	
	public OperatingSystemMXBean getSysInfo() {
		return sysInfo;
	}
	
	public long getFreeSwapSize() {
		return sysInfo.getFreeSwapSpaceSize();
	}
	
	public long getFreePhysicalMemSize() {
		return sysInfo.getFreePhysicalMemorySize();
	}
	
	/**
	 * Both CPU loads are fractions from 0.0 to 1.0, or negative when the platform cannot supply a
	 * value.
	 */
	public double getProcessCpuLoad() {
		return sysInfo.getProcessCpuLoad();
	}
	
	public double getSystemCpuLoad() {
		return sysInfo.getSystemCpuLoad();
	}
	
	public long getTotalPhysicalMemorySize() {
		return sysInfo.getTotalPhysicalMemorySize();
	}
	
	public  long getTotalSwapSize() {
		return sysInfo.getTotalSwapSpaceSize();
	}
	
}
