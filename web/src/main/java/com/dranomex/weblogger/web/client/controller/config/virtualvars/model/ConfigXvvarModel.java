/*
 * Holds the editable fields of a virtual-variable condition: a name, a comparison operator, a
 * condition text and a BigDecimal compare value, next to an Integer global id. Both the
 * no-argument and the String constructor leave every field null, and the fields change only
 * through the copy constructor and the setters.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars.model;

import java.math.BigDecimal;

public class ConfigXvvarModel {
    private Integer globalId;
    private String name;
    private String comparisonOperator;
    private String condition;
    private BigDecimal numericCompareValue;

    public ConfigXvvarModel(String globalId) {

    }

    public ConfigXvvarModel() {

    }

    /**
     * copia costruttore
     *
     * @param obj
     */
    public ConfigXvvarModel(ConfigXvvarModel obj) {
        // The copy shares the same String and BigDecimal references. Both types are immutable, so
        // a later setter call on either object never changes the other.
        this.name = obj.name;
        this.comparisonOperator = obj.comparisonOperator;
        this.condition = obj.condition;
        this.numericCompareValue = obj.numericCompareValue;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComparisonOperator() {
        return this.comparisonOperator;
    }

    public void setComparisonOperator(String comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public String getCondition() {
        return this.condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public BigDecimal getNumericCompareValue() {
        return this.numericCompareValue;
    }

    public void setNumericCompareValue(BigDecimal numericCompareValue) {
        this.numericCompareValue = numericCompareValue;
    }

}
