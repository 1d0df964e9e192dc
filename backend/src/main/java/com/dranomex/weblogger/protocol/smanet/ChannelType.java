/*
 * Decodes an integer channel type value into independent boolean flags, each true when its bit is
 * set, so several can hold at once. The raw value is kept alongside them.
 */
package com.dranomex.weblogger.protocol.smanet;

public class ChannelType {

	private final int channelTypeValue;
	private final boolean analog;
	private final boolean digital;
	private final boolean counter;
	private final boolean status;
	private final boolean input;
	private final boolean output;
	private final boolean parameter;
	private final boolean instantValue;
	private final boolean archiveData;
	private final boolean testChannel;
	
	public ChannelType(int channelTypeValue) {
		this.channelTypeValue = channelTypeValue;
		// Bits 1, 2, 4 and 8 give the kind of channel; bits 16 to 128 are not read by any flag.
		this.analog = (channelTypeValue & 1) > 0 ;
		this.digital = (channelTypeValue & 2) > 0 ;
		this.counter = (channelTypeValue & 4) > 0 ;
		this.status = (channelTypeValue & 8) > 0 ;
		
		// Bits 256 to 8192 describe direction and use. For example 2305 (2048 + 256 + 1) makes
		// analog, input and instantValue true and every other flag false.
		this.input = (channelTypeValue &   256) > 0 ;
		this.output = (channelTypeValue &  512) > 0 ;
		this.parameter =  (channelTypeValue & 1024) > 0 ;
		this.instantValue =  (channelTypeValue & 2048) > 0 ;
		this.archiveData =  (channelTypeValue & 4096) > 0 ;
		this.testChannel =  (channelTypeValue & 8192) > 0 ;	
	}

	/**
	 * @return the analog
	 */
	public boolean isAnalog() {
		return analog;
	}

	/**
	 * @return the digital
	 */
	public boolean isDigital() {
		return digital;
	}

	/**
	 * @return the counter
	 */
	public boolean isCounter() {
		return counter;
	}

	/**
	 * @return the status
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * @return the input
	 */
	public boolean isInput() {
		return input;
	}

	/**
	 * @return the output
	 */
	public boolean isOutput() {
		return output;
	}

	/**
	 * @return the parameter
	 */
	public boolean isParameter() {
		return parameter;
	}

	/**
	 * @return the instantValue
	 */
	public boolean isInstantValue() {
		return instantValue;
	}

	/**
	 * @return the archiveData
	 */
	public boolean isArchiveData() {
		return archiveData;
	}

	/**
	 * @return the testChannel
	 */
	public boolean isTestChannel() {
		return testChannel;
	}

	
	
	
	/**
	 * @return the channelTypeValue
	 */
	public int getChannelTypeValue() {
		// Returns the value exactly as passed in, including bits that no flag reads.
		return channelTypeValue;
	}

	@Override
	public String toString() {
		// The raw value is not part of this text, only the decoded flags.
		return "ChannelType [analog=" + analog + ", digital=" + digital + ", counter=" + counter + ", status=" + status
				+ ", input=" + input + ", output=" + output + ", parameter=" + parameter + ", instantValue="
				+ instantValue + ", archiveData=" + archiveData + ", testChannel=" + testChannel + "]";
	}
	
	
	
	
}
