/*
 * Converts a Boolean to a localized label for display, and reads a Listcell back as a Boolean.
 * coerceToUi picks the on/off or yes/no label pair from the component's "type" annotation.
 * coerceToBean parses the cell's value string.
 */
package com.dranomex.weblogger.web.client.ui.converter;

import java.io.Serializable;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.sys.ComponentCtrl;
import org.zkoss.zkplus.databind.TypeConverter;
import org.zkoss.zul.api.Listcell;

public class ListcellBooleanConverter implements TypeConverter, Serializable {

    /** Tipi di etichette per on/off. */
    private static final String ON_OFF_TYPE = "on/off";
    private static final String YES_NO_TYPE = "yes/no";

    /**
     * {@inheritDoc}
     */
    @Override
    public Object coerceToUi(Object val, Component comp) {
        // Null or a non-Boolean value produces null rather than a label.
        if (val == null || !(val instanceof Boolean)) {
            return null;
        }
        
        // Any type value other than "on/off", including a missing annotation, selects the yes/no
        // labels.
        Annotation annot = ((ComponentCtrl) comp).getAnnotation("type");
        String type = null;
        if (annot != null) {
            type = annot.getAttribute("value");
        }
        
        Boolean bVal = (Boolean) val;
        
        if (bVal.booleanValue()) {
            return Labels.getLabel(ON_OFF_TYPE.equals(type) ? "on" : "yes");
        } else {
            return Labels.getLabel(ON_OFF_TYPE.equals(type) ? "off" : "no");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object coerceToBean(Object val, Component comp) {
        // Boolean.parseBoolean gives true only for "true" in any case; any other value, such as
        // "yes", gives false.
        return val != null ? Boolean.parseBoolean((String) ((Listcell) val).getValue()) : null;
    }

}
