package com.dranomex.weblogger.poller.protocolcontroller;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class ProtocolControllerUtils {

	private ProtocolControllerUtils() {
	}

	/**
	 * One null-valued entry per variable, all stamped with the request date; an empty collection
	 * gives an empty list.
	 */
	public static List<DeviceData> createNullDeviceData(Collection<Variable> variables, Date requestDate) {
		List<DeviceData> errorData = new ArrayList<>(variables.size());
		for (Variable variable : variables) {
			errorData.add(new DeviceData(variable.getVariableId(), requestDate, null));
		}
		return errorData;
	}

	/**
	 * Se returnDatas non contiene il dato relativo alla variable passata, inserisce un DeviceData con valore null
	 * 
	 * @param returnDatas
	 * @param variable
	 * @param requestDate
	 */
	public static void setNullDeviceDataIfNone(List<DeviceData> returnDatas, Variable variable, Date requestDate) {
		// Wraps the single variable so both overloads share one gap-filling rule.
		List<Variable> variables = new ArrayList<>();
		variables.add(variable);
		setNullDeviceDatasIfNone(returnDatas, variables, requestDate);
	}

	/**
	 * Se returnDatas non contiene i dati relativi alle variable passate ne inserisce altrettanti DeviceData con valore null
	 * 
	 * @param returnDatas
	 * @param variables
	 * @param requestDate
	 */
	public static void setNullDeviceDatasIfNone(List<DeviceData> returnDatas, Collection<Variable> variables, Date requestDate) {
		// Snapshot of ids already present; it is not updated in the loop, so a repeated missing
		// variable is added once per repeat.
		List<Integer> presentVariableIds = new ArrayList<>();
		for (DeviceData dd : returnDatas) {
			presentVariableIds.add(dd.getVariableId());
		}

		for (Variable variable : variables) {
			if (!presentVariableIds.contains(variable.getVariableId())) {
				// Appends to the caller's list in place; existing entries are left untouched.
				returnDatas.add(new DeviceData(variable.getVariableId(), requestDate, null));
			}
		}

	}

}
