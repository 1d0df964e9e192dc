/*
 * Holds each protocol name as a public static final lowercase String constant, so other code can
 * refer to a protocol by this name instead of repeating the literal.
 */
package com.dranomex.weblogger.constants;

/**
 * This class contains all the protocol constants.
 *
 */
public class ProtocolConstants {
	
	/**
	 * Protocols
	 */
	public static final String MODBUS = "modbus";
	/**
	 * Being static final String literals, these are compile-time constants that javac copies into
	 * each class that uses them, so changing a value means recompiling those classes too.
	 */
	public static final String S7 = "s7";
	public static final String FANUC = "fanuc";		
	/**
	 * FANUC and FOCAS have distinct values, so a comparison with one never matches the other.
	 */
	public static final String FOCAS = "focas";
	public static final String ETHERNETIP = "ethernetip";
	public static final String YAMMER = "yammer";
	public static final String SIEMENS = "siemens";
	/**
	 * String.equals on "siemens" does not match "siemens_micro", but a startsWith("siemens") check
	 * would match both values.
	 */
	public static final String SIEMENS_MICRO = "siemens_micro";
	public static final String MAGAZZINO = "magazzino";
	public static final String HEIDENHAIN = "heidenhain";
	/**
	 * HEIDENHAINDNC begins with the HEIDENHAIN value, so only an exact comparison keeps the two
	 * apart.
	 */
	public static final String HEIDENHAINDNC = "heidenhaindnc";
	public static final String DUMMY = "dummy";
	public static final String MQTT = "mqtt";
	public static final String SMARTROB = "smartrob";
	public static final String MTCONNECT = "mtconnect";
	public static final String EUROMAP63 = "euromap63";
	public static final String OPC = "opc";
	/**
	 * OPCDA begins with the OPC value, so prefix checks would also match it.
	 */
	public static final String OPCDA = "opcda";
	public static final String SNMP = "snmp";
	public static final String FINS = "fins";
	public static final String MELSEC = "melsec";
	/**
	 * MITSUBISHIDNC begins with the MITSUBISHI value on the next line, so the two separate only
	 * under an exact match.
	 */
	public static final String MITSUBISHIDNC = "mitsubishidnc";
	public static final String MITSUBISHI = "mitsubishi";
	public static final String MELDAS = "meldas";
	public static final String NETFOLDER = "netfolder";
	public static final String DAQNAVI = "daqnavi";
	public static final String ACOUSTICINSIGHT = "acousticinsight";
	/**
	 * Every value in this class is lowercase and no two constants share a value, so a
	 * case-sensitive equals tells them apart; "S7" or "Modbus" would match none of them.
	 */
	public static final String NGC = "ngc";
	public static final String RCITRUBEND = "rcitrubend";
	public static final String RCITRULASER = "rcitrulaser";
	public static final String ISAC = "isac";
	public static final String IRC5 = "irc5";
	public static final String MECMATICA = "mecmatica";
	public static final String KOGNIFAI = "kognifai";
	public static final String PVI = "pvi";
	public static final String SELCA = "selca";
	public static final String PRINTOS = "printos";
	public static final String CSV = "csv";
	public static final String NEMESIS = "nemesis";
	public static final String GALLUS = "gallus";
	public static final String CODENET = "codenet";
	public static final String COMAU = "comau";
	public static final String OPENPROTOCOL = "openprotocol";
	public static final String OSAI = "osai";
	public static final String DB = "db";
	public static final String LORAWAN = "lorawan";
	public static final String OKUMA = "okuma";
	public static final String FILE = "file";
	public static final String KERN = "kern";
	public static final String SOLUM = "solum";
	public static final String NISSEI = "nissei";
	public static final String SERMAC = "sermac";
	public static final String LASIT = "lasit";
	public static final String SLM500 = "slm500";
	public static final String CR640 = "cr640";
	public static final String REMSOFT = "remsoft";
	/**
	 * NEWDB ends with the DB value, so a contains or endsWith check for "db" would match both.
	 */
	public static final String NEWDB = "newdb";
	public static final String CEIA = "ceia";
	public static final String IDECON = "idecon";
	public static final String FTP = "ftp";
	public static final String NIDAQMX = "nidaqmx";
	public static final String PENTA = "penta";
	public static final String REST = "rest";
}
