package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
 * The persistent class for the DEV_ALARMS database table.
 * 
 */
@Entity
@Cacheable(false)
@Table(name = "DEV_ALARMS")
public class DevAlarms implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
		FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking,
		PersistenceWeavedRest {
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .ATTRIBUTES 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	// - private:
	/** <code>Long</code>: alarm object primary key. */
	private Long alarmPk;
	// Device fields.
	/** <code>short</code>: device id. */
	private short deviceId;
	
	// Alarm fields.
	/** <code>long</code>: alarm event identification number. */
	private long alarmEventId;
	/** <code>Date</code>: date of an alarm event. */
	private Date eventTimestamp;
	/** <code>String</code>: device description at moment of alarm event. */
	private String deviceDesc;
	/** <code>boolean</code>: state of an alarm event. */
	private boolean alarmState;
	/** <code>short</code>: numeric code (bit mask) of an alarm event. */
	private short alarmCode;
	
	// Notifications fields.
	/** <code>List of <DevAlarmsNotifications></code>: notifications of an device alarm. */
	private List<DevAlarmsNotifications> deviceNotifications;
	
	/**
	 * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
	 * to load.
	 */
	static final long serialVersionUID = -3727190323556321129L;
	
	// Persistence provider state.
	protected transient Object _persistence_primaryKey;
	/**
	 * Transient provider state is not serialized. A deserialized instance comes back with no cache
	 * key, listener, session, relationships or href.
	 */
	protected transient CacheKey _persistence_cacheKey;
	protected transient PropertyChangeListener _persistence_listener;
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	protected transient Link _persistence_href;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .CONSTRUCTORS 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public DevAlarms() {
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// .GETTERS 
	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get primary key for this object.
	 * 
	 * @return <code>Long</code>: object primary key.
	 */
	@Id
	@Column(name = "ALARM_PK", unique = true, nullable = false)
	public Long getAlarmPk() {
		// Mapping annotations sit on the getters, so JPA uses property access for this entity.
		// ALARM_PK has no generated value, so the caller must set it before the alarm is
		// persisted.
		return _persistence_get_alarmPk();
	}
	
	/**
	 * Get unique device id.
	 * 
	 * @return <code>short</code>: device id.
	 */
	@Column(name = "DEVICE_ID", nullable = false)
	public short getDeviceId() {
		return _persistence_get_deviceId();
	}

	/**
	 * Get unique alarm event identification number.
	 * 
	 * @return <code>long</code>: alarm event id.
	 */	
	@Column(name = "ALARM_EVENT_ID", nullable = false)
	public long getAlarmEventId() {
		return _persistence_get_alarmEventId();
	}
	
	/**
	 * Get the alarm event timestamp.
	 * 
	 * @return <code>Date</code>: alarm event timestamp.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EVENT_TIMESTAMP", nullable = false)
	public Date getEventTimestamp() {
		return _persistence_get_eventTimestamp();
	}

	/**
	 * Get device description at the moment of alarm event.
	 * 
	 * @return <code>String</code>: device description.
	 */
	@Column(name = "DEVICE_DESC", nullable = false)
	public String getDeviceDesc() {
		return _persistence_get_deviceDesc();
	}

	/**
	 * This value is an <code>boolean</code> that represents the state of an alarm.
	 * 
	 * @return <code>boolean</code>: alarm state.
	 */
	@Column(name = "ALARM_STATE", nullable = false)
	public boolean isAlarmState() {
		return _persistence_get_alarmState();
	}
	
	/**
	 * Get the numeric code (bit mask) of an alarm event.
	 * 
	 * @return <code>short</code>: alarm code.
	 */
	@Column(name = "ALARM_CODE", nullable = false)
	public short getAlarmCode() {
		// The alarm code is a 16-bit signed bit mask. With bit 15 set the value reads negative:
		// 0x8001 is held as -32767.
		return _persistence_get_alarmCode();
	}
	
	/**
	 * Get list of device notifications.
	 * 
	 * @return <code>List of <DevAlarmsNotifications></code>: device notifications.
	 */
	@OneToMany(mappedBy = "deviceAlarms")
	public List<DevAlarmsNotifications> getDeviceNotifications() {
		// This is the inverse side, mapped by deviceAlarms in the notification. It is null on a
		// new instance until setDeviceNotifications is called.
		return _persistence_get_deviceNotifications();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .SETTERS 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Set primary key of the entity.
	 * 
	 * @param alarmPk : The alarmPk to set.
	 */
	public void setAlarmPk(Long alarmPk) {
		_persistence_set_alarmPk(alarmPk);
	}

	/**
	 * Set device unique identification number.
	 * 
	 * @param deviceId : The deviceId to set.
	 */
	public void setDeviceId(short deviceId) {
		_persistence_set_deviceId(deviceId);
	}

	/**
	 * Set unique alarm event identification number.
	 * 
	 * @param alarmEventId : The alarmEventId to set.
	 */
	public void setAlarmEventId(long alarmEventId) {
		_persistence_set_alarmEventId(alarmEventId);
	}
	
	/**
	 * Set alarm event timestamp.
	 * 
	 * @param eventTimestamp : The eventTimestamp to set.
	 */
	public void setEventTimestamp(Date eventTimestamp) {
		_persistence_set_eventTimestamp(eventTimestamp);
	}
	
	/**
	 * Set device description at moment of an alarm event is generated.
	 * 
	 * @param deviceDesc : The deviceDesc to set.
	 */
	public void setDeviceDesc(String deviceDesc) {
		_persistence_set_deviceDesc(deviceDesc);
	}

	/**
	 * Set boolean state of an alarm event
	 * 
	 * @param alarmState : The alarm state to set.
	 */
	public void setAlarmState(boolean alarmState) {
		_persistence_set_alarmState(alarmState);
	}

	/**
	 * Set numeric code of an alarm event.
	 * 
	 * @param alarmCode : The alarm numeric code to set.
	 */
	public void setAlarmCode(short alarmCode) {
		_persistence_set_alarmCode(alarmCode);
	}
	
	/**
	 * Set list of device notifications.
	 * 
	 * @param deviceNotifications : device notifications to set.
	 */
	public void setDeviceNotifications(List<DevAlarmsNotifications> deviceNotifications) {
		_persistence_set_deviceNotifications(deviceNotifications);
	}

	/**
	 * Add notification entity to a device alarm.
	 * 
	 * @param deviceNotification : <code>DevAlarmsNotifications</code> to add.
	 * 
	 * @return <code>DevAlarmsNotifications</code>: alarm notification added to device.
	 */
	public DevAlarmsNotifications addDeviceNotification(DevAlarmsNotifications deviceNotification) {
		// Keeps both sides of the relation in step. The notification owns the ALARM_PK column
		// (mappedBy on this side), so only the back-reference set next is written to the database.
		// The list must already be non-null, as it is not created here.
		getDeviceNotifications().add(deviceNotification);
		deviceNotification.setDeviceAlarms(this);

		return deviceNotification;
	}

	public DevAlarmsNotifications removeDeviceNotification(DevAlarmsNotifications deviceNotification) {
		getDeviceNotifications().remove(deviceNotification);
		// Clearing the back-reference leaves ALARM_PK null, which the notification mapping
		// forbids. A removed notification must be deleted or given another alarm before it is
		// flushed.
		deviceNotification.setDeviceAlarms(null);

		return deviceNotification;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .PERSISTENCE 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	// EclipseLink weaving support: change tracking, fetch groups and REST metadata.

	public Object _persistence_post_clone() {
		// Clears the tracking state the shallow copy took from the original. The clone then sends
		// no events to the original's listener and starts with no session, fetch group or id. The
		// cache key, relationship list, href and refresh flag stay as copied.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	public Object _persistence_shallow_clone() {
		try {
			// This is a shallow copy, so the clone shares the same deviceNotifications list and
			// Date object with the original. The class implements Cloneable, so
			// CloneNotSupportedException is not expected; any throwable is passed on unchanged.
			return super.clone();
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}

	public Object _persistence_getId() {
		return _persistence_primaryKey;
	}

	public void _persistence_setId(Object id) {
		_persistence_primaryKey = id;
	}

	public CacheKey _persistence_getCacheKey() {
		return _persistence_cacheKey;
	}

	public void _persistence_setCacheKey(CacheKey key) {
		_persistence_cacheKey = key;
	}

	public Object _persistence_new(PersistenceObject object) {
		// The argument is not used, and every field of the new instance starts at its default
		// value.
		return new DevAlarms(object);
	}

	public DevAlarms(PersistenceObject object) {
	}

	// Attribute names are compared by identity, as the persistence provider passes interned names.
	public Object _persistence_get(String attributeName) {
		// A name built at runtime that is not interned matches no branch, so the call returns null
		// just as for an unknown attribute. Primitive fields come back boxed. The field is read
		// directly, with no fetch check.
		if (attributeName == "alarmEventId") {
			return alarmEventId;
		}
		if (attributeName == "alarmState") {
			return alarmState;
		}
		if (attributeName == "alarmPk") {
			return alarmPk;
		}
		if (attributeName == "alarmCode") {
			return alarmCode;
		}
		if (attributeName == "deviceId") {
			return deviceId;
		}
		if (attributeName == "eventTimestamp") {
			return eventTimestamp;
		}
		if (attributeName == "deviceDesc") {
			return deviceDesc;
		}
		if (attributeName == "deviceNotifications") {
			return deviceNotifications;
		}
		return null;
	}

	public void _persistence_set(String attributeName, Object value) {
		// Writes the field directly, with no fetch check and no change event. Values must use the
		// exact wrapper type of the field: Long for alarmEventId, Short for alarmCode and
		// deviceId, Boolean for alarmState. An Integer fails with ClassCastException, and null for
		// a primitive field fails on unboxing. Unknown names are ignored silently.
		if (attributeName == "alarmEventId") {
			alarmEventId = (Long) value;
			return;
		}
		if (attributeName == "alarmState") {
			alarmState = (Boolean) value;
			return;
		}
		if (attributeName == "alarmPk") {
			alarmPk = (Long) value;
			return;
		}
		if (attributeName == "alarmCode") {
			alarmCode = (Short) value;
			return;
		}
		if (attributeName == "deviceId") {
			deviceId = (Short) value;
			return;
		}
		if (attributeName == "eventTimestamp") {
			eventTimestamp = (Date) value;
			return;
		}
		if (attributeName == "deviceDesc") {
			deviceDesc = (String) value;
			return;
		}
		if (attributeName == "deviceNotifications") {
			deviceNotifications = (List) value;
			return;
		}
	}

	public long _persistence_get_alarmEventId() {
		_persistence_checkFetched("alarmEventId");
		return alarmEventId;
	}

	/**
	 * Order matters here. The fetch check runs first, so the old value sent to the listener is the
	 * loaded one. The event is raised before assignment, so this.alarmEventId still holds the old
	 * value. Every setter below keeps the same order.
	 */
	public void _persistence_set_alarmEventId(long alarmEventId) {
		_persistence_checkFetchedForSet("alarmEventId");
		_persistence_propertyChange("alarmEventId", new Long(this.alarmEventId), new Long(alarmEventId));
		this.alarmEventId = alarmEventId;
	}

	public boolean _persistence_get_alarmState() {
		_persistence_checkFetched("alarmState");
		return alarmState;
	}

	public void _persistence_set_alarmState(boolean alarmState) {
		_persistence_checkFetchedForSet("alarmState");
		_persistence_propertyChange("alarmState", new Boolean(this.alarmState), new Boolean(alarmState));
		this.alarmState = alarmState;
	}

	public Long _persistence_get_alarmPk() {
		_persistence_checkFetched("alarmPk");
		return alarmPk;
	}

	public void _persistence_set_alarmPk(Long alarmPk) {
		_persistence_checkFetchedForSet("alarmPk");
		_persistence_propertyChange("alarmPk", this.alarmPk, alarmPk);
		this.alarmPk = alarmPk;
	}

	public short _persistence_get_alarmCode() {
		_persistence_checkFetched("alarmCode");
		return alarmCode;
	}

	public void _persistence_set_alarmCode(short alarmCode) {
		_persistence_checkFetchedForSet("alarmCode");
		_persistence_propertyChange("alarmCode", new Short(this.alarmCode), new Short(alarmCode));
		this.alarmCode = alarmCode;
	}

	public short _persistence_get_deviceId() {
		_persistence_checkFetched("deviceId");
		return deviceId;
	}

	public void _persistence_set_deviceId(short deviceId) {
		_persistence_checkFetchedForSet("deviceId");
		_persistence_propertyChange("deviceId", new Short(this.deviceId), new Short(deviceId));
		this.deviceId = deviceId;
	}

	public Date _persistence_get_eventTimestamp() {
		_persistence_checkFetched("eventTimestamp");
		return eventTimestamp;
	}

	public void _persistence_set_eventTimestamp(Date eventTimestamp) {
		_persistence_checkFetchedForSet("eventTimestamp");
		_persistence_propertyChange("eventTimestamp", this.eventTimestamp, eventTimestamp);
		this.eventTimestamp = eventTimestamp;
	}

	public String _persistence_get_deviceDesc() {
		_persistence_checkFetched("deviceDesc");
		return deviceDesc;
	}

	public void _persistence_set_deviceDesc(String deviceDesc) {
		_persistence_checkFetchedForSet("deviceDesc");
		_persistence_propertyChange("deviceDesc", this.deviceDesc, deviceDesc);
		this.deviceDesc = deviceDesc;
	}

	public List _persistence_get_deviceNotifications() {
		_persistence_checkFetched("deviceNotifications");
		return deviceNotifications;
	}

	public void _persistence_set_deviceNotifications(List deviceNotifications) {
		_persistence_checkFetchedForSet("deviceNotifications");
		_persistence_propertyChange("deviceNotifications", this.deviceNotifications, deviceNotifications);
		this.deviceNotifications = deviceNotifications;
	}

	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}

	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		_persistence_listener = listener;
	}

	/**
	 * Old and new values are compared by reference, not equals(). The primitive setters box both
	 * values into new objects, so an event fires even for an unchanged value: setting alarmCode
	 * from 5 to 5 still reports 5 to 5. For reference fields, passing the same object sends no
	 * event, while an equal but distinct Date or String still sends one. No event is sent while no
	 * listener is attached.
	 */
	public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
		if (_persistence_listener != null && oldValue != newValue) {
			_persistence_listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}

	public Session _persistence_getSession() {
		return _persistence_session;
	}

	public void _persistence_setSession(Session session) {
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

	public void _persistence_resetFetchGroup() {
	}

	public boolean _persistence_isAttributeFetched(String attributeName) {
		// A null fetch group means the whole object was loaded, so every attribute counts as
		// fetched.
		return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attributeName);
	}

	public void _persistence_checkFetched(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Runs before the field is read, so a getter returns the value only after an unfetched
			// attribute has been handed to EntityManagerImpl.
			EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker) this, attributeName);
		}
	}

	public void _persistence_checkFetchedForSet(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			EntityManagerImpl.processUnfetchedAttributeForSet((FetchGroupTracker) this, attributeName);
		}
	}

	public List _persistence_getRelationships() {
		return _persistence_relationshipInfo;
	}

	public void _persistence_setRelationships(List list) {
		_persistence_relationshipInfo = list;
	}

	public Link _persistence_getHref() {
		return _persistence_href;
	}

	public void _persistence_setHref(Link link) {
		_persistence_href = link;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so the throwable leaves with its own type.
		// Declaring a RuntimeException return lets callers write throw rethrow(e) with nothing
		// after it.
		throw (T) thrown;
	}
} // DevAlarms
