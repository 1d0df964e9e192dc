/*
 * Turns one device poll response into a DeviceData value for one variable; the response maps each
 * function key to a list of strings. parseResponse first handles a null or empty response and a
 * nonzero status code at index 1 of the key's list. It then switches on the part of the key before
 * the first hyphen. Most branches require the part after the hyphen to equal the path, compute a
 * list index from a per-function struct width and the element number, and convert the string found
 * there with getCastedObject. A few branches keep the integer modulo 100, and the PMC branch tests
 * one bit. An exception inside a branch stores a null value, while a path mismatch or a key
 * without a hyphen makes the method return null itself.
 */
package com.dranomex.weblogger.protocol.fanuc.protocolcontroller;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class FunctionParser {

	/**
	 * Converts the raw response text to the Java type requested by returnType: Boolean, Integer or
	 * the unchanged String. Every caller in this class runs it inside a try, so a conversion
	 * exception becomes a null value in the resulting DeviceData.
	 */
	private static Object getCastedObject(final String obj, final ReturnDataType returnType) {
		// A null returnType makes this switch throw NullPointerException, which the caller's catch
		// turns into a null value.
		switch (returnType){
			case BOOLEAN:
				// parseBoolean yields true only for "true" in any letter case; "1" or "yes" become
				// false.
				return Boolean.parseBoolean(obj);
			case NUMERIC:
				// parseInt throws NumberFormatException on text such as "12.5", "" or "true", so
				// NUMERIC values must be plain integers.
				return Integer.parseInt(obj);
			case STRING:
				return obj;
			default:
				// Any returnType not listed above passes the text through unchanged, the same as
				// STRING.
				return obj;
		}
	}

	/**
	 * Builds the DeviceData for varId from the list stored under functionName. path must match the
	 * key's suffix in most branches, element picks an entry in the list, and returnType drives the
	 * conversion. For pmc_rdpmcrng, indexMap maps varId to a slot and param2 gives a bit position.
	 * The result can be a DeviceData with a null or empty-string value, or null itself when a
	 * branch breaks before assigning.
	 */
	public static DeviceData parseResponse(
			final Map<String, List<String>> response,
			final Integer varId,
			final String functionName,
			final int path,
			final Integer element,
			final ReturnDataType returnType,
			final String param1,
			final String param2,
			final Map<Integer, Integer> indexMap
	){
		// Stays null unless a branch assigns it, so any branch that breaks early makes the method
		// return null rather than a DeviceData.
		DeviceData deviceData = null;

		// With nothing received, the result still carries varId and the current time, but the
		// value is null.
		if (response == null || response.isEmpty()){
			return new DeviceData(varId, new Date(), null);
		}

		// Index 1 of the list holds the device status, and anything other than "0" counts as an
		// error. This check runs outside the try, so a list with fewer than two entries makes
		// get(1) throw to the caller. A missing key skips the check, and the branch below then
		// finds a null list.
		if (response.get(functionName) != null && !response.get(functionName).get(1).equalsIgnoreCase("0")){

			//the device returned an error code
			if ((functionName.equalsIgnoreCase("cnc_rdmdipntr") || StringUtils.startsWithIgnoreCase(functionName, "cnc_rdmdipntr-")) && response.get(functionName).get(1).equalsIgnoreCase("12")){
				// Status "12" from cnc_rdmdipntr, with or without a hyphen suffix, is stored as an
				// empty string so it differs from other errors, which store null.
				return new DeviceData(varId, new Date(), "");
			}else{
				// Every other nonzero status gives a null value without reaching the switch.
				return new DeviceData(varId, new Date(), null);
			}
		}

		// Branches catch their own exceptions, so this outer catch mainly receives the failure
		// from extracting the prefix below.
		try{


			// "cnc_absolute-1" yields the prefix "cnc_absolute". The case labels match this prefix
			// exactly, including letter case. A key with no hyphen gives indexOf -1, and
			// substring(0, -1) then throws StringIndexOutOfBoundsException; the outer catch prints
			// it and the method returns null.
			switch (functionName.substring(0, functionName.indexOf("-"))){
				// One value per struct entry.
				case "cnc_sysinfo":
					try{
						//values per struct entry
						int displacement = 1;

						// The text after the first hyphen must equal path, compared as text
						// ignoring case. For example, "cnc_sysinfo-2" with path 1 breaks here and
						// the method returns null. A suffix of "01" does not match path 1.
						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						// The data starts at index 2, after the status, in groups of displacement
						// values, and idx is the last slot of group element, that is 1 +
						// displacement*element. With width 1, element 1 reads index 2. Element 0
						// would read the status at index 1. A null element throws while unboxing,
						// and the catch stores null.
						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						// An index past the end of the list, or a null entry there, stores a null
						// value instead of throwing. A negative idx is not caught by this guard,
						// but list.get then throws and the catch stores null.
						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						// A conversion failure, for example non-integer text with NUMERIC, ends up
						// here as a null value.
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Same width-1 layout as cnc_sysinfo, so element 3 reads index 4.
				case "cnc_rdaxisname":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Two values per entry, and the second value of each pair is read.
				case "cnc_absolute":
					try{
						//values per struct entry
						int displacement = 2;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						// With width 2, element 1 reads index 3 and element 2 reads index 5, so
						// indices 2 and 4 are never read.
						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Same pair layout as cnc_absolute, so element 3 reads index 7.
				case "cnc_relative":
					try{
						//values per struct entry
						int displacement = 2;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1, so element 2 reads index 3.
				case "cnc_rdproginfo":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check, like cnc_sysinfo.
				case "cnc_rdnspdl":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// This branch and the cnc_acts, cnc_rdspeed and cnc_rdspdlname branches below use
				// the same width-1 read with the path check, differing only in the key prefix.
				case "cnc_actf":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				case "cnc_acts":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				case "cnc_rdspeed":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				case "cnc_rdspdlname":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// This branch has no path check, so any suffix after the hyphen is accepted.
				case "cnc_rdprgnum":
					try{
						//values per struct entry
						int displacement = 1;

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						// With no path check above, "cnc_rdprgnum-5" is read even when path is 1.
						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				case "cnc_rdseqnum":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1, so element 1 reads index 2, the first value after the status.
				case "cnc_rdmdiprgstat":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_rdntool":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_rdlife":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1; element 1 reads index 2.
				case "cnc_exeprgname":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Four values per entry, and the last of each group of four is read.
				case "cnc_rdsvmeter":
					try{
						//values per struct entry
						int displacement = 4;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						// With width 4, element 1 reads index 5 and element 2 reads index 9.
						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Like cnc_rdprgnum, this branch skips the path check, so the suffix is ignored;
				// element n reads index n+1.
				case "cnc_rdspload":
					try{
						//values per struct entry
						int displacement = 1;

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 4, so element 3 reads index 13.
				case "cnc_rdspmeter":
					try{
						//values per struct entry
						int displacement = 4;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_rdexecpt":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_pdf_rdactpt":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// The path check and the index calculation match the width-1 branches, but a
				// missing entry is stored differently.
				case "cnc_rdmdipntr":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							// A missing or null entry stores an empty string rather than null,
							// matching the status-12 handling above.
							deviceData = new DeviceData(varId, new Date(), "");
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_statinfo":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 2, so element 4 reads index 9.
				case "cnc_machine":
					try{
						//values per struct entry
						int displacement = 2;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_rdproctime":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1; a missing entry stores an empty string instead of null.
				case "cnc_alarm":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							// An empty string here lets consumers tell that the entry was absent
							// from a conversion failure, which stores null.
							deviceData = new DeviceData(varId, new Date(), "");
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Width 1 with the path check.
				case "cnc_gettimer":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Same width-1 read as cnc_alarm, including the empty string for a missing entry.
				case "cnc_rdalmmsg":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), "");
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;
				// Same as cnc_alarm and cnc_rdalmmsg: width 1, and an empty string when the entry
				// is absent.
				case "cnc_alarm2":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), "");
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Reads one width-1 value, then keeps only its last two decimal digits.
				case "cnc_activetool":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						// The cast unboxes only an Integer, so returnType must be NUMERIC; a
						// Boolean or String throws ClassCastException and the catch stores null.
						int val = (int) obj;
						// The Java remainder keeps the sign: 1205 becomes 5, 1299 becomes 99 and
						// -1205 becomes -5.
						val %= 100;
						deviceData = new DeviceData(varId, new Date(), val);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same NUMERIC-only modulo-100 handling as cnc_activetool.
				case "cnc_tool_length_offset":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);
						int val = (int) obj;
						// For example, 312 becomes 12.
						val %= 100;
						deviceData = new DeviceData(varId, new Date(), val);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same NUMERIC-only modulo-100 handling as cnc_activetool.
				case "cnc_cutter_radius_offset":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);
						int val = (int) obj;
						// For example, 1407 becomes 7.
						val %= 100;
						deviceData = new DeviceData(varId, new Date(), val);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Width-1 read with the path check; the value is cast to int but kept whole.
				case "cnc_total_part_number":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);
						// NUMERIC only; the whole count is stored, so 1999 stays 1999.
						int val = (int) obj;
						deviceData = new DeviceData(varId, new Date(), val);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// The cnc_macro_965 to cnc_macro_970 branches are six identical width-1 reads with
				// the path check, each converted as returnType asks.
				case "cnc_macro_965":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same width-1 read as cnc_macro_965.
				case "cnc_macro_966":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same width-1 read as cnc_macro_965.
				case "cnc_macro_967":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same width-1 read as cnc_macro_965.
				case "cnc_macro_968":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same width-1 read as cnc_macro_965.
				case "cnc_macro_969":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Same width-1 read as cnc_macro_965.
				case "cnc_macro_970":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						deviceData = new DeviceData(varId, new Date(), obj);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Width-1 read with the path check, then modulo 100 as in cnc_activetool, so
				// returnType must be NUMERIC.
				case "cnc_getpath":
					try{
						//values per struct entry
						int displacement = 1;

						if (!functionName.substring(functionName.indexOf("-")+1).equalsIgnoreCase(String.valueOf(path))){
							break;
						}

						int idx = 2 + displacement*element - 1;
						List<String> list = response.get(functionName);

						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						Object obj = getCastedObject(list.get(idx), returnType);

						int val = (int) obj;
						// 2 stays 2 and 102 becomes 2.
						val %= 100;
						deviceData = new DeviceData(varId, new Date(), val);
					}catch (Exception e){
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				// Tests one bit of a PMC value. This branch ignores both path and element, and
				// locates the value through indexMap.
				case "pmc_rdpmcrng":
					try{
						// The indexMap entry for varId counts from 1 and starts at index 3, so an
						// entry of 1 reads index 3 and an entry of 4 reads index 6. A null
						// indexMap or a missing key throws NullPointerException, and the outer
						// branch catch stores null.
						int idx = 3 + indexMap.get(varId) - 1;
						List<String> list = response.get(functionName);

						// Besides the guards in the other branches, an empty string is also
						// treated as missing here.
						if (list == null || list.isEmpty() || idx >= list.size() || list.get(idx) == null || StringUtils.isEmpty(list.get(idx))){
							deviceData = new DeviceData(varId, new Date(), null);
							break;
						}

						try{
							//param2 is the bit position to test in the returned value
							int responseMask = Integer.parseInt(list.get(idx));
							// param2 must be an integer bit position; null or non-numeric text
							// throws, and the inner catch stores null.
							int index = Integer.parseInt(param2);
							// 2 raised to index gives a single-bit mask: index 0 gives 1 and index
							// 3 gives 8.
							int bitMask = (int) Math.pow(2, index);

							// With a response of "10" (binary 1010), bit 3 gives 8 & 10 = 8, which
							// is true, while bit 2 gives 4 & 10 = 0, which is false.
							boolean result = (bitMask & responseMask) > 0;

							// The boolean passes through its text form. BOOLEAN returns it as a
							// Boolean and STRING returns "true" or "false", while NUMERIC fails on
							// parseInt("true") and stores null.
							Object obj = getCastedObject(String.valueOf(result), returnType);
							deviceData = new DeviceData(varId, new Date(), obj);
						}catch (Exception e){
							// Catches parse failures from the response value, param2 or the
							// conversion, and stores null.
							deviceData = new DeviceData(varId, new Date(), null);
						}
					}catch (Exception e){
						// Catches failures before the bit test, such as the indexMap lookup, and
						// stores null.
						deviceData = new DeviceData(varId, new Date(), null);
					}
					break;

				default:
					// A prefix that matches no case yields a DeviceData with a null value.
					deviceData = new DeviceData(varId, new Date(), null);
					break;
			}
		}catch (Exception e){
			// Only the stack trace is printed, and whatever deviceData holds, usually null, is
			// returned.
			e.printStackTrace();
		}
		// The result is null when a branch broke before assigning or the prefix could not be
		// extracted; otherwise it is the DeviceData built above.
		return deviceData;
	}



}
