/*
 * Decides whether an alarm may be raised by checking the configuration for every device that its
 * condition depends on. checkAlarmValidity walks the alarm's whole dependency tree.
 * populateAlarmAndGlobalIds parses each alarm's JEXL condition for the alarms and variables it
 * references, and populateGlobalIds expands virtual variables into the variables they reference.
 * Both fill sets owned by the caller, and those sets also serve as visited markers, so shared or
 * circular references are processed only once. The alarm is valid only when every collected alarm
 * is enabled and the device of every non-virtual variable has a port id.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

/**
 *   classe di utilita' con i controlli possibili
 *	-controllare che solo i device che non sono disabilitati generino allarmi,
 *	ossia che i devices validi siano sia configurati sia letti
 *	 (almeno una volta devono essersi trovati su portid e potr a questo punto
 *	   essere spenti, lettura di force off)
 */
public class Checks {

	/**
	 * verifica che il device sia abilitato, quindi contemplato / letto
	 * @param deviceId
	 * @throws IllegalArgumentException se il device non è abilitato
	 */
	public static void checkDeviceEnabled(int deviceId) throws IllegalArgumentException{
		//controllare che solo i device che non sono disabilitati generino allarmi,
		//ossia che i devices validi siano sia configurati sia letti
		//(almeno una volta devono essersi trovati su portid e potr a questo punto
		//essere spenti, lettura di force off)
		Device xcfgDevice = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
		// A device counts as read only when its configuration carries a port id; a null port id is
		// the one failure case, and it is reported by exception rather than by a return value.
		if (xcfgDevice.getPortId()==null){
			throw new IllegalArgumentException("Device non letto");
		}
	}

	/**
	 * controlla la validità ricorsiva ditutto l'albero dell'allarme
	 * @param alarm	l'allarme da controllare
	 * @return true se tutto valido, altrimenti false
	 * @throws IllegalArgumentException
	 */
	public static boolean checkAlarmValidity(Alarm alarm) throws IllegalArgumentException{
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Set<Integer> alarmIds = new HashSet<Integer>();
		Set<String> globalIds = new HashSet<String>();
		// The starting alarm seeds the search and ends up in alarmIds itself, so its own enabled
		// flag is checked below together with those of the alarms it references.
		Set<Integer> alarmIdsToTest = Sets.newHashSet(alarm.getAlarmId());
		populateAlarmAndGlobalIds(alarmIdsToTest, globalIds, alarmIds);

		// verificare che non sia disabilitato tra gli altri allarmi
		for(int alarmId:alarmIds){
			// A single disabled alarm anywhere in the tree makes the whole alarm invalid.
			if(!xvarService.getAlarm(alarmId).isEnabled()){
				return false;
			}
		}

		Set<Integer> deviceIds = new HashSet<Integer>();

		// raccogliere gli id dei device delle variabili non virtuali
		for(String globalId:globalIds){
			// Virtual variables are not read from a device; the variables they reference were
			// already added to globalIds during expansion, so only leaf variables contribute a
			// device.
			if(xvvarService.isVirtualVar(globalId)){
				continue;
			}
			// deviceIds is a set, so several variables on the same device lead to a single
			// configuration lookup.
			deviceIds.add(xvarService.getDeviceId(globalId));
		}

		for(int deviceId:deviceIds){
			Device xcfgDevice = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
			// Same port-id rule as checkDeviceEnabled, but answered with false instead of an
			// exception.
			if (xcfgDevice.getPortId()==null){
				return false;
			}
		}
		return true;
	}

	private static void populateAlarmAndGlobalIds(Set<Integer> alarmIdsToTest0, Set<String> globalIds, Set<Integer> alarmIds) {
		Set<Integer> alarmIdsToTest = new HashSet<Integer>();
		alarmIdsToTest.addAll(alarmIdsToTest0);
		// The input is copied before ids already in alarmIds are removed, so the caller's set is
		// left untouched and only unseen alarms remain.
		alarmIdsToTest.removeAll(alarmIds);

		if(alarmIdsToTest.isEmpty()){
			return;
		}
		// Alarms are marked as seen before recursing, which ends cycles: if alarm 5 references 7
		// and 7 references 5, the second visit to 5 finds nothing new and returns at the empty
		// check.
		alarmIds.addAll(alarmIdsToTest);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for(Integer alarmId:alarmIdsToTest){
			Alarm alarm = xvarService.getAlarm(alarmId);
			String jexlExpression = alarm.getCondition();
			Set<String> globalIdsToTest = JEXLExpressionManager.getReferencedGlobalIds(jexlExpression);
			populateGlobalIds(globalIdsToTest, globalIds);
			Set<Integer> otherAlarmIdsToTest = JEXLExpressionManager.getReferencedAlarmIds(jexlExpression);
			populateAlarmAndGlobalIds(otherAlarmIdsToTest, globalIds, alarmIds);
		}
	}

	private static void populateGlobalIds(Set<String> globalIdsToTest0, Set<String> globalIds) {
		Set<String> globalIdsToTest = new HashSet<String>();
		globalIdsToTest.addAll(globalIdsToTest0);
		// Same visited-set pattern as for alarms, so a chain of virtual variables that leads back
		// to itself is expanded only once.
		globalIdsToTest.removeAll(globalIds);
		if(globalIdsToTest.isEmpty()){
			return;
		}
		globalIds.addAll(globalIdsToTest);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		for(String globalIdToTest:globalIdsToTest){
			// Non-virtual ids stay in globalIds as leaves; only virtual ones are opened further.
			if(xvvarService.isVirtualVar(globalIdToTest)){
				Set<String> otherGlobalIdsToTest = xvvarService.getReferencedGlobalIds(globalIdToTest);
				populateGlobalIds(otherGlobalIdsToTest, globalIds);
			}
		}
	}

}
