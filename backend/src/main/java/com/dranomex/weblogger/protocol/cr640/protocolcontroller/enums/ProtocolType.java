/*
 * Lists the ways of reaching files, each with a numeric id and a lowercase name, and resolves
 * either form to its constant through the two getFileTypeEnum overloads backed by maps built at
 * class load.
 */
package com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ProtocolType {
    FTP(1, "ftp"),
    SAMBA(2, "samba"),
    FOLDER(3, "folder");

    private String protocolType;

    private Integer protocolTypeId;

    private ProtocolType(Integer protocolTypeId, String protocolType) {
        this.protocolTypeId = protocolTypeId;
        this.protocolType = protocolType;
    }

    public String getProtocolType() {
        return this.protocolType;
    }

    public Integer getProtocolTypeId() {
        return this.protocolTypeId;
    }

    public static ProtocolType getFileTypeEnum(String protocolType) {
        ProtocolType ret = null;
        if (!StringUtils.isBlank(protocolType))
            ret = _map.get(protocolType.toLowerCase());
        return ret;
    }

    /**
     * An id with no constant, such as 0 or 4, returns null, as does a null id.
     */
    public static ProtocolType getFileTypeEnum(Integer protocolType) {
        ProtocolType ret = null;
        if (protocolType != null)
            ret = _mapInt.get(protocolType);
        return ret;
    }

    private static Map<String, ProtocolType> _map = new HashMap<>();

    private static Map<Integer, ProtocolType> _mapInt = new HashMap<>();

    static {
        // The maps are filled here rather than in the constructor because an enum constructor
        // cannot read non-constant static fields; ids and names must stay unique or a later
        // constant replaces an earlier entry.
        for (ProtocolType element : values()) {
            _map.put(element.getProtocolType(), element);
            _mapInt.put(element.getProtocolTypeId(), element);
        }
    }
}
