/*
 * Holds the serial port settings (port name, baud rate, data bits, stop bits, parity) for a bridge
 * configuration entity built on ABridgeConfiguration. Public accessors go through
 * _persistence_get_/_persistence_set_ methods that run the inherited fetch checks before reading
 * or writing a field. Attribute access by name handles these five fields and passes any other name
 * up to ABridgeConfiguration. Copies are made by a Gson round trip, and the EclipseLink clone hook
 * clears inherited tracking state.
 */
package com.dranomex.weblogger.model.entity;

import com.google.gson.Gson;

import javax.persistence.Entity;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Entity
public class SerialBridgeConfiguration extends ABridgeConfiguration
        implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups {

    /**
     * The serial port name
     */
    protected String portName;

    /**
     * Baud rate
     */
    protected int baudRate;

    /**
     * Data bits
     */
    protected byte dataBits;

    /**
     * Stop bits
     */
    protected byte stopBits;

    /**
     * Serial parity
     */
    protected byte parity;

    /**
     * Fixed serialization version for this subclass.
     */
    static final long serialVersionUID = 232339112960374867L;

    /**
     * Default constructor
     */
    public SerialBridgeConfiguration() {

        super();
        // Runs after the superclass constructor, so every instance made this way reports SERIAL.
        setBridgeType(BridgeType.SERIAL);
    }

    /**
     * Get port name
     */
    public String getPortName() {
        return this._persistence_get_portName();
    }

    /**
     * Set port name
     */
    public void setPortName(String portName) {
        this._persistence_set_portName(portName);
    }

    /**
     * Get baud rate
     */
    public int getBaudRate() {

        return this._persistence_get_baudRate();
    }

    /**
     * Set baud rate
     */
    public void setBaudRate(int baudRate) {

        this._persistence_set_baudRate(baudRate);
    }

    /**
     * Get data bits
     */
    public byte getDataBits() {

        return this._persistence_get_dataBits();
    }

    /**
     * Set data bits
     */
    public void setDataBits(byte dataBits) {

        this._persistence_set_dataBits(dataBits);
    }

    /**
     * Get the stop bits
     */
    public byte getStopBits() {

        return this._persistence_get_stopBits();
    }

    /**
     * Set the stop bits
     */
    public void setStopBits(byte stopBits) {

        this._persistence_set_stopBits(stopBits);
    }

    /**
     * Get the parity
     */
    public byte getParity() {

        return this._persistence_get_parity();
    }

    /**
     * Set the parity
     */
    public void setParity(byte parity) {

        this._persistence_set_parity(parity);
    }

    @Override
    public ABridgeConfiguration clone() {

        // Deep-copies by writing this object to JSON with Gson and reading it back as a new
        // SerialBridgeConfiguration, so the copy holds fresh objects rather than shared
        // references. By default Gson skips static and transient fields, and it builds the result
        // through the no-argument constructor, so the type is set to SERIAL before the JSON values
        // are applied.
        Gson gson = new Gson();
        ABridgeConfiguration newSBC =
                (ABridgeConfiguration) gson.fromJson(gson.toJson(this), SerialBridgeConfiguration.class);

        return newSBC;
    }

    @Override
    public Object _persistence_post_clone() {
        // Lets ABridgeConfiguration clear its own state first, then clears the fetch group,
        // session and primary key, whose fields are declared outside this class.
        super._persistence_post_clone();

        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;

        return this;
    }

    @Override
    public Object _persistence_new(PersistenceObject original) {
        // The copy is built through the PersistenceObject constructor, which only forwards the
        // original to ABridgeConfiguration and does not call setBridgeType.
        return new SerialBridgeConfiguration(original);
    }

    /**
     * Constructor used by _persistence_new.
     */
    public SerialBridgeConfiguration(PersistenceObject original) {
        super(original);
    }

    @Override
    public Object _persistence_get(String attribute) {
        // Primitive fields come back boxed. Names not matched by reference here, including equal
        // non-interned strings, are resolved by ABridgeConfiguration.
        if (attribute == "baudRate")
            return this.baudRate;
        if (attribute == "stopBits")
            return this.stopBits;
        if (attribute == "parity")
            return this.parity;
        if (attribute == "dataBits")
            return this.dataBits;
        if (attribute == "portName")
            return this.portName;
        return super._persistence_get(attribute);
    }

    @Override
    public void _persistence_set(String attribute, Object value) {
        // Each primitive branch casts and then unboxes. A null value throws NullPointerException,
        // and for example an Integer passed for stopBits throws ClassCastException because a Byte
        // is required.
        if (attribute == "baudRate") {
            this.baudRate = ((java.lang.Integer) value).intValue();
            return;
        }
        if (attribute == "stopBits") {
            this.stopBits = ((java.lang.Byte) value).byteValue();
            return;
        }
        if (attribute == "parity") {
            this.parity = ((java.lang.Byte) value).byteValue();
            return;
        }
        if (attribute == "dataBits") {
            this.dataBits = ((java.lang.Byte) value).byteValue();
            return;
        }
        if (attribute == "portName") {
            this.portName = (java.lang.String) value;
            return;
        }
        super._persistence_set(attribute, value);
    }

    /**
     * Return the 'baudRate' attribute value.
     */
    public int _persistence_get_baudRate() {
        _persistence_checkFetched("baudRate");
        return baudRate;
    }

    /**
     * Set the 'baudRate' attribute value.
     */
    public void _persistence_set_baudRate(int baudRate) {
        // Like the other setters in this class, it runs the fetch check and then writes the field,
        // without sending a property change event.
        _persistence_checkFetchedForSet("baudRate");
        this.baudRate = baudRate;
    }

    /**
     * Return the 'stopBits' attribute value.
     */
    public byte _persistence_get_stopBits() {
        _persistence_checkFetched("stopBits");
        return stopBits;
    }

    /**
     * Set the 'stopBits' attribute value.
     */
    public void _persistence_set_stopBits(byte stopBits) {
        _persistence_checkFetchedForSet("stopBits");
        this.stopBits = stopBits;
    }

    /**
     * Return the 'parity' attribute value.
     */
    public byte _persistence_get_parity() {
        _persistence_checkFetched("parity");
        return parity;
    }

    /**
     * Set the 'parity' attribute value.
     */
    public void _persistence_set_parity(byte parity) {
        _persistence_checkFetchedForSet("parity");
        this.parity = parity;
    }

    /**
     * Return the 'dataBits' attribute value.
     */
    public byte _persistence_get_dataBits() {
        _persistence_checkFetched("dataBits");
        return dataBits;
    }

    /**
     * Set the 'dataBits' attribute value.
     */
    public void _persistence_set_dataBits(byte dataBits) {
        _persistence_checkFetchedForSet("dataBits");
        this.dataBits = dataBits;
    }

    /**
     * Return the 'portName' attribute value.
     */
    public String _persistence_get_portName() {
        // Returns null for a configuration that never had a port name set, since the field has no
        // default.
        _persistence_checkFetched("portName");
        return portName;
    }

    /**
     * Set the 'portName' attribute value.
     */
    public void _persistence_set_portName(String portName) {
        _persistence_checkFetchedForSet("portName");
        this.portName = portName;
    }

}
