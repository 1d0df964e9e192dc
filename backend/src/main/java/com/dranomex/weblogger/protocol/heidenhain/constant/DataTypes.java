/*
 * Names the type codes allowed in a reply structure and records each code's byte size, with -1
 * marking the variable-length zero-terminated string types.
 */
package com.dranomex.weblogger.protocol.heidenhain.constant;

import java.util.Map;
import java.util.TreeMap;

public final class DataTypes {
	
	public static final String U8   = "u8";
	public static final String U16  = "u16";
	public static final String U32  = "u32";
	
	public static final String I8   = "i8";
	public static final String I16  = "i16";
	public static final String I32  = "i32";
	
	public static final String S    = "s";
	
	public static final String D    = "d";
    
    public static final String S2U8    = "s2u8";
    
    public static final String S2D    = "s2d";
	
    /**
     * Keyed case-insensitively, so "U16" and "u16" find the same size.
     */
    private static final Map<String, Integer> SIZES = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    
    static {
    	SIZES.put(U8,       1);
    	SIZES.put(U16,      2);
    	SIZES.put(U32,      4);
    	                    
    	SIZES.put(I8,       1);
    	SIZES.put(I16,      2);
    	SIZES.put(I32,      4);
    	                    
    	SIZES.put(S,       -1);
    	                    
    	SIZES.put(D,        8);
        
        SIZES.put(S2U8,    -1);
        
        SIZES.put(S2D,    -1);
    }
    
    private DataTypes() {}
    
    /**
     * The name must be listed; for an unknown one the map returns null and unboxing it throws
     * NullPointerException.
     */
    public static int getSize(final String dataType) {
        return SIZES.get(dataType);
    }

    /**
     * Unlike getSize, this comparison is case-sensitive.
     */
    public static boolean isZeroTerminatedString(final String dataType) {
        return S.equals(dataType) || S2U8.equals(dataType) || S2D.equals(dataType);
    }

}
