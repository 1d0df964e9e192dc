/*
 * Builds the text commands sent to the controller: a function name followed by its arguments, each
 * preceded by "$". For example, createNewFileFolderRequest("//CNC_MEM/USER/A/") gives
 * "cnc_createNewProgramFolder$//CNC_MEM/USER/A/". It also compiles configured FanucVariable
 * definitions into requests, turns their replies into DeviceData values, and provides the path
 * helpers FanucPartManager uses to name downloaded files and to get program numbers from "O"
 * names.
 */
package com.dranomex.weblogger.protocol.fanuc.request;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;

import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FanucRequests {

	public static final String SETPATH_FUNCTION = "cnc_setpath";
	public static final String SETMACRO_FUNCTION = "cnc_wrmacro";
	public static final String SETPLC_FUNCTION = "pmc_wrpmcrng";
	
	public static final String DOWNLOAD_FUNCTION = "downloadPartProgram";
	public static final String DOWNNEW_FUNCTION = "downloadNewPartProgram";
	public static final String UPLOAD_FUNCTION = "uploadPartProgram";
	public static final String UPNEW_FUNCTION = "uploadNewPartProgram";
	public static final String CREATE_NEW_FILE_DIR_FUNCTION = "cnc_createNewProgramFolder";
	public static final String DELETE_NEW_FILE_DIR_FUNCTION = "cnc_deleteNewProgramFolder";
	public static final String DELETE_OLD_FILE_FUNCTION = "cnc_deleteOldProgram";	
	public static final String LISTDIR_FUNCTION = "cnc_rdpdf_alldir";
	public static final String LISTFILES_FUNCTION = "cnc_rdprogdir3";
	
	/**
	 * Written before each argument and never after the last one.
	 */
	private static final String SEPARATOR = "$";
	
	public static String createNewFileFolderRequest(String path){
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_NEW_FILE_DIR_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		return sb.toString();
	}
	
	public static String deleteNewFileFolderRequest(String path){
		StringBuilder sb = new StringBuilder();
		sb.append(DELETE_NEW_FILE_DIR_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		return sb.toString();
	}
	
	public static String deleteOldFileRequest(String Onumber){
		StringBuilder sb = new StringBuilder();
		sb.append(DELETE_OLD_FILE_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(Onumber);
		return sb.toString();
	}

	/**
	 * Called from FanucPartManager.uploadFileToCN: the full program text, line breaks included,
	 * follows a single separator.
	 */
	public static String downloadFileRequest(String fileStream){
		StringBuilder sb = new StringBuilder();
		sb.append(DOWNLOAD_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(fileStream);
		return sb.toString();
	}
	
	public static String downloadNewFileRequest(String path, String fileStream){
		StringBuilder sb = new StringBuilder();
		sb.append(DOWNNEW_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		sb.append(SEPARATOR);
		sb.append(fileStream);
		return sb.toString();
	}
	
	/**
	 * Called from FanucPartManager.downloadFileFromCN with the program number, without the leading
	 * "O", taken from getOName.
	 */
	public static String uploadFileRequest(String path){
		StringBuilder sb = new StringBuilder();
		sb.append(UPLOAD_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		return sb.toString();
	}
	
	public static String uploadNewFileRequest(String path){
		StringBuilder sb = new StringBuilder();
		sb.append(UPNEW_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		return sb.toString();
	}
	
	/**
	 * This is the only request with no arguments, so it has no separator.
	 */
	public static String listFilesRequest(){
		StringBuilder sb = new StringBuilder();		
		sb.append(LISTFILES_FUNCTION);
		return sb.toString();
	}
	
	public static String listFolderRequest(String path){
		StringBuilder sb = new StringBuilder();		
		sb.append(LISTDIR_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(path);
		return sb.toString();
	}
		
	public static String setPathRequest(short newPath){
		StringBuilder sb = new StringBuilder();
		sb.append(SETPATH_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(newPath);
		return sb.toString();
	}
	
	/**
	 * The "#" pattern has no grouping and at most three decimals after rounding: 12.34567 gives
	 * "12.346", 5.0 gives "5", and 0.5 gives ".5". The decimal separator comes from the default
	 * locale.
	 */
	public static String setMacroRequest(short macroNum, double value){
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("#");
		df.setMaximumFractionDigits(3);
		sb.append(SETMACRO_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(macroNum);
		sb.append(SEPARATOR);
		sb.append(df.format(value));
		return sb.toString();
	}
	
	/**
	 * The bit is appended only when given: value 1, family 5, length 1 and address 10 with no bit
	 * give "pmc_wrpmcrng$1$5$1$10".
	 */
	public static String setPlcRequest(int value, short addressFamily, short length, short addr, Short bit){
		StringBuilder sb = new StringBuilder();
		sb.append(SETPLC_FUNCTION);
		sb.append(SEPARATOR);
		sb.append(value);
		sb.append(SEPARATOR);
		sb.append(addressFamily);
		sb.append(SEPARATOR);
		sb.append(length);
		sb.append(SEPARATOR);
		sb.append(addr);
		if(bit != null)
		{
			sb.append(SEPARATOR);
			sb.append(bit);
		}
		return sb.toString();
	}
	
	/**
	 * Empty parameters are skipped, not kept as placeholders, so an empty param2 with a non-empty
	 * param3 puts param3 in the second argument position.
	 */
	public static String getCompiledRequest(FanucVariable var){
		
		StringBuilder sb = new StringBuilder();
		sb.append(var.getFunction());
		sb.append(!StringUtils.isEmpty(var.getParam1()) ? (SEPARATOR + var.getParam1()) : "");
		sb.append(!StringUtils.isEmpty(var.getParam2()) ? (SEPARATOR + var.getParam2()) : "");
		sb.append(!StringUtils.isEmpty(var.getParam3()) ? (SEPARATOR + var.getParam3()) : "");
		sb.append(!StringUtils.isEmpty(var.getParam4()) ? (SEPARATOR + var.getParam4()) : "");
		sb.append(!StringUtils.isEmpty(var.getParam5()) ? (SEPARATOR + var.getParam5()) : "");
		sb.append(!StringUtils.isEmpty(var.getParam6()) ? (SEPARATOR + var.getParam6()) : "");
		return sb.toString();
	}	
	
	/**
	 * Trims the reply and converts it to the variable's declared type. NUMERIC tries an integer
	 * first, then a double: "42" gives Integer 42, "3.5" gives Double 3.5, and "abc" gives a null
	 * value. A type not handled here also gives a null value.
	 */
	public static DeviceData parseResponse(FanucVariable var, String result){
		result = result.trim();
		switch(var.getReturnDataType()){
		case NUMERIC:
			try {
				return new DeviceData(var.getVariableId(), new Date(), Integer.parseInt(result));
			} catch (NumberFormatException e) {
				try {
					return new DeviceData(var.getVariableId(), new Date(), Double.parseDouble(result));
				} catch (NumberFormatException e1) {
					// not a number: the value stays empty
				}
			}
			break;
		case BOOLEAN:
			// Only the exact reply "0" maps to FALSE; "false", "1" and "" all map to TRUE.
			if(result.equals("0") && !result.equalsIgnoreCase("true"))
				return new DeviceData(var.getVariableId(), new Date(), Boolean.FALSE);
			else
				return new DeviceData(var.getVariableId(), new Date(), Boolean.TRUE);
		case STRING: 
			return new DeviceData(var.getVariableId(), new Date(), result);				
		}
		return new DeviceData(var.getVariableId(), new Date(), null);
	}
	
	/**
	 * Returns the last path segment and keeps a trailing slash for folders: "//CNC_MEM/USER/O100"
	 * gives "O100", "//CNC_MEM/USER/LIB/" gives "LIB/", a name with no slash is returned
	 * unchanged, and an empty input gives "".
	 */
	public static String parseNameWithoutPath(String pathName){
		
		if(!StringUtils.isEmpty(pathName)){
			
			if(pathName.endsWith("/")){
				pathName = pathName.substring(0, pathName.lastIndexOf("/"));
				pathName = pathName.substring(pathName.lastIndexOf("/") + 1);
				return pathName + "/";
			}
			else
				return pathName.substring(pathName.lastIndexOf("/") + 1);
		}
		return "";
	}
	
	public static boolean isFolder(String path){
		if(!StringUtils.isEmpty(path) && path.endsWith("/"))
			return true;
		return false;
	}
	
	/**
	 * True for a non-folder path whose last segment is an uppercase "O" followed by anything
	 * NumberUtils.isNumber accepts, which includes decimals such as "O12.5".
	 */
	public static boolean isOName(String path){
		if(!StringUtils.isEmpty(path) && !isFolder(path)){
			String name = parseNameWithoutPath(path);
			if(name.startsWith("O") && NumberUtils.isNumber(name.substring(1)))
				return true;
		}
		return false;
	}
	
	/**
	 * Uses the same test as isOName but returns the text after the "O": "//CNC_MEM/O1234" gives
	 * "1234", and folders or other names give null.
	 */
	public static String getOName(String path){
		if(!StringUtils.isEmpty(path) && !isFolder(path)){
			String name = parseNameWithoutPath(path);
			if(name.startsWith("O") && NumberUtils.isNumber(name.substring(1)))
				return name.substring(1);
		}
		return null;
	}
}
