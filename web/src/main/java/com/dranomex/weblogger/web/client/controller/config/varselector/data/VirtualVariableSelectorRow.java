/*
 * Wraps one virtual variable definition as a row of a selection table, adding live state the
 * definition lacks. Description, global id, engineering unit, return type and enabled flag are
 * read from the wrapped Xvvar on every call. Value, quality, last valid update time and the
 * selected flag are plain fields that callers set. Rows order by global id through
 * compareTwoGlobalId.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;

import java.util.Date;

public class VirtualVariableSelectorRow implements Comparable<VirtualVariableSelectorRow> {
    /**
     * Fixed at construction; every read-through getter calls into it.
     */
    private final Xvvar xvvar;
    private Object value;

    private boolean quality;
    private Date lastValidUpdateTime;
    private boolean selected;

    public VirtualVariableSelectorRow(Xvvar xvvar, boolean selected) {
        this.xvvar = xvvar;
        this.selected = selected;
    }

    public String getDescription() {
        // The label comes from VirtualVariableUtils keyed by global id, not from the Xvvar itself.
        return VirtualVariableUtils.getLabel(xvvar.getGlobalId());
    }

    public String getGlobalId() {
        return xvvar.getGlobalId();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isQuality() {
        return quality;
    }

    public void setQuality(boolean quality) {
        this.quality = quality;
    }

    public Date getLastValidUpdateTime() {
        return lastValidUpdateTime;
    }

    public void setLastValidUpdateTime(Date lastValidUpdateTime) {
        this.lastValidUpdateTime = lastValidUpdateTime;
    }

    public String getEngUnit() {
        return xvvar.getEngUnit();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ReturnDataType getReturnDataType() {
        return xvvar.getReturnDataType();
    }

    public boolean isEnabled() {
        return xvvar.isEnabled();
    }

    @Override
    public int compareTo(VirtualVariableSelectorRow o) {
        // Only global ids are compared, so two rows with the same id compare equal whatever their
        // value or selection.
        return VariableAndVirtualVariablesUtil.compareTwoGlobalId(getGlobalId(), o.getGlobalId());
    }
}
