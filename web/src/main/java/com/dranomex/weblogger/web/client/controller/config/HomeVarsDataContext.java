package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.util.filter.EngUnitDataFilter;
import com.dranomex.weblogger.web.client.util.filter.GlobalIdDataFilter;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.TotalizerFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contiene tutte le informazioni necessari a costruire il modello del pannello della personalizzazione della home.
 *
 */
public class HomeVarsDataContext {
	private static final Logger logger = LoggerFactory.getLogger(HomeVarsDataContext.class);
	
	/**
	 * Virtual variables that can be customised on the home page. This order is the row order in
	 * the panel. G_TV30 and G_TV4 get extra popup options in getModifyPopupArgs.
	 */
	private static final ImmutableList<String> HOME_PAGE_GLOBAL_IDS = ImmutableList.<String>builder()
			.add("G_TV6")
			.add("G_TV4")
			.add("G_TV5")
			.add("G_TV30")
			.build();

	public HomeVarsDataContext() {
	}

	public List<String> getHomePageGlobalIds() {
		return HOME_PAGE_GLOBAL_IDS;
	}

	/**
	 * Controlla se vi sono differenze tra l'insieme delle variabili selezionate nell'interfaccia e quelle associate alla variabile ed effettivamente salvate nella configurazione.
	 */
	public static boolean checkModifications(String globalId, Set<String> selectedVariables) {
		// Copia le variabili referenziate
		Set<String> referencedGlobalIds = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(globalId);

		// Controlla se il numero di variabili o la composizione con quelle selezionate è differente
		if (selectedVariables.size() != referencedGlobalIds.size()) {
			return true;
		} else {
			// When the sizes are equal, an empty difference (selected minus saved) means the two
			// sets are equal. Example: selected {A, B} and saved {A, C} leaves {B}, so the result
			// is true. The saved side comes from the registry service, and a null
			// selectedVariables throws.
			Set<String> difference = new HashSet<>();
			difference.addAll(selectedVariables);
			difference.removeAll(referencedGlobalIds);
			return !difference.isEmpty();
		}

	}

	/**
	 *	Modifica le variabili referenziate dalla variabile virtuale specificata in modo da farle combaciare con quelle nell'insieme indicato. E' previsto che il servizio fornito sia una copia del servizio esistente.
	 */
	public boolean modify(XvvarService modifiableXvvarService, String globalId, final Set<String> selectedVariables) {
		// The result compares against the configuration held in the registry, not against the copy
		// being changed. It is computed before anything is written.
		boolean modified = false;
		
		logger.debug("Ricevuto evento di selezione variabili");

		modified |= checkModifications(globalId, selectedVariables);
		// The list order follows the Set's iteration order, so the "first" reference used below
		// depends on that order.
		List<String> referencedGlobalIds = new ArrayList<>();
		referencedGlobalIds.addAll(selectedVariables);
		
		modifiableXvvarService.setReferencedGlobalIds(globalId, referencedGlobalIds);
		// An empty selection disables the variable and its database logging. It leaves return
		// type, strategy, speed and unit as they were.
		boolean mustEnable = !referencedGlobalIds.isEmpty();
		
		modifiableXvvarService.enableGlobalId(globalId, !referencedGlobalIds.isEmpty());
		
		Xvvar xvvar = modifiableXvvarService.getVirtualVar(globalId);
		
		// Abilita o disabilita il salvataggio su database in funzione del fatto se vi sono variabili selezionate
		xvvar.getDbLogging().setEnabled(mustEnable);
		
		if (!referencedGlobalIds.isEmpty()) {
			// Return type and engineering unit come only from the first referenced variable.
			// NUMERIC is used when that variable has no type.
			String firstRefGlobalId = referencedGlobalIds.get(0);
			
			// Imposta il tipo di dato di ritorno della var
			ReturnDataType returnDataType = getReturnDataType(firstRefGlobalId, ReturnDataType.NUMERIC);
			xvvar.setReturnDataType(returnDataType);
	
			// Imposta la strategia
			xvvar.setStrategy("expression");
			
			// Imposta la velocità di ripetizione della strategia
			xvvar.setStrategyRepetitionSpeed("fast");
			
			// Imposta l'unità di misura
			xvvar.setEngUnit(VariableUtil.getEngUnit(firstRefGlobalId));
		}

		return modified;
	}

	private String getStrategy(ReturnDataType returnDataType) {
		switch (returnDataType) {
			case NUMERIC: return "sum";
			case BOOLEAN: return "or";
			default: return "";
		}
	}
	
	/**
	 * Looks the id up among virtual variables first, then among plain variables. A null type from
	 * either source gives the default.
	 */
	private ReturnDataType getReturnDataType(String globalId, ReturnDataType defaultReturnDataType) {
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if (xvvarService.isVirtualVar(globalId)) {
			Xvvar xvvar = xvvarService.getVirtualVar(globalId);
			ReturnDataType returnDataType = xvvar.getReturnDataType();
			return returnDataType == null ? defaultReturnDataType : returnDataType;
		} else {
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			ReturnDataType returnDataType = xvarService.getReturnDataType(globalId);
			return returnDataType == null ? defaultReturnDataType : returnDataType;
		}
	}
	
	/**
	 * Builds the argument map for varSelectorPopup.zul. The initial selection is the saved
	 * reference set of the edited variable.
	 */
	public Map<String, Object> getModifyPopupArgs(String globalIdToEdit, PopupCloseNotifier closeNotifier) {
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		
		Map<String, Object> args = new HashMap<>();
				
		String label = VirtualVariableUtils.getLabel(globalIdToEdit);

		args.put("title", label);
		args.put("varGlobalId", globalIdToEdit);
		args.put("description", VirtualVariableUtils.getDescription(globalIdToEdit));
		args.put("selectedVariables", xvvarService.getReferencedGlobalIds(globalIdToEdit));

		Xvvar virtualVar = xvvarService.getVirtualVar(globalIdToEdit);

		List<VariableFilter> filters = new ArrayList<>();
		filters.add(new GlobalIdDataFilter(globalIdToEdit, false));	
		// Candidates are filtered by the edited variable's own unit and return type, as currently
		// stored in the registry.
		filters.add(new EngUnitDataFilter(virtualVar.getEngUnit()));
		filters.add(new ReturnDataTypeFilter(virtualVar.getReturnDataType()));
		
		args.put("filters", filters);
		
		args.put("autoFilter", false);
		
		// G_TV30 accepts at most one selected variable.
		if (globalIdToEdit.equals("G_TV30")) {
			args.put("maxSelectionCount", 1);
		}
		
		// The filters list is already in the map, so adding to it here still reaches the popup.
		if (globalIdToEdit.equals("G_TV4")) {
			filters.add(new TotalizerFilter());
		}
		
		args.put("varNameEditorVisible", false);

		args.put("popupCloseNotifier", closeNotifier);
		return args;
	}

	public void applyModifications(XvvarService modifiedXvvarService) throws Exception {
		logger.debug("Persisto le modifiche al file xvvar");
		modifiedXvvarService.persist();
	}
}
