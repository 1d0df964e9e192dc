/*
 * Keeps named sets of global IDs as comma-separated list properties in the weblogger.properties
 * configuration taken from WebLoggerRegistry. Each public call re-reads the list through
 * loadCustomVariablesSelection, edits a HashSet, and writes the result back through
 * saveNewCustomSelection and setProperty. No state is cached between calls. Stored order is not
 * kept, because every rewrite goes through a HashSet.
 */
package com.dranomex.weblogger.util;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

public class CustomVariablesSelection {
	
	/**
	 * Returns null, not an empty set, for a blank name, a missing key or a key with no values, so
	 * callers must check for null.
	 */
	public static Set<String> loadCustomVariablesSelection(String listNameOnFile) {
		
		if (StringUtils.isEmpty(listNameOnFile)) return null;
		
		// getStringArray splits the stored value on the configuration's list delimiter, so a
		// stored "A,B" yields two entries.
		String[] customSelectionString = getWebloggerProperties().containsKey(listNameOnFile) ? getWebloggerProperties().getStringArray(listNameOnFile) : null;
		
		if (customSelectionString == null || customSelectionString.length == 0) return null;
		
		Set<String> variablesList = new HashSet<String>();
		for (String str : customSelectionString) variablesList.add(str);
		
		return variablesList;
	}

	/**
	 * Joins the non-empty IDs with commas. For {"A", "", "B"} it writes "A,B", in the HashSet's
	 * order. An empty result clears the key.
	 */
	private static void saveNewCustomSelection(Set<String> globalIds, String listNameOnFile) {
		
		if (globalIds==null || StringUtils.isEmpty(listNameOnFile)) return;
				
		StringBuilder stringBuilder = new StringBuilder("");
		
		for (String str : globalIds) {
			if (!StringUtils.isEmpty(str)) {
				// Testing the builder rather than a counter keeps a skipped empty ID from leaving
				// a leading comma.
				if(StringUtils.isEmpty(stringBuilder.toString())) stringBuilder.append(str);
				else {
					stringBuilder.append(",");
					stringBuilder.append(str);
				}
			}
		}
		setProperty(listNameOnFile, stringBuilder.toString());
	}
	

	public static void appendSelection(String globalIDtoAppend, String listNameOnFile) {
		
		if (StringUtils.isEmpty(listNameOnFile)) return; 
		if (StringUtils.isEmpty(globalIDtoAppend)) return;
		
		Set<String> stringList = loadCustomVariablesSelection(listNameOnFile);
		
		// A duplicate ID is absorbed by the set, so appending an ID already present rewrites the
		// same list.
		if (stringList == null) stringList = new HashSet<String>();
		stringList.add(globalIDtoAppend);
		saveNewCustomSelection(stringList, listNameOnFile);
	}

	public static boolean removeSelection(String globalIDtoRemove, String listNameOnFile) {
		
		if (StringUtils.isEmpty(listNameOnFile)) return false; 
		if (StringUtils.isEmpty(globalIDtoRemove)) return false;
		
		Set<String> stringList = loadCustomVariablesSelection(listNameOnFile);

		// Removal is exact and case-sensitive, and the property is rewritten only when something
		// was removed. Removing the last ID clears the key.
		if (stringList != null && stringList.remove(globalIDtoRemove)) {
			saveNewCustomSelection(stringList, listNameOnFile);
			return true;
		}
		return false;
	}
	
	public static boolean isGlobalIDPresent(String globalID, String listNameOnFile) {
	
		if (StringUtils.isEmpty(listNameOnFile)) return false; 
		if (StringUtils.isEmpty(globalID)) return false;
		
		Set<String> stringList = loadCustomVariablesSelection(listNameOnFile);
		if (stringList != null) {		
			for (String str : stringList) {
				// Unlike removeSelection, this lookup ignores case, so "abc" matches a stored
				// "ABC".
				if(str.equalsIgnoreCase(globalID)) return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @return the properties file
	 */
	private static PropertiesConfiguration getWebloggerProperties() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		return config.getConfig("weblogger.properties");
	}

	/**
	 * @param propertyName
	 * @param value blank to clear
	 */
	private static void setProperty(String propertyName, String value) {
		// A blank value removes the key instead of storing an empty string. Any other value is
		// trimmed before it is stored.
		if (StringUtils.isBlank(value)) {
			getWebloggerProperties().clearProperty(propertyName);
		} else {
			getWebloggerProperties().setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}
}
