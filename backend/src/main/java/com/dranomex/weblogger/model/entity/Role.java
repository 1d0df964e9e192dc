/*
 * Maps a named role that is linked many-to-many with Users, and carries the same EclipseLink hooks
 * as the other entities here. Public accessors delegate to _persistence_get_/_persistence_set_
 * pairs. Each of those first makes sure the attribute is loaded under the current fetch group, and
 * setters then report the old and new values to a registered PropertyChangeListener before
 * writing. Provider state (primary key, cache key, session, fetch group, listener, relationship
 * info, href) lives in per-instance fields, and four of them are cleared after a shallow clone.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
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
public class Role implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity,
        PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
        PersistenceWeavedChangeTracking, PersistenceWeavedRest {
    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY relies on the database column to generate the key on insert, so id stays null until
     * the row is written.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    /**
     * mappedBy makes this the inverse side: the join rows are written from the roles collection on
     * Users. Changing only this list is not written to the join table under standard JPA rules.
     */
    @ManyToMany(mappedBy = "roles")
    private List<Users> users;

    /**
     * @return the id
     */
    public Long getId() {
        return this._persistence_get_id();
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this._persistence_set_id(id);
    }

    /**
     * @return the name
     */
    public String getName() {
        return this._persistence_get_name();
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this._persistence_set_name(name);
    }

    /**
     * @return the users
     */
    public List<Users> getUsers() {
        // Returns the list reference held in the field, not a copy, so changes made through it act
        // on this entity's collection.
        return this._persistence_get_users();
    }

    /**
     * @param users the users to set
     */
    public void setUsers(List<Users> users) {
        this._persistence_set_users(users);
    }

    @Override
    public String toString() {
        // Goes through the fetch check, so printing a partially loaded role may first trigger a
        // load. It returns null when no name is set.
        return this._persistence_get_name();
    }

    /**
     * Clears the listener, fetch group, session and primary key on the copy so it does not share
     * them with the original. The cache key, relationship info and href stay as copied, and the
     * method returns this instance.
     */
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_shallow_clone() {
        try {
            // This is a field-by-field copy, so the clone and the original share the same users
            // list object. Any throwable goes out through rethrow.
            return super.clone();
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    @Override
    public Object _persistence_getId() {
        return this._persistence_primaryKey;
    }

    @Override
    public void _persistence_setId(Object oid) {
        this._persistence_primaryKey = oid;
    }

    @Override
    public CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    @Override
    public void _persistence_setCacheKey(CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    @Override
    public Object _persistence_new(PersistenceObject original) {
        // Returns an empty Role; the original argument is ignored.
        return new Role();
    }

    @Override
    public Object _persistence_get(String attribute) {
        // Matches by reference (==), so only the interned literal name matches. Any other string,
        // including an equal one built at run time, returns null.
        if (attribute == "name")
            return this.name;
        if (attribute == "id")
            return this.id;
        if (attribute == "users")
            return this.users;
        return null;
    }

    /**
     * Bypasses the fetch check and the change listener. A value of the wrong type throws
     * ClassCastException, and unknown names are ignored.
     */
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "name") {
            this.name = (java.lang.String) value;
            return;
        }
        if (attribute == "id") {
            this.id = (java.lang.Long) value;
            return;
        }
        if (attribute == "users") {
            // The raw List cast does not check element types, so a list holding non-Users objects
            // is accepted here and fails only when an element is read as Users.
            this.users = (java.util.List) value;
            return;
        }
    }

    /**
     * Java-transient provider state that starts as null and is lost on serialization.
     */
    protected transient Object _persistence_primaryKey;

    protected transient CacheKey _persistence_cacheKey;

    protected transient PropertyChangeListener _persistence_listener;

    /**
     * Return the 'name' attribute value.
     */
    public String _persistence_get_name() {
        _persistence_checkFetched("name");
        return name;
    }

    /**
     * Set the 'name' attribute value.
     */
    public void _persistence_set_name(String name) {
        // The fetch check runs before the event so the listener's old value is the loaded name.
        // The field is assigned last because the event reads it as the old value.
        _persistence_checkFetchedForSet("name");
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }

    /**
     * Return the 'id' attribute value.
     */
    public Long _persistence_get_id() {
        _persistence_checkFetched("id");
        return id;
    }

    /**
     * Set the 'id' attribute value.
     */
    public void _persistence_set_id(Long id) {
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    /**
     * Return the 'users' attribute value.
     */
    public List _persistence_get_users() {
        // Same fetch check as the scalar getters, so on a partial load the users collection is
        // handed to EntityManagerImpl before it is returned.
        _persistence_checkFetched("users");
        return users;
    }

    /**
     * Set the 'users' attribute value.
     */
    public void _persistence_set_users(List users) {
        _persistence_checkFetchedForSet("users");
        // Replacing the list with the same list object sends no event, because
        // _persistence_propertyChange compares references. Adding to or removing from the existing
        // list does not pass through this setter.
        _persistence_propertyChange("users", this.users, users);
        this.users = users;
    }

    @Override
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    @Override
    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    public void _persistence_propertyChange(String propertyName, Object oldValue, Object newValue) {
        // The event fires only when a listener is set and the two values are different references.
        // For example, two separately built String objects with the same text count as different.
        if (this._persistence_listener != null && oldValue != newValue)
            this._persistence_listener.propertyChange(
                    new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }

    /**
     * Java-transient, so a deserialized Role has no session until one is set.
     */
    protected transient Session _persistence_session;

    /**
     * Return the session appropriate to the entity type of this bean.
     */
    @Override
    public Session _persistence_getSession() {
        return this._persistence_session;
    }

    /**
     * Set the single entity session to be used.
     */
    @Override
    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }

    /**
     * Excluded from the table mapping and from XML by the annotations, but not Java-transient, so
     * it is still included in serialization.
     */
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;

    @Override
    public FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }

    /**
     * Set the fetchgroup.
     */
    @Override
    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
    }

    /**
     * Java-transient and false by default.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    @Override
    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    @Override
    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
        this._persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
    }

    @Override
    public boolean _persistence_isAttributeFetched(String attribute) {
        // A null fetch group means everything is loaded. Otherwise, an attribute counts as fetched
        // only if containsAttributeInternal reports it.
        return this._persistence_fetchGroup == null
                || this._persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * Leaves the current fetch group untouched.
     */
    @Override
    public void _persistence_resetFetchGroup() {
        // Do nothing.
    }

    /**
     * Let the entity manager load the attribute if it is not part of the current fetch group.
     */
    public void _persistence_checkFetched(String name) {
        // Runs before every getter returns its field, and does nothing once the attribute is
        // loaded.
        if (!_persistence_isAttributeFetched(name)) {
            EntityManagerImpl.processUnfetchedAttribute(this, name);
        }
    }

    /**
     * Check if attribute requires refresh before being set.
     * @see _persistence_checkFetched()
     */
    public void _persistence_checkFetchedForSet(String name) {
        // Runs before the setter captures its old value, using the set-specific EntityManagerImpl
        // entry point.
        if (!_persistence_isAttributeFetched(name)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, name);
        }
    }

    /**
     * The relationship info list and href link are held here without logic, and
     * _persistence_post_clone does not reset them.
     */
    public List _persistence_getRelationships() {
        return _persistence_relationshipInfo;
    }


    public void _persistence_setRelationships(List relationships) {
        _persistence_relationshipInfo = relationships;
    }

    protected transient List _persistence_relationshipInfo;

    public Link _persistence_getHref() {
        return _persistence_href;
    }

    public void _persistence_setHref(Link href) {
        _persistence_href = href;
    }

    protected transient Link _persistence_href;

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T, inferred as RuntimeException by the caller, lets a checked
        // exception leave without being declared. The declared return type only lets the caller
        // write throw rethrow(e).
        throw (T) thrown;
    }
}
