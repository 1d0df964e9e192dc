/*
 * Maps one row of the VAR_ALARMS_NOTIFICATIONS table, with a required many-to-one link to its
 * VarAlarms row, and implements the EclipseLink persistence interfaces itself. Each public getter
 * and setter hands off to a matching _persistence_get_ or _persistence_set_ method. Those methods
 * first make sure the attribute belongs to the current fetch group. Setters then report the old
 * and new value to any registered change listener before writing the field. EclipseLink can also
 * read and write fields by attribute name through _persistence_get and _persistence_set, which
 * skip both the fetch check and the change event. Second-level caching is switched off for this
 * entity, and the transient fields hold per-instance session, cache and fetch state.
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
 * The persistent class for the VAR_ALARMS_NOTIFICATIONS database table.
 * 
 */
@Entity
@Cacheable(false)
@Table(name = "VAR_ALARMS_NOTIFICATIONS")
public class VarAlarmsNotifications implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity,
		PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
		PersistenceWeavedChangeTracking, PersistenceWeavedRest {

	/**
	 * Fixed so that serialized instances stay readable by this class; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	static final long serialVersionUID = -2515743231296637491L;

	/**
	 * Filled by the database through an IDENTITY column, so on a new instance it stays null until
	 * set by EclipseLink or by setNotificationId.
	 */
	private Long notificationId;

	private Date notificationTimestamp;

	private String notifierType;

	/**
	 * A primitive short, so a new instance starts at 0 and the count can never exceed 32767.
	 */
	private short numSend;

	/**
	 * Primitive, so a new instance starts as false; the same holds for ignore below.
	 */
	private boolean notified;

	private boolean ignore;

	// Relations

	private VarAlarms alarms;

	// EclipseLink weaving state

	protected transient Object _persistence_primaryKey;
	/**
	 * Kept only in memory; EclipseLink's identity-map entry for this instance.
	 */
	protected transient CacheKey _persistence_cacheKey;
	/**
	 * Receives a PropertyChangeEvent from every setter while non-null; when null, setters just
	 * write the field.
	 */
	protected transient PropertyChangeListener _persistence_listener;
	/**
	 * Unlike its neighbours this field is not transient, so Java serialization keeps it; it is
	 * only left out of XML binding. A null fetch group means every attribute counts as loaded.
	 */
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	/**
	 * Only stored and returned here; nothing in this class reads it to decide anything.
	 */
	protected transient boolean _persistence_shouldRefreshFetchGroup;
	/**
	 * Session that owns this instance; cleared on clone so a copy is not tied to it.
	 */
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	protected transient Link _persistence_href;

	/**
	 * Default Constructor
	 * 
	 */
	public VarAlarmsNotifications() {
		// Empty Constructor
	}

	/**
	 * Constructor used by EclipseLink to create new instances.
	 */
	public VarAlarmsNotifications(PersistenceObject object) {
		// Empty Constructor
	}

	// Getters and Setters

	/**
	 * @return the notificationId
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "NOTIFICATION_ID", unique = true, nullable = false)
	public Long getNotificationId() {
		// Passes through the fetch check, so reading the id of a partly loaded instance first lets
		// EclipseLink load the missing attribute.
		return _persistence_get_notificationId();
	}

	/**
	 * @param notificationId
	 *            the notificationId to set
	 */
	public void setNotificationId(final Long notificationId) {
		// Also fires a change event when a listener is set and the new Long is a different object
		// from the old one, even if both hold the same number.
		_persistence_set_notificationId(notificationId);
	}

	/**
	 * @return the notificationTimestamp
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "NOTIFICATION_TIMESTAMP")
	public Date getNotificationTimestamp() {
		return _persistence_get_notificationTimestamp();
	}

	/**
	 * @param notificationTimestamp
	 *            the notificationTimestamp to set
	 */
	public void setNotificationTimestamp(final Date notificationTimestamp) {
		_persistence_set_notificationTimestamp(notificationTimestamp);
	}

	/**
	 * @return the notifierType
	 */
	@Column(name = "NOTIFIER_TYPE", nullable = false)
	public String getNotifierType() {
		return _persistence_get_notifierType();
	}

	/**
	 * @param notifierType
	 *            the notifierType to set
	 */
	public void setNotifierType(final String notifierType) {
		_persistence_set_notifierType(notifierType);
	}

	/**
	 * @return the numSend
	 */
	@Column(name = "NUM_SEND", nullable = false)
	public short getNumSend() {
		// Read through the fetch check like every other attribute; the primitive means the result
		// is never null.
		return _persistence_get_numSend();
	}

	/**
	 * @param numSend
	 *            the numSend to set
	 */
	public void setNumSend(final short numSend) {
		// The short is boxed inside _persistence_set_numSend, which makes the change event fire on
		// every call while a listener is registered.
		_persistence_set_numSend(numSend);
	}

	/**
	 * @return the notified
	 */
	@Column(name = "NOTIFIED", nullable = false)
	public boolean isNotified() {
		return _persistence_get_notified();
	}

	/**
	 * @param notified
	 *            the notified to set
	 */
	public void setNotified(final boolean notified) {
		_persistence_set_notified(notified);
	}

	/**
	 * @return the ignore
	 */
	@Column(name = "IGNORE", nullable = false)
	public boolean isIgnore() {
		return _persistence_get_ignore();
	}

	/**
	 * @param ignore
	 *            the ignore to set
	 */
	public void setIgnore(final boolean ignore) {
		_persistence_set_ignore(ignore);
	}

	/**
	 * @return the alarms
	 */
	@ManyToOne
	@JoinColumn(name = "ALARM_PK", nullable = false)
	public VarAlarms getAlarms() {
		// The join column ALARM_PK is declared not null, so an instance must have its alarm set
		// before it can be inserted.
		return _persistence_get_alarms();
	}

	/**
	 * @param alarms
	 *            the alarms to set
	 */
	public void setAlarms(final VarAlarms alarms) {
		_persistence_set_alarms(alarms);
	}

	// EclipseLink weaving support

	public Object _persistence_post_clone() {
		// Clears the listener, fetch group, session and cached primary key on a copy, so changes
		// to the copy are not reported to the original's listener. The cache key, relationship
		// list, href and refresh flag are kept as copied.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	public Object _persistence_shallow_clone() {
		try {
			// Object.clone is shallow: the copy shares the same VarAlarms, Date and String objects
			// as the source.
			return super.clone();
		} catch (Throwable thrown) {
			// CloneNotSupportedException cannot reach here because the class implements Cloneable,
			// but the catch must still handle the checked type; rethrow passes it on unchanged.
			throw rethrow(thrown);
		}
	}

	public Object _persistence_getId() {
		// Separate from notificationId; setting notificationId does not change this value, nor the
		// other way round.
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
		// The argument is ignored; the result is an empty instance with every field at its
		// default.
		return new VarAlarmsNotifications(object);
	}

	// Attribute names are compared by identity, as EclipseLink passes interned constants
	public Object _persistence_get(String attributeName) {
		// Primitive fields come back boxed, so numSend returns a Short and notified a Boolean. A
		// name that is equal but not the same String object, such as new String("numSend"),
		// matches no branch and gets null.
		if (attributeName == "notifierType") {
			return notifierType;
		}
		if (attributeName == "numSend") {
			return numSend;
		}
		if (attributeName == "notified") {
			return notified;
		}
		if (attributeName == "alarms") {
			return alarms;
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
		// An unknown name is ignored without error. Passing null for numSend, notified or ignore
		// throws NullPointerException when unboxing, and a value of the wrong type throws
		// ClassCastException.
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
		if (attributeName == "alarms") {
			alarms = (VarAlarms) value;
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
		_persistence_checkFetched("notifierType");
		return notifierType;
	}

	public void _persistence_set_notifierType(String notifierType) {
		// The fetch check runs before the old value is read on the next line, so the event carries
		// the loaded value rather than an unfetched default.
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
		// Both values are boxed into new Short objects, so the identity test in
		// _persistence_propertyChange always sees them as different: setting 3 over 3 still sends
		// an event from 3 to 3 when a listener exists.
		_persistence_propertyChange("numSend", new Short(this.numSend), new Short(numSend));
		this.numSend = numSend;
	}

	public boolean _persistence_get_notified() {
		_persistence_checkFetched("notified");
		return notified;
	}

	public void _persistence_set_notified(boolean notified) {
		_persistence_checkFetchedForSet("notified");
		_persistence_propertyChange("notified", new Boolean(this.notified), new Boolean(notified));
		this.notified = notified;
	}

	public VarAlarms _persistence_get_alarms() {
		_persistence_checkFetched("alarms");
		return alarms;
	}

	public void _persistence_set_alarms(VarAlarms alarms) {
		_persistence_checkFetchedForSet("alarms");
		// Compared by reference: passing the same VarAlarms object sends no event, while an equal
		// but distinct object does.
		_persistence_propertyChange("alarms", this.alarms, alarms);
		this.alarms = alarms;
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
		// Nothing happens without a listener. Values are compared by reference, not with equals,
		// so for example a new String equal to the current notifierType still counts as a change.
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
	 * Leaves both the fetch group and the refresh flag unchanged.
	 */
	public void _persistence_resetFetchGroup() {
	}

	public boolean _persistence_isAttributeFetched(String attributeName) {
		// A null fetch group means the whole object was loaded, so every attribute passes;
		// otherwise only attributes named in the group pass.
		return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attributeName);
	}

	public void _persistence_checkFetched(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Called only for an attribute outside the fetch group; EclipseLink loads it before
			// the getter returns the field.
			EntityManagerImpl.processUnfetchedAttribute(this, attributeName);
		}
	}

	public void _persistence_checkFetchedForSet(String attributeName) {
		if (!_persistence_isAttributeFetched(attributeName)) {
			// Runs before the setter reads the old value, so the missing attribute is loaded first
			// and the change event compares against real data.
			EntityManagerImpl.processUnfetchedAttributeForSet(this, attributeName);
		}
	}

	public List _persistence_getRelationships() {
		// Stored and returned only; this class never builds or reads the list itself.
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
		// The type parameter is erased, so the cast does nothing at run time and the original
		// throwable propagates as is. At the call site T is inferred as RuntimeException, so no
		// checked exception has to be declared, and the RuntimeException return type lets callers
		// write throw rethrow(...).
		throw (T) thrown;
	}

}
