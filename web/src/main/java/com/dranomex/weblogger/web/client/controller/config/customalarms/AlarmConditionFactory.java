/*
 * Builds the list of alarm conditions offered for a variable, choosing the set by the variable's
 * type. A numeric variable gets six comparison operators, a boolean one gets only equality, and
 * anything else gets the string match and emptiness operators. Each call returns a new ArrayList,
 * so callers can change it freely.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AlarmConditionFactory {

    private static final Logger logger = LoggerFactory.getLogger(AlarmConditionFactory.class);

    /**
     * isNumeric is checked first, so a call with both flags true gets the six numeric conditions.
     * With both false, the string conditions are returned.
     */
    public static List<AlarmCondition> createConditions(boolean isNumeric, boolean isBoolean) {
        if (isNumeric) {
            return createNumericConditions();
        } else if (isBoolean) {
            return createNotNumericConditions();
        }
        return createStringConditions();
    }

    /**
     * Only equality is offered here, so the returned list has a single "eq" condition.
     */
    private static List<AlarmCondition> createNotNumericConditions() {
        logger.debug("Creazione condizioni di allarme NON numeriche");
        List<AlarmCondition> conditions = new ArrayList<AlarmCondition>();

        conditions.add(new AlarmCondition("eq"));

        return conditions;
    }

    private static List<AlarmCondition> createStringConditions() {
        logger.debug("Creazione condizioni di allarme stringhe");
        List<AlarmCondition> conditions = new ArrayList<AlarmCondition>();

        // The list keeps insertion order: match, no match, empty, not empty.
        conditions.add(new AlarmCondition("=~"));
        conditions.add(new AlarmCondition("!~"));
        conditions.add(new AlarmCondition("empty"));
        conditions.add(new AlarmCondition("!empty"));

        return conditions;
    }

    /**
     * Each operator's label key is built by appending it, as in "config.customAlarms.operator.ge".
     */
    private static List<AlarmCondition> createNumericConditions() {
        logger.debug("Creazione condizioni di allarme numeriche");
        List<AlarmCondition> conditions = new ArrayList<AlarmCondition>();

        conditions.add(new AlarmCondition("eq"));
        conditions.add(new AlarmCondition("ne"));
        conditions.add(new AlarmCondition("lt"));
        conditions.add(new AlarmCondition("le"));
        conditions.add(new AlarmCondition("gt"));
        conditions.add(new AlarmCondition("ge"));
        return conditions;
    }

}
