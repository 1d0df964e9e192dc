/*
 * Read-only bean that Gson fills by reflection, matching field names to the JSON keys, which is
 * why it has getters and no setters. Keys missing from the reply leave their field null. The
 * nested File and ParentReference classes hold the sub-objects of the same reply.
 */
package com.dranomex.weblogger.msgraph.beans;

/**
 * One Microsoft Graph driveItem of a folder listing, read with Gson. The "file" facet is present
 * only for files.
 */
public class Value {

    private String id;
    private String name;
    private String webUrl;
    /**
     * A Long rather than a long, so a missing size stays null. Unboxing it without a check throws
     * a NullPointerException.
     */
    private Long size;
    /**
     * Kept as the raw text of the reply; it is not parsed into a date here.
     */
    private String lastModifiedDateTime;
    /**
     * Null for folders, so a null check on this field separates folders from files.
     */
    private File file;
    private ParentReference parentReference;

    /**
     * The "file" facet of a driveItem (MIME type of the content).
     */
    public static class File {

        /**
         * Filled by Gson, but there is no getter, so nothing outside this class can read it.
         */
        private String mimeType;

    }

    /**
     * The "parentReference" of a driveItem: the path of its folder, e.g. "/drive/root:/folder".
     */
    public static class ParentReference {

        private String path;

        public String getPath() {
            return path;
        }

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public Long getSize() {
        return size;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public File getFile() {
        return file;
    }

    public ParentReference getParentReference() {
        return parentReference;
    }

}
