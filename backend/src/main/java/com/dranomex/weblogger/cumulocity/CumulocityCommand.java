/*
 * Parses a newline-separated command payload into one bean per line. Each line has the form code,
 * machineId_deviceId, then a quoted JSON object. For example,
 * 511,LINE1_3,"{\"variableId\":12,\"value\":\"1\"}" gives command 511, machine LINE1, device 3,
 * variable 12 and value "1".
 */
package com.dranomex.weblogger.cumulocity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CumulocityCommand {
	
	List<CumulocityCommandBean> messages = new ArrayList<CumulocityCommandBean>();
	
	public CumulocityCommand(String raw) {
		
		String[] sentences = raw.split("\n");
		
		for(String sentence:sentences) {
			CumulocityCommandBean newCommand = new CumulocityCommandBean();
			//First Attribute is the command code
			newCommand.setCommand(Integer.parseInt(sentence.split(",")[0]));
			//Second Attribute is MachineID
			newCommand.setMachineId(sentence.split(",")[1].substring(0,sentence.split(",")[1].indexOf("_")));
			//Second Attribute is DeviceID
			newCommand.setDeviceId(Integer.parseInt(sentence.split(",")[1].substring(sentence.split(",")[1].indexOf("_")+1)));
			//Last attribute is the JSON payload
			Gson gson = new Gson();
			// The JSON contains one comma, so the split cuts it into the third and fourth fields,
			// and they are joined again here. Any later fields are dropped, so a value containing
			// a comma ends up truncated.
			String json = removeQuotesAndUnescape(sentence.split(",")[2] + "," + sentence.split(",")[3]);
			newCommand.setVariableId(gson.fromJson(json,InternalJson.class).getVariableId());
			newCommand.setValue(gson.fromJson(json,InternalJson.class).getValue());
			this.messages.add(newCommand);
		}
	}
	
	/**
	 * Only one leading and one trailing quote are removed before unescaping.
	 */
	private String removeQuotesAndUnescape(String uncleanJson) {
		//Strip the surrounding quotes from the payload
	    String noQuotes = uncleanJson.replaceAll("^\"|\"$", "");
	    //Unescape Java escape sequences
	    return StringEscapeUtils.unescapeJava(noQuotes);
	}

	public List<CumulocityCommandBean> getMessages() {
		return messages;
	}

	public void setMessages(List<CumulocityCommandBean> messages) {
		this.messages = messages;
	}
	
    private class InternalJson {		
        private int variableId;
        private String value;
		public int getVariableId() {
			return variableId;
		}
		public void setVariableId(int variableId) {
			this.variableId = variableId;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
    }
}
