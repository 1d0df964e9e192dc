/*
 * Holds one event's editable settings for the events configuration grid. It is filled from a
 * schema Event, copied from another EventModel, or left empty, and it exposes plain getters and
 * setters. The schema's comma-separated snapshot id string becomes a Set of ids here. The field
 * initializers ask WebLoggerRegistry for the AuthorizationsService and for the authorization set
 * with id -1. They run before every constructor body, including the no-argument one, so the
 * registry must already be ready whenever a model is built.
 */
package com.dranomex.weblogger.web.client.controller.config.events.model;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jvnet.jaxb2_commons.lang.StringUtils;

public class EventModel {

    private int eventId;

    private String name;
    
    private String condition;

    private String type;

    /**
     * Defaults to 0 when the no-argument constructor is used; the other constructors overwrite it
     * from their source.
     */
    private int delayOn = 0;

    private int delayOff = 0;

    /**
     * Nullable; it is copied through unchanged, so an event without a numeric compare value stays
     * null here.
     */
    private BigDecimal numericCompareValue;

    /**
     * A wrapper Boolean rather than a primitive, so a missing value from the source stays null
     * instead of becoming false.
     */
    private Boolean booleanCompareValue;

    private boolean enabled;

    /**
     * Starts as an empty set so the constructors can call addAll directly. Being a HashSet, it
     * drops duplicate ids, and its iteration order is not the order of the source string.
     */
    private Set<String> snapshotGlobalIds = new HashSet<String>();

    /**
     * Write-action text for the ON transition; it is copied to and from the schema Event's ON
     * write actions.
     */
    private String actionsOnEventTriggerON;

    /**
     * Write-action text for the OFF transition; it pairs with the Event's OFF write actions.
     */
    private String actionsOnEventTriggerOFF;

    private String actionsOnEventExecScript;

    private String actionsOffEventExecScript;

    private String comparisonOperator;

    /**
     * Looked up from the registry each time an EventModel is created.
     */
    AuthorizationsService permService = WebLoggerRegistry.get(AuthorizationsService.class);

    /**
     * This initializer uses permService, so it must stay below it: Java runs field initializers in
     * textual order, and swapping the two would leave permService null here.
     */
    AuthorizationSet set = permService.getAuthorizationSet(-1);

    public EventModel() {

    }

    /**
     * Builds the model from a schema Event. Nullable strings stay null, and the snapshot id string
     * is split into the set.
     */
    public EventModel(Event obj) {
        this.eventId = obj.getEventId();
        this.name = obj.getName();
        this.delayOn = obj.getDelayOn();
        this.delayOff = obj.getDelayOff();
        this.numericCompareValue = obj.getNumericCompareValue();
        this.booleanCompareValue = obj.isBooleanCompareValue();
        this.enabled = obj.isEnabled();
        this.condition = obj.getCondition();
        this.type = obj.getType();
        this.actionsOnEventExecScript = obj.getEventONExecScript();
        this.actionsOffEventExecScript = obj.getEventOFFExecScript();

        // If the registry has no authorization set with id -1, a default one is built with id -1
        // and service type IOTHUB.
        if (set == null) {
            set = new AuthorizationSet();
            set.setAuthorizationSetId(-1);
            set.setServiceType(ServiceType.IOTHUB.name());
        }

        // Empty or missing snapshot ids leave the set empty. Otherwise the string is split on
        // commas; for example "a,b,a" gives the set {a, b}.
        if (!StringUtils.isEmpty(obj.getSnapshotGlobalIds())) {
            String[] array = StringUtils.split(obj.getSnapshotGlobalIds(), ',');
            this.snapshotGlobalIds.addAll(Arrays.asList(array));
        }
        this.comparisonOperator = obj.getComparisonOperator();

        // Copies the string only when it is present, so a null write action stays null instead of
        // causing a NullPointerException in the String constructor.
        if (obj.getEventONWriteActions() != null) {
            this.actionsOnEventTriggerON = new String(obj.getEventONWriteActions());
        }

        if (obj.getEventOFFWriteActions() != null) {
            this.actionsOnEventTriggerOFF = new String(obj.getEventOFFWriteActions());
        }

        if (obj.getEventONExecScript() != null) {
            this.actionsOnEventExecScript = new String(obj.getEventONExecScript());
        }

        if (obj.getEventOFFExecScript() != null) {
            this.actionsOffEventExecScript = new String(obj.getEventOFFExecScript());
        }

    }

    /**
     * Copy constructor, used to derive a new model from an existing one. Strings and the
     * BigDecimal are shared, since they are immutable, but the snapshot ids go into this object's
     * own set.
     */
    public EventModel(EventModel obj) {
        this.eventId = obj.getEventId();
        this.name = obj.getName();
        this.delayOn = obj.getDelayOn();
        this.delayOff = obj.getDelayOff();
        this.numericCompareValue = obj.getNumericCompareValue();
        this.booleanCompareValue = obj.getBooleanCompareValue();
        this.enabled = obj.isEnabled();
        this.condition = obj.getCondition();
        this.type = obj.getType();
        // The source's set must not be null, or addAll throws. Copying into a separate set means
        // later edits to one model's ids do not change the other's.
        this.snapshotGlobalIds.addAll(obj.getSnapshotGlobalIds());
        this.comparisonOperator = obj.getComparisonOperator();
        this.actionsOnEventTriggerON = obj.actionsOnEventTriggerON;
        this.actionsOnEventTriggerOFF = obj.actionsOnEventTriggerOFF;
        this.actionsOnEventExecScript = obj.actionsOnEventExecScript;
        this.actionsOffEventExecScript = obj.actionsOffEventExecScript;

    }

    /**
     * @return the eventId
     */
    public int getEventId() {
        return eventId;
    }
    /**
     * @param eventId the eventId to set
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the delayOn
     */
    public int getDelayOn() {
        return delayOn;
    }
    /**
     * @param delayOn the delayOn to set
     */
    public void setDelayOn(int delayOn) {
        this.delayOn = delayOn;
    }
    /**
     * @return the delayOff
     */
    public int getDelayOff() {
        return delayOff;
    }
    /**
     * @param delayOff the delayOff to set
     */
    public void setDelayOff(int delayOff) {
        this.delayOff = delayOff;
    }
    /**
     * @return the numericCompareValue
     */
    public BigDecimal getNumericCompareValue() {
        return numericCompareValue;
    }
    /**
     * @param numericCompareValue the numericCompareValue to set
     */
    public void setNumericCompareValue(BigDecimal numericCompareValue) {
        this.numericCompareValue = numericCompareValue;
    }
    /**
     * @return the booleanCompareValue
     */
    public Boolean getBooleanCompareValue() {
        return booleanCompareValue;
    }
    /**
     * @param booleanCompareValue the booleanCompareValue to set
     */
    public void setBooleanCompareValue(Boolean booleanCompareValue) {
        this.booleanCompareValue = booleanCompareValue;
    }
    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the snapshotGlobalIds
     */
    public Set<String> getSnapshotGlobalIds() {
        // Returns the live set, so a caller that adds or removes ids changes this model directly.
        return snapshotGlobalIds;
    }

    /**
     * @param snapshotGlobalIds the snapshotGlobalIds to set
     */
    public void setSnapshotGlobalIds(Set<String> snapshotGlobalIds) {
        // Stores the given reference as is, with no copy. A null here makes the copy constructor
        // fail when this model is later copied.
        this.snapshotGlobalIds = snapshotGlobalIds;
    }

    /**
     * @return the comparisonOperator
     */
    public String getComparisonOperator() {
        return comparisonOperator;
    }

    /**
     * @param comparisonOperator the comparisonOperator to set
     */
    public void setComparisonOperator(String comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    /**
     * @return the condition
     */
    public String getCondition() {
        return condition;
    }

    /**
     * @param condition the condition to set
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the actionsOnEventTriggerON
     */
    public String getActionsOnEventTriggerON() {
        return actionsOnEventTriggerON;
    }

    /**
     * @param actionsOnEventTriggerON the actionsOnEventTriggerON to set
     */
    public void setActionsOnEventTriggerON(String actionsOnEventTriggerON) {
        this.actionsOnEventTriggerON = actionsOnEventTriggerON;
    }

    /**
     * @return the actionsOnEventTriggerOFF
     */
    public String getActionsOnEventTriggerOFF() {
        return actionsOnEventTriggerOFF;
    }

    /**
     * @param actionsOnEventTriggerOFF the actionsOnEventTriggerOFF to set
     */
    public void setActionsOnEventTriggerOFF(String actionsOnEventTriggerOFF) {
        this.actionsOnEventTriggerOFF = actionsOnEventTriggerOFF;
    }

    /**
     * @return the actionsOnEventExecScript
     */
    public String getActionsOnEventExecScript() {
        return actionsOnEventExecScript;
    }

    /**
     * @param actionsOnEventExecScript the actionsOnEventExecScript to set
     */
    public void setActionsOnEventExecScript(String actionsOnEventExecScript) {
        this.actionsOnEventExecScript = actionsOnEventExecScript;
    }

    /**
     * @return the actionsOffEventExecScript
     */
    public String getActionsOffEventExecScript() {
        return actionsOffEventExecScript;
    }

    /**
     * @param actionsOffEventExecScript the actionsOffEventExecScript to set
     */
    public void setActionsOffEventExecScript(String actionsOffEventExecScript) {
        this.actionsOffEventExecScript = actionsOffEventExecScript;
    }

}
