package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry to instantiate the classes of this package while unmarshalling. Every
 * create method returns a new, empty object: reference fields are null, int fields are 0, and no
 * required value is set.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.web.client.schema.iasynoptic
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SynopticList }
     * 
     */
    public SynopticList createSynopticList() {
        // A new instance is made on every call, and nothing is cached or shared between callers.
        return new SynopticList();
    }

    /**
     * Create an instance of {@link Synoptic }
     * 
     */
    public Synoptic createSynoptic() {
        return new Synoptic();
    }

    /**
     * Create an instance of {@link WindowSize }
     * 
     */
    public WindowSize createWindowSize() {
        return new WindowSize();
    }

    /**
     * Create an instance of {@link Background }
     * 
     */
    public Background createBackground() {
        return new Background();
    }

    /**
     * Create an instance of {@link GridSize }
     * 
     */
    public GridSize createGridSize() {
        return new GridSize();
    }

    /**
     * Create an instance of {@link Data }
     * 
     */
    public Data createData() {
        return new Data();
    }

    /**
     * Create an instance of {@link Panel }
     * 
     */
    public Panel createPanel() {
        return new Panel();
    }

    /**
     * Create an instance of {@link Display }
     * 
     */
    public Display createDisplay() {
        return new Display();
    }

    /**
     * Create an instance of {@link LampConfig }
     * 
     */
    public LampConfig createLampConfig() {
        return new LampConfig();
    }

    /**
     * Create an instance of {@link ButtonConfig }
     * 
     */
    public ButtonConfig createButtonConfig() {
        return new ButtonConfig();
    }

}
