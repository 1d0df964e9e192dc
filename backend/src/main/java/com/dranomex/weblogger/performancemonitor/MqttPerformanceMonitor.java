package com.dranomex.weblogger.performancemonitor;

/**
 * PerformanceRegistry sets these fields through the BUFFER_* and DISK_SPACE_* keys and casts the
 * data to int (running and sending through GENERATING and SENDING, cast to boolean). A boxed Long
 * or null throws at that cast.
 */
public class MqttPerformanceMonitor extends PerformanceMonitor {
	private int bufferPercentual;
	private int diskSpaceOccupiedPercentual;
	private int spaceOccupiedOnDisk;
	private int bufferSize;
	private boolean running;
	private boolean sending;
	
	public int getBufferPercentual() {
		return bufferPercentual;
	}
	public void setBufferPercentual(int bufferPercentual) {
		this.bufferPercentual = bufferPercentual;
	}
	public int getSpaceOccupiedOnDisk() {
		return spaceOccupiedOnDisk;
	}
	public void setSpaceOccupiedOnDisk(int spaceOccupiedOnDisk) {
		this.spaceOccupiedOnDisk = spaceOccupiedOnDisk;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	public int getDiskSpaceOccupiedPercentual() {
		return diskSpaceOccupiedPercentual;
	}
	public void setDiskSpaceOccupiedPercentual(int diskSpaceOccupiedPercentual) {
		this.diskSpaceOccupiedPercentual = diskSpaceOccupiedPercentual;
	}
	public boolean isRunning() {
		return running;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
	public boolean isSending() {
		return sending;
	}
	public void setSending(boolean sending) {
		this.sending = sending;
	}
	
}
