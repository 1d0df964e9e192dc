package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableDependencies;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.util.CategoryUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Messagebox;

/**
 * Implementa la strategia (strategy pattern) da applicare al cambiamento dell'impostazione di abilitazione lettura su
 * una data variabile.
 *
 */
public abstract class EnableReadingStrategy {

    private static final Logger logger = LoggerFactory.getLogger(EnableReadingStrategy.class);

    /**
     * Called after the row's flag already holds the new value. Enabling checks disabled parents.
     * Disabling checks banner use first, then enabled children.
     */
    public void onChanged(final VariableEditorRowModel rowData, final VariableDependencies variableDependencies,
            XvarService writableXvarService, HashMap<String, UtilityClass> alreadycreated, Checkbox selectall) {
        logger.debug("Cambiamento abilitazione lettura su {}", rowData.getGlobalId());

        if (rowData.isReadingEnabled()) {
            controlReadingEnabling(rowData, variableDependencies, writableXvarService);
            return;
        }

        // variabile utilizzata anche nel top banner: la disabilitazione viene annullata
        if (isBannerVariable(rowData.getGlobalId(), writableXvarService)) {
            // The banner check comes before dependents, so a banner variable is restored even when
            // it has no children.
            revertBannerVariableDisabling(rowData, alreadycreated, selectall);
            return;
        }

        Collection<String> enabledChildren = variableDependencies.getEnabledChildren(rowData.getGlobalId());

        // With no enabled children the disabling is accepted and only marked dirty.
        boolean showConfirmDialog = !enabledChildren.isEmpty();
        if (showConfirmDialog) {
            revertDependentVariableDisabling(rowData, enabledChildren, writableXvarService, alreadycreated, selectall);
        } else {
            setDirty();
        }
    }

    /**
     * Controlla che, in caso di abilitazione, anche i genitori lo siano, altrimenti genera una richiesta di conferma
     * per l'abilitazione di tutte le variabili genitorialmente coinvolte.
     *
     * @param rowData
     *            riga interessata
     */
    private void controlReadingEnabling(final VariableEditorRowModel rowData,
            final VariableDependencies variableDependencies, XvarService writableXvarService) {

        Collection<String> disabledParents = variableDependencies.getDisabledParents(rowData.getGlobalId());
        boolean showConfirmDialog = !disabledParents.isEmpty();

        // The dialog is asynchronous. Dirty marking or the revert happens in the callback, after
        // this method has returned.
        if (showConfirmDialog) {
            MessageBoxUtil.showQuestion("config.xvar.enableDependencies", new Object[] { rowData.getDescription(),
                    createVariableTextualList(disabledParents, writableXvarService) }, new EventListener() {

                public void onEvent(Event event) throws Exception {
                    // Any answer other than OK, closing the dialog included, reverts the row to
                    // disabled.
                    if (event.getName().equals(Messagebox.ON_OK)) {
                        logger.debug("Abilitazione in cascata di tutte le variabili coinvolte");
                        enableAllParents(rowData.getGlobalId(), variableDependencies);

                        setDirty();
                    } else {
                        logger.debug("Abilitazione annullata");
                        rowData.setReadingEnabled(false);
                        updateRow(rowData.getGlobalId());
                    }
                }
            });
        } else {
            setDirty();
        }
    }

    /**
     * Impedisce la disabilitazione in lettura di una variabile utilizzata nel top banner, mostrando un messaggio di
     * avviso e ripristinandone l'abilitazione.
     *
     * @param rowData
     *            riga interessata
     */
    private void revertBannerVariableDisabling(final VariableEditorRowModel rowData,
            HashMap<String, UtilityClass> alreadycreated, Checkbox selectall) {

        MessageBoxUtil.showWarning("config.xvar.disableBannerVariable", new Object[] { rowData.getDescription() },
                new EventListener() {
                    public void onEvent(Event event) throws Exception {
                        logger.debug("Disabilitazione annullata");
                        rowData.setReadingEnabled(true);
                        updateRow(rowData.getGlobalId());

                        // Select-all is checked only if every checkbox in alreadycreated is
                        // checked. An empty map leaves it checked. Each stored component must be a
                        // Checkbox.
                        boolean allb = true;
                        Iterator<UtilityClass> it = alreadycreated.values().iterator();
                        while (it.hasNext()) {
                            UtilityClass ch = it.next();
                            Component aux = ch.getComponent();
                            if (!((Checkbox) aux).isChecked()) {
                                allb = false;
                                break;
                            }
                        }
                        selectall.setChecked(allb);
                    }
                });
    }

    /**
     * Impedisce la disabilitazione in lettura di una variabile da cui dipendono altre variabili abilitate, mostrando
     * un messaggio di avviso con l'elenco delle dipendenti e ripristinandone l'abilitazione.
     *
     * @param rowData
     *            riga interessata
     */
    private void revertDependentVariableDisabling(final VariableEditorRowModel rowData,
            Collection<String> enabledChildren, XvarService writableXvarService,
            HashMap<String, UtilityClass> alreadycreated, Checkbox selectall) {
        MessageBoxUtil.showWarning("config.xvar.disableDependencies",
                new Object[] { rowData.getDescription(),
                        createVariableTextualList(enabledChildren, writableXvarService) }, new EventListener() {
                    public void onEvent(Event event) throws Exception {
                        logger.debug("Disabilitazione annullata");
                        rowData.setReadingEnabled(true);
                        updateRow(rowData.getGlobalId());
                        // Same select-all recomputation as for banner variables.
                        boolean allb = true;
                        Iterator<UtilityClass> it = alreadycreated.values().iterator();
                        while (it.hasNext()) {
                            UtilityClass ch = it.next();
                            Component aux = ch.getComponent();
                            if (!((Checkbox) aux).isChecked()) {
                                allb = false;
                                break;
                            }
                        }
                        selectall.setChecked(allb);
                    }
                });
    }

    /**
     * Abilita in lettura ricorsivamente i genitori disabilitati della variabile interessata.
     *
     * @param globalId
     *            Riferimento globale alla variabile interessata
     */
    private void enableAllParents(String globalId, VariableDependencies variableDependencies) {
        // Depth-first: each disabled parent is enabled and repainted before its own disabled
        // parents are visited.
        Collection<String> parentGlobalIds = variableDependencies.getDisabledParents(globalId);

        if (parentGlobalIds.isEmpty()) {
            return;
        }

        for (String parentGlobalId : parentGlobalIds) {
            variableDependencies.enableReading(parentGlobalId);
            updateRow(parentGlobalId);

            enableAllParents(parentGlobalId, variableDependencies);
        }
    }

    /**
     * Recupera la descrizione delle variabili corrispondenti alla collezione di riferimenti globali in input. Alle
     * variabili virtuali e' aggiunta un'indicazione sul loro utilizzo in report.
     *
     * @param dependentGlobalIds
     *            Collezione di riferimenti globali
     * @return Stringa di tipo testuale
     */
    private String createVariableTextualList(Collection<String> dependentGlobalIds, XvarService writableXvarService) {
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

        StringBuilder descriptions = new StringBuilder();
        for (String dependentGlobalId : dependentGlobalIds) {
            // One entry per line with no trailing newline, e.g. "- A\n- B (<used in report
            // label>)".
            if (descriptions.length() > 0) {
                descriptions.append("\n");
            }

            // variabile virtuale
            if (xvvarService.isVirtualVar(dependentGlobalId)) {
                // Virtual variables take their label from VirtualVariableUtils, not from the
                // variable catalog.
                descriptions
                        .append("- ")
                        .append(VirtualVariableUtils.getLabel(dependentGlobalId))
                        .append(" (")
                        .append(Labels.getLabel("config.xvar.usedInReport"))
                        .append(")");

                continue;
            }

            // Each id that is not virtual must exist in the writable catalog.
            descriptions
                .append("- ")
                .append(writableXvarService.getItem(dependentGlobalId).getXvarElement().getDescription());
        }

        return descriptions.toString();
    }

    /**
     * Verifica se una variabile e' utilizzata all'interno di uno dei blocchi delle banner fissi.
     * <p>
     * L'appartenenza si riconosce dalla presenza della categoria <code>banner</code> all'interno della collezione
     * delle categorie associate alla variabile.
     *
     * @param globalId
     *            Riferimento globale alla variabile
     * @return <code>true</code> se la variabile e' utilizzata in un top banner, <code>false</code> altrimenti.
     */
    private boolean isBannerVariable(String globalId, XvarService writableXvarService) {
        Set<String> categories = writableXvarService.getVariableCategories(globalId);
        return CategoryUtils.hasCategory("banner", categories);
    }

    /**
     * Repaints the row of the given variable, if it is shown.
     */
    public abstract void updateRow(String globalId);

    /**
     * Marks the editor as changed.
     */
    public abstract void setDirty();
}
