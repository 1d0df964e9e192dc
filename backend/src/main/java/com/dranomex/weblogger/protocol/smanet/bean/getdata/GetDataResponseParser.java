/*
 * Extracts one variable's value from the raw channel bytes of a get-data reply. The variable's
 * data format and array size set a byte length. The bytes at the variable's frame position are
 * reversed from little-endian into big-endian order and read as a signed long. That long is
 * returned as-is for byte, word and dword formats, or its bits are reinterpreted as a float or a
 * double.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getdata;

import com.dranomex.weblogger.protocol.smanet.ChannelDataFormat;
import com.dranomex.weblogger.protocol.smanet.schema.xmod.SmaNetVariable;
import com.dranomex.weblogger.protocol.smanet.util.ChannelDataFormatConverter;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDataResponseParser {
	private static final Logger logger = LoggerFactory.getLogger(GetDataResponseParser.class);

	public static Object getResponseValue(SmaNetVariable deviceVariable, 
			GetDataResponse response) {

		logger.debug("Parsing della risposta in cerca del channelId {}, channelType {}",
					new Object[] {deviceVariable.getHexChannelIndex(), deviceVariable.getHexChannelType()});

		ChannelDataFormat dataFormat = ChannelDataFormatConverter.toObject(deviceVariable.getDataFormat(), 
				deviceVariable.getArraySize());
		byte[] channelsData = response.getChannelsData();

		// ricomposizione nel formato "lettura da sinistra"
		byte[] varData = new byte[dataFormat.getByteDataLength()];
		// Copying starts at the last byte of the field and moves backwards. Example: frame
		// position 4 with length 2 starts at index 5, so varData becomes channelsData[5],
		// channelsData[4]. A position beyond the data throws ArrayIndexOutOfBoundsException.
		int srcPos = deviceVariable.getFrameBytePosition() + dataFormat.getByteDataLength() - 1;
		for(int dstPos = 0; dstPos < dataFormat.getByteDataLength(); dstPos++) {
			varData[dstPos] = channelsData[srcPos];
			srcPos--;
		}
		// BigInteger reads the array as two's complement, so a top bit set in the first byte gives
		// a negative value; a single byte 0xFF yields -1, not 255.
		long longRappresentation = new BigInteger(varData).longValue();
		
		if(dataFormat.isByteVal() ||  dataFormat.isWord() ||  dataFormat.isDword()) {
			return longRappresentation;
		} else if(dataFormat.isFloat4()) {
			return Float.intBitsToFloat((int)longRappresentation);
		} else if(dataFormat.isFloat8()) {
			return Double.longBitsToDouble(longRappresentation);
		} else {
			// Any format other than the five handled above ends here with
			// IllegalArgumentException.
			throw new IllegalArgumentException("Tipo dato non supportato");
		}
	}
}
