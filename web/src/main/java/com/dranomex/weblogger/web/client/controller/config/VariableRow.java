package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Strutura dati di appoggio per popolare l'interfaccia delle associazioni.<br/>
 * 
 * Contiene la riga di visualizzazione per singola variabile virtuale.
 * 
 *
 */
public class VariableRow {

	/**
	 * Icon paths chosen by isConfigured.
	 */
	protected static final String CONFIGURED_IMAGE = "/images/check.png";
	protected static final String NOT_CONFIGURED_IMAGE ="/images/danger_16.png";

	private static final Logger logger = LoggerFactory.getLogger(VariableRow.class);

	protected final String vvarGlobalId;
	protected final String label;
	private final List<ParentVariableRow> parentRows = new ArrayList<ParentVariableRow>();
	/**
	 * A single shared instance serves every row, so no comparator is created per object.
	 */
	private static final ParentVariableRowSorter PARENT_VARIABLE_ROW_SORTER = new ParentVariableRowSorter();

	public VariableRow(String vvarGlobalId) {
		logger.debug("Creazione modello riga interfaccia per la vvar {}", vvarGlobalId);
		this.vvarGlobalId = vvarGlobalId;

		final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		this.label = VirtualVariableUtils.getLabel(vvarGlobalId);

		// Creo gli oggetti ParentVariableRow di dettaglio, uno per ogni variabile associata alla 
		// variabile virtuale
		for (String globalId : xvvarService.getReferencedGlobalIds(vvarGlobalId)) {
			parentRows.add(new ParentVariableRow(globalId));
		}
		
		// Ordino i parents (questo giova alla leggibilità)
		Collections.sort(parentRows, PARENT_VARIABLE_ROW_SORTER);
	}

	// Getters
	public String getXvvarGlobalId() {
		return vvarGlobalId;
	}

	public List<ParentVariableRow> getParentRows() {
		return parentRows;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Reflects the referenced ids as they were at construction time.
	 */
	public boolean hasDetail() {
		return !parentRows.isEmpty();
	}

	public String getIconSrc() {
		return isConfigured() ? CONFIGURED_IMAGE : NOT_CONFIGURED_IMAGE;
	}

	public String getIconTooltipText() {
		return Labels.getLabel(isConfigured() ? "config.xvvar.iconOk.tooltip" : "config.xvvar.iconWarn.tooltip");
	}

	/**
	 * Ritorna {@code true} se la variabile virtuale è stata configurata.
	 * 
	 * @return
	 */
	public boolean isConfigured() {
		// Queries the service on every call instead of using parentRows, so the icon and tooltip
		// can reflect changes made after construction while hasDetail does not.
		return !WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(vvarGlobalId).isEmpty();
	}
}
