/*
 * JPA entity holding one logged sample, keyed by UTC timestamp, device and variable, with the
 * sampled value stored in a numeric, boolean or string column. Public getters and setters pass
 * through per-attribute _persistence_get_/_persistence_set_ methods, which first check the
 * attribute against the active fetch group and, on set, notify any registered
 * PropertyChangeListener before writing the field. The untyped _persistence_get and
 * _persistence_set read and write the raw fields by attribute name, skipping both the fetch check
 * and change notification. Cloning, cache key, session and REST link hooks hold EclipseLink state
 * beside the mapped data.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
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

@Entity
@Table(name = "LOG_DATA")
@IdClass(LogDataId.class)
public class LogData implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
		FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking,
		PersistenceWeavedRest {
	private static final long serialVersionUID = 6718108603657156711L;
	/**
	 * Not part of the key, so two rows with the same UTC time, device and variable collide even if
	 * their local timestamps differ.
	 */
	@Column(name = "LOG_TIMESTAMP", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date logTimestamp;
	@Id
	@Column(name = "LOG_TIMESTAMP_UTC", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date logTimestampUTC;
	@Id
	@Column(name = "DEVICE_ID", nullable = false)
	private int deviceId;
	@Id
	@Column(name = "VARIABLE_ID", nullable = false)
	private int variableId;
	@Column(name = "NUMERIC_VALUE")
	private Double numericValue;
	@Column(name = "STRING_VALUE")
	private String stringValue;
	@Column(name = "BOOLEAN_VALUE")
	private Boolean booleanValue;
	/**
	 * No name is given, so the column takes the JPA default name derived from the field.
	 */
	@Column(nullable = false)
	private boolean quality;
	@Column(name = "EVENT_PK")
	private Long eventPk;
	@Column(name= "ALARM_PK")
	private Long alarmPk;
	/**
	 * Java-transient, so these persistence bookkeeping fields are dropped when the entity is
	 * serialized.
	 */
	protected transient Object _persistence_primaryKey;
	protected transient CacheKey _persistence_cacheKey;
	protected transient PropertyChangeListener _persistence_listener;
	@Transient
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	protected transient Link _persistence_href;

	public LogData() {
	}

	/**
	 * @return the logTimestamp
	 */
	public Date getLogTimestamp() {
		// Going through the _persistence_get_ method puts the fetch-group check in front of the
		// read; every public getter and setter here delegates the same way.
		return _persistence_get_logTimestamp();
	}

	/**
	 * @param logTimestamp the logTimestamp to set
	 */
	public void setLogTimestamp(Date logTimestamp) {
		_persistence_set_logTimestamp(logTimestamp);
	}

	/**
	 * @return the logTimestampUTC
	 */
	public Date getLogTimestampUTC() {
		return _persistence_get_logTimestampUTC();
	}

	/**
	 * @param logTimestampUTC the logTimestampUTC to set
	 */
	public void setLogTimestampUTC(Date logTimestampUTC) {
		_persistence_set_logTimestampUTC(logTimestampUTC);
	}

	/**
	 * @return the variableId
	 */
	public int getVariableId() {
		return _persistence_get_variableId();
	}

	/**
	 * @param variableId the variableId to set
	 */
	public void setVariableId(int variableId) {
		_persistence_set_variableId(variableId);
	}

	/**
	 * @return the deviceId
	 */
	public int getDeviceId() {
		return _persistence_get_deviceId();
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(int deviceId) {
		_persistence_set_deviceId(deviceId);
	}

	/**
	 * @return the numericValue
	 */
	public Double getNumericValue() {
		return _persistence_get_numericValue();
	}

	/**
	 * @param numericValue the numericValue to set
	 */
	public void setNumericValue(Double numericValue) {
		_persistence_set_numericValue(numericValue);
	}

	/**
	 * @return the stringValue
	 */
	public String getStringValue() {
		return _persistence_get_stringValue();
	}

	/**
	 * @param stringValue the stringValue to set
	 */
	public void setStringValue(String stringValue) {
		_persistence_set_stringValue(stringValue);
	}

	/**
	 * @return the booleanValue
	 */
	public Boolean getBooleanValue() {
		return _persistence_get_booleanValue();
	}

	/**
	 * @param booleanValue the booleanValue to set
	 */
	public void setBooleanValue(Boolean booleanValue) {
		_persistence_set_booleanValue(booleanValue);
	}

	/**
	 * @return the quality
	 */
	public boolean isQuality() {
		return _persistence_get_quality();
	}

	/**
	 * @param quality the quality to set
	 */
	public void setQuality(boolean quality) {
		_persistence_set_quality(quality);
	}

	/**
	 * Picks the first non-null of numeric, boolean, string in that order, so a row with
	 * numericValue 3.5 and stringValue "x" yields 3.5; returns null when all three are null.
	 */
	public Object getValue() {
		if (_persistence_get_numericValue() != null)
			return _persistence_get_numericValue();
		else if (_persistence_get_booleanValue() != null)
			return _persistence_get_booleanValue();
		else
			return _persistence_get_stringValue();
	}

	/**
	 * @return the eventPk
	 */
	public Long getEventPk() {
		return _persistence_get_eventPk();
	}

	/**
	 * @param eventPk the eventPk to set
	 */
	public void setEventPk(Long eventPk) {
		_persistence_set_eventPk(eventPk);
	}

	/**
	 * @return the alarmPk
	 */
	public Long getAlarmPk() {
		return _persistence_get_alarmPk();
	}

	/**
	 * @param alarmPk the alarmPk to set
	 */
	public void setAlarmPk(Long alarmPk) {
		_persistence_set_alarmPk(alarmPk);
	}

	@Override
	public String toString() {
		// Leaves out eventPk and alarmPk, although equals and hashCode use them.
		return "LogData [logTimestamp=" + _persistence_get_logTimestamp() + ", logTimestampUTC=" + _persistence_get_logTimestampUTC() + ", deviceId=" + _persistence_get_deviceId()
				+ ", variableId=" + _persistence_get_variableId() + ", numericValue=" + _persistence_get_numericValue() + ", stringValue=" + _persistence_get_stringValue()
				+ ", booleanValue=" + _persistence_get_booleanValue() + ", quality=" + _persistence_get_quality() + "]";
	}

	/**
	 * Hashes all ten mapped attributes, not only the key, so changing any of them after the entity
	 * is put in a hash-based collection leaves it filed under the old hash. Each read goes through
	 * the fetch check.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_persistence_get_alarmPk() == null) ? 0 : _persistence_get_alarmPk().hashCode());
		result = prime * result + ((_persistence_get_booleanValue() == null) ? 0 : _persistence_get_booleanValue().hashCode());
		result = prime * result + _persistence_get_deviceId();
		result = prime * result + ((_persistence_get_eventPk() == null) ? 0 : _persistence_get_eventPk().hashCode());
		result = prime * result + ((_persistence_get_logTimestamp() == null) ? 0 : _persistence_get_logTimestamp().hashCode());
		result = prime * result + ((_persistence_get_logTimestampUTC() == null) ? 0 : _persistence_get_logTimestampUTC().hashCode());
		result = prime * result + ((_persistence_get_numericValue() == null) ? 0 : _persistence_get_numericValue().hashCode());
		// Uses the same constants as Boolean.hashCode for true and false.
		result = prime * result + (_persistence_get_quality() ? 1231 : 1237);
		result = prime * result + ((_persistence_get_stringValue() == null) ? 0 : _persistence_get_stringValue().hashCode());
		result = prime * result + _persistence_get_variableId();
		return result;
	}

	/**
	 * Two rows with the same key but, say, different numericValue are unequal, since every mapped
	 * attribute is compared; the getClass test also makes any subclass instance unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LogData other = (LogData) obj;
		if (_persistence_get_alarmPk() == null) {
			if (other._persistence_get_alarmPk() != null)
				return false;
		} else if (!_persistence_get_alarmPk().equals(other._persistence_get_alarmPk()))
			return false;
		if (_persistence_get_booleanValue() == null) {
			if (other._persistence_get_booleanValue() != null)
				return false;
		} else if (!_persistence_get_booleanValue().equals(other._persistence_get_booleanValue()))
			return false;
		if (_persistence_get_deviceId() != other._persistence_get_deviceId())
			return false;
		if (_persistence_get_eventPk() == null) {
			if (other._persistence_get_eventPk() != null)
				return false;
		} else if (!_persistence_get_eventPk().equals(other._persistence_get_eventPk()))
			return false;
		if (_persistence_get_logTimestamp() == null) {
			if (other._persistence_get_logTimestamp() != null)
				return false;
		} else if (!_persistence_get_logTimestamp().equals(other._persistence_get_logTimestamp()))
			return false;
		if (_persistence_get_logTimestampUTC() == null) {
			if (other._persistence_get_logTimestampUTC() != null)
				return false;
		} else if (!_persistence_get_logTimestampUTC().equals(other._persistence_get_logTimestampUTC()))
			return false;
		if (_persistence_get_numericValue() == null) {
			if (other._persistence_get_numericValue() != null)
				return false;
		} else if (!_persistence_get_numericValue().equals(other._persistence_get_numericValue()))
			return false;
		if (_persistence_get_quality() != other._persistence_get_quality())
			return false;
		if (_persistence_get_stringValue() == null) {
			if (other._persistence_get_stringValue() != null)
				return false;
		} else if (!_persistence_get_stringValue().equals(other._persistence_get_stringValue()))
			return false;
		if (_persistence_get_variableId() != other._persistence_get_variableId())
			return false;
		return true;
	}

	// EclipseLink weaving support: fetch groups, change tracking and REST links.

	public Object _persistence_post_clone() {
		// Called on a copy, so the clone does not report changes to the original's listener or
		// carry its fetch group, session or id; the cache key, href and relationship list are left
		// as copied.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	/**
	 * Shallow field copy from Object.clone, allowed because the class implements Cloneable; any
	 * throwable is passed on unchanged through rethrow.
	 */
	public Object _persistence_shallow_clone() {
		try {
			return super.clone();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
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
		// Ignores the argument and returns an empty instance with every field at its default.
		return new LogData();
	}

	// Attribute names are interned by EclipseLink, so identity comparison is intended.
	public Object _persistence_get(String attributeName) {
		// Reads the raw field with no fetch check; primitives come back boxed. A name matching
		// none of the ten literals, including an equal but different String instance, yields null.
		if (attributeName == "logTimestamp")
			return logTimestamp;
		if (attributeName == "logTimestampUTC")
			return logTimestampUTC;
		if (attributeName == "eventPk")
			return eventPk;
		if (attributeName == "stringValue")
			return stringValue;
		if (attributeName == "alarmPk")
			return alarmPk;
		if (attributeName == "numericValue")
			return numericValue;
		if (attributeName == "booleanValue")
			return booleanValue;
		if (attributeName == "deviceId")
			return deviceId;
		if (attributeName == "variableId")
			return variableId;
		if (attributeName == "quality")
			return quality;
		return null;
	}

	public void _persistence_set(String attributeName, Object value) {
		// Writes the raw field with no fetch check or change event. A value of the wrong type
		// throws ClassCastException, and null for deviceId, variableId or quality throws
		// NullPointerException on unboxing; unknown names are ignored.
		if (attributeName == "logTimestamp") {
			logTimestamp = (Date) value;
			return;
		}
		if (attributeName == "logTimestampUTC") {
			logTimestampUTC = (Date) value;
			return;
		}
		if (attributeName == "eventPk") {
			eventPk = (Long) value;
			return;
		}
		if (attributeName == "stringValue") {
			stringValue = (String) value;
			return;
		}
		if (attributeName == "alarmPk") {
			alarmPk = (Long) value;
			return;
		}
		if (attributeName == "numericValue") {
			numericValue = (Double) value;
			return;
		}
		if (attributeName == "booleanValue") {
			booleanValue = (Boolean) value;
			return;
		}
		if (attributeName == "deviceId") {
			deviceId = (Integer) value;
			return;
		}
		if (attributeName == "variableId") {
			variableId = (Integer) value;
			return;
		}
		if (attributeName == "quality") {
			quality = (Boolean) value;
			return;
		}
	}

	public Date _persistence_get_logTimestamp() {
		// Runs before the read so an attribute outside the current fetch group can be dealt with
		// before its field is returned.
		_persistence_checkFetched("logTimestamp");
		return logTimestamp;
	}

	public void _persistence_set_logTimestamp(Date logTimestamp) {
		// The fetch check comes first so the old value handed to the listener is loaded; the event
		// then fires before the assignment, so the field still holds the old value while the
		// listener runs.
		_persistence_checkFetchedForSet("logTimestamp");
		_persistence_propertyChange("logTimestamp", this.logTimestamp, logTimestamp);
		this.logTimestamp = logTimestamp;
	}

	public Date _persistence_get_logTimestampUTC() {
		_persistence_checkFetched("logTimestampUTC");
		return logTimestampUTC;
	}

	public void _persistence_set_logTimestampUTC(Date logTimestampUTC) {
		_persistence_checkFetchedForSet("logTimestampUTC");
		_persistence_propertyChange("logTimestampUTC", this.logTimestampUTC, logTimestampUTC);
		this.logTimestampUTC = logTimestampUTC;
	}

	public Long _persistence_get_eventPk() {
		_persistence_checkFetched("eventPk");
		return eventPk;
	}

	public void _persistence_set_eventPk(Long eventPk) {
		_persistence_checkFetchedForSet("eventPk");
		_persistence_propertyChange("eventPk", this.eventPk, eventPk);
		this.eventPk = eventPk;
	}

	public String _persistence_get_stringValue() {
		_persistence_checkFetched("stringValue");
		return stringValue;
	}

	public void _persistence_set_stringValue(String stringValue) {
		_persistence_checkFetchedForSet("stringValue");
		_persistence_propertyChange("stringValue", this.stringValue, stringValue);
		this.stringValue = stringValue;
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

	public Double _persistence_get_numericValue() {
		_persistence_checkFetched("numericValue");
		return numericValue;
	}

	public void _persistence_set_numericValue(Double numericValue) {
		_persistence_checkFetchedForSet("numericValue");
		_persistence_propertyChange("numericValue", this.numericValue, numericValue);
		this.numericValue = numericValue;
	}

	public Boolean _persistence_get_booleanValue() {
		_persistence_checkFetched("booleanValue");
		return booleanValue;
	}

	public void _persistence_set_booleanValue(Boolean booleanValue) {
		_persistence_checkFetchedForSet("booleanValue");
		_persistence_propertyChange("booleanValue", this.booleanValue, booleanValue);
		this.booleanValue = booleanValue;
	}

	public int _persistence_get_deviceId() {
		_persistence_checkFetched("deviceId");
		return deviceId;
	}

	public void _persistence_set_deviceId(int deviceId) {
		_persistence_checkFetchedForSet("deviceId");
		// Two freshly boxed Integers are never the same object, so the identity test in
		// _persistence_propertyChange always passes and setDeviceId(5) on a row already at 5 still
		// notifies the listener.
		_persistence_propertyChange("deviceId", new Integer(this.deviceId), new Integer(deviceId));
		this.deviceId = deviceId;
	}

	public int _persistence_get_variableId() {
		_persistence_checkFetched("variableId");
		return variableId;
	}

	public void _persistence_set_variableId(int variableId) {
		_persistence_checkFetchedForSet("variableId");
		// Same boxing as for deviceId: every call notifies, even when the number is unchanged.
		_persistence_propertyChange("variableId", new Integer(this.variableId), new Integer(variableId));
		this.variableId = variableId;
	}

	public boolean _persistence_get_quality() {
		_persistence_checkFetched("quality");
		return quality;
	}

	public void _persistence_set_quality(boolean quality) {
		_persistence_checkFetchedForSet("quality");
		// Two fresh Boolean boxes are distinct objects, so a change event fires even when quality
		// keeps its value.
		_persistence_propertyChange("quality", new Boolean(this.quality), new Boolean(quality));
		this.quality = quality;
	}

	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}

	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		_persistence_listener = listener;
	}

	public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
		// Compares by reference, not equals: null to null or the same object is skipped, while two
		// equal but distinct Dates or Strings still produce an event.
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
		// With no fetch group set, every attribute counts as fetched.
		return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attributeName);
	}

	public void _persistence_checkFetched(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Hands the entity and attribute name to EntityManagerImpl to handle the unloaded
			// attribute before the getter returns the field.
			EntityManagerImpl.processUnfetchedAttribute(this, attributeName);
		}
	}

	public void _persistence_checkFetchedForSet(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// The set variant of the unfetched-attribute handling, run before the old value is
			// read for the change event.
			EntityManagerImpl.processUnfetchedAttributeForSet(this, attributeName);
		}
	}

	public List _persistence_getRelationships() {
		return _persistence_relationshipInfo;
	}

	public void _persistence_setRelationships(List relationships) {
		_persistence_relationshipInfo = relationships;
	}

	public Link _persistence_getHref() {
		return _persistence_href;
	}

	public void _persistence_setHref(Link link) {
		_persistence_href = link;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so the original throwable is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(...) so the calling method visibly
		// ends there.
		throw (T) thrown;
	}

}
