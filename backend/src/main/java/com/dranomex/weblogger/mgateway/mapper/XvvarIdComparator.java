package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.schema.xvvar.Xvvar;

import java.util.Comparator;

/**
 * Comparatore usato per ordinare la lista degli identificativi delle variabili virtuali.
 * 
 */
public class XvvarIdComparator implements Comparator<Xvvar> {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Xvvar o1, Xvvar o2) {
        // Sorts ascending by variable id. compareTo avoids the overflow that subtracting two ints
        // could give.
        return Integer.valueOf(o1.getVariableId()).compareTo(o2.getVariableId());
    }

}
