/*
 * Maps each row of the DEV_ALARM_EVENTS table to a read-only, uncached JPA entity, with the column
 * mappings on the public getters. Those getters and setters pass through per-attribute
 * _persistence_get_/_persistence_set_ accessors. Each accessor first asks the fetch group whether
 * the attribute was loaded and hands unloaded ones to EclipseLink's EntityManagerImpl. Setters
 * also report old and new values to any attached PropertyChangeListener before storing. Transient
 * fields hold per-instance tracking state (primary key, cache key, session, listener,
 * relationships, href). A clone copies fields shallowly, then _persistence_post_clone clears that
 * state so the copy is detached from its source.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.ReadOnly;
import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedRest;
import org.eclipse.persistence.queries.FetchGroupTracker;

/**
 * The persistent class for the DEV_ALARM_EVENTS database table.
 * 
 */
@Entity
@ReadOnly
@Table(name="DEV_ALARM_EVENTS")
@Cacheable(false)
public class DevAlarmEvents implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking, PersistenceWeavedRest {
	static final long serialVersionUID = 6479694625082617345L;

	private java.lang.Long alarmEventId;
	
	private java.lang.Long alarmPkOff;
	
	private java.lang.Long alarmPkOn;
	
	/**
	 * Both timestamps are mapped as TemporalType.TIMESTAMP, so date and time of day are kept, and
	 * either may be null.
	 */
	private java.util.Date alarmTimestampOff;
	
	private java.util.Date alarmTimestampOn;
	
	/**
	 * Primitive field, so it cannot hold a SQL NULL; a null handed to _persistence_set for this
	 * attribute fails when the Short is unboxed.
	 */
	private short alarmCode;
	
	private java.lang.String deviceDesc;
	
	public DevAlarmEvents() {
		super();
	}
	
	/* Constructor used by _persistence_new */
	public DevAlarmEvents(org.eclipse.persistence.internal.descriptors.PersistenceObject original) {
	}
	
	/**
	 * ALARM_EVENT_ID is declared unique and non-null, matching its role as the identity
	 * EclipseLink keys instances by.
	 */
	@Id
	@Column(name="ALARM_EVENT_ID", unique=true, nullable=false)
	public java.lang.Long getAlarmEventId() {
		// Delegating here rather than returning the field makes every mapped read go through the
		// fetch check.
		return this._persistence_get_alarmEventId();
	}
	
	public void setAlarmEventId(java.lang.Long alarmEventId) {
		// Delegating makes each mapped write run the fetch check and raise a change event before
		// the field changes.
		this._persistence_set_alarmEventId(alarmEventId);
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="ALARM_TIMESTAMP_OFF")
	public java.util.Date getAlarmTimestampOff() {
		return this._persistence_get_alarmTimestampOff();
	}
	
	public void setAlarmTimestampOff(java.util.Date alarmTimestampOff) {
		this._persistence_set_alarmTimestampOff(alarmTimestampOff);
	}
	
	@Column(name="ALARM_PK_OFF")
	public java.lang.Long getAlarmPkOff() {
		return this._persistence_get_alarmPkOff();
	}
	
	public void setAlarmPkOff(java.lang.Long alarmPkOff) {
		this._persistence_set_alarmPkOff(alarmPkOff);
	}
	
	@Column(name="ALARM_PK_ON")
	public java.lang.Long getAlarmPkOn() {
		return this._persistence_get_alarmPkOn();
	}
	
	public void setAlarmPkOn(java.lang.Long alarmPkOn) {
		this._persistence_set_alarmPkOn(alarmPkOn);
	}
	
	@Column(name="ALARM_CODE")
	public short getAlarmCode() {
		return this._persistence_get_alarmCode();
	}
	
	public void setAlarmCode(short alarmCode) {
		this._persistence_set_alarmCode(alarmCode);
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="ALARM_TIMESTAMP_ON")
	public java.util.Date getAlarmTimestampOn() {
		return this._persistence_get_alarmTimestampOn();
	}
	
	public void setAlarmTimestampOn(java.util.Date alarmTimestampOn) {
		this._persistence_set_alarmTimestampOn(alarmTimestampOn);
	}
	
	@Column(name="DEVICE_DESC")
	public java.lang.String getDeviceDesc() {
		return this._persistence_get_deviceDesc();
	}
	
	public void setDeviceDesc(java.lang.String deviceDesc) {
		this._persistence_set_deviceDesc(deviceDesc);
	}
	
	/**
	 * Runs on a shallow copy: clearing listener, fetch group, session and id keeps the clone from
	 * reporting changes to, or sharing identity with, the instance it came from.
	 */
	public Object _persistence_post_clone() {
		_persistence_setPropertyChangeListener(null);
		_persistence_setFetchGroup(null);
		_persistence_setSession(null);
		_persistence_setId(null);
		return this;
	}
	
	public Object _persistence_shallow_clone() {
		try {
			// Works because the class implements Cloneable; the copy shares the same Date, Long
			// and String references as the source.
			return super.clone();
		} catch (Throwable e) {
			// Any failure is passed on unchanged and unchecked; the throw form satisfies the
			// method's need to end in a return or throw.
			throw rethrow(e);
		}
	}
	
	/**
	 * Cleared by _persistence_post_clone, so a clone starts without a cached key.
	 */
	protected transient java.lang.Object _persistence_primaryKey;
	
	protected transient org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_cacheKey;
	
	public java.lang.Object _persistence_getId() {
		return _persistence_primaryKey;
	}
	
	public void _persistence_setId(java.lang.Object id) {
		_persistence_primaryKey = id;
	}
	
	public org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_getCacheKey() {
		return _persistence_cacheKey;
	}
	
	public void _persistence_setCacheKey(org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_cacheKey) {
		this._persistence_cacheKey = _persistence_cacheKey;
	}
	
	protected transient java.beans.PropertyChangeListener _persistence_listener;
	
	/**
	 * Returns a blank instance through the constructor that takes original but does not copy from
	 * it.
	 */
	public java.lang.Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject original){
		return new DevAlarmEvents(original);
	}
	
	/**
	 * Reads the raw field with no fetch check and no event. An unknown attribute name yields null,
	 * and alarmCode comes back boxed as a Short.
	 */
	public java.lang.Object _persistence_get(java.lang.String attribute){
		if (attribute == "alarmEventId"){
			return this.alarmEventId;
		}
		if (attribute == "alarmTimestampOff"){
			return this.alarmTimestampOff;
		}
		if (attribute == "alarmPkOff"){
			return this.alarmPkOff;
		}
		if (attribute == "alarmPkOn"){
			return this.alarmPkOn;
		}
		if (attribute == "alarmCode"){
			return this.alarmCode;
		}
		if (attribute == "alarmTimestampOn"){
			return this.alarmTimestampOn;
		}
		if (attribute == "deviceDesc"){
			return this.deviceDesc;
		}
		return null;
	}
	
	/**
	 * Writes the raw field with no fetch check or event. An unknown name changes nothing. A value
	 * of the wrong type throws ClassCastException.
	 */
	public void _persistence_set(java.lang.String attribute, java.lang.Object value){
		if (attribute == "alarmEventId"){
			this.alarmEventId = (java.lang.Long) value;
			return;
		}
		if (attribute == "alarmTimestampOff"){
			this.alarmTimestampOff = (java.util.Date) value;
			return;
		}
		if (attribute == "alarmPkOff"){
			this.alarmPkOff = (java.lang.Long) value;
			return;
		}
		if (attribute == "alarmPkOn"){
			this.alarmPkOn = (java.lang.Long) value;
			return;
		}
		if (attribute == "alarmCode"){
			// The cast to Short is unboxed into the short field, so a null value throws
			// NullPointerException here.
			this.alarmCode = (java.lang.Short) value;
			return;
		}
		if (attribute == "alarmTimestampOn"){
			this.alarmTimestampOn = (java.util.Date) value;
			return;
		}
		if (attribute == "deviceDesc"){
			this.deviceDesc = (java.lang.String) value;
			return;
		}
	}
	
	public java.lang.Long _persistence_get_alarmEventId() {
		_persistence_checkFetched("alarmEventId");
		return alarmEventId;
	}
	
	public void _persistence_set_alarmEventId(java.lang.Long alarmEventId) {
		_persistence_checkFetchedForSet("alarmEventId");
		// Called before assignment so the field still holds the old value passed to the listener.
		_persistence_propertyChange("alarmEventId", this.alarmEventId, alarmEventId);
		this.alarmEventId = alarmEventId;
	}
	
	public java.util.Date _persistence_get_alarmTimestampOff() {
		_persistence_checkFetched("alarmTimestampOff");
		return alarmTimestampOff;
	}
	
	public void _persistence_set_alarmTimestampOff(java.util.Date alarmTimestampOff) {
		_persistence_checkFetchedForSet("alarmTimestampOff");
		_persistence_propertyChange("alarmTimestampOff", this.alarmTimestampOff, alarmTimestampOff);
		this.alarmTimestampOff = alarmTimestampOff;
	}
	
	public java.lang.Long _persistence_get_alarmPkOff() {
		_persistence_checkFetched("alarmPkOff");
		return alarmPkOff;
	}
	
	public void _persistence_set_alarmPkOff(java.lang.Long alarmPkOff) {
		_persistence_checkFetchedForSet("alarmPkOff");
		_persistence_propertyChange("alarmPkOff", this.alarmPkOff, alarmPkOff);
		this.alarmPkOff = alarmPkOff;
	}
	
	public java.lang.Long _persistence_get_alarmPkOn() {
		_persistence_checkFetched("alarmPkOn");
		return alarmPkOn;
	}
	
	public void _persistence_set_alarmPkOn(java.lang.Long alarmPkOn) {
		_persistence_checkFetchedForSet("alarmPkOn");
		_persistence_propertyChange("alarmPkOn", this.alarmPkOn, alarmPkOn);
		this.alarmPkOn = alarmPkOn;
	}
	
	public short _persistence_get_alarmCode() {
		_persistence_checkFetched("alarmCode");
		return alarmCode;
	}
	
	public void _persistence_set_alarmCode(short alarmCode) {
		_persistence_checkFetchedForSet("alarmCode");
		// The shorts are boxed so they can be passed as Objects; each new Short is a distinct
		// object, so the reference check in _persistence_propertyChange lets the event through
		// even when the code is unchanged.
		_persistence_propertyChange("alarmCode", new java.lang.Short(this.alarmCode), new java.lang.Short(alarmCode));
		this.alarmCode = alarmCode;
	}
	
	public java.util.Date _persistence_get_alarmTimestampOn() {
		_persistence_checkFetched("alarmTimestampOn");
		return alarmTimestampOn;
	}
	
	public void _persistence_set_alarmTimestampOn(java.util.Date alarmTimestampOn) {
		_persistence_checkFetchedForSet("alarmTimestampOn");
		_persistence_propertyChange("alarmTimestampOn", this.alarmTimestampOn, alarmTimestampOn);
		this.alarmTimestampOn = alarmTimestampOn;
	}
	
	public java.lang.String _persistence_get_deviceDesc() {
		_persistence_checkFetched("deviceDesc");
		return deviceDesc;
	}
	
	public void _persistence_set_deviceDesc(java.lang.String deviceDesc) {
		_persistence_checkFetchedForSet("deviceDesc");
		_persistence_propertyChange("deviceDesc", this.deviceDesc, deviceDesc);
		// Same order as the other setters: check fetched, announce the change, then store.
		this.deviceDesc = deviceDesc;
	}
	
	public java.beans.PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}
	
	public void _persistence_setPropertyChangeListener(java.beans.PropertyChangeListener listener) {
		_persistence_listener = listener;
	}
	
	/**
	 * Does nothing while no listener is attached, so setters on an untracked instance only assign.
	 */
	public void _persistence_propertyChange(java.lang.String property, java.lang.Object oldValue, java.lang.Object newValue){
		if (_persistence_listener != null){
			// Compares references, not equals: setting the same Date instance again sends no
			// event, while an equal but distinct Date sends one.
			if (oldValue != newValue){
				_persistence_listener.propertyChange(new java.beans.PropertyChangeEvent(this, property, oldValue, newValue));
			}
		}
	}
	
	protected transient org.eclipse.persistence.sessions.Session _persistence_session;
	
	public org.eclipse.persistence.sessions.Session _persistence_getSession() {
		return _persistence_session;
	}
	
	public void _persistence_setSession(org.eclipse.persistence.sessions.Session session) {
		_persistence_session = session;
	}
	
	@javax.xml.bind.annotation.XmlTransient
	protected org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup;
	
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	
	public org.eclipse.persistence.queries.FetchGroup _persistence_getFetchGroup() {
		return _persistence_fetchGroup;
	}
	
	public void _persistence_setFetchGroup(org.eclipse.persistence.queries.FetchGroup fetchGroup) {
		_persistence_fetchGroup = fetchGroup;
	}
	
	public boolean _persistence_shouldRefreshFetchGroup() {
		return this._persistence_shouldRefreshFetchGroup;
	}
	
	public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
		this._persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
	}
	
	public void _persistence_resetFetchGroup() {
		
	}
	
	public boolean _persistence_isAttributeFetched(java.lang.String attribute) {
		// A null fetch group counts every attribute as fetched. Otherwise only names the group
		// contains pass.
		return (this._persistence_fetchGroup == null) || (this._persistence_fetchGroup.containsAttributeInternal(attribute));
	}
	
	public void _persistence_checkFetched(java.lang.String attribute) {
		if (!_persistence_isAttributeFetched(attribute)) {
			// An unfetched attribute is handed to EntityManagerImpl before the getter returns the
			// field.
			EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker)this, attribute);
		}
	}
	
	public void _persistence_checkFetchedForSet(java.lang.String attribute) {
		if (!_persistence_isAttributeFetched(attribute)) {
			// Setters use the ForSet variant, which EntityManagerImpl handles separately from the
			// read case.
			EntityManagerImpl.processUnfetchedAttributeForSet((FetchGroupTracker)this, attribute);
		}
	}
	
	protected transient java.util.List _persistence_relationshipInfo;
	
	public java.util.List _persistence_getRelationships() {
		return _persistence_relationshipInfo;
	}
	
	public void _persistence_setRelationships(java.util.List relationshipInfo) { 
		_persistence_relationshipInfo = relationshipInfo;
	}
	
	protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_href;
	
	public org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_getHref() {
		return _persistence_href;
	}
	
	public void _persistence_setHref(org.eclipse.persistence.internal.jpa.rs.metadata.model.Link href) {
		_persistence_href = href;
	}
	
	/* Rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, and T is erased to Throwable at runtime, so the original
		// throwable propagates as is, checked or not.
		throw (T) thrown;
	}
}
