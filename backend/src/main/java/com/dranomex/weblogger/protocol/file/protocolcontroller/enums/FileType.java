/*
 * Lists the supported file formats, each with a numeric id and a lowercase text name. Two lookup
 * maps are filled once when the enum class initializes, and they turn either form back into a
 * constant.
 */
package com.dranomex.weblogger.protocol.file.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum FileType {
    CSV(1, "csv"),
    XML(2, "xml"),
    INI(3, "ini"),
    PROPERTIES(4, "properties"),
    TXT(5, "txt");

    private String fileType;
    private Integer fileTypeId;

    private static Map<String, FileType> _map = new HashMap<>();
    private static Map<Integer, FileType> _mapInt = new HashMap<>();

    static {
        for (FileType item : FileType.values()) {
            _map.put(item.getFileType(), item);
            _mapInt.put(item.getFileTypeId(), item);
        }
    }

    FileType(Integer fileTypeId, String fileType) {
        this.fileTypeId = fileTypeId;
        this.fileType = fileType;
    }

    public String getFileType(){
        return this.fileType;
    }

    public Integer getFileTypeId(){
        return this.fileTypeId;
    }

    public static FileType getFileTypeEnum(String fileType){
        FileType ret = null;
        if(!StringUtils.isBlank(fileType)){
            // The stored names are all lowercase, so the match ignores case: "XML" becomes "xml"
            // and returns XML. Null, empty or whitespace-only input returns null without reading
            // the map, and an unknown name also returns null.
            ret = _map.get(fileType.toLowerCase());
        }
        return ret;
    }

    public static FileType getFileTypeEnum(Integer fileType){
        FileType ret = null;
        if(fileType != null){
            // Ids run from 1 to 5. Any other value, such as 0, returns null.
            ret = _mapInt.get(fileType);
        }
        return ret;
    }
}
