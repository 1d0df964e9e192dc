/*
 * Copies an uploaded ZK Media to a new local file and returns that file. Binary media is copied as
 * bytes and text media as characters. Each call opens only one of the two writers, flushes it, and
 * closes it in finally.
 */
package com.dranomex.weblogger.web.client.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.zkoss.util.media.Media;

public class UploadUtils {

    public static File upload(final Media media, String pre) throws IOException {

        FileOutputStream fos = null;
        FileWriter fw = null;

        try {
            // The name is the prefix, then random digits, then "upload" with no dot, for example
            // log123456upload for prefix "log". Java throws IllegalArgumentException for a prefix
            // shorter than three characters.
            File uploadedFile = File.createTempFile(pre, "upload");

            if (media.isBinary()) {
                fos = new FileOutputStream(uploadedFile);
                IOUtils.copy(media.getStreamData(), fos);
                fos.flush();

            } else {
                fw = new FileWriter(uploadedFile);
                IOUtils.copy(media.getReaderData(), fw);
                fw.flush();
            }

            return uploadedFile;

        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(fw);
        }
    }

    public static File upload(final Media media) throws IOException {

        FileOutputStream fos = null;
        FileWriter fw = null;

        try {
            // Each call gets a fresh temp directory, so two uploads with the same name do not
            // clash. getName keeps only the last path part, so "a/b/log.csv" becomes log.csv.
            File uploadedFile = new File(Files.createTempDirectory("upload").toFile(), new File(media.getName()).getName());

            if (media.isBinary()) {
                fos = new FileOutputStream(uploadedFile);
                IOUtils.copy(media.getStreamData(), fos);
                fos.flush();

            } else {
                fw = new FileWriter(uploadedFile);
                IOUtils.copy(media.getReaderData(), fw);
                fw.flush();
            }

            return uploadedFile;

        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(fw);
        }
    }
}
