/*
 * Accepts a bound integer only if it lies between 0 and 32767, rejecting null, then values too
 * large, then negatives, each with a localized message taken from Labels.
 */
package com.dranomex.weblogger.web.client.ui.constraint;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Constraint;

/**
 * Gestisce la convalida dei numeri da 0 a 32767.
 *  
 */
public class ShortNumberConstraint implements Constraint {

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Component comp, Object value) throws WrongValueException {
        if (value == null) {
            throw new WrongValueException(comp, Labels.getLabel("noEmpty"));
        }
        // For example, 32768 fails here, and Short.MAX_VALUE is passed as the label argument so
        // the message shows 32767.
        if ((Integer) value > Short.MAX_VALUE) {
            throw new WrongValueException(comp, Labels.getLabel("valueLT", new Object[] {Short.MAX_VALUE}));
        }
        // Zero is allowed; only values below it reach this error.
        if ((Integer) value < 0) {
            throw new WrongValueException(comp, Labels.getLabel("valueGE", new Object[] {0}));
        } 
    }

}
