/*
 * Maps one row of the VAR_EVENTS table, keyed by a sequence-generated pk and holding a short id, a
 * required state and quality, two required UTC timestamps, and optional boolean, numeric and
 * string values. The class implements the EclipseLink persistence interfaces directly. Every
 * public accessor routes through a _persistence_get_ or _persistence_set_ method, which first
 * checks the current fetch group and, for setters, notifies the change listener with the old and
 * new value before writing. EclipseLink can also use _persistence_get and _persistence_set to
 * reach fields by attribute name without those checks. Unlike VarAlarmsNotifications, this entity
 * carries no @Cacheable setting, so it follows the persistence unit's caching default.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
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
 * The persistent class for the VAR_EVENTS database table.
 * 
 */
@Entity
@Table(name = "VAR_EVENTS")
public class VarEvent implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
		FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking,
		PersistenceWeavedRest {

	/**
	 * Fixed so that serialized VarEvent instances stay readable; changing it breaks
	 * deserialization of earlier forms.
	 */
	static final long serialVersionUID = -7413704900368265001L;

	/**
	 * Primary key drawn from the VAR_EVENTS_PK sequence; as a primitive long it reads 0, not null,
	 * before one is assigned.
	 */
	private long pk;

	/**
	 * The three value fields are nullable wrappers or references, so an event can hold a boolean,
	 * numeric or string value, or none of them.
	 */
	private Boolean booleanValue;

	private Date delayedTimestampUtc;

	/**
	 * Mapped to the ID column and required, but it is not the primary key; pk is. As a short it
	 * ranges from -32768 to 32767.
	 */
	private short id;

	private Double numericValue;

	/**
	 * Primitive, so a new instance starts as false.
	 */
	private boolean quality;

	/**
	 * A wrapper that can hold null in memory even though its column is declared not null; a null
	 * state fails only when the row is written.
	 */
	private Boolean state;

	private String stringValue;

	private Date timestampUtc;

	// EclipseLink weaving state

	protected transient Object _persistence_primaryKey;
	/**
	 * Kept only in memory; the instance's entry in EclipseLink's identity map.
	 */
	protected transient CacheKey _persistence_cacheKey;
	/**
	 * While non-null, every setter sends it a PropertyChangeEvent; while null, setters only write
	 * the field.
	 */
	protected transient PropertyChangeListener _persistence_listener;
	/**
	 * Not transient, so Java serialization keeps the fetch group while XML binding skips it; null
	 * means the whole object counts as loaded.
	 */
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	/**
	 * Session that owns this instance, dropped on clone.
	 */
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	protected transient Link _persistence_href;

	/**
	 * Default Constructor
	 */
	public VarEvent() {
		// Empty Constructor
	}

	/**
	 * Constructor used by EclipseLink to create new instances.
	 */
	public VarEvent(PersistenceObject object) {
		// Empty Constructor
	}

	// Getters and Setters

	/**
	 * @return the pk
	 */
	@Id
	@SequenceGenerator(name = "VAR_EVENTS_PK_GENERATOR", sequenceName = "VAR_EVENTS_PK")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "VAR_EVENTS_PK_GENERATOR")
	@Column(name = "PK", unique = true, nullable = false)
	public long getPk() {
		// Goes through the fetch check, so a partly loaded event has its pk loaded before the
		// value is returned.
		return _persistence_get_pk();
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(final long pk) {
		// The long is boxed into new Long objects inside _persistence_set_pk, so a change event
		// fires on every call while a listener exists.
		_persistence_set_pk(pk);
	}

	/**
	 * @return the booleanValue
	 */
	@Column(name = "BOOLEAN_VALUE")
	public Boolean getBooleanValue() {
		return _persistence_get_booleanValue();
	}

	/**
	 * @param booleanValue
	 *            the booleanValue to set
	 */
	public void setBooleanValue(final Boolean booleanValue) {
		_persistence_set_booleanValue(booleanValue);
	}

	/**
	 * @return the delayedTimestampUtc
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DELAYED_TIMESTAMP_UTC", nullable = false)
	public Date getDelayedTimestampUtc() {
		// The column is required; leaving it null makes the insert fail, while the setter itself
		// accepts null.
		return _persistence_get_delayedTimestampUtc();
	}

	/**
	 * @param delayedTimestampUtc
	 *            the delayedTimestampUtc to set
	 */
	public void setDelayedTimestampUtc(final Date delayedTimestampUtc) {
		_persistence_set_delayedTimestampUtc(delayedTimestampUtc);
	}

	/**
	 * @return the id
	 */
	@Column(name = "ID", nullable = false)
	public short getId() {
		// Returns the short ID column, not the pk used by EclipseLink for identity.
		return _persistence_get_id();
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final short id) {
		_persistence_set_id(id);
	}

	/**
	 * @return the numericValue
	 */
	@Column(name = "NUMERIC_VALUE")
	public Double getNumericValue() {
		return _persistence_get_numericValue();
	}

	/**
	 * @param numericValue
	 *            the numericValue to set
	 */
	public void setNumericValue(final Double numericValue) {
		_persistence_set_numericValue(numericValue);
	}

	/**
	 * @return the quality
	 */
	@Column(nullable = false)
	public boolean getQuality() {
		return _persistence_get_quality();
	}

	/**
	 * @param quality
	 *            the quality to set
	 */
	public void setQuality(final boolean quality) {
		_persistence_set_quality(quality);
	}

	/**
	 * @return the state
	 */
	@Column(nullable = false)
	public Boolean getState() {
		// May return null for a new instance, because the field is a Boolean wrapper with no
		// default value.
		return _persistence_get_state();
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(final Boolean state) {
		_persistence_set_state(state);
	}

	/**
	 * @return the stringValue
	 */
	@Column(name = "STRING_VALUE")
	public String getStringValue() {
		return _persistence_get_stringValue();
	}

	/**
	 * @param stringValue
	 *            the stringValue to set
	 */
	public void setStringValue(final String stringValue) {
		_persistence_set_stringValue(stringValue);
	}

	/**
	 * @return the timestampUtc
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMESTAMP_UTC", nullable = false)
	public Date getTimestampUtc() {
		return _persistence_get_timestampUtc();
	}

	/**
	 * @param timestampUtc
	 *            the timestampUtc to set
	 */
	public void setTimestampUtc(final Date timestampUtc) {
		_persistence_set_timestampUtc(timestampUtc);
	}

	// EclipseLink weaving support

	public Object _persistence_post_clone() {
		// Drops the listener, fetch group, session and cached primary key from a copy so that
		// changes to it reach nobody; the cache key, relationship list, href and refresh flag stay
		// as copied.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	public Object _persistence_shallow_clone() {
		try {
			// Shallow copy: both Date fields and the String value are shared with the source, so
			// mutating a shared Date through one object shows in the other.
			return super.clone();
		} catch (Throwable thrown) {
			// CloneNotSupportedException cannot actually occur since the class is Cloneable;
			// rethrow still forwards any throwable without wrapping it.
			throw rethrow(thrown);
		}
	}

	public Object _persistence_getId() {
		// Independent of pk: setPk does not touch this value, nor the reverse.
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

	public Object _persistence_new(PersistenceObject object) {
		// Ignores its argument and returns a blank event with all fields at their defaults.
		return new VarEvent(object);
	}

	// Attribute names are compared by identity, as EclipseLink passes interned constants
	public Object _persistence_get(String attributeName) {
		// pk, id and quality come back boxed as Long, Short and Boolean. A name that is equal but
		// not identical to these literals, or one that is simply unknown, returns null.
		if (attributeName == "delayedTimestampUtc") {
			return delayedTimestampUtc;
		}
		if (attributeName == "stringValue") {
			return stringValue;
		}
		if (attributeName == "numericValue") {
			return numericValue;
		}
		if (attributeName == "booleanValue") {
			return booleanValue;
		}
		if (attributeName == "pk") {
			return pk;
		}
		if (attributeName == "id") {
			return id;
		}
		if (attributeName == "state") {
			return state;
		}
		if (attributeName == "timestampUtc") {
			return timestampUtc;
		}
		if (attributeName == "quality") {
			return quality;
		}
		return null;
	}

	public void _persistence_set(String attributeName, Object value) {
		// Unknown names are ignored silently. Null for pk, id or quality throws
		// NullPointerException on unboxing, and a value of the wrong type throws
		// ClassCastException.
		if (attributeName == "delayedTimestampUtc") {
			delayedTimestampUtc = (Date) value;
			return;
		}
		if (attributeName == "stringValue") {
			stringValue = (String) value;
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
		if (attributeName == "pk") {
			pk = (Long) value;
			return;
		}
		if (attributeName == "id") {
			id = (Short) value;
			return;
		}
		if (attributeName == "state") {
			state = (Boolean) value;
			return;
		}
		if (attributeName == "timestampUtc") {
			timestampUtc = (Date) value;
			return;
		}
		if (attributeName == "quality") {
			quality = (Boolean) value;
			return;
		}
	}

	public Date _persistence_get_delayedTimestampUtc() {
		_persistence_checkFetched("delayedTimestampUtc");
		return delayedTimestampUtc;
	}

	public void _persistence_set_delayedTimestampUtc(Date delayedTimestampUtc) {
		// The fetch check comes first so that this.delayedTimestampUtc, read for the event's old
		// value, has already been loaded.
		_persistence_checkFetchedForSet("delayedTimestampUtc");
		_persistence_propertyChange("delayedTimestampUtc", this.delayedTimestampUtc, delayedTimestampUtc);
		this.delayedTimestampUtc = delayedTimestampUtc;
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

	public Double _persistence_get_numericValue() {
		_persistence_checkFetched("numericValue");
		return numericValue;
	}

	public void _persistence_set_numericValue(Double numericValue) {
		_persistence_checkFetchedForSet("numericValue");
		// Double values are compared by reference in the change event, so a different Double
		// object holding the same number still counts as a change.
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

	public long _persistence_get_pk() {
		_persistence_checkFetched("pk");
		return pk;
	}

	public void _persistence_set_pk(long pk) {
		_persistence_checkFetchedForSet("pk");
		// Wrapping both sides in new Long objects makes them distinct every time: setting pk 5
		// over 5 still sends an event from 5 to 5 while a listener exists.
		_persistence_propertyChange("pk", new Long(this.pk), new Long(pk));
		this.pk = pk;
	}

	public short _persistence_get_id() {
		_persistence_checkFetched("id");
		return id;
	}

	public void _persistence_set_id(short id) {
		_persistence_checkFetchedForSet("id");
		// Same boxing as pk: a fresh Short on each side means an event fires even when the id is
		// unchanged.
		_persistence_propertyChange("id", new Short(this.id), new Short(id));
		this.id = id;
	}

	public Boolean _persistence_get_state() {
		_persistence_checkFetched("state");
		return state;
	}

	public void _persistence_set_state(Boolean state) {
		_persistence_checkFetchedForSet("state");
		// Boolean objects are compared by reference; whether equal values count as unchanged
		// depends on whether the caller passes the same cached Boolean instance.
		_persistence_propertyChange("state", this.state, state);
		this.state = state;
	}

	public Date _persistence_get_timestampUtc() {
		_persistence_checkFetched("timestampUtc");
		return timestampUtc;
	}

	public void _persistence_set_timestampUtc(Date timestampUtc) {
		_persistence_checkFetchedForSet("timestampUtc");
		_persistence_propertyChange("timestampUtc", this.timestampUtc, timestampUtc);
		this.timestampUtc = timestampUtc;
	}

	public boolean _persistence_get_quality() {
		_persistence_checkFetched("quality");
		return quality;
	}

	public void _persistence_set_quality(boolean quality) {
		_persistence_checkFetchedForSet("quality");
		// new Boolean always creates a distinct object, so with a listener present every call to
		// this setter produces an event.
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
		// Reference comparison, not equals: only passing the very same object, or null over null,
		// suppresses the event.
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
	 * Leaves the fetch group and the refresh flag as they are.
	 */
	public void _persistence_resetFetchGroup() {
	}

	public boolean _persistence_isAttributeFetched(String attributeName) {
		// A null fetch group marks the instance as fully loaded and lets every attribute pass;
		// otherwise only attributes named in the group pass.
		return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attributeName);
	}

	public void _persistence_checkFetched(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Reached only for an attribute outside the fetch group; EclipseLink loads it before
			// the getter reads the field.
			EntityManagerImpl.processUnfetchedAttribute(this, attributeName);
		}
	}

	public void _persistence_checkFetchedForSet(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Loads a missing attribute before a setter reads its old value for the change event.
			EntityManagerImpl.processUnfetchedAttributeForSet(this, attributeName);
		}
	}

	public List _persistence_getRelationships() {
		// Held for EclipseLink; this class only stores and returns the list.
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

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op, so the throwable escapes unchanged. Because T is
		// inferred as RuntimeException at the call site, no throws clause is needed.
		throw (T) thrown;
	}
}
