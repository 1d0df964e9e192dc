/*
 * Describes one device's configuration as a JSON bean. The identity fields, id, manufacturer,
 * model and version, are final and set by the constructor, while description, alias and category
 * start null and are filled through setters. Unannotated fields are exposed through their public
 * getters under their own names.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"id", "manufacturer", "model", "version", "description", "alias", "category", "links"})
public class DeviceConfigData extends LinksData {
    @JsonProperty("id")
    private final int deviceId;
    // Stored as supplier but written under the key manufacturer; the rename also covers
    // getSupplier.
    @JsonProperty("manufacturer")
    private final String supplier;
    private final String model;
    // Left out of the JSON when null or an empty string, so a device without a version has no
    // version key at all.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String version;
    private String description;
    private String alias;
    private String category;

    public DeviceConfigData(int deviceId, String supplier, String model, String version) {
        this.deviceId = deviceId;
        this.supplier = supplier;
        this.model = model;
        this.version = version;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String value) {
        this.category = value;
    }
}
