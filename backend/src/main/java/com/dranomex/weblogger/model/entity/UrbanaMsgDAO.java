/*
 * A JPA entity for one service message: a service UUID, a topic, the message text, a creation
 * timestamp and a command flag, plus a database-generated id. Its public getters and setters never
 * touch the fields directly. They go through the _persistence_get_x and _persistence_set_x
 * methods, which first check with the fetch group that the attribute is loaded and, on a set, tell
 * the registered PropertyChangeListener the old and new value. The remaining methods implement
 * EclipseLink's tracking interfaces: they hold the session, cache key, primary key, fetch group
 * and REST link attached to the instance, and read or write the six mapped fields by name.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class UrbanaMsgDAO implements Serializable, java.lang.Cloneable, org.eclipse.persistence.internal.weaving.PersistenceWeaved, org.eclipse.persistence.internal.descriptors.PersistenceEntity, org.eclipse.persistence.internal.descriptors.PersistenceObject, org.eclipse.persistence.queries.FetchGroupTracker, org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups, org.eclipse.persistence.descriptors.changetracking.ChangeTracker, org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking, org.eclipse.persistence.internal.weaving.PersistenceWeavedRest  
{
    @Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Null on a new instance, and neither constructor sets it; the persistence provider fills it
	 * on persist using the AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;

	private UUID serviceUUID;
	private String topic;
	private String message;
	/**
	 * Stored as a full date-and-time timestamp, not only a date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date creationDate;
	private boolean isCommand;
   
    /**
     * The transient fields below hold state that EclipseLink attaches at runtime; they are not
     * mapped columns and Java serialization drops them.
     */
    protected transient java.lang.Object _persistence_primaryKey;

    protected transient org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_cacheKey;

    protected transient java.beans.PropertyChangeListener _persistence_listener;

    @Transient
    @javax.xml.bind.annotation.XmlTransient
    protected org.eclipse.persistence.queries.FetchGroup _persistence_fetchGroup;

    protected transient boolean _persistence_shouldRefreshFetchGroup;

    protected transient org.eclipse.persistence.sessions.Session _persistence_session;

    protected transient java.util.List _persistence_relationshipInfo;

    protected transient org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_href;
    
	/**
	 * JPA uses this no-argument constructor to instantiate rows, and _persistence_new calls it
	 * too; every field keeps its default value.
	 */
	public UrbanaMsgDAO() {
	}
	
	
	/**
	 * Assigns every field except id directly, skipping the tracked setters, so no change events
	 * fire; id stays null until the entity is persisted.
	 */
	public UrbanaMsgDAO(UUID serviceUUID, String topic, String message,
			Date creationDate, boolean isCommand) {
		super();
		this.serviceUUID = serviceUUID;
		this.topic = topic;
		this.message = message;
		this.creationDate = creationDate;
		this.isCommand = isCommand;
	}


	/**
	 * Each public accessor delegates to its _persistence_ counterpart, so reads pass the fetch
	 * check and writes reach the change listener; assigning fields directly here would hide
	 * changes from change tracking.
	 */
	public Long getId() {
		return this._persistence_get_id();
	}
	public void setId(Long id) {
		this._persistence_set_id(id);
	}
	public UUID getServiceUUID() {
		return this._persistence_get_serviceUUID();
	}
	/**
	 * Despite its name, this writes the serviceUUID attribute through the tracked setter.
	 */
	public void setServiceId(UUID serviceUUID) {
		this._persistence_set_serviceUUID(serviceUUID);
	}
	public String getTopic() {
		return this._persistence_get_topic();
	}
	public void setTopic(String topic) {
		this._persistence_set_topic(topic);
	}
	public String getMessage() {
		return this._persistence_get_message();
	}
	public void setMessage(String message) {
		this._persistence_set_message(message);
	}
	public Date getCreationDate() {
		return this._persistence_get_creationDate();
	}
	public void setCreationDate(Date creationDate) {
		this._persistence_set_creationDate(creationDate);
	}



	public boolean isCommand() {
		return this._persistence_get_isCommand();
	}



	public void setCommand(boolean isCommand) {
		this._persistence_set_isCommand(isCommand);
	}
	

	/**
	 * Applied to a shallow copy: it clears the listener, fetch group, session and primary key, so
	 * the copy neither reports changes to nor shares loading state with the original. The cache
	 * key, href and relationship list are kept, and the same instance is returned.
	 */
	public java.lang.Object _persistence_post_clone() {
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Copies the object field by field through Object.clone, which is allowed because the class
     * implements Cloneable; any Throwable passes through rethrow unchanged.
     */
    public java.lang.Object _persistence_shallow_clone() {
        try{
            return super.clone();
        } catch (java.lang.Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * EclipseLink's cached primary-key object, held apart from the id field and not derived from
     * it here.
     */
    public java.lang.Object _persistence_getId() {
        return this._persistence_primaryKey;
    }

    public void _persistence_setId(java.lang.Object id) {
        this._persistence_primaryKey = id;
    }

    public org.eclipse.persistence.internal.identitymaps.CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    public void _persistence_setCacheKey(org.eclipse.persistence.internal.identitymaps.CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    /**
     * Returns a fresh empty instance and ignores the parent argument.
     */
    public java.lang.Object _persistence_new(org.eclipse.persistence.internal.descriptors.PersistenceObject parent) {
        return new UrbanaMsgDAO();
    }

    /**
     * Reads a mapped field by attribute name with no fetch check, so an unfetched attribute comes
     * back as it is currently held. isCommand is returned boxed as a Boolean, and any unlisted
     * name returns null.
     */
    public java.lang.Object _persistence_get(java.lang.String name) {
       	if ((name == "isCommand")){
            return this.isCommand;
        }
        if ((name == "topic")){
            return this.topic;
        }
        if ((name == "id")){
            return this.id;
        }
        if ((name == "message")){
            return this.message;
        }
        if ((name == "creationDate")){
            return this.creationDate;
        }
        if ((name == "serviceUUID")){
            return this.serviceUUID;
        }
        return null;
    }

    /**
     * Writes a mapped field by name with no fetch check and no change event. A value of the wrong
     * type throws ClassCastException, a null for isCommand throws NullPointerException on
     * unboxing, and unknown names are ignored.
     */
    public void _persistence_set(java.lang.String name, java.lang.Object value) {
       	if ((name == "isCommand")){
            this.isCommand = (boolean)value;
            return;
        }
        if ((name == "topic")){
            this.topic = (java.lang.String)value;
            return;
        }
        if ((name == "id")){
            this.id = (java.lang.Long)value;
            return;
        }
        if ((name == "message")){
            this.message = (java.lang.String)value;
            return;
        }
        if ((name == "creationDate")){
            this.creationDate = (java.util.Date)value;
            return;
        }
        if ((name == "serviceUUID")){
            this.serviceUUID = (java.util.UUID)value;
            return;
        }
    }

    /**
     * Every _persistence_get_x follows this shape: make sure the attribute is loaded, then return
     * the field.
     */
    public boolean _persistence_get_isCommand() {
        this._persistence_checkFetched("isCommand");
        return this.isCommand;
    }

    /**
     * Every _persistence_set_x follows this shape: make sure the attribute is loaded, report the
     * old and new value, then assign. The event has to come before the assignment, while the field
     * still holds the old value. Here both values are boxed into new Boolean objects, which are
     * always distinct references, so the listener hears of every call even when the flag is
     * unchanged.
     */
    public void _persistence_set_isCommand(boolean isCommand) {
        this._persistence_checkFetchedForSet("isCommand");
        this._persistence_propertyChange("isCommand", new java.lang.Boolean(this.isCommand), new java.lang.Boolean(isCommand));
        this.isCommand = isCommand;
    }

    public java.lang.String _persistence_get_topic() {
        this._persistence_checkFetched("topic");
        return this.topic;
    }

    public void _persistence_set_topic(java.lang.String topic) {
        this._persistence_checkFetchedForSet("topic");
        this._persistence_propertyChange("topic", this.topic, topic);
        this.topic = topic;
    }

    
    public java.lang.Long _persistence_get_id() {
        this._persistence_checkFetched("id");
        return this.id;
    }

    public void _persistence_set_id(java.lang.Long id) {
        this._persistence_checkFetchedForSet("id");
        this._persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    public java.lang.String _persistence_get_message() {
        this._persistence_checkFetched("message");
        return this.message;
    }

    public void _persistence_set_message(java.lang.String message) {
        this._persistence_checkFetchedForSet("message");
        this._persistence_propertyChange("message", this.message, message);
        this.message = message;
    }

    public java.util.Date _persistence_get_creationDate() {
        this._persistence_checkFetched("creationDate");
        return this.creationDate;
    }

    public void _persistence_set_creationDate(java.util.Date creationDate) {
        this._persistence_checkFetchedForSet("creationDate");
        this._persistence_propertyChange("creationDate", this.creationDate, creationDate);
        this.creationDate = creationDate;
    }
    
    public java.util.UUID _persistence_get_serviceUUID() {
        this._persistence_checkFetched("serviceUUID");
        return this.serviceUUID;
    }

    public void _persistence_set_serviceUUID(java.util.UUID serviceUUID) {
        this._persistence_checkFetchedForSet("serviceUUID");
        this._persistence_propertyChange("serviceUUID", this.serviceUUID, serviceUUID);
        this.serviceUUID = serviceUUID;
    }

    public java.beans.PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    /**
     * Fires only when a listener is installed and the two values are different references. Equal
     * but distinct objects, such as two equal Strings, still fire; setting the same reference
     * again does not.
     */
    public void _persistence_propertyChange(java.lang.String property, java.lang.Object oldValue, java.lang.Object newValue) {
        if (this._persistence_listener != null && oldValue != newValue) {
            this._persistence_listener.propertyChange(new java.beans.PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    public org.eclipse.persistence.sessions.Session _persistence_getSession() {
        return this._persistence_session;
    }

    public void _persistence_setSession(org.eclipse.persistence.sessions.Session session) {
        this._persistence_session = session;
    }

    public org.eclipse.persistence.queries.FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(org.eclipse.persistence.queries.FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return this._persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
        this._persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
    }

    public void _persistence_resetFetchGroup() {
    }

    /**
     * A null fetch group means the whole entity was loaded, so every attribute counts as fetched;
     * otherwise only the attributes the group contains count.
     */
    public boolean _persistence_isAttributeFetched(java.lang.String attribute) {
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * When the attribute is not fetched, this entity and the attribute name go to EclipseLink's
     * EntityManagerImpl before the caller reads the field.
     */
    public void _persistence_checkFetched(java.lang.String attribute) {
        if (! _persistence_isAttributeFetched(attribute)) {
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttribute((org.eclipse.persistence.queries.FetchGroupTracker)this, attribute);
        }
    }

    /**
     * Same test as _persistence_checkFetched, but it calls the set-specific handler and runs
     * before a write.
     */
    public void _persistence_checkFetchedForSet(java.lang.String attribute) {
        if (! _persistence_isAttributeFetched(attribute)) {
            org.eclipse.persistence.internal.jpa.EntityManagerImpl.processUnfetchedAttributeForSet((org.eclipse.persistence.queries.FetchGroupTracker)this, attribute);
        }
    }
    
    public java.util.List _persistence_getRelationships() {
        return this._persistence_relationshipInfo;
    }

    public void _persistence_setRelationships(java.util.List relationships) {
        this._persistence_relationshipInfo = relationships;
    }

    public org.eclipse.persistence.internal.jpa.rs.metadata.model.Link _persistence_getHref() {
        return this._persistence_href;
    }

    public void _persistence_setHref(org.eclipse.persistence.internal.jpa.rs.metadata.model.Link link) {
        this._persistence_href = link;
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable, checked or not, is thrown
     * unchanged without a throws clause at the caller. The RuntimeException return type lets
     * callers write throw rethrow(e), which the compiler treats as ending the block; the method
     * never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
