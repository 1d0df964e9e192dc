package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe di utility per la gestione delle variabili virtuali.
 */
public final class XvvarUtils {

	// Classe non istanziabile.
	private XvvarUtils() {}
	
	/**
	 * Rimuove gli spazi iniziali e finali dalla stringa; null diventa stringa vuota.
	 * @param name La stringa da pulire.
	 * @return La stringa pulita.
	 */
	public static String clean(String name) {
		return StringUtils.stripToEmpty(name);
	}
	
	/**
	 * Verifica se la stringa è vuota o composta solo da spazi.
	 * @param name La stringa da verificare.
	 * @return true se name è null, vuota o composta solo da spazi.
	 */
	public static boolean isBlank(String name) {
		return StringUtils.isBlank(clean(name));
	}
	
	/**
	 * Verifica se il nome passato come parametro è già usato come etichetta di una
	 * variabile virtuale, senza distinzione tra maiuscole e minuscole.
	 * @param name Il nome della misura che si intende assegnare alla variabile virtuale.
	 * @return true se name (globale) già esistente.
	 */
	public static boolean isUsed(String name) {
		// clean() turns null into "", and surrounding spaces are ignored in the comparison.
		name = clean(name);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// Compares case-insensitively against the label of each virtual variable, doing one label
		// lookup per id.
		for (String globalId : xvvarService.getGlobalIds(false)) {
			if (name.equalsIgnoreCase(VirtualVariableUtils.getLabel(globalId)))
				return true;
		}
		return false;
	}
	
	/**
	 * Controlla la presenza di eventuali anelli e ritorna la componente dell'anello, in caso l'abbia trovata.
	 * @param globalId Il global id della variabile utilizzata come padre diretto.
	 * @param referencedGlobalIds La lista dei suoi figli
	 * @return La sequenza delle variabili che formano l'anello, oppure null se non c'è alcun anello.
	 */
	public static Collection<String> getCircularLoopIfAny(String globalId, Collection<String> referencedGlobalIds) {
		// Used as a stack with the root at the bottom. If A references B and B references A, the
		// result is [B, A]. The repeated id is not added a second time.
		LinkedList<String> hierarchy = new LinkedList<String>();
		hierarchy.push(globalId);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		for (String referencedGlobalId : referencedGlobalIds) {
			if (circularLoopRecursiveAnalysis(referencedGlobalId, hierarchy, xvvarService)) {
				return hierarchy;
			}
		}
		// Returns null, not an empty collection, when there is no loop.
		return null;
	}
	
	/**
	 * Ricerca ricorsivamente un anello tra le dipendenze della variabile passata come parametro.
	 * @param globalId Il global id dell'elemento corrente.
	 * @param hierarchy La gerarchia di dipendenza delle variabili.
	 * @param xvvarService Il servizio delle variabili virtuali.
	 * @return true se trova un anello, false altrimenti.
	 */
	public static boolean circularLoopRecursiveAnalysis(String globalId, LinkedList<String> hierarchy, XvvarService xvvarService) {
		// Non-virtual variables are leaves and can never close a loop.
		if (xvvarService.isVirtualVar(globalId)) {
			// The hierarchy holds only the current path. A variable reached by two separate
			// branches is therefore not reported as a loop.
			if (hierarchy.contains(globalId)) {
				return true;
			}
			hierarchy.push(globalId);
			for (String referencedGlobalId : xvvarService.getReferencedGlobalIds(globalId)) {
				if (circularLoopRecursiveAnalysis(referencedGlobalId, hierarchy, xvvarService)) {
					return true;
				}
			}
			// Popped only after all children are explored. On a true return nothing is popped, so
			// the caller gets the looping path.
			hierarchy.pop();
		}
		return false;
	}

}
