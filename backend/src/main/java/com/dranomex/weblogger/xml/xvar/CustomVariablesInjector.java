/*
 * Defines a fixed catalogue of virtual variables, each an XmodVirtualVariable with an id from
 * 100000 up, covering device status, timestamps, cycle times, driver details and remote assistance
 * traffic. The static initializer calls one private factory per variable and stores the result in
 * a shared map keyed by id. After that, the shown code only reads the map. Callers get every entry
 * through getVariablesToInject, check or look up one id with isCustomInjectedVariable and
 * getVariableById, and get a separate hand-written set of remote assistance ids from
 * getRemoteAssistanceVariableIds. Every factory sets category "main", a block id, a description, a
 * return type and an aggregate function made of "$" followed by the id, and a few also attach an
 * Alarm.
 */
package com.dranomex.weblogger.xml.xvar;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Alarm;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, so callers use the class directly without creating an instance.
 */
public class CustomVariablesInjector
{
    /**
     * Ids for the injected variables. Each factory stores its id both as the variable id and
     * inside its aggregate function string, e.g. DEVICE_ONLINE gives "$100000". These fields are
     * not final, so they are assigned in textual order during class initialization. They must stay
     * declared above the static block, because factories run earlier would read 0.
     */
    public static int DEVICE_ONLINE = 100000;
    public static int DEVICE_ADDED_TIMESTAMP = 100001;
    public static int DEVICE_ADDED_TIMESTAMP_MILLIS = 100002;
    public static int READING_PROBLEMS = 100003;
    /**
     * Its value 100032 follows CYCLETIME_LOW_PRIOR (100031) rather than READING_PROBLEMS (100003).
     * A new id must not reuse any value in this list, because the map keeps only the last Variable
     * put under a repeated key and would silently drop the earlier one.
     */
    public static int SOME_READING_PROBLEMS = 100032;
    public static int LAST_UPDATED_TIMESTAMP = 100004;
    public static int LAST_UPDATED_TIMESTAMP_MILLIS = 100005;
    public static int LAST_OFFLINE_TIMESTAMP = 100006;
    public static int LAST_OFFLINE_TIMESTAMP_MILLIS = 100007;
    public static int CURRENT_TIMESTAMP = 100008;
    public static int CURRENT_TIMESTAMP_MILLIS = 100009;
    /**
     * Together with the traffic and host ids from 100023 to 100027, these three ids make up the
     * eight-id set returned by getRemoteAssistanceVariableIds.
     */
    public static int REMOTE_ASSISTANCE_AVAILABLE = 100010;
    public static int REMOTE_ASSISTANCE_PORTS = 100011;
    public static int REMOTE_ASSISTANCE_ACTIVE = 100012;
    public static int CYCLETIME = 100013;
    public static int TOT_ACTIVE_VARS = 100014;
    public static int ACTIVE_ALARMS = 100015;
    public static int DRIVERNAME = 100016;
    public static int INTERNAL_ADDRESS = 100017;
    public static int DEVICENAME = 100018;
    public static int CLOUDPORTAL_PRODUCT_ID = 100019;
    public static int TOTAL_ONLINE_TIME = 100020;
    public static int MAJOR_VERSION = 100021;
    public static int MINOR_VERSION = 100022;
    public static int REMOTE_ASSISTANCE_TOTAL_TX = 100023;
    public static int REMOTE_ASSISTANCE_TOTAL_RX = 100024;
    public static int REMOTE_ASSISTANCE_LAST_SESSION_TX = 100025;
    public static int REMOTE_ASSISTANCE_LAST_SESSION_RX = 100026;
    public static int REMOTE_ASSISTANCE_LAST_SESSION_HOSTS = 100027;
    public static int TOT_VARS = 100028;
    public static int CATEGORY = 100029;
    public static int CYCLETIME_HIGH_PRIOR = 100030;
    public static int CYCLETIME_LOW_PRIOR = 100031;
    
    // Virtual variables to inject, keyed by variable id
    private static Map<Integer,Variable> variables = new HashMap<Integer,Variable>();
    
    static{
    	
    	// Each line calls the same factory twice: once to read the id for the key and once for the
    	// value. The stored Variable is therefore a second, separately built instance with
    	// identical settings. The 32 puts use 32 distinct ids, so the map ends with 32 entries,
    	// and their order here has no effect because a HashMap keeps no insertion order.
    	variables.put(getDeviceStatusVariable().getVariableId(), getDeviceStatusVariable());
    	variables.put(getDeviceAddedTimestampVariable().getVariableId(), getDeviceAddedTimestampVariable());
    	variables.put(getDeviceAddedTimestampMillisVariable().getVariableId(), getDeviceAddedTimestampMillisVariable());
		variables.put(getCurrentTimestampVariable().getVariableId(), getCurrentTimestampVariable());
		variables.put(getHighPriorityCycleTimeVariable().getVariableId(), getHighPriorityCycleTimeVariable());
		variables.put(getLowPriorityCycleTimeVariable().getVariableId(), getLowPriorityCycleTimeVariable());
		variables.put(getCloudportalProductIdVariable().getVariableId(), getCloudportalProductIdVariable());
		variables.put(getRemoteAddressVariable().getVariableId(), getRemoteAddressVariable());
		variables.put(getCurrentTimestampMillisVariable().getVariableId(), getCurrentTimestampMillisVariable());
		variables.put(getRemoteAssistanceActiveVariable().getVariableId(), getRemoteAssistanceActiveVariable());
		variables.put(getReadingProblemVariable().getVariableId(), getReadingProblemVariable());
		variables.put(getSomeReadingProblemVariable().getVariableId(), getSomeReadingProblemVariable());
		variables.put(getLastOnlineTimestampVariable().getVariableId(), getLastOnlineTimestampVariable());
		variables.put(getLastOnlineTimestampMillisVariable().getVariableId(), getLastOnlineTimestampMillisVariable());
		variables.put(getLastOfflineTimestampVariable().getVariableId(), getLastOfflineTimestampVariable());
		variables.put(getLastOfflineTimestampMillisVariable().getVariableId(), getLastOfflineTimestampMillisVariable());
		variables.put(getRemoteAssistanceAvailableVariable().getVariableId(), getRemoteAssistanceAvailableVariable());
		variables.put(getCycleTimeVariable().getVariableId(), getCycleTimeVariable());
		variables.put(getTotalActiveVariablesVariable().getVariableId(), getTotalActiveVariablesVariable());
		variables.put(getTotalVariablesVariable().getVariableId(), getTotalVariablesVariable());
		variables.put(getActiveAlarmsVariable().getVariableId(), getActiveAlarmsVariable());
		variables.put(getDriverNameVariable().getVariableId(), getDriverNameVariable());
		variables.put(getDriverCategoryVariable().getVariableId(), getDriverCategoryVariable());
		variables.put(getDeviceNameVariable().getVariableId(), getDeviceNameVariable());
		variables.put(getTotalOnlineTimeVariable().getVariableId(), getTotalOnlineTimeVariable());        
		variables.put(getMajorVersionVariable().getVariableId(), getMajorVersionVariable());        
		variables.put(getMinorVersionVariable().getVariableId(), getMinorVersionVariable());
		variables.put(getRemoteAssistanceTotalTxTrafficVariable().getVariableId(), getRemoteAssistanceTotalTxTrafficVariable());
		variables.put(getRemoteAssistanceTotalRxTrafficVariable().getVariableId(), getRemoteAssistanceTotalRxTrafficVariable());
		variables.put(getRemoteAssistanceCurrentSessionTxTrafficVariable().getVariableId(), getRemoteAssistanceCurrentSessionTxTrafficVariable());
		variables.put(getRemoteAssistanceCurrentSessionRxTrafficVariable().getVariableId(), getRemoteAssistanceCurrentSessionRxTrafficVariable());		       
		variables.put(getRemoteAssistanceCurrentConnectedHostsVariable().getVariableId(), getRemoteAssistanceCurrentConnectedHostsVariable());

    }
    
    
    /**
     * Builds a new HashSet on every call, so a caller may add or remove ids without affecting
     * later calls or the injected map. The ids are written out by hand rather than taken from the
     * map, so a new remote assistance id has to be added here as well as registered in the static
     * block.
     */
    public static Set<Integer> getRemoteAssistanceVariableIds(){
    	Set<Integer> vars = new HashSet<Integer>();
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_AVAILABLE);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_PORTS);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_ACTIVE);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_TOTAL_TX);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_TOTAL_RX);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_TX);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_RX);
    	vars.add(CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_HOSTS);
    	return vars;
    }
    
    
    /**
     * Copies the map values into a fresh ArrayList, so adding or removing list items leaves the
     * map untouched. The Variable objects themselves are shared, though: changing a field on one
     * changes what every later caller receives. The order follows HashMap iteration, not the order
     * of the puts.
     */
    public static List<Variable> getVariablesToInject(){
    	return new ArrayList<Variable>(variables.values());
    }
    
    /**
     * The int is boxed to Integer for the lookup. An id in the 100000 range counts only if a
     * factory for it was put into the map in the static block; the numeric range alone decides
     * nothing.
     */
    public static boolean isCustomInjectedVariable(int variableId){
    	return variables.containsKey(variableId);
    }
    
    /**
     * Returns the instance held in the map, not a copy, or null when the id has no entry, for
     * example 99999.
     */
    public static Variable getVariableById(int variableId){
    	return variables.get(variableId);
    }
    
    /**
     * Boolean online flag in block B10001, with aggregate function "$100000". It is the only
     * factory here whose alarm condition tests for false.
     */
    private static Variable getDeviceStatusVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Device Online");
		variable.setVariableId(DEVICE_ONLINE);
		variable.setAggregateFunction("$" + DEVICE_ONLINE);
		variable.setReturnDataType(ReturnDataType.BOOLEAN);
		
		// The condition compares $VAR with false, so the alarm text "Device offline" is raised
		// when the online flag is false.
		Alarm alarm = new Alarm();
		alarm.setValue("Device offline");
		alarm.setCondition("$VAR eq false");
		
		variable.setAlarm(alarm);
		
		return variable; 
    }    

    /**
     * Returns the added time as a STRING with no engineering unit. The numeric form is built by
     * the Millis factory that follows.
     */
    private static Variable getDeviceAddedTimestampVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Device Added Timestamp");
		variable.setVariableId(DEVICE_ADDED_TIMESTAMP);
		variable.setAggregateFunction("$" + DEVICE_ADDED_TIMESTAMP);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }
 
    private static Variable getDeviceAddedTimestampMillisVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Device Added Timestamp Millis");
		// The Millis variants differ from their string twins in four ways: the "ms" unit, the
		// NUMERIC return type, the " Millis" description suffix and an id one higher. The pairs
		// are 100001/100002, 100004/100005, 100006/100007 and 100008/100009.
		variable.setEngUnit("ms");
		variable.setVariableId(DEVICE_ADDED_TIMESTAMP_MILLIS);
		variable.setAggregateFunction("$" + DEVICE_ADDED_TIMESTAMP_MILLIS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
   

    /**
     * String form of the current time, id 100008, aggregate function "$100008"; its numeric twin
     * is CURRENT_TIMESTAMP_MILLIS (100009).
     */
    private static Variable getCurrentTimestampVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Current");
		variable.setVariableId(CURRENT_TIMESTAMP);
		variable.setAggregateFunction("$" + CURRENT_TIMESTAMP);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }
 
    private static Variable getCurrentTimestampMillisVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Current Millis");
		variable.setEngUnit("ms");
		variable.setVariableId(CURRENT_TIMESTAMP_MILLIS);
		variable.setAggregateFunction("$" + CURRENT_TIMESTAMP_MILLIS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }

    /**
     * Boolean polling error flag with no Alarm. This differs from SOME_READING_PROBLEMS below,
     * which carries one; both live in block B10001.
     */
    private static Variable getReadingProblemVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Polling errors");
		variable.setVariableId(READING_PROBLEMS);
		variable.setAggregateFunction("$" + READING_PROBLEMS);		
		variable.setReturnDataType(ReturnDataType.BOOLEAN);
		return variable;
    }
    
    private static Variable getSomeReadingProblemVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Some Variable in error");
		variable.setVariableId(SOME_READING_PROBLEMS);
		variable.setAggregateFunction("$" + SOME_READING_PROBLEMS);		
		variable.setReturnDataType(ReturnDataType.BOOLEAN);
		
		// Raised when the value is true, and reuses the description "Some Variable in error" as
		// the alarm text.
		Alarm alarm = new Alarm();
		alarm.setValue("Some Variable in error");
		alarm.setCondition("$VAR eq true");
		
		variable.setAlarm(alarm);
		
		return variable;
    }

    /**
     * Whatever the method name says, this builds LAST_UPDATED_TIMESTAMP (100004), described as
     * "Timestamp - Last Updated".
     */
    private static Variable getLastOnlineTimestampVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Last Updated");
		variable.setVariableId(LAST_UPDATED_TIMESTAMP);
		variable.setAggregateFunction("$" + LAST_UPDATED_TIMESTAMP);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }
    
 
    /**
     * Likewise builds LAST_UPDATED_TIMESTAMP_MILLIS (100005), the numeric "ms" twin of the
     * variable above.
     */
    private static Variable getLastOnlineTimestampMillisVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Last Updated Millis");
		variable.setEngUnit("ms");
		variable.setVariableId(LAST_UPDATED_TIMESTAMP_MILLIS);
		variable.setAggregateFunction("$" + LAST_UPDATED_TIMESTAMP_MILLIS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }

    /**
     * Last offline time as a string with id 100006; the next factory gives its numeric twin,
     * 100007.
     */
    private static Variable getLastOfflineTimestampVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Last Offline");
		variable.setVariableId(LAST_OFFLINE_TIMESTAMP);
		variable.setAggregateFunction("$" + LAST_OFFLINE_TIMESTAMP);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }
    
 
    private static Variable getLastOfflineTimestampMillisVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Timestamp - Last Offline Millis");
		variable.setEngUnit("ms");
		variable.setVariableId(LAST_OFFLINE_TIMESTAMP_MILLIS);
		variable.setAggregateFunction("$" + LAST_OFFLINE_TIMESTAMP_MILLIS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
    
    /**
     * First of the block B10002 variables. This boolean has no Alarm, unlike the Active flag built
     * further down.
     */
    private static Variable getRemoteAssistanceAvailableVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Remote assistance available");
        variable.setVariableId(REMOTE_ASSISTANCE_AVAILABLE);
        variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_AVAILABLE);        
        variable.setReturnDataType(ReturnDataType.BOOLEAN);
        return variable;
    }

    private static Variable getRemoteAssistancePortsVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Used Ports");
        variable.setVariableId(REMOTE_ASSISTANCE_PORTS);
        variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_PORTS);        
        variable.setReturnDataType(ReturnDataType.STRING);
        return variable;
    }

    private static Variable getRemoteAssistanceActiveVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Active");
        variable.setVariableId(REMOTE_ASSISTANCE_ACTIVE);
        variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_ACTIVE);         
        variable.setReturnDataType(ReturnDataType.BOOLEAN);
        
		// Fires while the value is true, showing "Remote Assistance Active" as the alarm text.
		Alarm alarm = new Alarm();
		alarm.setValue("Remote Assistance Active");
		alarm.setCondition("$VAR eq true");
		
		variable.setAlarm(alarm);    
        
		return variable;
    }   

    /**
     * Builds INTERNAL_ADDRESS (100017) as a STRING in block B10002. Its id is not one of the eight
     * in getRemoteAssistanceVariableIds, so that set does not cover every B10002 variable.
     */
    private static Variable getRemoteAddressVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Internal Address");
        variable.setVariableId(INTERNAL_ADDRESS);
        variable.setAggregateFunction("$" + INTERNAL_ADDRESS);         
        variable.setReturnDataType(ReturnDataType.STRING);
        return variable;
    } 

    /**
     * Numeric cycle time with no engineering unit set, unlike the "ms" timestamp variables. The
     * high and low priority variants below share this shape with ids 100030 and 100031.
     */
    private static Variable getCycleTimeVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Last polling cycle time");
		variable.setVariableId(CYCLETIME);
		variable.setAggregateFunction("$" + CYCLETIME);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
    
    /**
     * High priority cycle time, id 100030, aggregate function "$100030", numeric without a unit.
     */
    private static Variable getHighPriorityCycleTimeVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Last HIGH priority polling cycle time");
		variable.setVariableId(CYCLETIME_HIGH_PRIOR);
		variable.setAggregateFunction("$" + CYCLETIME_HIGH_PRIOR);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
    
    /**
     * Low priority cycle time, id 100031, aggregate function "$100031", numeric without a unit.
     */
    private static Variable getLowPriorityCycleTimeVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Last LOW priority polling cycle time");
		variable.setVariableId(CYCLETIME_LOW_PRIOR);
		variable.setAggregateFunction("$" + CYCLETIME_LOW_PRIOR);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
    
    /**
     * Count of active variables in block B10001, while the total count built next sits in block
     * B10000.
     */
    private static Variable getTotalActiveVariablesVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Total active variables");
		variable.setVariableId(TOT_ACTIVE_VARS);
		variable.setAggregateFunction("$" + TOT_ACTIVE_VARS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }
    
    /**
     * Block B10000 holds total variables, driver name, driver category, major and minor version,
     * device name and product id. All are STRING except this NUMERIC count.
     */
    private static Variable getTotalVariablesVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Total variables");
		variable.setVariableId(TOT_VARS);
		variable.setAggregateFunction("$" + TOT_VARS);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }

    /**
     * Described as "Device in alarm" and returned as BOOLEAN, but it has no Alarm of its own
     * attached.
     */
    private static Variable getActiveAlarmsVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Device in alarm");
		variable.setVariableId(ACTIVE_ALARMS);
		variable.setAggregateFunction("$" + ACTIVE_ALARMS);
		
		variable.setReturnDataType(ReturnDataType.BOOLEAN);
		
		return variable;
    }

    /**
     * Driver name as a STRING in block B10000, id 100016.
     */
    private static Variable getDriverNameVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Driver Name");
		variable.setVariableId(DRIVERNAME);
		variable.setAggregateFunction("$" + DRIVERNAME);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }    

    /**
     * Builds the CATEGORY variable (100029) described as "Driver Category", returned as a STRING.
     */
    private static Variable getDriverCategoryVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Driver Category");
		variable.setVariableId(CATEGORY);
		variable.setAggregateFunction("$" + CATEGORY);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }      

    /**
     * Both major and minor versions are returned as STRING, so consumers receive text rather than
     * numbers to compare.
     */
    private static Variable getMajorVersionVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Major Version");
		variable.setVariableId(MAJOR_VERSION);
		variable.setAggregateFunction("$" + MAJOR_VERSION);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }     
    
    private static Variable getMinorVersionVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Minor Version");
		variable.setVariableId(MINOR_VERSION);
		variable.setAggregateFunction("$" + MINOR_VERSION);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }       
    
    /**
     * Device name as a STRING in block B10000, id 100018.
     */
    private static Variable getDeviceNameVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Device name");
		variable.setVariableId(DEVICENAME);
		variable.setAggregateFunction("$" + DEVICENAME);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }     

    /**
     * Builds CLOUDPORTAL_PRODUCT_ID (100019), described only as "Product ID", as a STRING in block
     * B10000.
     */
    private static Variable getCloudportalProductIdVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10000");
		variable.setDescription("Product ID");
		variable.setVariableId(CLOUDPORTAL_PRODUCT_ID);
		variable.setAggregateFunction("$" + CLOUDPORTAL_PRODUCT_ID);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }     
    
    /**
     * Total online time is returned as a STRING with no unit, even though it sits in block B10001
     * beside the numeric cycle and count values.
     */
    private static Variable getTotalOnlineTimeVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10001");
		variable.setDescription("Total online time");
		variable.setVariableId(TOTAL_ONLINE_TIME);
		variable.setAggregateFunction("$" + TOTAL_ONLINE_TIME);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }     
    
    /**
     * The cumulative counters carry the unit "bytes" and return NUMERIC: Tx uses 100023 and Rx
     * uses 100024, aggregate functions "$100023" and "$100024".
     */
    private static Variable getRemoteAssistanceTotalTxTrafficVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Cumulative Tx Traffic");
		variable.setEngUnit("bytes");
		variable.setVariableId(REMOTE_ASSISTANCE_TOTAL_TX);
		variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_TOTAL_TX);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }   
    
    private static Variable getRemoteAssistanceTotalRxTrafficVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Cumulative Rx Traffic");
		variable.setEngUnit("bytes");
		variable.setVariableId(REMOTE_ASSISTANCE_TOTAL_RX);
		variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_TOTAL_RX);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }       
    
    /**
     * The session counters mirror the cumulative ones: Tx uses 100025 and Rx uses 100026, both in
     * "bytes" and both NUMERIC.
     */
    private static Variable getRemoteAssistanceCurrentSessionTxTrafficVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Last/Current session Tx Traffic");
		variable.setEngUnit("bytes");
		variable.setVariableId(REMOTE_ASSISTANCE_LAST_SESSION_TX);
		variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_LAST_SESSION_TX);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }       
    
    private static Variable getRemoteAssistanceCurrentSessionRxTrafficVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Last/Current session Rx Traffic");
		variable.setEngUnit("bytes");
		variable.setVariableId(REMOTE_ASSISTANCE_LAST_SESSION_RX);
		variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_LAST_SESSION_RX);		
		variable.setReturnDataType(ReturnDataType.NUMERIC);
		return variable;
    }        

    /**
     * The description reads "Current connected hosts", but the value is a STRING rather than a
     * count, and its id constant is REMOTE_ASSISTANCE_LAST_SESSION_HOSTS (100027).
     */
    private static Variable getRemoteAssistanceCurrentConnectedHostsVariable()
    {
    	XmodVirtualVariable variable = new XmodVirtualVariable();
		variable.setCategory("main");
		variable.setBlockId("B10002");
		variable.setDescription("Current connected hosts");
		variable.setVariableId(REMOTE_ASSISTANCE_LAST_SESSION_HOSTS);
		variable.setAggregateFunction("$" + REMOTE_ASSISTANCE_LAST_SESSION_HOSTS);		
		variable.setReturnDataType(ReturnDataType.STRING);
		return variable;
    }        
    
    
}
