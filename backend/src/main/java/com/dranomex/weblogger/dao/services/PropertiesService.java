/*
 * Keeps a static in-memory map of weblogger properties keyed by name, filled from PropertiesDAO
 * when the class is first loaded. Saves and deletes go to the DAO first and then to the map. The
 * typed getters read only the map, return null for an unknown name and otherwise convert the
 * stored text to the requested type.
 */
package com.dranomex.weblogger.dao.services;

import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.WebloggerProperty;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertiesService {

	/**
	 * Holds the last value loaded or saved for each property name.
	 */
	private static Map<String,WebloggerProperty> cache;
	static {
		cache = new HashMap<>();
		// Runs once at class initialization, so the first use of any member of this class triggers
		// a DAO read.
		getAll();
	}
	
	public static boolean containProp(String propName){
		return cache.containsKey(propName);
	}
	
	/**
	 * Only adds or replaces entries; names already cached but absent from the DAO result stay in
	 * the map.
	 */
	public static void getAll(){
		List<WebloggerProperty> props = PropertiesDAO.retrieveAllProperties();
		for(WebloggerProperty prop : props){
			cache.put(prop.getName(),prop);
		}

	}
	
	public static void saveProperty(String propName, Object value){
		// The value is stored as its toString() text; a null value throws NullPointerException
		// before anything is written.
		WebloggerProperty prop = new WebloggerProperty(propName, value.toString());
		PropertiesDAO.insertOrUpdateProperty(prop);
		// The map is updated only after the DAO call returns, so an exception from the DAO leaves
		// the cached value unchanged.
		cache.put(propName,prop);
	}
	
	public static void saveProperty(String propName, String description, Object value){
		WebloggerProperty prop = new WebloggerProperty(propName, value.toString(), description);
		PropertiesDAO.insertOrUpdateProperty(prop);
		cache.put(propName,prop);
	}
	
	public static void deleteProperty(String propName){
		PropertiesDAO.deleteByName(propName);
		cache.remove(propName);
	}
	
	public static String getStringProperty(String propName){
		WebloggerProperty prop = cache.get(propName);
		if(prop != null){
			return  prop.getValue();
		}
		return null;
	}
	
	public static <T> T getJsonObject(String propName, Class<T> clazz){
		WebloggerProperty prop = cache.get(propName);
		if(prop != null){
			// Parses the stored text as JSON into an instance of clazz, using a new Gson for each
			// call.
			return new Gson().fromJson(prop.getValue(), clazz);
		}
		return null;
	}
	
	public static Boolean getBooleanProperty(String propName){
		WebloggerProperty prop = cache.get(propName);
		if(prop != null){
			// Boolean.valueOf gives true only for "true" in any case; any other text, such as "1",
			// gives false.
			return  Boolean.valueOf(prop.getValue());
		}
		return null;
	}
	
	
	public static Long getLongProperty(String propName){
		WebloggerProperty prop = cache.get(propName);
		if(prop != null){
			// Throws NumberFormatException if the stored text is not a whole number, for example
			// "12.5".
			return  Long.valueOf(prop.getValue());
		}
		return null;
	}
	
	
	public static Double getDoubleProperty(String propName){
		WebloggerProperty prop = cache.get(propName);
		if(prop != null){
			return  Double.valueOf(prop.getValue());
		}
		return null;
	}
}
