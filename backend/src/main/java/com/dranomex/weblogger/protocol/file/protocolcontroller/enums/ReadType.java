/*
 * Lists the read orders, each with a numeric id and a lowercase name. The ids start at 0 here, not
 * 1. Both lookup maps are filled once when the enum class initializes and serve the two
 * getReadTypeEnum overloads.
 */
package com.dranomex.weblogger.protocol.file.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ReadType {
    OLDEST(0, "oldest"),
    NEWEST(1, "newest"),
    NAME(2, "name");

    private String readType;
    private Integer readTypeId;

    private static Map<String, ReadType> _map = new HashMap<>();
    private static Map<Integer, ReadType> _mapInt = new HashMap<>();

    static {
        for (ReadType item : ReadType.values()) {
            _map.put(item.getReadType(), item);
            _mapInt.put(item.getReadTypeId(), item);
        }
    }

    ReadType(Integer readTypeId, String readTypeType) {
        this.readTypeId = readTypeId;
        this.readType = readTypeType;
    }

    public String getReadType(){
        return this.readType;
    }

    public Integer getReadTypeId(){
        return this.readTypeId;
    }

    public static ReadType getReadTypeEnum(String readType){
        ReadType ret = null;
        if(!StringUtils.isBlank(readType)){
            // The name is lowercased first, so "Newest" finds NEWEST. Blank, null or unknown names
            // return null.
            ret = _map.get(readType.toLowerCase());
        }
        return ret;
    }

    public static ReadType getReadTypeEnum(Integer readType){
        ReadType ret = null;
        if(readType != null){
            // Only 0, 1 and 2 are mapped. For example, 3 returns null.
            ret = _mapInt.get(readType);
        }
        return ret;
    }
}
