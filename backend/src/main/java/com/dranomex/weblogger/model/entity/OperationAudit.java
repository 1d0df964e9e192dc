/*
 * Maps one row of the OPERATION_AUDIT table: an operation's numeric type, its start and end
 * timestamps, a nullable Boolean result, and an optional error message and detail. Each public
 * getter and setter goes through a matching _persistence_get_ or _persistence_set_ method. That
 * method first checks whether the attribute is in the current fetch group. Setters then report the
 * old and new value to any attached PropertyChangeListener before assigning. Transient fields hold
 * session-bound state (primary key, cache key, session, listener, relationships, REST link) that
 * EclipseLink reads and sets through paired accessors.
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
 * The persistent class for the OPERATION_AUDIT database table.
 * 
 */
@Entity
@Table(name="OPERATION_AUDIT")

public class OperationAudit implements Serializable, Cloneable,
				PersistenceWeaved, PersistenceEntity, PersistenceObject,
				FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
				PersistenceWeavedChangeTracking, PersistenceWeavedRest
{
	/**
	 * Package-private rather than private; Java serialization still uses it because it is a static
	 * final long.
	 */
	static final long serialVersionUID = 6740915749826900406L;

	/**
	 * Primary key, null on a new instance until the insert assigns it through the IDENTITY
	 * strategy declared on the getter.
	 */
	private Long eventId;

	/**
	 * Primitive, so it can never be null: a new instance holds 0, and that is what the NOT NULL
	 * OP_TYPE column receives if nothing is set.
	 */
	private short opType;

	private java.util.Date startDate;

	/**
	 * END_DATE allows null, unlike START_DATE, so this may stay unset while the row is stored.
	 */
	private java.util.Date endDate;

	/**
	 * Boolean object rather than boolean, so RESULT can hold null as a third state besides true
	 * and false.
	 */
	private Boolean result;
	
	private String errorMsg;
	
	private String errorDetail;

	public OperationAudit() {
	}

	/**
	 * The mapping annotations sit on the getters, so JPA uses property access for this entity and
	 * goes through these accessors rather than reading the fields directly.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="EVENT_ID", unique=true, nullable=false)
	public Long getEventId() {
		return this._persistence_get_eventId();
	}
	public void setEventId(Long eventId) {
		this._persistence_set_eventId(eventId);
	}

	@Column(name="OP_TYPE", nullable=false)
	public short getOpType() {
		return this._persistence_get_opType();
	}
	public void setOpType(short opType) {
		this._persistence_set_opType(opType);
	}

	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="START_DATE", nullable=false)
	public java.util.Date getStartDate() {
		return this._persistence_get_startDate();
	}
	public void setStartDate(java.util.Date startDate) {
		this._persistence_set_startDate(startDate);
	}

	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="END_DATE")
	public java.util.Date getEndDate() {
		return this._persistence_get_endDate();
	}
	public void setEndDate(java.util.Date endDate) {
		this._persistence_set_endDate(endDate);
	}

	@Column(name="RESULT")
	public Boolean getResult() {
		return this._persistence_get_result();
	}
	public void setResult(Boolean result) {
		this._persistence_set_result(result);
	}

	@Column(name="ERROR_MSG")
	public String getErrorMsg() {
		return this._persistence_get_errorMsg();
	}
	public void setErrorMsg(String errorMsg) {
		this._persistence_set_errorMsg(errorMsg);
	}

	@Column(name="ERROR_DETAIL")
	public String getErrorDetail() {
		return this._persistence_get_errorDetail();
	}
	public void setErrorDetail(String errorDetail) {
		this._persistence_set_errorDetail(errorDetail);
	}
	/**
	 * Clears the listener, fetch group, session and primary key on this instance in place and
	 * returns the same object. The cache key, relationship list and href are left as they were.
	 */
	public Object _persistence_post_clone() {
		this._persistence_listener = null;
		this._persistence_fetchGroup = null;
		this._persistence_session = null;
		this._persistence_primaryKey = null;
		return this;
	}
	/**
	 * Field-by-field copy through Object.clone, which works because the class implements
	 * Cloneable. Any Throwable, including a checked CloneNotSupportedException, is rethrown
	 * unchanged through sneakyThrow instead of being wrapped.
	 */
	public Object _persistence_shallow_clone() {
		try {
			return super.clone();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	/**
	 * Identity value kept for the persistence layer, separate from eventId;
	 * _persistence_post_clone resets it to null.
	 */
	transient protected Object _persistence_primaryKey;
	public Object _persistence_getId() {
		return this._persistence_primaryKey;
	}
	public void _persistence_setId(Object object) {
		this._persistence_primaryKey = object;
	}
	transient protected CacheKey _persistence_cacheKey;
	public CacheKey _persistence_getCacheKey() {
		return this._persistence_cacheKey;
	}
	public void _persistence_setCacheKey(CacheKey cacheKey) {
		this._persistence_cacheKey = cacheKey;
	}
	/**
	 * Returns a fresh instance with every field at its default; the argument goes to a constructor
	 * that ignores it, so nothing is copied from it.
	 */
	public Object _persistence_new(PersistenceObject clone) {
		return new OperationAudit(clone);
	}
	public OperationAudit(PersistenceObject clone) {
	}

	/**
	 * Reads the raw field with no fetch-group check and no change event. Names are compared with
	 * ==, so a match needs the very String instance of the literal, such as an interned constant.
	 * Any other name, or null, returns null. opType comes back autoboxed as a Short.
	 */
	public Object _persistence_get(String propertyName) {
		if (propertyName == "result") {
			return this.result;
		}
		if (propertyName == "eventId") {
			return this.eventId;
		}
		if (propertyName == "endDate") {
			return this.endDate;
		}
		if (propertyName == "opType") {
			return this.opType;
		}
		if (propertyName == "errorDetail") {
			return this.errorDetail;
		}
		if (propertyName == "startDate") {
			return this.startDate;
		}
		if (propertyName == "errorMsg") {
			return this.errorMsg;
		}
		return null;
	}
	/**
	 * Raw write, the counterpart of _persistence_get: no fetch check, no event. Unknown names are
	 * ignored. A value of the wrong type throws ClassCastException, and a null value for opType
	 * throws NullPointerException when the Short is unboxed.
	 */
	public void _persistence_set(String propertyName, Object value) {
		if (propertyName == "result") {
			this.result = (Boolean) value;
			return;
		}
		if (propertyName == "eventId") {
			this.eventId = (Long) value;
			return;
		}
		if (propertyName == "endDate") {
			this.endDate = (Date) value;
			return;
		}
		if (propertyName == "opType") {
			this.opType = (Short) value;
			return;
		}
		if (propertyName == "errorDetail") {
			this.errorDetail = (String) value;
			return;
		}
		if (propertyName == "startDate") {
			this.startDate = (Date) value;
			return;
		}
		if (propertyName == "errorMsg") {
			this.errorMsg = (String) value;
			return;
		}
	}
	/**
	 * The fetch check runs before the read, so an attribute outside the fetch group reaches
	 * EntityManagerImpl first; every attribute getter below repeats this pattern.
	 */
	public Boolean _persistence_get_result() {
		_persistence_checkFetched("result");
		return result;
	}
	/**
	 * Order matters: fetch check, then the change event while this.result still holds the old
	 * value, then the assignment. Assigning first would report the new value as both old and new.
	 */
	public void _persistence_set_result(Boolean result) {
		_persistence_checkFetchedForSet("result");
		_persistence_propertyChange("result", this.result, result);
		this.result = result;
	}
	public Long _persistence_get_eventId() {
		_persistence_checkFetched("eventId");
		return eventId;
	}
	public void _persistence_set_eventId(Long eventId) {
		_persistence_checkFetchedForSet("eventId");
		_persistence_propertyChange("eventId", this.eventId, eventId);
		this.eventId = eventId;
	}
	public java.util.Date _persistence_get_endDate() {
		_persistence_checkFetched("endDate");
		return endDate;
	}
	public void _persistence_set_endDate(java.util.Date endDate) {
		_persistence_checkFetchedForSet("endDate");
		_persistence_propertyChange("endDate", this.endDate, endDate);
		this.endDate = endDate;
	}
	public short _persistence_get_opType() {
		_persistence_checkFetched("opType");
		return opType;
	}
	public void _persistence_set_opType(short opType) {
		_persistence_checkFetchedForSet("opType");
		// Each call boxes into new Short objects, so the identity test in
		// _persistence_propertyChange sees two distinct objects. With a listener attached, the
		// event fires even when the number is unchanged, for example 3 to 3.
		_persistence_propertyChange("opType", new Short(this.opType), new Short(opType));
		this.opType = opType;
	}
	public String _persistence_get_errorDetail() {
		_persistence_checkFetched("errorDetail");
		return errorDetail;
	}
	public void _persistence_set_errorDetail(String errorDetail) {
		_persistence_checkFetchedForSet("errorDetail");
		_persistence_propertyChange("errorDetail", this.errorDetail, errorDetail);
		this.errorDetail = errorDetail;
	}
	public java.util.Date _persistence_get_startDate() {
		_persistence_checkFetched("startDate");
		return startDate;
	}
	public void _persistence_set_startDate(java.util.Date startDate) {
		_persistence_checkFetchedForSet("startDate");
		_persistence_propertyChange("startDate", this.startDate, startDate);
		this.startDate = startDate;
	}
	public String _persistence_get_errorMsg() {
		_persistence_checkFetched("errorMsg");
		return errorMsg;
	}
	public void _persistence_set_errorMsg(String errorMsg) {
		_persistence_checkFetchedForSet("errorMsg");
		_persistence_propertyChange("errorMsg", this.errorMsg, errorMsg);
		this.errorMsg = errorMsg;
	}
	/**
	 * Change-tracking listener; while it is null, setters assign without raising any event.
	 */
	transient protected PropertyChangeListener _persistence_listener;
	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return this._persistence_listener;
	}
	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		this._persistence_listener = listener;
	}
	/**
	 * Fires only when a listener is attached and the two values are different references. Two
	 * distinct Date objects with the same time still fire. Setting the same reference, or null
	 * over null, does not.
	 */
	public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
		if ((this._persistence_listener != null) && (oldValue != newValue)) {
			this._persistence_listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}
	transient protected Session _persistence_session;
	public Session _persistence_getSession() {
		return this._persistence_session;
	}
	public void _persistence_setSession(Session session) {
		this._persistence_session = session;
	}
	@XmlTransient
	protected org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup;
	public org.eclipse.persistence.queries.FetchGroup _persistence_getFetchGroup() {
		return this._persistence_fetchGroup;
	}
	public void _persistence_setFetchGroup(org.eclipse.persistence.queries.FetchGroup fetchGroup) {
		this._persistence_fetchGroup = fetchGroup;
	}
	transient protected boolean _persistence_shouldRefreshFetchGroup;
	public boolean _persistence_shouldRefreshFetchGroup() {
		return this._persistence_shouldRefreshFetchGroup;
	}
	public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
		this._persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
	}
	public void _persistence_resetFetchGroup() {
	}
	/**
	 * A null fetch group means the whole object is loaded, so every name counts as fetched;
	 * otherwise the group's internal attribute list decides.
	 */
	public boolean _persistence_isAttributeFetched(String name) {
		return (this._persistence_fetchGroup == null) || this._persistence_fetchGroup.containsAttributeInternal(name);
	}
	/**
	 * A read of an attribute outside the fetch group is handed to
	 * EntityManagerImpl.processUnfetchedAttribute; a fetched attribute returns at once.
	 */
	public void _persistence_checkFetched(String name) {
		if (!_persistence_isAttributeFetched(name)) {
			EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker) this, name);
		}
	}
	/**
	 * Same test as for reads, but routed to the setter variant, so a write to an unfetched
	 * attribute is handled separately from a read.
	 */
	public void _persistence_checkFetchedForSet(String name) {
		if (!_persistence_isAttributeFetched(name)) {
			EntityManagerImpl.processUnfetchedAttributeForSet((FetchGroupTracker) this, name);
		}
	}
	transient protected List _persistence_relationshipInfo;
	public List _persistence_getRelationships() {
		return this._persistence_relationshipInfo;
	}
	public void _persistence_setRelationships(List list) {
		this._persistence_relationshipInfo = list;
	}
	transient protected Link _persistence_href;
	public Link _persistence_getHref() {
		return this._persistence_href;
	}
	public void _persistence_setHref(Link href) {
		this._persistence_href = href;
	}
	// Rethrows the given throwable unchanged, without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at run time and the
		// original throwable propagates. The RuntimeException return type only lets callers write
		// throw sneakyThrow(...).
		throw (T) thrown;
	}

}
