/*
 * Maps one row of SYSTEM_PROPERTIES, a name and value pair with an optional description, keyed by
 * the name. The mapping annotations sit on the fields, so JPA uses field access. The public
 * getters and setters go through _persistence_get_ and _persistence_set_ methods, which run a
 * fetch-group check and, on set, report old and new values to any attached PropertyChangeListener
 * before assigning. The remaining members implement EclipseLink's entity, fetch-group,
 * change-tracking and REST interfaces, so the persistence layer can read and write fields by name,
 * clone the object and keep its key, cache key and session on it.
 */
package com.dranomex.weblogger.model.entity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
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

/**
 * The persistent class for the SYSTEM_PROPERTIES database table.
 *
 */
@Entity
@Table(name="SYSTEM_PROPERTIES")
public class SystemProperty implements Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker,PersistenceWeavedChangeTracking,
PersistenceWeavedRest{
    static final long serialVersionUID = 1754203038376648666L;

    // ----- Field names ----- //

    @Id
	private String name;

    @Column(name="VALUE", nullable=true)
	private String value;
    
    @Column(name="DESCRIPTION", nullable=true)
    private String description;


    /**
     * No-argument constructor used by JPA; all three fields start null.
     */
    public SystemProperty() {
    }
    
    /**
     * These constructors assign fields directly and raise no change event, which makes no
     * difference on a new instance because its listener is still null.
     */
    public SystemProperty(String name) {
        this.name = name;
    }

    public SystemProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    public SystemProperty(String name, String value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    /**
     * Public accessors route through the _persistence_ methods below, so a partially fetched
     * instance is checked before each read or write.
     */
    public String getName() {
        return this._persistence_get_name();
    }

    public void setName(String name) {
        this._persistence_set_name(name);
    }

    public String getValue() {
        return this._persistence_get_value();
    }

    public void setValue(String value) {
        this._persistence_set_value(value);
    }
    
    public String getDescription() {
        return this._persistence_get_description();
    }

    public void setDescription(String description) {
        this._persistence_set_description(description);
    }

   /**
    * Runs on a copy made by _persistence_shallow_clone. Clearing the listener, fetch group,
    * session and primary key detaches the copy from its source's tracking state and identity.
    * Returns the same instance.
    */
   public Object _persistence_post_clone() {
         _persistence_listener = null;
         this._persistence_fetchGroup = null;
         _persistence_session = null;
         this._persistence_primaryKey = null;
         return this;
    }
    /**
     * Copy through Object.clone, which works because the class is Cloneable; any Throwable escapes
     * unchanged through rethrow.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable _throwable) {
            throw rethrow(_throwable);
        }
    }
     /**
      * EclipseLink's own record of the primary key, kept apart from the name field; transient and
      * cleared on clone.
      */
     protected transient Object _persistence_primaryKey;
        public Object _persistence_getId() {
        return _persistence_primaryKey;
        }
        public void _persistence_setId(Object _persistence_primaryKey) {
        this._persistence_primaryKey = _persistence_primaryKey;
        }
        /**
         * Cache key assigned by the persistence layer; transient.
         */
        protected transient CacheKey _persistence_cacheKey;
        public CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
        }
        public void _persistence_setCacheKey(CacheKey _persistence_cacheKey) {
        this._persistence_cacheKey = _persistence_cacheKey;
        }
        /**
         * Factory that returns a fresh empty instance; the argument goes to a constructor that
         * does not read it.
         */
        public Object _persistence_new(PersistenceObject arg){
        return new SystemProperty(arg);
        }
        public SystemProperty(PersistenceObject obj){}
        /**
         * Reads a field by name with no fetch check and no event. Because of ==, only the
         * identical String instance matches, such as the same literal constant; any other name
         * yields null.
         */
        public Object _persistence_get(String arg){
           if(arg == "name") return name;
    	                   if(arg == "description") return description;
    	                   if(arg == "value") return value;
    	                   return null;
        }
        /**
         * Writes a field by name with no fetch check and no event. A value that is not a String
         * throws ClassCastException, and an unknown name is ignored.
         */
        public void _persistence_set(String fieldName, Object value){
                if(fieldName == "name"){
	                       this.name = (String)value;
	                       return;
	               }
	           if(fieldName == "description"){
	                       this.description = (String)value;
	                       return;
	               }
	           if(fieldName == "value"){
	                       this.value = (String)value;
	                       return;
	               }
	               return;
        }
        public  String _persistence_get_name(){
                 this._persistence_checkFetched("name");
                 return this.name;
        }
         /**
          * Changing the name changes the primary-key value held on the object. The listener is
          * told first, with the old name still in place, and then the field is set.
          */
         public void _persistence_set_name(String name){
                this._persistence_checkFetchedForSet("name");
                _persistence_propertyChange("name", this.name, name);
                this.name = name;
        }
       public  String _persistence_get_description(){
                 this._persistence_checkFetched("description");
                 return this.description;
        }
         public void _persistence_set_description(String description){
                this._persistence_checkFetchedForSet("description");
                _persistence_propertyChange("description", this.description, description);
                this.description = description;
        }
       public  String _persistence_get_value(){
                 this._persistence_checkFetched("value");
                 return this.value;
        }
         public void _persistence_set_value(String value){
                this._persistence_checkFetchedForSet("value");
                _persistence_propertyChange("value", this.value, value);
                this.value = value;
        }
        /**
         * Listener set through _persistence_setPropertyChangeListener; while it is null no events
         * are sent. It is transient and cleared on clone.
         */
        transient protected PropertyChangeListener _persistence_listener;
        public PropertyChangeListener _persistence_getPropertyChangeListener(){
        return this._persistence_listener;
        }
        public void _persistence_setPropertyChangeListener(PropertyChangeListener listener){
        this._persistence_listener = listener;
        }
        /**
         * Raises an event only when a listener is present and the old and new values are different
         * references. For example, replacing "a" with a separately built "a" still raises one,
         * while null to null raises none.
         */
        public void _persistence_propertyChange(String fieldName, Object oldValue, Object newValue){
        if(_persistence_listener != null){
        if(oldValue != newValue)
        _persistence_listener.propertyChange(new PropertyChangeEvent(this,fieldName,oldValue,newValue));
        }
        }
        /**
         * Session this instance is bound to; transient and cleared on clone.
         */
        protected transient Session _persistence_session;
        public Session _persistence_getSession() {
            return this._persistence_session;
        }
        public void _persistence_setSession(Session session) {
            this._persistence_session = session;
        }
        @XmlTransient
        @Transient
        protected FetchGroup _persistence_fetchGroup;
        /**
         * Transient flag, read only through _persistence_shouldRefreshFetchGroup.
         */
        protected transient boolean _persistence_shouldRefreshFetchGroup;
        public FetchGroup _persistence_getFetchGroup() {
            return this._persistence_fetchGroup;
        }
        public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
            this._persistence_fetchGroup = fetchGroup;
        }
        public boolean _persistence_shouldRefreshFetchGroup() {
           return this._persistence_shouldRefreshFetchGroup;
        }
        public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
            this._persistence_shouldRefreshFetchGroup = shouldRefresh;
        }
        public void _persistence_resetFetchGroup() {
             //nothing to do.
        }
        /**
         * True when there is no fetch group or the group contains the attribute; e.g. with a group
         * of {name}, asking for value gives false.
         */
        public boolean _persistence_isAttributeFetched(String attribute) {
            return this._persistence_fetchGroup == null || this._persistence_fetchGroup.containsAttributeInternal(attribute);
        }
        /**
         * An attribute outside the fetch group is handed with this entity to
         * EntityManagerImpl.processUnfetchedAttribute before the read goes ahead.
         */
        public void _persistence_checkFetched(String attribute) {
            if (!this._persistence_isAttributeFetched(attribute)) {
               EntityManagerImpl.processUnfetchedAttribute(this, attribute);
            }
        }
        /**
         * Setter counterpart that calls processUnfetchedAttributeForSet instead.
         */
        public  void _persistence_checkFetchedForSet(String attribute){
            if (!this._persistence_isAttributeFetched(attribute)) {
               EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
            }
        }
        /**
         * Relationship list held for the PersistenceWeavedRest interface; transient.
         */
        protected transient List _persistence_relationshipInfo;
        public List _persistence_getRelationships(){
            return this._persistence_relationshipInfo;
        }
        public void _persistence_setRelationships(List relationships){
            this._persistence_relationshipInfo = relationships;
        }
        /**
         * Link held for the same REST interface; transient.
         */
        protected transient Link _persistence_href;
        public Link _persistence_getHref(){
            return this._persistence_href;
        }
        public void _persistence_setHref(Link href){
             this._persistence_href =  href;
        }
    //PersistenceWeavedRest  methods end.
    @SuppressWarnings({ "unchecked", "unused" })
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        // The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown as
        // is; callers write throw rethrow(t), and the method never returns normally.
        throw (T)t;
    }

}
