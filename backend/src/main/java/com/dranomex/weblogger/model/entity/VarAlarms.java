/*
 * Maps one row of the VAR_ALARMS table to an object for EclipseLink JPA, holding the alarm's
 * fields and a list of VarAlarmsNotifications whose owning side is the notification. The provider
 * reads and writes through the public getters and setters, and each one forwards to a
 * _persistence_get_/_persistence_set_ method. That method first checks the attribute against the
 * active fetch group; setters then report old and new values to the registered
 * PropertyChangeListener before assigning. The string-keyed _persistence_get and _persistence_set
 * reach the fields directly and skip both steps. The other _persistence_ members keep per-instance
 * provider state (session, cache key, id, fetch group, listener, relationship info, link) and
 * support cloning and creating empty instances.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedRest;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;

/**
 * The persistent class for the VAR_ALARMS database table.
 * 
 */
@Entity
@Cacheable(false)
@Table(name="VAR_ALARMS")
@SuppressWarnings({"unchecked", "rawtypes"})
public class VarAlarms implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
     FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking, PersistenceWeavedRest
{
	static final long serialVersionUID = -2462409603202746245L;

	// Boxed so it can stay null until a key is assigned; it backs the @Id column declared on
	// getAlarmPk.
	private Long alarmPk;

	// Primitive, so an instance built by either constructor starts at 0 rather than null.
	private short xvarAlarmId;

	private long alarmEventId;

	private Date eventTimestamp;

	private String globalId;

	private String deviceDesc;

	private String deviceBlock;

	private String variableDesc;

	private boolean alarmState;

	private String alarmDesc;
	
	private String variablesJsonValue;
	
	private String alarmValue;

    private List<VarAlarmsNotifications> notifications;

    // Id object stored through _persistence_setId; it is kept apart from alarmPk and is cleared by
    // _persistence_post_clone.
    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient java.beans.PropertyChangeListener _persistence_listener;
    // Unlike the other provider fields it is not transient, so Java serialization keeps it, while
    // @XmlTransient leaves it out of JAXB output. A null value means every attribute counts as
    // fetched.
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    protected transient org.eclipse.persistence.sessions.Session _persistence_session;
    protected transient java.util.List _persistence_relationshipInfo;
    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_href;

	// JPA needs a no-argument constructor to build instances when rows are read.
	public VarAlarms() {
	}

	@Column(name="VARIABLES_JSON_VALUE", nullable=true)
	public String getVariablesJsonValue() {
		return _persistence_get_variablesJsonValue();
	}

	public void setVariablesJsonValue(String variablesJsonValue) {
		_persistence_set_variablesJsonValue(variablesJsonValue);
	}
	
	@Column(name="ALARM_VALUE", nullable=true)
	public String getAlarmValue() {
		return _persistence_get_alarmValue();
	}

	public void setAlarmValue(String alarmValue) {
		_persistence_set_alarmValue(alarmValue);
	}
	
	// Placing @Id on a getter makes property access the default for the whole entity, so every
	// mapping annotation must also sit on a getter to be seen.
	@Id
	@Column(name="ALARM_PK", unique=true, nullable=false)
	public Long getAlarmPk() {
		return _persistence_get_alarmPk();
	}

	public void setAlarmPk(Long alarmPk) {
		_persistence_set_alarmPk(alarmPk);
	}

	@Column(name="XVAR_ALARM_ID", nullable=false)
	public short getXvarAlarmId() {
		return _persistence_get_xvarAlarmId();
	}

	public void setXvarAlarmId(short xvarAlarmId) {
		_persistence_set_xvarAlarmId(xvarAlarmId);
	}

	@Column(name="ALARM_EVENT_ID", nullable=false)
	public long getAlarmEventId() {
		return _persistence_get_alarmEventId();
	}

	public void setAlarmEventId(long alarmEventId) {
		_persistence_set_alarmEventId(alarmEventId);
	}

	// TIMESTAMP keeps both the date and the time of day of the java.util.Date.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="EVENT_TIMESTAMP", nullable=false)
	public Date getEventTimestamp() {
		return _persistence_get_eventTimestamp();
	}

	public void setEventTimestamp(Date eventTimestamp) {
		_persistence_set_eventTimestamp(eventTimestamp);
	}

	@Column(name="GLOBAL_ID")
	public String getGlobalId() {
		return _persistence_get_globalId();
	}

	public void setGlobalId(String globalId) {
		_persistence_set_globalId(globalId);
	}

	@Column(name="DEVICE_DESC")
	public String getDeviceDesc() {
		return _persistence_get_deviceDesc();
	}

	public void setDeviceDesc(String deviceDesc) {
		_persistence_set_deviceDesc(deviceDesc);
	}

	@Column(name="DEVICE_BLOCK")
	public String getDeviceBlock() {
		return _persistence_get_deviceBlock();
	}

	public void setDeviceBlock(String deviceBlock) {
		_persistence_set_deviceBlock(deviceBlock);
	}

	@Column(name="VARIABLE_DESC")
	public String getVariableDesc() {
		return _persistence_get_variableDesc();
	}

	public void setVariableDesc(String variableDesc) {
		_persistence_set_variableDesc(variableDesc);
	}

	// The is-prefix still yields the property name alarmState for the mapping.
	@Column(name="ALARM_STATE", nullable=false)
	public boolean isAlarmState() {
		return _persistence_get_alarmState();
	}

	public void setAlarmState(boolean alarmState) {
		_persistence_set_alarmState(alarmState);
	}

	@Column(name="ALARM_DESC", nullable=false)
	public String getAlarmDesc() {
		return _persistence_get_alarmDesc();
	}

	public void setAlarmDesc(String alarmDesc) {
		_persistence_set_alarmDesc(alarmDesc);
	}

	//bi-directional one-to-many association to VarAlarmsNotifications
	@OneToMany(mappedBy="alarms")
	public List<VarAlarmsNotifications> getNotifications() {
		// mappedBy="alarms" makes this list the inverse side: the link stored in the database
		// follows VarAlarmsNotifications.alarms, not the contents of this list.
		return _persistence_get_notifications();
	}

	public void setNotifications(List<VarAlarmsNotifications> notifications) {
		_persistence_set_notifications(notifications);
	}

	// Sets both sides so the in-memory list agrees with the owning side that is persisted. The
	// list must already be non-null, or the add throws NullPointerException.
	public VarAlarmsNotifications addNotification(VarAlarmsNotifications notification) {
		getNotifications().add(notification);
		notification.setAlarms(this);

		return notification;
	}

	// The back reference is set to null even when the notification was not in the list.
	public VarAlarmsNotifications removeNotification(VarAlarmsNotifications notification) {
		getNotifications().remove(notification);
		notification.setAlarms(null);

		return notification;
	}

    // Clears the listener, fetch group, session and id on this same instance and returns it. The
    // cache key, link, relationship info and refresh flag are left as they were.
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    // Object.clone copies every field, so the copy shares the notifications list and the Date
    // object with the source.
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        }
        catch(Throwable throwable) {
            // The only checked case here is CloneNotSupportedException, which cannot occur because
            // the class implements Cloneable. rethrow passes on whatever arrives without wrapping
            // it.
            throw rethrow(throwable);
        }
    }

    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }

    public void _persistence_setId(Object primaryKey) {
        _persistence_primaryKey = primaryKey;
    }

    public CacheKey _persistence_getCacheKey() {
        return _persistence_cacheKey;
    }

    public void _persistence_setCacheKey(CacheKey key) {
        _persistence_cacheKey = key;
    }

    // Returns a fresh instance with every field at its default; the argument is only used to
    // choose the constructor below.
    public Object _persistence_new(PersistenceObject object) {
        return new VarAlarms(object);
    }

    // Ignores its argument, so it copies nothing from the given object.
    public VarAlarms(PersistenceObject object) {
    }

    // Matches names with ==, so the caller must pass the interned literal; an equal but distinct
    // String falls through to null. Primitive fields come back autoboxed, for example xvarAlarmId
    // as a Short.
    public Object _persistence_get(String attributeName) {
        if(attributeName == "alarmEventId")
            return alarmEventId;
        if(attributeName == "globalId")
            return globalId;
        if(attributeName == "deviceDesc")
            return deviceDesc;
        if(attributeName == "alarmDesc")
            return alarmDesc;
        if(attributeName == "variableDesc")
            return variableDesc;
        if(attributeName == "xvarAlarmId")
            return xvarAlarmId;
        if(attributeName == "alarmState")
            return alarmState;
        if(attributeName == "alarmValue")
            return alarmValue;
        if(attributeName == "alarmPk")
            return alarmPk;
        if(attributeName == "deviceBlock")
            return deviceBlock;
        if(attributeName == "variablesJsonValue")
            return variablesJsonValue;
        if(attributeName == "notifications")
            return notifications;
        if(attributeName == "eventTimestamp")
            return eventTimestamp;
        return null;
    }

    // Assigns straight to the field, with no fetch check and no change event. A name that matches
    // nothing is ignored silently.
    public void _persistence_set(String attributeName, Object value) {
        if(attributeName == "alarmEventId") {
            // The value must be a Long: a null value throws NullPointerException on unboxing, and
            // an Integer throws ClassCastException.
            alarmEventId = (Long) value;
            return;
        }
        if(attributeName == "globalId") {
            globalId = (String) value;
            return;
        }
        if(attributeName == "deviceDesc") {
            deviceDesc = (String) value;
            return;
        }
        if(attributeName == "alarmDesc") {
            alarmDesc = (String) value;
            return;
        }
        if(attributeName == "variableDesc") {
            variableDesc = (String) value;
            return;
        }
        if(attributeName == "xvarAlarmId") {
            xvarAlarmId = (Short) value;
            return;
        }
        if(attributeName == "alarmState") {
            alarmState = (Boolean) value;
            return;
        }
        if(attributeName == "alarmValue") {
            alarmValue = (String) value;
            return;
        }
        if(attributeName == "alarmPk") {
            alarmPk = (Long) value;
            return;
        }
        if(attributeName == "deviceBlock") {
            deviceBlock = (String) value;
            return;
        }
        if(attributeName == "variablesJsonValue") {
            variablesJsonValue = (String) value;
            return;
        }
        if(attributeName == "notifications") {
            notifications = (List) value;
            return;
        }
        if(attributeName == "eventTimestamp") {
            eventTimestamp = (Date) value;
            return;
        }
    }

    // Each _persistence_get_ method runs the fetch check before reading, so the field is read only
    // after any unfetched-attribute handling has run.
    public long _persistence_get_alarmEventId() {
        _persistence_checkFetched("alarmEventId");
        return alarmEventId;
    }

    // Order matters: the fetch check comes first, then the listener gets the value still held in
    // the field as the old value, and only then is the field assigned.
    public void _persistence_set_alarmEventId(long x) {
        _persistence_checkFetchedForSet("alarmEventId");
        // Both values are boxed into new objects, so the identity test in
        // _persistence_propertyChange always sees them as different and raises an event even when
        // x equals the current value.
        _persistence_propertyChange("alarmEventId", new Long(alarmEventId), new Long(x));
        alarmEventId = x;
    }

    public String _persistence_get_globalId() {
        _persistence_checkFetched("globalId");
        return globalId;
    }

    public void _persistence_set_globalId(String x) {
        _persistence_checkFetchedForSet("globalId");
        _persistence_propertyChange("globalId", this.globalId, x);
        globalId = x;
    }

    public String _persistence_get_deviceDesc() {
        _persistence_checkFetched("deviceDesc");
        return deviceDesc;
    }

    public void _persistence_set_deviceDesc(String x) {
        _persistence_checkFetchedForSet("deviceDesc");
        _persistence_propertyChange("deviceDesc", this.deviceDesc, x);
        deviceDesc = x;
    }

    public String _persistence_get_alarmDesc() {
        _persistence_checkFetched("alarmDesc");
        return alarmDesc;
    }

    public void _persistence_set_alarmDesc(String x) {
        _persistence_checkFetchedForSet("alarmDesc");
        _persistence_propertyChange("alarmDesc", this.alarmDesc, x);
        alarmDesc = x;
    }

    public String _persistence_get_variableDesc() {
        _persistence_checkFetched("variableDesc");
        return variableDesc;
    }

    public void _persistence_set_variableDesc(String x) {
        _persistence_checkFetchedForSet("variableDesc");
        _persistence_propertyChange("variableDesc", this.variableDesc, x);
        variableDesc = x;
    }

    public short _persistence_get_xvarAlarmId() {
        _persistence_checkFetched("xvarAlarmId");
        return xvarAlarmId;
    }

    public void _persistence_set_xvarAlarmId(short x) {
        _persistence_checkFetchedForSet("xvarAlarmId");
        _persistence_propertyChange("xvarAlarmId", new Short(xvarAlarmId), new Short(x));
        xvarAlarmId = x;
    }

    public boolean _persistence_get_alarmState() {
        _persistence_checkFetched("alarmState");
        return alarmState;
    }

    public void _persistence_set_alarmState(boolean x) {
        _persistence_checkFetchedForSet("alarmState");
        _persistence_propertyChange("alarmState", new Boolean(alarmState), new Boolean(x));
        alarmState = x;
    }

    public String _persistence_get_alarmValue() {
        _persistence_checkFetched("alarmValue");
        return alarmValue;
    }

    public void _persistence_set_alarmValue(String x) {
        _persistence_checkFetchedForSet("alarmValue");
        _persistence_propertyChange("alarmValue", this.alarmValue, x);
        alarmValue = x;
    }

    public Long _persistence_get_alarmPk() {
        _persistence_checkFetched("alarmPk");
        return alarmPk;
    }

    public void _persistence_set_alarmPk(Long x) {
        _persistence_checkFetchedForSet("alarmPk");
        _persistence_propertyChange("alarmPk", this.alarmPk, x);
        alarmPk = x;
    }

    public String _persistence_get_deviceBlock() {
        _persistence_checkFetched("deviceBlock");
        return deviceBlock;
    }

    public void _persistence_set_deviceBlock(String x) {
        _persistence_checkFetchedForSet("deviceBlock");
        _persistence_propertyChange("deviceBlock", this.deviceBlock, x);
        deviceBlock = x;
    }

    public String _persistence_get_variablesJsonValue() {
        _persistence_checkFetched("variablesJsonValue");
        return variablesJsonValue;
    }

    public void _persistence_set_variablesJsonValue(String x) {
        _persistence_checkFetchedForSet("variablesJsonValue");
        _persistence_propertyChange("variablesJsonValue", this.variablesJsonValue, x);
        variablesJsonValue = x;
    }

    // The return type is raw; getNotifications returns it as List<VarAlarmsNotifications> without
    // any check.
    public List _persistence_get_notifications() {
        _persistence_checkFetched("notifications");
        return notifications;
    }

    // Because the change test is by identity, passing the list instance already held raises no
    // event, even when its contents have changed.
    public void _persistence_set_notifications(List x) {
        _persistence_checkFetchedForSet("notifications");
        _persistence_propertyChange("notifications", this.notifications, x);
        notifications = x;
    }

    public Date _persistence_get_eventTimestamp() {
        _persistence_checkFetched("eventTimestamp");
        return eventTimestamp;
    }

    public void _persistence_set_eventTimestamp(Date x) {
        _persistence_checkFetchedForSet("eventTimestamp");
        _persistence_propertyChange("eventTimestamp", this.eventTimestamp, x);
        eventTimestamp = x;
    }

    public java.beans.PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        _persistence_listener = listener;
    }

    // An event goes out only when a listener is registered and the two values are different
    // objects. Equal strings held in distinct objects still count as a change, while passing the
    // same instance twice does not.
    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
        if(_persistence_listener != null && oldValue != newValue)
            _persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
    }

    public org.eclipse.persistence.sessions.Session _persistence_getSession() {
        return _persistence_session;
    }

    public void _persistence_setSession(org.eclipse.persistence.sessions.Session session) {
        _persistence_session = session;
    }

    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup group) {
        _persistence_fetchGroup = group;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        _persistence_shouldRefreshFetchGroup = shouldRefresh;
    }

    // Has no effect; the fetch group changes only through _persistence_setFetchGroup and
    // _persistence_post_clone.
    public void _persistence_resetFetchGroup() {
    }

    // With no fetch group the whole object is taken as loaded; otherwise the group's internal
    // attribute list decides.
    public boolean _persistence_isAttributeFetched(String attribute) {
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    // Reads call EntityManagerImpl.processUnfetchedAttribute with this entity and the attribute
    // name only when the attribute is outside the fetch group.
    public void _persistence_checkFetched(String attribute) {
        if(!_persistence_isAttributeFetched(attribute))
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttribute(this, attribute);
    }

    // Same test as for reads, but it uses the set variant, so writes to an unfetched attribute go
    // through their own handler.
    public void _persistence_checkFetchedForSet(String attribute) {
        if(!_persistence_isAttributeFetched(attribute))
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
    }

    // Holds whatever list was stored through _persistence_setRelationships; no other member shown
    // here reads it.
    public java.util.List _persistence_getRelationships() {
        return _persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(java.util.List list) {
        _persistence_relationshipInfo = list;
    }

    // Holds the Link stored through _persistence_setHref; nothing else shown here uses it.
    public org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_getHref() {
        return _persistence_href;
    }

    public void _persistence_setHref(org.eclipse.persistence.internal.jpa.rs.metadata.model.Link href) {
        _persistence_href = href;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw rethrow(...) so that the branch
        // ends without a return value.
        throw (T) throwable;
    }
}
