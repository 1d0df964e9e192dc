package com.dranomex.weblogger.web.client.controller.devices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Include;

/**
 * Classe che consente di lavorare sul workspace
 */
class Workspace
{
	// Valore del logger di classe
	private static final Logger	logger					= LoggerFactory.getLogger(Workspace.class);
	// URL di definizione della pagina
	public static final String	BLANK_PAGE_ZUL			= "/devices/blank.zul";
	/**
	 * These paths are both what gets loaded and what the is...Active methods compare against.
	 * Changing one changes the loaded page and its check together.
	 */
	public static final String	VARIABLE_SELECTOR_PAGE_ZUL	= "/devices/variableSelector.zul";
	public static final String	VIRTUAL_VARIABLE_SELECTOR_PAGE_ZUL	= "/devices/virtualVariableSelector.zul";
	public static final String	CHART_PAGE_ZUL			= "/devices/variableChart.zul";
	public static final String	STATBLOCK_PAGE_ZUL			= "/devices/statBlock.zul";
	// Puntatore all'inclusione contenente la pagina
	private final Include		workspaceInclude;

	/**
	 * Costruisce il workspace sull'include specificato
	 * @param workspaceInclude
	 */
	public Workspace(Include workspaceInclude)
	{
		super();
		this.workspaceInclude = workspaceInclude;
	}

	/**
	 * Attiva la pagina vuota
	 */
	public void activateBlankPage()
	{
		activate(BLANK_PAGE_ZUL);
	}

	/**
	 * Attiva la pagina del selettore di variabili
	 */
	public void activateVariableSelectorPage()
	{
		activate(VARIABLE_SELECTOR_PAGE_ZUL);
	}

	/**
	 * Attiva la pagina del selettore di variabili virtuali
	 */
	public void activateTemplateVariableSelectorPage()
	{
		activate(VIRTUAL_VARIABLE_SELECTOR_PAGE_ZUL);
	}

	/**
	 * Attiva la pagina delle statistiche
	 */
	public void activateStatBlockPage()
	{
		activate(STATBLOCK_PAGE_ZUL);
	}

	/**
	 * Attiva la pagina del grafico
	 */
	public void activateChartPage()
	{
		activate(CHART_PAGE_ZUL);
	}
	
	/**
	 * Cambia la pagina caricata nel workspace impostando quella indicata
	 * @param pageZul
	 */
	protected void activate(String pageZul) {
		logger.debug("Attivazione pagina {}", pageZul);
		// The new src replaces the included page. The is...Active checks compare against this
		// exact string, so pages should be activated through the constants.
		workspaceInclude.setSrc(pageZul);
		logger.debug("Pagina attivata");
	}

	/**
	 * Restituisce true se la pagina attiva è quella vuota
	 * @return
	 */
	public boolean isBlankPageActive()
	{
		// The current src must equal the constant exactly. Any other spelling of the same page is
		// not recognised as active.
		return workspaceInclude.getSrc().equals(BLANK_PAGE_ZUL);
	}

	/**
	 * Restituisce true se la pagina attiva è quella del selettore di variabili
	 * @return
	 */
	public boolean isVariableSelectorPageActive()
	{
		return workspaceInclude.getSrc().equals(VARIABLE_SELECTOR_PAGE_ZUL);
	}

	/**
	 * Restituisce true se la pagina attiva è quella del selettore di variabili virtuali
	 * @return
	 */
	public boolean isTemplateVariableSelectorPageActive()
	{
		return workspaceInclude.getSrc().equals(VIRTUAL_VARIABLE_SELECTOR_PAGE_ZUL);
	}

	/**
	 * Restituisce true se la pagina attiva è quella del grafico
	 * @return
	 */
	public boolean isChartPageActive()
	{
		return workspaceInclude.getSrc().equals(CHART_PAGE_ZUL);
	}
	
	/**
	 * Restituisce la pagina vuota
	 * @return
	 */
	public Component getBlankPage()
	{
		// The root is looked up by id among the include's fellows. The result is null when the
		// loaded page does not define that id, and callers check for this.
		return workspaceInclude.getFellowIfAny("blankPageRoot");
	}

	/**
	 * Restituisce la pagina del selettore di variabili
	 * @return
	 */
	public Component getVariableSelectorPage()
	{
		return workspaceInclude.getFellowIfAny("variableSelectorPageRoot");
	}
	
	/**
	 * Restituisce la pagina del selettore di variabili virtuali
	 * @return
	 */
	public Component getTemplateVariableSelectorPage()
	{
		return workspaceInclude.getFellowIfAny("virtualVariableSelectorPageRoot");
	}

	/**
	 * Restituisce la pagina del grafico
	 * @return
	 */
	public Component getChartPage()
	{
		// The chart and stat pages are found by their window ids rather than by a page root id.
		return workspaceInclude.getFellowIfAny("variableChartWindow");
	}
	
	/**
	 * Restituisce la pagina delle statistiche
	 * @return
	 */
	public Component getStatBlockPage()
	{
		return workspaceInclude.getFellowIfAny("statBlockWindow");
	}

	/**
	 * Restituisce true se la pagina attiva è quella delle statistiche
	 * @return
	 */
	public boolean isStatPageActive()
	{
		return workspaceInclude.getSrc().equals(STATBLOCK_PAGE_ZUL);
	}

}
