package com.dranomex.weblogger.protocol.heidenhain.telegram;

/**
 * Every code must be exactly 4 characters. TelegramFactory writes it into a fixed 4-byte slot with
 * no terminator, so a longer code would overwrite the start of the data block.
 */
public class TelegramFunctions {

	/*
	 * A_LG Client verbindet sich
	 */
	public static final String A_LG  = "A_LG";
	
	/*
	 * A_LO Client trennt die Verbindung
	 */
	public static final String A_LO  = "A_LO";

	/*
	 * R_VR Der Client fragt nach der Server-Version an.
	 */
	public static final String R_VR  = "R_VR";
	public static final String S_VR  = "S_VR";	
	/*
	 * R_RI Der Client verlangt Informationen (Tool, Achsen, Override, Programm)
	 */
	public static final String R_RI  = "R_RI";
	public static final String S_RI  = "S_RI";

	/*
	 * R_MB Requests data from a memory address. The request 
	 * also includes the size of the data (in bytes) that should be returned.
	 */
	public static final String R_MB  = "R_MB";
	public static final String S_MB  = "S_MB";
	
	public static final String R_DP = "R_DP";
	public static final String S_DP	= "S_DP";
	
	public static final String T_OK  = "T_OK";
	public static final String T_ER  = "T_ER";
}
