/*
 * Frames text commands for the device and extracts replies from the raw stream. sendrequest wraps
 * the request between byte 0x1B and terminator 0x04. readrequest gathers the reply as hex, splits
 * it at each 0x04 and returns the first message whose hex after its leading byte equals the
 * command.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class SermacUtility {

	public static String TOHEX(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte aByte : bytes) {
			result.append(String.format("%02x", aByte));
		}
		return result.toString();
	}

	/**
	 * Turns each pair of hex digits into one char, so the input length must be even; "1B4104"
	 * gives ESC, 'A', EOT.
	 */
	public static String TOASCII(String query)
	{
		StringBuilder builder = new StringBuilder();
		for( int i=0; i<query.length(); i = i+2 ) {
			String s = query.substring(i, i+2);
			int n = Integer.valueOf(s, 16);
			builder.append( (char) n );
		}
		return builder.toString();
	}

	public static void sendrequest(String request, OutputStream out) throws Exception
	{
		String hexcommand="1B"+TOHEX(request.getBytes())+"04";
		String asciicommand=TOASCII(hexcommand);
		IOUtils.write(asciicommand, out);
	}

	public static String readrequest(String command, InputStream inputStr) throws Exception 
	{
		byte[] ar = new byte[1024];
		StringBuilder sb = new StringBuilder();
		int n=0;
		//Read loop for answer
		while(n<=0 || n==1024)
		{
			ar = new byte[1024];
			n=inputStr.read(ar);

			if (n==-1)
				break;

			for( int i = 0; i < n; i++)
			{
				String hex="";
				if(ar[i]<0)
				{
					hex=Integer.toHexString(toUnsignedInt((ar[i])));
				}
				else
				{
					hex= String.format("%02x", ar[i]);
				}
				// Each 0x04 byte becomes a comma, separating the hex messages.
				sb.append(hex.equals("04") ? "," : hex);
			}
		}

		String messages[]=sb.toString().split(",");
		for (int i=0;i<messages.length;i++)
		{
			StringBuilder message=new StringBuilder();
			message.append(messages[i]);
			// Drops the first two hex digits, the leading framing byte.
			String messagerequest=message.substring(2, message.length());
			if(messagerequest.equals(command))
			{
				return TOASCII(messagerequest);
			}
		}
		return null;

	}

	public static int toUnsignedInt(byte x) 
	{
		return ((int) x) & 0xff;
	}

}
