/*
 * Keeps one shared map from device id to an untyped connection handler. The map is reached through
 * a single instance that is created on first use, and callers store, fetch and delete handlers by
 * id.
 */
package com.dranomex.weblogger.machineconnectorregistry;

import java.util.HashMap;
import java.util.Map;

public class DevicesHandlerRegistry {
	
	private static DevicesHandlerRegistry _instance = null;
	private Map<Integer,Object> handlersMap;
	
	private DevicesHandlerRegistry(){
		handlersMap= new HashMap<Integer,Object>();
	}
	
	public static DevicesHandlerRegistry getInstance(){
		if(_instance==null)
			_instance= new DevicesHandlerRegistry();
		return _instance;
	}
	
	public void appendConnectionHandler(int devId,Object handler){
		// Null handlers are ignored, so a null from getConnectionHandler means no entry. A second
		// put for the same id replaces the first.
		if (handler!=null )
			this.handlersMap.put(devId, handler);
	}
	
	public Object getConnectionHandler(int devId){
		if (this.handlersMap.containsKey(devId))
			return this.handlersMap.get(devId);
		else return null;
	}
	
	public void deleteHandler(int devId){
		if (this.handlersMap.containsKey(devId))
			this.handlersMap.remove(devId);
	}

}
