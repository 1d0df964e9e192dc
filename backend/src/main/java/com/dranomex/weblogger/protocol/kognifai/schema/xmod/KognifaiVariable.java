/*
 * JAXB-bound Variable subtype adding two attributes, topic and tag. Its equals, hashCode and
 * toString take the inherited Variable fields first and then topic and tag in that order. equals
 * and hashCode use the same fields, so equal instances also hash alike, as hash-based collections
 * need.
 */
package com.dranomex.weblogger.protocol.kognifai.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Java class for the kognifaiVariable complex type: the topic to subscribe and the tag of
 * the value within its messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "kognifaiVariable")
public class KognifaiVariable
    extends Variable
    implements ToString
{

    /**
     * Both attributes are required in the schema, but the fields may still be null, and every
     * method below handles null.
     */
    @XmlAttribute(name = "topic", required = true)
    protected String topic;
    @XmlAttribute(name = "tag", required = true)
    protected String tag;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String value) {
        this.topic = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public boolean equals(Object object) {
        // instanceof rejects null and other Variable subtypes before any field is read.
        if (!(object instanceof KognifaiVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first; topic and tag are checked only when they match.
        if (!super.equals(object)) {
            return false;
        }
        final KognifaiVariable that = ((KognifaiVariable) object);
        {
            String lhsTopic;
            lhsTopic = this.getTopic();
            String rhsTopic;
            rhsTopic = that.getTopic();
            // Null matches only null; a non-null topic matches by String.equals, so case counts.
            if (lhsTopic!= null) {
                if (rhsTopic!= null) {
                    if (!lhsTopic.equals(rhsTopic)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTopic!= null) {
                    return false;
                }
            }
        }
        {
            String lhsTag;
            lhsTag = this.getTag();
            String rhsTag;
            rhsTag = that.getTag();
            if (lhsTag!= null) {
                if (rhsTag!= null) {
                    if (!lhsTag.equals(rhsTag)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTag!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Each field multiplies the running hash by 31 and then adds its own hash, with null
        // adding 0. Example: with super hash h and topic and tag both null, the result is ((31 +
        // h) * 31) * 31 = 29791 + 961h, wrapping on int overflow.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String theTopic;
            theTopic = this.getTopic();
            if (theTopic!= null) {
                currentHashCode += theTopic.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theTag;
            theTag = this.getTag();
            if (theTag!= null) {
                currentHashCode += theTag.hashCode();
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
        // append wraps the fields in the strategy's start and end markers; toString uses
        // JAXBToStringStrategy for this.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // In the text, Variable's fields come first, then topic, then tag.
        super.appendFields(locator, buffer, strategy);
        {
            String theTopic;
            theTopic = this.getTopic();
            strategy.appendField(locator, this, "topic", buffer, theTopic);
        }
        {
            String theTag;
            theTag = this.getTag();
            strategy.appendField(locator, this, "tag", buffer, theTag);
        }
        return buffer;
    }

}
