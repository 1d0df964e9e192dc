package com.dranomex.weblogger.web.client.controller.report.energy.multitime;

import com.dranomex.weblogger.web.client.controller.report.common.ListitemData;

import java.util.Date;

/**
 * Classe che contiene i dati di una riga della listbox, ovvero l'oggetto
 * rappresentante una data ed la label associata.
 *
 */
public class DateListitemData extends ListitemData<Date> {

    /**
     * Costruttore della classe.
     *
     * @param date
     *            data associata alla listitem.
     * @param label
     *            label associata alla data.
     */
    public DateListitemData(final Date date, final String label) {
        super(date, label);
    }


    /**
     * Exposes the item's value typed as Date, so callers of this list item need no cast.
     */
    public Date getDate() {
        return getValue();
    }

}
