/*
 * Maps one row of the PERSISTENT_LOGINS table: a series string as the primary key, plus a
 * username, a token and a last-used timestamp, all in NOT NULL columns. The public accessors
 * delegate to _persistence_get_ and _persistence_set_ methods. These test the attribute against
 * the current fetch group and, on writes, pass the old and new value to any attached
 * PropertyChangeListener before storing. Session-bound state lives in transient fields set through
 * paired accessors. Cloning copies every field and then clears the listener, fetch group, session
 * and primary key.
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
 * The persistent class for the PERSISTENT_LOGINS database table.
 * 
 */
@Entity
@Table(name="PERSISTENT_LOGINS")

public class PersistentLogins implements Serializable, Cloneable,
				PersistenceWeaved, PersistenceEntity, PersistenceObject,
				FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
				PersistenceWeavedChangeTracking, PersistenceWeavedRest
{
	/**
	 * Package-private rather than private; Java serialization still uses it because it is a static
	 * final long.
	 */
	static final long serialVersionUID = -2595744190409595215L;

	private String series;

	private String username;

	private String token;

	private java.util.Date lastUsed;

	public PersistentLogins() {
	}

	/**
	 * The annotations sit on the getters, so JPA uses property access here and reads and writes
	 * through these accessors.
	 */
	@Id
	@Column(name="SERIES", unique=true, nullable=false)
	public String getSeries() {
		return this._persistence_get_series();
	}
	public void setSeries(String series) {
		this._persistence_set_series(series);
	}

	@Column(name="USERNAME", nullable=false)
	public String getUsername() {
		return this._persistence_get_username();
	}
	public void setUsername(String username) {
		this._persistence_set_username(username);
	}

	@Column(name="TOKEN", nullable=false)
	public String getToken() {
		return this._persistence_get_token();
	}
	public void setToken(String token) {
		this._persistence_set_token(token);
	}

	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="LAST_USED", nullable=false)
	public java.util.Date getLastUsed() {
		return this._persistence_get_lastUsed();
	}
	public void setLastUsed(java.util.Date lastUsed) {
		this._persistence_set_lastUsed(lastUsed);
	}
	/**
	 * Clears the listener, fetch group, session and primary key on this instance in place and
	 * returns the same object; the cache key, relationship list and href keep their values.
	 */
	public Object _persistence_post_clone() {
		this._persistence_listener = null;
		this._persistence_fetchGroup = null;
		this._persistence_session = null;
		this._persistence_primaryKey = null;
		return this;
	}
	/**
	 * Field-by-field copy through Object.clone, allowed because the class implements Cloneable.
	 * Any Throwable is rethrown unchanged through sneakyThrow, so a checked
	 * CloneNotSupportedException escapes without being declared.
	 */
	public Object _persistence_shallow_clone() {
		try {
			return super.clone();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	/**
	 * Identity value held for the persistence layer, separate from the series field;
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
	 * Builds an empty instance; the argument goes to a constructor that ignores it, so none of its
	 * state is copied.
	 */
	public Object _persistence_new(PersistenceObject clone) {
		return new PersistentLogins(clone);
	}
	public PersistentLogins(PersistenceObject clone) {
	}

	/**
	 * Raw field read that skips the fetch check. Names are compared with ==, so only the same
	 * String instance as the literal matches; any other name, or null, returns null.
	 */
	public Object _persistence_get(String propertyName) {
		if (propertyName == "lastUsed") {
			return this.lastUsed;
		}
		if (propertyName == "series") {
			return this.series;
		}
		if (propertyName == "token") {
			return this.token;
		}
		if (propertyName == "username") {
			return this.username;
		}
		return null;
	}
	/**
	 * Raw field write with no fetch check and no change event. An unknown name is ignored, and a
	 * value of the wrong type throws ClassCastException.
	 */
	public void _persistence_set(String propertyName, Object value) {
		if (propertyName == "lastUsed") {
			this.lastUsed = (Date) value;
			return;
		}
		if (propertyName == "series") {
			this.series = (String) value;
			return;
		}
		if (propertyName == "token") {
			this.token = (String) value;
			return;
		}
		if (propertyName == "username") {
			this.username = (String) value;
			return;
		}
	}
	/**
	 * The fetch check comes before the read, so an unfetched attribute reaches EntityManagerImpl
	 * first; every attribute getter below follows the same pattern.
	 */
	public Date _persistence_get_lastUsed() {
		_persistence_checkFetched("lastUsed");
		return lastUsed;
	}
	/**
	 * The fetch check, then the event carrying the still-unchanged old value, then the assignment.
	 * Reversing the last two would report the new value as the old one.
	 */
	public void _persistence_set_lastUsed(Date lastUsed) {
		_persistence_checkFetchedForSet("lastUsed");
		_persistence_propertyChange("lastUsed", this.lastUsed, lastUsed);
		this.lastUsed = lastUsed;
	}
	public String _persistence_get_series() {
		_persistence_checkFetched("series");
		return series;
	}
	public void _persistence_set_series(String series) {
		_persistence_checkFetchedForSet("series");
		_persistence_propertyChange("series", this.series, series);
		this.series = series;
	}
	public String _persistence_get_token() {
		_persistence_checkFetched("token");
		return token;
	}
	public void _persistence_set_token(String token) {
		_persistence_checkFetchedForSet("token");
		_persistence_propertyChange("token", this.token, token);
		this.token = token;
	}
	public String _persistence_get_username() {
		_persistence_checkFetched("username");
		return username;
	}
	public void _persistence_set_username(String username) {
		_persistence_checkFetchedForSet("username");
		_persistence_propertyChange("username", this.username, username);
		this.username = username;
	}
	/**
	 * While this is null, every setter assigns silently, since _persistence_propertyChange needs a
	 * listener to fire.
	 */
	transient protected PropertyChangeListener _persistence_listener;
	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return this._persistence_listener;
	}
	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		this._persistence_listener = listener;
	}
	/**
	 * Fires only with a listener attached and when old and new are different references. Two equal
	 * but distinct String objects, for example, still produce an event.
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
	 * With no fetch group, every attribute counts as fetched; otherwise membership in the group's
	 * internal attribute list decides.
	 */
	public boolean _persistence_isAttributeFetched(String name) {
		return (this._persistence_fetchGroup == null) || this._persistence_fetchGroup.containsAttributeInternal(name);
	}
	/**
	 * Only an attribute missing from the fetch group triggers
	 * EntityManagerImpl.processUnfetchedAttribute.
	 */
	public void _persistence_checkFetched(String name) {
		if (!_persistence_isAttributeFetched(name)) {
			EntityManagerImpl.processUnfetchedAttribute((FetchGroupTracker) this, name);
		}
	}
	/**
	 * Write-side variant, routed to processUnfetchedAttributeForSet so a write to an unfetched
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
		// T is erased, so the cast checks nothing and the original throwable propagates as is; the
		// declared return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
