/*
 * Maps rows of the ALARM_EVENTS table, keyed by ALARM_EVENT_ID, onto an entity holding two
 * descriptions, two Long keys, an on and an off timestamp, and a device block. Each of the eight
 * annotated getters and its setter delegates to a matching _persistence_get_ or _persistence_set_
 * method. That getter first checks the fetch group and passes an unloaded attribute to
 * EntityManagerImpl. That setter runs the same check, then reports the old and new value to any
 * attached PropertyChangeListener before storing. The remaining methods let EclipseLink read and
 * write fields by attribute name, create and clone instances, and keep per-instance state such as
 * primary key, cache key, session, fetch group, relationships and link.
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
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.annotations.ReadOnly;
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
 * ReadOnly marks the entity for EclipseLink as one whose changes are not written back, and
 * Cacheable(false) keeps its instances out of the shared second-level cache.
 */
@Entity
@ReadOnly
@Cacheable(false)
@Table(name = "ALARM_EVENTS")
public class AlarmEvents implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking,
        PersistenceWeavedRest {

    /**
     * The JPA mapping annotations sit on the getters, not on these fields. That gives property
     * access, so the persistence layer goes through the accessors, while _persistence_get and
     * _persistence_set touch the fields directly.
     */
    private String alarmDesc;
    private Long alarmEventId;
    private Long alarmPkOff;
    private Long alarmPkOn;
    private Date alarmTimestampOff;
    private Date alarmTimestampOn;
    private String deviceBlock;
    private String deviceDesc;
    /**
     * A fixed value keeps the serialized form compatible across builds as long as the number is
     * left unchanged.
     */
    static final long serialVersionUID = -8544021609836136026L;

    public AlarmEvents() {
    }

    @Column(name = "ALARM_DESC")
    public String getAlarmDesc() {
        // Routing through _persistence_get_alarmDesc makes every read pass the fetch-group check
        // first, so callers never see a field that was left unloaded.
        return _persistence_get_alarmDesc();
    }

    public void setAlarmDesc(String alarmDesc) {
        this._persistence_set_alarmDesc(alarmDesc);
    }

    /**
     * The identifier column is both unique and not nullable, so each row maps to exactly one
     * entity instance.
     */
    @Id
    @Column(name = "ALARM_EVENT_ID", unique = true, nullable = false)
    public Long getAlarmEventId() {
        return _persistence_get_alarmEventId();
    }

    public void setAlarmEventId(Long alarmEventId) {
        this._persistence_set_alarmEventId(alarmEventId);
    }

    @Column(name = "ALARM_PK_OFF")
    public Long getAlarmPkOff() {
        return _persistence_get_alarmPkOff();
    }

    public void setAlarmPkOff(Long alarmPkOff) {
        this._persistence_set_alarmPkOff(alarmPkOff);
    }

    @Column(name = "ALARM_PK_ON")
    public Long getAlarmPkOn() {
        return _persistence_get_alarmPkOn();
    }

    public void setAlarmPkOn(Long alarmPkOn) {
        this._persistence_set_alarmPkOn(alarmPkOn);
    }

    /**
     * TIMESTAMP keeps both the date and the time of day when the value is stored and loaded.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ALARM_TIMESTAMP_OFF")
    public Date getAlarmTimestampOff() {
        return _persistence_get_alarmTimestampOff();
    }

    public void setAlarmTimestampOff(Date alarmTimestampOff) {
        this._persistence_set_alarmTimestampOff(alarmTimestampOff);
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ALARM_TIMESTAMP_ON")
    public Date getAlarmTimestampOn() {
        return _persistence_get_alarmTimestampOn();
    }

    public void setAlarmTimestampOn(Date alarmTimestampOn) {
        this._persistence_set_alarmTimestampOn(alarmTimestampOn);
    }

    @Column(name = "DEVICE_BLOCK")
    public String getDeviceBlock() {
        return _persistence_get_deviceBlock();
    }

    public void setDeviceBlock(String deviceBlock) {
        this._persistence_set_deviceBlock(deviceBlock);
    }

    @Column(name = "DEVICE_DESC")
    public String getDeviceDesc() {
        return _persistence_get_deviceDesc();
    }

    public void setDeviceDesc(String deviceDesc) {
        this._persistence_set_deviceDesc(deviceDesc);
    }
     
	@Override
	public Object _persistence_getId() {
        // This key is held separately from alarmEventId and is set through _persistence_setId, so
        // the two can differ until the persistence layer assigns it.
        return this._persistence_primaryKey;
    }

	@Override
	public void _persistence_setId(Object id) {
        this._persistence_primaryKey = id;		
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
	public Object _persistence_get(String attributeName) {
		// Looks up a field by its attribute name for generic access; a name that matches none of
		// the eight attributes yields null.
		return attributeName == "alarmDesc"? this.alarmDesc: (attributeName == "alarmEventId"? this.alarmEventId: (attributeName == "alarmTimestampOff"? this.alarmTimestampOff: (attributeName == "alarmPkOff"? this.alarmPkOff: (attributeName == "deviceBlock"? this.deviceBlock: (attributeName == "alarmPkOn"? this.alarmPkOn: (attributeName == "alarmTimestampOn"? this.alarmTimestampOn: (attributeName == "deviceDesc"? this.deviceDesc: null)))))));
	}

	@Override
	public void _persistence_set(String attributeName, Object value) {
        // An unmatched name leaves every field untouched. A value of the wrong type, such as a
        // String for alarmEventId, fails with ClassCastException at the cast.
        if (attributeName == "alarmDesc") {
            this.alarmDesc = (String) value;
        }
        else if (attributeName == "alarmEventId") {
            this.alarmEventId = (Long) value;
        }
        else if (attributeName == "alarmTimestampOff") {
            this.alarmTimestampOff = (Date) value;
        }
        else if (attributeName == "alarmPkOff") {
            this.alarmPkOff = (Long) value;
        }
        else if (attributeName == "deviceBlock") {
            this.deviceBlock = (String) value;
        }
        else if (attributeName == "alarmPkOn") {
            this.alarmPkOn = (Long) value;
        }
        else if (attributeName == "alarmTimestampOn") {
            this.alarmTimestampOn = (Date) value;
        }
        else if (attributeName == "deviceDesc") {
            this.deviceDesc = (String) value;
        }		
	}

	@Override
	public Object _persistence_new(PersistenceObject factory) {
		// Creates a fresh, empty instance through the one-argument constructor; the factory
		// argument is not stored.
		return new AlarmEvents(factory);
	}

    public AlarmEvents(PersistenceObject owner){
    	
    }
    
	@Override
	public Object _persistence_shallow_clone() {
 
        try {
            // Object.clone copies every field by reference, so the clone shares the same Date
            // objects and also the listener, session and fetch group until _persistence_post_clone
            // runs.
            return super.clone();
        } catch (Throwable e) {
            // sneakyThrow itself throws and never returns; the throw keyword here only satisfies
            // the method's need to return or throw.
            throw sneakyThrow(e);
        }
	}

	public Object _persistence_post_clone() {
        // Meant to be called on the fresh copy. Clearing these detaches it from the source
        // object's listener, fetch group, session and key, so changes to the copy raise no events
        // on the original's listener.
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;		
	}
	
	public String _persistence_get_alarmDesc() {
		this._persistence_checkFetched("alarmDesc");
		return alarmDesc;
	}

	public void _persistence_set_alarmDesc(String alarmDesc) {
		// The check has to run before the old value is read, and the change event has to fire
		// before assignment so that this.alarmDesc still holds the previous value.
		this._persistence_checkFetchedForSet("alarmDesc");
		this._persistence_propertyChange("alarmDesc", this.alarmDesc, alarmDesc);
		this.alarmDesc = alarmDesc;
	}

	public Long _persistence_get_alarmEventId() {
		this._persistence_checkFetched("alarmEventId");
		return alarmEventId;
	}

	public void _persistence_set_alarmEventId(Long alarmEventId) {
		this._persistence_checkFetchedForSet("alarmEventId");
		this._persistence_propertyChange("alarmEventId", this.alarmEventId, alarmEventId);
		this.alarmEventId = alarmEventId;
	}

	public Date _persistence_get_alarmTimestampOff() {
		this._persistence_checkFetched("alarmTimestampOff");
		return alarmTimestampOff;
	}

	public void _persistence_set_alarmTimestampOff(Date alarmTimestampOff) {
		this._persistence_checkFetchedForSet("alarmTimestampOff");
		this._persistence_propertyChange("alarmTimestampOff", this.alarmTimestampOff, alarmTimestampOff);
		this.alarmTimestampOff = alarmTimestampOff;
	}

	public Long _persistence_get_alarmPkOff() {
		this._persistence_checkFetched("alarmPkOff");
		return alarmPkOff;
	}

	public void _persistence_set_alarmPkOff(Long alarmPkOff) {
		this._persistence_checkFetchedForSet("alarmPkOff");
		this._persistence_propertyChange("alarmPkOff", this.alarmPkOff, alarmPkOff);
		this.alarmPkOff = alarmPkOff;
	}

	public String _persistence_get_deviceBlock() {
		this._persistence_checkFetched("deviceBlock");
		return deviceBlock;
	}

	public void _persistence_set_deviceBlock(String deviceBlock) {
		this._persistence_checkFetchedForSet("deviceBlock");
		this._persistence_propertyChange("deviceBlock", this.deviceBlock, deviceBlock);
		this.deviceBlock = deviceBlock;
	}

	public Long _persistence_get_alarmPkOn() {
		this._persistence_checkFetched("alarmPkOn");
		return alarmPkOn;
	}

	public void _persistence_set_alarmPkOn(Long alarmPkOn) {
		this._persistence_checkFetchedForSet("alarmPkOn");
		this._persistence_propertyChange("alarmPkOn", this.alarmPkOn, alarmPkOn);
		this.alarmPkOn = alarmPkOn;
	}

	public Date _persistence_get_alarmTimestampOn() {
		this._persistence_checkFetched("alarmTimestampOn");
		return alarmTimestampOn;
	}

	public void _persistence_set_alarmTimestampOn(Date alarmTimestampOn) {
		this._persistence_checkFetchedForSet("alarmTimestampOn");
		this._persistence_propertyChange("alarmTimestampOn", this.alarmTimestampOn, alarmTimestampOn);
		this.alarmTimestampOn = alarmTimestampOn;
	}

	public String _persistence_get_deviceDesc() {
		this._persistence_checkFetched("deviceDesc");
		return deviceDesc;
	}

	public void _persistence_set_deviceDesc(String deviceDesc) {
		this._persistence_checkFetchedForSet("deviceDesc");
		this._persistence_propertyChange("deviceDesc", this.deviceDesc, deviceDesc);
		this.deviceDesc = deviceDesc;
	}

	@Override
	public PropertyChangeListener _persistence_getPropertyChangeListener() {
		return _persistence_listener;
	}

	@Override
	public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
		this._persistence_listener = listener;
	}

    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
        // The values are compared by reference. Passing the very same Long instance fires nothing,
        // while a new Long with an equal value still fires an event. With no listener attached, no
        // event is built.
        if (this._persistence_listener != null && oldValue != newValue) {
            this._persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }    
    
    /**
     * These transient fields hold state that exists only at runtime and are left out of Java
     * serialization.
     */
    protected transient Object _persistence_primaryKey;
    protected transient CacheKey _persistence_cacheKey;
    protected transient PropertyChangeListener _persistence_listener;
    /**
     * Not transient, so it stays in the Java serialized form, but XmlTransient keeps it out of
     * JAXB output.
     */
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    @Override
    public Session _persistence_getSession() {
        return this._persistence_session;
    }

    @Override
    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }
    
    protected transient Session _persistence_session;

	@Override
	public FetchGroup _persistence_getFetchGroup() {
        return this._persistence_fetchGroup;
	}

	@Override
	public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        this._persistence_fetchGroup = fetchGroup;
	}

	@Override
	public boolean _persistence_shouldRefreshFetchGroup() {
		return this._persistence_shouldRefreshFetchGroup;
	}

	@Override
	public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        this._persistence_shouldRefreshFetchGroup = shouldRefresh;
	}

	@Override
	public void _persistence_resetFetchGroup() {
		
	}

	@Override
	public boolean _persistence_isAttributeFetched(String attribute) {
		// A null fetch group counts every attribute as loaded. With a group holding only
		// alarmEventId, a request for deviceDesc returns false and triggers the unfetched path in
		// the accessors.
		return this._persistence_fetchGroup == null || this._persistence_fetchGroup.containsAttributeInternal(attribute);
	}

    public void _persistence_checkFetched(String attribute){
        if (! this._persistence_isAttributeFetched(attribute)){
            // Reached only for attributes outside the current fetch group; read handling is left
            // to EntityManagerImpl.
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }        
    }

    public void _persistence_checkFetchedForSet(String attribute){
        if (! this._persistence_isAttributeFetched(attribute)){
            // Setter counterpart of the check above; EntityManagerImpl handles the write case.
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }        
    }

	@Override
    public List _persistence_getRelationships() {
        return this._persistence_relationshipInfo;
    }
    
    @Override
    public void _persistence_setRelationships(List relationships) {
        this._persistence_relationshipInfo = relationships;
    }

    /**
     * Both this and _persistence_href are transient slots filled by the persistence layer through
     * their setters; nothing in this class reads them.
     */
    protected transient List _persistence_relationshipInfo;
    
    @Override
    public Link _persistence_getHref() {
        return this._persistence_href;
    }
    
    @Override
    public void _persistence_setHref(Link href) {
        this._persistence_href = href;
    }

    protected transient Link _persistence_href;    

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and never checked, so the original throwable, checked
        // or not, leaves unchanged even though the signature returns RuntimeException.
        throw (T) thrown;
    }

}
