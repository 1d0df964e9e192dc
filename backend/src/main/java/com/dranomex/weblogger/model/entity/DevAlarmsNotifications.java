/*
 * Maps one row of DEV_ALARMS_NOTIFICATIONS, the many side of a relation whose ALARM_PK column
 * points at a DevAlarms row; DevAlarms.addDeviceNotification and removeDeviceNotification keep
 * both sides in step by calling setDeviceAlarms. The JPA mapping annotations sit on the public
 * getters, so the provider uses property access, and each getter or setter delegates to a matching
 * _persistence_get_ or _persistence_set_ method. Those methods first check whether the attribute
 * is in the current fetch group and hand unfetched ones to EntityManagerImpl. Setters then report
 * old and new values to the registered change listener before writing the field, while
 * _persistence_get and _persistence_set read and write fields by name with neither step.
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
 * The persistent class for the DEV_ALARMS_NOTIFICATIONS database table.
 * 
 */
@Entity
@Cacheable(false)
@Table(name = "DEV_ALARMS_NOTIFICATIONS")
public class DevAlarmsNotifications implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity,
		PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
		PersistenceWeavedChangeTracking, PersistenceWeavedRest {
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .ATTRIBUTES 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	// - private:
	// Notification Fields:
	/** <code>Long</code>: notification object primary key. */
	private Long notificationId;
	/** <code>DevAlarms</code>: reference to an <c>DevAlarms</c> entity. */
	private DevAlarms deviceAlarms;
	/** <code>Date</code>: date of a notification event. */
	private Date notificationTimestamp;
	/** <code>String</code>: type of notifier. */
	private String notifierType;
	/** <code>short</code>: number of send attemps. */
	private short numSend;
	/** <code>boolean</code>: true  if device is already notified. */
	private boolean notified;
	/** <code>boolean</code>: true if notification is ignored. */
	private boolean ignore;
	
	/**
	 * A fixed value keeps the serialized form compatible across builds of this class as long as
	 * its fields stay the same.
	 */
	static final long serialVersionUID = -7322605453831592989L;
	
	// Persistence provider state.
	protected transient Object _persistence_primaryKey;
	/**
	 * Assigned and read back by the provider only; this class never reads it itself.
	 */
	protected transient CacheKey _persistence_cacheKey;
	/**
	 * When null, _persistence_propertyChange sends no events, so setters just write the field.
	 */
	protected transient PropertyChangeListener _persistence_listener;
	/**
	 * Unlike its neighbours this field is not transient, so Java serialization keeps it; the
	 * annotation only keeps it out of JAXB binding.
	 */
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	/**
	 * Link metadata for the REST support, held and returned unchanged.
	 */
	protected transient Link _persistence_href;
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .CONSTRUCTORS 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public DevAlarmsNotifications() {
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .GETTERS 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get primary key for this entity class.
	 * 
	 * @return <code>Long</code>: object primary key.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "NOTIFICATION_ID", unique = true, nullable = false)
	public Long getNotificationId() {
		// With IDENTITY generation the database supplies this key on insert, so a new instance is
		// expected to carry null here until the row is written.
		return _persistence_get_notificationId();
	}
	
	/**
	 * Get the alarm notification timestamp.
	 * 
	 * @return <code>Date</code>: notification timestamp.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "NOTIFICATION_TIMESTAMP")
	public Date getNotificationTimestamp() {
		// The only column without nullable = false, so a notification may have no timestamp yet.
		return _persistence_get_notificationTimestamp();
	}
	
	/**
	 * Get the notifier type for a device alarm.
	 * 
	 * @return <code>String</code>: notifier type.
	 */
	@Column(name = "NOTIFIER_TYPE", nullable = false)
	public String getNotifierType() {
		return _persistence_get_notifierType();
	}
	
	/**
	 * Get the number of notifier send attemps per device alarm.
	 * 
	 * @return <code>short</code>: num send.
	 */
	@Column(name = "NUM_SEND", nullable = false)
	public short getNumSend() {
		// A short caps the attempt count at 32767; one more increment wraps it to -32768.
		return _persistence_get_numSend();
	}
	
	/**
	 * Returns a <code>boolean</code> value for notification state.
	 * 
	 * @return <code>boolean</code>: notification.
	 */
	@Column(name = "NOTIFIED", nullable = false)
	public boolean isNotified() {
		return _persistence_get_notified();
	}
	
	/**
	 * Returns a <code>boolean</code> value for ignore state of a device alarm.
	 * 
	 * @return <code>boolean</code>: ignore.
	 */
	@Column(name = "IGNORE", nullable = false)
	public boolean isIgnore() {
		return _persistence_get_ignore();
	}
	
	/**
	 * Get device alarm entity.
	 * 
	 * @return <code>DevAlarms</code>.
	 */	
	@ManyToOne
	@JoinColumn(name = "ALARM_PK", nullable = false)
	public DevAlarms getDeviceAlarms() {
		// This side owns the foreign key through ALARM_PK; the list in DevAlarms is mappedBy and
		// does not drive the column.
		return _persistence_get_deviceAlarms();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .SETTERS 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Set primary key of the entity.
	 * 
	 * @param notificationId : The notificationId to set.
	 */
	public void setNotificationId(Long notificationId) {
		_persistence_set_notificationId(notificationId);
	}
	
	/**
	 * Set boolean state for alarm notification.
	 * 
	 * @param notified : notified state to set.
	 */
	public void setNotified(boolean notified) {
		_persistence_set_notified(notified);
	}
	
	/**
	 * Set boolean state for ignore alarm notification.
	 * 
	 * @param ingore : ignore to set.
	 */
	public void setIgnore(boolean ingore) {
		_persistence_set_ignore(ingore);
	}

	/**
	 * Set timestamp of an send notification event.
	 * 
	 * @param timestamp : timestamp to set.
	 */
	public void setNotificationTimestamp(Date timestamp) {
		_persistence_set_notificationTimestamp(timestamp);
	}

	/**
	 * Set the type name of a notifier for a given device alarm.
	 * 
	 * @param name : notifier name to set.
	 */
	public void setNotifierType(String name) {
		_persistence_set_notifierType(name);
	}

	/**
	 * Set number of attemps to send an alarm notification for a given
	 * notifier type.
	 * 
	 * @param n : the number of send attempts to set.
	 */	
	public void setNumSend(short n) {
		_persistence_set_numSend(n);
	}
	
	/**
	 * Set device alarm entity.
	 * 
	 * @param deviceAlarms : <code>DevAlarms</code> to set.
	 */	
	public void setDeviceAlarms(DevAlarms deviceAlarms) {
		// Only this side changes; the DevAlarms list is updated only when
		// DevAlarms.addDeviceNotification or removeDeviceNotification is used instead.
		_persistence_set_deviceAlarms(deviceAlarms);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// .PERSISTENCE 
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	// EclipseLink weaving support: change tracking, fetch groups and REST metadata.

	public Object _persistence_post_clone() {
		// Clears the listener, fetch group, session and provider id on the copy so it neither
		// reports changes to the original's listener nor treats its attributes as unfetched;
		// cacheKey, relationship info, href and the refresh flag stay as copied.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	public Object _persistence_shallow_clone() {
		try {
			// Object.clone copies fields one by one, so the clone shares the same DevAlarms and
			// Date instances as this object.
			return super.clone();
		} catch (Throwable exception) {
			// The class implements Cloneable, so no CloneNotSupportedException is expected, but
			// any throwable passes through unwrapped.
			throw rethrow(exception);
		}
	}

	public Object _persistence_getId() {
		// The provider's id object, kept apart from the notificationId field.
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
		// The argument is ignored; the result is a blank instance with every field at its default.
		return new DevAlarmsNotifications(object);
	}

	public DevAlarmsNotifications(PersistenceObject object) {
	}

	// Attribute names are compared by identity, as the persistence provider passes interned names.
	public Object _persistence_get(String attributeName) {
		// Primitive fields come back boxed, e.g. numSend 3 returns Short 3; an unknown name falls
		// through to null.
		if (attributeName == "notifierType") {
			return notifierType;
		}
		if (attributeName == "numSend") {
			return numSend;
		}
		if (attributeName == "notified") {
			return notified;
		}
		if (attributeName == "deviceAlarms") {
			return deviceAlarms;
		}
		if (attributeName == "ignore") {
			return ignore;
		}
		if (attributeName == "notificationId") {
			return notificationId;
		}
		if (attributeName == "notificationTimestamp") {
			return notificationTimestamp;
		}
		return null;
	}

	public void _persistence_set(String attributeName, Object value) {
		// No fetch check and no change event here; an unknown name is ignored. Primitive fields
		// unbox the value, so null for numSend, notified or ignore throws NullPointerException,
		// and an Integer for numSend throws ClassCastException.
		if (attributeName == "notifierType") {
			notifierType = (String) value;
			return;
		}
		if (attributeName == "numSend") {
			numSend = (Short) value;
			return;
		}
		if (attributeName == "notified") {
			notified = (Boolean) value;
			return;
		}
		if (attributeName == "deviceAlarms") {
			deviceAlarms = (DevAlarms) value;
			return;
		}
		if (attributeName == "ignore") {
			ignore = (Boolean) value;
			return;
		}
		if (attributeName == "notificationId") {
			notificationId = (Long) value;
			return;
		}
		if (attributeName == "notificationTimestamp") {
			notificationTimestamp = (Date) value;
			return;
		}
	}

	public String _persistence_get_notifierType() {
		// Runs the fetch check before the field is read, so an unfetched value is first handed to
		// EntityManagerImpl.
		_persistence_checkFetched("notifierType");
		return notifierType;
	}

	public void _persistence_set_notifierType(String notifierType) {
		// The order matters: the fetch check runs first so the old value is read after any load,
		// the event is sent with that old value, and the field is only written last; writing first
		// would report the new value as the old one.
		_persistence_checkFetchedForSet("notifierType");
		_persistence_propertyChange("notifierType", this.notifierType, notifierType);
		this.notifierType = notifierType;
	}

	public short _persistence_get_numSend() {
		_persistence_checkFetched("numSend");
		return numSend;
	}

	public void _persistence_set_numSend(short numSend) {
		_persistence_checkFetchedForSet("numSend");
		// Both values are new Short objects, so the identity test in _persistence_propertyChange
		// always sees them as different and an event fires even for an unchanged value, e.g. 2 to
		// 2.
		_persistence_propertyChange("numSend", new Short(this.numSend), new Short(numSend));
		this.numSend = numSend;
	}

	public boolean _persistence_get_notified() {
		_persistence_checkFetched("notified");
		return notified;
	}

	public void _persistence_set_notified(boolean notified) {
		_persistence_checkFetchedForSet("notified");
		// Boxed through new Boolean, so as with numSend an event fires on every call while a
		// listener is set.
		_persistence_propertyChange("notified", new Boolean(this.notified), new Boolean(notified));
		this.notified = notified;
	}

	public DevAlarms _persistence_get_deviceAlarms() {
		_persistence_checkFetched("deviceAlarms");
		return deviceAlarms;
	}

	public void _persistence_set_deviceAlarms(DevAlarms deviceAlarms) {
		_persistence_checkFetchedForSet("deviceAlarms");
		// Compared by reference: setting the same DevAlarms instance sends no event, a different
		// instance always does.
		_persistence_propertyChange("deviceAlarms", this.deviceAlarms, deviceAlarms);
		this.deviceAlarms = deviceAlarms;
	}

	public boolean _persistence_get_ignore() {
		_persistence_checkFetched("ignore");
		return ignore;
	}

	public void _persistence_set_ignore(boolean ignore) {
		_persistence_checkFetchedForSet("ignore");
		_persistence_propertyChange("ignore", new Boolean(this.ignore), new Boolean(ignore));
		this.ignore = ignore;
	}

	public Long _persistence_get_notificationId() {
		_persistence_checkFetched("notificationId");
		return notificationId;
	}

	public void _persistence_set_notificationId(Long notificationId) {
		_persistence_checkFetchedForSet("notificationId");
		// Long values are compared by reference, so two distinct Long objects holding the same key
		// still fire an event.
		_persistence_propertyChange("notificationId", this.notificationId, notificationId);
		this.notificationId = notificationId;
	}

	public Date _persistence_get_notificationTimestamp() {
		_persistence_checkFetched("notificationTimestamp");
		return notificationTimestamp;
	}

	public void _persistence_set_notificationTimestamp(Date notificationTimestamp) {
		_persistence_checkFetchedForSet("notificationTimestamp");
		_persistence_propertyChange("notificationTimestamp", this.notificationTimestamp, notificationTimestamp);
		this.notificationTimestamp = notificationTimestamp;
	}

	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}

	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		_persistence_listener = listener;
	}

	public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
		// Uses != rather than equals, so equal but distinct Strings or Dates count as a change and
		// are reported.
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

	/**
	 * Does nothing; the fetch group changes only through _persistence_setFetchGroup.
	 */
	public void _persistence_resetFetchGroup() {
	}

	public boolean _persistence_isAttributeFetched(String attributeName) {
		// A null fetch group means the whole entity is loaded, so every attribute counts as
		// fetched.
		return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attributeName);
	}

	public void _persistence_checkFetched(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Reached only when a fetch group is set and lacks the attribute; EntityManagerImpl
			// then deals with it before the getter returns the field.
			EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker) this, attributeName);
		}
	}

	public void _persistence_checkFetchedForSet(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// The set path goes to a separate EntityManagerImpl method, so unfetched attributes
			// can be handled differently for writes.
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
		// The unchecked cast to T lets a checked throwable escape without a throws clause; the
		// RuntimeException return type only lets callers write throw rethrow(...), since this
		// method never returns normally.
		throw (T) thrown;
	}
	
}
