package com.dranomex.weblogger.protocol.smanet;

/**
 * The low nibble selects the type: 0 byte, 1 word, 2 dword, 4 float4, 5 float8. Bit 3 marks an
 * array, and bits 8 to 15 hold its depth. For example, 0x0308 is an array of depth 3.
 */
public class ChannelDataFormat {
	
	private final boolean byteVal;
	private final boolean word;
	private final boolean dword;
	private final boolean float4;
	private final boolean float8;
	private final boolean array;
	private final int arrayDepth;
	
	public ChannelDataFormat(int dataFormatValue) {
		this.byteVal = (dataFormatValue & 15) == 0 ;
		this.word = (dataFormatValue & 15) == 1 ;
		this.dword = (dataFormatValue & 15) == 2 ;
		this.float4 = (dataFormatValue & 15) == 4 ;
		this.float8 = (dataFormatValue & 15) == 5 ;
		
		// When the array bit is set the nibble is 8 or more, so no scalar flag is set.
		this.array = (dataFormatValue & 15 & 8) > 0 ;
		this.arrayDepth = ((dataFormatValue & 65280) >>> 8);		
	}


	/**
	 * @return the byteVal
	 */
	public boolean isByteVal() {
		return byteVal;
	}


	/**
	 * @return the word
	 */
	public boolean isWord() {
		return word;
	}


	/**
	 * @return the dword
	 */
	public boolean isDword() {
		return dword;
	}


	/**
	 * @return the float4
	 */
	public boolean isFloat4() {
		return float4;
	}


	/**
	 * @return the float8
	 */
	public boolean isFloat8() {
		return float8;
	}


	/**
	 * @return the array
	 */
	public boolean isArray() {
		return array;
	}
	
	
	
	/**
	 * Get data length in bytes of a single data payload
	 * @return the arrayDepth for arrays, otherwise the size of the data type, or -1 if unknown
	 */
	public int getByteDataLength() {
		// Array takes precedence. Nibble codes 3, 6 and 7 give -1.
		if(this.array)
			return this.arrayDepth;
		else if(this.byteVal)
			return 1;
		else if(this.word)
			return 2;
		else if(this.dword)
			return 4;
		else if(this.float4)
			return 4;
		else if(this.float8)
			return 8;
		else
			return -1;
	}


	@Override
	public String toString() {
		return "ChannelDataFormat [byteVal=" + byteVal + ", word=" + word + ", dword=" + dword + ", float4=" + float4
				+ ", float8=" + float8 + ", array=" + array + ", arrayDepth=" + arrayDepth + "]";
	}
	

}
