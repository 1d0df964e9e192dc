/*
 * Builds a small UTF-8 text file in the temp directory for a OneDrive upload test. It is filled
 * with a localized message naming the serial number, plant name, account owner and current time.
 * The file is deleted when the JVM exits.
 */
package com.dranomex.weblogger.web.client.controller.config.onedrive;

import com.dranomex.weblogger.util.PlantNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.zkoss.util.resource.Labels;

public class UploadTestFile {
	private UploadTestFile(){
		
	}
	
	
	public static File createTempFile(String filename,String sn,String accountOwner) throws IOException {
		byte[] data = getContent(sn,accountOwner).getBytes("UTF-8");
		File temp = createTempFile(filename, data); /* Crea il file */
		return temp;
	}
	
	
	
	
	private static File createTempFile(String filename, byte[] data) throws IOException {
		FileOutputStream fos = null;
		try {
			// File.createTempFile puts a random part between the prefix and ".txt", so repeated
			// tests never overwrite each other.
			File temp = File.createTempFile(filename, ".txt");
			temp.deleteOnExit(); /* verrà eliminato alla chiusura dell'app */
			// Empty data leaves an empty file, and closeQuietly accepts the stream that was never
			// opened.
			if (data != null && data.length > 0) {
				fos = new FileOutputStream(temp);
				fos.write(data);
				fos.flush();
			}
			return temp;
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}


	private static String getContent(String sn, String accountOwner) {
		String date = new Date().toString();
		return Labels.getLabel("onedrive.backup.test.fileContent", new Object[]{sn, PlantNameUtil.getPlantName(), accountOwner,date});
	}
}
