/*
 * Holds a list of Events that starts empty. addEvents appends without checking for duplicates, and
 * the getter returns the same mutable list instance.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.services.mongodb.Events;
import java.util.ArrayList;
import java.util.List;

public class ConfigEvent
{
	private List<Events> eventsConfigList;
	
	public ConfigEvent() {
		eventsConfigList = new ArrayList<Events>();
	}

	public List<Events> getEventsConfigList() {
		return eventsConfigList;
	}
	
	public void addEvents(Events e)
	{
		eventsConfigList.add(e);
	};
	
}
