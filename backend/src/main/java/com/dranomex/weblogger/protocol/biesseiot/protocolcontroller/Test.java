/*
 * Runs a standalone check of the statistics parsing. It parses a hard-coded sample response with
 * the same Gson steps as fillElementiStatistica. Then it prints the Descr of every element from
 * last to first, which is the order the cache stores them in.
 */
package com.dranomex.weblogger.protocol.biesseiot.protocolcontroller;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Test {

	public static void main(String[] args) {
		
		
		// The sample holds seven objects. Some lack the A or B fields, and each Descr is padded
		// with trailing spaces, as a device response would be.
		String jsonText = new String("{\r\n" + 
				"    \"elementiStatistica\": [\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:50\",\r\n" + 
				"            \"Code\": 24,\r\n" + 
				"            \"Descr\": \"BBOX T_ON           \",\r\n" + 
				"            \"A\": \"00:05:00\",\r\n" + 
				"            \"B\": \"Cod. BBOX: 8023\"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:50\",\r\n" + 
				"            \"Code\": 25,\r\n" + 
				"            \"Descr\": \"BBOX T_POT          \",\r\n" + 
				"            \"A\": \"00:05:00\",\r\n" + 
				"            \"B\": \"Cod. BBOX: 8024\"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:50\",\r\n" + 
				"            \"Code\": 26,\r\n" + 
				"            \"Descr\": \"BBOX T_WORK         \",\r\n" + 
				"            \"A\": \"00:00:45\",\r\n" + 
				"            \"B\": \"Cod. BBOX: 8025\"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:50\",\r\n" + 
				"            \"Code\": 27,\r\n" + 
				"            \"Descr\": \"BBOX T_MACH.FULL    \",\r\n" + 
				"            \"A\": \"00:00:25\",\r\n" + 
				"            \"B\": \"Cod. BBOX: 8026\"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:50\",\r\n" + 
				"            \"Code\": 28,\r\n" + 
				"            \"Descr\": \"BBOX T_MACH.EMPTY   \",\r\n" + 
				"            \"A\": \"00:00:20\",\r\n" + 
				"            \"B\": \"Cod. BBOX: 8027\"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:54\",\r\n" + 
				"            \"Code\": 7,\r\n" + 
				"            \"Descr\": \"STOP                \"\r\n" + 
				"        },\r\n" + 
				"        {\r\n" + 
				"            \"Date\": \"22/07/2019 10:43:54\",\r\n" + 
				"            \"Code\": 212,\r\n" + 
				"            \"Descr\": \"CINGOLO IN MOTO     \",\r\n" + 
				"            \"A\": \"OFF\"\r\n" + 
				"        }\r\n" + 
				"    ]\r\n" + 
				"}");
		
		Gson jsonResponse=new Gson();
		//parse in automatico
		JsonObject jsonObj=jsonResponse.fromJson(jsonText, JsonObject.class);
		
		JsonElement jsonElement = jsonObj.get("elementiStatistica");
		
		// The array is pulled out by name and converted from a JsonElement into JsonObject[],
		// mirroring the controller.
		JsonObject[] elementiStatistica = jsonResponse.fromJson(jsonElement, JsonObject[].class);
		
		// Walking backwards reproduces the reversed cache order, so the last element's Descr
		// prints first.
		for(int i=elementiStatistica.length-1;i>=0;i--) {
			JsonObject json=elementiStatistica[i];
			JsonElement jsonValue=json.get("Descr");
			// Printing the JsonElement directly shows its JSON form, so each value appears in
			// quotes with its padding intact, unlike getAsString.
			System.out.println("Recuperato="+jsonValue);
		}
		
		


	}

}
