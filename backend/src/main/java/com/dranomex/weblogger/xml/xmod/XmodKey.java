/*
 * Immutable four-part key with value equality, fit for use as a hash map key because its hash
 * never changes after construction.
 */
package com.dranomex.weblogger.xml.xmod;

import java.util.Objects;

/**
 * Chiave di un dispositivo del catalogo xmod: fornitore, modello, versione e protocollo.
 * Usata come chiave della cache xmod e per confrontare i device configurati con quelli del catalogo.
 */
public final class XmodKey {
    private final String supplier;
    private final String model;
    private final String version;
    private final String protocol;

    public XmodKey(String supplier, String model, String version, String protocol) {
        this.supplier = supplier;
        this.model = model;
        this.version = version;
        this.protocol = protocol;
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

    public String getProtocol() {
        return protocol;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XmodKey)) {
            return false;
        }
        final XmodKey other = (XmodKey) obj;
        // Objects.equals lets any part be null, two nulls counting as equal; comparison is
        // case-sensitive, so "ABC" and "abc" make different keys.
        return Objects.equals(supplier, other.supplier) && Objects.equals(model, other.model)
                && Objects.equals(version, other.version) && Objects.equals(protocol, other.protocol);
    }

    @Override
    public int hashCode() {
        // Uses the same four parts as equals, so equal keys always hash alike.
        return Objects.hash(supplier, model, version, protocol);
    }

    @Override
    public String toString() {
        // Example: ("S","M","1.0","P") prints as "S M 1.0 (P)"; null parts print as null.
        return supplier + " " + model + " " + version + " (" + protocol + ")";
    }
}
