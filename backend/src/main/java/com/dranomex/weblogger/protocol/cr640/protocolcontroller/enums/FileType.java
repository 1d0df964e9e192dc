/*
 * Lists the supported file formats, each with a numeric id and a lowercase name, and turns either
 * form back into its constant through two maps filled once when the enum loads.
 */
package com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum FileType {
    CSV(1, "csv"),
    XML(2, "xml"),
    INI(3, "ini"),
    PROPERTIES(4, "properties");

    private String fileType;

    private Integer fileTypeId;

    private FileType(Integer fileTypeId, String fileType) {
        this.fileTypeId = fileTypeId;
        this.fileType = fileType;
    }

    public String getFileType() {
        return this.fileType;
    }

    public Integer getFileTypeId() {
        return this.fileTypeId;
    }

    public static FileType getFileTypeEnum(String fileType) {
        FileType ret = null;
        if (!StringUtils.isBlank(fileType))
            ret = _map.get(fileType.toLowerCase());
        return ret;
    }

    public static FileType getFileTypeEnum(Integer fileType) {
        FileType ret = null;
        if (fileType != null)
            ret = _mapInt.get(fileType);
        return ret;
    }

    /**
     * These map initializers must stay above the static block, because static initializers run in
     * textual order and a later one would replace the filled map with an empty one.
     */
    private static Map<String, FileType> _map = new HashMap<>();

    private static Map<Integer, FileType> _mapInt = new HashMap<>();

    static {
        for (FileType element : values()) {
            _map.put(element.getFileType(), element);
            _mapInt.put(element.getFileTypeId(), element);
        }
    }
}
