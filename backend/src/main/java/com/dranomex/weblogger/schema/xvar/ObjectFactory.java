package com.dranomex.weblogger.schema.xvar;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.dranomex.weblogger.schema.xvar package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.schema.xvar
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ItemList }
     * 
     */
    public ItemList createItemList() {
        // @XmlRegistry lets a JAXB context built for this package find every bound class through
        // these methods. Each call returns a new instance with every field unset, and nothing is
        // shared between calls.
        return new ItemList();
    }

    /**
     * Create an instance of {@link Item }
     * 
     */
    public Item createItem() {
        return new Item();
    }

    /**
     * Create an instance of {@link XvarElement }
     * 
     */
    public XvarElement createXvarElement() {
        return new XvarElement();
    }

    /**
     * Create an instance of {@link CustomAlarms }
     * 
     */
    public CustomAlarms createCustomAlarms() {
        return new CustomAlarms();
    }

    /**
     * Create an instance of {@link CustomAlarm }
     * 
     */
    public CustomAlarm createCustomAlarm() {
        return new CustomAlarm();
    }

    /**
     * Create an instance of {@link Events }
     * 
     */
    public Events createEvents() {
        return new Events();
    }

    /**
     * Create an instance of {@link Event }
     * 
     */
    public Event createEvent() {
        return new Event();
    }

}
