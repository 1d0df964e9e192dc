/*
 * Stores one message record (service number, topic, message text, creation timestamp and a command
 * flag) as a JPA entity that also carries EclipseLink hooks for change tracking, partial fetching,
 * caching and REST links. Public getters and setters delegate to the
 * _persistence_get_/_persistence_set_ pairs. Those pairs first check the attribute against the
 * current fetch group. On a write they also report the old and new values to any attached listener
 * before the field changes. By contrast, _persistence_get and _persistence_set reach fields by
 * name and skip both steps, while the bookkeeping fields are filled in from outside through plain
 * setters.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
public class TeamviewerMsgDAO implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking, PersistenceWeavedRest {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Left null by both constructors; AUTO lets the JPA provider choose how the key is generated
	 * when the row is first stored.
	 */
	@Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    private Long id;
    
    private int serviceId;
    
    private String topic;
    
    private String message;

	/**
	 * TIMESTAMP keeps the time of day in the column as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;
    
    private boolean isCommand;

    /**
     * These Java-transient bookkeeping fields are dropped by serialization, so a deserialized copy
     * starts with no primary key, cache key, listener, session, relationships or href, and with
     * the refresh flag false.
     */
    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient PropertyChangeListener _persistence_listener;
    /**
     * Unlike its neighbours this field is not Java-transient: it is left out of the JPA mapping
     * and XML binding but still goes through Java serialization.
     */
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup = false;
    protected transient Session _persistence_session;
    protected transient List _persistence_relationshipInfo;
    protected transient Link _persistence_href;

    /**
     * JPA needs this no-argument constructor to instantiate the entity; _persistence_new uses it
     * too.
     */
    public TeamviewerMsgDAO() {
        super();
    }
    
    /**
     * Writes the fields directly, so no fetch check runs and no change event fires; id stays null
     * until one is generated.
     */
    public TeamviewerMsgDAO( 
    		 int serviceId,
    		 String topic,
    		 String message,
    		 Date creationDate,
    		 boolean isCommand
    		) {
    	this.serviceId=serviceId;
    	this.topic=topic;
    	this.message=message;
    	this.creationDate=creationDate;
    	this.isCommand=isCommand;
    }

	/**
	 * Every public accessor goes through its _persistence_ counterpart, so a read runs the
	 * fetch-group check and a write also reports a change event.
	 */
	public Long getId() {
		return _persistence_get_id();
	}

	public void setId(Long id) {
		_persistence_set_id(id);
	}
	    
	public int getServiceId() {
		return _persistence_get_serviceId();
	}

	public void setServiceId(int serviceId) {
		_persistence_set_serviceId(serviceId);
	}
	
	public String getTopic() {
		return _persistence_get_topic();
	}

	public void setTopic(String topic) {
		_persistence_set_topic(topic);
	}
	
	public String getMessage() {
		return _persistence_get_message();
	}

	public void setMessage(String message) {
		_persistence_set_message(message);
	}
		
	public Date getCreationDate() {
		return _persistence_get_creationDate();
	}

	public void setCreationDate(Date creationDate) {
		_persistence_set_creationDate(creationDate);
	}
	
	public boolean isCommand() {
		return _persistence_get_isCommand();
	}

	public void setCommand(boolean isCommand) {
		_persistence_set_isCommand(isCommand);
	}

	/**
	 * Meant for a copy made by _persistence_shallow_clone. Clearing the listener, fetch group,
	 * session and primary key stops the copy sharing tracking state with its source, while the
	 * cache key, relationships and href stay as copied.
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
		// Object.clone makes a field-by-field shallow copy, so the copy holds the same listener,
		// session and other references as the source.
		try {
            return super.clone();
        } catch (Throwable exception) {
            // rethrow passes any failure on unchanged, checked or not, without wrapping it.
            throw rethrow(exception);
        }
	}

	@Override
	public Object _persistence_getId() {
		return _persistence_primaryKey;
	}

	@Override
	public void _persistence_setId(Object id) {
		_persistence_primaryKey = id;
	}

	@Override
	public CacheKey _persistence_getCacheKey() {
		return _persistence_cacheKey;
	}

	@Override
	public void _persistence_setCacheKey(CacheKey cacheKey) {
		_persistence_cacheKey = cacheKey;
	}

	/**
	 * childObject is ignored; the result is always a blank instance from the no-argument
	 * constructor.
	 */
	@Override
	public Object _persistence_new(PersistenceObject childObject) {
		return new TeamviewerMsgDAO();
	}

	/**
	 * Names are compared with ==, so only a string that is the same instance as the literal
	 * (another literal or an interned string) matches; any other name, null included, returns
	 * null. Primitive fields come back boxed, e.g. serviceId 7 as Integer 7.
	 */
	@Override
	public Object _persistence_get(String attributeName) {
		if (attributeName == "isCommand") {
        	return isCommand;
        }
		if (attributeName == "topic") {
        	return topic;
        }
		if (attributeName == "id") {
        	return id;
        }
		if (attributeName == "serviceId") {
        	return serviceId;
        }
		if (attributeName == "message") {
        	return message;
        }
		if (attributeName == "creationDate") {
        	return creationDate;
        }
		return null;
	}

	/**
	 * Casts the value to the field's boxed type. A null for isCommand or serviceId fails on
	 * unboxing with NullPointerException, and a wrong type such as a Long for serviceId fails with
	 * ClassCastException. An unmatched name changes nothing.
	 */
	@Override
	public void _persistence_set(String attributeName, Object value) {
		if (attributeName == "isCommand") {
        	isCommand = (Boolean) value;
        	return;
        }
		if (attributeName == "topic") {
        	topic = (String) value;
        	return;
        }
		if (attributeName == "id") {
        	id = (Long) value;
        	return;
        }
		if (attributeName == "serviceId") {
        	serviceId = (Integer) value;
        	return;
        }
		if (attributeName == "message") {
        	message = (String) value;
        	return;
        }
		if (attributeName == "creationDate") {
        	creationDate = (Date) value;
        	return;
        }
	}
	
	public boolean _persistence_get_isCommand() {
        _persistence_checkFetched("isCommand");
        return this.isCommand;
    }

    /**
     * Both values are boxed into new Boolean objects, which are never the same reference, so with
     * a listener attached an event fires even when the flag keeps its value.
     */
    public void _persistence_set_isCommand(boolean isCommand) {
        _persistence_checkFetchedForSet("isCommand");
        _persistence_propertyChange("isCommand", new Boolean(this.isCommand), new Boolean(isCommand));
        this.isCommand = isCommand;
    }
    
	public String _persistence_get_topic() {
        _persistence_checkFetched("topic");
        return this.topic;
    }

    public void _persistence_set_topic(String topic) {
        _persistence_checkFetchedForSet("topic");
        // The event is sent before the assignment, so during the callback the field still holds
        // the old topic.
        _persistence_propertyChange("topic", this.topic, topic);
        this.topic = topic;
    }

	public Long _persistence_get_id() {
        _persistence_checkFetched("id");
        return this.id;
    }

    public void _persistence_set_id(Long id) {
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }
    
    public int _persistence_get_serviceId() {
        _persistence_checkFetched("serviceId");
        return this.serviceId;
    }

    public void _persistence_set_serviceId(int serviceId) {
        _persistence_checkFetchedForSet("serviceId");
        _persistence_propertyChange("serviceId", new Integer(this.serviceId), new Integer(serviceId));
        this.serviceId = serviceId;
    }

	public String _persistence_get_message() {
        _persistence_checkFetched("message");
        return this.message;
    }

    public void _persistence_set_message(String message) {
        _persistence_checkFetchedForSet("message");
        _persistence_propertyChange("message", this.message, message);
        this.message = message;
    }
    
	public Date _persistence_get_creationDate() {
        _persistence_checkFetched("creationDate");
        return this.creationDate;
    }

    public void _persistence_set_creationDate(Date creationDate) {
        _persistence_checkFetchedForSet("creationDate");
        _persistence_propertyChange("creationDate", this.creationDate, creationDate);
        this.creationDate = creationDate;
    }

	@Override
	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}

	@Override
	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		_persistence_listener = listener;
	}

	/**
	 * Uses reference inequality. Passing the very same String object for topic sends no event, but
	 * an equal string built separately still sends one. With no listener nothing is reported.
	 */
	public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
		if (_persistence_listener != null && (oldValue != newValue)) {
            _persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
	}

	@Override
	public Session _persistence_getSession() {
		return _persistence_session;
	}

	@Override
	public void _persistence_setSession(Session session) {
		_persistence_session = session;
	}

	@Override
	public FetchGroup _persistence_getFetchGroup() {
		return _persistence_fetchGroup;
	}

	@Override
	public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
		_persistence_fetchGroup = fetchGroup;
	}

	@Override
	public boolean _persistence_shouldRefreshFetchGroup() {
		return _persistence_shouldRefreshFetchGroup;
	}

	@Override
	public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
		_persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
	}

	/**
	 * Does nothing; the fetch group and refresh flag change only through their own setters.
	 */
	@Override
	public void _persistence_resetFetchGroup() {
	}

	/**
	 * A null fetch group means the whole object was loaded, so every attribute counts as fetched.
	 */
	@Override
	public boolean _persistence_isAttributeFetched(String attribute) {
		return (_persistence_fetchGroup == null) || _persistence_fetchGroup.containsAttributeInternal(attribute);
	}

	/**
	 * Hands this entity and the attribute name to EntityManagerImpl before the getter reads the
	 * field; it does nothing for an attribute that is already fetched.
	 */
	public void _persistence_checkFetched(String attribute) {
		if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
	}

	/**
	 * Same test as for reads, but it calls the write-specific EntityManagerImpl routine before the
	 * setter changes the field.
	 */
	public void _persistence_checkFetchedForSet(String attribute) {
		if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
	}

	@Override
	public List _persistence_getRelationships() {
		return _persistence_relationshipInfo;
	}

	@Override
	public void _persistence_setRelationships(List list) {
		_persistence_relationshipInfo = list;
	}

	@Override
	public Link _persistence_getHref() {
		return _persistence_href;
	}

	@Override
	public void _persistence_setHref(Link href) {
		_persistence_href = href;
	}

	/**
	 * At the call site T is inferred as RuntimeException, so a checked exception is thrown without
	 * being declared. The RuntimeException return type lets callers write throw rethrow(e), which
	 * ends the catch block in a throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T)exception;
    }
}
