/*
 * Holds five optional integer XML attributes for a microphone recording setup, which JAXB reads
 * and writes straight through the fields because of field access. The getters turn an unset
 * attribute into a fixed default. equals, hashCode and the toString path instead read a null field
 * as 0, so those three agree with each other but not with the getters. toString builds its text
 * with the jaxb2-commons JAXBToStringStrategy through append and appendFields, passing no locator.
 * No state exists beyond the five fields, and no call order is required.
 */
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for micConfig complex type.
 * 
 * <p>Every attribute is optional; the getters fall back to a default
 * (44100, 16, 1, 60 and 500) when the attribute is not set.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "micConfig")
public class MicConfig implements ToString {

    /**
     * Each field is a nullable Integer, so an attribute missing from the XML stays null after
     * unmarshalling and is left out when marshalling; only the getters supply defaults.
     */
    @XmlAttribute(name = "sampleRate")
    protected Integer sampleRate;
    @XmlAttribute(name = "sampleSizeInBits")
    protected Integer sampleSizeInBits;
    @XmlAttribute(name = "channels")
    protected Integer channels;
    @XmlAttribute(name = "maxRecSeconds")
    protected Integer maxRecSeconds;
    @XmlAttribute(name = "maxOccupiedSpaceOnHDinMB")
    protected Integer maxOccupiedSpaceOnHDinMB;

    /**
     * Gets the value of the sampleRate property.
     * 
     */
    public int getSampleRate() {
        // The null test picks the default; a stored value, including 0 or a negative number, is
        // unboxed and returned with no range check.
        if (sampleRate == null) {
            return  44100;
        } else {
            return sampleRate;
        }
    }

    /**
     * Sets the value of the sampleRate property.
     * 
     */
    public void setSampleRate(Integer value) {
        // Passing null clears the attribute again, so the getter falls back to its default and the
        // attribute is omitted from the XML output.
        this.sampleRate = value;
    }

    /**
     * Gets the value of the sampleSizeInBits property.
     * 
     */
    public int getSampleSizeInBits() {
        if (sampleSizeInBits == null) {
            return  16;
        } else {
            return sampleSizeInBits;
        }
    }

    /**
     * Sets the value of the sampleSizeInBits property.
     * 
     */
    public void setSampleSizeInBits(Integer value) {
        this.sampleSizeInBits = value;
    }

    /**
     * Gets the value of the channels property.
     * 
     */
    public int getChannels() {
        if (channels == null) {
            return  1;
        } else {
            return channels;
        }
    }

    /**
     * Sets the value of the channels property.
     * 
     */
    public void setChannels(Integer value) {
        this.channels = value;
    }

    /**
     * Gets the value of the maxRecSeconds property.
     * 
     */
    public int getMaxRecSeconds() {
        if (maxRecSeconds == null) {
            return  60;
        } else {
            return maxRecSeconds;
        }
    }

    /**
     * Sets the value of the maxRecSeconds property.
     * 
     */
    public void setMaxRecSeconds(Integer value) {
        this.maxRecSeconds = value;
    }

    /**
     * Gets the value of the maxOccupiedSpaceOnHDinMB property.
     * 
     */
    public int getMaxOccupiedSpaceOnHDinMB() {
        if (maxOccupiedSpaceOnHDinMB == null) {
            return  500;
        } else {
            return maxOccupiedSpaceOnHDinMB;
        }
    }

    /**
     * Sets the value of the maxOccupiedSpaceOnHDinMB property.
     * 
     */
    public void setMaxOccupiedSpaceOnHDinMB(Integer value) {
        this.maxOccupiedSpaceOnHDinMB = value;
    }

    /**
     * The instanceof test returns false for null and lets subclass instances through; the identity
     * shortcut comes only after it. Each field is then compared as an int, with null read as 0
     * rather than as the getter's default.
     */
    public boolean equals(Object object) {
        if (!(object instanceof MicConfig)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final MicConfig that = ((MicConfig) object);
        {
            int lhsSampleRate;
            // The null check must come before the getter, because the getter would turn null into
            // 44100 instead of 0. As a result, an object whose sampleRate was set to 44100 is not
            // equal to one whose sampleRate was never set (44100 vs 0), while one explicitly set
            // to 0 equals an unset one.
            lhsSampleRate = (((this.sampleRate!= null)?this.getSampleRate(): 0));
            int rhsSampleRate;
            rhsSampleRate = (((that.sampleRate!= null)?that.getSampleRate(): 0));
            if (lhsSampleRate != rhsSampleRate) {
                return false;
            }
        }
        {
            int lhsSampleSizeInBits;
            lhsSampleSizeInBits = (((this.sampleSizeInBits!= null)?this.getSampleSizeInBits(): 0));
            int rhsSampleSizeInBits;
            rhsSampleSizeInBits = (((that.sampleSizeInBits!= null)?that.getSampleSizeInBits(): 0));
            if (lhsSampleSizeInBits != rhsSampleSizeInBits) {
                return false;
            }
        }
        {
            int lhsChannels;
            lhsChannels = (((this.channels!= null)?this.getChannels(): 0));
            int rhsChannels;
            rhsChannels = (((that.channels!= null)?that.getChannels(): 0));
            if (lhsChannels != rhsChannels) {
                return false;
            }
        }
        {
            int lhsMaxRecSeconds;
            lhsMaxRecSeconds = (((this.maxRecSeconds!= null)?this.getMaxRecSeconds(): 0));
            int rhsMaxRecSeconds;
            rhsMaxRecSeconds = (((that.maxRecSeconds!= null)?that.getMaxRecSeconds(): 0));
            if (lhsMaxRecSeconds != rhsMaxRecSeconds) {
                return false;
            }
        }
        {
            int lhsMaxOccupiedSpaceOnHDinMB;
            lhsMaxOccupiedSpaceOnHDinMB = (((this.maxOccupiedSpaceOnHDinMB!= null)?this.getMaxOccupiedSpaceOnHDinMB(): 0));
            int rhsMaxOccupiedSpaceOnHDinMB;
            rhsMaxOccupiedSpaceOnHDinMB = (((that.maxOccupiedSpaceOnHDinMB!= null)?that.getMaxOccupiedSpaceOnHDinMB(): 0));
            if (lhsMaxOccupiedSpaceOnHDinMB != rhsMaxOccupiedSpaceOnHDinMB) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the five fields in declaration order as h = h * 31 + value, starting from 1 and
     * reading null as 0, the same way equals reads them, so equal objects hash alike. int
     * arithmetic wraps silently on overflow. With every attribute unset the steps give 31, 961,
     * 29791, 923521 and finally 28629151.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            int theSampleRate;
            theSampleRate = (((this.sampleRate!= null)?this.getSampleRate(): 0));
            currentHashCode = ((currentHashCode * 31) + theSampleRate);
        }
        {
            int theSampleSizeInBits;
            theSampleSizeInBits = (((this.sampleSizeInBits!= null)?this.getSampleSizeInBits(): 0));
            currentHashCode = ((currentHashCode * 31) + theSampleSizeInBits);
        }
        {
            int theChannels;
            theChannels = (((this.channels!= null)?this.getChannels(): 0));
            currentHashCode = ((currentHashCode * 31) + theChannels);
        }
        {
            int theMaxRecSeconds;
            theMaxRecSeconds = (((this.maxRecSeconds!= null)?this.getMaxRecSeconds(): 0));
            currentHashCode = ((currentHashCode * 31) + theMaxRecSeconds);
        }
        {
            int theMaxOccupiedSpaceOnHDinMB;
            theMaxOccupiedSpaceOnHDinMB = (((this.maxOccupiedSpaceOnHDinMB!= null)?this.getMaxOccupiedSpaceOnHDinMB(): 0));
            currentHashCode = ((currentHashCode * 31) + theMaxOccupiedSpaceOnHDinMB);
        }
        return currentHashCode;
    }

    /**
     * Renders through the shared strategy instance with a null locator, leaving the layout to
     * append.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Lets this object be printed on its own or nested inside another object's text. The strategy
     * writes the opening, appendFields writes the fields, and the strategy writes the closing, all
     * into the caller's buffer, which is returned for chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes the five fields in declaration order. An unset field prints as 0, not as its default,
     * matching the reading used by equals and hashCode.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            int theSampleRate;
            theSampleRate = (((this.sampleRate!= null)?this.getSampleRate(): 0));
            strategy.appendField(locator, this, "sampleRate", buffer, theSampleRate);
        }
        {
            int theSampleSizeInBits;
            theSampleSizeInBits = (((this.sampleSizeInBits!= null)?this.getSampleSizeInBits(): 0));
            strategy.appendField(locator, this, "sampleSizeInBits", buffer, theSampleSizeInBits);
        }
        {
            int theChannels;
            theChannels = (((this.channels!= null)?this.getChannels(): 0));
            strategy.appendField(locator, this, "channels", buffer, theChannels);
        }
        {
            int theMaxRecSeconds;
            theMaxRecSeconds = (((this.maxRecSeconds!= null)?this.getMaxRecSeconds(): 0));
            strategy.appendField(locator, this, "maxRecSeconds", buffer, theMaxRecSeconds);
        }
        {
            int theMaxOccupiedSpaceOnHDinMB;
            theMaxOccupiedSpaceOnHDinMB = (((this.maxOccupiedSpaceOnHDinMB!= null)?this.getMaxOccupiedSpaceOnHDinMB(): 0));
            strategy.appendField(locator, this, "maxOccupiedSpaceOnHDinMB", buffer, theMaxOccupiedSpaceOnHDinMB);
        }
        return buffer;
    }

}
