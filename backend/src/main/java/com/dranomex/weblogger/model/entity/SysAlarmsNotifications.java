/*
 * Maps one row of SYS_ALARMS_NOTIFICATIONS, a notification record tied to a SysAlarms row, with
 * its timestamp, notifier type, send count and notified and ignore flags. Each public getter and
 * setter goes through a _persistence_get_ or _persistence_set_ method. That method first checks
 * whether the attribute is in the current fetch group and, for setters, reports the old and new
 * value to any attached PropertyChangeListener before writing the field. The remaining members
 * implement EclipseLink's entity, fetch-group, change-tracking and REST interfaces, so the
 * persistence layer can read and write fields by name, clone instances and keep the primary key,
 * cache key and session on the object.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.jpa.rs.metadata.model.Link;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedRest;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

/**
 * The persistent class for the SYS_ALARMS_NOTIFICATIONS database table.
 * 
 */
@Entity
@Table(name = "SYS_ALARMS_NOTIFICATIONS")
@Cacheable(false)
public class SysAlarmsNotifications implements Serializable, Cloneable,
        PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
        PersistenceWeavedChangeTracking, PersistenceWeavedRest {

    /**
     * Stream version for Java serialization of this Serializable entity; the fields marked
     * transient below are left out of the serialized form.
     */
    static final long serialVersionUID = 1313261002687290669L;

    // ----- Field names ----- //
    private Long notificationId;
    private Date notificationTimestamp;
    private String notifierType;
    /**
     * Held as a primitive short, so a new instance starts at 0, the range is -32768 to 32767, and
     * it can never be null.
     */
    private short numSend;
    /**
     * Primitive flags start false on a new instance and cannot hold null, matching their NOT NULL
     * columns.
     */
    private boolean notified;
    private boolean ignore;
    private SysAlarms sysAlarms;

    /**
     * No-argument constructor that JPA uses to create instances; every field keeps its Java
     * default (null, 0 or false).
     */
    public SysAlarmsNotifications() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "NOTIFICATION_ID", unique = true, nullable = false)
    public Long getNotificationId() {
        return this._persistence_get_notificationId();
    }

    public void setNotificationId(Long notificationId) {
        this._persistence_set_notificationId(notificationId);
    }

    /**
     * Stored as a full date-and-time TIMESTAMP; unlike the other columns it allows null.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "NOTIFICATION_TIMESTAMP")
    public Date getNotificationTimestamp() {
        return this._persistence_get_notificationTimestamp();
    }

    public void setNotificationTimestamp(Date notificationTimestamp) {
        this._persistence_set_notificationTimestamp(notificationTimestamp);
    }

    /**
     * The column is declared NOT NULL, so a notifier type must be set before the row is written.
     */
    @Column(name = "NOTIFIER_TYPE", nullable = false)
    public String getNotifierType() {
        return this._persistence_get_notifierType();
    }

    public void setNotifierType(String notifierType) {
        this._persistence_set_notifierType(notifierType);
    }

    @Column(name = "NUM_SEND", nullable = false)
    public short getNumSend() {
        return this._persistence_get_numSend();
    }

    public void setNumSend(short numSend) {
        this._persistence_set_numSend(numSend);
    }

    @Column(name = "NOTIFIED", nullable = false)
    public boolean isNotified() {
        return this._persistence_get_notified();
    }

    public void setNotified(boolean notified) {
        this._persistence_set_notified(notified);
    }

    @Column(name = "IGNORE", nullable = false)
    public boolean isIgnore() {
        return this._persistence_get_ignore();
    }

    public void setIgnore(boolean ignore) {
        this._persistence_set_ignore(ignore);
    }

    /**
     * Many notifications can point at one SysAlarms; SYS_ALARM_PK carries the alarm's key and is
     * declared NOT NULL, so an alarm must be set before persisting.
     */
    @ManyToOne
    @JoinColumn(name = "SYS_ALARM_PK", nullable = false)
    public SysAlarms getSysAlarms() {
        return this._persistence_get_sysAlarms();
    }

    public void setSysAlarms(SysAlarms sysAlarms) {
        this._persistence_set_sysAlarms(sysAlarms);
    }

    /**
     * Runs on a copy made by _persistence_shallow_clone. Clearing the listener, fetch group,
     * session and primary key stops the copy from sharing change tracking, partial-load state or
     * identity with its source. Returns the same instance.
     */
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        this._persistence_fetchGroup = null;
        _persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Field-by-field copy through Object.clone, which works because the class is Cloneable; any
     * Throwable is passed on unchanged through rethrow instead of being wrapped.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable _throwable) {
            throw rethrow(_throwable);
        }
    }

    /**
     * EclipseLink's own record of this instance's primary key, separate from notificationId; it is
     * transient and is cleared by _persistence_post_clone.
     */
    protected transient Object _persistence_primaryKey;

    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }

    public void _persistence_setId(Object _persistence_primaryKey) {
        this._persistence_primaryKey = _persistence_primaryKey;
    }

    /**
     * Cache key assigned by the persistence layer for this instance; transient, so it is not
     * serialized.
     */
    protected transient CacheKey _persistence_cacheKey;

    public CacheKey _persistence_getCacheKey() {
        return _persistence_cacheKey;
    }

    public void _persistence_setCacheKey(CacheKey _persistence_cacheKey) {
        this._persistence_cacheKey = _persistence_cacheKey;
    }

    /**
     * Factory that returns a fresh empty instance; the argument goes to a constructor that does
     * not read it.
     */
    public Object _persistence_new(PersistenceObject arg) {
        return new SysAlarmsNotifications(arg);
    }

    /**
     * Leaves every field at its Java default; obj is not used.
     */
    public SysAlarmsNotifications(PersistenceObject obj) {
    }

    /**
     * Reads a backing field by attribute name with no fetch-group check and no change event. Names
     * are compared with ==, so only the identical String instance matches, such as the same
     * literal constant; any other name returns null. Primitive fields come back boxed, e.g.
     * numSend 3 as a Short.
     */
    public Object _persistence_get(String arg) {
        if (arg == "notifierType")
            return notifierType;
        if (arg == "numSend")
            return numSend;
        if (arg == "notified")
            return notified;
        if (arg == "ignore")
            return ignore;
        if (arg == "notificationId")
            return notificationId;
        if (arg == "sysAlarms")
            return sysAlarms;
        if (arg == "notificationTimestamp")
            return notificationTimestamp;
        return null;
    }

    /**
     * Writes a backing field by attribute name, bypassing the fetch-group check and the listener.
     * Names match by reference as in _persistence_get, and an unknown name is ignored. The value
     * must have the field's boxed type, or a ClassCastException is thrown. A null for numSend,
     * notified or ignore throws NullPointerException on unboxing.
     */
    public void _persistence_set(String fieldName, Object value) {
        if (fieldName == "notifierType") {
            this.notifierType = (String) value;
            return;
        }
        if (fieldName == "numSend") {
            this.numSend = (Short) value;
            return;
        }
        if (fieldName == "notified") {
            this.notified = (Boolean) value;
            return;
        }
        if (fieldName == "ignore") {
            this.ignore = (Boolean) value;
            return;
        }
        if (fieldName == "notificationId") {
            this.notificationId = (Long) value;
            return;
        }
        if (fieldName == "sysAlarms") {
            this.sysAlarms = (SysAlarms) value;
            return;
        }
        if (fieldName == "notificationTimestamp") {
            this.notificationTimestamp = (Date) value;
            return;
        }
        return;
    }

    /**
     * Read path shared by every attribute: make sure the attribute is loaded, then return the
     * field.
     */
    public String _persistence_get_notifierType() {
        _persistence_checkFetched("notifierType");
        return this.notifierType;
    }

    /**
     * Write path shared by every attribute: load check for set, then the change event, then the
     * assignment. Because the event comes first, the listener still sees the old value on the
     * entity.
     */
    public void _persistence_set_notifierType(String notifierType) {
        _persistence_checkFetchedForSet("notifierType");
        _persistence_propertyChange("notifierType", this.notifierType,
                notifierType);
        this.notifierType = notifierType;
    }

    public short _persistence_get_numSend() {
        _persistence_checkFetched("numSend");
        return this.numSend;
    }

    public void _persistence_set_numSend(short numSend) {
        _persistence_checkFetchedForSet("numSend");
        // Both values are boxed into new Short objects, so the reference test in
        // _persistence_propertyChange always finds them different; setting 3 over 3 still raises
        // an event while a listener is attached.
        _persistence_propertyChange("numSend", new Short(this.numSend),
                new Short(numSend));
        this.numSend = numSend;
    }

    public boolean _persistence_get_notified() {
        _persistence_checkFetched("notified");
        return this.notified;
    }

    public void _persistence_set_notified(boolean notified) {
        _persistence_checkFetchedForSet("notified");
        // As with numSend, two separately built Boolean objects are passed, so each call raises an
        // event while a listener is set, even when the flag does not change.
        _persistence_propertyChange("notified",
                new Boolean(this.notified), new Boolean(notified));
        this.notified = notified;
    }

    public boolean _persistence_get_ignore() {
        _persistence_checkFetched("ignore");
        return this.ignore;
    }

    public void _persistence_set_ignore(boolean ignore) {
        _persistence_checkFetchedForSet("ignore");
        _persistence_propertyChange("ignore",
                new Boolean(this.ignore), new Boolean(ignore));
        this.ignore = ignore;
    }

    public Long _persistence_get_notificationId() {
        _persistence_checkFetched("notificationId");
        return this.notificationId;
    }

    public void _persistence_set_notificationId(Long notificationId) {
        _persistence_checkFetchedForSet("notificationId");
        _persistence_propertyChange("notificationId", this.notificationId,
                notificationId);
        this.notificationId = notificationId;
    }

    public SysAlarms _persistence_get_sysAlarms() {
        _persistence_checkFetched("sysAlarms");
        return this.sysAlarms;
    }

    public void _persistence_set_sysAlarms(SysAlarms sysAlarms) {
        _persistence_checkFetchedForSet("sysAlarms");
        // Compared by reference, so assigning a different SysAlarms object that has the same key
        // still counts as a change.
        _persistence_propertyChange("sysAlarms", this.sysAlarms, sysAlarms);
        this.sysAlarms = sysAlarms;
    }

    public Date _persistence_get_notificationTimestamp() {
        _persistence_checkFetched("notificationTimestamp");
        return this.notificationTimestamp;
    }

    public void _persistence_set_notificationTimestamp(
            Date notificationTimestamp) {
        _persistence_checkFetchedForSet("notificationTimestamp");
        _persistence_propertyChange("notificationTimestamp",
                this.notificationTimestamp, notificationTimestamp);
        this.notificationTimestamp = notificationTimestamp;
    }

    /**
     * Change listener set through _persistence_setPropertyChangeListener; while it is null no
     * change events are sent. It is transient and cleared on clone.
     */
    transient protected PropertyChangeListener _persistence_listener;

    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(
            PropertyChangeListener listener) {
        _persistence_listener = listener;
    }

    /**
     * Sends a PropertyChangeEvent only when a listener is set and the two values are different
     * references. The test uses != rather than equals, so two equal but separate Strings count as
     * a change, while null to null does not.
     */
    public void _persistence_propertyChange(String fieldName, Object oldValue,
            Object newValue) {
        if (_persistence_listener != null) {
            if (oldValue != newValue)
                _persistence_listener.propertyChange(new PropertyChangeEvent(
                        this, fieldName, oldValue, newValue));
        }
    }

    /**
     * Session this instance is bound to; transient and cleared on clone.
     */
    protected transient Session _persistence_session;

    public Session _persistence_getSession() {
        return _persistence_session;
    }

    public void _persistence_setSession(Session session) {
        _persistence_session = session;
    }

    /**
     * Attributes loaded for a partially fetched instance; null means the instance is fully loaded.
     * It is excluded from XML binding.
     */
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;

    /**
     * Transient flag, read only through _persistence_shouldRefreshFetchGroup.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        _persistence_shouldRefreshFetchGroup = shouldRefresh;
    }

    public void _persistence_resetFetchGroup() {
        // nothing to do.
    }

    /**
     * True when no fetch group is set or the group lists the attribute; e.g. with a group of
     * {notificationId, notified}, asking for notifierType gives false.
     */
    public boolean _persistence_isAttributeFetched(String attribute) {
        return _persistence_fetchGroup == null
                || _persistence_fetchGroup
                        .containsAttributeInternal(attribute);
    }

    /**
     * Before a read, an attribute outside the fetch group is handed, together with this entity, to
     * EntityManagerImpl.processUnfetchedAttribute; attributes already fetched skip the call.
     */
    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    /**
     * Setter counterpart of _persistence_checkFetched, calling processUnfetchedAttributeForSet for
     * an attribute outside the fetch group.
     */
    public void _persistence_checkFetchedForSet(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }

    /**
     * Relationship list held for the PersistenceWeavedRest interface; transient.
     */
    protected transient List _persistence_relationshipInfo;

    public List _persistence_getRelationships() {
        return _persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(List relationships) {
        _persistence_relationshipInfo = relationships;
    }

    /**
     * Link held for the same REST interface; transient.
     */
    protected transient Link _persistence_href;

    public Link _persistence_getHref() {
        return _persistence_href;
    }

    public void _persistence_setHref(Link href) {
        _persistence_href = href;
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it, because the cast to T is
     * unchecked after erasure. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees that branch end. It never returns normally.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        throw (T) t;
    }

}
