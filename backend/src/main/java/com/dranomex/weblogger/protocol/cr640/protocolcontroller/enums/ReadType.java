/*
 * Names three read types with ids 0 to 2 and lowercase names, and resolves either form to its
 * constant through two maps filled once when the enum loads.
 */
package com.dranomex.weblogger.protocol.cr640.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ReadType {
    OLDEST(0, "oldest"),
    NEWEST(1, "newest"),
    NAME(2, "name");

    private String readType;

    private Integer readTypeId;

    private ReadType(Integer readTypeId, String readType) {
        this.readTypeId = readTypeId;
        this.readType = readType;
    }

    public String getReadType() {
        return this.readType;
    }

    public Integer getReadTypeId() {
        return this.readTypeId;
    }

    public static ReadType getReadTypeEnum(String readType) {
        ReadType ret = null;
        // Lowercasing lets "Newest" match the key newest; blank or null input skips the lookup and
        // returns null.
        if (!StringUtils.isBlank(readType))
            ret = _map.get(readType.toLowerCase());
        return ret;
    }

    /**
     * Ids here start at 0, so 0 resolves to OLDEST rather than null, while 3 or null gives null.
     */
    public static ReadType getReadTypeEnum(Integer readType) {
        ReadType ret = null;
        if (readType != null)
            ret = _mapInt.get(readType);
        return ret;
    }

    private static Map<String, ReadType> _map = new HashMap<>();

    private static Map<Integer, ReadType> _mapInt = new HashMap<>();

    static {
        for (ReadType element : values()) {
            _map.put(element.getReadType(), element);
            _mapInt.put(element.getReadTypeId(), element);
        }
    }
}
