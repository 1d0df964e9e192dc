package com.dranomex.weblogger.poller;
import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.mcmspa.jfmx.qt4.QVariant;

import it.mce.jfmx.cnc.model.CNCTool;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller extends Thread implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(Poller.class);
	
    /*
     * Ricalcola allarmi ed eventi per la deviceInstance passata come parametro.
     * La deviceInstance deve contenere tutti i dati di quella istanza di macchina 
     * relativamente alle proprie variabili.
     */
    private void recalculateAlarmConditions(Device deviceInstance) {     
		logger.debug("Ricalcolo condizioni di allarme");
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		/*
		 * Bisogna solo conoscere quali sono le variabili fisiche e virtuali valorizzate
		 * per la macchina. il discorso delle macro-variabili non lo consideriamo ancora
		 */
		Set<String> xvarGlobalIds = new HashSet<String>();
		// The set merges physical and virtual variables that share a global id, so each id is
		// recalculated once.
		for (Variable variable : deviceInstance.getDevicePhysicalVariables()) {
			xvarGlobalIds.add(xvarService.getItem(deviceInstance.getDeviceId(), variable.getVariableId())
					.getXvarElement().getGlobalId());
		}
		for (Variable variable : deviceInstance.getDeviceVirtualVariables()) {
			xvarGlobalIds.add(xvarService.getItem(deviceInstance.getDeviceId(), variable.getVariableId())
					.getXvarElement().getGlobalId());
		}

			
		/*
		 * Propaga la richiesta
		 */
		AlarmManager alarmManager = WebLoggerRegistry.get(AlarmManager.class);
		// Alarms are computed before events, and the event end timestamp is taken only after the
		// alarm pass.
		alarmManager.calculateAlarms(xvarGlobalIds);
		
		
		/*
		 * Calcolo degli eventi
		 */
		Date specialEndTimestamp = new Date();
		EventManager eventManager = WebLoggerRegistry.get(EventManager.class);
		eventManager.calculateEvents(xvarGlobalIds, specialEndTimestamp);

		
	}
	
	/**
	 * preWriteDeviceData is changed in place and must support Iterator.remove and addAll. A null
	 * or empty post-write list leaves it untouched.
	 */
	private void mergeData(List<DeviceData> preWriteDeviceData, List<DeviceData> postWriteDeviceData) {
		if (postWriteDeviceData == null || postWriteDeviceData.isEmpty() ) return;
		
		logger.debug("Merge dei dati pre e post scrittura");
		
		//Se exist aggiorna, se non exist aggiunge.
		Iterator<DeviceData> itPre = preWriteDeviceData.iterator();
		while (itPre.hasNext()) {
			DeviceData dataPre = itPre.next();
			
			for (DeviceData dataPost : postWriteDeviceData ) {
				// A pre-write entry is dropped when any post-write entry has the same variable id,
				// so post-write values win. Surviving pre-write entries keep their order and
				// post-write entries are appended after them.
				if (dataPost.getVariableId() == dataPre.getVariableId()) {
					itPre.remove();
					break;
				}
			}
			
		}
			
		preWriteDeviceData.addAll(postWriteDeviceData);
	}
	
	
	//Analisys CNC Methods
	/*
	 	Metodi per richiamare un metodo di oggetto tramite il suo nome
	*/
	public static Object callByName(Object callingObj, String methodName) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// getDeclaredMethod only finds methods declared on the runtime class itself, including
		// non-public ones. The other helpers use getMethod, which finds public methods, including
		// inherited ones.
		Object retObj = callingObj.getClass().getDeclaredMethod(methodName).invoke(callingObj);
		return retObj;
	}
	public static Object callByNameWithArgsInt(Object callingObj, String methodName, int arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// This matches a primitive int parameter, not Integer.
		Object retObj = callingObj.getClass().getMethod(methodName, int.class).invoke(callingObj, arg);
		return retObj;
	}
	public static Object callByNameWithArgsString(Object callingObj, String methodName, String arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		Object retObj = callingObj.getClass().getMethod(methodName, String.class).invoke(callingObj, arg);
		return retObj;
	}
	public static Object callByNameWithArgsObj(Object callingObj, String methodName, Object arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// The target's parameter must be declared exactly as Object. A method taking a narrower
		// type is not matched.
		Object retObj = callingObj.getClass().getMethod(methodName, Object.class).invoke(callingObj, arg);
		return retObj;
	}
	public static Object callByNameWithArgsCNCTool(Object callingObj, String methodName, CNCTool arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		Object retObj = callingObj.getClass().getMethod(methodName, CNCTool.class).invoke(callingObj, arg);
		return retObj;
	}
	public static Object callByNameWithArgsQVariant(Object callingObj, String methodName, QVariant arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		Object retObj = callingObj.getClass().getMethod(methodName, QVariant.class).invoke(callingObj, arg);
		return retObj;
	}
	//Estrae nomi di metodo e parametri dalla richiesta (da una a tre chiamate separate da punto, dopo il primo elemento)
	public static List<String> getParameters(String parms) {
		List<String> arr = new ArrayList<String>();
		List<String> arrStr = new ArrayList<String>();
		
		// The first dot-separated element is skipped. For "obj.m1(a).m2(b)" the result is ["m1",
		// "a", "m2", "b"]. A dot inside a parameter also splits, which changes the element count.
		for (String retval: parms.split("\\.")) {
			arrStr.add(retval);
		}
		String val1 = null;
		String val2 = null;
		String val3 = null;
		String method1 = null; //Metodo
		String par1val1     = null; //Parametro
		String method2 = null; //Metodo
		String par2val1     = null; //Parametro		
		String method3 = null; //Metodo
		String par3val1     = null; //Parametro
		// Only two to four elements are handled. Any other count returns an empty list.
		if (arrStr.size() == 2) {
			val1     = arrStr.get(1);
			// A segment without "(" or ")" makes indexOf return -1, so substring throws
			// StringIndexOutOfBoundsException.
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
		} else if (arrStr.size() == 3) {
			val1     = arrStr.get(1);
			val2     = arrStr.get(2);
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			method2 = val2.substring(0, val2.indexOf("("));
			par2val1     = val2.substring(val2.indexOf("(")+1, val2.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
			arr.add(method2);
			arr.add(par2val1);
		} else if (arrStr.size() == 4) {
			val1     = arrStr.get(1);
			val2     = arrStr.get(2);
			val3     = arrStr.get(3);
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			method2 = val2.substring(0, val2.indexOf("("));
			par2val1     = val2.substring(val2.indexOf("(")+1, val2.indexOf(")"));
			method3 = val3.substring(0, val3.indexOf("("));
			par3val1     = val3.substring(val3.indexOf("(")+1, val3.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
			arr.add(method2);
			arr.add(par2val1);
			arr.add(method3);
			arr.add(par3val1);
		}
		return arr;
	}
	
	private boolean variableIsInRange(Variable stdVariable, VariableWriteData data) {
		// A variable that is not writable is always out of range. A writable non-numeric variable
		// is always in range.
		boolean isInRange = stdVariable.isWrite();
		if (!isInRange) return isInRange;
		
		if (!stdVariable.getReturnDataType().equals(ReturnDataType.NUMERIC)) return isInRange;
		
		BigDecimal max = stdVariable.getMaximum();
		BigDecimal min = stdVariable.getMinimum();
		// The written value must be a BigDecimal, or this cast throws ClassCastException.
		BigDecimal val = (BigDecimal) data.getVariableValue();
		
		if (max != null && min != null) {
			int compareToMin = val.compareTo(min);
			int compareToMax = val.compareTo(max);
			// Both bounds are inclusive. With min 0 and max 10, the value 10 passes and 10.5
			// fails. If neither bound is set, the result stays true.
			isInRange = 
					(compareToMin == 0 || compareToMin == 1) && 
					(compareToMax == 0 || compareToMax == -1);
		} else if (max != null && min == null) {
			int compareToMax = val.compareTo(max);
			isInRange = (compareToMax == 0 || compareToMax == -1);
		} else if (max == null && min != null) {
			int compareToMin = val.compareTo(min);
			isInRange = (compareToMin == 0 || compareToMin == 1);
		}
		
		return isInRange;
	}

}
