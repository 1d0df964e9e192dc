/*
 * Builds the text file for the Dropbox test upload: the localized content, with plant name,
 * account owner and the current time, is encoded as UTF-8 and written into a new temporary file
 * that is deleted when the JVM exits.
 */
package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.util.PlantNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.zkoss.util.resource.Labels;

public class UploadTestFile {
    private UploadTestFile() {
    }
    
    public static File createTempFile(String accountOwner) throws IOException {
        final byte[] data = getContent(accountOwner).getBytes("UTF-8");
        return createTempFile(data);
    }
    
    private static File createTempFile(byte[] data) throws IOException {
        FileOutputStream fos = null;
        
        try {
            File tempFile = File.createTempFile("temp", ".txt"); 
            tempFile.deleteOnExit();
            // Null or empty content leaves the temporary file empty instead of failing.
            if( data != null && data.length > 0 ) {
                fos = new FileOutputStream(tempFile);
                fos.write(data);
                fos.flush();

            }
            return tempFile;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
    
    private static String getContent(String accountOwner) {
        final String date = new Date().toString();
        // Label arguments are, in order, the plant name, the account owner and the current time in
        // Date's default text form.
        return Labels.getLabel(
            "dropbox.backup.test.fileContent", 
            new Object[] { PlantNameUtil.getPlantName(), accountOwner, date });
    }
}
