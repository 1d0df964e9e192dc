/*
 * Lists the ways files can be reached, each with a numeric id and a lowercase text name. Two maps
 * are filled once when the enum class initializes, and the two getFileTypeEnum overloads use them
 * to resolve a name or an id back to a constant.
 */
package com.dranomex.weblogger.protocol.file.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ProtocolType {
    FTP(1, "ftp"),
	SAMBA(2, "samba"),
	FOLDER(3, "folder"),
    SFTP(4, "sftp");

    private String protocolType;
    private Integer protocolTypeId;

    private static Map<String, ProtocolType> _map = new HashMap<>();
    private static Map<Integer, ProtocolType> _mapInt = new HashMap<>();

    static {
        for (ProtocolType item : ProtocolType.values()) {
            _map.put(item.getProtocolType(), item);
            _mapInt.put(item.getProtocolTypeId(), item);
        }
    }

    ProtocolType(Integer protocolTypeId, String protocolType) {
        this.protocolTypeId = protocolTypeId;
        this.protocolType = protocolType;
    }

    public String getProtocolType(){
        return this.protocolType;
    }

    public Integer getProtocolTypeId(){
        return this.protocolTypeId;
    }

    public static ProtocolType getFileTypeEnum(String protocolType){
        ProtocolType ret = null;
        if(!StringUtils.isBlank(protocolType)){
            // The match ignores case because every stored name is lowercase: "SFTP" finds SFTP.
            // Blank or null input returns null, and so does any unknown name.
            ret = _map.get(protocolType.toLowerCase());
        }
        return ret;
    }

    public static ProtocolType getFileTypeEnum(Integer protocolType){
        ProtocolType ret = null;
        if(protocolType != null){
            // Ids run from 1 to 4. Any other number returns null.
            ret = _mapInt.get(protocolType);
        }
        return ret;
    }
}
