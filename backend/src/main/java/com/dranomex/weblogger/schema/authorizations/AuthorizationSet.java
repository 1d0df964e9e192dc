/*
 * Holds one authorization set as a JAXB-bound object: an integer id, a service type and twelve
 * lists of strings, all carried as attributes of a single authorizationSet root element rather
 * than as child elements. Field access means JAXB reads and writes the fields directly and does
 * not use the getters, so after unmarshalling an absent list attribute leaves its field null.
 * Callers fill and read the lists through getters that create each list on first use, since no
 * list has a setter. The equals, hashCode and toString paths all treat a null list and an empty
 * one alike, so an object whose lists were only read and one never touched compare, hash and print
 * the same.
 */
package com.dranomex.weblogger.schema.authorizations;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "authorizationSet")
public class AuthorizationSet implements ToString {

    /**
     * Being an Integer rather than an int, it stays null when the attribute is absent, and equals
     * and hashCode both handle that null.
     */
    @XmlAttribute(name = "authorizationSetId")
    protected Integer authorizationSetId;
    /**
     * The XML attribute is spelled ServiceType with a capital S, unlike the field name and the
     * label toString prints, so input documents must use that exact spelling.
     */
    @XmlAttribute(name = "ServiceType")
    protected String serviceType;
    /**
     * JAXB writes a List bound to an attribute as one whitespace-separated attribute value and
     * splits on whitespace when reading, so each item must be a single token without spaces to
     * come back as the same item.
     */
    @XmlAttribute(name = "readablesList")
    protected List<String> readablesList;
    /**
     * Same whitespace-separated attribute form as readablesList; this and each list field below
     * start null until a getter or the unmarshaller fills them.
     */
    @XmlAttribute(name = "writablesList")
    protected List<String> writablesList;
    @XmlAttribute(name = "alarmablesList")
    protected List<String> alarmablesList;
    @XmlAttribute(name = "customAlarmsList")
    protected List<String> customAlarmsList;
    @XmlAttribute(name = "eventsList")
    protected List<String> eventsList;
    @XmlAttribute(name = "customStudiesActualValueEnabledList")
    protected List<String> customStudiesActualValueEnabledList;
    @XmlAttribute(name = "customStudiesMinValueEnabledList")
    protected List<String> customStudiesMinValueEnabledList;
    @XmlAttribute(name = "customStudiesMaxValueEnabledList")
    protected List<String> customStudiesMaxValueEnabledList;
    @XmlAttribute(name = "customStudiesAverageValueEnabledList")
    protected List<String> customStudiesAverageValueEnabledList;
    @XmlAttribute(name = "customStudiesStdDevValueEnabledList")
    protected List<String> customStudiesStdDevValueEnabledList;
    /**
     * As with every list field here, the attribute name matches the field name character for
     * character, so XML documents must use the same spelling.
     */
    @XmlAttribute(name = "readablesPprogramsList")
    protected List<String> readablesPprogramsList;
    @XmlAttribute(name = "writablesPprogramsList")
    protected List<String> writablesPprogramsList;

    /**
     * Gets the value of the authorizationSetId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAuthorizationSetId() {
        // Returns null when the id was never set or the attribute was absent; no default is
        // supplied.
        return authorizationSetId;
    }

    /**
     * Sets the value of the authorizationSetId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAuthorizationSetId(Integer value) {
        // Accepts null, which clears the id; equals then treats two null ids as matching.
        this.authorizationSetId = value;
    }

    /**
     * Gets the value of the serviceType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * Sets the value of the serviceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceType(String value) {
        // Stores the value as given, null or empty string included; equals later compares it
        // exactly and case-sensitively.
        this.serviceType = value;
    }

    /**
     * Gets the value of the readablesList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the readablesList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReadablesList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getReadablesList() {
        // Creating the list here means this getter never returns null but does change the object;
        // equals, hashCode and appendFields therefore test the field directly first, so comparing
        // or printing never allocates a list.
        if (readablesList == null) {
            readablesList = new ArrayList<>();
        }
        return this.readablesList;
    }

    /**
     * Gets the value of the writablesList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the writablesList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWritablesList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getWritablesList() {
        // Same lazy creation as getReadablesList: an ArrayList is made on the first call and kept
        // for every later call.
        if (writablesList == null) {
            writablesList = new ArrayList<>();
        }
        return this.writablesList;
    }

    /**
     * Returns the stored list itself, created empty on first call; since there is no setter,
     * adding to this reference is the only way to fill it besides unmarshalling.
     */
    public List<String> getAlarmablesList() {
      if (alarmablesList == null) {
          alarmablesList = new ArrayList<>();
      }
      return this.alarmablesList;
    }

    public List<String> getCustomAlarmsList() {
      if (customAlarmsList == null) {
          customAlarmsList = new ArrayList<>();
      }
      return this.customAlarmsList;
    }

    /**
     * Like the others, the list is created once and kept, so later calls see additions made
     * through earlier calls.
     */
    public List<String> getEventsList() {
      if (eventsList == null) {
          eventsList = new ArrayList<>();
      }
      return this.eventsList;
    }

    /**
     * The five customStudies getters below follow the same pattern, and each backs its own field,
     * so adding to one list never changes another.
     */
    public List<String> getCustomStudiesActualValueEnabledList() {
      if (customStudiesActualValueEnabledList == null) {
          customStudiesActualValueEnabledList = new ArrayList<>();
      }
      return this.customStudiesActualValueEnabledList;
    }

    public List<String> getCustomStudiesMinValueEnabledList() {
      if (customStudiesMinValueEnabledList == null) {
          customStudiesMinValueEnabledList = new ArrayList<>();
      }
      return this.customStudiesMinValueEnabledList;
    }

    public List<String> getCustomStudiesMaxValueEnabledList() {
      if (customStudiesMaxValueEnabledList == null) {
          customStudiesMaxValueEnabledList = new ArrayList<>();
      }
      return this.customStudiesMaxValueEnabledList;
    }

    public List<String> getCustomStudiesAverageValueEnabledList() {
      if (customStudiesAverageValueEnabledList == null) {
          customStudiesAverageValueEnabledList = new ArrayList<>();
      }
      return this.customStudiesAverageValueEnabledList;
    }

    public List<String> getCustomStudiesStdDevValueEnabledList() {
      if (customStudiesStdDevValueEnabledList == null) {
          customStudiesStdDevValueEnabledList = new ArrayList<>();
      }
      return this.customStudiesStdDevValueEnabledList;
    }

    /**
     * Same lazy pattern as the other list getters; two calls return the same list instance.
     */
    public List<String> getReadablesPprogramsList() {
      if (readablesPprogramsList == null) {
          readablesPprogramsList = new ArrayList<>();
      }
      return this.readablesPprogramsList;
    }

    public List<String> getWritablesPprogramsList() {
      if (writablesPprogramsList == null) {
          writablesPprogramsList = new ArrayList<>();
      }
      return this.writablesPprogramsList;
    }
    
    @Override
    public boolean equals(Object object) {
        // Runs the type test before the identity shortcut: a null argument fails instanceof and
        // returns false, as does any object that is not an AuthorizationSet, while subclass
        // instances pass.
        if (!(object instanceof AuthorizationSet)) {
            return false;
        }
        // Identity shortcut, reached only after the type test; it saves comparing fourteen fields
        // when both references point to the same object.
        if (this == object) {
            return true;
        }
        // Fourteen fields are compared in declaration order and the first mismatch returns false;
        // scalars use null-aware equals, and lists are first normalised so that null and empty
        // both become null.
        final AuthorizationSet that = ((AuthorizationSet) object);
        Integer lhsAuthorizationSetId;
        lhsAuthorizationSetId = this.getAuthorizationSetId();
        Integer rhsAuthorizationSetId;
        rhsAuthorizationSetId = that.getAuthorizationSetId();
        // Two null ids are equal, a null against a non-null id is not; for example ids 7 and 7
        // pass, 7 and null fail.
        if (lhsAuthorizationSetId!= null) {
            if (rhsAuthorizationSetId == null) {
                return false;
            }
            if (!lhsAuthorizationSetId.equals(rhsAuthorizationSetId)) {
                return false;
            }
        } else {
            if (rhsAuthorizationSetId != null) {
                return false;
            }
        }
        String lhsServiceType;
        lhsServiceType = this.getServiceType();
        String rhsServiceType;
        rhsServiceType = that.getServiceType();
        // String comparison is exact and case-sensitive, so service types "A" and "a" make the
        // objects unequal.
        if (lhsServiceType!= null) {
            if (rhsServiceType == null) {
                return false;
            }
            if (!lhsServiceType.equals(rhsServiceType)) {
                return false;
            }
        } else {
            if (rhsServiceType != null) {
                return false;
            }
        }
        List<String> lhsReadablesList;
        // Reads the field rather than calling the getter, so comparing an untouched object does
        // not give it a new list. Example: this list never created, that list created but empty;
        // both normalise to null and the pair passes this step.
        lhsReadablesList = ((this.readablesList == null)||this.readablesList.isEmpty())?null:this.getReadablesList();
        List<String> rhsReadablesList;
        rhsReadablesList = ((that.readablesList == null)||that.readablesList.isEmpty())?null:that.getReadablesList();
        if (lhsReadablesList!= null) {
            if (rhsReadablesList == null) {
                return false;
            }
            // List.equals compares element by element in order, so [r1, r2] and [r2, r1] are
            // unequal, and duplicates count: [r1] differs from [r1, r1].
            if (!lhsReadablesList.equals(rhsReadablesList)) {
                return false;
            }
        } else {
            if (rhsReadablesList != null) {
                return false;
            }
        }
        // The same normalise-then-compare block repeats for every remaining list; a new list field
        // needs a matching block here, in hashCode and in appendFields, or two objects differing
        // only in that field would compare equal.
        List<String> lhsWritablesList;
        lhsWritablesList = ((this.writablesList == null)||this.writablesList.isEmpty())?null:this.getWritablesList();
        List<String> rhsWritablesList;
        rhsWritablesList = ((that.writablesList == null)||that.writablesList.isEmpty())?null:that.getWritablesList();
        if (lhsWritablesList!= null) {
            if (rhsWritablesList == null) {
                return false;
            }
            if (!lhsWritablesList.equals(rhsWritablesList)) {
                return false;
            }
        } else {
            if (rhsWritablesList != null) {
                return false;
            }
        }
        List<String> lhsAlarmablesList;
        lhsAlarmablesList = ((this.alarmablesList == null)||this.alarmablesList.isEmpty())?null:this.getAlarmablesList();
        List<String> rhsAlarmablesList;
        rhsAlarmablesList = ((that.alarmablesList == null)||that.alarmablesList.isEmpty())?null:that.getAlarmablesList();
        if (lhsAlarmablesList!= null) {
            if (rhsAlarmablesList == null) {
                return false;
            }
            if (!lhsAlarmablesList.equals(rhsAlarmablesList)) {
                return false;
            }
        } else {
            if (rhsAlarmablesList != null) {
                return false;
            }
        }
        List<String> lhsCustomAlarmsList;
        lhsCustomAlarmsList = ((this.customAlarmsList == null)||this.customAlarmsList.isEmpty())?null:this.getCustomAlarmsList();
        List<String> rhsCustomAlarmsList;
        rhsCustomAlarmsList = ((that.customAlarmsList == null)||that.customAlarmsList.isEmpty())?null:that.getCustomAlarmsList();
        if (lhsCustomAlarmsList!= null) {
            if (rhsCustomAlarmsList == null) {
                return false;
            }
            if (!lhsCustomAlarmsList.equals(rhsCustomAlarmsList)) {
                return false;
            }
        } else {
            if (rhsCustomAlarmsList != null) {
                return false;
            }
        }
        List<String> lhsEventsList;
        lhsEventsList = ((this.eventsList == null)||this.eventsList.isEmpty())?null:this.getEventsList();
        List<String> rhsEventsList;
        rhsEventsList = ((that.eventsList == null)||that.eventsList.isEmpty())?null:that.getEventsList();
        if (lhsEventsList!= null) {
            if (rhsEventsList == null) {
                return false;
            }
            if (!lhsEventsList.equals(rhsEventsList)) {
                return false;
            }
        } else {
            if (rhsEventsList != null) {
                return false;
            }
        }
        // Each customStudies list is compared on its own, so an entry present in the min list of
        // one object and the max list of the other makes them unequal.
        List<String> lhsCustomStudiesActualValueEnabledList;
        lhsCustomStudiesActualValueEnabledList = ((this.customStudiesActualValueEnabledList == null)||this.customStudiesActualValueEnabledList.isEmpty())?null:this.getCustomStudiesActualValueEnabledList();
        List<String> rhsCustomStudiesActualValueEnabledList;
        rhsCustomStudiesActualValueEnabledList = ((that.customStudiesActualValueEnabledList == null)||that.customStudiesActualValueEnabledList.isEmpty())?null:that.getCustomStudiesActualValueEnabledList();
        if (lhsCustomStudiesActualValueEnabledList!= null) {
            if (rhsCustomStudiesActualValueEnabledList == null) {
                return false;
            }
            if (!lhsCustomStudiesActualValueEnabledList.equals(rhsCustomStudiesActualValueEnabledList)) {
                return false;
            }
        } else {
            if (rhsCustomStudiesActualValueEnabledList != null) {
                return false;
            }
        }
        List<String> lhsCustomStudiesMinValueEnabledList;
        lhsCustomStudiesMinValueEnabledList = ((this.customStudiesMinValueEnabledList == null)||this.customStudiesMinValueEnabledList.isEmpty())?null:this.getCustomStudiesMinValueEnabledList();
        List<String> rhsCustomStudiesMinValueEnabledList;
        rhsCustomStudiesMinValueEnabledList = ((that.customStudiesMinValueEnabledList == null)||that.customStudiesMinValueEnabledList.isEmpty())?null:that.getCustomStudiesMinValueEnabledList();
        if (lhsCustomStudiesMinValueEnabledList!= null) {
            if (rhsCustomStudiesMinValueEnabledList == null) {
                return false;
            }
            if (!lhsCustomStudiesMinValueEnabledList.equals(rhsCustomStudiesMinValueEnabledList)) {
                return false;
            }
        } else {
            if (rhsCustomStudiesMinValueEnabledList != null) {
                return false;
            }
        }
        List<String> lhsCustomStudiesMaxValueEnabledList;
        lhsCustomStudiesMaxValueEnabledList = ((this.customStudiesMaxValueEnabledList == null)||this.customStudiesMaxValueEnabledList.isEmpty())?null:this.getCustomStudiesMaxValueEnabledList();
        List<String> rhsCustomStudiesMaxValueEnabledList;
        rhsCustomStudiesMaxValueEnabledList = ((that.customStudiesMaxValueEnabledList == null)||that.customStudiesMaxValueEnabledList.isEmpty())?null:that.getCustomStudiesMaxValueEnabledList();
        if (lhsCustomStudiesMaxValueEnabledList!= null) {
            if (rhsCustomStudiesMaxValueEnabledList == null) {
                return false;
            }
            if (!lhsCustomStudiesMaxValueEnabledList.equals(rhsCustomStudiesMaxValueEnabledList)) {
                return false;
            }
        } else {
            if (rhsCustomStudiesMaxValueEnabledList != null) {
                return false;
            }
        }
        List<String> lhsCustomStudiesAverageValueEnabledList;
        lhsCustomStudiesAverageValueEnabledList = ((this.customStudiesAverageValueEnabledList == null)||this.customStudiesAverageValueEnabledList.isEmpty())?null:this.getCustomStudiesAverageValueEnabledList();
        List<String> rhsCustomStudiesAverageValueEnabledList;
        rhsCustomStudiesAverageValueEnabledList = ((that.customStudiesAverageValueEnabledList == null)||that.customStudiesAverageValueEnabledList.isEmpty())?null:that.getCustomStudiesAverageValueEnabledList();
        if (lhsCustomStudiesAverageValueEnabledList!= null) {
            if (rhsCustomStudiesAverageValueEnabledList == null) {
                return false;
            }
            if (!lhsCustomStudiesAverageValueEnabledList.equals(rhsCustomStudiesAverageValueEnabledList)) {
                return false;
            }
        } else {
            if (rhsCustomStudiesAverageValueEnabledList != null) {
                return false;
            }
        }
        List<String> lhsCustomStudiesStdDevValueEnabledList;
        lhsCustomStudiesStdDevValueEnabledList = ((this.customStudiesStdDevValueEnabledList == null)||this.customStudiesStdDevValueEnabledList.isEmpty())?null:this.getCustomStudiesStdDevValueEnabledList();
        List<String> rhsCustomStudiesStdDevValueEnabledList;
        rhsCustomStudiesStdDevValueEnabledList = ((that.customStudiesStdDevValueEnabledList == null)||that.customStudiesStdDevValueEnabledList.isEmpty())?null:that.getCustomStudiesStdDevValueEnabledList();
        if (lhsCustomStudiesStdDevValueEnabledList!= null) {
            if (rhsCustomStudiesStdDevValueEnabledList == null) {
                return false;
            }
            if (!lhsCustomStudiesStdDevValueEnabledList.equals(rhsCustomStudiesStdDevValueEnabledList)) {
                return false;
            }
        } else {
            if (rhsCustomStudiesStdDevValueEnabledList != null) {
                return false;
            }
        }
        // An absent readablesPprogramsList attribute on one side and an empty list on the other
        // still compare equal, because both normalise to null above.
        List<String> lhsReadablesPprogramsList;
        lhsReadablesPprogramsList = ((this.readablesPprogramsList == null)||this.readablesPprogramsList.isEmpty())?null:this.getReadablesPprogramsList();
        List<String> rhsReadablesPprogramsList;
        rhsReadablesPprogramsList = ((that.readablesPprogramsList == null)||that.readablesPprogramsList.isEmpty())?null:that.getReadablesPprogramsList();
        if (lhsReadablesPprogramsList!= null) {
            if (rhsReadablesPprogramsList == null) {
                return false;
            }
            if (!lhsReadablesPprogramsList.equals(rhsReadablesPprogramsList)) {
                return false;
            }
        } else {
            if (rhsReadablesPprogramsList != null) {
                return false;
            }
        }
        List<String> lhsWritablesPprogramsList;
        lhsWritablesPprogramsList = ((this.writablesPprogramsList == null)||this.writablesPprogramsList.isEmpty())?null:this.getWritablesPprogramsList();
        List<String> rhsWritablesPprogramsList;
        rhsWritablesPprogramsList = ((that.writablesPprogramsList == null)||that.writablesPprogramsList.isEmpty())?null:that.getWritablesPprogramsList();
        if (lhsWritablesPprogramsList!= null) {
            if (rhsWritablesPprogramsList == null) {
                return false;
            }
            if (!lhsWritablesPprogramsList.equals(rhsWritablesPprogramsList)) {
                return false;
            }
        } else {
            if (rhsWritablesPprogramsList != null) {
                return false;
            }
        }
        // Reached only when all fourteen fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, before each of the fourteen fields, multiplies by 31 then adds that
        // field's hash, in the same field order as equals. Example: id 5 gives 1*31 = 31, plus 5
        // is 36; then 36*31 = 1116 and a null serviceType adds 0.
        int currentHashCode = 1;
        // Int arithmetic wraps silently on overflow, which happens after a few of the fourteen
        // multiplications and raises no error.
        currentHashCode *= 31;
        Integer theAuthorizationSetId;
        theAuthorizationSetId = this.getAuthorizationSetId();
        if (theAuthorizationSetId!= null) {
            currentHashCode += theAuthorizationSetId.hashCode();
        }
        currentHashCode *= 31;
        String theServiceType;
        theServiceType = this.getServiceType();
        if (theServiceType!= null) {
            currentHashCode += theServiceType.hashCode();
        }
        currentHashCode *= 31;
        List<String> theReadablesList;
        // Uses the same null-or-empty normalisation as equals, so an empty list adds 0 just like a
        // null one; without it, two objects equal under equals could hash differently, since an
        // empty ArrayList hashes to 1.
        theReadablesList = ((this.readablesList == null)||this.readablesList.isEmpty())?null:this.getReadablesList();
        if (theReadablesList!= null) {
            currentHashCode += theReadablesList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theWritablesList;
        theWritablesList = ((this.writablesList == null)||this.writablesList.isEmpty())?null:this.getWritablesList();
        if (theWritablesList!= null) {
            currentHashCode += theWritablesList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theAlarmablesList;
        theAlarmablesList = ((this.alarmablesList == null)||this.alarmablesList.isEmpty())?null:this.getAlarmablesList();
        if (theAlarmablesList!= null) {
            currentHashCode += theAlarmablesList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomAlarmsList;
        theCustomAlarmsList = ((this.customAlarmsList == null)||this.customAlarmsList.isEmpty())?null:this.getCustomAlarmsList();
        if (theCustomAlarmsList!= null) {
            currentHashCode += theCustomAlarmsList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theEventsList;
        theEventsList = ((this.eventsList == null)||this.eventsList.isEmpty())?null:this.getEventsList();
        if (theEventsList!= null) {
            currentHashCode += theEventsList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomStudiesActualValueEnabledList;
        theCustomStudiesActualValueEnabledList = ((this.customStudiesActualValueEnabledList == null)||this.customStudiesActualValueEnabledList.isEmpty())?null:this.getCustomStudiesActualValueEnabledList();
        if (theCustomStudiesActualValueEnabledList!= null) {
            currentHashCode += theCustomStudiesActualValueEnabledList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomStudiesMinValueEnabledList;
        theCustomStudiesMinValueEnabledList = ((this.customStudiesMinValueEnabledList == null)||this.customStudiesMinValueEnabledList.isEmpty())?null:this.getCustomStudiesMinValueEnabledList();
        if (theCustomStudiesMinValueEnabledList!= null) {
            currentHashCode += theCustomStudiesMinValueEnabledList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomStudiesMaxValueEnabledList;
        theCustomStudiesMaxValueEnabledList = ((this.customStudiesMaxValueEnabledList == null)||this.customStudiesMaxValueEnabledList.isEmpty())?null:this.getCustomStudiesMaxValueEnabledList();
        if (theCustomStudiesMaxValueEnabledList!= null) {
            currentHashCode += theCustomStudiesMaxValueEnabledList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomStudiesAverageValueEnabledList;
        theCustomStudiesAverageValueEnabledList = ((this.customStudiesAverageValueEnabledList == null)||this.customStudiesAverageValueEnabledList.isEmpty())?null:this.getCustomStudiesAverageValueEnabledList();
        if (theCustomStudiesAverageValueEnabledList!= null) {
            currentHashCode += theCustomStudiesAverageValueEnabledList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theCustomStudiesStdDevValueEnabledList;
        theCustomStudiesStdDevValueEnabledList = ((this.customStudiesStdDevValueEnabledList == null)||this.customStudiesStdDevValueEnabledList.isEmpty())?null:this.getCustomStudiesStdDevValueEnabledList();
        if (theCustomStudiesStdDevValueEnabledList!= null) {
            currentHashCode += theCustomStudiesStdDevValueEnabledList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theReadablesPprogramsList;
        theReadablesPprogramsList = ((this.readablesPprogramsList == null)||this.readablesPprogramsList.isEmpty())?null:this.getReadablesPprogramsList();
        if (theReadablesPprogramsList!= null) {
            currentHashCode += theReadablesPprogramsList.hashCode();
        }
        currentHashCode *= 31;
        List<String> theWritablesPprogramsList;
        theWritablesPprogramsList = ((this.writablesPprogramsList == null)||this.writablesPprogramsList.isEmpty())?null:this.getWritablesPprogramsList();
        if (theWritablesPprogramsList!= null) {
            currentHashCode += theWritablesPprogramsList.hashCode();
        }
        // The result depends on list contents and order, so adding through a getter changes the
        // hash; an instance stored in a HashSet or as a HashMap key must not have its lists
        // altered while stored.
        return currentHashCode;
    }

    @Override
    public String toString() {
        // JAXBToStringStrategy.INSTANCE is the shared strategy from the jaxb2-basics library; a
        // null locator is passed because this object has no enclosing object.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append returns the same buffer it was given, so the text is read from buffer directly.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening, appendFields adds each field, and the strategy writes
        // the closing, all into the one buffer, which is returned for chaining.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            // Fields are appended in declaration order under their Java field names rather than
            // the XML attribute names, so the service type prints as serviceType.
            Integer theAuthorizationSetId;
            theAuthorizationSetId = this.getAuthorizationSetId();
            // A null id is handed to the strategy unchanged; how null is rendered is left to the
            // strategy.
            strategy.appendField(locator, this, "authorizationSetId", buffer, theAuthorizationSetId);
        }
        {
            String theServiceType;
            theServiceType = this.getServiceType();
            strategy.appendField(locator, this, "serviceType", buffer, theServiceType);
        }
        {
            List<String> theReadablesList;
            // Empty lists are passed to the strategy as null, so an empty list prints the same as
            // a never-created one and printing does not allocate a list.
            theReadablesList = ((this.readablesList == null)||this.readablesList.isEmpty())?null:this.getReadablesList();
            strategy.appendField(locator, this, "readablesList", buffer, theReadablesList);
        }
        {
            List<String> theWritablesList;
            theWritablesList = ((this.writablesList == null)||this.writablesList.isEmpty())?null:this.getWritablesList();
            strategy.appendField(locator, this, "writablesList", buffer, theWritablesList);
        }
        {
            List<String> theAlarmablesList;
            theAlarmablesList = ((this.alarmablesList == null)||this.alarmablesList.isEmpty())?null:this.getAlarmablesList();
            strategy.appendField(locator, this, "alarmablesList", buffer, theAlarmablesList);
        }
        {
            List<String> theCustomAlarmsList;
            theCustomAlarmsList = ((this.customAlarmsList == null)||this.customAlarmsList.isEmpty())?null:this.getCustomAlarmsList();
            strategy.appendField(locator, this, "customAlarmsList", buffer, theCustomAlarmsList);
        }
        {
            List<String> theEventsList;
            theEventsList = ((this.eventsList == null)||this.eventsList.isEmpty())?null:this.getEventsList();
            strategy.appendField(locator, this, "eventsList", buffer, theEventsList);
        }
        {
            List<String> theCustomStudiesActualValueEnabledList;
            theCustomStudiesActualValueEnabledList = ((this.customStudiesActualValueEnabledList == null)||this.customStudiesActualValueEnabledList.isEmpty())?null:this.getCustomStudiesActualValueEnabledList();
            strategy.appendField(locator, this, "customStudiesActualValueEnabledList", buffer, theCustomStudiesActualValueEnabledList);
        }
        {
            List<String> theCustomStudiesMinValueEnabledList;
            theCustomStudiesMinValueEnabledList = ((this.customStudiesMinValueEnabledList == null)||this.customStudiesMinValueEnabledList.isEmpty())?null:this.getCustomStudiesMinValueEnabledList();
            strategy.appendField(locator, this, "customStudiesMinValueEnabledList", buffer, theCustomStudiesMinValueEnabledList);
        }
        {
            List<String> theCustomStudiesMaxValueEnabledList;
            theCustomStudiesMaxValueEnabledList = ((this.customStudiesMaxValueEnabledList == null)||this.customStudiesMaxValueEnabledList.isEmpty())?null:this.getCustomStudiesMaxValueEnabledList();
            strategy.appendField(locator, this, "customStudiesMaxValueEnabledList", buffer, theCustomStudiesMaxValueEnabledList);
        }
        {
            List<String> theCustomStudiesAverageValueEnabledList;
            theCustomStudiesAverageValueEnabledList = ((this.customStudiesAverageValueEnabledList == null)||this.customStudiesAverageValueEnabledList.isEmpty())?null:this.getCustomStudiesAverageValueEnabledList();
            strategy.appendField(locator, this, "customStudiesAverageValueEnabledList", buffer, theCustomStudiesAverageValueEnabledList);
        }
        {
            List<String> theCustomStudiesStdDevValueEnabledList;
            theCustomStudiesStdDevValueEnabledList = ((this.customStudiesStdDevValueEnabledList == null)||this.customStudiesStdDevValueEnabledList.isEmpty())?null:this.getCustomStudiesStdDevValueEnabledList();
            strategy.appendField(locator, this, "customStudiesStdDevValueEnabledList", buffer, theCustomStudiesStdDevValueEnabledList);
        }
        {
            List<String> theReadablesPprogramsList;
            theReadablesPprogramsList = ((this.readablesPprogramsList == null)||this.readablesPprogramsList.isEmpty())?null:this.getReadablesPprogramsList();
            strategy.appendField(locator, this, "readablesPprogramsList", buffer, theReadablesPprogramsList);
        }
        {
            // Last of the fourteen fields; the buffer returned below is the one passed in, now
            // extended.
            List<String> theWritablesPprogramsList;
            theWritablesPprogramsList = ((this.writablesPprogramsList == null)||this.writablesPprogramsList.isEmpty())?null:this.getWritablesPprogramsList();
            strategy.appendField(locator, this, "writablesPprogramsList", buffer, theWritablesPprogramsList);
        }
        return buffer;
    }

}
