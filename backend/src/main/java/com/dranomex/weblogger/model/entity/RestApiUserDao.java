/*
 * Maps one row of the REST_API table to an account record and also implements the EclipseLink
 * interfaces that the persistence layer calls on it. Each public getter and setter routes through
 * a _persistence_get_/_persistence_set_ pair. The getter first checks whether the attribute is in
 * the current fetch group and lets EntityManagerImpl load it if not. The setter makes the same
 * check, reports old and new values to any registered PropertyChangeListener, and then writes the
 * field. Provider-owned state (primary key, cache key, session, fetch group, listener,
 * relationship info, href) is kept per instance, and part of it is cleared on cloning.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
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
@Table(name = "REST_API")
public class RestApiUserDao implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity,
        PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,
        PersistenceWeavedChangeTracking, PersistenceWeavedRest {

    private static final long serialVersionUID = 1L;
    /**
     * AUTO leaves the choice of id generator to the persistence provider, and the column is
     * declared non-null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "ID", nullable = false)
    private Integer id;

    /**
     * The unique and non-null constraints are column metadata used when the schema is generated
     * from the mapping.
     */
    @Column(name = "USERNAME", nullable = false, unique = true)
    private String username;

    @Column(name = "PASSWORD", nullable = false)
    private String password;

    @Column(name = "ENABLED", nullable = false)
    private boolean enabled;

    /**
     * This is the only nullable column. Its public accessors are getId_auth/setId_auth, while the
     * fetch checks and _persistence_get/_persistence_set use the field name auth_id.
     */
    @Column(name = "AUTH_ID", nullable = true)
    private Integer auth_id;

    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;

    /**
     * Because it is Java-transient, this flag is dropped on serialization and reads back as false.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    /**
     * @return the id
     */
    public Integer getId() {
        return this._persistence_get_id();
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this._persistence_set_id(id);
    }

    /**
     * Reads AUTH_ID through the same fetch check as the other getters, so it may return null when
     * no value is stored.
     */
    public Integer getId_auth() {
        return _persistence_get_auth_id();
    }

    public void setId_auth(Integer id_auth) {
        _persistence_set_auth_id(id_auth);
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return this._persistence_get_username();
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this._persistence_set_username(username);
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return this._persistence_get_password();
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this._persistence_set_password(password);
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return this._persistence_get_enabled();
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this._persistence_set_enabled(enabled);
    }

    /**
     * Runs on a copy made by _persistence_shallow_clone. It clears the listener, fetch group,
     * session and primary key so the copy shares none of that tracking state with the original.
     * The cache key, relationship info and href keep the copied references, and the method returns
     * this same instance.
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
        // Object.clone copies every field by reference. Since the class implements Cloneable,
        // CloneNotSupportedException is not expected here, and any throwable is passed on
        // unwrapped through rethrow.
        try {
            return super.clone();
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    @Override
    public Object _persistence_getId() {
        // Returns the provider-assigned primary key object. This is stored separately from the
        // mapped id field and is set only through _persistence_setId.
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
        // Builds a blank instance with the no-argument constructor; the original is not read.
        return new RestApiUserDao();
    }

    @Override
    public Object _persistence_get(String attribute) {
        // Names are matched by reference (==), so the caller must pass the interned literal. An
        // equal string built at run time matches nothing and yields null. The primitive enabled
        // comes back boxed as a Boolean.
        if (attribute == "password")
            return this.password;
        if (attribute == "auth_id")
            return this.auth_id;
        if (attribute == "id")
            return this.id;
        if (attribute == "enabled")
            return this.enabled;
        if (attribute == "username")
            return this.username;
        return null;
    }

    /**
     * Writes fields directly, with no fetch check and no change event. The value must have the
     * field's type: a null for enabled throws NullPointerException on unboxing, and a wrong type
     * throws ClassCastException. Unknown or non-interned names are ignored.
     */
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "password") {
            this.password = (java.lang.String) value;
            return;
        }
        if (attribute == "auth_id") {
            this.auth_id = (Integer) value;
            return;
        }
        if (attribute == "id") {
            this.id = (java.lang.Integer) value;
            return;
        }
        if (attribute == "enabled") {
            this.enabled = ((Boolean) value).booleanValue();
            return;
        }
        if (attribute == "username") {
            this.username = (java.lang.String) value;
            return;
        }
    }

    /**
     * The primary key, cache key and change listener are Java-transient provider state. They start
     * as null and are dropped on serialization.
     */
    protected transient Object _persistence_primaryKey;

    protected transient CacheKey _persistence_cacheKey;

    protected transient PropertyChangeListener _persistence_listener;

    /**
     * Return the 'password' attribute value.
     */
    public String _persistence_get_password() {
        _persistence_checkFetched("password");
        return password;
    }

    /**
     * Set the 'password' attribute value.
     */
    public void _persistence_set_password(String password) {
        // The fetch check comes first so that, on a partially loaded entity, the listener receives
        // the loaded old value rather than null. The field is written last because the event takes
        // this.password as its old value.
        _persistence_checkFetchedForSet("password");
        _persistence_propertyChange("password", this.password, password);
        this.password = password;
    }

    /**
     * Return the 'auth_id' attribute value.
     */
    public Integer _persistence_get_auth_id() {
        _persistence_checkFetched("auth_id");
        return auth_id;
    }

    /**
     * Set the 'auth_id' attribute value.
     */
    public void _persistence_set_auth_id(Integer auth_id) {
        _persistence_checkFetchedForSet("auth_id");
        // Same order as the password setter: fetch check, then an event with the current field as
        // the old value, then the write.
        _persistence_propertyChange("auth_id", this.auth_id, auth_id);
        this.auth_id = auth_id;
    }


    /**
     * Return the 'id' attribute value.
     */
    public Integer _persistence_get_id() {
        _persistence_checkFetched("id");
        return id;
    }

    /**
     * Set the 'id' attribute value.
     */
    public void _persistence_set_id(Integer id) {
        _persistence_checkFetchedForSet("id");
        // Changing id here only touches the mapped field; the separate _persistence_primaryKey is
        // left as it was.
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    /**
     * Return the 'enabled' attribute value.
     */
    public boolean _persistence_get_enabled() {
        _persistence_checkFetched("enabled");
        return enabled;
    }

    /**
     * Set the 'enabled' attribute value.
     */
    public void _persistence_set_enabled(boolean enabled) {
        _persistence_checkFetchedForSet("enabled");
        // Each new Boolean is a distinct reference, so the reference check in
        // _persistence_propertyChange never suppresses this event. Setting enabled to its current
        // value still notifies the listener.
        _persistence_propertyChange("enabled", new Boolean(this.enabled), new Boolean(enabled));
        this.enabled = enabled;
    }

    /**
     * Return the 'username' attribute value.
     */
    public String _persistence_get_username() {
        _persistence_checkFetched("username");
        return username;
    }

    /**
     * Set the 'username' attribute value.
     */
    public void _persistence_set_username(String username) {
        _persistence_checkFetchedForSet("username");
        _persistence_propertyChange("username", this.username, username);
        this.username = username;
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
        // Compares by reference, not equals. Passing the same object skips the event, but two
        // distinct Integer objects that both hold 1000 still fire it. With no listener registered,
        // no event object is created.
        if (this._persistence_listener != null && oldValue != newValue)
            this._persistence_listener.propertyChange(
                    new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }

    /**
     * Java-transient, so a deserialized instance has no session until _persistence_setSession is
     * called.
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
        // A null fetch group means the entity was loaded in full, so every name counts as fetched.
        // Otherwise, containsAttributeInternal decides membership.
        return this._persistence_fetchGroup == null
                || this._persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * Leaves the fetch group as it is; only _persistence_setFetchGroup(null) marks every attribute
     * as loaded again.
     */
    @Override
    public void _persistence_resetFetchGroup() {
        // Do nothing.
    }

    /**
     * Let the entity manager load the attribute if it is not part of the current fetch group.
     */
    public void _persistence_checkFetched(String name) {
        // Runs before each getter returns its field, so an attribute left out of a partial load is
        // handed to EntityManagerImpl before being read. On a fully loaded entity it does nothing.
        if (!_persistence_isAttributeFetched(name)) {
            EntityManagerImpl.processUnfetchedAttribute(this, name);
        }
    }

    /**
     * Check if attribute requires refresh before being set.
     * @see _persistence_checkFetched()
     */
    public void _persistence_checkFetchedForSet(String name) {
        // Uses the set-specific EntityManagerImpl entry point, and runs before the setter reads
        // the old value for its change event.
        if (!_persistence_isAttributeFetched(name)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, name);
        }
    }

    /**
     * Relationship info and href are held only as Java-transient references, with no logic of
     * their own in this class.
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
        // The cast to the type parameter T, inferred as RuntimeException at the call site, lets a
        // checked exception such as CloneNotSupportedException leave _persistence_shallow_clone
        // without a throws clause. The RuntimeException return value is never produced; it only
        // lets callers write throw rethrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    }

}
