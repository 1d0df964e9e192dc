/*
 * Holds one alarm comparison operator as used in JEXL expressions, together with the display label
 * looked up for it in the ZK label resources. Equality and hashing use only the operator, so two
 * conditions with the same operator are equal whatever their labels.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms;

import org.zkoss.util.resource.Labels;

public class AlarmCondition {

    private final String jexlOperator;
    private final String label;

    /**
     * The operator must not be null, because equalsIgnoreCase is called on it before any check and
     * would throw NullPointerException.
     */
    public AlarmCondition(String jexlOperator) {
        this.jexlOperator = jexlOperator;
        // The four string operators map to fixed label keys and are matched ignoring case. Any
        // other operator is appended as given, so "lt" gives the key
        // "config.customAlarms.operator.lt".
        if (jexlOperator.equalsIgnoreCase("=~"))
            label = Labels.getLabel("config.customAlarms.operator.streq");
        else if (jexlOperator.equalsIgnoreCase("!~"))
            label = Labels.getLabel("config.customAlarms.operator.strdiv");
        else if (jexlOperator.equalsIgnoreCase("empty"))
            label = Labels.getLabel("config.customAlarms.operator.empty");
        else if (jexlOperator.equalsIgnoreCase("!empty"))
            label = Labels.getLabel("config.customAlarms.operator.notempty");
        else
            label = Labels.getLabel("config.customAlarms.operator." + jexlOperator);
    }

    public String getJexlOperator() {
        return jexlOperator;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only jexlOperator is hashed, which keeps hashCode consistent with equals; the label plays no
     * part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((jexlOperator == null) ? 0 : jexlOperator.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AlarmCondition other = (AlarmCondition) obj;
        if (jexlOperator == null) {
            if (other.jexlOperator != null)
                return false;
        } else if (!jexlOperator.equals(other.jexlOperator))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AlarmCondition [jexlOperator=" + jexlOperator + "]";
    }

}
