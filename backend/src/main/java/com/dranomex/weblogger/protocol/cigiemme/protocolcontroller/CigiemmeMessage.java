/*
 * Converts between the angle-bracket text frames of the Cigiemme link and an in-memory message.
 * parse splits a frame into a command row, keyed entry rows and an end row. getRawText rebuilds a
 * frame from a message, and getAckRawMessage derives the fixed acknowledgement for a received
 * frame. A message counts as a response only when it carries an RO entry, and isOkResponse reads
 * that entry's first value. The socket listener parses every received frame here and builds
 * outgoing requests with getRawText.
 */
package com.dranomex.weblogger.protocol.cigiemme.protocolcontroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class CigiemmeMessage {
	private String command;
	private List<String> commandParams;
	private boolean isRequest = true;
	private boolean toBeContinued = false;
	
	/**
	 * Maps each entry key to its comma-split, trimmed values; a row without "=" maps to an empty
	 * list. Being a HashMap, it does not keep the order the rows arrived in when getRawText writes
	 * them back.
	 */
	private Map<String,List<String>> entries;
	
	public CigiemmeMessage() {
		commandParams=new ArrayList<String>();
		entries=new HashMap<String, List<String>>();
	}
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public List<String> getCommandParams() {
		return commandParams;
	}
	public void setCommandParams(List<String> commandParams) {
		this.commandParams = commandParams;
	}
	public boolean isRequest() {
		return isRequest;
	}
	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}
	public boolean isToBeContinued() {
		return toBeContinued;
	}
	public void setToBeContinued(boolean toBeContinued) {
		this.toBeContinued = toBeContinued;
	}
	public Map<String, List<String>> getEntries() {
		return entries;
	}
	public void setEntries(Map<String, List<String>> entries) {
		this.entries = entries;
	}
	

   /**
    * Example: "<CMD=1,2><A=x><END_CMD>" yields the tokens CMD=1,2 / A=x / END_CMD, so the command
    * is CMD, the params are [1,2] and the entries are {A:[x]}. Input with no tokens makes
    * tokens[0] throw.
    */
   public static CigiemmeMessage parse(String raw) {
	CigiemmeMessage msg = new CigiemmeMessage();
	List<String> tk = new ArrayList<String>();
	// Line breaks are removed first so they cannot end up inside a token or form tokens of their
	// own.
	raw=raw.replace("\r", "").replace("\n", "");
	StringTokenizer tokenizer = new StringTokenizer(raw, "<>");
	while(tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      tk.add(token);
  	}
	String[] tokens = tk.toArray(new String[0]);
	String firstRow = tokens[0];
	if(firstRow.contains("=")) {
		String command = firstRow.split("=")[0].trim();
		msg.setCommand(command);
		// Only the text between the first and second "=" is kept as params.
		String params = firstRow.split("=")[1].trim();
		List<String> tmpParams = new ArrayList<String>();
		for(String s : params.split(","))
			tmpParams.add(s.trim());
		msg.setCommandParams(tmpParams);
	} else {
		msg.setCommand(firstRow);
	}
	//entries
	if(tokens.length > 2) {
		// The scan stops at the first token containing the command text, normally END_<command>.
		// Any row whose text contains the command name also ends it.
		for(int i=1; i < tokens.length && tokens[i].contains(msg.command)==false ; i++) {
			String row = tokens[i];
			if(row.contains("=")) {
				String key = row.split("=")[0].trim();
				String params = row.split("=")[1].trim();
				List<String> tmp = new ArrayList<String>();
				for(String s : params.split(","))
					tmp.add(s.trim());
				msg.getEntries().put(key, tmp);
			} else {
				msg.getEntries().put(row, new ArrayList<String>());
			}
		}
	}
	// CONTINUE must appear as a whole token, anywhere in the frame, including the command row.
	msg.setToBeContinued(Arrays.asList(tokens).contains("CONTINUE"));
	msg.setRequest(!msg.getEntries().keySet().contains("RO"));
	return msg;
}
   
   public static String getRawText(CigiemmeMessage msg, boolean toBeContinued) { 

	StringBuilder sb = new StringBuilder();
	// Example: command CMD, params [1] and entries {A:[]} give "<CMD=1><A><END_CMD>". When
	// toBeContinued is set, all entries are replaced by <GET_NEXT>.
	String firstRow = "<" + msg.getCommand() + (msg.getCommandParams().isEmpty() ? "" : "="+StringUtils.join(msg.getCommandParams(), ",")) + ">";
	sb.append(firstRow);
	if(toBeContinued) {
		sb.append("<GET_NEXT>");
	} else {
		if(!msg.getEntries().isEmpty()) {
			for(String key : msg.getEntries().keySet()) {
				String row = "<" +key + (msg.getEntries().get(key).isEmpty() ? "" : "="+StringUtils.join(msg.getEntries().get(key), ",")) + ">";
				sb.append(row);
			}
		}
	}

	String endRow = "<END_"+msg.getCommand()+">";
	sb.append(endRow);
	return sb.toString(); 
   }
   
   /**
    * True only for a response whose first RO value is exactly "0". Because parse trims values, the
    * row "RO = 0, \"OK\"" gives "0".
    */
   public boolean isOkResponse() {
		if(!this.isRequest) {
			List<String> response = this.getEntries().get("RO");
			return response.get(0).equals("0");
		}
		return false;
	}
   
	/**
	 * The frame is rebuilt and re-tokenised to keep only its first and last tokens. For command
	 * CMD with params [1], the result is "<CMD=1><RO = 0, \"OK\"><END_CMD>".
	 */
	public static String getAckRawMessage(CigiemmeMessage msg) { 
	   
		String raw = getRawText(msg, false);
		List<String> tk = new ArrayList<String>();
		raw=raw.replace("\r", "").replace("\n", "");
		StringTokenizer tokenizer = new StringTokenizer(raw, "<>");
		while(tokenizer.hasMoreTokens()) {
	      String token = tokenizer.nextToken();
	      tk.add(token);
	  	}
		String[] tokens = tk.toArray(new String[0]);
		
		String firstRow = "<" + tokens[0] + ">";
		String lastRow = "<" + tokens[tokens.length-1] + ">";
		return firstRow + "<RO = 0, \"OK\">" + lastRow; 
	}
}
