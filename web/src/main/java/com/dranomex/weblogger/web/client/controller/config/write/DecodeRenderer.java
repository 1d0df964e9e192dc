package com.dranomex.weblogger.web.client.controller.config.write;

import com.dranomex.weblogger.schema.xmod.Value;

import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * <p>Renderer per la visualizzazione della lista dei valori di una variabile con decode.</p>
 * <p>Il renderer imposta {@link Value#getIn()} come valore del listitem, e la descrizione
 * {@link Value#getOut()} come label.</p>
 * <p>L'elemento verra' selezionato automaticamente per il {@link #curValue corrente valore}
 * della variabile.</p>
 */
public class DecodeRenderer implements ListitemRenderer {

    private final Object curValue;

    public DecodeRenderer(final Object curValue) {
        this.curValue = curValue;
    }

    @Override
    public void render(Listitem item, Object data) throws Exception {

        // Each data item must be a Value; anything else throws a ClassCastException while
        // rendering.
        final Value value = (Value) data;

        item.setValue(value.getIn());
        item.setLabel(value.getOut());
        // Matching is by string, so a Boolean current value selects only an entry whose in-value
        // is "true" or "false". curValue must not be null.
        item.setSelected(value.getIn().equals(curValue.toString()));

    }

}
