/*
 * Hex-string helpers for a framed serial exchange. sendrequest wraps the request between a 0x1B
 * byte and a 0x04 byte. readrequest collects the reply as hex, drops one frame byte at each end
 * and converts the rest back to text.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class CodenetUtility {
	public static String TOHEX(byte[] bytes) { 
		StringBuilder result=new StringBuilder(); 
		for(byte aByte:bytes) 
			result.append(String.format("%02x",aByte)); 
		return result.toString(); 
	} 
	/**
	 * Reads the input as pairs of hex digits, one character per pair: "4142" gives "AB". An odd
	 * length makes the last substring throw.
	 */
	public static String TOASCII(String query) { 
	    StringBuilder builder=new StringBuilder(); 
	    for(int i=0;i<query.length();i+=2) { 
	        String s=query.substring(i,i+2); 
	        int n=Integer.valueOf(s,16); 
	        builder.append((char)n); 
	    } 
	    return builder.toString(); 
	} 
	
	public static void sendrequest(String request,OutputStream outputStream){
		// For request "AB" the hex string is "1b414204", which TOASCII turns back into four
		// characters.
		String hexcommand=new StringBuilder().append("1B").append(TOHEX(request.getBytes())).append("04").toString();
		
		String asciicommand=TOASCII(hexcommand);
		
		try {
			IOUtils.write(asciicommand, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public static String readrequest(InputStream inputStream) throws IOException{
		byte[] buffer=new byte[1024];
		int len = 0;
		StringBuilder readed=new StringBuilder();
		
		// Keeps reading while a read returned nothing or filled all 1024 bytes, and takes a
		// shorter read as the end of the reply.
		while (len <= 0 || len == 1024) {
			buffer=new byte[1024];
			
			len = inputStream.read(buffer);
			if(len==-1 ){
				break;
			}
			for(int i=0;i<len;i++){
				String val="";
				// Negative bytes go through toUnsignedInt so each byte still adds two hex digits;
				// -1 becomes "ff".
				if (buffer[i] <0) {
					val=Integer.toHexString(toUnsignedInt(buffer[i]));
				}else {
					val=String.format("%02x",buffer[i]);
				}
				readed.append(val);
			}
		}
		
		// strip the leading and trailing frame bytes
		return TOASCII(readed.subSequence(2, readed.length()-2).toString());

	}
	
    public static int toUnsignedInt(byte x) {
        return ((int) x) & 0xff;
    }
	
}
