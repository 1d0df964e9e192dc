package com.dranomex.weblogger.web.client.ui.constraint;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Constraint;

/**
 * Gestisce la convalida dei numeri di porta TCP.
 * <p>
 * Controlla semplicemente che il numero sia compreso nel corretto intervallo.
 *
 */
public class TCPPortConstraint implements Constraint {

    /**
     * Valore massimo per la configurazione della porta ethernet.
     */
    private final int MAX_VALUE = 65535; // 0xFFFF
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Component comp, Object value) throws WrongValueException {
        // An empty field is rejected here, before the casts below, which would throw on a null
        // value.
        if (value == null) {
            throw new WrongValueException(comp, Labels.getLabel("noEmpty"));
        }
        // The value must be an Integer or the cast throws ClassCastException.
        if ((Integer) value > MAX_VALUE) {
            throw new WrongValueException(comp, Labels.getLabel("valueLT", new Object[] {MAX_VALUE}));
        }
        // Port 0 is rejected, so the accepted range is 1 to 65535 inclusive.
        if ((Integer) value < 1) {
            throw new WrongValueException(comp, Labels.getLabel("valueGE", new Object[] {1}));
        }
    }
    
}
