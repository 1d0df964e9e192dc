package com.dranomex.weblogger.web.client.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvvar.Description;
import com.dranomex.weblogger.schema.xvvar.Label;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.util.resource.Labels;

public class VirtualVariableUtils {

	/**
	 * Listed in order from the first fiscal energy variable to the tenth (G_TV8, G_TV9 up to
	 * G_TV17). Callers receive this order through getFiscalEnergyGlobalIds.
	 */
	private static final List<String> FISCAL_ENERGY_GLOBAL_IDS = Arrays.asList( FiscalEnergy.GLOBAL_ID,
																				FiscalEnergy2.GLOBAL_ID,
																				FiscalEnergy3.GLOBAL_ID,
																				FiscalEnergy4.GLOBAL_ID,
																				FiscalEnergy5.GLOBAL_ID,
																				FiscalEnergy6.GLOBAL_ID,
																				FiscalEnergy7.GLOBAL_ID,
																				FiscalEnergy8.GLOBAL_ID,
																				FiscalEnergy9.GLOBAL_ID,
																				FiscalEnergy10.GLOBAL_ID );
	
	/**
	 * Recupero della label nella lingua corrente di un virtual variable.
	 * 
	 * @param globalId identificativo univoco del virtual variable
	 * @return tag o label corrispondente
	 */
	public static String getLabel(String globalId) {
		Label varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getLabel();
		// A literal value takes precedence over a localization key. When both are blank, the
		// result is an empty string rather than null.
		if (!StringUtils.isBlank(varDesc.getValue())) {
			return varDesc.getValue();
		} else if (!StringUtils.isBlank(varDesc.getKey())) {
			// The key is resolved through ZK Labels in the current locale.
			return Labels.getLabel(varDesc.getKey());
		} else {
			return StringUtils.EMPTY;
		}
		
	}
	
	/**
	 * Recupero delle label nella lingua corrente di una collezioni di
	 * virtual variable.
	 * 
	 * @param globalIds lista di global id dei virtual variable
	 * @return tag o label corrispondenti
	 */
	public static Set<String> getLabels(Collection<String> globalIds) {
		// This is a Set, so equal labels collapse and the result can be smaller than the input. An
		// empty input gives an empty set.
		Set<String> labels = new HashSet<String>();
		for (String globalId : globalIds) {
			labels.add(getLabel(globalId));
		}
		return labels;
	}
	
	public static String getDescription(String globalId) {
		Description varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getDescription();
		// Unlike getLabel, a missing description is allowed and yields an empty string.
		if (varDesc == null) {
			return StringUtils.EMPTY;
		} else if (!StringUtils.isBlank(varDesc.getValue())) {
			return varDesc.getValue();
		} else if (!StringUtils.isBlank(varDesc.getKey())) {
			return Labels.getLabel(varDesc.getKey());
		} else {
			return StringUtils.EMPTY;
		}
	}
	
	
	/**
	 * Recupera l'elenco dei global id dei virtual variables fiscal energy
	 * 
	 * @return lista di global id
	 */
	public static List<String> getFiscalEnergyGlobalIds() {
		// Returns an immutable copy, so callers cannot change the shared list.
		return ImmutableList.copyOf(FISCAL_ENERGY_GLOBAL_IDS);
	}
}
