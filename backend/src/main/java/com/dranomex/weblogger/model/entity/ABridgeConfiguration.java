/*
 * Maps a bridge's settings to JPA columns and implements the EclipseLink weaving interfaces, so
 * the entity tracks its own changes and its partial loading. Public getters and setters delegate
 * to the _persistence_get_/_persistence_set_ pairs. A read first checks that the attribute was
 * fetched. A write runs the same check, reports the old and new values to the change listener, and
 * only then assigns. EclipseLink attaches the listener, session, fetch group, cache key and
 * primary key through the interface setters, and reads or writes raw fields by name through
 * _persistence_get and _persistence_set, which skip both checks. A copy from
 * _persistence_shallow_clone shares every field value, lists included.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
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

/**
 * Base of the bridge configurations (EthernetBridgeConfiguration, SerialBridgeConfiguration),
 * kept in the table BRIDGES (one table for the whole hierarchy) and in the bridges.cfgd file.
 * A bridge has a generated id, a UUID, a description, the device and xmod it belongs to, its
 * flags (enabled, active, custom, template, event-activated with the activating event id), its
 * type and the socket pairs it binds (BRIDGES_BINDED_SOCKETS, BRIDGES_BINDED_COM_TO_SOCKETS).
 * Like the other entities here it carries the EclipseLink weaving state that the _persistence_
 * methods expose, and its subclasses extend that (SerialBridgeConfiguration overrides the
 * attribute accessors and calls these for the inherited attributes).
 */
@Entity
@Table(name = "BRIDGES")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class ABridgeConfiguration implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking, PersistenceWeavedRest {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Kind of bridge: a network one or one on a serial port.
	 */
	public static enum BridgeType {
		ETHERNET, SERIAL
	}

	/**
	 * The JPA provider fills this with a strategy of its own choosing when the entity is first
	 * persisted, so it is null on a new object until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Stored in column UUID; it is a separate Long from the generated id.
	 */
	@Column(name = "UUID")
	private Long UUID;

	private String description;

	private Integer deviceId;

	private Long xmodId;

	/**
	 * The primitive flags default to false on a new instance and can never be null, unlike the
	 * boxed fields around them.
	 */
	private boolean enabled;

	private boolean active;

	private boolean customBridge;

	private boolean templateBridge;

	private boolean eventActivated;

	private Long eventId;

	/**
	 * Stored by enum name, so renaming or removing ETHERNET or SERIAL breaks rows already in the
	 * table, while reordering the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private BridgeType bridgeType;

	/**
	 * Loaded eagerly with the bridge; each pair is a row of BRIDGES_BINDED_SOCKETS keyed by
	 * BRIDGE_ID. The list starts empty, so a new bridge has no pairs rather than null, though the
	 * setter accepts any list.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "BRIDGES_BINDED_SOCKETS", joinColumns = @JoinColumn(name = "BRIDGE_ID"))
	private List<SocketPair> socketsPairs = new ArrayList<SocketPair>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "BRIDGES_BINDED_COM_TO_SOCKETS", joinColumns = @JoinColumn(name = "BRIDGE_ID"))
	private List<Socket2ComPair> sockets2ComPairs = new ArrayList<Socket2ComPair>();

	/**
	 * The transient keyword keeps this state out of Java serialization, and JPA does not map
	 * transient fields, so none of it reaches the table.
	 */
	protected transient Object _persistence_primaryKey;
	protected transient CacheKey _persistence_cacheKey;
	protected transient PropertyChangeListener _persistence_listener;
	@Transient
	@XmlTransient
	protected FetchGroup _persistence_fetchGroup;
	protected transient boolean _persistence_shouldRefreshFetchGroup = false;
	protected transient Session _persistence_session;
	protected transient List _persistence_relationshipInfo;
	protected transient Link _persistence_href;

	public ABridgeConfiguration() {
		super();
	}

	/**
	 * Used by _persistence_new: builds an empty instance without running the subclass defaults.
	 */
	public ABridgeConfiguration(PersistenceObject original) {
		// original is never read, so this builds the same empty object as the no-argument
		// constructor.
		super();
	}

	/**
	 * Deep copy of the configuration; each subclass builds a copy of its own type.
	 */
	@Override
	public abstract ABridgeConfiguration clone();

	/**
	 * The public accessors go through the pairs below, so each read and write here passes the
	 * fetch check, and each write notifies the change listener.
	 */
	public Long getId() {
		return _persistence_get_id();
	}

	/**
	 * Changing id here does not touch _persistence_primaryKey, which only _persistence_setId
	 * changes.
	 */
	public void setId(Long id) {
		_persistence_set_id(id);
	}

	public Long getUUID() {
		return _persistence_get_UUID();
	}

	public void setUUID(Long UUID) {
		_persistence_set_UUID(UUID);
	}

	public String getDescription() {
		return _persistence_get_description();
	}

	public void setDescription(String description) {
		_persistence_set_description(description);
	}

	public Integer getDeviceId() {
		return _persistence_get_deviceId();
	}

	public void setDeviceId(Integer deviceId) {
		_persistence_set_deviceId(deviceId);
	}

	public Long getXmodId() {
		return _persistence_get_xmodId();
	}

	public void setXmodId(Long xmodId) {
		_persistence_set_xmodId(xmodId);
	}

	public boolean isEnabled() {
		return _persistence_get_enabled();
	}

	public void setEnabled(boolean enabled) {
		_persistence_set_enabled(enabled);
	}

	public boolean isActive() {
		return _persistence_get_active();
	}

	public void setActive(boolean active) {
		_persistence_set_active(active);
	}

	public boolean isCustomBridge() {
		return _persistence_get_customBridge();
	}

	public void setCustomBridge(boolean customBridge) {
		_persistence_set_customBridge(customBridge);
	}

	public boolean isTemplateBridge() {
		return _persistence_get_templateBridge();
	}

	public void setTemplateBridge(boolean templateBridge) {
		_persistence_set_templateBridge(templateBridge);
	}

	public boolean isEventActivated() {
		return _persistence_get_eventActivated();
	}

	public void setEventActivated(boolean eventActivated) {
		_persistence_set_eventActivated(eventActivated);
	}

	public Long getEventId() {
		return _persistence_get_eventId();
	}

	public void setEventId(Long eventId) {
		_persistence_set_eventId(eventId);
	}

	public BridgeType getBridgeType() {
		return _persistence_get_bridgeType();
	}

	public void setBridgeType(BridgeType bridgeType) {
		_persistence_set_bridgeType(bridgeType);
	}

	public List<SocketPair> getSocketsPairs() {
		return _persistence_get_socketsPairs();
	}

	public void setSocketsPairs(List<SocketPair> socketsPairs) {
		_persistence_set_socketsPairs(socketsPairs);
	}

	public List<Socket2ComPair> getSockets2ComPairs() {
		return _persistence_get_sockets2ComPairs();
	}

	public void setSockets2ComPairs(List<Socket2ComPair> sockets2ComPairs) {
		_persistence_set_sockets2ComPairs(sockets2ComPairs);
	}

	/**
	 * Runs on a fresh shallow copy: drops listener, fetch group, session and primary key so the
	 * copy is not tracked as the source.
	 */
	public Object _persistence_post_clone() {
		// Only these four are reset; the copy keeps the source's cache key, href, relationship
		// list and refresh flag.
		_persistence_listener = null;
		_persistence_fetchGroup = null;
		_persistence_session = null;
		_persistence_primaryKey = null;
		return this;
	}

	@Override
	public Object _persistence_shallow_clone() {
		try {
			// Object.clone works because the class implements Cloneable. It copies every field by
			// reference, so the source and the copy share the same socket lists.
			return super.clone();
		} catch (Throwable exception) {
			// Object.clone declares the checked CloneNotSupportedException. rethrow passes any
			// Throwable on unchanged and unwrapped, and the throw in front only tells the compiler
			// that this path ends.
			throw rethrow(exception);
		}
	}

	@Override
	public Object _persistence_getId() {
		// Returns the cached primary key set through _persistence_setId. It is kept apart from the
		// id attribute, so the two can differ until both are set.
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
	 * The class is abstract: a subclass that does not override this gets a new empty instance of
	 * its own class through its no-argument constructor.
	 */
	@Override
	public Object _persistence_new(PersistenceObject original) {
		try {
			// getDeclaredConstructor() with no types looks up the no-argument constructor. A
			// subclass without one, or whose constructor is not accessible or throws, ends in an
			// IllegalStateException that carries the reflective cause.
			return getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot instantiate " + getClass().getName(), e);
		}
	}

	/**
	 * Names are compared by reference, as the woven code does; any other name returns null.
	 */
	@Override
	public Object _persistence_get(String attributeName) {
		// Reads the field directly, skipping the fetch check, so an unfetched attribute comes back
		// as whatever the field holds. Example: a literal or interned "id" matches, but "i" + "d"
		// built at runtime is a different reference and falls through to null.
		if (attributeName == "id") {
			return id;
		}
		if (attributeName == "UUID") {
			return UUID;
		}
		if (attributeName == "description") {
			return description;
		}
		if (attributeName == "deviceId") {
			return deviceId;
		}
		if (attributeName == "xmodId") {
			return xmodId;
		}
		if (attributeName == "enabled") {
			return enabled;
		}
		if (attributeName == "active") {
			return active;
		}
		if (attributeName == "customBridge") {
			return customBridge;
		}
		if (attributeName == "templateBridge") {
			return templateBridge;
		}
		if (attributeName == "eventActivated") {
			return eventActivated;
		}
		if (attributeName == "eventId") {
			return eventId;
		}
		if (attributeName == "bridgeType") {
			return bridgeType;
		}
		if (attributeName == "socketsPairs") {
			return socketsPairs;
		}
		if (attributeName == "sockets2ComPairs") {
			return sockets2ComPairs;
		}
		return null;
	}

	@Override
	public void _persistence_set(String attributeName, Object value) {
		// Assigns the field directly, with no fetch check and no change event. The value is cast
		// to the field's type, so a wrong type throws ClassCastException, and a null for any of
		// the five boolean flags throws NullPointerException on unboxing. An unknown name changes
		// nothing.
		if (attributeName == "id") {
			id = (Long) value;
			return;
		}
		if (attributeName == "UUID") {
			UUID = (Long) value;
			return;
		}
		if (attributeName == "description") {
			description = (String) value;
			return;
		}
		if (attributeName == "deviceId") {
			deviceId = (Integer) value;
			return;
		}
		if (attributeName == "xmodId") {
			xmodId = (Long) value;
			return;
		}
		if (attributeName == "enabled") {
			enabled = (Boolean) value;
			return;
		}
		if (attributeName == "active") {
			active = (Boolean) value;
			return;
		}
		if (attributeName == "customBridge") {
			customBridge = (Boolean) value;
			return;
		}
		if (attributeName == "templateBridge") {
			templateBridge = (Boolean) value;
			return;
		}
		if (attributeName == "eventActivated") {
			eventActivated = (Boolean) value;
			return;
		}
		if (attributeName == "eventId") {
			eventId = (Long) value;
			return;
		}
		if (attributeName == "bridgeType") {
			bridgeType = (BridgeType) value;
			return;
		}
		if (attributeName == "socketsPairs") {
			// The cast is unchecked: only the List type is verified, never the element type.
			socketsPairs = (List<SocketPair>) value;
			return;
		}
		if (attributeName == "sockets2ComPairs") {
			sockets2ComPairs = (List<Socket2ComPair>) value;
			return;
		}
	}

	public Long _persistence_get_id() {
		// Runs before the field is read, so EclipseLink handles a missing attribute of a partly
		// loaded object before the value is returned.
		_persistence_checkFetched("id");
		return this.id;
	}

	public void _persistence_set_id(Long id) {
		_persistence_checkFetchedForSet("id");
		// Order matters: the fetch check runs first, then the event is built from the current
		// field value before it is overwritten, and only then is the field assigned. Swapping the
		// last two steps would report the new value as both old and new.
		_persistence_propertyChange("id", this.id, id);
		this.id = id;
	}

	public Long _persistence_get_UUID() {
		_persistence_checkFetched("UUID");
		return this.UUID;
	}

	public void _persistence_set_UUID(Long UUID) {
		_persistence_checkFetchedForSet("UUID");
		_persistence_propertyChange("UUID", this.UUID, UUID);
		this.UUID = UUID;
	}

	public String _persistence_get_description() {
		_persistence_checkFetched("description");
		return this.description;
	}

	public void _persistence_set_description(String description) {
		_persistence_checkFetchedForSet("description");
		_persistence_propertyChange("description", this.description, description);
		this.description = description;
	}

	public Integer _persistence_get_deviceId() {
		_persistence_checkFetched("deviceId");
		return this.deviceId;
	}

	public void _persistence_set_deviceId(Integer deviceId) {
		_persistence_checkFetchedForSet("deviceId");
		_persistence_propertyChange("deviceId", this.deviceId, deviceId);
		this.deviceId = deviceId;
	}

	public Long _persistence_get_xmodId() {
		_persistence_checkFetched("xmodId");
		return this.xmodId;
	}

	public void _persistence_set_xmodId(Long xmodId) {
		_persistence_checkFetchedForSet("xmodId");
		_persistence_propertyChange("xmodId", this.xmodId, xmodId);
		this.xmodId = xmodId;
	}

	public boolean _persistence_get_enabled() {
		_persistence_checkFetched("enabled");
		return this.enabled;
	}

	public void _persistence_set_enabled(boolean enabled) {
		_persistence_checkFetchedForSet("enabled");
		// Boolean.valueOf returns the shared TRUE or FALSE instance. Setting enabled to its
		// current value therefore passes the same reference twice and fires no event, while
		// changing true to false fires one.
		_persistence_propertyChange("enabled", Boolean.valueOf(this.enabled), Boolean.valueOf(enabled));
		this.enabled = enabled;
	}

	public boolean _persistence_get_active() {
		_persistence_checkFetched("active");
		return this.active;
	}

	public void _persistence_set_active(boolean active) {
		_persistence_checkFetchedForSet("active");
		_persistence_propertyChange("active", Boolean.valueOf(this.active), Boolean.valueOf(active));
		this.active = active;
	}

	public boolean _persistence_get_customBridge() {
		_persistence_checkFetched("customBridge");
		return this.customBridge;
	}

	public void _persistence_set_customBridge(boolean customBridge) {
		_persistence_checkFetchedForSet("customBridge");
		_persistence_propertyChange("customBridge", Boolean.valueOf(this.customBridge), Boolean.valueOf(customBridge));
		this.customBridge = customBridge;
	}

	public boolean _persistence_get_templateBridge() {
		_persistence_checkFetched("templateBridge");
		return this.templateBridge;
	}

	public void _persistence_set_templateBridge(boolean templateBridge) {
		_persistence_checkFetchedForSet("templateBridge");
		_persistence_propertyChange("templateBridge", Boolean.valueOf(this.templateBridge), Boolean.valueOf(templateBridge));
		this.templateBridge = templateBridge;
	}

	public boolean _persistence_get_eventActivated() {
		_persistence_checkFetched("eventActivated");
		return this.eventActivated;
	}

	public void _persistence_set_eventActivated(boolean eventActivated) {
		_persistence_checkFetchedForSet("eventActivated");
		_persistence_propertyChange("eventActivated", Boolean.valueOf(this.eventActivated), Boolean.valueOf(eventActivated));
		this.eventActivated = eventActivated;
	}

	public Long _persistence_get_eventId() {
		_persistence_checkFetched("eventId");
		return this.eventId;
	}

	public void _persistence_set_eventId(Long eventId) {
		_persistence_checkFetchedForSet("eventId");
		// Boxed values are compared by reference in _persistence_propertyChange. Setting eventId
		// to an equal Long held in a different object, for example 500 boxed separately, so
		// outside Long's small-value cache, still fires an event.
		_persistence_propertyChange("eventId", this.eventId, eventId);
		this.eventId = eventId;
	}

	public BridgeType _persistence_get_bridgeType() {
		_persistence_checkFetched("bridgeType");
		return this.bridgeType;
	}

	public void _persistence_set_bridgeType(BridgeType bridgeType) {
		_persistence_checkFetchedForSet("bridgeType");
		_persistence_propertyChange("bridgeType", this.bridgeType, bridgeType);
		this.bridgeType = bridgeType;
	}

	public List<SocketPair> _persistence_get_socketsPairs() {
		_persistence_checkFetched("socketsPairs");
		return this.socketsPairs;
	}

	public void _persistence_set_socketsPairs(List<SocketPair> socketsPairs) {
		_persistence_checkFetchedForSet("socketsPairs");
		_persistence_propertyChange("socketsPairs", this.socketsPairs, socketsPairs);
		// The new list replaces the old reference without a copy, so later changes to the caller's
		// list reach this entity too.
		this.socketsPairs = socketsPairs;
	}

	public List<Socket2ComPair> _persistence_get_sockets2ComPairs() {
		_persistence_checkFetched("sockets2ComPairs");
		return this.sockets2ComPairs;
	}

	public void _persistence_set_sockets2ComPairs(List<Socket2ComPair> sockets2ComPairs) {
		_persistence_checkFetchedForSet("sockets2ComPairs");
		_persistence_propertyChange("sockets2ComPairs", this.sockets2ComPairs, sockets2ComPairs);
		this.sockets2ComPairs = sockets2ComPairs;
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
	 * Fires only when a listener is set and the values are different references.
	 */
	public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
		// _persistence_listener starts null, so on a new object the setters fire nothing until a
		// listener is set.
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

	@Override
	public void _persistence_resetFetchGroup() {
	}

	/**
	 * A null fetch group means the whole object was loaded, so every attribute counts as fetched.
	 */
	@Override
	public boolean _persistence_isAttributeFetched(String attribute) {
		// Example: with a fetch group that holds only description, "description" counts as fetched
		// and "socketsPairs" does not, so getSocketsPairs goes through processUnfetchedAttribute
		// first.
		return (_persistence_fetchGroup == null) || _persistence_fetchGroup.containsAttributeInternal(attribute);
	}

	public void _persistence_checkFetched(String attribute) {
		if (!_persistence_isAttributeFetched(attribute)) {
			// Getters use this path and setters use the ForSet variant below, so EclipseLink
			// handles reads and writes of an unfetched attribute separately.
			EntityManagerImpl.processUnfetchedAttribute(this, attribute);
		}
	}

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

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed. At
		// run time the cast is erased, and the original Throwable, checked or not, is thrown as it
		// is.
		throw (T) exception;
	}
}
