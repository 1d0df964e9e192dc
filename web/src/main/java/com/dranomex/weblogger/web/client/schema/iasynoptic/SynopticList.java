package com.dranomex.weblogger.web.client.schema.iasynoptic;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access means JAXB reads and writes the synoptic field directly, bypassing getSynoptic and
 * its lazy creation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "synoptic"
})
@XmlRootElement(name = "synopticList")
public class SynopticList
    implements ToString
{

    // Stays null until getSynoptic is called or unmarshalling fills it, so every method below must
    // allow for null.
    protected List<Synoptic> synoptic;

    /**
     * Gets the value of the synoptic property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the synoptic property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSynoptic().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Synoptic }
     * 
     * 
     */
    public List<Synoptic> getSynoptic() {
        // A plain getter call turns null into an empty list. equals, hashCode and toString treat
        // null and empty alike, so this call changes none of them.
        if (synoptic == null) {
            synoptic = new ArrayList<Synoptic>();
        }
        return this.synoptic;
    }

    public boolean equals(Object object) {
        if (!(object instanceof SynopticList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SynopticList that = ((SynopticList) object);
        {
            List<Synoptic> lhsSynoptic;
            // Null and empty both collapse to null, so an untouched instance equals one whose list
            // was emptied. List equality also depends on element order.
            lhsSynoptic = (((this.synoptic == null)||this.synoptic.isEmpty())?null:this.getSynoptic());
            List<Synoptic> rhsSynoptic;
            rhsSynoptic = (((that.synoptic == null)||that.synoptic.isEmpty())?null:that.getSynoptic());
            if (lhsSynoptic!= null) {
                if (rhsSynoptic == null) {
                    return false;
                }
                if (!lhsSynoptic.equals(rhsSynoptic)) {
                    return false;
                }
            } else if (rhsSynoptic!= null) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        {
            // Null and empty lists both give 1 * 31 = 31, matching equals. A non-empty list adds
            // its own hash.
            currentHashCode *= 31;
            List<Synoptic> theSynoptic;
            theSynoptic = (((this.synoptic == null)||this.synoptic.isEmpty())?null:this.getSynoptic());
            if (theSynoptic!= null) {
                currentHashCode += theSynoptic.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Synoptic> theSynoptic;
            // An empty list prints as null, the same as an unset one.
            theSynoptic = (((this.synoptic == null)||this.synoptic.isEmpty())?null:this.getSynoptic());
            strategy.appendField(locator, this, "synoptic", buffer, theSynoptic);
        }
        return buffer;
    }

}
