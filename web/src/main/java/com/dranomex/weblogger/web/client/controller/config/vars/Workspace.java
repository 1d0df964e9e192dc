package com.dranomex.weblogger.web.client.controller.config.vars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Include;

/**
 * Funzionalità di gestione dell'area di lavoro, tra cui l'inclusione delle diverse pagine nell'interfaccia.
 */
class Workspace {

    /** Logger */
    private static final Logger logger = LoggerFactory.getLogger(Workspace.class);

    /** Identificativo pagina da mostrare */
    public static final String BLANK_PAGE_ZUL = "/config/installation/measures/blank.zul";
    /**
     * Any other src on the include makes both isBlankPageActive() and isVariableEditorPageActive()
     * return false.
     */
    public static final String EDITOR_PAGE_ZUL = "/config/installation/measures/measEditor.zul";

    /** I component Include che rappresentano l'area di lavoro dove caricare le pagine */
    private final Include component;

    /**
     * Crea il workspace.
     * @param component I component Include che rappresentano l'area di lavoro dove caricare le pagine
     */
    public Workspace(final Include component) {
       this.component = component;
    }

    /**
     * Attiva la pagina vuota.
     */
    public void activateBlankPage() {
        activate(BLANK_PAGE_ZUL);
    }

    /**
     * Attiva la pagina di editor delle variabili.
     */
    public void activateVariableEditorPage() {
        activate(EDITOR_PAGE_ZUL);
    }

    /**
     * Attiva la pagina specificata.
     * @param pageZul file zul relativo alla pagina da visualizzare
     */
    protected void activate(String pageZul) {
        logger.debug("Attivazione pagina {}", pageZul);
        // Setting the src replaces the page currently loaded in the include.
        component.setSrc(pageZul);
        logger.debug("Pagina attivata");
    }

    /**
     * Indica se la pagina vuota è attiva.
     * @return boolean true o false.
     */
    public boolean isBlankPageActive() {
        // This is an exact match against the constant, so a src written differently counts as not
        // active.
        return component.getSrc().equals(BLANK_PAGE_ZUL);
    }

    /**
     * Indica se la pagina di editor delle variabili è attiva.
     * @return true se attiva false altrimenti
     */
    public boolean isVariableEditorPageActive() {
        return component.getSrc().equals(EDITOR_PAGE_ZUL);
    }

    /**
     * Recupera la componente radice della pagina vuota.
     * @return la pagina vuota
     */
    public Component getBlankPage() {
        // This returns null when the blank page is not the one currently loaded.
        return component.getFellowIfAny("blankPageRoot");
    }

    /**
     * Recupera la componente radice della pagina di editor delle variabili.
     * @return la pagina di editor delle variabili
     */
    public Component getVariableEditorPage() {
        // This returns null when the editor page is not loaded. updateVariableEditor() checks for
        // that case.
        return component.getFellowIfAny("configXvarEditorWindow");
    }

}
