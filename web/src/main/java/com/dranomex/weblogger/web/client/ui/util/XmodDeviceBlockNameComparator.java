package com.dranomex.weblogger.web.client.ui.util;

import java.util.Comparator;

/**
 * Comparatore per definire l'ordine dei nomi dei blocchi di variabili di un modello.
 * 
 */
public class XmodDeviceBlockNameComparator implements Comparator<String> {

    /**
     * Il blocco di variabili di sistema.
     */
    private static final String SYSTEM_BLOCK = "System";

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String blockName1, String blockName2) {
        // Null or blank names come first, then System in any case, then all other names
        // alphabetically, ignoring case.
        int priority1 = getBlockPriority(blockName1);
        int priority2 = getBlockPriority(blockName2);
        if (priority1 == 0 && priority2 == 0) {
            return blockName1.compareToIgnoreCase(blockName2);
        } else {
            if (priority1 == priority2) {
                // Two blank names, or two System names, compare as equal.
                return 0;
            } else {
                return (priority1 < priority2) ? -1 : 1;
            }
        }
    }

    /**
     * Fornisce un valore da usare come priorità per definire l'ordine dei nomi dei blocchi.
     * 
     * @param b     nome del blocco del quale si vuole la priorità
     * @return      un valore da attribuire alla priorità del blocco
     */
    private int getBlockPriority(String b) {
        if (b == null || b.trim().isEmpty()) {
            // A lower priority sorts first: -2 for blank, -1 for System, and 0 for any other name.
            return -2;
        } else if (b.equalsIgnoreCase(SYSTEM_BLOCK)) {
            return -1;
        } else {
            return 0;
        }
    }

}
