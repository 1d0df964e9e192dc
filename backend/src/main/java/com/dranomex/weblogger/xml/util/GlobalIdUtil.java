/*
 * Builds and parses global ids that join a device id and a variable id, with a separate form for
 * the virtual-variable device. createGlobalId writes the ids, and getDeviceId and getVariableId
 * read them back either by checking the prefix or by splitting on underscores.
 */
package com.dranomex.weblogger.xml.util;

public abstract class GlobalIdUtil {
	private static final String SEP="_";
	private static final String GLOBAL_ID_XVVAR_FORMAT="G_TV%d";
	private static final String GLOBAL_ID_XVAR_FORMAT="G_%d_%d";
	private static final int DEVICE_ID_PART=1;
	private static final int VARIABLE_ID_PART=2;
	private static final int VIRTUAL_VARIABLES_DEVICE_ID=-1;
	
	public static String createGlobalId(int xcfgDeviceId, int variableId)
	{
		// Device -1 with variable 7 gives "G_TV7"; device 3 with variable 7 gives "G_3_7".
		if (xcfgDeviceId==-1) return String.format(GLOBAL_ID_XVVAR_FORMAT,variableId);
		return String.format(GLOBAL_ID_XVAR_FORMAT,xcfgDeviceId,variableId);
	}
	
	public static int getDeviceId(String globalId)
	{
		if (globalId.startsWith("G_TV")) return VIRTUAL_VARIABLES_DEVICE_ID;
		String parts[] = globalId.split(SEP);
		return Integer.parseInt(parts[DEVICE_ID_PART]);
	}
	
	public static int getVariableId(String globalId)
	{
		// The virtual form has no device part, so the variable id is all text after the prefix.
		if (globalId.startsWith("G_TV")) return Integer.parseInt(globalId.substring("G_TV".length()));
		String parts[] = globalId.split(SEP);
		return Integer.parseInt(parts[VARIABLE_ID_PART]);
	}
	
	public static boolean isVirtualVariableGlobalId(String globalId)
	{
		return globalId!=null && globalId.startsWith("G_TV");
	}
}
