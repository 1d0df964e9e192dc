/*
 * Collects event configurations in insertion order; addEvents appends to the list and the getter
 * returns that same list.
 */
package com.dranomex.weblogger.services.mongodb;

import java.util.ArrayList;
import java.util.List;

public class ConfigEvent {
    
    //Set event configuration:
    private List<Events> eventsConfigList = new ArrayList<Events>(); 
	
	public List<Events> getEventsConfigList() {
		return eventsConfigList;
	}
	
	public void addEvents(Events e) {
		eventsConfigList.add(e);
	}	
}
