package com.dranomex.weblogger.web.client.controller.report.energy.common;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Conditional style test for DynamicJasper that is true when the quality flag of one element in a
 * list-valued row field equals an expected value. The field must hold a List of
 * ValueWithQualityBean, and id picks the element, such as an hour or day slot.
 */
public class DJQualityCondition extends ConditionStyleExpression {

    private static final Logger logger = LoggerFactory.getLogger(DJQualityCondition.class);
    private final String fieldName;
    private final boolean fieldValue;
    private final int id;

    public DJQualityCondition(String fieldName, int id, boolean fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.id = id;
    }

    @Override
    public Object evaluate(Map fields, Map variables, Map parameters) {
        // If the field is missing from the current row, the result is null rather than false.
        if (!fields.containsKey(fieldName)) {
            return null;
        }

        @SuppressWarnings("unchecked")
        List<ValueWithQualityBean> values = (List<ValueWithQualityBean>) fields.get(fieldName);
        // Example: with fieldValue false and id 3, the result is true when element 3 has quality
        // false.
        boolean comparison = fieldValue == values.get(id).isQuality();
        logger.debug("Comparison result is {}", comparison);
        return comparison;
    }

    @Override
    public String getClassName() {
        return Boolean.class.getName();
    }

}
