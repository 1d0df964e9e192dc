/*
 * Keeps cached snapshot variables for one machine: a fixed operating variable plus one variable
 * per tool number seen on the tool-change event inside the cache window. update() rebuilds the
 * tool map from the distinct values read through VarEventsDAO, then hands the operating and tool
 * variables to the inherited cache update. The getters expose what the last update built, so tool
 * variables exist only after update() has run.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.dao.VarEventsDAO;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolDataProvider extends DataProvider {	
	
	private static final Logger logger = LoggerFactory.getLogger(ToolDataProvider.class);
	private final String machineEnergyGlobalId;
	private final short onChangeToolEventId;
	private final SnapshotVariable operatingSnapshotVariable;
	private final Map<Double, SnapshotVariable> toolSnapshotVariableMap;
	
	public ToolDataProvider(String machineEnergyGlobalId, short onChangeToolEventId, short opEventId) {
		super();
		this.toolSnapshotVariableMap = new HashMap<Double, SnapshotVariable>();
		this.machineEnergyGlobalId = machineEnergyGlobalId;
		this.onChangeToolEventId = onChangeToolEventId;
		this.operatingSnapshotVariable = new SnapshotVariable(machineEnergyGlobalId,  opEventId);
	}

	@Override
	public void update() throws SQLException {
		logger.debug("Update cache machine pack tool");
		
		//Calcola la finestra temporale
		Date endDate = new Date();
		// The window ends now and reaches back getCacheWindowMinutes(); with 60 it spans the last
		// hour.
		Date startDate = DateUtils.addMinutes(endDate, -getCacheWindowMinutes());
		logger.debug("Da {} a {}", startDate, endDate);
		List<Double> toolNumbers = VarEventsDAO.getDistinctNumericValues(onChangeToolEventId, startDate, endDate, false);
		logger.debug("Trovati {} tools: {}", toolNumbers.size(), StringUtils.join(toolNumbers, ","));
		
		//Prepara le nuove tool variables
		SnapshotVariable variable;
		// Tools not seen in this window drop out, and keying by tool number collapses duplicates.
		toolSnapshotVariableMap.clear();
		for (Double toolNumber : toolNumbers) {
			//I tool con numero <=0 sono da considerare tool non valido
			if (toolNumber <=0) {
				continue;
			}
			variable = new SnapshotVariable(machineEnergyGlobalId,  onChangeToolEventId, toolNumber, null, null);
			toolSnapshotVariableMap.put(toolNumber, variable);
		}
		
		//Aggiorna la cache
		boolean updated = update(getSnapshotVariables());
		// Elapsed time is measured from endDate, so it covers the DAO query as well as the cache
		// update.
		Date now = new Date();
		logger.debug("Aggiornamento cache: {}. Completato in {} ms", updated, now.getTime()-endDate.getTime());
	}
	
	/**
	 * The operating variable always comes first; tool variables follow in HashMap order.
	 */
	private List<SnapshotVariable> getSnapshotVariables() {
		List<SnapshotVariable> variables = new ArrayList<SnapshotVariable>();
		variables.add(operatingSnapshotVariable);
		if (!toolSnapshotVariableMap.isEmpty()) {
			variables.addAll(toolSnapshotVariableMap.values());
		}
		return variables;
	}

	public Collection<SnapshotVariable> getToolSnapshotVariables() {
		// A non-empty map returns its live values view, which a later update() clears and refills;
		// otherwise a new empty set is returned.
		if (!toolSnapshotVariableMap.isEmpty()) {
			return toolSnapshotVariableMap.values();
		}
		return new HashSet<SnapshotVariable>();
	}

	public SnapshotVariable getOperatingSnapshotVariable() {
		return operatingSnapshotVariable;
	}
	
}
