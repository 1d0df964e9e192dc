/*
 * Frames Codenet commands and unframes replies by passing bytes through hex text. sendrequest
 * wraps the command bytes between 1b and 04 and writes them as characters; readrequest collects
 * reply bytes as hex, drops the first and last byte, and decodes the rest.
 */
package com.dranomex.weblogger.protocol.codenet.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class CodenetUtility {

	public static String TOHEX(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte aByte : bytes) {
			result.append(String.format("%02x", aByte));
		}
		return result.toString();
	}

	/**
	 * Decodes each hex pair to one char, e.g. "4142" to "AB"; an odd-length input throws.
	 */
	public static String TOASCII(String query) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < query.length(); i += 2) {
			String s = query.substring(i, i + 2);
			int n = Integer.valueOf(s, 16);
			builder.append((char) n);
		}
		return builder.toString();
	}

	public static void sendrequest(String request, OutputStream outputStream) {
		// command framed between ESC (0x1b) and EOT (0x04)
		final String hexcommand = "1b" + TOHEX(request.getBytes()) + "04";
		final String asciicommand = TOASCII(hexcommand);
		try {
			IOUtils.write(asciicommand, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String readrequest(InputStream inputStr) throws IOException {
		byte[] ar = new byte[1024];
		StringBuilder sb = new StringBuilder();
		int n = 0;

		// Keeps reading while nothing has arrived yet or the 1024-byte buffer was filled, and
		// stops at the first shorter chunk or at end of stream.
		while (n <= 0 || n == 1024) {
			ar = new byte[1024];
			n = inputStr.read(ar);
			if (n == -1) {
				break;
			}
			for (int index = 0; index < n; index++) {
				String hex="";
				// Both branches give two hex digits per byte; for example, -1 becomes 255 and then
				// "ff".
				if(ar[index]<0){
					hex = Integer.toHexString(toUnsignedInt(ar[index]));
				}else{
					hex = String.format("%02x", ar[index]);
				}
				sb.append(hex);
			}
		}
		// strip the first and last framing byte
		return TOASCII(sb.subSequence(2, sb.length()-2).toString());
	}

	public static int toUnsignedInt(byte x) {
		return ((int) x) & 0xff;
	}

}
